/*
 * Runs as a TaskStatus task whose execute starts an asynchronous OkHttp GET and returns at once;
 * the result arrives later on OkHttp's callback thread. A 200 response body is streamed into the
 * target file, overwriting it, and the file path is reported through handleCallback. Network
 * errors, other status codes and write errors all go to handleException. Every execute builds a
 * new OkHttpClient.
 */
package com.mivivel.business.voicepackage;

import android.util.Log;

import com.mivivel.common.task.TaskStatus;
import com.mivivel.utils.NetWorkUtil;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads one URL to a file path and reports the saved path, or the failure.
 */
public class VoicePackageDownloadTask extends TaskStatus {
    private String downloadUrlStr;
    private String downloadFilePath;

    public VoicePackageDownloadTask(String downloadUrl, String filePath){
        downloadUrlStr = downloadUrl;
        downloadFilePath = filePath;
    }

    @Override
    protected void execute() throws Exception {
        Request.Builder builder = new Request.Builder();
        // The request goes to the URL after it passes through NetWorkUtil.toBackend, while the log
        // line below shows the unconverted one.
        Request request = builder.url(NetWorkUtil.toBackend(downloadUrlStr)).build();
        OkHttpClient client = new OkHttpClient();
        Log.d("下载文件的路径", downloadUrlStr);
        // enqueue returns immediately, so execute finishes before any bytes arrive. Completion is
        // signalled only through handleCallback or handleException.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handleException(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                System.out.println("=test= code:" + response.code());
                // Any non-200 status, including other 2xx codes, is a failure.
                if (response.code() != 200) {
                    handleException(new IOException("HTTP " + response.code()));
                    return;
                }

                // 512 KiB serves as both the output buffer size and the read chunk size.
                int sBufferSize = 512 * 1024;
                InputStream is;
                OutputStream os = null;
                is = response.body().byteStream();
                try {
                    // Passing append as false truncates any existing file at the path, so an
                    // earlier partial download is replaced rather than extended.
                    os = new BufferedOutputStream(new FileOutputStream(
                            downloadFilePath, false), sBufferSize);
                    byte[] data = new byte[sBufferSize];

                    int len = 0;
                    // read returns -1 at the end of the stream. Each chunk of len bytes is written
                    // as is: a full 512 KiB chunk, or a shorter final one.
                    while ((len = is.read(data)) != -1) {
                        os.write(data, 0, len);
                    }
                    // Closed first, so the whole file is on disk when the path is reported.
                    os.close();
                    handleCallback(downloadFilePath);
                } catch (IOException e) {
                    e.printStackTrace();
                    handleException(e);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }
}
