/*
 * Update prompt built on ConfirmDialog: confirming opens the store URL in a browser, and any click
 * closes the dialog. downloadApk is an in-app route instead. It secures storage permission,
 * downloads the package with OkHttp to a fresh file under MainApplication.BASE_DIR, then hands the
 * file to installApk, which opens the system installer through a FileProvider URI.
 */
package com.mivivel.voice.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.common.task.TaskStatus;
import com.mivivel.voice.factory.ThreadPoolFactory;
import com.mivivel.voice.utils.PermissionUtil;
import com.mivivel.voice.utils.ToastUtil;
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

    private Activity activity;
    /**
     * Set only by the first constructor; it is the URL openBrowser receives when the confirm
     * button is clicked.
     */
    private String storeUrl;


    /**
     * @param storeUrl  商店下载Url
     */
    public UpdateDialog(Activity context, String title, String message, String storeUrl) {
        super(context, title, message, null);
        this.activity = context;

        this.storeUrl = storeUrl;
    }

    public UpdateDialog(Activity context, String title, String message, ConfirmLayout.OnConfirmDialogListener listener) {
        super(context, title, message, listener);
        this.activity = context;
    }


    private void downloadApk(String downloadUrl){
        // Without the permission, a request is made, and a grant calls downloadApk again with the
        // same URL, which checks once more; a denial only shows a toast.
        if(!PermissionUtil.ifHasPermission(activity , 8)){
            AndPermission.with(activity)
                    .runtime()
                    .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            ToastUtil.show("更新失败，请打开相关权限后重试");
                        }
                    })
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            downloadApk(downloadUrl);
                        }
                    })
                    .start();
        }else {
            ToastUtil.showLoadingToast("正在下载最新版本...");
            // A millisecond timestamp in the name gives each attempt its own file. The directory
            // is created first, and any old file at that path is replaced by an empty one.
            final String filePath = MainApplication.BASE_DIR + "update_" + System.currentTimeMillis() + ".apk";
            FileUtils.createOrExistsDir(MainApplication.BASE_DIR);
            FileUtils.createFileByDeleteOldFile(filePath);


            Log.e("TAG", filePath);
            TaskStatus writeFileTask = new TaskStatus() {
                @Override
                protected void execute() throws Exception {

                    Request.Builder builder = new Request.Builder();
                    Request request = builder.url(downloadUrl).build();
                    OkHttpClient okHttpClient = new OkHttpClient();

                    Log.d("下载文件的路径", downloadUrl);
                    // enqueue returns at once, so the pool task ends immediately and the response
                    // arrives later on OkHttp's callback thread.
                    okHttpClient.newCall(request).enqueue(new Callback() {

                        @Override
                        public void onFailure(Call call, IOException e) {
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            ToastUtil.closeLoadingToast();
                            // The loading toast is closed before the status check; any code other
                            // than 200 returns without writing or installing.
                            if (response.code() != 200) {
                                return;
                            }
                            InputStream inputStream = response.body().byteStream();

                            ToastUtil.show("下载完成准备安装", Toast.LENGTH_LONG);
                            // The body is fully written to the file before installApk runs,
                            // because the installer needs the complete file.
                            FileIOUtils.writeFileFromIS(filePath, inputStream);
                            installApk(filePath);
                        }
                    });
                }

            };
            ThreadPoolFactory.getThreadPool().execute(writeFileTask);
        }
    }

    /**
     * Returns without action if the file is missing, and shows a toast if there is no activity to
     * start the installer from.
     */
    private void installApk(String filePath){
        File file = new File(filePath);
        if(!file.exists()) {
            return;
        }

        if(activity == null) {
            ToastUtil.show("安装失败，请稍后重试");
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The read grant lets the installer open the content URI; the authority must match the
        // FileProvider declared for this package with the suffix .fileProvider.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri data = FileProvider.getUriForFile(MainApplication.getInstance(),MainApplication.getInstance().getPackageName() + ".fileProvider",file);
            intent.setDataAndType(data, "application/vnd.android.package-archive");
            // Request code 1010 is the code the activity's onActivityResult receives for the
            // installer's result.
            activity.startActivityForResult(intent, 1010);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.tv_dialog_favorite_done:
                openBrowser(activity, storeUrl);
                break;


            default:
                break;
        }
        dismiss();
    }


    /**
     * NEW_TASK allows starting from a non-activity context; any failure, such as no app to open
     * the URL, is caught and shown as a short toast.
     */
    public static void openBrowser(Context context, String url) {
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "打开浏览器失败", Toast.LENGTH_SHORT).show();
        }
    }
}
