/*
 * A FrameLayout that shows album works in a three-column grid with sticky headers and
 * pull-to-refresh, acting as the view half of an AlbumTypeContract presenter. The constructor
 * inflates the layout and wires the grid and refresh layout. init must run before most other
 * methods, because it creates the presenter and adapter that they dereference. The presenter owns
 * the work list and selection state and calls back into updateAlbumList, updateAlbumItem and the
 * refresh methods. Taps, long presses, drag selection and refresh starts are routed to the
 * presenter or to the host's IAlbumActionListener, and scroll direction from both the recycler and
 * the refresh layout goes to IScrollActionListener.
 */
package com.melsatra.insta360.album.mvp.view.go;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.album.R;
import com.melsatra.insta360.album.mvp.AlbumTypeContract;
import com.melsatra.insta360.album.mvp.presenter.AlbumTypePresenter;
import com.melsatra.insta360.album.mvp.view.BaseAlbumTypeAdapter;
import com.melsatra.insta360.album.widget.AlbumBGARefreshLayout;
import com.melsatra.insta360.album.widget.ScrollSelectRecyclerView;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.RefreshViewHolder;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.List;

public class AlbumTypeViewGo extends FrameLayout implements AlbumTypeContract.View, BGARefreshLayout.BGARefreshLayoutDelegate, BaseAlbumTypeAdapter.IAlbumItemClickListener {

    private static Logger sLogger = Logger.getLogger(AlbumTypeViewGo.class);
    private LinearLayout mLlContainer;
    /**
     * Bottom padding that updateSelectedUI(true) applies to the container; it stays 0 until
     * setContainerBottomPadding is called.
     */
    private int mContainerBottomPadding;
    private ScrollSelectRecyclerView mRecyclerView;
    private AlbumBGARefreshLayout mRefreshLayout;
    private AlbumTypeContract.Presenter mPresenter;
    private AlbumTypeAdapterGo mAlbumTypeAdapter;

    private IAlbumActionListener mAlbumActionListener;
    private IScrollActionListener mAlbumScrollListener;
    /**
     * Read only inside init, so both flags must be set before init to reach the presenter; later
     * changes have no effect on it.
     */
    private boolean mIsShowRawResource;
    private boolean mIsShowSampleWithoutDownload;
    /**
     * True when the item where a drag selection began was already selected (its selected index was
     * not -1); then the drag deselects, otherwise it selects.
     */
    private boolean isScrollSelectStart = false;
    /**
     * -1 means no drag selection is in progress, and onItemSelect ignores events while it holds.
     */
    private int mScrollSelectStartPosition = -1;
    /**
     * Far end of the range touched by the previous drag step, so that step can be undone when the
     * finger moves on or back.
     */
    private int mScrollSelectLastPosition = -1;

    public interface IAlbumActionListener {
        void updateSelectedUI();

        void onAlbumBeginRefreshing();

        void onItemClickListener(int position, IWork dataItem);

        void onItemLongClickListener(int position, IWork dataItem);

        void onItemIndexClickListener(int position, IWork IWork);
    }

    public interface IScrollActionListener {
        void onScrollUpListener();
        void onScrollDownListener();
    }

    public AlbumTypeViewGo(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_album_type_go, this, true);
        mLlContainer = (LinearLayout) view.findViewById(R.id.album_type_fragment_ll_container_go);
        mRecyclerView = (ScrollSelectRecyclerView) view.findViewById(R.id.album_type_fragment_recycler_view_album_go);
        mRefreshLayout = (AlbumBGARefreshLayout) view.findViewById(R.id.album_type_fragment_refresh_layout_go);
        GridLayoutManager glm = new GridLayoutManager(getContext(), 3); // 网格布局，3列
        // Each position's span is taken from the adapter. The adapter is attached to the
        // RecyclerView only in init, after mAlbumTypeAdapter is assigned, so this lookup does not
        // run while that field is null.
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAlbumTypeAdapter.getSpanSize(position);
            }
        });
        mRecyclerView.setLayoutManager(glm);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mRefreshLayout.setDelegate(this);
        mRefreshLayout.setRefreshViewHolder(new RefreshViewHolder(getContext(), false));
        mRefreshLayout.setPullDownRefreshEnable(true);
        // Pulling the refresh layout is reported as scrolling down and pushing as scrolling up,
        // matching the recycler's direction callbacks set in init.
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

    public void init(IAlbumDependency.AlbumLocation albumLocation,
                     IAlbumDependency.AlbumType albumType,
                     boolean showSelectedIndex,
                     IAlbumActionListener albumActionListener,
                     IScrollActionListener scrollActionListener,
                     AlbumTypeContract.Presenter.IDataItemSelectedListener dataItemSelectListener) {

        mAlbumActionListener = albumActionListener;
        mAlbumScrollListener = scrollActionListener;

        // Replaces any presenter given earlier through setPresenter; start runs before the setters
        // below.
        mPresenter = new AlbumTypePresenter(this);
        mPresenter.start();
        mPresenter.setDataItemSelectedListener(dataItemSelectListener);
        mPresenter.setShowSelectedIndex(showSelectedIndex);
        // Copies the flags that setShowRawResource and setShowSampleWithoutDownload stored
        // beforehand.
        mPresenter.setShowRawResource(mIsShowRawResource);
        mPresenter.setIsShowSampleWithoutDownload(mIsShowSampleWithoutDownload);
        mPresenter.setAlbumLocation(albumLocation);
        mPresenter.setAlbumType(albumType);

        // The recycle bin is ordered by RecycleBinTime and every other album type by CreateTime.
        mAlbumTypeAdapter = new AlbumTypeAdapterGo(getContext(),
                mPresenter.getAlbumLocation(),
                mPresenter.getAlbumType(),
                mPresenter.getAlbumType() == IAlbumDependency.AlbumType.RECYCLE_BIN ? BaseAlbumTypeAdapter.SortType.RecycleBinTime : BaseAlbumTypeAdapter.SortType.CreateTime);
        mAlbumTypeAdapter.setShowSelectedIndex(mPresenter.isShowSelectedIndex());
        // The adapter reads the presenter's list; updateAlbumList hands it over again before each
        // full refresh.
        mAlbumTypeAdapter.setDataItemList(mPresenter.getDataItemList());

        final StickyRecyclerHeadersDecoration stickyHeaders = new StickyRecyclerHeadersDecoration(mAlbumTypeAdapter);
        mRecyclerView.addItemDecoration(stickyHeaders);
        stickyHeaders.invalidateHeaders();
        // Only onChanged is overridden, so header caches are rebuilt on notifyDataSetChanged but
        // not on item-range notifications such as notifyItemChanged.
        mAlbumTypeAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {

            @Override
            public void onChanged() {
                sLogger.d("header onchange");
                stickyHeaders.invalidateHeaders();
            }
        });

        mAlbumTypeAdapter.setAlbumItemClickListener(AlbumTypeViewGo.this);

        mRecyclerView.setAdapter(mAlbumTypeAdapter);

        mRecyclerView.setScrollSelectCallback(new ScrollSelectRecyclerView.ScrollSelectCallback() {
            @Override
            public void onItemSelectStart(int position) {
                // -1 means no item is under the finger; the start position stays -1, so later
                // onItemSelect calls return early.
                if (position == -1) {
                    return;
                }
                isScrollSelectStart = mPresenter.getDataItemList().get(position).getSelectedIndex() != -1;
                mScrollSelectStartPosition = position;
                mScrollSelectLastPosition = position;
            }

            @Override
            public void onItemSelect(int position) {
                if (mScrollSelectStartPosition == -1 || position == -1) {
                    return;
                }

                // 先对跨区域未选中区进行恢复操作,比如起点是在条目0, 经过2, 终点在3
                for (int i = Math.min(mScrollSelectStartPosition, mScrollSelectLastPosition); i <= Math.max(mScrollSelectStartPosition, mScrollSelectLastPosition); i++) {
                    if (isScrollSelectStart) {
                        mPresenter.addSelectItem(i);
                    } else {
                        mPresenter.removeSelectItem(i);
                    }
                }

                // 再对起点到当前位置的区间设置与起点相反的选中状态
                for (int i = Math.min(mScrollSelectStartPosition, position); i <= Math.max(mScrollSelectStartPosition, position); i++) {
                    if (isScrollSelectStart) {
                        mPresenter.removeSelectItem(i);
                    } else {
                        mPresenter.addSelectItem(i);
                    }
                }

                // The next step's undo loop covers the range up to this position.
                mScrollSelectLastPosition = position;
            }

            @Override
            public void onItemClick(int position) {
                // A plain tap seen by the recycler's drag handling is treated like an adapter item
                // click.
                onItemClickListener(position);
            }

            @Override
            public void onItemSelectEnd() {
                sLogger.i("abc onItemSelectEnd:");
                // Clearing the start position makes any stray onItemSelect after the gesture ends
                // a no-op.
                mScrollSelectStartPosition = -1;
                mScrollSelectLastPosition = -1;
                isScrollSelectStart = false;
            }
        });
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
    }

    /**
     * The click listener is detached before the adapter is destroyed. mPresenter is used without a
     * null check, so init must have run.
     */
    public void destroy() {
        if (mAlbumTypeAdapter != null) {
            mAlbumTypeAdapter.setAlbumItemClickListener(null);
            mAlbumTypeAdapter.destroy();
        }
        mPresenter.destroy();
    }

    @Override
    public void setPresenter(AlbumTypeContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void setPullToRefreshEnable(Boolean enable) {
        mRefreshLayout.setPullDownRefreshEnable(enable);
    }

    @Override
    public void showRefreshView() {
        mRefreshLayout.beginRefreshing();
    }

    @Override
    public void hideRefreshView() {
        mRefreshLayout.endRefreshing();
    }

    @Override
    public void updateAlbumList() {
        mAlbumTypeAdapter.setDataItemList(mPresenter.getDataItemList());
        mAlbumTypeAdapter.notifyDataSetChanged();

        if (mAlbumActionListener != null) {
            mAlbumActionListener.updateSelectedUI();
        }
    }

    /**
     * Assumes the view's context is a FrameworksActivity; any other context makes this cast throw.
     */
    @Override
    public void showToast(InstaToast text) {
        ((FrameworksActivity) getContext()).showToast(text);
    }

    @Override
    public void updateSelectedUI(boolean showBottomToolbar) {
        if (showBottomToolbar) {
            mLlContainer.setPadding(0, 0, 0, mContainerBottomPadding);
        } else {
            mLlContainer.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public void updateAlbumItem(int position) {
        mAlbumTypeAdapter.notifyItemChanged(position);
    }

    /**
     * The index from the presenter is mapped through getItemCalculatePosition to get the adapter
     * position the RecyclerView scrolls to.
     */
    @Override
    public void scrollToIdentifyPosition(int scrollToIdentifyPosition) {
        mRecyclerView.scrollToPosition(mAlbumTypeAdapter.getItemCalculatePosition(scrollToIdentifyPosition));
    }

    @Override
    public void scrollToTop() {
        mRecyclerView.scrollToPosition(0);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        if (mAlbumActionListener != null) {
            mAlbumActionListener.onAlbumBeginRefreshing();
        }
    }

    /**
     * Load-more is not offered: returning false tells BGARefreshLayout there is nothing to load.
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        return false;
    }

    public IAlbumDependency.AlbumType getAlbumType() {
        return mPresenter.getAlbumType();
    }

    public IAlbumDependency.AlbumLocation getAlbumLocation() {
        return mPresenter.getAlbumLocation();
    }

    public void allSelect() {
        mPresenter.allSelect();
    }

    /**
     * Toggles rather than adds, so calling it twice for the same position undoes the selection.
     */
    public void addSelectedDataItem(int position) {
        mPresenter.toggleSelectItem(position);
    }

    public void notifyUpdateSelectedWorks() {
        mPresenter.notifyUpdateSelectedWorks();
    }

    /**
     * Vertical scroll offset of the grid in pixels, as computed by the RecyclerView.
     */
    public int getRecyclerScrollY() {
        return mRecyclerView.computeVerticalScrollOffset();
    }

    @Override
    public void onItemClickListener(int position) {

        // The work is fetched from the presenter even when no action listener is set, and is
        // passed along with the position.
        IWork dataItem = mPresenter.getWork(position);

        if (mAlbumActionListener != null) {
            mAlbumActionListener.onItemClickListener(position, dataItem);
        }
    }

    @Override
    public void onItemLongClickListener(int position) {

        IWork dataItem = mPresenter.getWork(position);

        if (mAlbumActionListener != null) {
            mAlbumActionListener.onItemLongClickListener(position, dataItem);
        }
    }

    @Override
    public void onItemIndexClickListener(int position) {

        IWork dataItem = mPresenter.getWork(position);

        if (mAlbumActionListener != null) {
            mAlbumActionListener.onItemIndexClickListener(position, dataItem);
        }
    }

    @Override
    public void onItemTrimClickListener(int position) {
    }

    public List<IWork> getAllWorkList() {
        return mPresenter.getAllWorkList();
    }

    public List<IWork> getSelectedWorkList() {
        return mPresenter.getSelectedWorkList();
    }

    /**
     * Entering select mode also enables drag-to-select on the recycler, and leaving it disables
     * that.
     */
    public void updateSelectMode(boolean isSelectMode) {
        mPresenter.updateSelectMode(isSelectMode);
        mRecyclerView.setScrollSelectEnable(isSelectMode);
    }

    public void setAlbumLocation(IAlbumDependency.AlbumLocation albumLocation) {
        mPresenter.setAlbumLocation(albumLocation);
    }

    /**
     * updateWorkData and updateSampleWorkData below delegate to the same presenter call.
     */
    public void updateData() {
        mPresenter.updateData();
    }

    public void clearAdapterCache() {
        mAlbumTypeAdapter.clearAdapterCache();
    }

    public void forceNotifyDataSetChange() {
        mAlbumTypeAdapter.notifyDataSetChanged();
    }

    public void updateDownloadWorksData(List<IWork> worksList) {
        // Passes the downloaded works to the presenter, which owns the list the adapter shows.
        mPresenter.setDownloadWorks(worksList);
    }

    public void setDownloadingWorkFlag(IWork dataItem) {
        // Marks the given work on the adapter only; the presenter is not told.
        mAlbumTypeAdapter.setDownloadingWork(dataItem);
    }

    public void updateWorkData() {
        mPresenter.updateData();
    }

    public void updateSampleWorkData() {
        mPresenter.updateData();
    }

    public void updateRefreshResult() {
        // Ends the refresh on the presenter's side, which can then hide the refresh view through
        // hideRefreshView.
        mPresenter.endRefreshData();
    }

    public void refreshData() {
        mPresenter.refreshData();
    }

    public void setContainerBottomPadding(int containerBottomPadding) {
        // Only updateSelectedUI reads this value, so a new value takes effect on its next call.
        mContainerBottomPadding = containerBottomPadding;
    }

    public void setShowRawResource(boolean showRawResource) {
        mIsShowRawResource = showRawResource;
    }

    public void setShowSampleWithoutDownload(boolean showSampleWithoutDownload) {
        mIsShowSampleWithoutDownload = showSampleWithoutDownload;
    }

    public void scrollToIdentifyWork(IWork work) {
        // The presenter locates the work and is expected to call back into
        // scrollToIdentifyPosition with its index.
        mPresenter.scrollToIdentifyWork(work);
    }

    public void setAlbumSingleSelectedWork(IWork singleSelectedWork) {
        mPresenter.setAlbumSingleSelectedWork(singleSelectedWork);
    }
}
