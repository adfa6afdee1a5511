/*
 * Gesture callbacks for the player view covering down, long press, up, tap, fling, zoom and
 * scroll. Every method has a default that does nothing.
 */
package com.melsatra.insta360.frameworks.ui.player.listener;

import android.view.MotionEvent;

public interface IGestureListener {

    /**
     * onDown and onTap are the only hooks that return a value, and both default to false, so an
     * implementer overrides them only to return true.
     */
    default boolean onDown(MotionEvent e) {
        return false;
    }

    default void onLongPress(MotionEvent e) {}

    default void onUp() {}

    default void onFlingAnimation() {}

    default void onFlingAnimationEnd() {}

    default boolean onTap(MotionEvent e) {
        return false;
    }

    default void onZoom() {}

    default void onZoomAnimation() {}

    default void onZoomAnimationEnd() {}

    default void onScroll() {}

}
