/*
 * AI content item shown under the quality label; it is built with no snippets and never reports
 * sub-videos.
 */
package com.melsatra.insta360.editor.smart.choose.data

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.utils.kotlind.utils.getS
import com.melsatra.insta360.frameworks.model.IWork

class AIQualityData(work: IWork) : AIContentData(work) {

    override fun getGroupContent(): String {
        return getS(R.string.ai_quality)
    }

    override fun hasSubVideo() = false

}
