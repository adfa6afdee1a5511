package com.melsatra.insta360.editor.fragment.part

/**
 * EditEntry keeps this privately, and its copy carries it over unchanged.
 */
enum class EditEntryType {
    FREE_CAPTURE, // 自由视角
    WIDE, // 广角

    SPEED, // 倍速
    TEXT, // 字幕
    VOLUME, // 音量
    DURATION, // 时长
    FILTER, // 滤镜
    COPY, // 复制
    DIVIDE, // 拆分
    DELETE, // 删除
    TRIM, // 缩放
    FIT, // 适应
    SLIP,
    REPLACE, // 替换
    ADJUST, // 调整

    REFRAME, // 面板

    FORWARD_FC,
    CAMERA_FC,

    FRONT,
    BACK,
}
