/*
 * Downloads one file with OkHttp into the app's external Downloads folder under the given name,
 * then opens the system package installer on it through the app's FileProvider. Callers set the
 * name, url and icon on a fresh instance and then call download(). A missing url or name shows an
 * error toast and stops. An indeterminate notification runs while the download goes on. Both the
 * failure path and the response path end in finish(), which cancels the notification on the UI
 * thread before installing or showing the error toast.
 */
package com.mivivel.common.download;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.FileIOUtils;
import com.mivivel.R;
import com.mivivel.utils.ToastUtil;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads an APK into the app's external download folder, with a notification while it runs,
 * then opens the system installer on it.
 */
public class DownloadManager {

    private static final String CHANNEL_ID = "download";
    /**
     * A single fixed id, so a second download replaces the first one's notification, and whichever
     * finishes first cancels it.
     */
    private static final int NOTIFICATION_ID = 1001;

    private final Activity activity;
    private String apkName;
    private String apkUrl;
    /**
     * Set this before download(): the notification is built with it as its small icon.
     */
    private int smallIcon;

    private DownloadManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * A new download for the activity; set its name, url and icon, then call download().
     */
    public static DownloadManager getInstance(Activity activity) {
        return new DownloadManager(activity);
    }

    public DownloadManager setApkName(String apkName) {
        this.apkName = apkName;
        return this;
    }

    public DownloadManager setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    /**
     * The icon of the download's notification.
     */
    public DownloadManager setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    public void download() {
        if (TextUtils.isEmpty(apkUrl) || TextUtils.isEmpty(apkName)) {
            ToastUtil.show(R.string.toast_download_error);
            return;
        }
        // The target folder is inside the app's own external storage, so no storage permission is
        // needed.
        File apkFile = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apkName);
        ToastUtil.show(R.string.toast_download_app);
        showNotification();
        Request request = new Request.Builder().url(apkUrl).build();
        // enqueue runs these callbacks on OkHttp's threads, which is why finish() moves to the UI
        // thread.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A non-2xx status and a failed write both count as failure. Because of the
                // short-circuit, the body is not read for a non-2xx status.
                boolean saved = response.isSuccessful()
                        && FileIOUtils.writeFileFromIS(apkFile, response.body().byteStream());
                // Closing the response releases its connection. It comes after the write, which
                // has already consumed the stream.
                response.close();
                finish(saved ? apkFile : null);
            }
        });
    }

    private void showNotification() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. Creating one again with the same id only
        // updates it, so repeat downloads can call this each time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    activity.getString(R.string.download_channel_name), NotificationManager.IMPORTANCE_LOW));
        }
        // setProgress(0, 0, true) shows an indeterminate bar, since no progress is tracked.
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(activity, CHANNEL_ID)
                .setSmallIcon(smallIcon)
                .setContentTitle(apkName)
                .setProgress(0, 0, true)
                .build());
    }

    /**
     * Back on the main thread: clears the notification, then installs the file or reports the
     * failure (file null).
     */
    private void finish(File apkFile) {
        activity.runOnUiThread(() -> {
            ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
            if (apkFile == null) {
                ToastUtil.show(R.string.toast_download_error);
                return;
            }
            // The authority must match a FileProvider declared as the package name plus
            // ".fileProvider", or getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", apkFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // The read grant lets the installer open the content URI. NEW_TASK starts it in its
            // own task.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        });
    }
}
