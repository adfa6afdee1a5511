package com.melsatra.insta360.frameworks.export;

/**
 * Every callback carries the export task id, so one listener can tell several tasks apart.
 */
public interface IExportListener {

    /**
     * 完成
     * @param id 导出任务id
     */
    void onComplete(int id);

    /**
     * 错误
     * @param id 导出任务id
     * @param errorCode 错误码
     * @param msg 错误信息
     */
    void onError(int id, int errorCode, String msg);

    /**
     * 取消
     * @param id 导出任务id
     */
    void onCancel(int id);
}
