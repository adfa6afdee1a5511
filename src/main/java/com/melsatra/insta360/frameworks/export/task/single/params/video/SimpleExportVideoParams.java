/*
 * Holds the settings of one video export on top of the fields it shares with SimpleExportParams.
 * Most values are plain fields; the MP4 type, software decoding and time-scale frame copying are
 * fixed, frames come from the shared SOURCE_FRAMES input and no image downloader is set. md5Key
 * condenses the output-shaping fields into one hash.
 */
package com.melsatra.insta360.frameworks.export.task.single.params.video;

import com.melsatra.insta360.frameworks.export.task.SimpleExportParams;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.frameworks.util.MD5Util;

import java.util.List;

public class SimpleExportVideoParams extends SimpleExportParams implements IExportVideoParams {

    /**
     * Defaults to 30 fps; bitrate, starry-sky K and the priority fps ratio default to 0.
     */
    private int mFps = 30;
    private int mBitrate;
    private String mMetaDataMake;
    private String mMetaDataModel;
    private int mPriorityFpsNum;
    private int mPriorityFpsDen;
    /**
     * Set to true by VideoToVideoTask when the hardware encoder fails to open, just before it runs
     * the export again.
     */
    private boolean mUseSoftwareEncoder;
    private boolean mTurnBack;
    private boolean mStarrySkyEnabled;
    private float mStarrySkyK;
    private List<Long> mFrameTimestampList;

    @Override
    public int getFps() {
        return mFps;
    }

    @Override
    public void setFps(int fps) {
        mFps = fps;
    }

    @Override
    public int getBitrate() {
        return mBitrate;
    }

    @Override
    public void setBitrate(int bitrate) {
        mBitrate = bitrate;
    }

    /**
     * Plain MP4.
     */
    @Override
    public int getMp4Type() {
        return 0;
    }

    @Override
    public String getMetaDataMake() {
        return mMetaDataMake;
    }

    @Override
    public void setMetaDataMake(String make) {
        mMetaDataMake = make;
    }

    @Override
    public String getMetaDataModel() {
        return mMetaDataModel;
    }

    @Override
    public void setMetaDataModel(String model) {
        mMetaDataModel = model;
    }

    @Override
    public int getPriorityFpsNum() {
        return mPriorityFpsNum;
    }

    @Override
    public void setPriorityFpsNum(int num) {
        mPriorityFpsNum = num;
    }

    @Override
    public int getPriorityFpsDen() {
        return mPriorityFpsDen;
    }

    @Override
    public void setPriorityFpsDen(int den) {
        mPriorityFpsDen = den;
    }

    @Override
    public boolean isUseSoftwareDecoder() {
        // Fixed to false; there is no setter for it.
        return false;
    }

    @Override
    public boolean isUseSoftwareEncoder() {
        return mUseSoftwareEncoder;
    }

    @Override
    public void setUseSoftwareEncoder(boolean useSoftwareEncoder) {
        mUseSoftwareEncoder = useSoftwareEncoder;
    }

    @Override
    public boolean isTurnBack() {
        return mTurnBack;
    }

    @Override
    public void setTurnBack(boolean turnBack) {
        mTurnBack = turnBack;
    }

    @Override
    public boolean isStarrySkyEnabled() {
        return mStarrySkyEnabled;
    }

    @Override
    public void setStarrySkyEnabled(boolean starrySkyEnabled) {
        mStarrySkyEnabled = starrySkyEnabled;
    }

    @Override
    public float getStarrySkyK() {
        return mStarrySkyK;
    }

    @Override
    public void setStarrySkyK(float starrySkyK) {
        mStarrySkyK = starrySkyK;
    }

    @Override
    public boolean isTimeScaleCopySameFrame() {
        // Fixed to false.
        return false;
    }

    @Override
    public List<Long> getFrameTimestampList() {
        return mFrameTimestampList;
    }

    @Override
    public void setFrameTimestampList(List<Long> frameTimestampList) {
        mFrameTimestampList = frameTimestampList;
    }

    /** The source's own frame at each timestamp, named by its time (the render reads it from the source). */
    private static final IFrameInput SOURCE_FRAMES = new IFrameInput() {
        @Override
        public Object getFrame(IVideoParams videoParams, IExportVideoParams exportVideoParams, long timestampInMs) {
            // The Object returned is the timestamp itself, boxed as a Long, e.g. 1500 ms gives the
            // Long 1500.
            return timestampInMs;
        }

        // Nothing is held, so release does nothing; the one static instance is shared by all
        // params of this class.
        @Override
        public void release() {
        }
    };

    @Override
    public IFrameInput getFrameInput() {
        return SOURCE_FRAMES;
    }

    @Override
    public IImageDownloader getImageDownloader() {
        // Always null here.
        return null;
    }

    /**
     * MD5 of the settings that shape the output (not the path).
     */
    public String md5Key() {
        // The hashed string joins the fields with '_', e.g. 1920, 1080, 30, bitrate 40000000,
        // model 1, watermark on, turn back off, starry sky off, K 0.0, priority fps 0 and 0 and no
        // list give "1920_1080_30_40000000_1_true_false_false_0.0_0_0_null"; a set list appears in
        // its toString form such as "[0, 33]". Path, metadata and encoder choice are not part of
        // it, so params differing only in those share a key.
        return MD5Util.getMD5String(mWidth + "_" + mHeight + "_" + mFps + "_" + mBitrate + "_" + mRenderModelType
                + "_" + mApplyWatermark + "_" + mTurnBack + "_" + mStarrySkyEnabled + "_" + mStarrySkyK
                + "_" + mPriorityFpsNum + "_" + mPriorityFpsDen + "_" + mFrameTimestampList);
    }
}
