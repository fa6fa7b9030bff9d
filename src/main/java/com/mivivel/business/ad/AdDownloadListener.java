/*
 * Gives the GDT SDK a download-confirmation hook that opens a dialog for the ad's info url. It
 * also parses the JSON found at that url into an ApkInfo for the dialog to show. The dialog
 * receives the SDK's callback along with the url.
 */
package com.mivivel.business.ad;


import com.mivivel.dialog.GDTDownloadConfirmDialog;
import com.qq.e.comm.compliance.DownloadConfirmListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the user before a GDT ad starts a download, showing the app's details first.
 */
public class AdDownloadListener {

    /**
     * The scenes argument is unused; the activity the SDK passes hosts the dialog.
     */
    public static final DownloadConfirmListener gdtDownloadListener =
            (activity, scenes, infoUrl, callBack) ->
                    new GDTDownloadConfirmDialog(activity, infoUrl, callBack).show();

    /**
     * The app details GDT gives at the info url: {"ret":0,"data":{...}}; null when the answer
     * can't be read.
     */
    public static ApkInfo getAppInfoFromJson(String json) {
        try {
            JSONObject root = new JSONObject(json);
            // A missing ret reads as -1 and fails this check; only a ret of 0 goes on.
            if (root.optInt("ret", -1) != 0) {
                return null;
            }
            // A missing data object throws here, and the catch turns that into null. The fields
            // inside are read with opt getters, so a missing field becomes an empty string or 0.
            JSONObject data = root.getJSONObject("data");
            ApkInfo info = new ApkInfo();
            info.iconUrl = data.optString("iconUrl");
            info.appName = data.optString("appName");
            info.versionName = data.optString("versionName");
            info.authorName = data.optString("authorName");
            info.fileSize = data.optLong("fileSize");
            info.apkPublishTime = data.optLong("apkPublishTime");
            info.privacyAgreementUrl = data.optString("privacyAgreement");
            info.permissions = new ArrayList<>();
            JSONArray permissions = data.optJSONArray("permissions");
            // A missing permissions array leaves an empty list, never null.
            for (int i = 0; permissions != null && i < permissions.length(); i++) {
                info.permissions.add(permissions.getString(i));
            }
            return info;
        } catch (Exception e) {
            // Any failure, including null or malformed input, yields null instead of throwing.
            return null;
        }
    }

    public static class ApkInfo {
        public String iconUrl;
        public String appName;
        public String versionName;
        public String authorName;
        public long fileSize;
        public long apkPublishTime;
        public String privacyAgreementUrl;
        public List<String> permissions;
    }
}
