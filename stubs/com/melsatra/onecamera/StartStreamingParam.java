/* Stand-in for the camera SDK's preview stream request: video params of both streams, audio, gyro type, preview count. */
package com.melsatra.onecamera;

import com.melsatra.arcompose.GyroType;
import com.melsatra.onecamera.camerarequest.AudioParam;
import com.melsatra.onecamera.camerarequest.VideoParam;

public class StartStreamingParam {
    private boolean mDualStream;
    private GyroType mGyroType;
    private VideoParam mFirstVideoParam;
    private VideoParam mSecVideoParam;
    private AudioParam mAudioParam;
    private int mPreviewNum;

    public void setDualStream(boolean dualStream) {
        mDualStream = dualStream;
    }

    public void setGyroType(GyroType gyroType) {
        mGyroType = gyroType;
    }

    public void setFirstVideoParam(VideoParam videoParam) {
        mFirstVideoParam = videoParam;
    }

    public void setSecVideoParam(VideoParam videoParam) {
        mSecVideoParam = videoParam;
    }

    public void setAudioParam(AudioParam audioParam) {
        mAudioParam = audioParam;
    }

    public void setPreviewNum(int previewNum) {
        mPreviewNum = previewNum;
    }

    /** Stream description the stand-in logs when a stream starts. */
    @Override
    public String toString() {
        return "stream " + (mFirstVideoParam == null ? "-" : mFirstVideoParam.width + "x" + mFirstVideoParam.height + "@" + mFirstVideoParam.fps)
                + (mDualStream && mSecVideoParam != null ? " + " + mSecVideoParam.width + "x" + mSecVideoParam.height : "")
                + ", audio " + (mAudioParam != null && mAudioParam.enable) + ", gyro " + mGyroType + ", previews " + mPreviewNum;
    }
}
