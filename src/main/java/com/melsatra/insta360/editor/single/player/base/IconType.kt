/*
 * Limits annotated Int types to the button-type constants, checked only at source level.
 */
package com.melsatra.insta360.editor.single.player.base

import androidx.annotation.IntDef

@Target(
    AnnotationTarget.TYPE, AnnotationTarget.TYPE_PARAMETER
)
@IntDef(
    value = [VIEW_MODE, FILTER, EDIT,
        DELETE, DOWNLOAD, RECOVER, STAR,
        ADJUST_CONSTRAINT, HIGH_LIGHT]
)
@Retention(AnnotationRetention.SOURCE)
annotation class IconType
