package com.mivivel.imui.common.easeim.interfaceOrImplement;

/**
 * The answer of an asynchronous IM call: its value, or the SDK's error code and message.
 */
public interface ResultCallBack<T> {

    void onSuccess(T value);

    /**
     * Code and message come unchanged from the SDK's failure callback.
     */
    void onError(int code, String message);
}
