/*
 * Single callback invoked for a hide action.
 */
package com.melsatra.insta360.editor.fragment.part

interface OnHideListener {

    fun onHideAction()
}
