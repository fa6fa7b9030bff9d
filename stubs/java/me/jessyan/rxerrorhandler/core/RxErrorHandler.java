/* Stand-in for the RxErrorHandler library (me.jessyan.rxerrorhandler), not served on Maven Central: only the members this app calls. */
package me.jessyan.rxerrorhandler.core;

import android.content.Context;

import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

/** Holds a context and the listener that errors are handed to. */
public final class RxErrorHandler {

    private final Context context;
    private final ResponseErrorListener listener;

    private RxErrorHandler(Builder builder) {
        this.context = builder.context;
        this.listener = builder.listener;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Hands an error to the listener; used by ErrorHandleSubscriber. */
    public void handleError(Throwable t) {
        listener.handleResponseError(context, t);
    }

    public static final class Builder {
        private Context context;
        private ResponseErrorListener listener;

        private Builder() {
        }

        public Builder with(Context context) {
            this.context = context;
            return this;
        }

        public Builder responseErrorListener(ResponseErrorListener listener) {
            this.listener = listener;
            return this;
        }

        public RxErrorHandler build() {
            if (context == null) {
                throw new IllegalStateException("context is required");
            }
            if (listener == null) {
                throw new IllegalStateException("responseErrorListener is required");
            }
            return new RxErrorHandler(this);
        }
    }
}
