/*
 * Shows the works of one album location and type as a three-column grid inside a pull-to-refresh
 * layout, and rebuilds its list of display rows from the repository after every change. init must
 * run after construction and before any other method, because it stores the listeners, decides
 * whether rows are editable and creates the grid and refresh views. Nearly every change goes
 * through notifyAdapterSetChange, which re-reads the repository, merges in downloading works,
 * filters them, wraps them in rows and applies a DiffUtil diff. The view keeps no selection set of
 * its own: it reports selection changes to IDataItemSelectedListener, and rows ask that listener
 * for each work's index. Drag selection keeps its start position, last position and mode across
 * callbacks.
 */
package com.melsatra.insta360.album.mvp.type;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360.album.Album;
import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.album.R;
import com.melsatra.insta360.album.adapter.AlbumTypeAdapter;
import com.melsatra.insta360.album.adapter.BaseAlbumTypeAdapter;
import com.melsatra.insta360.album.adapter.IDataItem;
import com.melsatra.insta360.album.adapter.IWorkDataItemDiffUtilCallback;
import com.melsatra.insta360.album.adapter.dateItem.CameraAlbumConnectEmptyDataItem;
import com.melsatra.insta360.album.adapter.dateItem.CameraAlbumNotConnectEmptyDataItem;
import com.melsatra.insta360.album.adapter.dateItem.PhoneAlbumEmptyDataItem;
import com.melsatra.insta360.album.adapter.dateItem.RecycleBinTipDataItem;
import com.melsatra.insta360.album.adapter.dateItem.WorkDataItem;
import com.melsatra.insta360.album.widget.AlbumBGARefreshLayout;
import com.melsatra.insta360.album.widget.ScrollSelectRecyclerView;
import com.melsatra.insta360.frameworks.camera.CameraManager;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.repository.IWorkRepository;
import com.melsatra.insta360.frameworks.ui.view.RefreshViewHolder;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlbumTypeView extends FrameLayout {
    private static Logger sLogger = Logger.getLogger(AlbumTypeView.class);

    /**
     * Bottom padding of 64dp, added to the container only while select mode is on and set back to
     * zero when it ends.
     */
    private final int DEFAULT_BOTTOM_PADDING = FrameworksSystemUtils.dp2px(64);
    private ScrollSelectRecyclerView mRecyclerView;
    private AlbumBGARefreshLayout mRefreshLayout;
    private GridLayoutManager mLayoutManager;
    private AlbumTypeAdapter mAlbumAdapter;
    private StickyRecyclerHeadersDecoration mStickyHeader;
    private IWorkDataItemDiffUtilCallback mDiffUtilCallback;

    private IAlbumTypeViewDependency mAlbumActionListener;
    private IScrollActionListener mAlbumScrollListener;
    private IDataItemSelectedListener mDataItemSelectedListener;

    private IWorkRepository.Location mLocation;
    private IWorkRepository.Type mType;

    /**
     * Drag-selection state. The flag is true when the drag began on an already selected item, so
     * the drag deselects instead of selecting. Both positions are -1 while no drag is active.
     */
    private boolean isScrollSelectStart = false;
    private int mScrollSelectStartPosition = -1;
    private int mScrollSelectLastPosition = -1;

    //GO 样式下相机相册不可编辑
    private boolean useEdit = true;

    /**
     * Passed to every WorkDataItem so a row can ask the selection owner for its work's index. It
     * returns -1, the value this view treats as unselected, when no selection listener is set.
     */
    private WorkDataItem.IGetSelectedWorkIndexListener mSelectListener = work -> {
        if (mDataItemSelectedListener != null) {
            return mDataItemSelectedListener.getDataItemSelectedIndex(work);
        }
        return -1;
    };

    /**
     * Only inflates the layout into this view. Views are looked up in init, so any other public
     * method called before init finds its fields still null.
     */
    public AlbumTypeView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.fragment_album_type, this, true);
    }

    /**
     * 初始化
     *
     * @param location              当前位置 分类
     * @param type                  当前类型 分类
     * @param maxSelectSize         选择数量
     * @param showSelectedIndex     显示选择数
     * @param enableDownloadUI      启用download ui
     * @param showDownloading       是否显示下载ui
     * @param actionListener        点击等事件
     * @param scrollActionListener  滚动事件
     * @param dataItemSelectedListener  选择事件
     */
    public void init(IWorkRepository.Location location,
                     IWorkRepository.Type type,
                     int maxSelectSize,
                     boolean showSelectedIndex,
                     boolean enableDownloadUI,
                     boolean showDownloading,
                     IAlbumTypeViewDependency actionListener,
                     IScrollActionListener scrollActionListener,
                     IDataItemSelectedListener dataItemSelectedListener) {
        // Listeners are stored first because initRecyclerView calls
        // mAlbumActionListener.needStickyHeader() with no null check, so actionListener must be
        // non-null.
        mAlbumActionListener = actionListener;
        mAlbumScrollListener = scrollActionListener;
        mDataItemSelectedListener = dataItemSelectedListener;
        mLocation = location;
        mType = type;

        //Album完整模式检查使用条件
        if (Album.getInstance().getDependency().getStyle() == IAlbumDependency.Style.GO) {
            // In GO style, camera-location rows are built as not editable and every other location
            // stays editable. genNewDataItems passes this flag into each WorkDataItem.
            useEdit = (mLocation != IWorkRepository.Location.CAMERA);
        } else {
            useEdit = true;
        }

        // The grid is set up before the refresh layout. Both depend on the location, type and
        // listeners stored above.
        initRecyclerView(maxSelectSize, showSelectedIndex, enableDownloadUI,showDownloading);
        initRefreshLayout();
    }

    private void initRecyclerView(int maxSelectSize,
                                  boolean showSelectedIndex,
                                  boolean enableDownloadUI,
                                  boolean showDownloading) {
        mRecyclerView = findViewById(R.id.album_type_fragment_recycler_view_album_go);
        // Each position takes its span from the adapter, so an item whose span size is 3 fills a
        // whole row of the grid.
        mLayoutManager = new GridLayoutManager(getContext(), 3);
        mRecyclerView.setLayoutManager(mLayoutManager);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecyclerView.getItemAnimator().setAddDuration(0);
        mRecyclerView.getItemAnimator().setMoveDuration(0);
        mRecyclerView.getItemAnimator().setRemoveDuration(0);
        mRecyclerView.getItemAnimator().setChangeDuration(0);
        // Recycle-bin grids are sorted by recycle-bin time and all other grids by creation time.
        mAlbumAdapter = new AlbumTypeAdapter(getContext(), mLocation, mType, mType == IWorkRepository.Type.RECYCLE_BIN ? BaseAlbumTypeAdapter.SortType.RecycleBinTime : BaseAlbumTypeAdapter.SortType.CreateTime,showDownloading);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAlbumAdapter.getSpanSize(position);
            }
        });
        // When the adapter's set of downloading works changes, the list is rebuilt, because
        // genNewDataItems merges those works into the rows.
        mAlbumAdapter.setCallback(new AlbumTypeAdapter.Callback() {
            @Override
            public void onDownloadingWorksChanged() {
                notifyAdapterSetChange();
            }
        });
        mDiffUtilCallback = new IWorkDataItemDiffUtilCallback();

        // The same needStickyHeader answer turns on both the adapter's header support and the
        // decoration below, so the two stay in step.
        mAlbumAdapter.setHeaderEnable(mAlbumActionListener.needStickyHeader());
        mAlbumAdapter.setShowSelectedIndex(showSelectedIndex);
        mAlbumAdapter.setMaxSelectSize(maxSelectSize);
        mAlbumAdapter.setEnableDownloadUI(enableDownloadUI);
        List<IDataItem> list = new ArrayList<>();
        // The adapter starts with an empty, non-null list until the first rebuild or refresh
        // result arrives.
        mAlbumAdapter.setDataItemList(list);

        // The data observer's onChanged runs only on full data-set changes, such as the
        // notifyDataSetChanged in updateRefreshResult. Range updates from the diff refresh the
        // headers inside notifyAdapterSetChange instead.
        if (mAlbumActionListener.needStickyHeader()) {
            mStickyHeader = new StickyRecyclerHeadersDecoration(mAlbumAdapter);
            mRecyclerView.addItemDecoration(mStickyHeader);
            mStickyHeader.invalidateHeaders();
            mAlbumAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    sLogger.d("header onchange");
                    mStickyHeader.invalidateHeaders();
                }
            });
        }

        //点击item，长按，序号点击
        mAlbumAdapter.setAlbumItemClickListener(new BaseAlbumTypeAdapter.IAlbumItemClickListener() {
            @Override
            public void onItemClick(IWork work, int position) {
                if (mAlbumActionListener != null) {
                    mAlbumActionListener.onItemClick(position, work);
                }
            }

            @Override
            public void onItemLongClick(IWork work, int position) {
                if (mAlbumActionListener != null) {
                    mAlbumActionListener.onItemLongClick(position, work);
                }
            }

            @Override
            public void onIndexItemClick(IWork work, int position) {
                if (mAlbumActionListener != null) {
                    mAlbumActionListener.onIndexClick(position, work);
                }
            }
        });

        // Drag selection: onItemSelectStart fixes the anchor and mode, each onItemSelect reapplies
        // the range, and onItemSelectEnd clears the state.
        mRecyclerView.setScrollSelectCallback(new ScrollSelectRecyclerView.ScrollSelectCallback() {
            @Override
            public void onItemSelectStart(int position) {
                // A start position of -1 means no item lay under the touch. The state stays unset,
                // so later onItemSelect calls do nothing for this drag.
                if (position == -1) {
                    return;
                }
                // The mode is fixed by the anchor item. If it was already selected the whole drag
                // deselects, otherwise it selects.
                isScrollSelectStart = mAlbumAdapter.getSelectIndex(position) != -1;
                mScrollSelectStartPosition = position;
                mScrollSelectLastPosition = position;
            }

            @Override
            public void onItemSelect(int position) {
                // The range from the anchor to the last position is first set to the opposite of
                // the drag mode, then the range from the anchor to the current position gets the
                // drag mode. For example, anchor 5 unselected, last 8, now 6: positions 5 to 8 are
                // unselected, then 5 and 6 are selected, so 7 and 8 end unselected. Each add or
                // remove call runs its own rebuild and diff.
                if (mScrollSelectStartPosition != -1 && position != -1) {
                    for (int i = Math.min(mScrollSelectStartPosition, mScrollSelectLastPosition);
                         i <= Math.max(mScrollSelectStartPosition, mScrollSelectLastPosition);
                         i++)    //恢复原来的状态
                    {
                        if (isScrollSelectStart) {
                            addSelectItem(i);
                        } else {
                            removeSelectItem(i);
                        }
                    }
                    for (int i = Math.min(mScrollSelectStartPosition, position);
                         i <= Math.max(mScrollSelectStartPosition, position);
                         i++)    //取反拖动区域
                    {
                        if (isScrollSelectStart) {
                            removeSelectItem(i);
                        } else {
                            addSelectItem(i);
                        }
                    }
                    // Remembers how far the drag reached, so the next move knows which range to
                    // undo.
                    mScrollSelectLastPosition = position;
                }
            }

            @Override
            public void onItemClick(int position, float x, float y) {
                // If the adapter consumes the tap at x,y, the trim callback fires; otherwise it is
                // a plain item click. work is passed on even if getWork returned null for a row
                // that holds no work.
                IWork work = mAlbumAdapter.getWork(position);
                if (mAlbumAdapter.consumeClick(position, x, y)) {
                    if (mAlbumActionListener != null) {
                        mAlbumActionListener.onItemTrimClick(position, work);
                    }
                } else if (mAlbumActionListener != null) {
                    mAlbumActionListener.onItemClick(position, work);
                }
            }

            @Override
            public void onItemSelectEnd() {
                sLogger.i("ldh onItemSelectEnd:");
                // Reset, so a new drag must begin with onItemSelectStart before onItemSelect has
                // any effect.
                mScrollSelectStartPosition = -1;
                mScrollSelectLastPosition = -1;
                isScrollSelectStart = false;
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // Scroll directions from the grid are forwarded unchanged to the scroll listener when one
        // is set.
        mRecyclerView.setScrollDirectionCallback(new ScrollSelectRecyclerView.ScrollDirectionCallback() {
            @Override
            public void onScrollUp() {
                if (mAlbumScrollListener != null) {
                    mAlbumScrollListener.onScrollUpListener();
                }
            }

            @Override
            public void onScrollDown() {
                if (mAlbumScrollListener != null) {
                    mAlbumScrollListener.onScrollDownListener();
                }
            }
        });

        mRecyclerView.setAdapter(mAlbumAdapter);
    }

    private void initRefreshLayout() {
        mRefreshLayout = findViewById(R.id.album_type_fragment_refresh_layout_go);
        // Pulling down asks the dependency to reload this grid's location and type. The result
        // comes back through updateRefreshResult, which also ends the spinner.
        mRefreshLayout.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                if (mAlbumActionListener != null) {
                    mAlbumActionListener.onAlbumBeginRefreshing(mLocation, mType);
                }
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                // Returning false declines load-more, so only pull-down refresh is used.
                return false;
            }
        });

        mRefreshLayout.setRefreshViewHolder(new RefreshViewHolder(getContext(), false));
        mRefreshLayout.setPullDownRefreshEnable(true);
        // Pulling the refresh layout is reported as scrolling down and pushing it as scrolling up,
        // the same mapping the grid's direction callback uses.
        mRefreshLayout.setOnMoveListener(new AlbumBGARefreshLayout.IOnMoveListener() {
            @Override
            public void onPullListener() {
                if (mAlbumScrollListener != null) {
                    mAlbumScrollListener.onScrollDownListener();
                }
            }

            @Override
            public void onPushListener() {
                if (mAlbumScrollListener != null) {
                    mAlbumScrollListener.onScrollUpListener();
                }
            }
        });
    }

    /**
     * Detaches the item click listener before destroying the adapter. The other listeners stay
     * referenced by this view.
     */
    public void destroy() {
        if (mAlbumAdapter != null) {
            mAlbumAdapter.setAlbumItemClickListener(null);
            mAlbumAdapter.destroy();
        }
    }

    public void setPullToRefreshEnable(Boolean enable) {
        mRefreshLayout.setPullDownRefreshEnable(enable);
    }

    public void showRefreshView() {
        // Skips beginRefreshing while a refresh is already running, so repeated calls do not
        // restart it.
        if (mRefreshLayout.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.REFRESHING) {
            return;
        }
        mRefreshLayout.beginRefreshing();
    }

    public void hideRefreshView() {
        mRefreshLayout.endRefreshing();
    }

    public int getRecyclerScrollY() {
        // Returns the grid's vertical scroll offset in pixels, not the layout's own scrollY.
        return mRecyclerView.computeVerticalScrollOffset();
    }


    public List<IWork> getAllWorkList() {
        return mAlbumAdapter.getAllWorkList();
    }

    public List<IWork> getSelectedWorkList() {
        return mAlbumAdapter.getSelectedWorkList();
    }

    /**
     * Entering select mode adds the bottom padding, turns off pull-to-refresh and turns on drag
     * selection. Leaving it clears every selection through the listener before the rebuild, so the
     * redrawn rows show no selection indexes.
     */
    public void updateSelectMode(boolean selectMode) {
        if (selectMode) {
            findViewById(R.id.album_type_fragment_ll_container_go).setPadding(0, 0, 0, DEFAULT_BOTTOM_PADDING);
        } else {
            findViewById(R.id.album_type_fragment_ll_container_go).setPadding(0, 0, 0, 0);
        }
        setPullToRefreshEnable(!selectMode);
        if (!selectMode) {
            if (mDataItemSelectedListener != null) {
                mDataItemSelectedListener.onAllDataItemsUnSelected();
            }
        }
        if (mAlbumActionListener != null) {
            mAlbumActionListener.updateSelectedUI();
        }
        notifyAdapterSetChange();
        mRecyclerView.setScrollSelectEnable(selectMode);
    }

    public void onWorksChanged(IWork notifyWork) {
        // Only a change to a single work is passed to the adapter. Adds and removes below ignore
        // their lists and rebuild everything from the repository.
        mAlbumAdapter.onWorksChanged(notifyWork);
    }

    public void onWorksAdd(List<IWork> worksAdded) {
        notifyAdapterSetChange();
    }

    public void onWorksRemove(List<IWork> worksRemoved) {
        notifyAdapterSetChange();
    }

    /**
     * 刷新
     */
    public void updateRefreshResult() {
        // Unlike notifyAdapterSetChange, this path swaps the list and calls notifyDataSetChanged
        // without a diff, which also fires the sticky-header observer. The new list is still
        // stored in the diff callback, so later diffs start from it.
        hideRefreshView();
        List<IDataItem> list = genNewDataItems(IWorkRepository.INSTANCE.getWorkList(mLocation, mType));
        mDiffUtilCallback.setDatas(list);
        mAlbumAdapter.setDataItemList(list);
        mAlbumAdapter.notifyDataSetChanged();
        if (mAlbumActionListener != null) {
            mAlbumActionListener.updateSelectedUI();
        }
    }

    public void forceNotifyDataSetChange() {
        notifyAdapterSetChange();
    }

    /**
     * Toggle: if any work row is unselected, only the unselected works are selected; otherwise
     * every work is deselected. Rows with no work are skipped. For example, indexes 1, -1 and 2
     * send just the second work to onDataItemSelected. An empty grid sends an empty list to
     * onDataItemUnSelected.
     */
    public void allSelect() {
        boolean selectAll = false;
        for (int i = 0; i < mAlbumAdapter.getItemCount(); i++) {
            IWork work = mAlbumAdapter.getWork(i);
            int selectedIndex = mAlbumAdapter.getSelectIndex(i);
            if (work != null && selectedIndex == -1) {
                selectAll = true;
                break;
            }
        }
        List<IWork> dataItems = new ArrayList<>();
        if (selectAll) {
            sLogger.d("select all");
            for (int i = 0; i < mAlbumAdapter.getItemCount(); i++) {
                IWork work = mAlbumAdapter.getWork(i);
                int selectedIndex = mAlbumAdapter.getSelectIndex(i);
                if (work != null && selectedIndex == -1) {
                    dataItems.add(work);
                }
            }
            if (mDataItemSelectedListener != null) {
                mDataItemSelectedListener.onDataItemSelected(dataItems);
            }
        } else {
            sLogger.d("cancel select all");
            for (int i = 0; i < mAlbumAdapter.getItemCount(); i++) {
                IWork work = mAlbumAdapter.getWork(i);
                if (work != null) {
                    dataItems.add(work);
                }
            }
            if (mDataItemSelectedListener != null) {
                mDataItemSelectedListener.onDataItemUnSelected(dataItems);
            }
        }
        notifyAdapterSetChange();
        if (mAlbumActionListener != null) {
            mAlbumActionListener.updateSelectedUI();
        }
    }

    /**
     * Toggles one position: a -1 index selects, any other value deselects. If the position holds
     * no work, an empty list is still sent.
     */
    public void addSelectedDataItem(int position) {
        IWork work = mAlbumAdapter.getWork(position);
        List<IWork> dataItems = new ArrayList<>();
        if (work != null) {
            dataItems.add(work);
        }
        if (mAlbumAdapter.getSelectIndex(position) == -1) {
            if (mDataItemSelectedListener != null) {

                mDataItemSelectedListener.onDataItemSelected(dataItems);
            }
        } else {
            if (mDataItemSelectedListener != null) {
                mDataItemSelectedListener.onDataItemUnSelected(dataItems);
            }
        }
        notifyAdapterSetChange();
        if (mAlbumActionListener != null) {
            mAlbumActionListener.updateSelectedUI();
        }
    }

    /**
     * The selected UI is refreshed before the rebuild here, the reverse of the order used by the
     * other selection methods.
     */
    public void notifyUpdateSelectedWorks() {
        if (mAlbumActionListener != null) {
            mAlbumActionListener.updateSelectedUI();
        }
        notifyAdapterSetChange();
    }

    /**
     * Unlike addSelectedDataItem, this always reports a selection, whatever the current state.
     * Drag selection relies on that to force a state.
     */
    private void addSelectItem(int position) {
        IWork work = mAlbumAdapter.getWork(position);
        List<IWork> dataItems = new ArrayList<>();
        if (work != null) {
            dataItems.add(work);
        }
        if (mDataItemSelectedListener != null) {
            mDataItemSelectedListener.onDataItemSelected(dataItems);
        }
        notifyAdapterSetChange();
        if (mAlbumActionListener != null) {
            mAlbumActionListener.updateSelectedUI();
        }
    }

    /**
     * Always reports a deselection. It is the counterpart of addSelectItem, used by drag
     * selection.
     */
    private void removeSelectItem(int position) {
        IWork work = mAlbumAdapter.getWork(position);
        List<IWork> dataItems = new ArrayList<>();
        if (work != null) {
            dataItems.add(work);
        }
        if (mDataItemSelectedListener != null) {
            mDataItemSelectedListener.onDataItemUnSelected(dataItems);
        }
        notifyAdapterSetChange();
        if (mAlbumActionListener != null) {
            mAlbumActionListener.updateSelectedUI();
        }
    }

    /**
     * Builds the row list in four steps: merge downloading works, drop filtered works, wrap valid
     * works in WorkDataItem, then add a tip row or an empty-state row. It adds to and removes from
     * both the passed list and the adapter's downloading list in place.
     */
    private List<IDataItem> genNewDataItems(List<IWork> dataWorks) {
        List<IDataItem> albumDataItems = new ArrayList<>();
        List<IWork> downloadingWorks = mAlbumAdapter.getDownloadingWorks();

        if (downloadingWorks != null && downloadingWorks.size() > 0) {
            // Walks backwards so removals do not skip entries. A downloading work that now
            // contains a local work leaves the downloading list and is added to the data list if
            // absent.
            for (int i = downloadingWorks.size() - 1; i >= 0; i--) {
                IWork downloadingWork = downloadingWorks.get(i);
                if (downloadingWork.containLocalWork()) {
                    downloadingWorks.remove(downloadingWork);
                    if (!dataWorks.contains(downloadingWork)) {
                        dataWorks.add(downloadingWork);
                    }
                }
            }

            // Works still downloading are appended when the data list does not already contain
            // them, using contains, so equality decides duplicates.
            for (IWork work : downloadingWorks) {
                if (!dataWorks.contains(work)) {
                    dataWorks.add(work);
                }
            }
            // Sorts by IWork's own ordering, and only when downloading works were merged in.
            // Otherwise the repository's order is kept.
            Collections.sort(dataWorks, (o1, o2) -> o1.compareTo(o2));
        }

        // Walks backwards so removing index i leaves the indexes still to be checked unchanged. A
        // work for which isWorkFilter returns true is dropped from the grid.
        for (int i = dataWorks.size() - 1; i >= 0; i--) {
            if (mAlbumActionListener.isWorkFilter(dataWorks.get(i))) {
                dataWorks.remove(i);
            }
        }

        // Invalid works are logged and left out, so the grid can show fewer works than the
        // repository returned.
        for (int i = 0; i < dataWorks.size(); i++) {
            if (dataWorks.get(i).isValid()) {
                IDataItem albumDataItem;
                // Recycle-bin rows carry the repository's recycle-bin time for their work. Other
                // rows get 0.
                if (mType == IWorkRepository.Type.RECYCLE_BIN) {
                    albumDataItem = new WorkDataItem(dataWorks.get(i), useEdit, mSelectListener, IWorkRepository.INSTANCE.getRecycleBinCreateTime(dataWorks.get(i)));
                } else {
                    albumDataItem = new WorkDataItem(dataWorks.get(i), useEdit, mSelectListener, 0);
                }
                albumDataItems.add(albumDataItem);
            } else {
                sLogger.i("ldh some work invalid please check in repository : " + dataWorks.get(i).getName());
            }
        }

        List<IDataItem> result = new ArrayList<>();
        // A recycle-bin grid always starts with the tip row, then either its works or one empty
        // row: no valid works gives tip and empty row, two works give tip and both works. Other
        // grids leave out a null empty row, so their list can be empty.
        if (mType == IWorkRepository.Type.RECYCLE_BIN) {
            result.add(new RecycleBinTipDataItem());
            if (albumDataItems.size() == 0) {
                result.add(getEmptyWorkDataItem());
            } else {
                result.addAll(albumDataItems);
            }
        } else {
            if (albumDataItems.size() == 0) {
                IDataItem emptyItem = getEmptyWorkDataItem();
                if (emptyItem != null) {
                    result.add(emptyItem);
                }
            } else {
                result.addAll(albumDataItems);
            }
        }
        return result;
    }

    /**
     * Picks the empty-state row from the location and, for phone, the type. Locations not listed
     * get null.
     */
    private IDataItem getEmptyWorkDataItem() {
        IDataItem item = null;
        switch (mLocation) {
            case PHONE:
                if (mType == IWorkRepository.Type.RECYCLE_BIN) {
                    item = new CameraAlbumConnectEmptyDataItem();
                } else {
                    item = new PhoneAlbumEmptyDataItem();
                }
                break;
            case CAMERA:
                // The connected-empty row is used only when a primary camera exists and is ready
                // and the connection state is WIFI or ADAPTER. Any other case gets the
                // not-connected row.
                if (CameraManager.getInstance().getPrimaryActiveCamera(false) != null && CameraManager.getInstance().getPrimaryActiveCamera(false).isReady() &&
                        (Album.getInstance().getDependency().getCameraConnectedState() == IAlbumDependency.CameraConnectedState.WIFI || Album.getInstance().getDependency().getCameraConnectedState() == IAlbumDependency.CameraConnectedState.ADAPTER)) {
                    item = new CameraAlbumConnectEmptyDataItem();
                } else {
                    item = new CameraAlbumNotConnectEmptyDataItem();
                }
                break;
            case ALL:
                item = new PhoneAlbumEmptyDataItem();
                break;
            default:
                break;
        }
        return item;
    }

    /**
     * Rebuilds the rows from the repository, hands them to both the diff callback and the adapter,
     * then dispatches the computed diff as range notifications. Inserts, removes and moves refresh
     * sticky headers; content changes do not, since they keep positions.
     */
    private void notifyAdapterSetChange() {
        List<IDataItem> list = genNewDataItems(IWorkRepository.INSTANCE.getWorkList(mLocation, mType));
        mDiffUtilCallback.setDatas(list);
        mAlbumAdapter.setDataItemList(list);
        DiffUtil.calculateDiff(mDiffUtilCallback).dispatchUpdatesTo(new ListUpdateCallback() {
            @Override
            public void onInserted(int position, int count) {
                mAlbumAdapter.notifyItemRangeInserted(position, count);
                if (mStickyHeader != null) {
                    mStickyHeader.invalidateHeaders();
                }
            }

            @Override
            public void onRemoved(int position, int count) {
                mAlbumAdapter.notifyItemRangeRemoved(position, count);
                if (mStickyHeader != null) {
                    mStickyHeader.invalidateHeaders();
                }
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                mAlbumAdapter.notifyItemMoved(fromPosition, toPosition);
                if (mStickyHeader != null) {
                    mStickyHeader.invalidateHeaders();
                }
            }

            @Override
            public void onChanged(int position, int count, @Nullable Object payload) {
                mAlbumAdapter.notifyItemRangeChanged(position, count, payload);
            }
        });
    }

    /**
     * Receives scroll direction from both the grid and pull or push moves on the refresh layout.
     */
    public interface IScrollActionListener {
        void onScrollUpListener();

        void onScrollDownListener();
    }

    /**
     * Supplied by the host. It handles refresh, clicks and selection UI, decides whether sticky
     * headers are used, and through isWorkFilter which works are left out of the grid.
     */
    public interface IAlbumTypeViewDependency {
        void onAlbumBeginRefreshing(IWorkRepository.Location location, IWorkRepository.Type type);

        void updateSelectedUI();

        boolean needStickyHeader();

        void onItemClick(int position, IWork work);

        void onItemLongClick(int position, IWork work);

        void onIndexClick(int position, IWork work);

        void onItemTrimClick(int position, IWork work);

        boolean isWorkFilter(IWork iWork);
    }

    /**
     * Owns the selection. This view sends it works to select or deselect, and rows query it for
     * each work's selected index.
     */
    public interface IDataItemSelectedListener {
        void onDataItemSelected(List<IWork> dataItems);

        void onDataItemUnSelected(List<IWork> dataItems);

        void onAllDataItemsUnSelected();

        int getDataItemSelectedIndex(IWork dataItem);

    }
}
