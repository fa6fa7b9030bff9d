/*
 * Robolectric tests of MainActivity's Home tab: its grid, banner and tutorial buttons, the stamps
 * WebView with its JavaScript bridge, and the launcher that clones apps into VirtualCore and runs
 * them there. Each test starts a Backend and reaches Home through openHome. It then checks which
 * screen the app starts (Screens.nextStarted), which pager page is current, or which dialog is the
 * latest. Launcher tests install a package on the shadow PackageManager and usually clone it into
 * the engine. Launching requires both the overlay and microphone permissions from grantFloatWindow
 * and VIP status from becomeVip. VirtualCore is reached through VirtualCore.get(), so stopBackend
 * uninstalls the WECHAT clone after every test.
 */
package com.mivivel.business.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.lib.c.core.VirtualCore;
import com.mivivel.R;
import com.mivivel.Screens;
import com.mivivel.WeChat;
import com.mivivel.backend.Backend;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.effects.VoiceEffectsActivity;
import com.mivivel.business.favorite.FavoriteActivity;
import com.mivivel.business.floatwindow.FloatViewSetting.FloatViewSettingActivity;
import com.mivivel.business.home.intimetutorial.ChangeVoiceTutorialActivity;
import com.mivivel.business.home.intimetutorial.VideoTutorialActivity;
import com.mivivel.business.lotterydoll.LotteryDollAdActivity;
import com.mivivel.business.lotterydoll.LotteryDollFragment;
import com.mivivel.business.main.MainActivity;
import com.mivivel.business.mine.purchasevip.PurchaseVipActivity;
import com.mivivel.business.realtime.activity.ListAppActivity;
import com.mivivel.business.realtime.activity.LoadingActivity;
import com.mivivel.business.splash.SplashActivity;
import com.mivivel.business.stamps.StampsActivity;
import com.mivivel.business.synthesize.SynthesizeActivity;
import com.mivivel.business.usingtutorial.UsingTutorialActivity;
import com.mivivel.dialog.ApplyFloatWindowPermissionDialog;
import com.mivivel.dialog.NeedVipDialog;
import com.mivivel.net.NetWork;
import com.youth.banner.Banner;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The Home tab: its grid, banner and tutorials, the stamps page, and the real-time launcher with
 * the clones it runs in the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * One package name is used for the phone install and for the engine clone, so installOnPhone
     * and VirtualCore refer to the same app.
     */
    private static final String WECHAT = "com.tencent.mm";

    private Backend backend;
    /**
     * The controller is kept so a test can pause and resume the main screen, which makes the
     * launcher list reload.
     */
    private ActivityController<MainActivity> home;
    private MainActivity main;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
        // Runs after every test, including those that never cloned anything.
        VirtualCore.get().uninstallPackage(WECHAT);
    }

    /** The app's start up to its config, then the main screen on the Home tab. */
    private void openHome() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agreement_done).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_know).performClick();
        // Consumes the screen the splash started, so later nextStarted calls in a test see only
        // what the Home tab opens.
        Screens.nextStarted();
        home = Robolectric.buildActivity(MainActivity.class).setup();
        main = home.get();
        // The Home fragment's grid appears only after setup, so tests wait for it before looking
        // anything up.
        Screens.waitUntil(() -> main.findViewById(R.id.rv_home_tab) != null);
    }

    /** An app installed on the phone, outside the engine. */
    private static void installOnPhone(String packageName, String label, String version, String apk) {
        // Builds the smallest PackageInfo the app reads: package name, version, label and
        // sourceDir. The APK path is what the 64-bit test points at a real archive.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private void becomeVip() {
        // vipEnd is in epoch seconds, so this sets VIP to end one day (86400 s) from now. The user
        // info is then fetched again so the app sees the change, and the wait ends when that
        // request's callback runs.
        backend.user(AccountManager.getId()).vipEnd = System.currentTimeMillis() / 1000 + 86400;
        boolean[] done = new boolean[1];
        NetWork.requestUserInfo(() -> done[0] = true);
        Screens.waitUntil(() -> done[0]);
    }

    /** The overlay, microphone and storage permissions the real-time voice change needs. */
    private static void grantFloatWindow() {
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A launcher entry: QQ, WeChat, Momo, K-song, then the clones and the add button. */
    private View launcherEntry(int position) {
        // A RecyclerView binds holders only near what is on screen, so it scrolls first and then
        // waits until the holder for that position exists.
        RecyclerView launcher = main.findViewById(R.id.rl_launcher);
        launcher.scrollToPosition(position);
        Screens.waitUntil(() -> launcher.findViewHolderForAdapterPosition(position) != null);
        return launcher.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void cloneWeChat(String version) {
        installOnPhone(WECHAT, "WeChat", version, "/data/app/com.tencent.mm/base.apk");
        // Cloning copies the package already installed on the phone into the engine, so
        // installOnPhone must run first, and the install must report success.
        assertTrue(VirtualCore.get().installPackage(WECHAT, null).isSuccess);
    }

    private String startedScreen() {
        // Takes the next started intent off the queue, so calling it twice reads two different
        // starts.
        Intent intent = Screens.nextStarted();
        return intent.getComponent().getClassName();
    }

    @Test
    public void eachGridEntryBannerPageAndTutorialOpensItsScreen() {
        openHome();
        ViewPager pager = main.findViewById(R.id.vp_main);
        RecyclerView grid = main.findViewById(R.id.rv_home_tab);
        // Home shows eight grid entries, and screens lists what each should do in order. A Class
        // entry must start that activity, and an int entry must switch the pager to that page.
        Screens.waitUntil(() -> grid.getChildCount() == 8);
        Object[] screens = {VoiceEffectsActivity.class, MainActivity.PAGE_VOICE_PACKAGE, SynthesizeActivity.class,
                MainActivity.PAGE_DUB, FloatViewSettingActivity.class, FavoriteActivity.class,
                PurchaseVipActivity.class, StampsActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // The pager is set back to Home before every tap, since page entries move it away and
            // later grid views would not be the ones on screen.
            pager.setCurrentItem(MainActivity.PAGE_HOME);
            grid.getChildAt(i).findViewById(R.id.rl_home_tab).performClick();
            if (screens[i] instanceof Class) {
                assertEquals(((Class<?>) screens[i]).getName(), startedScreen());
            } else {
                assertEquals(screens[i], pager.getCurrentItem());
            }
        }

        pager.setCurrentItem(MainActivity.PAGE_HOME);
        Banner<?, ?> banner = main.findViewById(R.id.home_banner);
        assertEquals(4, banner.getRealCount());
        Object[] pages = {UsingTutorialActivity.class, ApplyFloatWindowPermissionDialog.class, StampsActivity.class,
                MainActivity.PAGE_DUB};
        for (int i = 0; i < pages.length; i++) {
            pager.setCurrentItem(MainActivity.PAGE_HOME);
            // Page i of pages is shown by setting item i + 1, so the banner's item positions run
            // one ahead of its four real pages.
            banner.setCurrentItem(i + 1, false);
            // ViewPager2 keeps its pages in an inner RecyclerView as its first child, and the
            // current page's holder is looked up there.
            RecyclerView bannerPages = (RecyclerView) banner.getViewPager2().getChildAt(0);
            int position = banner.getCurrentItem();
            Screens.waitUntil(() -> bannerPages.findViewHolderForAdapterPosition(position) != null);
            // The latest dialog is remembered before the tap, so the permission page is shown to
            // open a new dialog rather than leaving one from the start.
            Dialog shown = ShadowDialog.getLatestDialog();
            bannerPages.findViewHolderForAdapterPosition(position).itemView.performClick();
            if (pages[i] == ApplyFloatWindowPermissionDialog.class) {
                assertNotSame(shown, ShadowDialog.getLatestDialog());
                assertTrue(ShadowDialog.getLatestDialog() instanceof ApplyFloatWindowPermissionDialog);
            } else if (pages[i] instanceof Class) {
                assertEquals(((Class<?>) pages[i]).getName(), startedScreen());
            } else {
                assertEquals(pages[i], pager.getCurrentItem());
            }
        }

        pager.setCurrentItem(MainActivity.PAGE_HOME);
        main.findViewById(R.id.btn_use_tutorial).performClick();
        Screens.open(ChangeVoiceTutorialActivity.class);
        main.findViewById(R.id.btn_video_show).performClick();
        Intent video = Screens.nextStarted();
        assertEquals(VideoTutorialActivity.class.getName(), video.getComponent().getClassName());
        // The video screen gets its address as the url extra, and the Backend's config supplies
        // that address.
        assertEquals("https://web.example/tutorial.mp4", video.getStringExtra("url"));
    }

    @Test
    public void theStampsPageLoadsTheUsersPrizePageAndItsAdCallRunsARewardAdAndCallsThePageBack() throws Exception {
        openHome();
        RecyclerView grid = main.findViewById(R.id.rv_home_tab);
        Screens.waitUntil(() -> grid.getChildCount() == 8);
        grid.getChildAt(7).findViewById(R.id.rl_home_tab).performClick();
        StampsActivity stamps = Screens.open(StampsActivity.class);
        // The stamps screen adds its WebView at runtime as the first child of fl_stamps.
        WebView web = (WebView) ((ViewGroup) stamps.findViewById(R.id.fl_stamps)).getChildAt(0);

        // The page as the WebView would fetch it: the backend reads the user from "i".
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(backend.url() + "/prize.example/?i="));
        String authorization = shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization");
        // The page is fetched with OkHttp using the same Authorization header the WebView was
        // given, so it is the response the WebView itself would receive.
        try (Response page = new OkHttpClient().newCall(new Request.Builder().url(url)
                .header("Authorization", authorization).build()).execute()) {
            assertEquals(200, page.code());
            assertTrue(page.body().string().contains("Stamps of " + backend.user(AccountManager.getId()).name));
        }

        // Only the prize page may ask for an ad.
        LotteryDollFragment.JsBridge bridge = (LotteryDollFragment.JsBridge) shadowOf(web).getJavascriptInterface("android_ad");
        // While a page from another host is loading, the ad call starts no screen.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://other.example/", null);
        bridge.goLoadVideoAdvert();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        bridge.goLoadVideoAdvert();
        Intent adIntent = Screens.nextStarted();
        // The ad screen is built from the intent the bridge started and finishes on its own with
        // the reward result code. Feeding that result back to the stamps screen is what makes it
        // call the page.
        LotteryDollAdActivity ad = Robolectric.buildActivity(LotteryDollAdActivity.class, adIntent).setup().get();
        Screens.waitUntil(ad::isFinishing);
        assertEquals(LotteryDollFragment.AD_REWARD_RESULT_CODE, shadowOf(ad).getResultCode());
        shadowOf(stamps).receiveResult(adIntent, shadowOf(ad).getResultCode(), null);

        Screens.waitUntil(() -> shadowOf(web).getLastEvaluatedJavascript() != null);
        // The page is called back through adCallback with a JSON string argument, and the backend
        // must have received the luck-draw check request.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().startsWith("adCallback(\"{\\\"scret\\\":"));
        assertTrue(backend.requests.contains("prize.example/api/luckdraw/check"));

        // WeChat's answer to a payment the page started reaches the page.
        WeChat.payResult("lotteryDollPay", true);
        Screens.waitUntil(() -> "payCallback(\"1\")".equals(shadowOf(web).getLastEvaluatedJavascript()));
    }

    @Test
    public void weChatAddedThroughTheAppListIsClonedAndLaunchedInTheEngineAfterTheBlackListCheck() {
        installOnPhone(WECHAT, "WeChat", "8.0.0", "/data/app/com.tencent.mm/base.apk");
        grantFloatWindow();
        openHome();
        becomeVip();
        // Position 4 is the add entry here, as nothing is cloned yet; the app list then shows only
        // the package installed on the phone.
        launcherEntry(4).performClick();
        ListAppActivity list = Screens.open(ListAppActivity.class);
        RecyclerView apps = list.findViewById(R.id.rv_list_app);
        Screens.waitUntil(() -> apps.getChildCount() == 1);
        assertEquals("WeChat", ((TextView) apps.getChildAt(0).findViewById(R.id.tv_list_app_name)).getText().toString());
        apps.getChildAt(0).performClick();
        // Picking the app clones it into the engine and closes the list.
        Screens.waitUntil(list::isFinishing);
        assertTrue(VirtualCore.get().isAppInstalledAsUser(0, WECHAT));

        // Pausing and resuming reloads the launcher, so the new clone appears at position 1 with
        // its delete mark shown.
        home.pause().resume();
        View weChat = launcherEntry(1);
        assertEquals(View.VISIBLE, weChat.findViewById(R.id.iv_launcher_delete).getVisibility());
        // The launched list's size before the tap marks where the new launch must be added.
        int launched = VirtualCore.get().getLaunchedApps().size();
        weChat.performClick();
        LoadingActivity loading = Screens.open(LoadingActivity.class);
        // The launch goes through LoadingActivity, which asks the backend for the app black list
        // before it starts the clone.
        assertTrue(backend.requests.contains("api.example/config/AppBlackList"));
        Screens.waitUntil(loading::isFinishing);
        assertEquals(WECHAT, VirtualCore.get().getLaunchedApps().get(launched));
    }

    @Test
    public void anUnclonedWeChatIsClonedFromThePhoneOrSentToItsNoticeWhenItIs64BitOnly() throws Exception {
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wechat.apk");
        // The archive holds one entry under lib/arm64-v8a and nothing for any other ABI, so the
        // phone copy counts as 64-bit only and the app offers its notice instead of cloning.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("lib/arm64-v8a/libwechat.so"));
        }
        installOnPhone(WECHAT, "WeChat", "8.0.0", apk.getPath());
        grantFloatWindow();
        openHome();
        becomeVip();
        launcherEntry(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        WechatNotifyActivity notice = Screens.open(WechatNotifyActivity.class);
        notice.findViewById(R.id.goto_download_wechat).performClick();
        // The notice's download button opens the address served by the Backend.
        assertEquals("https://web.example/wechat.apk", Screens.nextStarted().getDataString());

        // The phone install is replaced by one whose sourceDir is not that archive, and tapping
        // the entry again now clones it through ListAppActivity.
        installOnPhone(WECHAT, "WeChat", "8.0.0", "/data/app/com.tencent.mm/base.apk");
        launcherEntry(1).performClick();
        ListAppActivity installer = Screens.open(ListAppActivity.class);
        Screens.waitUntil(installer::isFinishing);
        assertTrue(VirtualCore.get().isAppInstalledAsUser(0, WECHAT));
    }

    @Test
    public void aBlackListedVersionIsRefusedAndAWarnedOneRunsAfterTheWarning() {
        // Version 6.6.0 gets the warning text saying it can't run; confirming that dialog only
        // closes it and starts no screen.
        cloneWeChat("6.6.0");
        grantFloatWindow();
        openHome();
        becomeVip();
        launcherEntry(1).performClick();
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) warning.findViewById(R.id.protect_text)).getText().toString().contains("can't run"));
        warning.findViewById(R.id.yes).performClick();
        assertFalse(warning.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Cloning again replaces both the phone install and the engine clone with version 7.0.0.
        cloneWeChat("7.0.0");
        launcherEntry(1).performClick();
        // The wait is for a dialog other than the refusal, here the warning; confirming it lets
        // the launch continue to LoadingActivity.
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != warning);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        Intent loading = Screens.nextStarted();
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
    }

    @Test
    public void withoutTheOverlayPermissionOrVipTheLauncherAsksForThemFirst() {
        cloneWeChat("8.0.0");
        openHome();
        // The dialog remembered after start is compared with the one after the tap, so the
        // permission request must be a new dialog.
        Dialog shown = ShadowDialog.getLatestDialog();
        launcherEntry(1).performClick();
        assertNotSame(shown, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ApplyFloatWindowPermissionDialog);

        grantFloatWindow();
        launcherEntry(1).performClick();
        // With the overlay granted but no VIP, the VIP prompt comes next; the black list is not
        // fetched and no screen is started.
        assertTrue(ShadowDialog.getLatestDialog() instanceof NeedVipDialog);
        assertFalse(backend.requests.contains("api.example/config/AppBlackList"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aLongPressUninstallsTheClone() {
        cloneWeChat("8.0.0");
        openHome();
        launcherEntry(1).performLongClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button confirms the uninstall, which finishes later, so the wait polls the
        // engine.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Screens.waitUntil(() -> !VirtualCore.get().isAppInstalledAsUser(0, WECHAT));
        // Once the clone is gone, entry 1 hides its delete mark again.
        assertEquals(View.GONE, launcherEntry(1).findViewById(R.id.iv_launcher_delete).getVisibility());
    }
}
