/*
 * Converts between media (timeline) time and source time, for a single video or a multi-clip
 * project, by building a throwaway Previewer2 on each call. Each public method builds a
 * BMGPreviewerSource from its parameters through one of the two private builders. It hands that
 * source to the previewer via PreviewerUtil, reads the mapping, frees the previewer and logs how
 * long the whole round took. Nothing is shared between calls except the logger, so every
 * conversion pays the full setup cost.
 */
package com.melsatra.insta360.frameworks.ui.player.utils;

import android.os.SystemClock;

import com.melsatra.arvbmg.previewer.BMGPreviewerSource;
import com.melsatra.arvbmg.previewer.BMGPreviewerSourceBuilder;
import com.melsatra.arvbmg.previewer.BMGSourceClip;
import com.melsatra.arvbmg.util.PreviewerUtil;
import com.melsatra.graphicpath.insmedia.previewer2.Previewer2;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.player.project.IProjectParams;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.frameworks.util.FrameworksPathUtils;

@Deprecated
public class PlayUtils {

    private static final Logger sLogger = Logger.getLogger(PlayUtils.class);

    /**
     * Maps a timeline position of a single video to a position in its source clip. A null mapping
     * yields 1 instead of failing, and the problem is only reported through the logger along with
     * the params' validity flag, so a caller cannot tell that 1 from a real result.
     */
    public static long convertMediaTimeToSrcTime(IVideoParams videoParams, boolean biggerDimen, long mediaTimeMs) {
        long time = SystemClock.uptimeMillis();
        // Each call makes its own previewer, so nothing is reused between conversions; free()
        // below releases it on both the found and the null path.
        Previewer2 previewer = new Previewer2(null);
        BMGPreviewerSource bmgPreviewerSource = getBMGPreviewerSource(videoParams, biggerDimen);
        previewer.setSource(PreviewerUtil.getPreviewerSource(bmgPreviewerSource));
        long result;
        Previewer2.SrcPosition srcPosition = previewer.mapMediaTimeToSrcTime(mediaTimeMs);
        if (srcPosition != null) {
            // The cast drops any fractional milliseconds.
            result = (long) srcPosition.clipSrcTimeMs;
        } else {
            result = 1;
            sLogger.ft(new Exception("convertMediaTimeToSrcTime by videoParams, but srcPosition is null! work.isValid() " + videoParams.isValid()));
        }
        previewer.free();
        time = SystemClock.uptimeMillis() - time;
        sLogger.d("convertMediaTimeToSrcTime(Video) cost: " + time + "ms");
        return result;
    }

    /**
     * Inverse of the method above for a single video; the clip index is always 0 because the built
     * source holds exactly one clip.
     */
    public static long convertSrcTimeToMediaTime(IVideoParams videoParams, boolean biggerDimen, long srcTimeMs) {
        long time = SystemClock.uptimeMillis();
        Previewer2 previewer = new Previewer2(null);
        BMGPreviewerSource bmgPreviewerSource = getBMGPreviewerSource(videoParams, biggerDimen);
        previewer.setSource(PreviewerUtil.getPreviewerSource(bmgPreviewerSource));
        long result;
        Previewer2.MediaPosition mediaPosition = previewer.mapSrcTimeToMediaTime(0, srcTimeMs);
        if (mediaPosition != null) {
            result = (long) mediaPosition.mediaTimeMs;
        } else {
            result = 1;
            sLogger.ft(new Exception("convertSrcTimeToMediaTime by videoParams, but mediaPosition is null! work.isValid() " + videoParams.isValid()));
        }
        previewer.free();
        time = SystemClock.uptimeMillis() - time;
        sLogger.d("convertSrcTimeToMediaTime(Video) cost: " + time + "ms");
        return result;
    }

    /**
     * Project variant: clipIndex picks which of the project's clips srcTimeMs belongs to, counted
     * in getVideoParamsList() order, and the result is a position on the joined project timeline.
     */
    public static long convertSrcTimeToMediaTime(IProjectParams projectParams, int clipIndex, long srcTimeMs) {
        long time = SystemClock.uptimeMillis();
        Previewer2 previewer = new Previewer2(null);
        BMGPreviewerSource bmgPreviewerSource = getBMGPreviewerSource(projectParams);
        previewer.setSource(PreviewerUtil.getPreviewerSource(bmgPreviewerSource));
        long result;
        Previewer2.MediaPosition mediaPosition = previewer.mapSrcTimeToMediaTime(clipIndex, srcTimeMs);
        if (mediaPosition != null) {
            result = (long) mediaPosition.mediaTimeMs;
        } else {
            result = 1;
            sLogger.ft(new Exception("convertSrcTimeToMediaTime by projectParams, but mediaPosition is null!"));
        }
        previewer.free();
        time = SystemClock.uptimeMillis() - time;
        sLogger.d("convertSrcTimeToMediaTime(Project) cost: " + time + "ms");
        return result;
    }

    /**
     * Wraps one video as a one-element clip array with a cut-scene duration of 0 and the caller's
     * biggerDimen. Background music is added only when the params contain it; otherwise the music
     * clip is null with weight 0.
     */
    private static BMGPreviewerSource getBMGPreviewerSource(IVideoParams videoParams, boolean biggerDimen) {
        BMGSourceClip[] bmgSourceClips = new BMGSourceClip[1];
        bmgSourceClips[0] = BMGUtils.prepareBMGSourceClip(
                videoParams.getUrlsForPlay(), videoParams.isVideo(), videoParams.getFps(),
                videoParams.getDurationInMs(),
                videoParams.hasAudio(), videoParams.getSourceVolume(), videoParams.getSpeedSectionList(), videoParams.getSpeedFactor(),
                videoParams.getTrimStart(), videoParams.getTrimEnd(),
                0, 1F, videoParams.getExtraInfoPos(), biggerDimen);
        return BMGPreviewerSourceBuilder.buildPreviwerSouce(
                bmgSourceClips,
                videoParams.containsBgmData() ? BMGUtils.prepareEntireBgmSourceClip(videoParams.getBgmUrl(), videoParams.getBgmDuration(), videoParams.getBgmOffset()) : null,
                videoParams.containsBgmData() ? videoParams.getBgmWeight() : 0,
                FrameworksPathUtils.getCacheCutSceneVideoPath());
    }

    private static BMGPreviewerSource getBMGPreviewerSource(IProjectParams projectParams) {
        // One source clip per video, kept in list order so clip indices match
        // getVideoParamsList().
        BMGSourceClip[] bmgSourceClips = new BMGSourceClip[projectParams.getVideoParamsList().size()];
        for (int i = 0; i < projectParams.getVideoParamsList().size(); i++) {
            IVideoParams videoParams = projectParams.getVideoParamsList().get(i);
            long cutSceneDuration = 0;
            // Only clips before the last read a cut-scene duration, so the cut-scene list needs at
            // least size minus one entries. Example: three videos read cut scenes 0 and 1, and the
            // third clip keeps 0.
            if (i < projectParams.getVideoParamsList().size() - 1) {
                cutSceneDuration = projectParams.getCutSceneList().get(i).getDuration();
            }
            // Unlike the single-video builder, biggerDimen is fixed to true here and
            // Float.MAX_VALUE takes the slot where that builder passes 1F.
            bmgSourceClips[i] = BMGUtils.prepareBMGSourceClip(
                    videoParams.getUrlsForPlay(), videoParams.isVideo(), videoParams.getFps(),
                    videoParams.getDurationInMs(),
                    videoParams.hasAudio(), videoParams.getSourceVolume(), videoParams.getSpeedSectionList(), videoParams.getSpeedFactor(),
                    videoParams.getTrimStart(), videoParams.getTrimEnd(),
                    cutSceneDuration, Float.MAX_VALUE, videoParams.getExtraInfoPos(), true);
        }
        // Same music rule as the single-video builder, but with the project cut-scene cache path.
        return BMGPreviewerSourceBuilder.buildPreviwerSouce(
                bmgSourceClips,
                projectParams.containsBgmData() ? BMGUtils.prepareEntireBgmSourceClip(projectParams.getBgmUrl(), projectParams.getBgmDuration(), projectParams.getBgmOffset()) : null,
                projectParams.containsBgmData() ? projectParams.getBgmWeight() : 0,
                FrameworksPathUtils.getCacheCutSceneProjectPath());
    }
}
