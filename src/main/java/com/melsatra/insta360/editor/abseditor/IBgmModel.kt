/*
 * Exposes the current music and its observers on top of the IEditable listener registry.
 */
package com.melsatra.insta360.editor.abseditor

interface IBgmModel : IEditable {
    val curBgm: BgmStruct

    fun registerBgmListener(l: IBgmObserver)
    fun unRegisterBgmListener(l: IBgmObserver)
}
