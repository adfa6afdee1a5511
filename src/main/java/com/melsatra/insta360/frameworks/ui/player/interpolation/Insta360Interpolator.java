/*
 * Adds a name to the Android Interpolator, so each easing curve can report which one it is.
 */
package com.melsatra.insta360.frameworks.ui.player.interpolation;

import android.view.animation.Interpolator;

public interface Insta360Interpolator extends Interpolator {
    String getName();
}
