package com.melsatra.insta360.community.ui.community.data;

/** The placeholder row shown when a list is empty: its height and the last error code (0 none). */
public class EmptyData extends BaseData<EmptyData.EmptyInfo> {

    public static class EmptyInfo implements ICommunityDataInfo {
        private final int mHeight;
        private int mErrorCode;

        EmptyInfo(int height) {
            mHeight = height;
        }

        public int getHeight() {
            return mHeight;
        }

        public int getErrorCode() {
            return mErrorCode;
        }

        public void setErrorCode(int errorCode) {
            mErrorCode = errorCode;
        }
    }

    public EmptyData(boolean visible, int height) {
        super(visible, -1);
        add(new EmptyInfo(height));
    }

    @Override
    public int getType() {
        return CommunityDataType.EMPTY;
    }
}
