/*
 * Lazily creates two shared executors and hands the same instance to every caller. synchronized
 * keeps two threads from each creating one.
 */
package com.mivivel.factory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's background executors.
 */
public class ThreadPoolFactory {

    private static ExecutorService threadPool;
    private static ExecutorService singleThread;

    public static synchronized ExecutorService getThreadPool() {
        if (threadPool == null) {
            // A cached pool reuses idle threads and creates a new one whenever none is free.
            threadPool = Executors.newCachedThreadPool();
        }
        return threadPool;
    }

    /**
     * Runs its tasks one after another, in the order given.
     */
    public static synchronized ExecutorService getSingleThread() {
        if (singleThread == null) {
            singleThread = Executors.newSingleThreadExecutor();
        }
        return singleThread;
    }
}
