package com.melsatra.insta360.editor.model.data

/**
 * These are plain Int constants 0 to 6, not an enum, so any Int is accepted without checking.
 */
class NodeDataCreateType {
    companion object {
        const val DEF = 0 // Default
        const val CAMERAFACING_RIGHT = 1 // Director player selection
        const val CAMERAFACING_LEFT = 2 // Reverse player selection
        const val DIRECTION = 3 // Random nod detection type
        const val CAMERAFACE = 4 // Random face detection type
        const val BIGBOOM = 5 // Animation mode director mode
        const val DIRECT_TRACK = 6 // direct  track
    }
}
