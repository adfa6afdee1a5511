/*
 * Connects an editor to the filter model it should read from.
 */
package com.melsatra.insta360.editor.abseditor

interface IFilterEditor {
    fun bindFilterModel(model: IFilterModel)
}
