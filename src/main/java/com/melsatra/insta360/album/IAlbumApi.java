/*
 * Public contract of the album module for other modules: it opens the album fragment and the
 * select screen, queues downloads and reports per-work download state through
 * ApiAlbumDownloadState. Callers plug behavior in through nested callbacks: full-screen changes
 * for the album page, selection results and options for the select screen, and a per-work filter.
 * AlbumApiImpl in this module implements it.
 */
package com.melsatra.insta360.album;

import com.melsatra.insta360.frameworks.IApi;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.repository.IWorkRepository;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;

import java.util.HashMap;
import java.util.List;

public interface IAlbumApi extends IApi {

    // 相册主界面
    FrameworksFragment getAlbumFragment(int maxSelected,
                                        int minSelected,
                                        boolean enableSelect,
                                        HashMap<IWorkRepository.Location, List<IWorkRepository.Type>> typeFilterMap,
                                        AlbumPageFullScreenCallback callback);

    // 单选多选界面
    void launchAlbumSelectActivityGo(FrameworksActivity act,
                                     List<IWork> alreadyResultList,
                                     int maxCount,
                                     int minCount,
                                     boolean disableVideoSelect,
                                     boolean enableVideoTrim,
                                     HashMap<IWorkRepository.Location, List<IWorkRepository.Type>> typeFilterMap,
                                     IAlbumFilterCallback filterCallback,
                                     IAlbumSelectedCallback selectCallback);

    void countAlbumPageEnter();

    /**
     * In the implementation, -1 for trimStart or trimEnd means a full download; both must be set
     * for a trimmed one.
     */
    void addDownloadTask(IWork work, long trimStart, long trimEnd);

    /**
     * Values returned by getAlbumWorkDownloadState; NO_DOWNLOAD also covers works that have no
     * local counterpart.
     */
    public enum ApiAlbumDownloadState {
        NO_DOWNLOAD,
        HAS_DOWNLOAD,
        DOWNLOADING,
        WAIT_DOWNLOAD,
    }

    /**
     * Registered per album fragment; Album calls it when that fragment enters or leaves full
     * screen.
     */
    interface AlbumPageFullScreenCallback {
        void enterFullScreen();
        void leaveFullScreen();
    }

    public interface IAlbumSelectedCallback {
        void onAlbumFinishSelected(List<IWork> selectedWorks);

        void onAlbumCancelSelect();

        /**
         * 是否支持裁剪视频
         */
        boolean isSupportTrim();

        /**
         * 是否自动分享
         */
        default boolean needAutoShare(){
            // Auto share stays off unless an implementer overrides this.
            return false;
        };

        /**
         * 获取分享使用的 tag
         */
        default String getShareTag(){
            // Empty tag by default, matching needAutoShare returning false.
            return "";
        };
    }

    public interface IAlbumFilterCallback {
        boolean isWorkFilterOut(IWork work);
    }

    /**
     * 查询作品的下载状态
     */
    ApiAlbumDownloadState getAlbumWorkDownloadState(IWork work);
}
