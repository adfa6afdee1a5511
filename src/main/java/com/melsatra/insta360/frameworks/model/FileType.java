package com.melsatra.insta360.frameworks.model;

/**
 * 媒体文件类型
 */
public enum FileType {
    /**
     * 普通图片，或者 DNG 等类型的原始图片
     */
    UNPANORAMA,
    /**
     * VR180
     */
    VR180,
    /**
     * 球面
     */
    VR360,
    /**
     * 小 FoV 鱼眼
     */
    FISH_EYE,
}
