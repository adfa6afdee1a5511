/*
 * Gives a feature component access to an EditableWork. bind only assigns eWork, and each
 * implementation supplies the property's storage.
 */
package com.melsatra.insta360.editor.abseditor

/**
 *
 *功能组件接口，通过此接口获取eWork
 */
interface IModule {
    var eWork: EditableWork
    fun bind(eWork: EditableWork) {
        this.eWork = eWork
    }
}
