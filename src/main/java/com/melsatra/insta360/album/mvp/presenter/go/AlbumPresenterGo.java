/*
 * Declares the shared contract for album presenters that drive a GoView. Subclasses supply the
 * download, export, trash and per-location operation behaviour. This class holds the map of album
 * types each location supports, a selection callback and a flag for the camera-connect view. It
 * also offers a free-space check that compares the summed size of the chosen works with the space
 * free on Android's external storage root.
 */
package com.melsatra.insta360.album.mvp.presenter.go;

import android.os.Environment;

import com.melsatra.insta360.album.IAlbumApi;
import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.album.IAlbumDependency.AlbumLocation;
import com.melsatra.insta360.album.IAlbumDependency.AlbumType;
import com.melsatra.insta360.album.mvp.AlbumContract;
import com.melsatra.insta360.album.mvp.presenter.AlbumPresenter;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import java.util.List;
import java.util.Map;

public abstract class AlbumPresenterGo extends AlbumPresenter<AlbumContract.GoView> {

    private boolean mShowCameraConnectView = false;

    /**
     * Not assigned in this class, so getSupportAlbumTypesMap returns null unless a subclass fills
     * it, as AlbumSelectPresenterGo does with PHONE and CAMERA entries.
     */
    protected Map<AlbumLocation, List<AlbumType>> mSupportAlbumTypesMap;
    protected IAlbumApi.IAlbumSelectedCallback mAlbumSelectedCallback;

    public AlbumPresenterGo(AlbumContract.GoView view) {
        super(view);
    }

    public Map<AlbumLocation, List<AlbumType>> getSupportAlbumTypesMap() {
        return mSupportAlbumTypesMap;
    }

    public abstract boolean isShowIvCancel();

    public abstract List<Operation> getSupportOperations(AlbumLocation location, AlbumType type);

    public abstract boolean isDownloading();

    public abstract boolean isExporting();

    public abstract void operate(Operation option);

    public abstract void tryStartAutoDownload();

    public abstract void tryStartManualDownload();

    public abstract void tryCancelAllDownload();

    public abstract void tryResumeAllDownload();

    public abstract void tryPauseAllDownload();

    public abstract void tryStopAllDownload();

    public abstract void deleteAllRecycleBin();

    public abstract void startExport(List<IWork> currentWorkList, boolean isExportVideo, String savePath);

    public abstract void stopExport();

    /**
     * True only when free space is strictly greater than the need, so an exact fit fails; e.g.
     * works of 300 and 200 bytes need 500, and 500 bytes free returns false.
     */
    public boolean isWorksSpaceEnough(List<IWork> selectedWorkList) {
        long needSize = getWorkListSize(selectedWorkList);
        String availablePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        long availableSize = FrameworksSystemUtils.getAvailableSize(availablePath);
        return availableSize > needSize;
    }

    /**
     * Adds each work's getSize into a long; an empty list yields 0.
     */
    public long getWorkListSize(List<IWork> workList) {
        long size = 0;
        for (IWork work : workList) {
            size += work.getSize();
        }

        return size;
    }

    /**
     * Actions that operate can receive; getSupportOperations reports which apply to a location and
     * album type.
     */
    public enum Operation {
        MOVE_TO_TRASH,
        STAR,
        SHARE,
        EXPORT,
        CANCEL_STAR,
        DELETE,
        REMOVE_FROM_TRASH,
        DOWNLOAD,
        CANCEL_SELECT,
        FINISH_SELECT,
        DELETE_LOCAL,
        DELETE_REMOTE,
        DELETE_LOCAL_REMOTE
    }

    public void setShowCameraConnectView (boolean showCameraConnectView) {
        mShowCameraConnectView = showCameraConnectView;
    }

    public boolean showCameraConnectView() {
        return mShowCameraConnectView;
    }
}
