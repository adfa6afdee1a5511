/*
 * Builds the image and video parameter objects the player uses for a work, wiring in optimization
 * runnables and, for video, a record converter. Each factory gathers optional runnables into a
 * list and installs one combined runnable that runs them in list order and returns the first
 * nonzero flag, so a later step runs only when the earlier ones return 0. The protector-offset
 * step applies only to VR360 works with an offset whose camera type is AKIKO. Saved player data
 * sets the starting stitch state, and the runnable's callback updates it once the protector result
 * is known. The video path can also add stabilization-type detection, which updates the params'
 * stab type and stabilizer.
 */
package com.melsatra.insta360.editor.single.utils;

import com.melsatra.graphicpath.render.util.Stabilizer;
import com.melsatra.insta360.editor.config.fovdis.ConfigManager;
import com.melsatra.insta360.editor.single.model.WorkStatusController;
import com.melsatra.insta360.editor.single.optimize.PlayerOffsetUtils;
import com.melsatra.insta360.editor.single.optimize.ProtectorOffsetRunnable;
import com.melsatra.insta360.editor.single.optimize.StabTypeDetectRunnable;
import com.melsatra.insta360.editor.single.player.newPlayer.data.PlayerSaveData;
import com.melsatra.insta360.frameworks.camera.CameraType;
import com.melsatra.insta360.frameworks.model.FileType;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint;
import com.melsatra.insta360.frameworks.ui.player.image.IImageParams;
import com.melsatra.insta360.frameworks.ui.player.image.SimpleImageParams;
import com.melsatra.insta360.frameworks.ui.player.listener.IOptimizationRunnable;
import com.melsatra.insta360.frameworks.ui.player.utils.PlayStateUtils;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.frameworks.ui.player.video.SimpleVideoParams;

import java.util.ArrayList;
import java.util.List;

public class ParamsCreator {
    /**
     * 创建看图参数工厂
     */
    public static IImageParams createImageParams(IWork work) {
        SimpleImageParams imageParams = new SimpleImageParams(work);
        List<IOptimizationRunnable> optimizationRunnableList = new ArrayList<>();
        if (work.getFileType() == FileType.VR360
                && work.hasOffset()
                && CameraType.AKIKO.type.equals(work.getCameraType())) {
            String playerDataString = WorkStatusController.getInstance().queryWorkStatus(work).getPlayerSaveDataString();
            PlayerSaveData data = com.melsatra.insta360.editor.single.player.newPlayer.RecordConvertUtils.string2PlayerSaveData(playerDataString, false);
            // Unlike the video path, when no saved data parses, no protector runnable is added and
            // the params keep their initial stitch settings.
            if (data != null) {
                updateImageFusionAndProtectorOffset(data.isProtectOffsetOn(), data.isImageFusionOn(), imageParams);
                // When the protector result arrives, success turns the protector on and fusion
                // off, and failure turns the protector off while keeping the fusion value the
                // params already hold; nothing changes once the work is no longer valid.
                optimizationRunnableList.add(new ProtectorOffsetRunnable(work, success -> {
                    if (!work.isValid()) {
                        return;
                    }

                    boolean imageFusion = imageParams.isImageFusion();
                    updateImageFusionAndProtectorOffset(success, success ? false : imageFusion, imageParams);
                }));
            }
        }
        // Runs the collected steps in order and stops at the first nonzero flag; with an empty
        // list, as for any work that is not an AKIKO VR360 with an offset, it returns 0 at once.
        imageParams.setOptimizationRunnable(new IOptimizationRunnable() {
            @Override
            public int run() {
                for (IOptimizationRunnable optimizationRunnable : optimizationRunnableList) {
                    int optimizationFlag = optimizationRunnable.run();
                    if (optimizationFlag != 0) {
                        return optimizationFlag;
                    }
                }
                return 0;
            }
        });
        return imageParams;
    }

    public static IVideoParams createVideoParams(IWork work) {
        // The defaults turn on the protector step, stab detection and the record converter, and
        // leave forced detection off.
        return createVideoParams(work, true, true, true);
    }

    /**
     * 创建视频Params的工厂
     * @param work 作品
     * @return Params
     */
    public static IVideoParams createVideoParams(IWork work, boolean needProtectOffsetRunnable, boolean needStabTypeDetectRunnable, boolean needRecordConverter) {
        return createVideoParams(work, needProtectOffsetRunnable, needStabTypeDetectRunnable, needRecordConverter, false);
    }

    public static IVideoParams createVideoParams(IWork work, boolean needProtectOffsetRunnable,
                                                 boolean needStabTypeDetectRunnable, boolean needRecordConverter, boolean forceDetect) {
        SimpleVideoParams simpleVideoParams = new SimpleVideoParams(work);

        // 设置RecordConverter
        if (needRecordConverter) {
            simpleVideoParams.setRecordConverter(getDefaultRecordConverter(work));
        }

        // 优化线程
        List<IOptimizationRunnable> optimizationRunnableList = new ArrayList<>();
        // The protector step is added first, so a nonzero flag from it keeps stabilization
        // detection from running in the combined runnable.
        if (needProtectOffsetRunnable) {
            IOptimizationRunnable optimizationRunnable = getDefaultProtectOffsetRunnable(work, simpleVideoParams);
            if (optimizationRunnable != null) {
                optimizationRunnableList.add(optimizationRunnable);
            }
        }
        if (needStabTypeDetectRunnable) {
            IOptimizationRunnable optimizationRunnable = getDefaultStabTypeDetectRunnable(work, simpleVideoParams, forceDetect);
            if (optimizationRunnable != null) {
                optimizationRunnableList.add(optimizationRunnable);
            }
        }
        // Same combination as the image path: steps run in list order, and the first nonzero flag
        // is returned.
        simpleVideoParams.setOptimizationRunnable(() -> {
            for (IOptimizationRunnable optimizationRunnable : optimizationRunnableList) {
                int optimizationFlag = optimizationRunnable.run();
                if (optimizationFlag != 0) {
                    return optimizationFlag;
                }
            }
            return 0;
        });
        return simpleVideoParams;
    }

    /**
     * 默认的stabtype检测线程
     */
    private static IOptimizationRunnable getDefaultStabTypeDetectRunnable(IWork work, IVideoParams videoParams, boolean forceDetect) {
        // Seeds the params with the work's stored stab type, so they hold a value before detection
        // reports one.
        videoParams.setStabType(work.getStabType());
        // The listener reads the stabilizer from the params, and on detection it sets the type and
        // updates the stabilizer for it, so both stay in agreement; forceDetect is passed through
        // unchanged.
        IOptimizationRunnable optimizationRunnable = new StabTypeDetectRunnable(work, new StabTypeDetectRunnable.IStabTypeListener() {
            @Override
            public Stabilizer getStabilizer() {
                return videoParams.getStabilizer();
            }

            @Override
            public void onStabTypeDetected(int stabType) {
                videoParams.setStabType(stabType);
                videoParams.updateStabilizer(stabType);
            }
        }, forceDetect);
        return optimizationRunnable;
    }

    /**
     * 默认的Protectoffset检测线程
     */
    public static IOptimizationRunnable getDefaultProtectOffsetRunnable(IWork work, IVideoParams videoParams) {
        // Any other work returns null, and the caller then adds nothing to its list.
        if (work.getFileType() == FileType.VR360
                && work.hasOffset()
                && CameraType.AKIKO.type.equals(work.getCameraType())) {
            String playerDataString = WorkStatusController.getInstance().queryWorkStatus(work).getPlayerSaveDataString();
            PlayerSaveData data = com.melsatra.insta360.editor.single.player.newPlayer.RecordConvertUtils.string2PlayerSaveData(playerDataString, false);
            if (data == null) {
                // When saved data is missing or fails to parse, data for an unedited work is used
                // instead, so the protector runnable is still created.
                data = EditorParamUtils.createPlayerSaveDataWithoutAnyEdit(work);
            }

            updateImageFusionAndProtectorOffset(data.isProtectOffsetOn(), data.isImageFusionOn(), videoParams);
            return new ProtectorOffsetRunnable(work, enabled -> {
                // Results arriving after the work becomes invalid are dropped.
                if (!work.isValid()) {
                    return;
                }

                boolean imageFusion = videoParams.isImageFusion();
                // As in the image path, a failed protector keeps fusion at its current value.
                updateImageFusionAndProtectorOffset(enabled, enabled ? false : imageFusion, videoParams);
            });
        }
        return null;
    }

    /**
     * 根据PlayerSaveData更新protector和imagefusion
     * @param protectorOffsetOn protector
     * @param imageFusionOn     imagefusion
     * @param videoParams       参数
     */
    public static void updateImageFusionAndProtectorOffset(boolean protectorOffsetOn, boolean imageFusionOn, IVideoParams videoParams) {
        // Both branches set all five fields, so each call fully replaces the earlier stitch state.
        // With the protector on, fusion is forced off whatever imageFusionOn says, and the blend
        // angle is 4 degrees, about 0.0698 rad. With it off, the raw media offset is restored, -1
        // is passed as the blend angle, and fusion follows imageFusionOn.
        if (protectorOffsetOn) {
            videoParams.setOffsetForPlay(PlayerOffsetUtils.convertProtectOffset(videoParams.getAssetInfo(), videoParams.getCameraType(), videoParams.getMediaOffset()));
            videoParams.setBlendAngleRad((float) Math.toRadians(4f));
            videoParams.setColorAdjustEnabled(true);
            videoParams.setDynamicStitch(false);
            videoParams.setImageFusion(false);
        } else {
            videoParams.setOffsetForPlay(videoParams.getMediaOffset());
            videoParams.setBlendAngleRad(-1);
            videoParams.setColorAdjustEnabled(false);
            videoParams.setDynamicStitch(true);
            videoParams.setImageFusion(imageFusionOn);
        }
    }

    /**
     *  根据PlayerSaveData更新protector和imagefusion
     * @param protectorOffsetOn protector
     * @param imageFusionOn     imagefusion
     * @param imageParams       参数
     */
    public static void updateImageFusionAndProtectorOffset(boolean protectorOffsetOn, boolean imageFusionOn, IImageParams imageParams) {
        // Mirrors the video overload field for field for image params, so the two are meant to
        // stay identical.
        if (protectorOffsetOn) {
            imageParams.setOffsetForPlay(PlayerOffsetUtils.convertProtectOffset(imageParams.getAssetInfo(), imageParams.getCameraType(), imageParams.getMediaOffset()));
            imageParams.setBlendAngleRad((float) Math.toRadians(4f));
            imageParams.setColorAdjustEnabled(true);
            imageParams.setDynamicStitch(false);
            imageParams.setImageFusion(false);
        } else {
            imageParams.setOffsetForPlay(imageParams.getMediaOffset());
            imageParams.setBlendAngleRad(-1);
            imageParams.setColorAdjustEnabled(false);
            imageParams.setDynamicStitch(true);
            imageParams.setImageFusion(imageFusionOn);
        }
    }

    /**
     * 从默认PlayerSaveData生成Record时，宽高比，模式一致
     */
    public static PlayStateUtils.IRecordConverter getDefaultRecordConverter(IWork work) {
        // Converts a record from its source ratios to the target screen ratio while keeping the
        // same view constraint, matched by name without regard to case.
        return (sourceRecord, screenRatio, constraintWidthPercentage) -> {
            Constraint fromConstraint = null;
            ConfigManager.ConstraintResult fromResult = ViewModeUtils.getConstraintResult(work, sourceRecord.getRatios());
            // fromConstraint stays null when no constraint in the source ratios has a matching
            // name.
            for (Constraint constraint : fromResult.getList()) {
                if (constraint.getName().equalsIgnoreCase(sourceRecord.getConstraintName())) {
                    fromConstraint = constraint;
                    break;
                }
            }

            Constraint toConstraint = null;
            ConfigManager.ConstraintResult toResult = ViewModeUtils.getConstraintResult(work, screenRatio);
            // toResult may be null; in that case, or when no name matches, the fallback below
            // supplies the target constraint.
            if (toResult != null) {
                for (Constraint constraint : toResult.getList()) {
                    if (constraint.getName().equalsIgnoreCase(sourceRecord.getConstraintName())) {
                        toConstraint = constraint;
                        break;
                    }
                }
            }
            if (toConstraint == null) {
                // The fallback is the default constraint for the first screen ratio listed for the
                // work.
                toConstraint = ViewModeUtils.getConstraintResult(work, ViewModeUtils.getScreenRatioListWithWork(work).get(0)).getDefaultItem();
            }

            // The unqualified RecordConvertUtils here resolves to the class in this package, not
            // the newPlayer one used above to parse save data.
            return RecordConvertUtils.convert(sourceRecord, fromConstraint, toConstraint);
        };
    }

}
