/*
 * Builds the playback parameters for one clip: either a single work with its saved player state,
 * or a node of a multi-clip project. Both constructors copy the work's filter, anti-shake, logo
 * and stabilizer cache settings. Both also restore trim, speed sections, background music, text
 * and view mode from PlayerSaveData. The project constructor additionally fixes the speed factor
 * at 1 and switches every dashboard overlay off. A work that is not a video is presented as one:
 * 30 fps, 10000 ms long, and trimmed to end at 5000 ms when no trim end was saved.
 */
package com.melsatra.insta360.editor.single.params;

import com.melsatra.insta360.frameworks.model.antishake.AntiShakeMode;
import androidx.annotation.NonNull;

import com.melsatra.insta360.editor.Editor;
import com.melsatra.insta360.editor.model.data.ProjectNodeData;
import com.melsatra.insta360.editor.single.player.newPlayer.data.PlayerSaveData;
import com.melsatra.insta360.editor.single.utils.EditorParamUtils;
import com.melsatra.insta360.editor.single.utils.ViewModeUtils;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.player.params.UnitSystem;
import com.melsatra.insta360.frameworks.ui.player.video.SimpleVideoParams;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksPathUtils;

import java.io.File;

public class EditorVideoParams extends SimpleVideoParams {

    /**
     * Trim end used for an image clip when none is saved: 5000 ms, half of
     * IMAGE_TO_VIDEO_DURATION_IN_MS.
     */
    private static final int IMAGE_TO_VIDEO_TRIM_END = 5000;
    /**
     * Frame rate reported for image works.
     */
    private static final double IMAGE_TO_VIDEO_FPS = 30;
    /**
     * Duration reported for image works; unlike the two constants above, it is public.
     */
    public static final int IMAGE_TO_VIDEO_DURATION_IN_MS = 10000;

    public EditorVideoParams(IWork work, @NonNull PlayerSaveData playerSaveData) {
        // SimpleVideoParams
        mWork = work;
        // No GPS data is attached to these params.
        mGpsBytes = null;

        // SimpleStabilizerParams
        mIsUseStabilizerCache = true;
        mStabilizerCacheFile = new File(FrameworksPathUtils.getStabilizerCachePath(FileUtils.removeFileExtension(mWork.getName())));
        mIsStabilizerLoaded = false;
        mStabilizer = null;

        // SimpleImageParams
        mOffset = work.getOffset();
        mAntiShakeMode = work.isAntiShakeEnabled() ? AntiShakeMode.DEFAULT : AntiShakeMode.NONE;
        mIsLogoEnabled = work.isLogoEnabled();
        // Unlike EditorImageParams, this class also sets the LUT filter and the watermark flag.
        mLutFilter = work.getLutFilter();
        mStyleFilter = work.getStyleFilter();
        mStyleFilterIntensity = work.getStyleFilterIntensity();
        mBeautyFilterLevel = work.getBeautyFilterLevel();
        // The watermark switch is read from the editor dependency, so it is the same for every
        // clip rather than stored per work.
        mIsWatermarkEnabled = Editor.getInstance().getDependency().isWatermarkEnabled();
        mIsWaterProofOn = false;

        // The speed factor is derived from the work by EditorParamUtils; the project constructor
        // uses 1 instead.
        mSpeedFactor = EditorParamUtils.getSpeedFactor(work);

        mViewModeList = ViewModeUtils.getWorkViewModeList(work);

        // update PlaySaveData
        mMotionBlur = playerSaveData.isMotionBlur();
        mDrifterOptimize = playerSaveData.isDrifferOptimize();
        mSourceVolume = playerSaveData.getSourceVolume();
        mFrameCount = playerSaveData.getFrameCount();
        mScreenRatio = playerSaveData.getScreenRatio();
        mFitMode = playerSaveData.getFitMode();
        mRecordList = playerSaveData.getRecordList();
        // Saved trim values are copied as they are; getTrimEnd supplies a default when
        // containsTrimEndData reports none.
        mTrimStart = playerSaveData.getTrimStart();
        mTrimEnd = playerSaveData.getTrimEnd();
        mBgmUrl = playerSaveData.getBgmUrl();
        mBgmDuration = playerSaveData.getBgmDuration();
        mBgmWeight = playerSaveData.getBgmWeight();
        mBgmOffset = playerSaveData.getBgmOffset();
        mSpeedSectionList = playerSaveData.getSpeedSectionList();
        mFloatTextDataList = playerSaveData.getFloatTextDataList();

        mViewMode = ViewModeUtils.getViewModeByName(playerSaveData.getViewModeName());
        if (mViewMode == null) {
            // 如果返回 null，则使用默认 ViewMode
            mViewMode = EditorParamUtils.getViewModeDefault(work);
        }

        // Dashboard overlay switches and their unit system are restored from the save data, unlike
        // in the project constructor.
        mDashBoardSpeedOn = playerSaveData.isDashBoardSpeedOn();
        mDashBoardElevationOn = playerSaveData.isDashBoardElevationOn();
        mDashBoardDirectionOn = playerSaveData.isDashBoardDirectionOn();
        mDashBoardDistanceOn = playerSaveData.isDashBoardDistanceOn();
        mDashBoardGradeOn = playerSaveData.isDashBoardGradeOn();
        mDashBoardTrackOn = playerSaveData.isDashBoardTrackOn();
        mDashBoardUnitSystem = playerSaveData.getDashBoardUnitSystem();
    }

    /**
     * 由 projectNodeData 初始化的 IVideoParams，仪表盘全部关闭
     */
    public EditorVideoParams(ProjectNodeData projectNodeData) {
        // The work comes from the project node. The steps below follow the first constructor,
        // except for the speed factor and the dashboards.
        mWork = projectNodeData.iWork;
        // SimpleVideoParams
        mGpsBytes = null;

        // SimpleStabilizerParams
        mIsUseStabilizerCache = true;
        mStabilizerCacheFile = new File(FrameworksPathUtils.getStabilizerCachePath(FileUtils.removeFileExtension(mWork.getName())));
        mIsStabilizerLoaded = false;
        mStabilizer = null;

        // SimpleImageParams
        mOffset = mWork.getOffset();
        mAntiShakeMode = mWork.isAntiShakeEnabled() ? AntiShakeMode.DEFAULT : AntiShakeMode.NONE;
        mIsLogoEnabled = mWork.isLogoEnabled();
        mLutFilter = mWork.getLutFilter();
        mStyleFilter = mWork.getStyleFilter();
        mStyleFilterIntensity = mWork.getStyleFilterIntensity();
        mBeautyFilterLevel = mWork.getBeautyFilterLevel();
        mIsWatermarkEnabled = Editor.getInstance().getDependency().isWatermarkEnabled();
        mIsWaterProofOn = false;

        // The speed factor is not derived from the work here.
        mSpeedFactor = 1;

        mViewModeList = ViewModeUtils.getWorkViewModeList(mWork);

        // update PlaySaveData
        PlayerSaveData playerSaveData = projectNodeData.getPlaySaveData();
        mMotionBlur = playerSaveData.isMotionBlur();
        mDrifterOptimize = playerSaveData.isDrifferOptimize();
        mSourceVolume = playerSaveData.getSourceVolume();
        mFrameCount = playerSaveData.getFrameCount();
        mScreenRatio = playerSaveData.getScreenRatio();
        mFitMode = playerSaveData.getFitMode();
        mFloatTextDataList = playerSaveData.getFloatTextDataList();
        mRecordList = playerSaveData.getRecordList();
        mTrimStart = playerSaveData.getTrimStart();
        mTrimEnd = playerSaveData.getTrimEnd();
        mBgmUrl = playerSaveData.getBgmUrl();
        mBgmDuration = playerSaveData.getBgmDuration();
        mBgmWeight = playerSaveData.getBgmWeight();
        mBgmOffset = playerSaveData.getBgmOffset();
        mSpeedSectionList = playerSaveData.getSpeedSectionList();

        mViewMode = ViewModeUtils.getViewModeByName(playerSaveData.getViewModeName());
        if (mViewMode == null) {
            // 如果返回 null，则使用默认 ViewMode
            mViewMode = EditorParamUtils.getViewModeDefault(mWork);
        }

        mDashBoardSpeedOn = false;
        mDashBoardElevationOn = false;
        mDashBoardDirectionOn = false;
        mDashBoardDistanceOn = false;
        mDashBoardGradeOn = false;
        mDashBoardTrackOn = false;
        // The unit system is METRIC whatever the node's save data holds.
        mDashBoardUnitSystem = UnitSystem.METRIC;
    }

    @Override
    public double getFps() {
        // isVideo comes from the base class; non-video works get the fixed image constants.
        if (isVideo()) {
            return super.getFps();
        } else {
            // 图片，假设 fps 为 30
            return IMAGE_TO_VIDEO_FPS;
        }
    }

    @Override
    public long getDurationInMs() {
        if (isVideo()) {
            return super.getDurationInMs();
        } else {
            // 图片，假设 duration 为 10000 ms
            return IMAGE_TO_VIDEO_DURATION_IN_MS;
        }
    }

    @Override
    public String getWatermarkResourcesPath() {
        return Editor.getInstance().getDependency().getWatermarkResourcesPath(mWork.getCameraLensType());
    }

    @Override
    public long getTrimEnd() {
        // Example: an image with no saved trim end returns 5000, and a video with none returns its
        // full duration via getDurationInMs. A saved value is returned for either.
        if (containsTrimEndData()) {
            return mTrimEnd;
        } else {
            if (isVideo()) {
                return getDurationInMs();
            } else {
                return IMAGE_TO_VIDEO_TRIM_END;
            }
        }
    }

    @NonNull
    @Override
    public String toString() {
        // Includes only trim, record list, speed sections, background music and motion blur; view
        // mode, filters and dashboard state are left out.
        return "trimStart = " + mTrimStart + "\n"
                + "trimEnd = " + mTrimEnd + "\n"
                + "mRecordList = " + mRecordList + "\n"
                + "mSpeedSectionList = " + mSpeedSectionList + "\n"
                + "mBgmUrl = " + mBgmUrl + "\n"
                + "mBgmWeight = " + mBgmWeight + "\n"
                + "mBgmOffset = " + mBgmOffset + "\n"
                + "mBgmDuration = " + mBgmDuration + "\n"
                + "mMotionBlur = " + mMotionBlur + "\n";
    }
}
