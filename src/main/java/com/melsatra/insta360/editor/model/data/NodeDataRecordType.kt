package com.melsatra.insta360.editor.model.data

/**
 * Ordinals follow declaration order, so reordering the entries changes their ordinal values.
 */
enum class NodeDataRecordType {
    FORWARD, // default mode of director
    CAMERAFACE, // reaction mode of director
    BIGBOOM, // animation recording mode of director
    DIRECT_TRACK, //direct  track
    TEMPLATE, // template mode
    SELF // by user
}
