package com.mivivel.base;

/**
 * The backend's answer: an error code (0 is success), a message and the payload as JSON text.
 */
public class BaseItem {

    private int error;
    private String message;
    /**
     * Kept as raw JSON text, so one class serves every response whatever its payload.
     */
    private String data;

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
