package com.mivivel.imui.common.easeim.net;

/**
 * The outcome of an IM call as a view gets it (EaseIM demo's Resource): its status, the data, and
 * on an error the SDK's code and message.
 */
public class Resource<T> {

    public enum Status {
        SUCCESS, ERROR, LOADING
    }

    public final Status status;
    public final T data;
    public final int errorCode;
    public final String message;

    public Resource(Status status, T data, int errorCode, String message) {
        this.status = status;
        this.data = data;
        this.errorCode = errorCode;
        this.message = message;
    }

    /**
     * A success carries error code 0 and no message.
     */
    public static <T> Resource<T> success(T data) {
        return new Resource<>(Status.SUCCESS, data, 0, null);
    }

    /**
     * An error carries no data; code and message are the SDK's.
     */
    public static <T> Resource<T> error(int code, String message) {
        return new Resource<>(Status.ERROR, null, code, message);
    }

    public String getMessage() {
        return message;
    }
}
