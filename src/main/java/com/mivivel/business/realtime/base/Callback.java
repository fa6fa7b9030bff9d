package com.mivivel.business.realtime.base;

/**
 * Receives the result of a background lookup.
 */
public interface Callback<T> {

    void callback(T result);
}
