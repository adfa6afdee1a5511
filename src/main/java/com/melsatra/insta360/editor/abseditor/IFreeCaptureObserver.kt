/*
 * Free capture listener that registers itself on an IFreeCaptureableModel; only onSaveFreeCapture
 * must be implemented, while the add and delete callbacks default to no-ops.
 */
package com.melsatra.insta360.editor.abseditor

import com.melsatra.insta360.frameworks.ui.player.params.Record

import java.util.ArrayList

interface IFreeCaptureObserver {

    fun subscribeFreeCapture(model: IFreeCaptureableModel) {
        model.registerFreeCaptureListener(this)
    }

    fun unSubscribeFreeCapture(model: IFreeCaptureableModel) {
        model.unRegisterFreeCaptureListener(this)
    }

    fun onSaveFreeCapture(list: ArrayList<Record>)

    fun onAddFreeCapture(record: Record, curList: ArrayList<Record>) {}

    /**
     * delete carries the removed records and curList the list as it now stands.
     */
    fun onDeleteFreeCapture(delete: ArrayList<Record>, curList: ArrayList<Record>) {}
}
