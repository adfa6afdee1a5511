/*
 * Mutable holder of the settings for a batch thumbnail export: output folder, frame size, time
 * range, frame selection, render model, decoder and output flags, plus an Android Handler. Each
 * field has a plain getter and setter from IExportBatchThumbParams with no checks, so callers must
 * supply sensible values themselves. Value equality covers every field except the Handler, which
 * is also marked transient and left out of toString.
 */
package com.melsatra.insta360.frameworks.export.task.batch.thumb;

import android.os.Handler;

import java.util.Objects;

public class SimpleExportBatchThumbParams implements IExportBatchThumbParams {

    /**
     * Starts null; equals compares it with Objects.equals, so two instances that both have a null
     * folder still match on this field.
     */
    private String mFolder;
    /**
     * Width and height each default to 640 and are stored exactly as given, including zero or
     * negative values.
     */
    private int mWidth = 640;
    private int mHeight = 640;

    /**
     * Both ends of the time range start at -1 until a caller sets them; nothing here checks that
     * the start comes before the end.
     */
    private long mStartTime = -1;
    private long mEndTime = -1;

    private int mFrameType = 1;
    /**
     * Defaults to 1 while the frame interval defaults to 0; the setters accept any value without
     * cross-checking the two.
     */
    private long mTimeInterval = 1;
    private int mFrameInterval = 0;

    private int mRenderModelType = 0;

    private boolean mUseLrvUrlsIfAvailable = true; // default to true
    private boolean mUseSoftwareDecoder = false;
    private boolean mUseOriginalOutput = false;

    /**
     * Transient, so serializers that honour the modifier skip it, and equals, hashCode and
     * toString all ignore it as well.
     */
    private transient Handler mHandler;

    @Override
    public String getFolder() {
        return mFolder;
    }

    @Override
    public void setFolder(String folder) {
        mFolder = folder;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public void setWidth(int width) {
        mWidth = width;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public void setHeight(int height) {
        mHeight = height;
    }

    @Override
    public long getStartTime() {
        return mStartTime;
    }

    @Override
    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    @Override
    public long getEndTime() {
        return mEndTime;
    }

    @Override
    public void setEndTime(long endTime) {
        mEndTime = endTime;
    }

    @Override
    public int getFrameType() {
        return mFrameType;
    }

    @Override
    public void setFrameType(int frameType) {
        mFrameType = frameType;
    }

    @Override
    public long getTimeInterval() {
        return mTimeInterval;
    }

    @Override
    public void setTimeInterval(long timeInterval) {
        mTimeInterval = timeInterval;
    }

    @Override
    public int getFrameInterval() {
        return mFrameInterval;
    }

    @Override
    public void setFrameInterval(int frameInterval) {
        mFrameInterval = frameInterval;
    }

    @Override
    public int getRenderModelType() {
        return mRenderModelType;
    }

    @Override
    public void setRenderModelType(int renderModelType) {
        mRenderModelType = renderModelType;
    }

    @Override
    public boolean isUseLrvUrlsIfAvailable() {
        return mUseLrvUrlsIfAvailable;
    }

    @Override
    public void setUseLrvUrlsIfAvailable(boolean useLrvUrlsIfAvailable) {
        mUseLrvUrlsIfAvailable = useLrvUrlsIfAvailable;
    }

    @Override
    public boolean isUseSoftwareDecoder() {
        return mUseSoftwareDecoder;
    }

    @Override
    public void setUseSoftwareDecoder(boolean useSoftwareDecoder) {
        mUseSoftwareDecoder = useSoftwareDecoder;
    }

    @Override
    public void setUseOriginalOutput(boolean useOriginalOutput) {
        mUseOriginalOutput = useOriginalOutput;
    }

    @Override
    public boolean useOriginalOutput() {
        return mUseOriginalOutput;
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison, rather than instanceof, means a subclass instance never equals
        // this class, even when every field value matches.
        if (o == null || getClass() != o.getClass()) return false;
        SimpleExportBatchThumbParams that = (SimpleExportBatchThumbParams) o;
        // Every field except the Handler takes part, so two param sets that differ only in their
        // Handler are treated as equal.
        return mWidth == that.mWidth && mHeight == that.mHeight && mStartTime == that.mStartTime && mEndTime == that.mEndTime && mFrameType == that.mFrameType && mTimeInterval == that.mTimeInterval && mFrameInterval == that.mFrameInterval && mRenderModelType == that.mRenderModelType && mUseLrvUrlsIfAvailable == that.mUseLrvUrlsIfAvailable && mUseSoftwareDecoder == that.mUseSoftwareDecoder && mUseOriginalOutput == that.mUseOriginalOutput && Objects.equals(mFolder, that.mFolder);
    }

    @Override
    public int hashCode() {
        // Hashes only a subset of the fields that equals compares, leaving out the frame interval
        // and the LRV and original-output flags. Equal objects therefore still get equal hashes,
        // while objects that differ only in those three fields share a hash.
        return Objects.hash(mFolder, mWidth, mHeight, mStartTime, mEndTime, mFrameType, mTimeInterval, mRenderModelType, mUseSoftwareDecoder);
    }

    @Override
    public String toString() {
        // Lists every field except the Handler, for logging.
        return "SimpleExportBatchThumbParams{" +
                "mFolder='" + mFolder + '\'' +
                ", mWidth=" + mWidth +
                ", mHeight=" + mHeight +
                ", mStartTime=" + mStartTime +
                ", mEndTime=" + mEndTime +
                ", mFrameType=" + mFrameType +
                ", mTimeInterval=" + mTimeInterval +
                ", mFrameInterval=" + mFrameInterval +
                ", mRenderModelType=" + mRenderModelType +
                ", mUseLrvUrlsIfAvailable=" + mUseLrvUrlsIfAvailable +
                ", mUseSoftwareDecoder=" + mUseSoftwareDecoder +
                ", mUseOriginalOutput=" + mUseOriginalOutput +
                '}';
    }

}
