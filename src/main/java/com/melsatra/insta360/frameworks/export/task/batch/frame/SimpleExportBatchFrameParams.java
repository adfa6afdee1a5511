/*
 * Holds mutable batch frame export options whose defaults are frame type 1, LRV sources preferred
 * and software decoding off; equality and hashing use only the frame type and the decoder flag.
 */
package com.melsatra.insta360.frameworks.export.task.batch.frame;

import java.util.Objects;

/**
 * 默认的导出选项
 */
public class SimpleExportBatchFrameParams implements IExportBatchFrameParams {

    /**
     * 帧类型
     */
    private int mFrameType = 1;

    /**
     * 可用时是否使用LRV导出
     */
    private boolean mUseLrvUrlsIfAvailable = true;

    /**
     * 是否使用软件解码器
     */
    private boolean mUseSoftwareDecoder = false;

    @Override
    public int getFrameType() {
        return mFrameType;
    }

    @Override
    public void setFrameType(int frameType) {
        // Accepts any int with no range check, so callers decide which frame type values are
        // meaningful.
        mFrameType = frameType;
    }

    @Override
    public boolean isUseLrvUrlsIfAvailable() {
        return mUseLrvUrlsIfAvailable;
    }

    @Override
    public void setUseLrvUrlsIfAvailable(boolean useLrvUrlsIfAvailable) {
        mUseLrvUrlsIfAvailable = useLrvUrlsIfAvailable;
    }

    @Override
    public boolean isUseSoftwareDecoder() {
        return mUseSoftwareDecoder;
    }

    @Override
    public void setUseSoftwareDecoder(boolean useSoftwareDecoder) {
        mUseSoftwareDecoder = useSoftwareDecoder;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because this uses getClass rather than instanceof, a subclass instance never equals a
        // plain instance, even when their fields match.
        if (o == null || getClass() != o.getClass()) return false;
        SimpleExportBatchFrameParams that = (SimpleExportBatchFrameParams) o;
        // The LRV preference is not compared, so options (type 1, LRV true, software false) and
        // (type 1, LRV false, software false) are equal.
        return mFrameType == that.mFrameType &&
                mUseSoftwareDecoder == that.mUseSoftwareDecoder;
    }

    @Override
    public String toString() {
        return "SimpleExportBatchThumbParams{" +
                ", mFrameType=" + mFrameType +
                ", mUseLrvUrlsIfAvailable=" + mUseLrvUrlsIfAvailable +
                ", mUseSoftwareDecoder=" + mUseSoftwareDecoder +
                '}';
    }

    @Override
    public int hashCode() {
        // 与 equals() 保持一致，只使用参与比较的字段
        return Objects.hash(mFrameType, mUseSoftwareDecoder);
    }

}
