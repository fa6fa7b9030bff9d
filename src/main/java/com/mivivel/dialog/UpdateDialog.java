/*
 * A confirm dialog whose confirm tap opens the store URL in an external browser; every tap,
 * confirm or not, then dismisses it. It also holds a download-and-install path. downloadApk first
 * makes sure storage permission is granted, asking for it and rerunning itself on grant. It then
 * runs a thread-pool task that enqueues an OkHttp GET and writes the response body to a
 * timestamped APK file under MainApplication.BASE_DIR. installApk hands that file to the package
 * installer through a FileProvider content URI.
 */
package com.mivivel.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.mivivel.MainApplication;
import com.mivivel.R;
import com.mivivel.common.task.TaskStatus;
import com.mivivel.factory.ThreadPoolFactory;
import com.mivivel.helper.ResourceHelper;
import com.mivivel.utils.PermissionUtil;
import com.mivivel.utils.ToastUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UpdateDialog extends ConfirmDialog {
    private String storeUrl;
    private Activity activity;


    /**
     * Passes no listener to the parent, so clicks are handled by this class's onClick using
     * storeUrl.
     */
    public UpdateDialog(Activity context, String title, String content,String storeUrl) {
        super(context, title, content, null);
        this.activity = context;
        this.storeUrl = storeUrl;
    }

    /**
     * Keeps the caller's listener and leaves storeUrl unset.
     */
    public UpdateDialog(Activity context, String title, String content, ConfirmLayout.OnConfirmDialogListener l) {
        super(context, title, content, l);
        this.activity = context;
    }

    @Override
    public void onClick(View v) {
        // Only the view with id tv_dialog_favorite_done opens the browser; dismiss below runs for
        // every click.
        if (v.getId() == R.id.tv_dialog_favorite_done)
            openBrowser(activity, storeUrl);

        dismiss();
    }

    /**
     * 跳转浏览器
     */
    public static void openBrowser(Context context, String url) {
        try {
            Intent intent = new Intent();
            // FLAG_ACTIVITY_NEW_TASK is needed because the method accepts any Context, and
            // starting an activity from a non-Activity context requires it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, ResourceHelper.getString(R.string.toast_open_browser_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 下载更新App应用
     *
     * @param downloadUrl
     */
    private void downloadApk(final String downloadUrl) {
        // Without storage permission, it asks through AndPermission. On grant, the recursive call
        // reenters this method and now takes the else branch. On denial, it only shows a toast.
        if (!PermissionUtil.isGrantedExternalStorage(new RxPermissions((FragmentActivity) this.getActivity()))) {
            AndPermission.with(this.activity)
                    .runtime()
                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            ToastUtil.show(R.string.toast_update_error);
                        }
                    })
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            // 存储使用权限被打开
                            downloadApk(downloadUrl);
                        }
                    })
                    .start();
        } else {
            ToastUtil.showLoadingToast(ResourceHelper.getString(R.string.toast_download_app));
            // The current millis make each download a new file name, e.g. BASE_DIR +
            // "update_<millis>.apk".
            final String  filePath = MainApplication.BASE_DIR + "update_" + System.currentTimeMillis() + ".apk";
            FileUtils.createOrExistsDir(MainApplication.BASE_DIR);
            // Deletes any file already at this path and creates an empty one for the download to
            // fill.
            FileUtils.createFileByDeleteOldFile(filePath);
            Log.e("TAG",filePath);

            TaskStatus TaskStatus = new TaskStatus() {
                @Override
                protected void execute() throws Exception {
                    Request.Builder builder = new Request.Builder();
                    Request request = builder.url(downloadUrl).build();
                    OkHttpClient okHttpClient = new OkHttpClient();
                    Log.d("下载文件的路径",downloadUrl);
                    // enqueue is asynchronous, so the pool task only starts the call and returns;
                    // the callback runs later on OkHttp's own thread.
                    okHttpClient.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // The loading toast is closed before the status check, so it does not
                            // linger when the response is not 200.
                            ToastUtil.closeLoadingToast();
                            // A non-200 response stops here, leaving the empty file created above
                            // and never installing.
                            if (response.code() != 200) return;
                            InputStream is = response.body().byteStream();
                            ToastUtil.show(ResourceHelper.getString(R.string.toast_download_finish), Toast.LENGTH_LONG);
                            FileIOUtils.writeFileFromIS(filePath, is);
                            installApk(filePath);
                        }
                    });
                }
            };
            ThreadPoolFactory.getThreadPool().execute(TaskStatus);
        }
    }

    /**
     * 安装下载好的App应用
     *
     * @param filePath
     */
    private void installApk(String filePath) {
        final File apkFile = new File(filePath);
        // A missing file ends silently, without a toast.
        if (!apkFile.exists()) {
            return;
        }
        if (activity == null) {
            ToastUtil.show(R.string.toast_install_error);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Grants read access so the installer app can open the content URI built below.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The authority is the package name plus ".fileProvider" and must match the provider
        // declared for this app.
        Uri uri = FileProvider.getUriForFile(MainApplication.getInstance(), MainApplication.getInstance().getPackageName() + ".fileProvider", apkFile);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Request code 1010 comes back to the host activity's onActivityResult.
        activity.startActivityForResult(intent, 1010);
    }

}
