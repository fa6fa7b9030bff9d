package com.mivivel.base;

/**
 * A presenter without its own request never calls the callback given to it.
 */
public interface BasePresenter {

    /**
     * Loads the presenter's data; the callback runs when the load ends, whatever its result.
     */
    default void request(OnUpdateDataCallback callback) {
    }

    interface OnUpdateDataCallback {
        void onFinish();
    }

    interface OnEventCallback {
        void onFinish(int code, String msg);
    }
}
