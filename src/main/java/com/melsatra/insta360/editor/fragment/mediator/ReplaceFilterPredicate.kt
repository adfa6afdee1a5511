/*
 * Filter for replace galleries that accepts every work from sources whose type is neither STAR nor
 * REMAIN, and only videos from STAR or REMAIN sources.
 */
package com.melsatra.insta360.editor.fragment.mediator

import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.repository.IWorkRepository

internal object ReplaceFilterPredicate : (Pair<IWorkRepository.Location, IWorkRepository.Type>, IWork) -> Boolean {
    override fun invoke(source: Pair<IWorkRepository.Location, IWorkRepository.Type>, work: IWork): Boolean {
        // Types are compared by reference.
        if (source.second !== IWorkRepository.Type.STAR && source.second !== IWorkRepository.Type.REMAIN) {
            return true
        } else {
            return work.isVideo
        }
    }
}
