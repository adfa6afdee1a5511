/*
 * Carries the outcome of a template load: a result code, the parsed template if any, and the raw
 * JSON text, so callers can check isSuccess before using mediaTemplate.
 */
package com.melsatra.insta360.editor.smart.choose.data

class MediaTemplateWrapper constructor(val code: Int, val mediaTemplate: MediaTemplate?, val json: String = "") {

    companion object {
        /**
         * Zero is the only success value; each failure code is a distinct negative number.
         */
        const val CODE_SUCCESS = 0
        const val CODE_NET_ERROR = -10
        const val CODE_NET_TEMPLATE_BODY_ERROR = -20
        const val CODE_NET_MUSIC_BOY_ERROR = -30
        const val CODE_NET_MUSIC_DOWNLOAD_ERROR = -40
    }

    fun isSuccess(): Boolean {
        return code == CODE_SUCCESS
    }

    /**
     * Leaves json out of the output.
     */
    override fun toString(): String {
        return "MediaTemplateWrapper(code=$code, mediaTemplate=$mediaTemplate)"
    }
}
