/*
 * Bundles a video's editor info with its path and a key string.
 */
package com.melsatra.insta360.editor.smart.choose.ai.identify

import com.melsatra.arvbmg.aieditor.EditorVideoInfo

data class IdentifyInfo(val videoInfo: EditorVideoInfo, val path: String, val key: String) {

}
