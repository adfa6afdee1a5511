/*
 * Builds a snapshot of one work row once, in the constructor, from the work, its editor data, the
 * repository's star and recycle-bin state, and a selection-index callback. The fields are public
 * and are read directly by the diff callback, which compares them between snapshots to pick rebind
 * payloads. Equality rests on mWork alone, so rows keep their identity while their flags change.
 * The item also derives a display duration and a trimmed flag from the media params.
 */
package com.melsatra.insta360.album.adapter.dateItem;

import androidx.annotation.Nullable;

import com.melsatra.insta360.album.Album;
import com.melsatra.insta360.album.adapter.IDataItem;
import com.melsatra.insta360.album.util.IWorkDataItemHelper;
import com.melsatra.insta360.frameworks.export.task.single.params.image.SimpleExportImageParams;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.repository.IWorkRepository;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;

import java.util.List;

public class WorkDataItem implements IDataItem {

    /**
     * Tags put into diff payload lists so a row can be partly rebound.
     */
    public static final String PAYLOAD_THUMB_CHANGE = "PAYLOAD_THUMB_CHANGE";
    public static final String PAYLOAD_CLICKLISTENER = "PAYLOAD_CLICK";
    public static final String PAYLOAD_LAYOUT = "PAYLOAD_LAYOUT";
    public static final String PAYLOAD_SELECT = "PAYLOAD_SELECT";
    public static final String PAYLOAD_STAR = "PAYLOAD_STAR";
    public static final String PAYLOAD_LOCATION = "PAYLOAD_LOCATION";
    public static final String PAYLOAD_TRIM = "PAYLOAD_TRIM";
    public static final String PAYLOAD_DOWNLOAD_CHANGE = "PAYLOAD_DOWNLOAD_CHANGE";

    public IWork mWork;
    public boolean mUseEdit;
    public int mSelectIndex;

    public boolean mIsSegmentSelected;
    public SimpleExportImageParams mExportImageParams;
    public IMediaParams mMediaParams;
    public List<IVideoParams> mVideoParamss;
    public boolean mIsStar;
    public boolean mIsRecycleBin;
    public boolean mContainLocal;
    public boolean mContainCamera;
    public long mRecycleBinCreateTime;

    /**
     * The listener is called without a null check, so it must be non-null.
     */
    public WorkDataItem(IWork iWork, boolean useEdit, IGetSelectedWorkIndexListener getSelectedWorkIndexListener, long recycleBinCreateTime) {
        this.mWork = iWork;
        mUseEdit = useEdit;
        this.mRecycleBinCreateTime = recycleBinCreateTime;
        IWorkDataItemHelper.WorkEditorData workEditorData = IWorkDataItemHelper.INSTANCE.getWorkEditorData(mWork, useEdit, false);

        if (workEditorData != null) {
            mIsSegmentSelected = workEditorData.isBigBoomSelect();
            mExportImageParams = workEditorData.getExportParams();
            mVideoParamss = workEditorData.getVideoParams();
            mMediaParams = workEditorData.getMediaParams();
        } else {
            // Without editor data, the segment flag comes from the Album dependency and all params
            // stay null. That makes getDurationForDisplay fall back to the work's duration and
            // isTrim return false.
            mIsSegmentSelected = Album.getInstance().getDependency().isWorkSegmentSelected(iWork);
            mExportImageParams = null;
            mVideoParamss = null;
            mMediaParams = null;
        }
        mIsStar = IWorkRepository.INSTANCE.isWorkStar(mWork);
        mIsRecycleBin = IWorkRepository.INSTANCE.isWorkRecycleBin(mWork);
        mSelectIndex = getSelectedWorkIndexListener.getSelectedWorkIndex(mWork);
        // Stored copies let the diff notice a change even when both snapshots share one work
        // object whose live state has since changed.
        mContainLocal = mWork.containLocalWork();
        mContainCamera = mWork.containCameraWork();
    }

    public long getDurationForDisplay(){
        if (mMediaParams != null && mMediaParams instanceof IVideoParams){
            // The trim span divided by 1000 is rounded. For example, start 1200 and end 6700 give
            // 5500, then 5.5, then 6.
            return Math.round((((IVideoParams) mMediaParams).getTrimEnd() - ((IVideoParams) mMediaParams).getTrimStart()) / 1000f);
        } else {
            return mWork.getDurationInS();
        }
    }

    /**
     * Returns true only for video params that start after 0 or end before all three full lengths.
     * For example, start 0, end 8000 and duration 10000 give true, while end 10000 gives false.
     */
    public boolean isTrim(){
        boolean isTrim = false;
        if (mMediaParams != null && mMediaParams instanceof IVideoParams){
            long trimStart = ((IVideoParams) mMediaParams).getTrimStart();
            long trimEnd = ((IVideoParams) mMediaParams).getTrimEnd();
            long duration = ((IVideoParams) mMediaParams).getDurationInMs();
            long originWorkDuration = mWork.getExtraDurationInMs();
            boolean untrimmedEnd = trimEnd == duration || trimEnd == originWorkDuration
                    || trimEnd == ((IVideoParams) mMediaParams).getDurationWhenTrim();
            if (trimStart > 0 || !untrimmedEnd) {
                isTrim = true;
            }
        }
        return isTrim;
    }
    
    @Override
    public int getSelectedIndex() {
        return mSelectIndex;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Compares only mWork, so DiffUtil pairs rows across snapshots even when the star or
        // selection state differs.
        return obj instanceof WorkDataItem && ((WorkDataItem) obj).mWork.equals(this.mWork);
    }

    public interface IGetSelectedWorkIndexListener {
        int getSelectedWorkIndex(IWork iWork);
    }
}
