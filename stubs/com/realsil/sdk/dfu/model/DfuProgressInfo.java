/* Stand-in for the Realtek DFU library's upload progress: bytes sent of the image size. */
package com.realsil.sdk.dfu.model;

public class DfuProgressInfo {
    private final long mBytesSent;
    private final long mImageSize;

    public DfuProgressInfo(long bytesSent, long imageSize) {
        mBytesSent = bytesSent;
        mImageSize = imageSize;
    }

    /** Percent sent, 0 to 100. */
    public int getProgress() {
        return mImageSize <= 0 ? 100 : (int) (mBytesSent * 100 / mImageSize);
    }

    @Override
    public String toString() {
        return "DfuProgressInfo{" + mBytesSent + "/" + mImageSize + " bytes}";
    }
}
