/*
 * Supplies the Network to download over and lets a listener hear when that choice changes.
 */
package com.melsatra.insta360.editor.utils.ultradownloader;

import android.net.Network;

/**
 * 网络选择策略
 */

public interface NetworkChooseStrategy {

    Network resolve();

    void setOnNetworkChangeListener(OnNetworkChangeListener onNetworkChangeListener);

    interface OnNetworkChangeListener {
        /**
         * 当网络改变
         */
        void onNetworkChanged();
    }
}
