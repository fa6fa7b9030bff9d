package com.mivivel.business.realtime.util;

import android.os.Handler;
import android.os.Looper;

import com.mivivel.factory.ThreadPoolFactory;

import org.jdeferred.Deferred;
import org.jdeferred.DeferredManager;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.impl.DeferredObject;

import java.util.concurrent.Callable;

/**
 * Background work with promises: {@code defer().when(callable)} runs the callable on the app's
 * thread pool and settles the promise on the main thread, so done and fail callbacks may touch
 * views.
 */
public class AdmUtils {

    /**
     * One manager shared by every caller, running work on the app's cached pool.
     */
    private static final DeferredManager MANAGER = new DefaultDeferredManager(ThreadPoolFactory.getThreadPool()) {
        @Override
        public <D> Promise<D, Throwable, Void> when(Callable<D> callable) {
            Deferred<D, Throwable, Void> deferred = new DeferredObject<>();
            // Settling is posted to the main looper, so done and fail run there, in the order
            // posted.
            getExecutorService().execute(() -> {
                Handler main = new Handler(Looper.getMainLooper());
                try {
                    D result = callable.call();
                    main.post(() -> deferred.resolve(result));
                } catch (Throwable e) {
                    main.post(() -> deferred.reject(e));
                }
            });
            // Returned before settling can run, so main-thread callers can still attach done and
            // fail.
            return deferred.promise();
        }
    };

    public static DeferredManager defer() {
        return MANAGER;
    }
}
