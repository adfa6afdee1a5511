/*
 * Declares the MVP contract for one album type page. Its Presenter exposes the page's work list,
 * its display data items, the selection and the trim data for one album type and location. The
 * View only refreshes, scrolls, updates items and shows toasts. Selection changes leave the page
 * through the IDataItemSelectedListener handed to setDataItemSelectedListener.
 */
package com.melsatra.insta360.album.mvp;

import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.album.mvp.model.IDataItem;
import com.melsatra.insta360.frameworks.IBasePresenter;
import com.melsatra.insta360.frameworks.IBaseView;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;

import java.util.List;

/**
 * AlbumType页面的数据部分
 */
public class AlbumTypeContract {

    public interface Presenter extends IBasePresenter {
        List<IWork> getAllWorkList();

        List<IDataItem> getDataItemList();

        List<IWork> getSelectedWorkList();

        IAlbumDependency.AlbumType getAlbumType();

        IAlbumDependency.AlbumLocation getAlbumLocation();

        void setAlbumLocation(IAlbumDependency.AlbumLocation albumLocation);

        void setAlbumType(IAlbumDependency.AlbumType albumType);

        boolean isShowSelectedIndex();

        void setDataItemSelectedListener(IDataItemSelectedListener listener);

        void updateData();

        void clearTrimData();

        /**
         * refreshData and endRefreshData are declared as a separate start and end pair.
         */
        void refreshData();

        void endRefreshData();

        void updateSelectMode(boolean isEnterSelectMode);

        IWork getWork(int pos);

        void setAlbumSingleSelectedWork(IWork work);

        /**
         * toggleSelectItem, addSelectItem and removeSelectItem all take a list position rather
         * than a work; getWork maps a position back to its work.
         */
        void toggleSelectItem(int pos);

        void addSelectItem(int pos);

        void removeSelectItem(int pos);

        void allSelect();

        void setIsShowSampleWithoutDownload(boolean isShowSampleWithoutDownload);

        void startDownload();

        void scrollToIdentifyWork(IWork identifyWork);

        void notifyUpdateSelectedWorks();

        void clickBuy();

        void setDownloadWorks(List<IWork> works);

        void setShowRawResource(boolean isShowRawResource);

        long[] getTrimData(IWork work);

        void updateTrimWork(IWork identifyWork, long startMs, long endMs);

        void setShowSelectedIndex(boolean isShowSelectedIndex);

        /**
         * Four of its methods report changes and return nothing; getDataItemSelectedIndex is the
         * only one that returns a value, the selected index for a given work.
         */
        interface IDataItemSelectedListener {
            void onDataItemSelected(List<IWork> selectedWorkList);

            void onDataItemUnSelected(List<IWork> unselectedWorkList);

            void onAllDataItemsUnSelected();

            int getDataItemSelectedIndex(IWork work);

            /**
             * Passes the full work list, the selection and the album type together, so the
             * receiver knows which album type the lists belong to.
             */
            void onDataUpdated(List<IWork> allWorkList, List<IWork> selectedWorkList, IAlbumDependency.AlbumType albumType);
        }
    }

    public interface View extends IBaseView<Presenter> {
        void setPullToRefreshEnable(Boolean enable);

        void showRefreshView();

        void hideRefreshView();

        void scrollToTop();

        void scrollToIdentifyPosition(int position);

        void updateAlbumList();

        void updateAlbumItem(int index);

        void showToast(InstaToast toast);

        void updateSelectedUI(boolean isShowFocusTrackLogo);
    }

}
