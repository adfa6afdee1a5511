package com.melsatra.insta360.frameworks.ui.player.params.playstate;

/**
 * Fixed perspective control, can move perspective control frame by frame
 */
public class ViewFinderState extends PlayState {

    /**
     * Uses the same per-segment interpolation as SmartTrackState. The interpolator reshapes each
     * segment separately.
     */
    @Override
    public StatePoint getTransformPoint(long renderTime) {
        return TransformUtils.buildRecordTranPoint(mPointList, renderTime, mInterpolator);
    }

}
