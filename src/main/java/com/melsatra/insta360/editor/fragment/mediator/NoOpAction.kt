/*
 * A shared zero-argument action that does nothing when invoked.
 */
package com.melsatra.insta360.editor.fragment.mediator

internal object NoOpAction : Function0<Unit> {

    override fun invoke() {
    }
}
