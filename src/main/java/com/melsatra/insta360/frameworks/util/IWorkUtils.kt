/*
 * Holds a static check that two works list the same URLs, regardless of order.
 */
package com.melsatra.insta360.frameworks.util

import com.melsatra.insta360.frameworks.model.IWork

class IWorkUtils private constructor() {

    companion object {

        /**
         * 比较两个 [IWork] 引用的文件是否一致。
         */
        fun equal(oneWork: IWork?, twoIWork: IWork?): Boolean {
            // A null on either side, even both, counts as not equal.
            if (oneWork == null || twoIWork == null) {
                return false
            }
            val oneUrls = oneWork.urls.toMutableList()
            val twoUrls = twoIWork.urls.toMutableList()
            if (oneUrls.size != twoUrls.size) {
                return false
            } else {
                // Same size plus containment lets order differ, so [a, b] matches [b, a].
                return oneUrls.containsAll(twoUrls)
            }
        }
    }
}
