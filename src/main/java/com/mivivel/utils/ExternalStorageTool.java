/*
 * Copies existing audio files into a fixed download folder on external storage. Each copy runs as
 * its own IO task, and a single toast is shown when the task for the last list entry succeeds.
 */
package com.mivivel.utils;

import android.os.Environment;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.mivivel.R;

import java.io.File;
import java.util.ArrayList;

public class ExternalStorageTool {

    public static final String STORAGE_DETAIL = "/mVoice/Download/";

    /**
     * The folder path is computed once, when the class loads.
     */
    public static String orderDownloadFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + STORAGE_DETAIL;

    //下载
    /**
     * @param filePathList 原音路径集合
     */
    public static void orderDownload(ArrayList<String> filePathList) {
        // The target folder is created even when the list is empty or null.
        FileUtils.createOrExistsDir(orderDownloadFilePath);
        if (filePathList == null || filePathList.size() <= 0) {
            return;
        }

        for (int i = 0; i < filePathList.size(); i++) {
            int position = i;
            File file = new File(filePathList.get(i));
            String path = file.getAbsolutePath();
            // Paths that don't exist are skipped silently. When the last entry is skipped, no
            // toast appears.
            if (FileUtils.isFileExists(path)) {
                // The tasks run concurrently, so the toast depends only on the last index's copy
                // finishing, not on every copy, and it can appear before earlier copies are done.
                ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<String>() {
                    @Override
                    public String doInBackground() throws Throwable {
                        // The copy keeps the source file's name inside the download folder.
                        FileUtils.copy(path, orderDownloadFilePath + file.getName());
                        return null;
                    }

                    @Override
                    public void onSuccess(String result) {
                        if (position == filePathList.size() - 1) {
                            ToastUtil.show(StringUtils.getString(R.string.toast_download_sucess));
                        }

                    }
                });
            }
        }
    }
}
