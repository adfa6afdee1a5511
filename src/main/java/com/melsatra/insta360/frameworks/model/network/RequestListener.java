package com.melsatra.insta360.frameworks.model.network;

/**
 * Result of a request: the response, or the error (an InstaApiError when the server refused).
 */
public interface RequestListener<T> {

    void onResponse(T result);

    void onError(Throwable error);
}
