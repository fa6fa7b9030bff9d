/* Stand-in for RxFFmpeg (io.microshow.rxffmpeg), not served on Maven Central: only the members this app calls. */
package io.microshow.rxffmpeg;

import org.reactivestreams.Subscription;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.FlowableSubscriber;
import io.reactivex.disposables.Disposable;

/**
 * Subscriber for {@link RxFFmpegInvoke#runCommandRxJava(String[])}: each progress item goes to
 * onProgress, completion to onFinish, failure to onError(String). Disposing it before the command
 * ends stops the command and calls onCancel.
 */
public abstract class RxFFmpegSubscriber implements FlowableSubscriber<RxFFmpegProgress>, Disposable {

    private static final Subscription CANCELLED = new Subscription() {
        @Override
        public void request(long n) {
        }

        @Override
        public void cancel() {
        }
    };

    private final AtomicReference<Subscription> upstream = new AtomicReference<>();
    private volatile boolean terminated;

    public abstract void onFinish();

    public abstract void onProgress(int progress, long progressTime);

    public abstract void onCancel();

    public abstract void onError(String message);

    @Override
    public void onSubscribe(Subscription s) {
        if (!upstream.compareAndSet(null, s)) {
            s.cancel();
            return;
        }
        s.request(Long.MAX_VALUE);
    }

    @Override
    public void onNext(RxFFmpegProgress p) {
        if (!isDisposed() && p != null) {
            onProgress(p.progress, p.progressTime);
        }
    }

    @Override
    public void onComplete() {
        terminated = true;
        if (!isDisposed()) {
            onFinish();
        }
    }

    @Override
    public void onError(Throwable t) {
        terminated = true;
        if (!isDisposed()) {
            String message = t.getMessage();
            onError(message != null ? message : t.toString());
        }
    }

    @Override
    public void dispose() {
        Subscription s = upstream.getAndSet(CANCELLED);
        if (s != CANCELLED) {
            if (s != null) {
                s.cancel();
            }
            if (!terminated) {
                onCancel();
            }
        }
    }

    @Override
    public boolean isDisposed() {
        return upstream.get() == CANCELLED;
    }
}
