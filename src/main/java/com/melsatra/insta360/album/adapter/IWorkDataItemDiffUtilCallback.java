/*
 * Holds the old and new snapshots of album rows that RecyclerView's DiffUtil compares to work out
 * minimal updates. Callers hand over each fresh list through setDatas, which moves the previous
 * new list into the old slot, and then run the diff. Rows match by IDataItem.equals; when both
 * rows are WorkDataItem, their fields are compared one by one, and getChangePayload returns tags
 * naming which parts of the row need rebinding.
 */
package com.melsatra.insta360.album.adapter;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import com.melsatra.insta360.album.adapter.dateItem.WorkDataItem;

import java.util.ArrayList;
import java.util.List;

public class IWorkDataItemDiffUtilCallback extends DiffUtil.Callback {

    public List<IDataItem> mOldDataItems = new ArrayList<>();
    public List<IDataItem> mNewDataItems = new ArrayList<>();

    /**
     * The previous new list is copied into a fresh ArrayList, but the given list is stored by
     * reference, so the caller should not change it while a diff runs. On the first call the old
     * list is empty, so every row is reported as inserted.
     */
    public void setDatas(List<IDataItem> dataItems) {
        mOldDataItems = new ArrayList<>();
        mOldDataItems.addAll(mNewDataItems);
        mNewDataItems = dataItems;
    }

    @Override
    public int getOldListSize() {
        return mOldDataItems.size();
    }

    @Override
    public int getNewListSize() {
        return mNewDataItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Delegates to each item's equals, so a WorkDataItem matches any row with an equal mWork,
        // and a placeholder matches any instance of its own class.
        return mOldDataItems.get(oldItemPosition).equals(mNewDataItems.get(newItemPosition));
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        IDataItem oldData = mOldDataItems.get(oldItemPosition);
        IDataItem newData = mNewDataItems.get(newItemPosition);
        if (oldData instanceof WorkDataItem && newData instanceof WorkDataItem) {
            WorkDataItem oldWorkData = (WorkDataItem) oldData;
            WorkDataItem newWorkData = (WorkDataItem) newData;
            // The params fields are compared with ==, so a rebuilt params object counts as a
            // change even if its values are equal. Position equality is part of the test, so a row
            // that only moved is still reported as changed and gets the layout tag.
            return newWorkData.mWork.equals(oldWorkData.mWork)
                    && newWorkData.getSelectedIndex() == oldWorkData.getSelectedIndex()
                    && newWorkData.mIsStar == oldWorkData.mIsStar
                    && oldItemPosition == newItemPosition
                    && newWorkData.mWork.containLocalWork() == oldWorkData.mWork.containLocalWork()
                    && newWorkData.mWork.containCameraWork() == oldWorkData.mWork.containCameraWork()
                    && newWorkData.mContainCamera == oldWorkData.mContainCamera
                    && newWorkData.mContainLocal == oldWorkData.mContainLocal
                    && newWorkData.mIsRecycleBin == oldWorkData.mIsRecycleBin
                    && newWorkData.mVideoParamss == oldWorkData.mVideoParamss
                    && newWorkData.mMediaParams == oldWorkData.mMediaParams;
        } else {
            // Non-work rows compare by equals, so class-equal placeholders are never reported as
            // changed.
            return newData.equals(oldData);
        }
    }

    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        IDataItem oldData = mOldDataItems.get(oldItemPosition);
        IDataItem newData = mNewDataItems.get(newItemPosition);
        if (oldData instanceof WorkDataItem && newData instanceof WorkDataItem){
            WorkDataItem oldWorkData = (WorkDataItem) oldData;
            WorkDataItem newWorkData = (WorkDataItem) newData;
            List<String> tags = new ArrayList<>();
            if (newWorkData.mIsStar != oldWorkData.mIsStar){
                tags.add(WorkDataItem.PAYLOAD_STAR);
            }
            if (newWorkData.getSelectedIndex() != oldWorkData.getSelectedIndex()) {
                tags.add(WorkDataItem.PAYLOAD_SELECT);
            }
            if (oldItemPosition != newItemPosition){
                tags.add(WorkDataItem.PAYLOAD_LAYOUT);
            }
            // Several checks below can each add PAYLOAD_LOCATION, so the list may hold it more
            // than once; consumers should test for membership rather than count.
            if (newWorkData.mWork.containLocalWork() != oldWorkData.mWork.containLocalWork()
                    || newWorkData.mWork.containCameraWork() != oldWorkData.mWork.containCameraWork()){
                tags.add(WorkDataItem.PAYLOAD_LOCATION);
            }

            if (newWorkData.mContainLocal != oldWorkData.mContainLocal
                || newWorkData.mContainCamera != oldWorkData.mContainCamera){
                tags.add(WorkDataItem.PAYLOAD_LOCATION);
            }

            if (newWorkData.mIsRecycleBin != oldWorkData.mIsRecycleBin){
                tags.add(WorkDataItem.PAYLOAD_LOCATION);
            }
            // A change to either the media or the video params adds both the thumbnail and the
            // trim tags.
            if (newWorkData.mMediaParams != oldWorkData.mMediaParams){
                tags.add(WorkDataItem.PAYLOAD_THUMB_CHANGE);
                tags.add(WorkDataItem.PAYLOAD_TRIM);
            }
            if (newWorkData.mVideoParamss != oldWorkData.mVideoParamss){
                tags.add(WorkDataItem.PAYLOAD_THUMB_CHANGE);
                tags.add(WorkDataItem.PAYLOAD_TRIM);
            }
            if (!tags.isEmpty()){
                // The click tag is appended only when another tag is present. For example,
                // toggling only the star yields PAYLOAD_STAR then PAYLOAD_CLICKLISTENER.
                tags.add(WorkDataItem.PAYLOAD_CLICKLISTENER);
                return tags;
            }
        }
        return null;
    }
}
