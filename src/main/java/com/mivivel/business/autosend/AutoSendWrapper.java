/*
 * Holds string constants that name two external messaging apps: their package names, fully
 * qualified view resource IDs and activity class names. Each view ID is built by prefixing the
 * app's package name, which gives the Android package:id/name form; for example, the
 * press-to-speak constant becomes the package, then ":id/press_to_speak_iv".
 */
package com.mivivel.business.autosend;

public class AutoSendWrapper {

    public static final String QQ_PACKAGENAME = "com.tencent.mobileqq";
    public static final String WECAHT_PACKAGENAME = "com.tencent.mm";

    /**
     * View resource IDs inside the first app, each written as package plus ":id/" plus the view's
     * entry name.
     */
    public static class QQId {
        public static final String QQ_READY_TO_SPEAK_ID = QQ_PACKAGENAME + ":id/g3f";
        public static final String QQ_PRESS_TO_SPEAK_ID = QQ_PACKAGENAME + ":id/press_to_speak_iv";
        public static final String QQ_SPEAK_TIME_COUNT_ID = QQ_PACKAGENAME + ":id/izm";
        public static final String QQ_SPEAK_LAYOUT_ID = QQ_PACKAGENAME + ":id/ebv";
    }

    /**
     * Activity class names of the first app; the chat entry holds only the package name itself.
     */
    public static class QQClass {
        public static final String QQ_CLASS_LAUNCH = "com.tencent.mobileqq.activity.SplashActivity";
        public static final String QQ_CLASS_CHATUI = "com.tencent.mobileqq";
    }

    /**
     * View resource IDs inside the second app, covering its contact list, chat header, input
     * switch, press-to-speak button and text field.
     */
    public static class WechatId {
        public static final String WECHATID_CONTACTUI_LISTVIEW_ID = WECAHT_PACKAGENAME + ":id/ih";
        public static final String WECHATID_CONTACTUI_ITEM_ID = WECAHT_PACKAGENAME + ":id/iy";
        public static final String WECHATID_CONTACTUI_NAME_ID = WECAHT_PACKAGENAME + ":id/j1";
        public static final String WECHATID_CHATUI_BACK_ID = WECAHT_PACKAGENAME + ":id/rs";
        public static final String WECHATID_CHATUI_SWITCH_ID = WECAHT_PACKAGENAME + ":id/a_x";
        public static final String WECHATID_CHATUI_PRESS_TO_SPEAK_ID = WECAHT_PACKAGENAME + ":id/grk";
        public static final String WECHATID_CHATUI_EDITTEXT_ID = WECAHT_PACKAGENAME + ":id/al_";
        public static final String WECHATID_CHATUI_USERNAME_ID = WECAHT_PACKAGENAME + ":id/gas";
    }

    /**
     * Fully qualified activity class names of the second app: its launcher, chat screen and
     * contact profile screen.
     */
    public static class WechatClass {
        public static final String WECHAT_CLASS_LAUNCHUI = "com.tencent.mm.ui.LauncherUI";
        public static final String WECHAT_CLASS_CHATUI = "com.tencent.mm.ui.chatting.ChattingUI";
        public static final String WECHAT_CLASS_CONTACTINFOUI = "com.tencent.mm.plugin.profile.ui.ContactInfoUI";

    }

}
