/* Stand-in for the OkGo 3.x HTTP library (com.lzy.okgo), not served on Maven Central: only the members this app calls. */
package com.lzy.okgo.model;

/**
 * The outcome of a request. isSuccessful() is true when a response arrived and was read
 * (whatever its HTTP code); false when the request failed, and then code() is the HTTP code of a
 * failed response or -1 when none arrived.
 */
public final class Response<T> {

    private final T body;
    private final int code;
    private final Throwable exception;

    private Response(T body, int code, Throwable exception) {
        this.body = body;
        this.code = code;
        this.exception = exception;
    }

    public static <T> Response<T> success(T body, int code) {
        return new Response<>(body, code, null);
    }

    public static <T> Response<T> error(Throwable exception, int code) {
        return new Response<>(null, code, exception);
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public T body() {
        return body;
    }

    public int code() {
        return code;
    }

    public Throwable getException() {
        return exception;
    }
}
