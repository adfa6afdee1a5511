/*
 * Two top-level string constants that name identify result keys.
 */
package com.melsatra.insta360.editor.smart.choose.ai.identify

const val IDENTIFY_KEY_BIG_BOOM = "target"
const val IDENTIFY_KEY_DIRECT_TRACK = "DirectTrack"
