/*
 * Lists the identification kinds: normal keyframes, lens direction, face detection and camera
 * facing. Each carries a fixed string name in keyName.
 */
package com.melsatra.insta360.editor.smart.choose.ai.identify

enum class IdentifyKey(val keyName: String) {
    /** 正常关键帧 */
    NORMAL("Normal"),

    /** 镜头朝向 */
    DIRECTION("Direction"),

    /** 朝前摄像头人脸识别 */
    CAMERA_FACE("CameraFace"),

    /** 朝右摄像头 */
    CAMERAFACING_RIGHT("CameraFacingRight"),

    /** 朝左摄像头 */
    CAMERAFACING_LEFT("CameraFacingLeft"),

}
