/* Stand-in for the OkGo 3.x HTTP library (com.lzy.okgo), not served on Maven Central: only the members this app calls. */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

/**
 * Receives the outcome of a request on the main thread. convertResponse turns the raw OkHttp
 * response into the body type; it runs on the request thread.
 */
public interface Callback<T> {

    T convertResponse(okhttp3.Response response) throws Throwable;

    void onSuccess(Response<T> response);

    void onError(Response<T> response);
}
