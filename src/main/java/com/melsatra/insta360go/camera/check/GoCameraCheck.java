package com.melsatra.insta360go.camera.check;

/**
 * 相机整体检查Check项
 */
@SuppressWarnings("unused")
public abstract class GoCameraCheck {

    /**
     * 开始检查
     *
     * @param needRestartIfNeeded 是否在某项失败时需要重启
     */
    public abstract void startCheck(boolean needRestartIfNeeded);


    /**
     * Callbacks for startCheck. error_code and result_from_where are raw ints whose values are not
     * defined here.
     */
    public interface IGoCameraCheckResult {
        /**
         * 检查通过
         */
        void onCheckSuccess();

        /**
         * 检查未通过
         *
         * @param error_code        错误码
         * @param result_from_where 错误来自于哪里
         */
        void onCheckFail(int error_code, int result_from_where);
    }

}
