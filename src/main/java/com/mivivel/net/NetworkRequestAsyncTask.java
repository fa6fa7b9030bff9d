package com.mivivel.net;

import android.os.AsyncTask;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the text at a url off the main thread; onPostExecute gets it, or null on failure.
 */
public class NetworkRequestAsyncTask extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... urls) {
        // Only urls[0] is used; a malformed url makes the builder throw IllegalArgumentException,
        // which gives null below.
        Request request = new Request.Builder().url(urls[0]).build();
        // A new client for each call, and the response is closed even when its body is never read.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // Non-2xx answers also give null, so null does not tell an HTTP error from a network
            // failure.
            return response.isSuccessful() && response.body() != null ? response.body().string() : null;
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }
}
