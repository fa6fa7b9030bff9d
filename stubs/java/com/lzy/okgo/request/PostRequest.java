/* Stand-in for the OkGo 3.x HTTP library (com.lzy.okgo), not served on Maven Central: only the members this app calls. */
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A POST sent with OkHttp. The body is, in order of precedence: the upString text; a multipart
 * form when a file was put or isMultipart(true) was set; otherwise a url-encoded form. execute()
 * sends it asynchronously; an I/O failure is retried up to retryCount times. The callback is
 * called on the main thread: onSuccess when a response was read (any HTTP code except 404 and
 * 5xx), onError otherwise.
 */
public class PostRequest<T> {

    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    private final String url;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final HttpParams params = new HttpParams();
    private boolean multipart;
    private int retryCount = OkGo.getInstance().getRetryCount();
    private String content;
    private MediaType contentType;

    public PostRequest(String url) {
        this.url = url;
    }

    public PostRequest<T> isMultipart(boolean isMultipart) {
        this.multipart = isMultipart;
        return this;
    }

    public PostRequest<T> retryCount(int retryCount) {
        if (retryCount < 0) {
            throw new IllegalArgumentException("retryCount must be >= 0");
        }
        this.retryCount = retryCount;
        return this;
    }

    /** A null key or value is ignored; a key set again is replaced. */
    public PostRequest<T> headers(String key, String value) {
        if (key != null && value != null) {
            headers.put(key, value);
        }
        return this;
    }

    public PostRequest<T> params(HttpParams httpParams) {
        if (httpParams != null) {
            for (Map.Entry<String, String> e : httpParams.getFields().entrySet()) {
                params.put(e.getKey(), e.getValue());
            }
            for (Map.Entry<String, File> e : httpParams.getFiles().entrySet()) {
                params.put(e.getKey(), e.getValue());
            }
        }
        return this;
    }

    public PostRequest<T> upString(String string, MediaType mediaType) {
        this.content = string;
        this.contentType = mediaType;
        return this;
    }

    public void execute(final Callback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        final Request request;
        try {
            request = buildRequest();
        } catch (final RuntimeException e) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(Response.<T>error(e, -1));
                }
            });
            return;
        }
        final OkHttpClient client = OkGo.getInstance().getOkHttpClient();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            private int retried;

            @Override
            public void onFailure(Call call, IOException e) {
                if (retried < retryCount && !call.isCanceled()) {
                    retried++;
                    client.newCall(request).enqueue(this);
                    return;
                }
                deliver(main, callback, Response.<T>error(e, -1), false);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                int code = raw.code();
                if (code == 404 || code >= 500) {
                    raw.close();
                    deliver(main, callback, Response.<T>error(
                            new IOException("HTTP " + code + " " + raw.message()), code), false);
                    return;
                }
                try {
                    T body = callback.convertResponse(raw);
                    deliver(main, callback, Response.success(body, code), true);
                } catch (Throwable t) {
                    deliver(main, callback, Response.<T>error(t, code), false);
                } finally {
                    raw.close();
                }
            }
        });
    }

    private static <T> void deliver(Handler main, final Callback<T> callback,
                                    final Response<T> response, final boolean success) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
            }
        });
    }

    private Request buildRequest() {
        Request.Builder builder = new Request.Builder().url(url);
        for (Map.Entry<String, String> e : headers.entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        return builder.post(buildBody()).build();
    }

    private RequestBody buildBody() {
        if (content != null) {
            return RequestBody.create(contentType, content);
        }
        Map<String, String> fields = params.getFields();
        Map<String, File> files = params.getFiles();
        // With isMultipart(true) and no fields or files put, this stub sends an empty url-encoded
        // form, whereas OkGo would build a multipart body with no parts, which OkHttp's
        // MultipartBody.Builder refuses by throwing.
        if ((multipart || !files.isEmpty()) && !(fields.isEmpty() && files.isEmpty())) {
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : fields.entrySet()) {
                body.addFormDataPart(e.getKey(), e.getValue());
            }
            for (Map.Entry<String, File> e : files.entrySet()) {
                File file = e.getValue();
                body.addFormDataPart(e.getKey(), file.getName(),
                        RequestBody.create(guessType(file.getName()), file));
            }
            return body.build();
        }
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            form.add(e.getKey(), e.getValue());
        }
        return form.build();
    }

    private static MediaType guessType(String fileName) {
        String type = URLConnection.getFileNameMap().getContentTypeFor(fileName.replace("#", ""));
        MediaType mediaType = type == null ? null : MediaType.parse(type);
        return mediaType == null ? OCTET_STREAM : mediaType;
    }
}
