/*
 * Builds the playback parameters for a single image work from the work's own settings and the
 * saved player state. The constructor copies the filter, anti-shake and logo settings, points the
 * stabilizer at a per-work cache file, and picks the view mode, falling back to the work's
 * default. At play time the source depends on WorkStatusManager's seamless and HDR flags.
 * getUrlsForPlay plays the optimized file whenever WorkOptimizeManager has one for those flags and
 * the work's offset convert states. getOffsetForPlay returns null instead of the work's offset
 * when such a file exists and at least one flag is on.
 */
package com.melsatra.insta360.editor.single.params;

import com.melsatra.insta360.frameworks.model.antishake.AntiShakeMode;
import androidx.annotation.NonNull;

import com.melsatra.arvbmg.previewer.ClipRenderInfo;
import com.melsatra.insta360.editor.Editor;
import com.melsatra.insta360.editor.single.WorkOptimizeManager;
import com.melsatra.insta360.editor.single.model.WorkStatusManager;
import com.melsatra.insta360.editor.single.player.newPlayer.data.PlayerSaveData;
import com.melsatra.insta360.editor.single.utils.EditorParamUtils;
import com.melsatra.insta360.editor.single.utils.ViewModeUtils;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.player.image.SimpleImageParams;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksPathUtils;

import java.io.File;

public class EditorImageParams extends SimpleImageParams {

    public EditorImageParams(IWork work, @NonNull PlayerSaveData playerSaveData) {
        mWork = work;
        // SimpleStabilizerParams
        mIsUseStabilizerCache = true;
        // The cache file is named from the work name without its extension, the same key
        // WorkStatusManager uses.
        mStabilizerCacheFile = new File(FrameworksPathUtils.getStabilizerCachePath(FileUtils.removeFileExtension(mWork.getName())));
        mIsStabilizerLoaded = false;
        mStabilizer = null;

        // SimpleImageParams
        mOffset = work.getOffset();
        // The work's anti-shake switch maps to DEFAULT when on and NONE when off.
        mAntiShakeMode = work.isAntiShakeEnabled() ? AntiShakeMode.DEFAULT : AntiShakeMode.NONE;
        mIsLogoEnabled = work.isLogoEnabled();
        mStyleFilter = work.getStyleFilter();
        mStyleFilterIntensity = work.getStyleFilterIntensity();
        mBeautyFilterLevel = work.getBeautyFilterLevel();
        mIsWaterProofOn = false;

        mViewMode = ViewModeUtils.getViewModeByName(playerSaveData.getViewModeName());
        if (mViewMode == null) {
            // 如果返回 null，则使用默认 ViewMode
            mViewMode = EditorParamUtils.getViewModeDefault(work);
        }

        mViewModeList = ViewModeUtils.getWorkViewModeList(work);
    }

    @Override
    public String getUrlsForPlay() {
        String url;
        // Creates a status with both flags off if this work has none yet.
        WorkStatusManager.WorkStatus workStatus = WorkStatusManager.getInstance().queryWorkStatus(mWork);
        // The same four arguments go to both the existence check and the path lookup, so the
        // returned path matches the file just checked.
        if (WorkOptimizeManager.getInstance().isOptimizedFileExist(mWork, workStatus.isSeamlessOn(), workStatus.isHdrOn(), mWork.getOffsetConvertStates())) {
            // 优化文件已存在，直接返回
            url = WorkOptimizeManager.getInstance().getOptimizedFilePath(mWork, workStatus.isSeamlessOn(), workStatus.isHdrOn(), mWork.getOffsetConvertStates());
        } else {
            // 使用原素材
            url = super.getUrlsForPlay();
        }
        return url;
    }

    @Override
    public String getOffsetForPlay() {
        WorkStatusManager.WorkStatus workStatus = WorkStatusManager.getInstance().queryWorkStatus(mWork);
        // Decided by whether the optimized file exists, as in getUrlsForPlay; with both flags off
        // the source is played. Keep this in step with getUrlsForPlay.
        if ((workStatus.isHdrOn() || workStatus.isSeamlessOn()) && WorkOptimizeManager.getInstance().isOptimizedFileExist(mWork, workStatus.isSeamlessOn(), workStatus.isHdrOn(), mWork.getOffsetConvertStates())) {
            // 使用优化文件播放，不需要优化文件偏移量
            return null;
        } else {
            // 使用原素材播放，则使用原素材偏移量
            return mOffset;
        }
    }

    @Override
    public ClipRenderInfo.LogoInfo getLogoInfo() {
        // Logo info comes from the editor dependency, not from the work.
        return Editor.getInstance().getDependency().getLogoInfo();
    }

    @Override
    public String getWatermarkResourcesPath() {
        // The watermark path is chosen by the work's camera lens type.
        return Editor.getInstance().getDependency().getWatermarkResourcesPath(mWork.getCameraLensType());
    }
}
