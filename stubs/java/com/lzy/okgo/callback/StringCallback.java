/* Stand-in for the OkGo 3.x HTTP library (com.lzy.okgo), not served on Maven Central: only the members this app calls. */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

import okhttp3.ResponseBody;

/** A Callback whose body is the response text. */
public abstract class StringCallback implements Callback<String> {

    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        if (body == null) {
            return null;
        }
        try {
            return body.string();
        } finally {
            body.close();
        }
    }

    @Override
    public void onError(Response<String> response) {
    }
}
