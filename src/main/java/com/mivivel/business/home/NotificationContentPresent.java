/*
 * Keeps one notification text in a private SharedPreferences file. Each add replaces the previous
 * value, and the getter returns the last stored string, or null if none was saved.
 */
package com.mivivel.business.home;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivivel.MainApplication;

//存取公告内容类 只存最后一条
public class NotificationContentPresent {

    private static final String NOTIFICATION_SET = "notification";
    private static final String NOTIFICATION_SET_KEY = "nsk";


    public static void addItemToNotificationSet(String item) {
        SharedPreferences sharedPreferences = MainApplication.getInstance().getSharedPreferences(NOTIFICATION_SET, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The new item is written on the same editor straight after the null write, so the stored
        // result is only the latest item.
        editor.putString(NOTIFICATION_SET_KEY, null);
        editor.apply();
        editor.putString(NOTIFICATION_SET_KEY, item);
        editor.apply();
    }


    public static String getNotificationList() {
        SharedPreferences sharedPreferences = MainApplication.getInstance().getSharedPreferences(NOTIFICATION_SET, Context.MODE_PRIVATE);
        String notification = sharedPreferences.getString(NOTIFICATION_SET_KEY, null);
        return notification;
    }

}
