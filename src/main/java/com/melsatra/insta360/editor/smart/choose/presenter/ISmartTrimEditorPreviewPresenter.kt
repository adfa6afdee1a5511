/*
 * A marker interface with no members, implemented by SmartTrimEditorPreviewPresenter.
 */
package com.melsatra.insta360.editor.smart.choose.presenter

interface ISmartTrimEditorPreviewPresenter {
}
