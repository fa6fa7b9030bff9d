package com.mivivel.common.task;

import android.os.Handler;
import android.os.Looper;

/**
 * A unit of background work run by ThreadPoolFactory's executors. execute() does the work and
 * reports through handleCallback / handleException, which reach the callback on the main thread.
 */
public abstract class TaskStatus implements Runnable {

    /**
     * One main-looper handler shared by all tasks.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Read when the posted runnable runs, so the callback set at that moment gets the result; null
     * drops it.
     */
    private TaskCallback callback;

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    protected abstract void execute() throws Exception;

    @Override
    public void run() {
        try {
            // Only Exceptions are caught; an Error goes on to the executor.
            execute();
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * An Exception as the result reports a failure.
     */
    @SuppressWarnings("unchecked")
    protected void handleCallback(Object result) {
        // Lets a task hand a caught exception to the same path as a result.
        if (result instanceof Exception) {
            handleException((Exception) result);
            return;
        }
        MAIN.post(() -> {
            if (callback != null) {
                callback.onSuccess(result);
            }
        });
    }

    /**
     * A non-null e wins over any result.
     */
    protected void handleCallback(Object result, Exception e) {
        if (e != null) {
            handleException(e);
        } else {
            handleCallback(result);
        }
    }

    protected void handleException(Exception e) {
        MAIN.post(() -> {
            if (callback != null) {
                callback.onFailed(e);
            }
        });
    }
}
