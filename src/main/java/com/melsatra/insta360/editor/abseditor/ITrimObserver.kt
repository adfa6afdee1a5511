package com.melsatra.insta360.editor.abseditor

/**
 * <pre>
 * desc    : 裁剪绑定接口
 * </pre>
 */
interface ITrimObserver {

    /**
     * Registers this object on the model. onSaveTrim has no default body, so implementers must
     * supply it.
     */
    fun subscribeTrimer(model: ITrimableModel) {
        model.registerTrimListener(this)
    }

    fun unSubscribeTrimer(model: ITrimableModel) {
        model.unRegisterTrimListener(this)
    }

    /**
     * 正在改变
     */
    fun onTrimChanging(section: Section) {}

    /**
     * 保存裁剪信息
     * @param section 变换的内容
     */
    fun onSaveTrim(section: Section)

}
