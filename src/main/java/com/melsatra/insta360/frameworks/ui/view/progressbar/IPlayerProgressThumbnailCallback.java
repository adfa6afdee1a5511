/*
 * Interface the thumbnail progress strip calls back through: it maps a progress time to a clip
 * index and source time, supplies optional render parameters for a source time, and adjusts
 * gesture scroll distances.
 */
package com.melsatra.insta360.frameworks.ui.view.progressbar;

import androidx.annotation.Nullable;

/**
 * 播放器进度条预览图
 */
public interface IPlayerProgressThumbnailCallback {

    /**
     * 通过进度时间获取原视频信息
     */
    SrcInfo getSrcInfo(long progressTime);

    /**
     * 通过进度时间获取指定原视频绘制参数
     */
    @Nullable
    ProgressRenderParam getProgressRenderParam(long srcTime);

    /**
     * 过滤手势滑动距离
     */
    float filterDistance(float distance);

    /**
     * Pairs a clip index with a timestamp inside that clip; the no-argument constructor leaves
     * both at zero.
     */
    class SrcInfo {
        public int clipIndex;
        public long srcTime;

        public SrcInfo() {

        }

        public SrcInfo(int clipIndex, long srcTime) {
            this.clipIndex = clipIndex;
            this.srcTime = srcTime;
        }
    }
}
