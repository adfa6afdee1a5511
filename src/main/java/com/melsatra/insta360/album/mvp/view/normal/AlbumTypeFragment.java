/*
 * A Fragment that shows one album's works in a three-column grid with sticky section headers and
 * pull-to-refresh, acting as the view side of an MVP pair. Settings made before the view exists
 * (paddings, display flags, listeners, a pending refresh) are kept in fields and pushed into a new
 * AlbumTypePresenter inside onCreateView, while location, type and selected mode travel through
 * the argument Bundle. The presenter owns the data list, and the adapter takes it again each time
 * updateAlbumList runs. Adapter clicks are turned into IWork objects through the presenter and
 * passed to the host's IAlbumActionListener, which also gets scroll-direction and refresh events.
 * Most public methods just call the presenter, so they dereference mPresenter, which is only
 * assigned in onCreateView or setPresenter.
 */
package com.melsatra.insta360.album.mvp.view.normal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;
import com.melsatra.insta360.frameworks.ui.view.RefreshViewHolder;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.List;

public class AlbumTypeFragment extends FrameworksFragment implements AlbumTypeContract.View, BGARefreshLayout.BGARefreshLayoutDelegate, BaseAlbumTypeAdapter.IAlbumItemClickListener {

    private static Logger sLogger = Logger.getLogger(AlbumTypeFragment.class);

    /**
     * Keys for the argument Bundle written by newInstance and read back in onCreateView.
     */
    private static final String ALBUM_TYPE = "album_type";
    private static final String ALBUM_LOCATION = "album_location";
    private static final String ALBUM_SELECTED_MODE = "album_selected_mode";

    /**
     * Callbacks to the hosting screen; every call site checks for null, so the host may leave it
     * unset.
     */
    public interface IAlbumActionListener {
        void onAlbumBeginRefreshing();

        void onScrollUpListener();

        void onScrollDownListener();

        void updateSelectedUI();

        void onItemClickListener(int position, IWork work);

        void onItemLongClickListener(int position, IWork work);

        void onItemIndexClickListener(int position, IWork work);

        void onItemTrimClickListener(int position, IWork work, long[] timeData);
    }

    private AlbumTypeContract.Presenter mPresenter;

    private AlbumBGARefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerViewAlbum;
    private AlbumTypeAdapter mAlbumTypeAdapter;
    private LinearLayout mLlContainer;

    private IAlbumActionListener mAlbumActionListener;
    /**
     * Paddings in pixels for mLlContainer; the bottom one is applied only while
     * updateSelectedUI(true) is in effect.
     */
    private int mContainerTopPadding;
    private int mContainerBottomPadding;
    /**
     * These three flags are read only once, in onCreateView, so their setters must be called
     * before the view is created.
     */
    private boolean mIsShowRawResource;
    private boolean mIsShowSampleWithoutDownload;
    private boolean mIsShowSelectedIndex;
    /**
     * Set by refreshData and checked in onCreateView to run one presenter refresh when the view is
     * built.
     */
    private boolean mIsNeedRefreshData = false;

    private AlbumTypeContract.Presenter.IDataItemSelectedListener mGetDataItemSelectedIndexListener;

    /**
     * Only location, type and select mode go into the Bundle; the two listeners are set directly
     * on the instance fields rather than stored as arguments.
     */
    public static AlbumTypeFragment newInstance(IAlbumDependency.AlbumLocation location, IAlbumDependency.AlbumType type,
                                                boolean isSelectedMode, IAlbumActionListener listener,
                                                AlbumTypeContract.Presenter.IDataItemSelectedListener listener2) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ALBUM_LOCATION, location);
        bundle.putSerializable(ALBUM_TYPE, type);
        bundle.putBoolean(ALBUM_SELECTED_MODE, isSelectedMode);
        AlbumTypeFragment fragment = new AlbumTypeFragment();
        fragment.setArguments(bundle);
        fragment.setAlbumActionListener(listener);
        fragment.setGetDataItemSelectedIndexListener(listener2);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album_type, container, false);
        mLlContainer = (LinearLayout) view.findViewById(R.id.album_type_fragment_ll_container);
        mRecyclerViewAlbum = (RecyclerView) view.findViewById(R.id.album_type_fragment_recycler_view_album);
        mRefreshLayout = (AlbumBGARefreshLayout) view.findViewById(R.id.album_type_fragment_refresh_layout);
        initUI();
        // The presenter is built here, so all presenter setters below must follow this line.
        mPresenter = new AlbumTypePresenter(this);
        mPresenter.start();
        mPresenter.setDataItemSelectedListener(mGetDataItemSelectedIndexListener);
        mPresenter.setShowSelectedIndex(mIsShowSelectedIndex);
        mPresenter.setShowRawResource(mIsShowRawResource);
        mPresenter.setIsShowSampleWithoutDownload(mIsShowSampleWithoutDownload);
        Bundle bundle = getArguments();
        // getArguments() returns the Bundle from newInstance; a fragment created another way would
        // have no arguments here.
        mPresenter.setAlbumLocation((IAlbumDependency.AlbumLocation) bundle.getSerializable(ALBUM_LOCATION));
        mPresenter.setAlbumType((IAlbumDependency.AlbumType) bundle.getSerializable(ALBUM_TYPE));
        boolean isSelectedMode = bundle.getBoolean(ALBUM_SELECTED_MODE);
        // Must run after location and type are set, because the adapter is built from the
        // presenter's current location and type.
        initData();
        // Select mode is only pushed when true; false leaves the presenter's default in place.
        if (isSelectedMode) {
            mPresenter.updateSelectMode(isSelectedMode);
        }
        // Runs the refresh requested earlier through refreshData, now that the presenter exists.
        if(mIsNeedRefreshData){
            mPresenter.refreshData();
        }
        return view;
    }

    private void initUI() {

        // Starts with no bottom padding; updateSelectedUI adds it when its argument is true.
        mLlContainer.setPadding(0, mContainerTopPadding, 0, 0);

        // Three columns per row; the lookup lets the adapter give a row position a span of 3 to
        // fill it or 1 for a single cell. The lookup is only queried during layout, after initData
        // has assigned mAlbumTypeAdapter.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAlbumTypeAdapter.getSpanSize(position);
            }
        });
        mRecyclerViewAlbum.setLayoutManager(gridLayoutManager);
        ((SimpleItemAnimator) mRecyclerViewAlbum.getItemAnimator()).setSupportsChangeAnimations(false);

        mRefreshLayout.setDelegate(this);
        RefreshViewHolder refreshViewHolder = new RefreshViewHolder(getActivity(), false);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        mRefreshLayout.setPullDownRefreshEnable(true);

        // A pull is reported to the host as scrolling down and a push as scrolling up.
        mRefreshLayout.setOnMoveListener(new AlbumBGARefreshLayout.IOnMoveListener() {
            @Override
            public void onPullListener() {
                if (mAlbumActionListener != null) {
                    mAlbumActionListener.onScrollDownListener();
                }
            }

            @Override
            public void onPushListener() {
                if (mAlbumActionListener != null) {
                    mAlbumActionListener.onScrollUpListener();
                }
            }
        });
    }

    private void initData() {
        // Items are grouped and ordered by creation time.
        mAlbumTypeAdapter = new AlbumTypeAdapter(getActivity(), mPresenter.getAlbumLocation(), mPresenter.getAlbumType(), BaseAlbumTypeAdapter.SortType.CreateTime);
        mAlbumTypeAdapter.setShowSelectedIndex(mPresenter.isShowSelectedIndex());
        // Gives the adapter the presenter's current list; updateAlbumList repeats this whenever
        // the data changes.
        mAlbumTypeAdapter.setDataItemList(mPresenter.getDataItemList());
        // The decoration caches header views, so it must be invalidated when the data changes. The
        // observer below only hears notifyDataSetChanged; the notifyItemChanged calls from
        // updateAlbumItem do not reach onChanged.
        final StickyRecyclerHeadersDecoration stickyHeaders = new StickyRecyclerHeadersDecoration(mAlbumTypeAdapter);
        mRecyclerViewAlbum.addItemDecoration(stickyHeaders);
        stickyHeaders.invalidateHeaders();
        mAlbumTypeAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                sLogger.d("header onchange");
                stickyHeaders.invalidateHeaders();
            }
        });
        mAlbumTypeAdapter.setAlbumItemClickListener(this);
        // Attaching the adapter last means the decoration and observer are already in place for
        // the first layout.
        mRecyclerViewAlbum.setAdapter(mAlbumTypeAdapter);
    }

    @Override
    public void onDestroyView() {
        // Drops the adapter's click callback to this fragment before the presenter is torn down.
        if (mAlbumTypeAdapter != null) {
            mAlbumTypeAdapter.setAlbumItemClickListener(null);
        }
        mPresenter.destroy();
        super.onDestroyView();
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
    public void scrollToTop() {

    }

    @Override
    public void showRefreshView() {
        mRefreshLayout.beginRefreshing();
    }

    @Override
    public void hideRefreshView() {
        mRefreshLayout.endRefreshing();
    }

    /**
     * Hands the adapter the presenter's list again, then redraws everything, which also
     * invalidates the sticky headers through the observer in initData.
     */
    @Override
    public void updateAlbumList() {
        mAlbumTypeAdapter.setDataItemList(mPresenter.getDataItemList());
        mAlbumTypeAdapter.notifyDataSetChanged();
        if (mAlbumActionListener != null) {
            mAlbumActionListener.updateSelectedUI();
        }
    }

    @Override
    public void showToast(InstaToast toast) {
        ((FrameworksActivity) getActivity()).showToast(toast);
    }

    @Override
    public void updateSelectedUI(boolean visible) {
        // Example: with top 40 and bottom 120, visible gives padding (0, 40, 0, 120) and hidden
        // gives (0, 40, 0, 0), so only the bottom space changes.
        if (visible) {
            mLlContainer.setPadding(0, mContainerTopPadding, 0, mContainerBottomPadding);
        } else {
            mLlContainer.setPadding(0, mContainerTopPadding, 0, 0);
        }
    }

    @Override
    public void updateAlbumItem(int position) {
        mAlbumTypeAdapter.notifyItemChanged(position);
    }

    @Override
    public void scrollToIdentifyPosition(int position) {
        // The presenter's data position is first converted by the adapter into its own item
        // position before scrolling.
        mRecyclerViewAlbum.scrollToPosition(mAlbumTypeAdapter.getItemCalculatePosition(position));
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        // Nothing is loaded here; the pull only notifies the host.
        if (mAlbumActionListener != null) {
            mAlbumActionListener.onAlbumBeginRefreshing();
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // Returning false reports nothing more to load, so no load-more step starts.
        return false;
    }

    public IAlbumDependency.AlbumType getAlbumType() {
        return mPresenter.getAlbumType();
    }

    public IAlbumDependency.AlbumLocation getAlbumLocation() {
        return mPresenter.getAlbumLocation();
    }

    public void setAlbumActionListener(IAlbumActionListener albumActionListener) {
        mAlbumActionListener = albumActionListener;
    }

    public void setGetDataItemSelectedIndexListener(AlbumTypeContract.Presenter.IDataItemSelectedListener getDataItemSelectedIndexListener) {
        this.mGetDataItemSelectedIndexListener = getDataItemSelectedIndexListener;
    }

    public void allSelect() {
        mPresenter.allSelect();
    }

    public void addSelectedDataItem(int position) {
        mPresenter.toggleSelectItem(position);
    }

    public void notifyUpdateSelectedWorks() {
        mPresenter.notifyUpdateSelectedWorks();
    }

    /**
     * Each click handler looks up the work through the presenter by position, even when no
     * listener is set.
     */
    @Override
    public void onItemClickListener(int position) {
        IWork work = mPresenter.getWork(position);
        if (mAlbumActionListener != null) {
            mAlbumActionListener.onItemClickListener(position, work);
        }
    }

    @Override
    public void onItemLongClickListener(int position) {
        IWork work = mPresenter.getWork(position);
        if (mAlbumActionListener != null) {
            mAlbumActionListener.onItemLongClickListener(position, work);
        }
    }

    @Override
    public void onItemIndexClickListener(int position) {
        IWork work = mPresenter.getWork(position);
        if (mAlbumActionListener != null) {
            mAlbumActionListener.onItemIndexClickListener(position, work);
        }
    }

    @Override
    public void onItemTrimClickListener(int position) {
        // The trim callback also carries the presenter's stored trim data for that work.
        IWork work = mPresenter.getWork(position);
        if (mAlbumActionListener != null) {
            mAlbumActionListener.onItemTrimClickListener(position, work, mPresenter.getTrimData(work));
        }
    }

    public List<IWork> getAllWorkList() {
        return mPresenter.getAllWorkList();
    }

    public List<IWork> getSelectedWorkList() {
        return mPresenter.getSelectedWorkList();
    }

    public void updateSelectMode(boolean enable) {
        mPresenter.updateSelectMode(enable);
    }

    /**
     * Changes the presenter only; the adapter keeps the location it was constructed with in
     * initData.
     */
    public void setAlbumLocation(IAlbumDependency.AlbumLocation location) {
        mPresenter.setAlbumLocation(location);
    }

    /**
     * updateData, updateWorkData and updateSampleWorkData all make the same presenter call.
     */
    public void updateData() {
        mPresenter.updateData();
    }

    /**
     * Read in initUI and in updateSelectedUI, so a value set after the view exists shows only on
     * the next updateSelectedUI call.
     */
    public void setContainerTopPadding(int paddingTop) {
        mContainerTopPadding = paddingTop;
    }

    public void setShowSelectedIndex(boolean isShowSelectedIndex) {
        mIsShowSelectedIndex = isShowSelectedIndex;
    }

    public void updateWorkData() {
        mPresenter.updateData();
    }

    public void updateSampleWorkData() {
        mPresenter.updateData();
    }

    public void updateRefreshResult() {
        // Ends the presenter's refresh, the counterpart of the pull that started in
        // onBGARefreshLayoutBeginRefreshing.
        mPresenter.endRefreshData();
    }

    // Only marks the data for refresh; the refresh runs when the view is created.
    public void refreshData() {
        // The flag is never cleared, so each later onCreateView on this instance also calls
        // refreshData.
        mIsNeedRefreshData = true;
    }

    public void setContainerBottomPadding(int containerBottomPadding) {
        this.mContainerBottomPadding = containerBottomPadding;
    }

    public void setShowRawResource(boolean isShowRawResource) {
        this.mIsShowRawResource = isShowRawResource;
    }

    public void setShowSampleWithoutDownload(boolean isShowSampleWithoutDownload) {
        this.mIsShowSampleWithoutDownload = isShowSampleWithoutDownload;
    }

    /**
     * Stores a trim range for the work in the presenter; getTrimData reads it back and
     * clearTrimData discards it.
     */
    public void updateTrimWork(IWork work, long position, long duration) {
        mPresenter.updateTrimWork(work, position, duration);
    }

    public long[] getTrimData(IWork work) {
        return mPresenter.getTrimData(work);
    }

    public void clearTrimData() {
        mPresenter.clearTrimData();
    }

    public void scrollToIdentifyWork(IWork work) {
        mPresenter.scrollToIdentifyWork(work);
    }

    public void setAlbumSingleSelectedWork(IWork work) {
        mPresenter.setAlbumSingleSelectedWork(work);
    }

}
