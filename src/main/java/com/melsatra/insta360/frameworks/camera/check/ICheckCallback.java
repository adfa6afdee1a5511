package com.melsatra.insta360.frameworks.camera.check;

/**
 * Receives the outcome of ICameraCheck.startCheck; a failure carries a result code.
 */
public interface ICheckCallback {

    /**
     * 校验成功。
     */
    void onCheckSuccess();

    /**
     * 校验失败。
     *
     * @param resultCode 失败原因。
     */
    void onCheckFail(int resultCode);
}
