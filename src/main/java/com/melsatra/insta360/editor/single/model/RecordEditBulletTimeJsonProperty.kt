/*
 * Gives the bulletTimeJson member of a RecordEditWorkStatus as a property reference bound to that
 * status.
 */
package com.melsatra.insta360.editor.single.model

internal val WorkStatusController.RecordEditWorkStatus.bulletTimeJsonProperty
    get() = this::bulletTimeJson
