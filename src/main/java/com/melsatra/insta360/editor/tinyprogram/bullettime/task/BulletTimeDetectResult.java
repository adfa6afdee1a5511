/*
 * Holds the result of a bullet-time detection: a found or not-found code plus the start and end
 * source times of the detected segment. It turns these into playback parameters for a work.
 * toPlayerSaveData and toVideoParams both trim to start through end, and both can turn on motion
 * blur and split the span into three speed sections: normal speed, the work's speed factor, then
 * normal speed again. toVideoParams adds a fixed background music track only when both bounds are
 * non-zero. getDuration builds video params so it can measure the segment in media time.
 */
package com.melsatra.insta360.editor.tinyprogram.bullettime.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melsatra.insta360.editor.config.fovdis.ConfigManager;
import com.melsatra.insta360.editor.model.data.BgmData;
import com.melsatra.insta360.editor.single.player.newPlayer.data.PlayerSaveData;
import com.melsatra.insta360.editor.single.utils.EditorParamUtils;
import com.melsatra.insta360.editor.single.utils.ParamsCreator;
import com.melsatra.insta360.editor.single.utils.ViewModeUtils;
import com.melsatra.insta360.editor.single.view.bgm.Music;
import com.melsatra.insta360.editor.single.view.bgm.MusicConfig;
import com.melsatra.insta360.editor.tinyprogram.base.TinyProgramDetectResult;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection;
import com.melsatra.insta360.frameworks.ui.player.utils.PlayUtils;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;

import java.util.ArrayList;
import java.util.List;

public class BulletTimeDetectResult implements TinyProgramDetectResult {

    /**
     * 侦测到
     */
    public static final int CODE_FOUNDED = 0;
    /**
     * 未侦测到
     */
    public static final int CODE_NOT_FOUND = 1;

    /**
     * The code defaults to CODE_FOUNDED; start and end stay 0 until they are assigned.
     */
    public int code = CODE_FOUNDED;
    public long start = 0;
    public long end = 0;

    public BulletTimeDetectResult() {

    }

    /**
     * Used for a result that carries only a code, such as CODE_NOT_FOUND, with start and end left
     * at 0.
     */
    public BulletTimeDetectResult(int code) {
        this.code = code;
    }

    /**
     * The copy is field by field; all three fields are primitives.
     */
    @Override
    public BulletTimeDetectResult clone() {
        BulletTimeDetectResult result = new BulletTimeDetectResult();
        result.code = code;
        result.start = start;
        result.end = end;
        return result;
    }

    @NonNull
    @Override
    public PlayerSaveData toPlayerSaveData(@NonNull IWork work, int[] ratio) {
        // Unlike toVideoParams, this method adds motion blur and speed sections even when start or
        // end is 0, and it never sets background music.
        PlayerSaveData playerSaveData = EditorParamUtils.createPlayerSaveDataWithoutAnyEdit(work);
        playerSaveData.setScreenRatio(ratio);
        playerSaveData.setTrimStart(start);
        playerSaveData.setTrimEnd(end);
        playerSaveData.setMotionBlur(true);

        playerSaveData.setSpeedSectionList(createSpeedSections(work));
        return playerSaveData;
    }

    @NonNull
    @Override
    public IVideoParams toVideoParams(@NonNull IWork work, int[] ratio) {
        IVideoParams videoParams = ParamsCreator.createVideoParams(work);
        videoParams.setSpeedFactor(EditorParamUtils.getSpeedFactor(work));
        videoParams.setTrimStart(start);
        videoParams.setTrimEnd(end);
        videoParams.setScreenRatio(ratio);
        ConfigManager.ConstraintResult constraintResult = ViewModeUtils.getConstraintResult(work, ratio);
        // A view constraint is applied only when one is found for this work and ratio.
        if (constraintResult != null) {
            videoParams.setConstraint(constraintResult.getDefaultItem());
        }

        // A zero bound counts as no detected segment, so the params keep only the ratio, trim,
        // speed factor and constraint, with no music, motion blur or speed sections.
        if (start == 0 || end == 0) {
            return videoParams;
        }

        BgmData bgmData = getBgm();
        if (bgmData != null) {
            videoParams.setBgmUrl(bgmData.getBgmUrl());
            videoParams.setBgmOffset(bgmData.getBgmOffset());
            videoParams.setBgmWeight(bgmData.getBgmWeight());
            videoParams.setBgmDuration(bgmData.getBgmDuration());
        }
        videoParams.setMotionBlur(true);
        videoParams.setSpeedSectionList(createSpeedSections(work));
        return videoParams;
    }

    private List<SpeedSection> createSpeedSections(IWork work) {
        // The ratio is the share of the span given to each normal-speed edge: 0.35 when the raw
        // duration is under 6000, otherwise 0.45. For example, start 1000, end 11000 and ratio
        // 0.45 give an offset of 4500, so the sections are 1000–5500 at speed 1, 5500–6500 at the
        // speed factor, and 6500–11000 at speed 1.
        final float ratio = getRawDuration(work) < 6000 ? 0.35f : 0.45f;
        List<SpeedSection> list = new ArrayList<>();
        float speedFactor = EditorParamUtils.getSpeedFactor(work);

        SpeedSection preSection = new SpeedSection();
        preSection.setStartTime(start);
        preSection.setEndTime(start + (long) ((end - start) * ratio));
        preSection.setSpeed(1);
        list.add(preSection);

        SpeedSection sloSection = new SpeedSection();
        // Every boundary reuses the same truncated offset, so the three sections meet exactly with
        // no gap or overlap.
        sloSection.setStartTime(start + (long) ((end - start) * ratio));
        sloSection.setEndTime(end - (long) ((end - start) * ratio));
        sloSection.setSpeed(speedFactor);
        list.add(sloSection);

        SpeedSection afterSection = new SpeedSection();
        afterSection.setStartTime(end - (long) ((end - start) * ratio));
        afterSection.setEndTime(end);
        afterSection.setSpeed(1);
        list.add(afterSection);
        return list;
    }

    @Override
    public long getDuration(@NonNull IWork work) {
        // The 1:1 ratio only serves to build the params. The result is the span from start to end,
        // each converted from source time to media time with those params.
        IVideoParams videoParams = toVideoParams(work, new int[]{1, 1});
        return PlayUtils.convertSrcTimeToMediaTime(videoParams, true, end) - PlayUtils.convertSrcTimeToMediaTime(videoParams, true, start);
    }

    private long getRawDuration(IWork work) {
        // This is the span divided by the speed factor. For example, a span of 3000 with a factor
        // of 0.5 gives 6000, which selects the 0.45 ratio.
        return (long) ((end - start) / EditorParamUtils.getSpeedFactor(work));
    }

    @Nullable
    @Override
    public BgmData getBgm() {
        // The track is looked up by a fixed name. If it is not available, the result is null and
        // no music is added.
        Music music = MusicConfig.getInstance().getByName("Happy Rock for Seventeen");
        if (music != null) {
            BgmData bgmData = new BgmData();
            // The track plays from offset 0 at full weight for its own full duration.
            bgmData.setBgmOffset(0);
            bgmData.setBgmUrl(music.getTempFile());
            bgmData.setBgmWeight(1.0f);
            bgmData.setBgmDuration(music.getDuration());
            return bgmData;
        }
        return null;
    }

}
