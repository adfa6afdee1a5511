/*
 * Builds the flat list of display items for one album tab, chosen by location and type, and sends
 * selection changes to an external listener. updateData merges works from the dependency with
 * pending download works, drops raw works unless they are allowed, and appends sample items,
 * putting a placeholder item in any section that is empty. It then replaces mDataItemList and asks
 * the view to redraw. Selection is not stored here: each item reads its selected index from
 * IDataItemSelectedListener, and the select, unselect and select-all methods only report works to
 * that listener and then refresh the view. Positions passed in by the view index into
 * mDataItemList, so they are valid only for the list from the latest updateData.
 */
package com.melsatra.insta360.album.mvp.presenter;

import com.melsatra.insta360.album.Album;
import com.melsatra.insta360.album.IAlbumDependency.AlbumLocation;
import com.melsatra.insta360.album.IAlbumDependency.AlbumType;
import com.melsatra.insta360.album.IAlbumDependency.CameraConnectedState;
import com.melsatra.insta360.album.mvp.AlbumTypeContract;
import com.melsatra.insta360.album.mvp.model.IDataItem;
import com.melsatra.insta360.album.mvp.model.dateItem.CameraAlbumConnectEmptyDataItem;
import com.melsatra.insta360.album.mvp.model.dateItem.CameraAlbumNotConnectEmptyDataItem;
import com.melsatra.insta360.album.mvp.model.dateItem.PhoneAlbumEmptyDataItem;
import com.melsatra.insta360.album.mvp.model.dateItem.RecycleBinTipDataItem;
import com.melsatra.insta360.album.mvp.model.dateItem.SampleEmptyDataItem;
import com.melsatra.insta360.album.mvp.model.dateItem.WorkDataItem;
import com.melsatra.insta360.frameworks.event.WorkUpdateEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlbumTypePresenter implements AlbumTypeContract.Presenter {
    private static Logger sLogger = Logger.getLogger(AlbumTypePresenter.class);

    private AlbumTypeContract.View mView;

    private AlbumLocation mAlbumLocation;
    private AlbumType mAlbumType;

    private List<IDataItem> mDataItemList;
    private IDataItemSelectedListener mDataItemSelectedListener;

    private boolean mIsShowSelectedIndex;
    private boolean mIsShowRawResource;
    private boolean mIsShowSampleWithoutDownload;
    /**
     * Pending downloads supplied by the caller. updateData removes from this same list every work
     * that now has a local copy.
     */
    private List<IWork> mDownloadWorks;

    public AlbumTypePresenter(AlbumTypeContract.View view) {
        mView = view;
        mView.setPresenter(this);
        mDataItemList = new ArrayList<>();
    }

    @Override
    public void start() {
        // The isRegistered guard matters because EventBus throws when an object is registered
        // twice, so calling start again is harmless.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void destroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void setAlbumLocation(AlbumLocation location) {
        mAlbumLocation = location;
    }

    @Override
    public void setAlbumType(AlbumType type) {
        mAlbumType = type;
    }

    @Override
    public void refreshData() {
        mView.showRefreshView();
    }

    @Override
    public void endRefreshData() {
        mView.hideRefreshView();
    }

    /**
     * Items are always ordered as follows: the recycle-bin tip if any, then work items or the work
     * placeholder, then sample items or the sample placeholder.
     */
    @Override
    public void updateData() {
        // 相应 Work 数据
        List<IDataItem> workDataItemList = new ArrayList<>();
        List<IWork> workList = Album.getInstance().getDependency().getWorkList(mAlbumLocation, mAlbumType);

        if (mDownloadWorks != null && mDownloadWorks.size() > 0) {
            // A null work list becomes an empty list only when there are pending downloads to
            // merge into it.
            if (workList == null) {
                workList = new ArrayList<>();
            }
            // The loop walks backwards so that removing from mDownloadWorks does not skip the next
            // element. For example, with pending [a, b] where only b is local, i=1 moves b into
            // workList and i=0 leaves a pending.
            for (int i = mDownloadWorks.size() - 1; i >= 0; i--) {
                IWork work = mDownloadWorks.get(i);
                if (work.containLocalWork()) {
                    mDownloadWorks.remove(work);
                    if (!workList.contains(work)) {
                        workList.add(work);
                    }
                }
            }

            // Pending works that are still not local are appended without a duplicate check, and
            // the whole list is then ordered by IWork.compareTo so downloads sit among the other
            // works.
            workList.addAll(mDownloadWorks);
            Collections.sort(workList, IWork::compareTo);
        }

        if (workList != null) {
            for (int i = 0; i < workList.size(); i++) {
                // Raw works are left out unless mIsShowRawResource is set, and samples below get
                // no raw filter.
                if (mIsShowRawResource || !workList.get(i).isRaw()) {
                    // Items do not store their selected index; they ask the listener each time and
                    // get -1 when no listener is set.
                    WorkDataItem.IGetSelectedWorkIndexListener getSelectedWorkIndexListener = new WorkDataItem.IGetSelectedWorkIndexListener() {
                        @Override
                        public int getSelectedWorkIndex(IWork work) {
                            if (mDataItemSelectedListener != null) {
                                return mDataItemSelectedListener.getDataItemSelectedIndex(work);
                            }
                            return -1;
                        }
                    };
                    WorkDataItem workDataItem;
                    // Recycle-bin items also carry the creation time that the dependency reports
                    // for that work.
                    if (mAlbumType == AlbumType.RECYCLE_BIN) {
                        workDataItem = new WorkDataItem(workList.get(i), getSelectedWorkIndexListener,
                                Album.getInstance().getDependency().getRecycleBinCreateTime(workList.get(i)));
                    } else {
                        workDataItem = new WorkDataItem(workList.get(i), getSelectedWorkIndexListener);
                    }
                    workDataItemList.add(workDataItem);
                }
            }
        }

        // 相应 Sample 数据
        List<IDataItem> sampleDataItemList = new ArrayList<>();
        List<IWork> sampleList = Album.getInstance().getDependency().getSampleList(mAlbumType);
        if (sampleList != null) {
            for (int i = 0; i < sampleList.size(); i++) {
                // 未下载的样片仅在允许时显示
                if (!mIsShowSampleWithoutDownload && !sampleList.get(i).containLocalWork()) {
                    continue;
                }

                sampleDataItemList.add(new WorkDataItem(sampleList.get(i), new WorkDataItem.IGetSelectedWorkIndexListener() {
                    @Override
                    public int getSelectedWorkIndex(IWork work) {
                        if (mDataItemSelectedListener != null) {
                            return mDataItemSelectedListener.getDataItemSelectedIndex(work);
                        }
                        return -1;
                    }
                }));
            }
        }

        // 合并列表
        List<IDataItem> dataItemList = new ArrayList<>();
        // The recycle bin always gets a leading tip item and adds the empty placeholder without a
        // null check. Other types skip the placeholder when getEmptyWorkDataItem returns null.
        if (getAlbumType() == AlbumType.RECYCLE_BIN) {
            dataItemList.add(new RecycleBinTipDataItem());
            if (workDataItemList.size() == 0) {
                dataItemList.add(getEmptyWorkDataItem());
            } else {
                dataItemList.addAll(workDataItemList);
            }
        } else {
            if (workDataItemList.size() == 0) {
                IDataItem dataItem = getEmptyWorkDataItem();
                if (dataItem != null) {
                    dataItemList.add(dataItem);
                }
            } else {
                dataItemList.addAll(workDataItemList);
            }
        }

        if (sampleDataItemList.size() == 0) {
            IDataItem dataItem = getEmptySampleDataItem();
            if (dataItem != null) {
                dataItemList.add(dataItem);
            }
        } else {
            dataItemList.addAll(sampleDataItemList);
        }

        // The field is replaced rather than cleared, so a list obtained earlier from
        // getDataItemList keeps its old items.
        mDataItemList = dataItemList;

        if (mDataItemSelectedListener != null) {
            // The listener receives the unfiltered work and sample lists, which still include raw
            // works and undownloaded samples and may be null.
            mDataItemSelectedListener.onDataUpdated(workList, sampleList, mAlbumType);
        }
        mView.updateAlbumList();
    }

    @Override
    public void setDownloadWorks(List<IWork> list) {
        mDownloadWorks = list;
        // Setting the list triggers a full rebuild at once, so setAlbumLocation and setAlbumType
        // must already have been called.
        updateData();
    }

    private IDataItem getEmptyWorkDataItem() {
        // Switching on a null mAlbumLocation throws NullPointerException, so the location must be
        // set before updateData runs. For PHONE, the recycle bin uses the camera-connected
        // placeholder and other types use the phone placeholder. For CAMERA, the connected
        // placeholder requires the camera to be ready and connected by WIFI or ADAPTER, and
        // otherwise the not-connected placeholder is used.
        switch (mAlbumLocation) {
            case PHONE:
                if (mAlbumType == AlbumType.RECYCLE_BIN) {
                    return new CameraAlbumConnectEmptyDataItem();
                } else {
                    return new PhoneAlbumEmptyDataItem();
                }
            case CAMERA:
                if (Album.getInstance().getDependency().isCameraReady()
                        && (Album.getInstance().getDependency().getCameraConnectedState() == CameraConnectedState.WIFI
                        || Album.getInstance().getDependency().getCameraConnectedState() == CameraConnectedState.ADAPTER)) {
                    return new CameraAlbumConnectEmptyDataItem();
                } else {
                    return new CameraAlbumNotConnectEmptyDataItem();
                }
        }
        // Reached for any location other than PHONE or CAMERA.
        return null;
    }

    private IDataItem getEmptySampleDataItem() {
        return new SampleEmptyDataItem();
    }

    @Override
    public AlbumLocation getAlbumLocation() {
        return mAlbumLocation;
    }

    @Override
    public AlbumType getAlbumType() {
        return mAlbumType;
    }

    @Override
    public List<IDataItem> getDataItemList() {
        return mDataItemList;
    }

    @Override
    public void setDataItemSelectedListener(IDataItemSelectedListener listener) {
        mDataItemSelectedListener = listener;
    }

    @Override
    public void toggleSelectItem(int position) {
        // The item's current selected index decides the direction: -1 selects it, and any other
        // value unselects it. A placeholder position sends an empty list to the listener.
        IDataItem dataItem = mDataItemList.get(position);
        List<IWork> works = new ArrayList<>();
        if (dataItem instanceof WorkDataItem) {
            works.add(((WorkDataItem) dataItem).mWork);
        }

        if (dataItem.getSelectedIndex() == -1) {
            if (mDataItemSelectedListener != null) {
                mDataItemSelectedListener.onDataItemSelected(works);
            }
        } else {
            if (mDataItemSelectedListener != null) {
                mDataItemSelectedListener.onDataItemUnSelected(works);
            }
        }

        // 更新UI
        mView.updateAlbumList();
    }

    @Override
    public void addSelectItem(int position) {
        // The current state is not checked, so this always reports a select, and removeSelectItem
        // always reports an unselect.
        IDataItem dataItem = mDataItemList.get(position);
        List<IWork> works = new ArrayList<>();
        if (dataItem instanceof WorkDataItem) {
            works.add(((WorkDataItem) dataItem).mWork);
        }

        if (mDataItemSelectedListener != null) {
            mDataItemSelectedListener.onDataItemSelected(works);
        }

        // 更新UI
        mView.updateAlbumList();
    }

    @Override
    public void removeSelectItem(int position) {
        IDataItem dataItem = mDataItemList.get(position);
        List<IWork> works = new ArrayList<>();
        if (dataItem instanceof WorkDataItem) {
            works.add(((WorkDataItem) dataItem).mWork);
        }

        if (mDataItemSelectedListener != null) {
            mDataItemSelectedListener.onDataItemUnSelected(works);
        }

        // 更新UI
        mView.updateAlbumList();
    }

    @Override
    public void notifyUpdateSelectedWorks() {
        mView.updateAlbumList();
    }

    @Override
    public List<IWork> getAllWorkList() {
        // Placeholders and the tip item are skipped, and works keep their display order.
        List<IWork> workList = new ArrayList<>();
        for (int i = 0; i < mDataItemList.size(); i++) {
            IDataItem dataItem = mDataItemList.get(i);
            if (dataItem instanceof WorkDataItem) {
                workList.add(((WorkDataItem) dataItem).mWork);
            }
        }
        return workList;
    }

    @Override
    public List<IWork> getSelectedWorkList() {
        List<IWork> workList = new ArrayList<>();
        for (int i = 0; i < mDataItemList.size(); i++) {
            IDataItem dataItem = mDataItemList.get(i);
            // A work counts as selected when the listener returns an index other than -1 for it.
            if (dataItem instanceof WorkDataItem && dataItem.getSelectedIndex() != -1) {
                workList.add(((WorkDataItem) dataItem).mWork);
            }
        }
        return workList;
    }

    @Override
    public void updateSelectMode(boolean isSelectMode) {
        // 更新View
        mView.updateSelectedUI(isSelectMode);
        // Pull-to-refresh is turned off while select mode is on.
        mView.setPullToRefreshEnable(!isSelectMode);

        // 如果是取消选择，需要通知清除所有选中的 DataItem
        if (!isSelectMode && mDataItemSelectedListener != null) {
            mDataItemSelectedListener.onAllDataItemsUnSelected();
        }

        // 更新UI
        mView.updateAlbumList();
    }

    @Override
    public void setShowSelectedIndex(boolean isShowIndex) {
        mIsShowSelectedIndex = isShowIndex;
    }

    @Override
    public boolean isShowSelectedIndex() {
        return mIsShowSelectedIndex;
    }

    @Override
    public void setShowRawResource(boolean show) {
        mIsShowRawResource = show;
    }

    @Override
    public void setIsShowSampleWithoutDownload(boolean show) {
        mIsShowSampleWithoutDownload = show;
    }

    @Override
    public void updateTrimWork(IWork identifyWork, long trimInPoint, long trimOutPoint) {
        // Works are matched by reference, not equals. The trim values live in the items, so they
        // are lost when updateData rebuilds the list.
        for (int i = 0; i < mDataItemList.size(); i++) {
            IDataItem dataItem = mDataItemList.get(i);
            if (dataItem instanceof WorkDataItem) {
                WorkDataItem workDataItem = (WorkDataItem) dataItem;
                if (workDataItem.mWork == identifyWork) {
                    workDataItem.mTrimStart = trimInPoint;
                    workDataItem.mTrimEnd = trimOutPoint;
                }
            }
        }
    }

    /**
     * Returns {start, end} for the first reference-equal work, or null when no item holds it. Both
     * values are -1 after clearTrimData.
     */
    @Override
    public long[] getTrimData(IWork identifyWork) {
        for (int i = 0; i < mDataItemList.size(); i++) {
            IDataItem dataItem = mDataItemList.get(i);
            if (dataItem instanceof WorkDataItem) {
                WorkDataItem workDataItem = (WorkDataItem) dataItem;
                if (workDataItem.mWork == identifyWork) {
                    return new long[]{workDataItem.mTrimStart, workDataItem.mTrimEnd};
                }
            }
        }
        return null;
    }

    @Override
    public void clearTrimData() {
        for (int i = 0; i < mDataItemList.size(); i++) {
            IDataItem dataItem = mDataItemList.get(i);
            if (dataItem instanceof WorkDataItem) {
                WorkDataItem workDataItem = (WorkDataItem) dataItem;
                workDataItem.mTrimStart = -1;
                workDataItem.mTrimEnd = -1;
            }
        }
    }

    @Override
    public void scrollToIdentifyWork(IWork identifyWork) {
        // The view is asked to scroll once for every item that holds the same work instance.
        for (int i = 0; i < mDataItemList.size(); i++) {
            IDataItem dataItem = mDataItemList.get(i);
            if (dataItem instanceof WorkDataItem) {
                WorkDataItem workDataItem = (WorkDataItem) dataItem;
                if (workDataItem.mWork == identifyWork) {
                    mView.scrollToIdentifyPosition(i);
                }
            }
        }
    }

    @Override
    public void clickBuy() {

    }

    @Override
    public void startDownload() {

    }

    @Override
    public void setAlbumSingleSelectedWork(IWork identifyWork) {
        // Every work item is rewritten, so after this call only items holding this exact instance
        // are flagged.
        for (int i = 0; i < mDataItemList.size(); i++) {
            IDataItem dataItem = mDataItemList.get(i);
            if (dataItem instanceof WorkDataItem) {
                WorkDataItem workDataItem = (WorkDataItem) dataItem;
                workDataItem.mIsSingleSelected = workDataItem.mWork == identifyWork;
            }
        }
    }

    @Override
    public IWork getWork(int itemPosition) {
        // Returns null for placeholder positions. A position outside the list throws
        // IndexOutOfBoundsException.
        if (mDataItemList.get(itemPosition) instanceof WorkDataItem) {
            return ((WorkDataItem) mDataItemList.get(itemPosition)).mWork;
        }
        return null;
    }

    @Override
    public void allSelect() {
        // The call acts as a toggle. For example, with three works of which two are selected, the
        // first call reports only the unselected one as selected. A second call finds none
        // unselected and reports all three as unselected. An empty list also takes the unselect
        // branch, with an empty list.
        boolean hasUnSelectItem = false;
        for (int i = 0; i < mDataItemList.size(); i++) {
            IDataItem dataItem = mDataItemList.get(i);
            if (dataItem.getSelectedIndex() == -1 && dataItem instanceof WorkDataItem) {
                hasUnSelectItem = true;
                break;
            }
        }

        List<IWork> works = new ArrayList<>();
        if (hasUnSelectItem) {
            sLogger.d("select all");
            for (int i = 0; i < mDataItemList.size(); i++) {
                IDataItem dataItem = mDataItemList.get(i);
                if (dataItem.getSelectedIndex() == -1 && dataItem instanceof WorkDataItem) {
                    works.add(((WorkDataItem) dataItem).mWork);
                }
            }

            if (mDataItemSelectedListener != null) {
                mDataItemSelectedListener.onDataItemSelected(works);
            }
        } else {
            sLogger.d("cancel select all");
            for (int i = 0; i < mDataItemList.size(); i++) {
                IDataItem dataItem = mDataItemList.get(i);
                if (dataItem instanceof WorkDataItem) {
                    works.add(((WorkDataItem) dataItem).mWork);
                }
            }

            if (mDataItemSelectedListener != null) {
                mDataItemSelectedListener.onDataItemUnSelected(works);
            }
        }

        // 更新UI
        mView.updateAlbumList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkUpdateEvent(WorkUpdateEvent event) {
        // Only events with id -110 are handled. Every row holding the identical work instance is
        // redrawn on its own instead of rebuilding the list.
        if (event.getEventId() == -110) {
            IWork work = event.getWork();
            for (int i = 0; i < mDataItemList.size(); i++) {
                IDataItem dataItem = mDataItemList.get(i);
                if (dataItem instanceof WorkDataItem) {
                    if (((WorkDataItem) dataItem).mWork == work) {
                        mView.updateAlbumItem(i);
                    }
                }
            }
        }
    }
}
