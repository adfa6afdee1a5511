/*
 * Holds the settings for a chosen cover as public mutable fields: source path, aspect ratio as
 * width, height and name, field of view, distance and seek position. It is Serializable, and
 * toString prints every field for logging.
 */
package com.melsatra.insta360.share.model.single;

import java.io.Serializable;

public class CoverParams implements Serializable {

    public String mCoverSourcePath;

    public int mRatioWidth;
    public int mRatioHeight;
    public String mRatioName;
    public double mFov;
    public double mDistance;
    public int mSeekPosition;

    @Override
    public String toString() {
        return "CoverParams{" +
                "mCoverSourcePath='" + mCoverSourcePath + '\'' +
                ", mRatioWidth=" + mRatioWidth +
                ", mRatioHeight=" + mRatioHeight +
                ", mRatioName='" + mRatioName + '\'' +
                ", mFov=" + mFov +
                ", mDistance=" + mDistance +
                ", mSeekPosition=" + mSeekPosition +
                '}';
    }
}
