/*
 * Async result callback that carries a success flag, the value and a numeric code.
 */
package com.melsatra.insta360.nim.uikit.api.model;

public interface SimpleCallback<T> {

    void onResult(boolean success, T result, int code);
}
