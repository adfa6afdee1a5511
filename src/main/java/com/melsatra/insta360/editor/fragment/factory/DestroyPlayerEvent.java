package com.melsatra.insta360.editor.fragment.factory;

/**
 * 销毁视频播放器
 */
public class DestroyPlayerEvent {
}
