/*
 * Declares a single sink that receives debug events of any type.
 */
package com.melsatra.insta360.editor.dagtask.task

interface ITaskDebugger {

    fun onEvent(e: Any)
}
