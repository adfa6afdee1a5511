package com.melsatra.insta360.frameworks.ui.player;

/**
 * 标记播放器公共参数
 *
 */
public interface IMediaParams {}
