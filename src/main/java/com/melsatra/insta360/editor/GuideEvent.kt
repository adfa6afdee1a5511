/*
 * One guide pause point: its playback time, the required gesture, and whether it was done.
 */
package com.melsatra.insta360.editor

data class GuideEvent(val time: Long, val eventType: Int) {
    var triggered = false
}
