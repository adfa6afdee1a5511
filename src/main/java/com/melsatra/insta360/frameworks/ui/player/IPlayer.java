/*
 * Declares the contract a player view exposes: starting playback, accepting gesture and view
 * listeners, and releasing its resources, either by default or with caller-chosen immediacy.
 */
package com.melsatra.insta360.frameworks.ui.player;

import com.melsatra.insta360.frameworks.ui.player.listener.IBasePlayerViewListener;
import com.melsatra.insta360.frameworks.ui.player.listener.IGestureListener;

public interface IPlayer {

    /**
     * 开始播放
     */
    void play();

    void setGestureListener(IGestureListener gestureListener);

    void setBasePlayerViewListener(IBasePlayerViewListener basePlayerViewListener);

    /**
     * 销毁资源
     */
    void destroyResources();

    /**
     * 销毁资源
     * @param isImmediately 是否同步销毁
     */
    void destroyResources(boolean isImmediately);

}
