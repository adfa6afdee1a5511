/*
 * Implements the editor's external API by handing work to player activities, parameter builders,
 * the work-status and project repositories and the AI manager. The constructor stores the
 * dependency in the Editor singleton and starts a music query, so Editor's getDependency returns
 * null until one of these objects exists. Media parameters are rebuilt either from a work's
 * resumed saved record or from unedited defaults. For big-boom videos, one video parameter set is
 * made for each stored segment, up to four. Project-usage queries read projects through a database
 * callback and report the outcome to the caller's callback.
 */
package com.melsatra.insta360.editor;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.melsatra.insta360.editor.abseditor.EditableWork;
import com.melsatra.insta360.editor.abseditor.data.DefaultResourceEditor;
import com.melsatra.insta360.editor.abseditor.data.NormalData;
import com.melsatra.insta360.editor.abseditor.explode.BigBoomDbStruct;
import com.melsatra.insta360.editor.fragment.ProjectFragment;
import com.melsatra.insta360.editor.model.ProjectRepository;
import com.melsatra.insta360.editor.model.data.ProjectData;
import com.melsatra.insta360.editor.model.data.ProjectNodeData;
import com.melsatra.insta360.editor.model.music.MusicRepository;
import com.melsatra.insta360.editor.single.model.WorkStatusController;
import com.melsatra.insta360.editor.single.model.data.WorkStatus;
import com.melsatra.insta360.editor.single.player.base.BaseWorkListActivity;
import com.melsatra.insta360.editor.single.player.explode.ExplodeActivity;
import com.melsatra.insta360.editor.single.player.goPlayer.ui.GoPlayerActivity;
import com.melsatra.insta360.editor.single.player.newPlayer.RecordUtils;
import com.melsatra.insta360.editor.single.player.newPlayer.data.PlayerSaveData;
import com.melsatra.insta360.editor.single.player.trimDownload.ui.PreviewTrimPlayerActivity;
import com.melsatra.insta360.editor.single.utils.EditorAppConstants;
import com.melsatra.insta360.editor.single.utils.EditorParamUtils;
import com.melsatra.insta360.editor.single.utils.ViewModeUtils;
import com.melsatra.insta360.editor.smart.choose.ai.AiMgr;
import com.melsatra.insta360.editor.smart.choose.ai.identify.IdentifyResultRepository;
import com.melsatra.insta360.editor.smart.templatelist.SmartTemplateListFragment;
import com.melsatra.insta360.editor.tinyprogram.TinyProgramListFragment;
import com.melsatra.insta360.editor.utils.TrimCopyUtil;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.params.Record;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.frameworks.util.IWorkUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class EditorApiImpl implements IEditorApi {

    private static Logger sLogger = Logger.getLogger(EditorApiImpl.class);

    /**
     * Registers the dependency globally before anything else, because the editor's other code
     * reads it through Editor.getInstance().
     */
    public EditorApiImpl(IEditorDependency dependency) {
        Editor.getInstance().init(dependency);
        MusicRepository.INSTANCE.queryMusics();
    }

    @Override
    public void playGo(Context ctx, IWork work, WorkLocation location, List<IWork> workList, boolean isInProject) {
        BaseWorkListActivity.Companion.launch(ctx, location, work, workList, isInProject, GoPlayerActivity.class);
    }

    @Override
    public void playAkiko(Context ctx, IWork work, WorkLocation location, List<IWork> workList, boolean isInProject) {
        BaseWorkListActivity.Companion.launch(ctx, location, work, workList, isInProject, ExplodeActivity.class);
    }

    @Override
    public boolean isWorkSegmentSelected(IWork work) {
        WorkStatus workStatus = WorkStatusController.getInstance().queryWorkStatus(work);
        // True only when the explode flag is set and the selected-segments string is non-empty;
        // without the flag the segments are not read.
        return workStatus.getExplodeFlag() ? !TextUtils.isEmpty(workStatus.getBigBoomSelectedSegments()) : false;
    }

    @Override
    public IMediaParams resumeMediaParam(IWork iWork, boolean isBigBoomClicked) {
        // Big-boom entry builds from the work's resumed saved record. Otherwise it builds from
        // save data with no edits, and the video builder also gets a true flag. Videos in both
        // branches get the same fixed sharpness.
        if (isBigBoomClicked) {
            if (iWork.isVideo()) {
                IVideoParams videoParams = EditorParamUtils.buildVideoParams(iWork, RecordUtils.resumeRecordSimple(iWork));
                videoParams.setSharpnessIntensity(0.2777778F);
                return videoParams;
            }
            return EditorParamUtils.buildImageParams(iWork, RecordUtils.resumeRecordSimple(iWork));
        } else {
            if (iWork.isVideo()) {
                IVideoParams videoParams = EditorParamUtils.buildVideoParams(iWork, EditorParamUtils
                        .createPlayerSaveDataWithoutAnyEdit(iWork), true);
                videoParams.setSharpnessIntensity(0.2777778F);
                return videoParams;
            }
            return EditorParamUtils.buildImageParams(iWork, EditorParamUtils
                    .createPlayerSaveDataWithoutAnyEdit(iWork));
        }

    }

    @Override
    public List<IMediaParams> resumeMediaParams(IWork iWork, boolean isBigBoomClicked) {
        List<IMediaParams> result = new ArrayList<>();
        // Images, and any request made without big-boom, give a one-element list from
        // resumeMediaParam. A video with no stored segments does the same below.
        if (!isBigBoomClicked || !iWork.isVideo()) {
            result.add(resumeMediaParam(iWork, isBigBoomClicked));
            return result;
        }
        EditableWork editableWork = new EditableWork(iWork, new DefaultResourceEditor());
        BigBoomDbStruct[] boomDbStructs = editableWork.getAiModule().getBigBoomSegments();
        // Sorting a shallow copy leaves the array returned by the AI module in its stored order.
        BigBoomDbStruct[] sortedBoomDbStructs = boomDbStructs == null ? null : boomDbStructs.clone();
        if (sortedBoomDbStructs == null || sortedBoomDbStructs.length == 0) {
            result.add(resumeMediaParam(iWork, isBigBoomClicked));
            return result;
        }
        // Ascending by segment index, so stored indices 3, 1, 2 are processed as 1, 2, 3.
        Arrays.sort(sortedBoomDbStructs, (left, right) -> left.getIndex() - right.getIndex());
        int count = 0;
        for (int i = 0; i < sortedBoomDbStructs.length; i++) {
            // Caps the result at four segments: with six stored, only the four with the lowest
            // indices produce parameters.
            if (count >= 4) {
                break;
            }
            BigBoomDbStruct structNodeModel = sortedBoomDbStructs[i];
            // Every segment starts from the same play save data of the editable work. Then its own
            // section overrides the trim range, and its point list, converted for the current
            // constraint, becomes the viewfinder records.
            IVideoParams videoParams = EditorParamUtils.buildVideoParams(editableWork, ((NormalData)editableWork.edit().persistenceData).getPlaySaveData());
            videoParams.setTrimStart(structNodeModel.getSection().getStart());
            videoParams.setTrimEnd(structNodeModel.getSection().getEnd());
            videoParams.setRecordList(editableWork.getFreeCaptureDataHelper().convertToRecordsForCurrentConstraint(
                    structNodeModel.getPointList(), Record.Type.VIEWFINDER, true));
            videoParams.setSharpnessIntensity(0.2777778F);
            result.add(videoParams);
            count++;
        }
        return result;
    }

    @Override
    public Constraint getExportConstraint(IWork iWork, String viewMode, int[] outputImageSize) {
        return ViewModeUtils.getConstraint(iWork, outputImageSize, viewMode);
    }

    @Override
    public void deleteWorkData(IWork iWork) {
        // Clears both stores for the work: the record file, keyed by the work's name, and its
        // status entry.
        RecordUtils.deleteRecordFile(iWork.getName());
        WorkStatusController.getInstance().deleteWorkStatus(iWork);
    }

    @Override
    public void launchPreviewTrimPlayerActivity(FrameworksActivity ctx, IWork iWork, boolean isHd, int dataKeyType) {
        PreviewTrimPlayerActivity.Companion.launch(ctx, iWork, isHd, dataKeyType);
    }

    @Override
    public FrameworksFragment getProjectFragment() {
        return new ProjectFragment();
    }

    @Override
    public FrameworksFragment getSmartTemplateListFragment() {
        return new SmartTemplateListFragment();
    }

    @Override
    public FrameworksFragment getTinyProgramFragment() {
        return new TinyProgramListFragment();
    }

    @Override
    public void queryIWorkIsInUse(IWork iWork, IWorkInUseCallback callback) {
        // The callback is called exactly once: with true at the first project node whose work
        // matches by IWorkUtils.equal, or with false after every project has been scanned.
        ProjectRepository.INSTANCE.queryFromDb(projectModels -> {
            for (ProjectData projectModel : projectModels) {
                for (ProjectNodeData projectNodeModel : projectModel.getProjectNodeDataList()) {
                    if (IWorkUtils.Companion.equal(iWork, projectNodeModel.getIWork())) {
                        callback.isInUsed(true);
                        return;
                    }
                }
            }
            callback.isInUsed(false);
        });
    }

    @Override
    public void queryIWorkIsInUse(List<IWork> iWorkList, IWorksInUseCallback callback) {
        ProjectRepository.INSTANCE.queryFromDb(projectModels -> {
            // Works on a copy, so the caller's list is untouched. The result is the input works
            // found in some project, kept in input order.
            List<IWork> unmodifyList = new ArrayList<IWork>(iWorkList);
            List<IWork> inProjectList = new ArrayList<>();
            // 找出项目文件中所有作品
            for (ProjectData projectModel : projectModels) {
                for (ProjectNodeData projectNodeModel : projectModel.getProjectNodeDataList()) {
                    inProjectList.add(projectNodeModel.getIWork());
                }
            }
            // Walks backwards so that removing an index does not shift elements not yet visited.
            // Example: [A, B, C] with only B in a project removes C at 2, then A at 0, leaving
            // [B].
            for (int i = unmodifyList.size() - 1; i >= 0; i--) {
                IWork iWork = unmodifyList.get(i);
                boolean contained = false;
                for (IWork inProject : inProjectList) {
                    if (IWorkUtils.Companion.equal(iWork, inProject)) {
                        contained = true;
                        break;
                    }
                }
                if (!contained) {
                    unmodifyList.remove(i);
                }
            }
            callback.isInUsed(unmodifyList);
        });
    }

    @Override
    public void identifyIfNeed(List<IWork> workList, String key) {
        AiMgr.INSTANCE.identifyAlbumIfNeed(workList, key);
    }

    @Override
    public void stopIdentifyIfNeed(String key) {
        AiMgr.INSTANCE.stopIdentifyAlbumIfNeed(key);
    }

    @Override
    public void clearIdentifyResult() {
        // 清除Ai识别结果
        AiMgr.INSTANCE.clearAllIdentifyResult();
    }

    @Override
    public void tryCleanAiAdaptTemplateCache() {
        // 清除智能模板适配缓存
        new IdentifyResultRepository().clearAllTemplateAdaptCache();
    }

    @Override
    public String getEditorDir() {
        // External storage root path followed by the editor's main project directory constant.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + EditorAppConstants.Constants.DIR_MAIN_PROJECT;
    }

    @Override
    public void copyTrimPlaySaveData(IWork srcWork, IWork destWork, long destWorkOffset) {
        if (srcWork.isVideo()) {
            // Loads the destination's extra data before its duration is read below.
            destWork.loadExtraData();
            // The source's saved record is resumed over unedited defaults, so an unedited video
            // reads as trim start 0 and end equal to its duration.
            PlayerSaveData srcSaveData = RecordUtils.resumeRecord(srcWork, EditorParamUtils.createPlayerSaveDataWithoutAnyEdit(srcWork));
            // Copies only when the source is trimmed, meaning the start is not 0 or the end is not
            // the full duration. Untrimmed videos and non-video works leave the destination
            // unchanged.
            if (srcSaveData.getTrimStart() != 0 || srcSaveData.getTrimEnd() != srcWork.getDurationInMs()) {
                // 拷贝截取裁剪的信息
                long srcWorkDuration = destWork.getDurationInMs();
                // The copy window runs from destWorkOffset for the length read from destWork. An
                // offset of 5000 ms and a duration of 12000 ms give 5000 to 17000.
                TrimCopyUtil trimCopyUtil = new TrimCopyUtil(srcWork, destWork, destWorkOffset, destWorkOffset + srcWorkDuration);
                trimCopyUtil.startTrimCopy();
            }
        }
    }

}
