/*
 * Declares read-only layout values for an extra view: screen ratio, size, fit mode, file type and
 * rotation settings.
 */
package com.melsatra.insta360.frameworks.ui.player.delegate.params;

import com.melsatra.insta360.frameworks.model.FileType;

public interface IExtraViewParams {

    int[] getScreenRatio();

    int getWidth();

    int getHeight();

    int getFitMode();

    FileType getFileType();

    boolean isRotateScreenRatioEnabled();

    boolean isRotateEnabled();

    int getRotateDegree();

}
