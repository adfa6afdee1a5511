/*
 * Failure notice that carries an optional error text next to the sender id given to BaseEvent.
 */
package com.melsatra.insta360go.camera.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

/**
 * 相机操作失败提醒事件
 */
public class CameraOperationFailEvent extends BaseEvent {
    /**
     * Null unless setErrorText was called before the event was read.
     */
    private String mErrorText;

    public CameraOperationFailEvent(int senderId) {
        super(senderId);
    }

    public void setErrorText(String errorText) {
        mErrorText = errorText;
    }

    public String getErrorText() {
        return mErrorText;
    }
}
