/*
 * Two IWork predicates: one asks IWorkRepository whether the work is in the recycle bin, the other
 * whether it contains local work.
 */
package com.melsatra.insta360.editor.single.utils

import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.repository.IWorkRepository

fun IWork.isRecycle(): Boolean {
    return IWorkRepository.isWorkRecycleBin(this)
}

fun IWork.isLocal(): Boolean {
    return containLocalWork()
}
