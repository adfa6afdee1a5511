package com.melsatra.insta360.editor.smart.choose.presenter

/**
 * 填写智能说明
 */
interface ISmartFillInContentsPresenter {
}
