/*
 * Mutable holder for one transcode job's output settings: target path, bitrate, frame rate, size
 * and a time range in microseconds, read and written only through plain getters and setters.
 */
package com.melsatra.insta360.share.model.transcode;

public class TranscodeParams {

  private String mPath;
  private int mBitrate;
  private int mFps;
  private int mWidth;
  private int mHeight;
  private long mStartTimeUs = 0;
  /**
   * Has no initializer, so it reads 0 until setEndTimeUs is called, while the start is explicitly
   * set to 0.
   */
  private long mEndTimeUs;

  public int getWidth() {
    return mWidth;
  }

  public int getHeight() {
    return mHeight;
  }

  public int getBitrate() {
    return mBitrate;
  }

  public int getFps() {
    return mFps;
  }

  public void setWidth(int width) {
    mWidth = width;
  }

  public void setHeight(int height) {
    mHeight = height;
  }

  public void setBitrate(int bitrate) {
    mBitrate = bitrate;
  }

  public void setFps(int fps) {
    mFps = fps;
  }

  public String getPath() {
    return mPath;
  }

  public void setPath(String path) {
    mPath = path;
  }

  public long getStartTimeUs() {
    return mStartTimeUs;
  }

  public void setStartTimeUs(long startTimeUs) {
    mStartTimeUs = startTimeUs;
  }

  public long getEndTimeUs() {
    return mEndTimeUs;
  }

  public void setEndTimeUs(long endTimeUs) {
    mEndTimeUs = endTimeUs;
  }
}
