/*
 * Wraps a work as a list entry with its display state: a cached thumbnail path, a recycle bin
 * time, a trim range and a single-selection flag. It asks a listener for the work's selected index
 * instead of storing that index.
 */
package com.melsatra.insta360.album.mvp.model.dateItem;

import com.melsatra.insta360.album.adapter.IDataItem;
import com.melsatra.insta360.frameworks.model.IWork;

public class WorkDataItem implements IDataItem {

    public IWork mWork;
    public String mThumbnailPath; //缓存的缩略图
    public long mRecycleBinCreateTime;

    /**
     * 裁剪起止时间，默认为 -1
     */
    public long mTrimStart = -1;
    /**
     * Like mTrimStart, -1 means no trim end has been set.
     */
    public long mTrimEnd = -1;
    public boolean mIsSingleSelected = false;
    public IGetSelectedWorkIndexListener mGetSelectedWorkIndexListener;

    public WorkDataItem(IWork work, IGetSelectedWorkIndexListener listener) {
        mWork = work;
        mGetSelectedWorkIndexListener = listener;
        // Set to 0 when no recycle bin time is passed.
        mRecycleBinCreateTime = 0;
    }

    public WorkDataItem(IWork work, IGetSelectedWorkIndexListener listener, long recycleBinCreateTime) {
        mWork = work;
        mGetSelectedWorkIndexListener = listener;
        mRecycleBinCreateTime = recycleBinCreateTime;
    }

    @Override
    public int getSelectedIndex() {
        // The index comes from the listener for mWork on every call. Without a listener it is
        // always -1, e.g. for an item built with a null listener.
        if (mGetSelectedWorkIndexListener != null) {
            return mGetSelectedWorkIndexListener.getSelectedWorkIndex(mWork);
        }
        return -1;
    }

    public interface IGetSelectedWorkIndexListener {
        int getSelectedWorkIndex(IWork work);
    }
}
