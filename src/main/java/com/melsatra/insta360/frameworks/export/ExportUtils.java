/*
 * Estimates export duration and output size before an export starts. A duration estimate builds an
 * exporter clip through BMGUtils for each video and reads its length. For a project, it sums the
 * clips and passes each clip's following cut-scene duration into the build. A size estimate asks
 * OneExport for video bytes from width and duration, then adds audio bytes at a fixed bitrate.
 * Each estimate logs its own elapsed time. The image size is a constant that ignores width and
 * height.
 */
package com.melsatra.insta360.frameworks.export;

import android.os.SystemClock;

import com.melsatra.arvbmg.exporter.OneExport;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.player.project.IProjectParams;
import com.melsatra.insta360.frameworks.ui.player.utils.BMGUtils;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;

public class ExportUtils {

    private static final Logger sLogger = Logger.getLogger(ExportUtils.class);

    // 音频码率
    private static final int AUDIO_BITRATE = 128 * 1000;

    // 图片大小 单位B
    private static final int IMAGE_SIZE = 1887436;

    /**
     * 获取预估视频导出时长
     *
     * @param videoParams 视频参数
     * @return 返回时长，单位ms
     */
    public static long getEstimatedVideoDuration(IVideoParams videoParams) {
        // uptimeMillis is monotonic, so wall-clock changes do not distort the logged cost; st and
        // et are used only for the debug log.
        long st = SystemClock.uptimeMillis();
        // A single video has no following cut-scene, so 0L goes in the slot that the project
        // estimate fills with a cut-scene duration.
        long duration = BMGUtils.prepareExporterClip(
                videoParams.getUrlsForPlay(),
                videoParams.isVideo(),
                videoParams.getDurationInMs(),
                videoParams.hasAudio(),
                videoParams.getSourceVolume(),
                videoParams.getSpeedSectionList(),
                videoParams.getSpeedFactor(),
                videoParams.getTrimStart(),
                videoParams.getTrimEnd(),
                0L,
                videoParams.getExtraInfoPos(),
                videoParams.getFrameCount(),
                true
        ).getDurationMs();
        long et = SystemClock.uptimeMillis();
        sLogger.d("getEstimatedVideoDuration cost: " + (et - st) + "ms");
        return duration;
    }

    /**
     * 获取预估工程导出时长
     *
     * @param projectParams 工程参数
     * @return 返回时长，单位ms
     */
    public static long getEstimatedProjectDuration(IProjectParams projectParams) {
        long st = SystemClock.uptimeMillis();
        long totalTime = 0L;
        // Clip i takes the duration of cut-scene i, except the last clip, which takes 0, so the
        // cut-scene list needs at least size-1 entries; with 3 clips, clips 0 and 1 read
        // cut-scenes 0 and 1, and clip 2 passes 0L.
        for (int i = 0; i < projectParams.getVideoParamsList().size(); i++) {
            IVideoParams videoParams = projectParams.getVideoParamsList().get(i);
            totalTime += BMGUtils.prepareExporterClip(
                    videoParams.getUrlsForPlay(),
                    videoParams.isVideo(),
                    videoParams.getDurationInMs(),
                    videoParams.hasAudio(),
                    videoParams.getSourceVolume(),
                    videoParams.getSpeedSectionList(),
                    videoParams.getSpeedFactor(),
                    videoParams.getTrimStart(),
                    videoParams.getTrimEnd(),
                    i < projectParams.getVideoParamsList().size() - 1 ? projectParams.getCutSceneList().get(i).getDuration() : 0L,
                    videoParams.getExtraInfoPos(),
                    videoParams.getFrameCount(),
                    true
            ).getDurationMs();
        }
        long et = SystemClock.uptimeMillis();
        sLogger.d("getEstimatedProjectDuration cost: " + (et - st) + "ms");
        // An empty clip list skips the loop and returns 0.
        return totalTime;
    }

    /**
     * 获取预估视频导出大小
     *
     * @param duration 视频时长
     * @return 视频大小，单位B
     */
    public static long getEstimatedVideoSize(long duration, int exportWidth, boolean exportAudio) {
        long st = SystemClock.uptimeMillis();
        // Video bytes depend only on export width and duration; no height is passed.
        long totalSize = OneExport.getVideoEstimateSize(exportWidth, duration);
        // When exportAudio is false the result is the video estimate alone.
        if (exportAudio) {
            totalSize += OneExport.getAudioEstimateSize(AUDIO_BITRATE, duration);
        }
        long et = SystemClock.uptimeMillis();
        sLogger.d("getEstimatedVideoSize cost: " + (et - st) + "ms");
        return totalSize;
    }

    /**
     * 获取预估图片导出大小
     *
     * @param width  导出宽
     * @param height 导出高
     * @return 图片大小，单位B
     */
    public static long getEstimatedImageSize(int width, int height) {
        // 直接返回一个定值
        return IMAGE_SIZE;
    }
}
