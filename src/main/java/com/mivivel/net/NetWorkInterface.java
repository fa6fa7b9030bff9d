package com.mivivel.net;

/**
 * Result of an HTTP request: the response text, or an error code with its message.
 */
public interface NetWorkInterface {

    void onSuccess(String response);

    void onFailed(int code, String error);
}
