/*
 * Base presenter for the album page that holds the state shared by its concrete subclasses: the
 * view, selection settings, feature switches and the host's callbacks. The constructor links view
 * and presenter both ways. start initializes the view and subscribes to IWorkRepository updates,
 * and destroy unsubscribes the same listener object, so the two calls must be paired. Repository
 * events are forwarded unchanged to mRefreshDataCallback. The selection methods read and change
 * the list returned by mSelectParams.
 */
package com.melsatra.insta360.album.mvp.group;

import androidx.annotation.NonNull;

import com.melsatra.insta360.album.IAlbumApi;
import com.melsatra.insta360.album.mvp.group.model.EnableParams;
import com.melsatra.insta360.album.mvp.group.model.SelectParams;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.repository.IWorkRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AbstractAlbumPresenter implements AlbumContract.AlbumPresenter {

    private static final Logger sLogger = Logger.getLogger(AbstractAlbumPresenter.class);

    /**
     * Only mView is assigned in this class. The other package-private fields must be set before
     * any method that dereferences them is called, such as mSelectParams for the selection calls
     * and mEnableParams for the enable flags.
     */
    AlbumContract.AlbumView mView;

    boolean mIsWhite;
    IAlbumApi.IAlbumFilterCallback mAlbumFilterCallback;
    AlbumContract.AlbumPresenter.IRefreshDataCallback mRefreshDataCallback;
    boolean mIsSelectMode;
    IAlbumApi.IAlbumSelectedCallback mAlbumSelectedCallback;
    EnableParams mEnableParams;
    Map<IWorkRepository.Location, List<IWorkRepository.Type>> mSupportAlbumTypesMap;

    SelectParams mSelectParams;

    public static final int REQUEST_CODE_PREVIEW = 100;

    public AbstractAlbumPresenter(AlbumContract.AlbumView view) {
        mView = view;
        // Hands this presenter to the view through IBaseView before any subclass constructor body
        // runs, so the view holds the presenter while subclass fields are still unset.
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        mView.initView();
        // destroy must pass this same listener instance to unregisterUpdateListener, and the
        // single field holds it for that.
        IWorkRepository.INSTANCE.registerUpdateListener(mWorkListUpdatedListener);
    }

    @Override
    public void destroy() {
        IWorkRepository.INSTANCE.unregisterUpdateListener(mWorkListUpdatedListener);
    }

    @Override
    public boolean isSupportMultiSelect() {
        // A maximum of zero or less means only single selection is supported.
        return mSelectParams.getMaxSelectedSize() > 0;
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
    public void changeAlbumLocation(IWorkRepository.Location albumLocation) {
        mView.updateAlbumTypeFragmentAlbumLocation(albumLocation);
    }

    @Override
    public List<IWork> getSelectedWorkList() {
        return mSelectParams.getSelectedWorkList();
    }

    @Override
    public int getSelectedWorkIndex(IWork work) {
        // Returns -1 when the work is not selected. Matching uses the list's equality check.
        return getSelectedWorkList().indexOf(work);
    }

    @Override
    public void addSelectedWorks(List<IWork> workList) {
        for (int i = 0; i < workList.size(); i++) {
            IWork work = workList.get(i);
            // Works already in the list are skipped, so repeated adds never duplicate entries.
            // Example: with [A] selected, adding [A, B] on the PHONE tab where B's
            // containLocalWork is false leaves [A].
            if (getSelectedWorkList().contains(work)) {
                continue;
            }
            if (mView.getCurrentAlbumLocation() == IWorkRepository.Location.PHONE) {
                // 本地相册只能选择手机文件
                if (!work.containLocalWork()) {
                    continue;
                }
            }
            getSelectedWorkList().add(work);
        }
    }

    @Override
    public void removeSelectedWorks(List<IWork> workList) {
        for (int i = 0; i < workList.size(); i++) {
            IWork work = workList.get(i);
            // remove deletes the first equal entry. Works that are not in the list are ignored.
            if (getSelectedWorkList().contains(work)) {
                getSelectedWorkList().remove(work);
            }
        }
    }

    @Override
    public void clearAllSelectedWorks() {
        getSelectedWorkList().clear();
    }

    @Override
    public boolean isShowSelectedIndex() {
        return mSelectParams.isShowSelectedIndex();
    }

    @Override
    public int getMaxSelectSize() {
        return mSelectParams.getMaxSelectedSize();
    }

    @Override
    public void refreshData() {
        IWorkRepository.INSTANCE.refreshAlbums(result -> {
            // The callback is read when the refresh result arrives, so the callback set at that
            // moment is the one notified. If it is null, the result is dropped.
            AlbumContract.AlbumPresenter.IRefreshDataCallback refreshDataCallback = mRefreshDataCallback;
            if (refreshDataCallback != null) {
                refreshDataCallback.onRefreshResult();
            }
        });
    }

    @Override
    public Map<IWorkRepository.Location, List<IWorkRepository.Type>> getSupportAlbumTypesMap() {
        return mSupportAlbumTypesMap;
    }

    @Override
    public boolean showCameraConnectView() {
        return mEnableParams.getEnableShowCameraConnectView();
    }

    /**
     * Forwards each repository event straight to mRefreshDataCallback without a null check, so
     * that callback must be set before start registers this listener.
     */
    private IWorkRepository.IWorkUpdateListener mWorkListUpdatedListener = new IWorkRepository.IWorkUpdateListener() {
        @Override
        public void onWorksChanged(@NonNull IWorkRepository.Location location, @NonNull IWorkRepository.Type type, @NonNull IWork work) {
            mRefreshDataCallback.onWorksChanged(location, type, work);
        }

        @Override
        public void onWorksRemove(@NonNull IWorkRepository.Location location, @NonNull IWorkRepository.Type type, @NonNull ArrayList<IWork> workList) {
            mRefreshDataCallback.onWorksRemove(location, type, workList);
        }

        @Override
        public void onWorksAdd(@NonNull IWorkRepository.Location location, @NonNull IWorkRepository.Type type, @NonNull ArrayList<IWork> workList) {
            mRefreshDataCallback.onWorksAdd(location, type, workList);
        }
    };

    @Override
    public boolean enableUseRecyclerBin() {
        return mEnableParams.getEnableUseRecycleBin();
    }

    @Override
    public boolean isWhite() {
        return mIsWhite;
    }

    @Override
    public boolean isWorkFilterOut(IWork work) {
        // With no filter callback set, no work is filtered out.
        IAlbumApi.IAlbumFilterCallback albumFilterCallback = mAlbumFilterCallback;
        if (albumFilterCallback != null) {
            return albumFilterCallback.isWorkFilterOut(work);
        }
        return false;
    }

}
