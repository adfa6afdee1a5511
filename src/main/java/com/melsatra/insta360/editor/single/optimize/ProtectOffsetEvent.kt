/*
 * Event carrying a work and the protect-offset state decided for it.
 */
package com.melsatra.insta360.editor.single.optimize

import com.melsatra.insta360.frameworks.model.IWork

data class ProtectOffsetEvent(var work: IWork, var isProtectOffsetOn: Boolean)
