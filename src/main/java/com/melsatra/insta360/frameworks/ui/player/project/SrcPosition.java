/*
 * Mutable pair of a source index and a millisecond position, both public and set by the
 * constructor.
 */
package com.melsatra.insta360.frameworks.ui.player.project;

/**
 * 表示的是时间线上的位置（ms）对应到裁切后的视频源上的位置
 *
 */
public class SrcPosition {

    public int mIndex;
    public long mPosition;

    public SrcPosition(int index, long position) {
        this.mIndex = index;
        this.mPosition = position;
    }
}
