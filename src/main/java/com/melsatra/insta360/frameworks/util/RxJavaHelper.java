/*
 * Subscribes an Observer through the four-callback overload, so the caller gets a Disposable while
 * events still reach the observer's methods.
 */
package com.melsatra.insta360.frameworks.util;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class RxJavaHelper {

    public static <T> Disposable subscribe(Observable<T> observable, Observer<? super T> observer) {
        return observable.subscribe(observer::onNext, observer::onError, observer::onComplete, observer::onSubscribe);
    }
}
