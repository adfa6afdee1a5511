/*
 * Background music listener that adds or removes itself on an IBgmModel; both event callbacks
 * default to doing nothing.
 */
package com.melsatra.insta360.editor.abseditor

interface IBgmObserver {

    fun subscribeBgm(bgmModel: IBgmModel) {
        bgmModel.registerBgmListener(this)
    }

    fun unSubscribeBgm(bgmModel: IBgmModel) {
        bgmModel.unRegisterBgmListener(this)
    }


    fun onSaveBgm(bgm: BgmStruct) {}

    fun onBgmChangedM(bgm: BgmStruct) {}

}
