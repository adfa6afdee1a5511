/*
 * Builds the parameters for a multi-clip project from ProjectData. Each project node becomes an
 * EditorVideoParams clip. The cut scene stored on each node except the last joins it to the next
 * clip, so n clips get n − 1 transitions. Project-level background music, screen ratio and the
 * watermark switch are held here beside the clip list, and the setters replace them. clone gives
 * the copy its own lists, so adding, removing or replacing clips or transitions in one project
 * does not affect the other.
 */
package com.melsatra.insta360.editor.single.params;

import android.text.TextUtils;

import com.melsatra.insbase.arlog.Log;
import com.melsatra.insta360.editor.Editor;
import com.melsatra.insta360.editor.model.data.ProjectData;
import com.melsatra.insta360.editor.model.data.ProjectNodeData;
import com.melsatra.insta360.frameworks.ui.player.SimpleBgmWatermarkParams;
import com.melsatra.insta360.frameworks.ui.player.params.CutScene;
import com.melsatra.insta360.frameworks.ui.player.project.IProjectParams;
import com.melsatra.insta360.frameworks.ui.player.project.SimpleProjectParams;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;

import java.util.ArrayList;
import java.util.List;

public class ProjectParams extends SimpleBgmWatermarkParams implements IProjectParams {

    /**
     * One params object per clip, in node order.
     */
    private List<IVideoParams> mVideoParamsList = new ArrayList<>();
    /**
     * Transition i sits between clip i and clip i + 1.
     */
    private List<CutScene> mCutSceneList = new ArrayList<>();
    private boolean mIsWatermarkEnabled;
    private int[] mDisplayRatio;
    private String mBgmUrl;
    private long mBgmDuration, mBgmOffset;
    private float mBgmWeight;

    public ProjectParams(ProjectData projectData) {
        List<ProjectNodeData> projectNodeDataList = projectData.getProjectNodeDataList();
        for (int i = 0; i < projectNodeDataList.size(); i++) {
            ProjectNodeData projectNodeData = projectNodeDataList.get(i);
            mVideoParamsList.add(new EditorVideoParams(projectNodeData));
        }

        // Stops one short of the end. With 3 nodes, the cut scenes from nodes 0 and 1 are kept and
        // the last node's is dropped; with 0 nodes the bound is -1 and nothing is added.
        for (int i = 0; i < projectNodeDataList.size() - 1; i++) {
            ProjectNodeData projectNodeData = projectNodeDataList.get(i);
            mCutSceneList.add(projectNodeData.getCutScene());
        }

        // Read once from the editor dependency; setWatermarkEnabled can change it later.
        mIsWatermarkEnabled = Editor.getInstance().getDependency().isWatermarkEnabled();
        mDisplayRatio = projectData.getScreenRatio();

        // Background music for the whole project, separate from the BGM fields each clip restores
        // from its own save data.
        mBgmUrl = projectData.getBgmData().getBgmUrl();
        mBgmDuration = projectData.getBgmData().getBgmDuration();
        mBgmOffset = projectData.getBgmData().getBgmOffset();
        mBgmWeight = projectData.getBgmData().getBgmWeight();
        // Logs the BGM values at error level on every construction.
        Log.e("ProjectParams", "mBgmUrl:" + mBgmUrl + " mBgmDuration:" + mBgmDuration + " mBgmOffset:" + mBgmOffset + " mBgmWeight" + mBgmWeight);
    }

    @Override
    public List<IVideoParams> getVideoParamsList() {
        return mVideoParamsList;
    }

    @Override
    public List<CutScene> getCutSceneList() {
        return mCutSceneList;
    }

    @Override
    public boolean isWatermarkEnabled() {
        return mIsWatermarkEnabled;
    }

    @Override
    public void setWatermarkEnabled(boolean isWatermarkEnabled) {
        mIsWatermarkEnabled = isWatermarkEnabled;
    }

    @Override
    public String getWatermarkResourcesPath() {
        // Falls back to the dependency's path when the inherited field is unset, passing -100 in
        // place of a work's lens type.
        return mWatermarkResourcesPath != null ? mWatermarkResourcesPath
                : Editor.getInstance().getDependency().getWatermarkResourcesPath(-100);
    }

    @Override
    public void setCutSceneList(List<CutScene> cutSceneList) {
        // Stores the caller's list itself, so later changes to that list show up here; the same
        // holds for setVideoParamsList.
        mCutSceneList = cutSceneList;
    }

    @Override
    public void setVideoParamsList(List<IVideoParams> videoParamsList) {
        mVideoParamsList = videoParamsList;
    }

    /** A copy with its own lists and a clone of each clip's params. */
    @Override
    public ProjectParams clone() {
        try {
            // Only the two lists are replaced below; mDisplayRatio and the BGM fields keep the
            // values super.clone gave them.
            ProjectParams params = (ProjectParams) super.clone();
            params.mCutSceneList = new ArrayList<>(mCutSceneList);
            params.mVideoParamsList = SimpleProjectParams.cloneEach(mVideoParamsList);
            return params;
        } catch (CloneNotSupportedException e) {
            // Turns a CloneNotSupportedException into an AssertionError, so clone declares no
            // checked exception.
            throw new AssertionError(e);
        }
    }

    @Override
    public int[] getScreenRatio() {
        return mDisplayRatio;
    }

    @Override
    public void setScreenRatio(int[] screenRatio) {
        mDisplayRatio = screenRatio;
    }

    @Override
    public String getBgmUrl() {
        return mBgmUrl;
    }

    @Override
    public void setBgmUrl(String bgmUrl) {
        mBgmUrl = bgmUrl;
    }

    @Override
    public long getBgmDuration() {
        return mBgmDuration;
    }

    @Override
    public void setBgmDuration(long bgmDuration) {
        mBgmDuration = bgmDuration;
    }

    @Override
    public long getBgmOffset() {
        return mBgmOffset;
    }

    @Override
    public void setBgmOffset(long bgmOffset) {
        mBgmOffset = bgmOffset;
    }

    @Override
    public float getBgmWeight() {
        return mBgmWeight;
    }

    @Override
    public void setBgmWeight(float bgmWeight) {
        mBgmWeight = bgmWeight;
    }

    @Override
    public boolean containsBgmData() {
        // A URL alone is not enough: a weight of 1.5 or an offset of -1 makes this false, while a
        // duration of 0 still passes.
        return !TextUtils.isEmpty(mBgmUrl)
                && mBgmDuration >= 0
                && mBgmOffset >= 0
                && mBgmWeight >= 0 && mBgmWeight <= 1;
    }
}
