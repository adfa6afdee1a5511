package com.melsatra.insta360.frameworks.model.network;

/**
 * Observer of a request made with RxNetworkHelper.pack2.
 */
public abstract class InstaApiSubscriber2<T> extends InstaApiSubscriber<T> {
}
