/*
 * A share or export result event that keeps its own error code in place of the ShareEvent one,
 * through the overridden accessors, and adds an error message.
 */
package com.melsatra.insta360.share.event;

public class ShareSingleOverAllResultEvent extends ShareEvent {

    // 分享/导出结果错误码
    private int mError;
    // 分享/导出结果错误信息
    private String mErrorMsg;


    public ShareSingleOverAllResultEvent(int eventId) {
        super(eventId);
    }

    @Override
    public void setError(int error) {
        mError = error;
    }

    @Override
    public int getError() {
        return mError;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        mErrorMsg = errorMsg;
    }
}
