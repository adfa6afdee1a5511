/*
 * Turns a clip's speed sections and trim points into arrays of time scales, and wraps them in
 * exporter or previewer clip objects from the arvbmg package; it also builds two kinds of BGM
 * clip. Every video clip path runs through prepareTimeScales. That method lays out contiguous
 * speed segments over the source, splits them at the trim points and, when trimming applies, drops
 * the segments outside the trim window. The segment code never names library types: it builds and
 * reads segments only through an ICallback. prepareTrimRange separately sanitizes the range that
 * is handed to the clip constructors.
 */
package com.melsatra.insta360.frameworks.ui.player.utils;

import androidx.annotation.NonNull;

import com.melsatra.arvbmg.exporter.ExporterClip;
import com.melsatra.arvbmg.previewer.BMGPreviewerSource;
import com.melsatra.arvbmg.previewer.BMGSourceClip;
import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class BMGUtils {

    /**
     * Builds exporter time scales on their own, without a clip object. The long casts truncate
     * each segment's double times to whole milliseconds, and repeatToFps is always 0 on this path.
     */
    public static ExporterClip.ExporterTimeScale[] prepareExporterTimeScale(long duration, List<SpeedSection> speedSectionList, float defaultSpeed, long trimInMs, long trimOutMs, boolean trimEnable) {
        List<Object> exporterTimeScaleList = BMGUtils.prepareTimeScales(duration, speedSectionList, defaultSpeed, trimInMs, trimOutMs, trimEnable, new ICallback() {
            @Override
            public Object createTimeScale(double startTime, double endTime, double scale) {
                ExporterClip.ExporterTimeScale exporterTimeScale = new ExporterClip.ExporterTimeScale();
                exporterTimeScale.startTimeMs = (long) startTime;
                exporterTimeScale.endTimeMs = (long) endTime;
                exporterTimeScale.factor = scale;
                exporterTimeScale.repeatToFps = 0;
                return exporterTimeScale;
            }

            @Override
            public double getStartTimeInSrc(Object timeScale) {
                return ((ExporterClip.ExporterTimeScale) timeScale).startTimeMs;
            }

            @Override
            public double getEndTimeInSrc(Object timeScale) {
                return ((ExporterClip.ExporterTimeScale) timeScale).endTimeMs;
            }

            @Override
            public double getScale(Object timeScale) {
                return ((ExporterClip.ExporterTimeScale) timeScale).factor;
            }
        });
        // prepareTimeScales returns List<Object>, so each entry is cast back to the type this
        // callback created.
        ExporterClip.ExporterTimeScale[] exporterTimeScales = new ExporterClip.ExporterTimeScale[exporterTimeScaleList.size()];
        for (int i = 0; i < exporterTimeScaleList.size(); i++) {
            exporterTimeScales[i] = (ExporterClip.ExporterTimeScale) exporterTimeScaleList.get(i);
        }
        return exporterTimeScales;
    }

    /**
     * 创建导出裁剪片段
     *
     * @param srcPaths       源文件路径
     * @param isVideo        资源类型（视频/图片）
     * @param duration       源长度
     * @param muteAudio      是否静音音轨
     * @param volume         音量
     * @param speedSections  变速段列表
     * @param defaultSpeed   默认速度
     * @param trimInMs       入点
     * @param trimOutMs      出点
     * @param outputDuration 导出时长
     * @param longParams     附加参数
     * @param encodeMode     编码方式
     * @return 导出片段对象实例
     */
    public static ExporterClip prepareExporterClip(String[] srcPaths, boolean isVideo, long duration, boolean muteAudio, float volume, List<SpeedSection> speedSections, float defaultSpeed, long trimInMs, long trimOutMs, long outputDuration, long[] longParams, int encodeMode, boolean applyTrim) {
        // This sanitized range goes to the clip constructor; prepareTimeScales below still
        // receives the raw trimInMs and trimOutMs and clamps them its own way.
        long[] trimInOutMs = prepareTrimRange(duration, trimInMs, trimOutMs, applyTrim);
        if (isVideo) {
            List<Object> exporterTimeScaleList = BMGUtils.prepareTimeScales(duration, speedSections, defaultSpeed, trimInMs, trimOutMs, applyTrim, new ICallback() {
                @Override
                public Object createTimeScale(double startTime, double endTime, double scale) {
                    ExporterClip.ExporterTimeScale ets = new ExporterClip.ExporterTimeScale();
                    ets.startTimeMs = (long) startTime;
                    ets.endTimeMs = (long) endTime;
                    ets.factor = scale;
                    ets.repeatToFps = 0;
                    return ets;
                }

                @Override
                public double getStartTimeInSrc(Object timeScale) {
                    return ((ExporterClip.ExporterTimeScale) timeScale).startTimeMs;
                }

                @Override
                public double getEndTimeInSrc(Object timeScale) {
                    return ((ExporterClip.ExporterTimeScale) timeScale).endTimeMs;
                }

                @Override
                public double getScale(Object timeScale) {
                    return ((ExporterClip.ExporterTimeScale) timeScale).factor;
                }
            });
            ExporterClip.ExporterTimeScale[] exporterTimeScales = new ExporterClip.ExporterTimeScale[exporterTimeScaleList.size()];
            for (int i = 0; i < exporterTimeScaleList.size(); i++) {
                exporterTimeScales[i] = (ExporterClip.ExporterTimeScale) exporterTimeScaleList.get(i);
            }
            // Only longParams[0] is read, so for video longParams must hold at least one element;
            // audio is enabled exactly when muteAudio is false.
            ExporterClip exporterClip = ExporterClip.createExporterVideoClip(srcPaths, trimInOutMs[0], trimInOutMs[1], exporterTimeScales, outputDuration, !muteAudio, true, encodeMode, longParams[0], false, 0.f, 0.f);
            exporterClip.setAudioVolume(volume);
            return exporterClip;
        } else {
            // Images skip the time-scale layout and use only srcPaths[0]. The second value passed
            // is the sanitized trim out point, which equals duration when trimming is off or out
            // of range.
            return ExporterClip.createExporterImageClip(srcPaths[0], trimInOutMs[1], outputDuration, encodeMode);
        }
    }

    /**
     * 创建预览裁剪片段
     *
     * @param srcPaths       源文件路径
     * @param isVideo        资源类型（视频/图片）
     * @param duration       源长度
     * @param imageDuration  图片预览时长（图片专用）
     * @param muteAudio      是否静音音轨
     * @param volume         音量
     * @param speedSections  变速段列表
     * @param defaultSpeed   默认速度
     * @param trimInMs       入点
     * @param trimOutMs      出点
     * @param outputDuration 输出长度
     * @param sourceSpeed    源速度
     * @param longParams     附加参数
     * @return 预览片段对象实例
     */
    public static BMGSourceClip prepareBMGSourceClip(String[] srcPaths,
                                                     boolean isVideo,
                                                     double imageDuration,
                                                     long duration,
                                                     boolean muteAudio,
                                                     float volume,
                                                     List<SpeedSection> speedSections,
                                                     float defaultSpeed,
                                                     long trimInMs,
                                                     long trimOutMs,
                                                     long outputDuration,
                                                     float sourceSpeed,
                                                     long[] longParams,
                                                     boolean applyTrim) {
        long[] trimInOutMs = prepareTrimRange(duration, trimInMs, trimOutMs, applyTrim);
        if (isVideo) {
            List<Object> bmgTimeScaleList = BMGUtils.prepareTimeScales(duration, speedSections, defaultSpeed, trimInMs, trimOutMs, applyTrim, new ICallback() {
                @Override
                public Object createTimeScale(double startTime, double endTime, double scale) {
                    // Unlike the exporter path, times stay as doubles. The fourth argument is true
                    // only when scale is at most 1/16: speed 16 gives scale 0.0625 and 16 * 0.0625
                    // = 1, so true; speed 8 gives 0.125 and 2, so false.
                    return new BMGPreviewerSource.ClipTimeScale(startTime, endTime, scale, 16 * scale <= 1.d, PREVIEWER_REPEAT_TO_FPS);
                }

                @Override
                public double getStartTimeInSrc(Object timeScale) {
                    return ((BMGPreviewerSource.ClipTimeScale) timeScale).getStartTimeInSrc();
                }

                @Override
                public double getEndTimeInSrc(Object timeScale) {
                    return ((BMGPreviewerSource.ClipTimeScale) timeScale).getEndTimeInSrc();
                }

                @Override
                public double getScale(Object timeScale) {
                    return ((BMGPreviewerSource.ClipTimeScale) timeScale).getScale();
                }
            });
            BMGPreviewerSource.ClipTimeScale[] bmgSourceTimeScales = new BMGPreviewerSource.ClipTimeScale[bmgTimeScaleList.size()];
            for (int i = 0; i < bmgTimeScaleList.size(); i++) {
                bmgSourceTimeScales[i] = (BMGPreviewerSource.ClipTimeScale) bmgTimeScaleList.get(i);
            }

            // The fifth argument is the reciprocal of sourceSpeed computed in float, so
            // sourceSpeed 2 gives 0.5, and 0 yields Infinity rather than an exception.
            return new BMGPreviewerSource.FileSourceClip(Arrays.asList(srcPaths),
                    trimInOutMs[0],
                    trimInOutMs[1],
                    duration,
                    1 / sourceSpeed,
                    muteAudio,
                    bmgSourceTimeScales,
                    outputDuration,
                    0.d,
                    volume,
                    0.d,
                    0.d,
                    longParams);
        } else {
            return new BMGPreviewerSource.ImageSourceClip(srcPaths[0], trimInOutMs[1], imageDuration, outputDuration, longParams);
        }
    }

    /**
     * 创建导出BGM
     *
     * @param srcPath            bgm源文件路径
     * @param bgmDuration        bgm总时长
     * @param exporterBgmOffset  bgm开始偏移量
     * @return bgm预览裁剪片段实例
     */
    public static ExporterClip prepareBgmExporterClip(String srcPath,
                                                      long bgmDuration,
                                                      long exporterBgmOffset) {
        // The offset comes before the duration in the factory call, the reverse of this method's
        // parameter order; the remaining flags and floats are fixed for every BGM export.
        return ExporterClip.createExporterBGMClip(srcPath,
                exporterBgmOffset,
                bgmDuration,
                true,
                false,
                0.0f,
                0.0f
        );
    }

    /**
     * 创建预览BGM
     *
     * @param srcPath             bgm源文件路径
     * @param bgmDuration         bgm总时长
     * @param previewerBgmOffset  bgm开始偏移量
     * @return bgm预览裁剪片段实例
     */
    public static BMGPreviewerSource.EntireBgmSourceClip prepareEntireBgmSourceClip(String srcPath,
                                                                                    long bgmDuration,
                                                                                    long previewerBgmOffset) {
        // bgmDuration fills both the third and the fourth constructor arguments, and the offset
        // comes before them.
        return new BMGPreviewerSource.EntireBgmSourceClip(srcPath,
                previewerBgmOffset,
                bgmDuration,
                bgmDuration);
    }

    /**
     * Passed to every previewer ClipTimeScale, whereas exporter time scales set repeatToFps to 0.
     */
    private static int PREVIEWER_REPEAT_TO_FPS = 30;

    /**
     * Returns {in, out} in milliseconds, checking each bound on its own: when trimming is off, or
     * a bound is below 0 or above duration, in falls back to 0 and out to duration. For duration
     * 10000, (3000, 12000, true) gives {3000, 10000} and (3000, 8000, false) gives {0, 10000}. An
     * in point above the out point passes through unchanged.
     */
    private static long[] prepareTrimRange(long duration, long trimInMs, long trimOutMs, boolean applyTrim) {
        if (!applyTrim || trimInMs < 0 || trimInMs > duration) {
            trimInMs = 0;
        }
        if (!applyTrim || trimOutMs < 0 || trimOutMs > duration) {
            trimOutMs = duration;
        }
        return new long[]{trimInMs, trimOutMs};
    }

    public static List<Object> prepareTimeScales(long duration, List<SpeedSection> speedSectionList, float defaultSpeed, long trimInMs, long trimOutMs, boolean applyTrim, @NonNull ICallback callback) {
        if (speedSectionList != null) {
            // Sorts the caller's list in place by SpeedSection's natural order, which the layout
            // loop below walks once.
            Collections.sort(speedSectionList);
        }
        List<Object> timeScaleList = new ArrayList<>();
        if (speedSectionList == null || speedSectionList.size() == 0) {
            // With no sections, one segment spans the whole source at the default speed; for
            // example, default speed 2 gives scale 0.5.
            timeScaleList.add(callback.createTimeScale(0.d, duration, (double) 1 / defaultSpeed));
        } else {
            long startTime = 0;
            for (int i = 0; i < speedSectionList.size(); i++) {
                // Strictly greater, so a section that starts exactly where the previous one ended
                // adds no zero-length gap segment.
                if (speedSectionList.get(i).getStartTime() > startTime) {
                    timeScaleList.add(callback.createTimeScale(startTime, speedSectionList.get(i).getStartTime(), (double) 1 / defaultSpeed));
                }
                timeScaleList.add(callback.createTimeScale(speedSectionList.get(i).getStartTime(), speedSectionList.get(i).getEndTime(), (double) 1 / speedSectionList.get(i).getSpeed()));
                startTime = speedSectionList.get(i).getEndTime();
            }
            // A tail at the default speed is added only if the last section ends before duration,
            // so a section ending past duration leaves no tail.
            if (startTime < duration) {
                timeScaleList.add(callback.createTimeScale(startTime, duration, (double) 1 / defaultSpeed));
            }
        }

        double relTrimInMs = trimInMs;
        double relTrimOutMs = trimOutMs;
        // Splitting happens even when applyTrim is false; in that case the segments still break at
        // the trim points but all of them are kept.
        timeScaleList = trimTimeScaleList(timeScaleList, duration, relTrimInMs, relTrimOutMs, callback);

        if (applyTrim) {
            for (Iterator<Object> it = timeScaleList.iterator(); it.hasNext(); ) {
                Object s = it.next();
                // Uses the trim values as passed, not the clamped ones. A segment that touches a
                // trim point only at its edge counts as outside, so [2000,3000] with trim in 3000
                // is removed.
                if (callback.getStartTimeInSrc(s) >= relTrimOutMs || callback.getEndTimeInSrc(s) <= relTrimInMs) {
                    it.remove();
                }
            }
        }

        return timeScaleList;
    }

    /**
     * Splits any segment that strictly contains the in or out point into pieces with the same
     * scale. When both points fall inside one segment this gives three pieces; other segments are
     * kept as the same object. Out-of-range points are first reset to 0 or duration. For example,
     * [6000,10000] with out 8000 becomes [6000,8000] and [8000,10000]; adding in 7000 gives
     * [6000,7000], [7000,8000] and [8000,10000].
     */
    private static List<Object> trimTimeScaleList(List<Object> timeScaleList, long duration, double trimInMs, double trimOutMs, @NonNull ICallback callback) {
        if (trimInMs < 0 || trimInMs > duration) {
            trimInMs = 0;
        }
        if (trimOutMs < 0 || trimOutMs > duration) {
            trimOutMs = duration;
        }
        List<Object> tmpList = new ArrayList<>();
        for (int i = 0; i < timeScaleList.size(); i++) {
            if ((callback.getStartTimeInSrc(timeScaleList.get(i)) < trimInMs && trimInMs < callback.getEndTimeInSrc(timeScaleList.get(i)))) {
                if ((callback.getStartTimeInSrc(timeScaleList.get(i)) < trimOutMs && trimOutMs < callback.getEndTimeInSrc(timeScaleList.get(i)))) {
                    tmpList.add(callback.createTimeScale(callback.getStartTimeInSrc(timeScaleList.get(i)), trimInMs, callback.getScale(timeScaleList.get(i))));
                    tmpList.add(callback.createTimeScale(trimInMs, trimOutMs, callback.getScale(timeScaleList.get(i))));
                    tmpList.add(callback.createTimeScale(trimOutMs, callback.getEndTimeInSrc(timeScaleList.get(i)), callback.getScale(timeScaleList.get(i))));
                } else {
                    tmpList.add(callback.createTimeScale(callback.getStartTimeInSrc(timeScaleList.get(i)), trimInMs, callback.getScale(timeScaleList.get(i))));
                    tmpList.add(callback.createTimeScale(trimInMs, callback.getEndTimeInSrc(timeScaleList.get(i)), callback.getScale(timeScaleList.get(i))));
                }
            } else {
                if ((callback.getStartTimeInSrc(timeScaleList.get(i)) < trimOutMs && trimOutMs < callback.getEndTimeInSrc(timeScaleList.get(i)))) {
                    tmpList.add(callback.createTimeScale(callback.getStartTimeInSrc(timeScaleList.get(i)), trimOutMs, callback.getScale(timeScaleList.get(i))));
                    tmpList.add(callback.createTimeScale(trimOutMs, callback.getEndTimeInSrc(timeScaleList.get(i)), callback.getScale(timeScaleList.get(i))));
                } else {
                    tmpList.add(timeScaleList.get(i));
                }
            }
        }
        return tmpList;
    }

    /**
     * Lets the layout and split code create and read segments without knowing their concrete type.
     * Each implementation's getters cast to the type its own createTimeScale returns, so a list
     * must be read with the same callback that built it, or a ClassCastException follows.
     */
    public interface ICallback {
        Object createTimeScale(double startTime, double endTime, double scale);

        double getStartTimeInSrc(Object timeScale);

        double getEndTimeInSrc(Object timeScale);

        double getScale(Object timeScale);
    }

}
