package com.melsatra.insta360.frameworks.model.network;

/**
 * Observer of a request made with RxNetworkHelper.pack2: a body without data is a null result.
 */
public abstract class InstaApiSubscriber2<T> extends InstaApiSubscriber<T> {

    private boolean mHasResult;

    @Override
    public void onNext(T t) {
        mHasResult = true;
        super.onNext(t);
    }

    @Override
    public void onComplete() {
        if (!mHasResult) {
            onApiSuccess(null);
        }
    }
}
