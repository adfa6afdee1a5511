/*
 * Callbacks from a base player view. The loading notices are optional, but implementers must
 * handle failures, which arrive with a code, a message and an action.
 */
package com.melsatra.insta360.frameworks.ui.player.listener;

public interface IBasePlayerViewListener {
    default void onLoadingStatusChanged() {}

    default void onLoadingFinish() {}

    void onFail(int errCode, String errMessage, String errAction);
}
