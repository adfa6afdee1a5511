/*
 * Records a list of highlight values as one edit entry.
 */
package com.melsatra.insta360.editor.abseditor

data class HighLightListChangeItem(val highList: List<Long>) :
    EditChangedItem
