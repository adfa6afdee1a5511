package com.melsatra.insta360.editor.smart.choose.presenter

/**
 * Declares no members, so implementing it adds no obligations.
 */
interface ISmartTrimEditorPresenter {
}
