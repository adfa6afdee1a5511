/*
 * Empty view contract; the fragment implements it and passes itself to the presenter.
 */
package com.melsatra.insta360.editor.function.divider

interface IDividerEditorView {
}
