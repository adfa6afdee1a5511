/*
 * Turns a work and its saved edit state into player parameter objects for still images, single
 * videos, multi-clip projects and explode clips, and builds a default save record for an unedited
 * work. The video path is layered: buildBasicVideoParams copies trim, records, speed sections,
 * background music, dashboard and watermark settings onto params from ParamsCreator, and the
 * public overloads then add screen ratio and view-mode constraint. The createType overload also
 * checks the saved ratio and view mode against the configured lists and finally runs updateByPov.
 * Project builders call a video builder once per clip and collect cut scenes beside them. Work
 * status is read from the WorkStatusController singleton and watermark settings from the Editor
 * dependency.
 */
package com.melsatra.insta360.editor.single.utils;

import com.melsatra.insta360.editor.Editor;
import com.melsatra.insta360.editor.abseditor.BgmStruct;
import com.melsatra.insta360.editor.abseditor.EditableWork;
import com.melsatra.insta360.editor.abseditor.data.NormalData;
import com.melsatra.insta360.editor.abseditor.explode.BigBoomDbStruct;
import com.melsatra.insta360.editor.abseditor.freecapture.PointData;
import com.melsatra.insta360.editor.config.fovdis.ConfigManager;
import com.melsatra.insta360.editor.fragment.utils.remote.RemoteProjectHelper;
import com.melsatra.insta360.editor.model.data.ProjectData;
import com.melsatra.insta360.editor.model.data.ProjectNodeData;
import com.melsatra.insta360.editor.single.model.WorkStatusController;
import com.melsatra.insta360.editor.single.model.data.WorkStatus;
import com.melsatra.insta360.editor.single.optimize.PlayerOffsetUtils;
import com.melsatra.insta360.editor.single.optimize.ProtectorOffsetRunnable;
import com.melsatra.insta360.editor.single.optimize.WorkOptimizeUtilsKt;
import com.melsatra.insta360.editor.single.player.newPlayer.RecordConvertUtils;
import com.melsatra.insta360.editor.single.player.newPlayer.data.PlayerSaveData;
import com.melsatra.insta360.frameworks.camera.CameraType;
import com.melsatra.insta360.frameworks.model.FileType;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint;
import com.melsatra.insta360.frameworks.ui.player.image.IImageParams;
import com.melsatra.insta360.frameworks.ui.player.listener.IOptimizationRunnable;
import com.melsatra.insta360.frameworks.ui.player.listener.IWatermarkRectCalculator;
import com.melsatra.insta360.frameworks.ui.player.params.CutScene;
import com.melsatra.insta360.frameworks.ui.player.params.Record;
import com.melsatra.insta360.frameworks.ui.player.params.UnitSystem;
import com.melsatra.insta360.frameworks.ui.player.project.IProjectParams;
import com.melsatra.insta360.frameworks.ui.player.project.SimpleProjectParams;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stateless static helpers; every builder returns a new params object and none keeps a reference
 * to it afterwards.
 */
public class EditorParamUtils {

    /**
     * A still image played as video is given 30 fps and a 10 000 ms timeline ending at 5 000 ms;
     * the float literal is widened to double.
     */
    private static final double IMAGE_TO_VIDEO_FPS = 30f;
    private static final int IMAGE_TO_VIDEO_DURATION_IN_MS = 10 * 1000; // 10s
    /**
     * In buildBasicVideoParams this trim end is overwritten by the saved trim end a few lines
     * later, so there only the fps and duration stay in effect.
     */
    private static final int IMAGE_TO_VIDEO_TRIM_END = 5 * 1000; // 5.0s
    // 导出锐化强度
    public static final float EXPORT_SHARP_INTENSITY = 5 / 18.f;

    // 创建未做任何编辑的默认保存数据
    @Deprecated
    public static PlayerSaveData createPlayerSaveDataWithoutAnyEdit(IWork work) {
        // Version 13 is written as is; the trim spans the whole work, so trimEnd and
        // durationWhenTrim both equal the work's duration.
        PlayerSaveData playerSaveData = new PlayerSaveData();
        playerSaveData.setVersion(13);
        playerSaveData.setTrimStart(0);
        playerSaveData.setTrimEnd(work.getDurationInMs());
        playerSaveData.setDurationWhenTrim(work.getDurationInMs());
        List<int[]> screenRatioList = ViewModeUtils.getScreenRatioListWithWork(work);
        // With a null or empty ratio list, screen ratio and view-mode name keep the PlayerSaveData
        // defaults; otherwise the first ratio and its default constraint's name are used.
        if (null != screenRatioList && screenRatioList.size() > 0) {
            playerSaveData.setScreenRatio(screenRatioList.get(0));
            ConfigManager.ConstraintResult constraintResult = ViewModeUtils.getConstraintResult(work, screenRatioList.get(0));
            if (null != constraintResult) {
                playerSaveData.setViewModeName(constraintResult.getDefaultItem().getName());
            }
        }
        playerSaveData.setRecordList(new ArrayList<>());
        playerSaveData.setSpeedSectionList(new ArrayList<>());
        playerSaveData.setFloatTextDataList(new ArrayList<>());
        playerSaveData.setBgmUrl("");
        playerSaveData.setBgmWeight(0);
        playerSaveData.setBgmOffset(0);
        playerSaveData.setBgmDuration(-1);
        playerSaveData.setMotionBlur(true);
        playerSaveData.setDrifferOptimize(false);
        playerSaveData.setSourceVolume(1.0f);
        // 初始化仪表盘参数
        playerSaveData.setDashBoardSpeedOn(false);
        playerSaveData.setDashBoardElevationOn(false);
        playerSaveData.setDashBoardDirectionOn(false);
        playerSaveData.setDashBoardDistanceOn(false);
        playerSaveData.setDashBoardGradeOn(false);
        playerSaveData.setDashBoardTrackOn(false);
        playerSaveData.setDashBoardUnitSystem(UnitSystem.METRIC);

        // 保护摄影 和 图像融合 特殊处理
        WorkStatus workStatus = WorkStatusController.getInstance().queryWorkStatus(work);
        // Of the stored save string, only the protect-offset and image-fusion flags are carried
        // over; if parsing yields null, both stay at their defaults.
        PlayerSaveData saveData = RecordConvertUtils.string2PlayerSaveData(workStatus.getPlayerSaveDataString(), false);
        if (null != saveData) {
            playerSaveData.setProtectOffsetOn(saveData.isProtectOffsetOn());
            playerSaveData.setImageFusionOn(saveData.isImageFusionOn());
        }

        return playerSaveData;
    }

    // 构造图片播放参数
    public static IImageParams buildImageParams(IWork work, PlayerSaveData playerSaveData) {
        // 1. IParams
        IImageParams imageParams = ParamsCreator.createImageParams(work);

        // 2. 创建 定制信息
        imageParams.setLogoInfo(Editor.getInstance().getDependency().getLogoInfo());
        // The calculator is a fresh instance per call; its output depends only on the sizes passed
        // in.
        imageParams.setWatermarkEnabled(Editor.getInstance().getDependency().isWatermarkEnabled());
        imageParams.setWatermarkRectCalculator(getWatermarkRectCalculator());
        imageParams.setWatermarkResourcesPath(Editor.getInstance().getDependency().getWatermarkResourcesPath(work.getCameraLensType()));

        // 3. 优化 偏移
        WorkStatus workStatus = WorkStatusController.getInstance().queryWorkStatus(work);
        // The optimized file is looked up from the seamless, HDR and super-night flags plus the
        // work's offset convert states, and only the first path of the returned array is played;
        // without one, the URL at the work's current index is used.
        if (WorkOptimizeUtilsKt.isOptimizedFileExist(work, workStatus.isSeamlessOn(), workStatus.isHdrOn(), workStatus.isSuperNightOn(), work.getOffsetConvertStates())) {
            String path = WorkOptimizeUtilsKt.getOptimizedFilePath(work, workStatus.isSeamlessOn(), workStatus.isHdrOn(), workStatus.isSuperNightOn(), work.getOffsetConvertStates())[0];
            imageParams.setUrlsForPlay(path);
        } else {
            imageParams.setUrlsForPlay(work.getUrls()[work.getIndex()]);
        }

        // 无缝拼接开启时清空偏移
        if (workStatus.isSeamlessOn()) {
            // The offset is cleared whenever seamless is on, whichever file was chosen above.
            imageParams.setOffsetForPlay(null);
        }

        // 4. 屏幕比例
        if (!Arrays.equals(playerSaveData.getScreenRatio(), new int[]{-1, -1})) {
            imageParams.setScreenRatio(playerSaveData.getScreenRatio());
        }
        // 5. ViewMode
        final Constraint constraint = ViewModeUtils.getConstraint(work, playerSaveData.getScreenRatio(), playerSaveData.getViewModeName());
        if (null != constraint) {
            imageParams.setConstraint(constraint);
        }

        return imageParams;
    }

    /**
     * Keeps subtitles; same as calling the three-argument overload with false.
     */
    public static IVideoParams buildVideoParams(IWork work, PlayerSaveData playerSaveData) {
        return buildVideoParams(work, playerSaveData, false);
    }

    // 构造视频播放参数
    public static IVideoParams buildVideoParams(IWork work, PlayerSaveData playerSaveData, boolean removeSubtitles) {

        // Unlike the createType overload, this path does not check the ratio against the
        // configured list and does not call updateByPov, so stabilization and optimization stay as
        // ParamsCreator set them.
        IVideoParams videoParams = buildBasicVideoParams(work, playerSaveData, removeSubtitles);
        // 设置屏幕宽高比
        if (!Arrays.equals(playerSaveData.getScreenRatio(), new int[]{-1, -1})) {
            videoParams.setScreenRatio(playerSaveData.getScreenRatio());
        }

        // ViewMode
        final Constraint constraint = ViewModeUtils.getConstraint(work, playerSaveData.getScreenRatio(), playerSaveData.getViewModeName());
        if (null != constraint) {
            videoParams.setConstraint(constraint);
        }

        return videoParams;
    }

    // 根据工程节点构造视频播放参数
    public static IVideoParams buildVideoParams(ProjectNodeData projectNodeData) {
        // The node's create type is passed on as the pov value that updateByPov switches on.
        return buildVideoParams(projectNodeData.iWork, projectNodeData.playSaveData, projectNodeData.getCreateType());
    }

    // 根据保存参数和创建类型构造视频播放参数
    public static IVideoParams buildVideoParams(IWork work, PlayerSaveData playerSaveData, int createType) {
        // 基础信息
        IVideoParams videoParams = buildBasicVideoParams(work, playerSaveData);
        // For the image named default_project.jpg, the 10 s image timeline is replaced by the
        // work's own duration, and that duration also overrides the saved trim end; for example, a
        // 3 000 ms work gets duration 3 000 and trimEnd 3 000.
        if (!videoParams.isVideo() && videoParams.getName().equals("default_project.jpg")) {
            videoParams.setDurationInMs(work.getDurationInMs());
            videoParams.setTrimEnd(work.getDurationInMs());
        }
        // 设置显示屏横竖比例
        if (videoParams.getFileType() != FileType.UNPANORAMA) {
            // 根据ViewMode和屏幕比例，从ViewMode列表中选出当前的ViewMode
            int[] screenRatio = playerSaveData.getScreenRatio();
            // A saved ratio missing from the configured list falls back to the first entry: saved
            // {4, 3} with list [{16, 9}, {9, 16}] resolves to {16, 9}.
            List<int[]> screenRatioList = ViewModeUtils.getScreenRatioListWithWork(work);
            int[] tmpRatio = screenRatioList.get(0);
            for (int[] ratio : screenRatioList) {
                if (Arrays.equals(ratio, screenRatio)) {
                    tmpRatio = screenRatio;
                    break;
                }
            }
            screenRatio = tmpRatio;
            // The saved view-mode name is matched case-insensitively against the constraints for
            // the resolved ratio; with no match, the ratio's default constraint is kept.
            ConfigManager.ConstraintResult constraintResult = ViewModeUtils.getConstraintResult(work, screenRatio);
            List<Constraint> constraints = constraintResult.getList();
            Constraint constraint = constraintResult.getDefaultItem();
            for (Constraint item : constraints) {
                if (item.getName().equalsIgnoreCase(playerSaveData.getViewModeName())) {
                    constraint = item;
                    break;
                }
            }
            videoParams.setConstraint(constraint);
            // VR360 works get the constraint but no constraint ratio.
            if (videoParams.getFileType() != FileType.VR360) {
                videoParams.setConstraintRatio(screenRatio);
            }
        }
        // The screen ratio comes straight from the save data, not the resolved fallback, so it can
        // differ from the constraint ratio set above.
        videoParams.setScreenRatio(playerSaveData.getScreenRatio());
        videoParams.setRotateScreenRatioEnabled(false);
        // Runs last so the stabilization type and optimization runnable it sets override
        // everything built before.
        updateByPov(work, videoParams, createType, playerSaveData.getStabType());
        return videoParams;
    }

    /**
     * Only VR360 works are touched; for any other file type the params are returned unchanged.
     */
    private static void updateByPov(IWork work, IVideoParams videoParams, int pov, int saveStabType) {
        if (work.getFileType() == FileType.VR360) {
            // The existing runnable is only checked for presence; the replacement chain holds just
            // a ProtectorOffsetRunnable, and stays null when no runnable existed.
            IOptimizationRunnable optimizationRunnable = videoParams.getOptimizationRunnable();
            IOptimizationRunnable nextOptimizationRunnable = null;
            if (null != optimizationRunnable) {
                final List<IOptimizationRunnable> runnables = new ArrayList<>();
                // The callback re-applies the protect-offset settings each time it fires, skipping
                // invalid works. When on, it sets the converted offset, a 4 degree blend angle in
                // radians (about 0.0698), colour adjustment and static stitching, with fusion off.
                // When off, it sets the media offset, blend angle -1, no colour adjustment and
                // dynamic stitching.
                runnables.add(new ProtectorOffsetRunnable(work, protectOffset -> {
                    if (!work.isValid()) {
                        return;
                    }
                    if (protectOffset) {
                        videoParams.setOffsetForPlay(PlayerOffsetUtils.convertProtectOffset(videoParams.getAssetInfo(), videoParams.getCameraType(), videoParams.getMediaOffset()));
                        videoParams.setBlendAngleRad((float) Math.toRadians(4));
                        videoParams.setColorAdjustEnabled(true);
                        videoParams.setDynamicStitch(false);
                        videoParams.setImageFusion(false);
                    } else {
                        videoParams.setOffsetForPlay(videoParams.getMediaOffset());
                        videoParams.setBlendAngleRad(-1);
                        videoParams.setColorAdjustEnabled(false);
                        videoParams.setDynamicStitch(true);
                        // Fusion keeps its current value, as in ParamsCreator.
                    }
                }));
                // 依次执行优化任务，遇到非0结果立即返回
                nextOptimizationRunnable = () -> {
                    for (IOptimizationRunnable item : runnables) {
                        int ret = item.run();
                        if (ret != 0) {
                            return ret;
                        }
                    }
                    return 0;
                };
            }

            // 按创建类型设置防抖类型和镜头朝向
            if (pov == 3) {
                videoParams.setStabType(0);
                videoParams.setCameraFacing(-1);
            } else if (pov == 4) {
                videoParams.setStabType(0);
                videoParams.setCameraFacing(-1);
            } else if (pov == 2) {
                videoParams.setStabType(2);
                videoParams.setCameraFacing(0);
            } else if (pov == 1) {
                videoParams.setStabType(2);
                videoParams.setCameraFacing(1);
            } else if (pov == 5 || pov == 6) {
                videoParams.setStabType(0);
                videoParams.setCameraFacing(-1);
            } else {
                videoParams.setCameraFacing(-1);
            }

            // The runnable is swapped unless pov is 0 and the saved stabilization type is -2. For
            // pov 0 with -2 the ParamsCreator runnable and stabilization type survive; in every
            // other case a null chain clears the runnable.
            if (pov != 0 || saveStabType != -2) {
                videoParams.setOptimizationRunnable(nextOptimizationRunnable);
            }
            // A saved stabilization type other than -2 beats the pov choice: pov 2 with saved 1
            // ends with stabilization 1.
            if (saveStabType != -2) {
                videoParams.setStabType(saveStabType);
            }
        }
    }

    private static IVideoParams buildBasicVideoParams(IWork work, PlayerSaveData playerSaveData) {
        return buildBasicVideoParams(work, playerSaveData, false);
    }

    // 构造基础视频播放参数
    private static IVideoParams buildBasicVideoParams(IWork work, PlayerSaveData playerSaveData, boolean removeSubtitles) {
        // The three true flags and removeSubtitles go straight to ParamsCreator; everything after
        // this line overwrites its fields from the save data.
        IVideoParams videoParams = ParamsCreator.createVideoParams(work, true, true, true, removeSubtitles);

        if (!videoParams.isVideo()) {
            videoParams.setFps(IMAGE_TO_VIDEO_FPS);
            videoParams.setDurationInMs(IMAGE_TO_VIDEO_DURATION_IN_MS);
            videoParams.setTrimEnd(IMAGE_TO_VIDEO_TRIM_END);
        }

        videoParams.setMotionBlur(playerSaveData.isMotionBlur());
        videoParams.setDrifterOptimize(playerSaveData.isDrifferOptimize());
        videoParams.setSourceVolume(playerSaveData.getSourceVolume());
        videoParams.setFrameCount(playerSaveData.getFrameCount());
        videoParams.setFitMode(playerSaveData.getFitMode());
        videoParams.setRecordList(playerSaveData.getRecordList());
        videoParams.setTrimStart(playerSaveData.getTrimStart());
        videoParams.setTrimEnd(playerSaveData.getTrimEnd());

        videoParams.setBgmUrl(playerSaveData.getBgmUrl());
        videoParams.setBgmDuration(playerSaveData.getBgmDuration());
        videoParams.setBgmWeight(playerSaveData.getBgmWeight());
        videoParams.setBgmOffset(playerSaveData.getBgmOffset());
        videoParams.setSpeedSectionList(playerSaveData.getSpeedSectionList());
        videoParams.setFloatTextDataList(playerSaveData.getFloatTextDataList());

        videoParams.setDashBoardSpeedOn(playerSaveData.isDashBoardSpeedOn());
        videoParams.setDashBoardElevationOn(playerSaveData.isDashBoardElevationOn());
        videoParams.setDashBoardDirectionOn(playerSaveData.isDashBoardDirectionOn());
        videoParams.setDashBoardDistanceOn(playerSaveData.isDashBoardDistanceOn());
        videoParams.setDashBoardGradeOn(playerSaveData.isDashBoardGradeOn());
        videoParams.setDashBoardTrackOn(playerSaveData.isDashBoardTrackOn());

        videoParams.setDashBoardUnitSystem(playerSaveData.getDashBoardUnitSystem());
        // 创建 定制信息
        videoParams.setWatermarkEnabled(Editor.getInstance().getDependency().isWatermarkEnabled());
        videoParams.setWatermarkRectCalculator(getWatermarkRectCalculator());
        videoParams.setWatermarkResourcesPath(Editor.getInstance().getDependency().getWatermarkResourcesPath(work.getCameraLensType()));

        // The duration recorded at trim time is copied separately from the trim bounds.
        videoParams.setDurationWhenTrim(playerSaveData.getDurationWhenTrim());

        // Speed comes from the work's frame rate, not from the save data; see getSpeedFactor.
        videoParams.setSpeedFactor(getSpeedFactor(work));

        // 保护摄影
        if (work.getFileType() == FileType.VR360 && work.hasOffset() && CameraType.AKIKO.type.equals(work.getCameraType())) {
            if (playerSaveData.isProtectOffsetOn()) {
                videoParams.setOffsetForPlay(PlayerOffsetUtils.convertProtectOffset(videoParams.getAssetInfo(), videoParams.getCameraType(), videoParams.getMediaOffset()));
                videoParams.setBlendAngleRad((float) Math.toRadians(4));
                videoParams.setColorAdjustEnabled(true);
                videoParams.setDynamicStitch(false);
                videoParams.setImageFusion(false);
            } else {
                videoParams.setOffsetForPlay(videoParams.getMediaOffset());
                videoParams.setBlendAngleRad(-1);
                videoParams.setColorAdjustEnabled(false);
                videoParams.setDynamicStitch(true);
                videoParams.setImageFusion(playerSaveData.isImageFusionOn());
            }
        }

        return videoParams;
    }

    // 构造工程播放参数
    public static IProjectParams buildProjectParams(ProjectData projectData) {

        // Every value below is read from the data returned by RemoteProjectHelper, not from the
        // projectData argument directly.
        ProjectData remotePreviewData = RemoteProjectHelper.INSTANCE.createFakeProjectData(projectData);

        IProjectParams params = new SimpleProjectParams();
        params.setScreenRatio(remotePreviewData.getScreenRatio());

        // 1.设置背景音乐
        params.setBgmUrl(remotePreviewData.getBgmData().getBgmUrl());
        params.setBgmDuration(remotePreviewData.getBgmData().getBgmDuration());
        params.setBgmOffset(remotePreviewData.getBgmData().getBgmOffset());
        params.setBgmWeight(remotePreviewData.getBgmData().getBgmWeight());
        // 2.设置工程信息,定制化信息
        params.setWatermarkEnabled(Editor.getInstance().getDependency().isWatermarkEnabled());
        params.setWatermarkRectCalculator(getWatermarkRectCalculator());
        // The watermark path is requested with lens type -100 instead of a lens type taken from
        // any clip.
        params.setWatermarkResourcesPath(Editor.getInstance().getDependency().getWatermarkResourcesPath(-100));

        // 3.设置工程的视频列表
        List<ProjectNodeData> nodeDatas = remotePreviewData.getProjectNodeDataList();
        List<IVideoParams> videoParamsList = new ArrayList<>();
        // Each clip goes through the createType overload, so it gets ratio checking and
        // updateByPov, plus the fixed sharpness value.
        for (int j = 0; j < nodeDatas.size(); j++) {
            ProjectNodeData nodeData = nodeDatas.get(j);
            IVideoParams videoParams = EditorParamUtils.buildVideoParams(nodeData);
            videoParams.setSharpnessIntensity(EXPORT_SHARP_INTENSITY);
            videoParamsList.add(videoParams);
        }
        params.setVideoParamsList(videoParamsList);

        // 4.设置转场信息
        List<CutScene> cutScenes = new ArrayList<>();
        // For n clips there are n - 1 cut scenes, one per gap, taken from every clip but the last.
        // With no clips the bound is -1 and the list stays empty.
        for (int j = 0; j < nodeDatas.size() - 1; j++) {
            cutScenes.add(nodeDatas.get(j).getCutScene());
        }
        params.setCutSceneList(cutScenes);

        return params;
    }

    //爆炸构建视频参数
    public static IVideoParams buildExplodeVideoParams(EditableWork editableWork, PlayerSaveData playerSaveData) {

        // Built directly from the editable work: motion blur, background music, screen ratio and
        // constraint come from it, while the remaining settings come from the save data. No trim
        // start, record list or speed sections are copied.
        IVideoParams videoParams = ParamsCreator.createVideoParams(editableWork);

        // When this is called outside buildExplodeProjectParams, an image keeps the 5 000 ms trim
        // end because nothing overwrites it here.
        if (!videoParams.isVideo()) {
            videoParams.setFps(IMAGE_TO_VIDEO_FPS);
            videoParams.setDurationInMs(IMAGE_TO_VIDEO_DURATION_IN_MS);
            videoParams.setTrimEnd(IMAGE_TO_VIDEO_TRIM_END);
        }

        videoParams.setMotionBlur(editableWork.isMotionBlur());
        videoParams.setDrifterOptimize(playerSaveData.isDrifferOptimize());
        videoParams.setSourceVolume(playerSaveData.getSourceVolume());
        videoParams.setFrameCount(playerSaveData.getFrameCount());
        videoParams.setFitMode(playerSaveData.getFitMode());

        BgmStruct bgmStruct = editableWork.getCurBgm();
        videoParams.setBgmUrl(bgmStruct.getUrl());
        videoParams.setBgmDuration(bgmStruct.getDuration());
        videoParams.setBgmWeight(bgmStruct.getWeight());
        videoParams.setBgmOffset(bgmStruct.getOffset());

        videoParams.setFloatTextDataList(playerSaveData.getFloatTextDataList());
        videoParams.setWatermarkEnabled(Editor.getInstance().getDependency().isWatermarkEnabled());
        videoParams.setWatermarkRectCalculator(getWatermarkRectCalculator());
        videoParams.setWatermarkResourcesPath(Editor.getInstance().getDependency().getWatermarkResourcesPath(editableWork.getCameraLensType()));

        videoParams.setSpeedFactor(getSpeedFactor(editableWork));
        videoParams.setScreenRatio(editableWork.getRatio().toArray());
        videoParams.setSharpnessIntensity(EXPORT_SHARP_INTENSITY);
        // A null constraint leaves whatever ParamsCreator set.
        Constraint constraint = editableWork.getConstraint();
        if(null != constraint){
        videoParams.setConstraint(constraint);}
        return videoParams;
    }

    /**
     * Builds one clip per struct, each from the same work and save data, differing only in trim
     * section and records. It appends one NONE cut scene per clip, so n clips give n cut scenes,
     * whereas buildProjectParams gives n - 1.
     */
    public static IProjectParams buildExplodeProjectParams(EditableWork editableWork, BigBoomDbStruct[] bigBoomDbStructs) {
        IProjectParams params = new SimpleProjectParams();
        params.setWatermarkEnabled(Editor.getInstance().getDependency().isWatermarkEnabled());
        params.setWatermarkRectCalculator(getWatermarkRectCalculator());
        params.setWatermarkResourcesPath(Editor.getInstance().getDependency().getWatermarkResourcesPath(editableWork.getCameraLensType()));
        List<IVideoParams> videoParamsList = new ArrayList<>();
        List<CutScene> cutScenes = new ArrayList<>();
        for (BigBoomDbStruct bigBoomDbStruct : bigBoomDbStructs) {
            PlayerSaveData playerSaveData = ((NormalData) editableWork.edit().persistenceData).getPlaySaveData();
            IVideoParams videoParams = buildExplodeVideoParams(editableWork, playerSaveData);
            List<PointData> pointDataList = bigBoomDbStruct.getPointList();
            // The struct's points are turned into VIEWFINDER records for the work's current
            // constraint; they replace the record list for this clip only.
            List<Record> recordList = editableWork.getFreeCaptureDataHelper().convertToRecordsForCurrentConstraint(pointDataList, Record.Type.VIEWFINDER, true);
            videoParams.setTrimStart(bigBoomDbStruct.getSection().getStart());
            videoParams.setTrimEnd(bigBoomDbStruct.getSection().getEnd());
            videoParams.setRecordList(recordList);
            videoParamsList.add(videoParams);
            cutScenes.add(new CutScene(CutScene.Type.NONE));
            // Project music is taken from the save data and rewritten on every pass, so the last
            // struct's pass decides it. With an empty array it is never set, and each clip's own
            // music still comes from getCurBgm.
            params.setBgmUrl(playerSaveData.getBgmUrl());
            params.setBgmDuration(playerSaveData.getBgmDuration());
            params.setBgmWeight(playerSaveData.getBgmWeight());
            params.setBgmOffset(playerSaveData.getBgmOffset());
        }
        params.setVideoParamsList(videoParamsList);
        params.setCutSceneList(cutScenes);
        return params;
    }

    /**
     * Frame rates are tested from highest to lowest: a video for which isFps(200) holds plays at
     * 0.125, and one matching 120 or 100 plays at 0.25. Any other video, and every non-video, gets
     * 1.
     */
    public static float getSpeedFactor(IWork work) {
        if (work.isVideo()) {
            if (work.isFps(200)) {
                return 0.125f;
            } else if (work.isFps(120)) {
                return 0.25f;
            } else if (work.isFps(100)) {
                return 0.25f;
            }
        }

        return 1f;
    }

    /**
     * Returns [width, height, paddingRight, paddingBottom]. Sizes scale against a 1792 base, and
     * the integer halving keeps the paddings and width even. For a 1080x1920 view, paddingRight =
     * round(30.13) = 30 and paddingBottom = round(49.29) = 49, made even as 48.
     */
    private static IWatermarkRectCalculator getWatermarkRectCalculator() {
        return new IWatermarkRectCalculator() {
            @Override
            public float[] getWatermarkRect(int viewWidth, int viewHeight, int imageWidth, int imageHeight) {
                final float baseSize = 1792.0f;
                final float basePaddingRight = 50;
                final float basePaddingBottom = 46;
                final float baseWidth = 752.64f;
                float width = viewWidth;
                int paddingRight = Math.round(basePaddingRight * width / baseSize) / 2 * 2;
                float height = viewHeight;
                int paddingBottom = Math.round(basePaddingBottom * height / baseSize) / 2 * 2;

                double viewportRatio = width / height;
                int halfWatermarkWidth;
                // Together the two tests accept view ratios strictly between 0.5583 and 0.5677.
                // For 1080x1920 (0.5625) the half width is round(453.6) / 2 = 227, giving a width
                // of 454.
                if ((viewportRatio > 0.55833 && viewportRatio <= 0.5625)
                        || (viewportRatio < 0.5677 && viewportRatio > 0.5583)) { // 约 9:16
                    halfWatermarkWidth = Math.round(width * baseWidth / baseSize) / 2;
                } else {
                    double revertViewportRatio = height / width;
                    // The ratio test covers height/width in (1.495, 1.5]. The integer test holds
                    // when width:height is exactly 3:4, for example 900x1200. Any other shape uses
                    // the 430 base: a 1920x1080 view gets round(460.71) / 2 = 230, giving a width
                    // of 460.
                    if ((revertViewportRatio > 1.495 && revertViewportRatio <= 1.5) //3:2
                            || viewHeight == viewWidth // 1:1
                            || viewWidth * 4 == viewHeight * 3) { // 4:3
                        halfWatermarkWidth = Math.round(width * baseWidth / baseSize) / 2;
                    } else {
                        halfWatermarkWidth = Math.round(width * 430.0f / baseSize) / 2;
                    }
                }
                float watermarkWidth = halfWatermarkWidth * 2;
                // Height follows the image's aspect and is rounded to even: width 454 with a
                // 200x100 image gives round(227) = 227, made even as 226.
                float watermarkHeight = Math.round(1.0f * watermarkWidth * imageHeight / imageWidth) / 2 * 2;

                return new float[]{watermarkWidth, watermarkHeight, paddingRight, paddingBottom};
            }
        };
    }

    /**
     * The view mode a work opens in when nothing was saved: its first configured screen ratio
     * (16:9 when it has none) with that ratio's default constraint.
     */
    public static com.melsatra.insta360.frameworks.ui.player.params.ViewMode getViewModeDefault(IWork work) {
        List<int[]> ratios = ViewModeUtils.getScreenRatioListWithWork(work);
        int[] ratio = ratios.isEmpty() ? new int[]{16, 9} : ratios.get(0);
        // The constraint comes from tryGetConstraint, not from the ConfigManager default item used
        // by createPlayerSaveDataWithoutAnyEdit.
        Constraint constraint = com.melsatra.insta360.editor.project.data.ProjectDataExtKt.tryGetConstraint(work, ratio);
        return new com.melsatra.insta360.frameworks.ui.player.params.ViewMode(ratio, constraint);
    }
}
