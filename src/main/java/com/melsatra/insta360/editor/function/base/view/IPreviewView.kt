/*
 * Declares one callback for a change of clip position.
 */
package com.melsatra.insta360.editor.function.base.view

interface IPreviewView {
    /*
    * 位置变化
    * */
    fun onClipChange(position: Int)
}
