/*
 * Base presenter for the album screen that holds the shared selection state and passes data-change
 * notices on to the view layer. The constructor binds itself to the view and creates an empty
 * selection list. start initializes the view and then registers two listeners with the album
 * dependency, and destroy unregisters those same listener instances. Work updates, sample updates
 * and work-list refresh results reach subclasses through mRefreshDataCallback, and each notice is
 * dropped while that field is null. Selected works are kept in the order they were added, so a
 * work's index in the list is its selection order.
 */
package com.melsatra.insta360.album.mvp.presenter;

import com.melsatra.insta360.album.Album;
import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.album.mvp.AlbumContract;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;

import java.util.ArrayList;
import java.util.List;

public abstract class AlbumPresenter<T extends AlbumContract.View> implements AlbumContract.Presenter {
    private static final Logger sLogger = Logger.getLogger(AlbumPresenter.class);

    protected T mView;

    protected boolean mIsSelectMode;
    protected boolean mIsShowSelectedIndex;

    /**
     * -1 means unset, and isSupportMultiSelect treats any value of 1 or below as single-select: 3
     * enables multi-select, while 1 or -1 does not.
     */
    protected int mMaxSelectedSize = -1;
    protected int mMinSelectedSize = -1;
    /**
     * Returned as-is by getSelectedWorkList, so callers share this list with the presenter rather
     * than getting a snapshot.
     */
    protected List<IWork> mSelectedWorkList;

    protected AlbumContract.Presenter.IRefreshDataCallback mRefreshDataCallback;

    /**
     * Kept in a field so that destroy unregisters the same instance that start registered.
     */
    private IAlbumDependency.IWorkListUpdatedListener mWorkListUpdatedListener = new IAlbumDependency.IWorkListUpdatedListener() {
        @Override
        public void onWorkUpdated() {
            sLogger.d("onWorkUpdated");

            if (mRefreshDataCallback != null) {
                mRefreshDataCallback.onWorkUpdated();
            }
        }
    };

    private IAlbumDependency.ISampleListUpdatedListener mSampleListUpdatedListener = new IAlbumDependency.ISampleListUpdatedListener() {
        @Override
        public void onSampleUpdated() {
            sLogger.d("onSampleUpdated");

            if (mRefreshDataCallback != null) {
                mRefreshDataCallback.onSampleUpdated();
            }
        }
    };

    /**
     * The view must exist before construction, because the presenter attaches itself to it
     * immediately.
     */
    public AlbumPresenter(T view) {
        mView = view;
        mView.setPresenter(this);
        mSelectedWorkList = new ArrayList<>();
    }

    @Override
    public void start() {
        // initView runs before the listeners are registered, so the view is set up before any
        // update notice can arrive.
        mView.initView();

        Album.getInstance().getDependency().registerWorkUpdatedListener(mWorkListUpdatedListener);
        Album.getInstance().getDependency().registerSampleUpdatedListener(mSampleListUpdatedListener);
    }

    @Override
    public void destroy() {
        Album.getInstance().getDependency().unregisterWorkUpdatedListener(mWorkListUpdatedListener);
        Album.getInstance().getDependency().unregisterSampleUpdatedListener(mSampleListUpdatedListener);
    }

    @Override
    public boolean isSupportMultiSelect() {
        return mMaxSelectedSize > 1;
    }

    @Override
    public int getMaxSelectedSize() {
        return mMaxSelectedSize;
    }

    @Override
    public void setSelectedMode(boolean isSelectedMode) {
        mIsSelectMode = isSelectedMode;
    }

    @Override
    public boolean isSelectedMode() {
        return mIsSelectMode;
    }

    @Override
    public void onAlbumTypeChange() {
        mView.updateTabSelectedUI();
    }

    @Override
    public void changeAlbumLocation(IAlbumDependency.AlbumLocation albumLocation) {
        mView.updateAlbumTypeFragmentAlbumLocation(albumLocation);
    }

    @Override
    public List<IWork> getSelectedWorkList() {
        return mSelectedWorkList;
    }

    @Override
    public int getSelectedWorkIndex(IWork work) {
        // Matches with equals and returns -1 when the work is not selected, so 0 is the first
        // selection.
        return mSelectedWorkList.indexOf(work);
    }

    @Override
    public void addSelectedWorks(List<IWork> works) {
        // Duplicates are skipped, so adding the same list twice leaves one copy of each work. At
        // the PHONE location, only works that contain a local copy are accepted, while other
        // locations accept every work.
        for (int i = 0; i < works.size(); i++) {
            IWork work = works.get(i);
            if (!mSelectedWorkList.contains(work)) {
                if (mView.getCurrentAlbumLocation() != IAlbumDependency.AlbumLocation.PHONE
                        || work.containLocalWork()) {
                    mSelectedWorkList.add(work);
                }
            }
        }
    }

    /**
     * Works that are not in the selection are ignored, and each matching work loses only its first
     * equal occurrence.
     */
    @Override
    public void removeSelectedWorks(List<IWork> works) {
        for (int i = 0; i < works.size(); i++) {
            IWork work = works.get(i);
            if (mSelectedWorkList.contains(work)) {
                mSelectedWorkList.remove(work);
            }
        }
    }

    @Override
    public void clearAllSelectedWorks() {
        mSelectedWorkList.clear();
    }

    @Override
    public boolean isShowSelectedIndex() {
        return mIsShowSelectedIndex;
    }

    @Override
    public void refreshData() {
        // Only the work-list result calls mRefreshDataCallback.onRefreshResult, and the size it
        // receives is logged but not passed on.
        Album.getInstance().getDependency().refreshWorkList(new IAlbumDependency.IRefreshWorkListListener() {
            @Override
            public void onRefreshResult(int size) {
                sLogger.d("refresh workList: " + size);

                if (mRefreshDataCallback != null) {
                    mRefreshDataCallback.onRefreshResult();
                }
            }
        });

        // The sample list is requested with a null listener, so its completion is not reported
        // from here.
        Album.getInstance().getDependency().refreshSampleList(null);
    }
}
