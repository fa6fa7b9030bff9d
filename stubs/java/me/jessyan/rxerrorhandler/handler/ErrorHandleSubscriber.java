/* Stand-in for the RxErrorHandler library (me.jessyan.rxerrorhandler), not served on Maven Central: only the members this app calls. */
package me.jessyan.rxerrorhandler.handler;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;

/** An Observer whose errors go to the RxErrorHandler's listener; subclasses supply onNext. */
public abstract class ErrorHandleSubscriber<T> implements Observer<T> {

    private final RxErrorHandler handler;

    public ErrorHandleSubscriber(RxErrorHandler rxErrorHandler) {
        this.handler = rxErrorHandler;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onError(Throwable t) {
        handler.handleError(t);
    }

    @Override
    public void onComplete() {
    }
}
