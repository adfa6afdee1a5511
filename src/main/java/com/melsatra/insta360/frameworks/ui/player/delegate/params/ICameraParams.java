package com.melsatra.insta360.frameworks.ui.player.delegate.params;

import com.melsatra.insta360.frameworks.model.FileType;
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint;
import com.melsatra.insta360.frameworks.ui.player.params.ViewMode;

/**
 * What the camera delegate and the export size helpers read from video or image params.
 */
public interface ICameraParams {

    FileType getFileType();

    ViewMode getViewMode();

    int[] getScreenRatio();

    Constraint getConstraint();

    int getWidth();

    int getHeight();

    boolean isRotateEnabled();

    int getRotateDegree();
}
