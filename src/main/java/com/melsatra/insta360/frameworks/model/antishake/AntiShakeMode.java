package com.melsatra.insta360.frameworks.model.antishake;

/**
 * Ordinals follow declaration order, so reordering changes ordinal() values.
 */
public enum AntiShakeMode {
    NONE,       // 关闭防抖
    DEFAULT,    // 默认防抖
    DIRECTIONAL,    // 定向防抖
    BULLET_TIME,    // 一镜到底
}
