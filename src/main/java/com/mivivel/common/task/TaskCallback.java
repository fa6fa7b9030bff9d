package com.mivivel.common.task;

/**
 * Result of a task, delivered on the main thread.
 */
public interface TaskCallback<T> {

    void onSuccess(T t);

    /**
     * Gets exceptions thrown by execute() as well as Exception results.
     */
    void onFailed(Exception e);
}
