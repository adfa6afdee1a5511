/*
 * Gives dollyZoomResult of a RecordEditWorkStatus as a reference bound to that receiver.
 */
package com.melsatra.insta360.editor.single.model

internal val WorkStatusController.RecordEditWorkStatus.dollyZoomResultProperty
    get() = this::dollyZoomResult
