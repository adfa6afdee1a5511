/*
 * Supplies a new TooFastChecker on every call, so callers never share an instance.
 */
package com.melsatra.insta360.editor.fragment.mediator

import com.melsatra.insta360.editor.utils.kotlind.utils.TooFastChecker

internal object TooFastCheckerFactory : () -> TooFastChecker {
    override fun invoke(): TooFastChecker {
        return TooFastChecker()
    }
}
