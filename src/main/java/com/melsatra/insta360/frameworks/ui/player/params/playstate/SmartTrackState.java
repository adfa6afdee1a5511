/*
 * Follows recorded points frame by frame, blending each neighbouring pair through TransformUtils.
 */
package com.melsatra.insta360.frameworks.ui.player.params.playstate;

/**
 * Frame by frame following tracking
 */
public class SmartTrackState extends PlayState {

    @Override
    public StatePoint getTransformPoint(long renderTime) {
        return TransformUtils.buildRecordTranPoint(mPointList, renderTime, mInterpolator);
    }

}
