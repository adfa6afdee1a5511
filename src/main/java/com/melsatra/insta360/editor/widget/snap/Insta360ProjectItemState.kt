/*
 * Selects which anchor point Insta360ProjectItemSnapView measures when snapping an item to center.
 */
package com.melsatra.insta360.editor.widget.snap

enum class Insta360ProjectItemState {
    BEFORE,
    CONTENT,
    CONTENT_TRANSITION
}
