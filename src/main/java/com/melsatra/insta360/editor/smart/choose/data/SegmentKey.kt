package com.melsatra.insta360.editor.smart.choose.data

/**
 * Saved variants share both codes with their unsaved keys.
 */
enum class SegmentKey(val captureType: Int, val nodeDataCreateType: Int) {
    CAMERA_RIGHT(5, 1),
    CAMERA_LEFT(6, 2),
    DIRECTION(1, 3), // 前
    CAMERAFACE(2, 4), //人脸
    BIGBOOM(4, 5), //追火星
    BIGBOOMSAVED(4, 5), // 追火星 保存
    DIRECT_TRACK(7, 6),// 建筑
    DIRECT_TRACK_SAVED(7, 6),// 建筑 保存
}
