package com.melsatra.insta360.frameworks.camera.check;

import com.melsatra.insta360.frameworks.camera.BaseCamera;

/**
 * Checks a camera and reports the outcome through ICheckCallback.
 */
public interface ICameraCheck {

    /**
     * 启动相机校验流程。
     *
     * @param baseCamera    相机对象。
     * @param checkCallback 校验结果回调。
     */
    void startCheck(BaseCamera baseCamera, ICheckCallback checkCallback);
}
