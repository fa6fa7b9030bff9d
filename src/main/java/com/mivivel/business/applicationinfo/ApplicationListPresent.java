/*
 * Keeps the user's chosen apps in a private SharedPreferences file as a string set, one JSON
 * string per app. addItemToApplicationSet appends an entry numbered one past the current count.
 * getApplicationList rebuilds the entries and sorts them newest first, and isAddedList scans that
 * list by package name. All state lives in preferences, so the static methods share it without any
 * in-memory copy.
 */
package com.mivivel.business.applicationinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.blankj.utilcode.util.GsonUtils;
import com.mivivel.MainApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public class ApplicationListPresent {
    private static final String APPLICATION_ADDED_SET = "applicationinfo";
    private static final String APPLICATION_ADDED_SET_KEY = "aas";

    /**
     * 将ApplicationListItem添加近能配音应用中
     * @param applicationItem
     */
    public static void addItemToApplicationSet(ApplicationListItem applicationItem) {
        SharedPreferences spf = MainApplication.getInstance().getSharedPreferences(APPLICATION_ADDED_SET, Context.MODE_PRIVATE);
        Set<String> strSet = spf.getStringSet(APPLICATION_ADDED_SET_KEY,null);
        if (strSet==null)
            strSet = new HashSet<String>();
        // The icon is cleared so the Drawable stays out of the JSON. It is never restored, so the
        // caller's item also loses its icon.
        applicationItem.setIcon(null);
        // serial records the order of insertion: with 2 entries already stored, the new one gets
        // 3.
        applicationItem.serial = strSet.size() + 1;
        String jsonStr = GsonUtils.toJson(applicationItem);
        System.out.println(jsonStr);
        strSet.add(jsonStr);
        SharedPreferences.Editor editor = spf.edit();
        // The set was read from preferences and changed in place. Writing null first makes the
        // stored value differ, so the next put of that same set counts as a change and is saved.
        editor.putStringSet(APPLICATION_ADDED_SET_KEY, null);
        editor.apply();
        editor.putStringSet(APPLICATION_ADDED_SET_KEY, strSet);
        editor.apply();
    }

    /**
     * 获取能配音应用中应用列表 顺序按照加入时间递减
     * @return
     */
    public static ArrayList<ApplicationListItem> getApplicationList() {
        ArrayList<ApplicationListItem> itemList = new ArrayList<ApplicationListItem>();
        SharedPreferences spf = MainApplication.getInstance().getSharedPreferences(APPLICATION_ADDED_SET, Context.MODE_PRIVATE);
        Set<String> strSet = spf.getStringSet(APPLICATION_ADDED_SET_KEY,null);
        // When nothing is stored this returns null, not an empty list, and callers test for null.
        if (strSet==null)
            return null;
        ApplicationListItem loopItem = null;
        for (String loopItemStr : strSet) {
            loopItem = GsonUtils.fromJson(loopItemStr,ApplicationListItem.class);
            itemList.add(loopItem);
        }
        // The sort is descending by serial, so serials 1, 2, 3 come back as 3, 2, 1, with the most
        // recently added first.
        Collections.sort(itemList, new Comparator<ApplicationListItem>() {
            @Override
            public int compare(ApplicationListItem o1, ApplicationListItem o2) {
                if (o1.serial>o2.serial)
                    return -1;
                else if(o1.serial==o2.serial)
                    return 0;
                else
                    return 1;

            }
        });
        return itemList;
    }

    /**
     * 判断被判定应用是否已经在能配音应用中
     * 包时则返回true 反之返回false
     * @param packageName
     * @return
     */
    public static boolean isAddedList(String packageName) {
         ArrayList<ApplicationListItem> items = getApplicationList();
         if (items == null) {
             return false;
         }
        for (int i = 0; i < items.size(); i++) {
            if (packageName.equals(items.get(i).getPackageName())) {
                return  true;
            }
        }
         return false;
    }

    /**
     * 根据包名或者应用icon图标
     * @param context
     * @param packageName
     * @return
     * @throws PackageManager.NameNotFoundException
     */
    public static Drawable getAppIconByPackageName(Context context, String packageName)
            throws PackageManager.NameNotFoundException {

        PackageManager packageManager = context.getPackageManager();
        // getPackageInfo throws NameNotFoundException when the package is not installed, and the
        // exception passes on to the caller.
        PackageInfo app = packageManager.getPackageInfo(packageName, 0);
        return app.applicationInfo.loadIcon(packageManager);

    }
}
