/*
 * Camera status, SD card and capture-finished callbacks, each with an empty default, so
 * implementers override only some.
 */
package com.melsatra.insta360.editor.gallery

import com.melsatra.insta360.editor.IEditorDependency

interface GalleryCameraStatusMonitor {
    fun onCameraStatusChanged(status: IEditorDependency.CameraStatus) {}
    fun onSDChanged(new: IEditorDependency.CameraCardState?) {}
    fun onCameraCaptureFinished() {}
}
