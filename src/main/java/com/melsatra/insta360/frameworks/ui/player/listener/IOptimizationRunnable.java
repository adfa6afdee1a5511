package com.melsatra.insta360.frameworks.ui.player.listener;

/**
 * 描述：优化任务
 */
public interface IOptimizationRunnable {
    /**
     * 运行方法
     */
    int run();
}
