/*
 * A presenter contract that synchronously returns every item of one gallery source as a list.
 */
package com.melsatra.insta360.editor.smart.choose.presenter

interface ISmartGalleryPresenter<T> {

    fun loadData(): List<T>

}
