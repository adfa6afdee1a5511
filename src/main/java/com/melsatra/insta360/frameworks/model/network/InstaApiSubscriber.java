package com.melsatra.insta360.frameworks.model.network;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer of a request made with RxNetworkHelper.pack: the result, a server error
 * (InstaApiError) or any other failure (network, parsing).
 */
public abstract class InstaApiSubscriber<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        onApiSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof InstaApiError) {
            onApiError((InstaApiError) e);
        } else {
            onPlainError(e);
        }
    }

    @Override
    public void onComplete() {
    }

    public abstract void onApiSuccess(T result);

    public void onApiError(InstaApiError e) {
    }

    public void onPlainError(Throwable e) {
    }
}
