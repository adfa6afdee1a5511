/*
 * Contract for a progress panel that callers only show or hide.
 */
package com.melsatra.insta360.editor.fragment.view

interface IProgressPartView {
    fun showProgressPartView()
    fun hideProgressPartView()
}
