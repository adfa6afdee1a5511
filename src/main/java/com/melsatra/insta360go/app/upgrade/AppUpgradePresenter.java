/*
 * Drives the app-upgrade dialog as a small state machine over UpgradeStatus. start reads the
 * release record from the application, derives the local package path from the last segment of the
 * download URL, and moves straight to DOWNLOADED when a file with a matching MD5 is already there.
 * onSure either starts a download or hands the file to the view for install, depending on state.
 * Download progress and results arrive as EventBus events on the main thread and are filtered by
 * the id issued for the current download. The constructor registers with EventBus and destroy
 * unregisters.
 */
package com.melsatra.insta360go.app.upgrade;

import android.net.Uri;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.event.DownloadProgressEvent;
import com.melsatra.insta360.frameworks.event.DownloadResultEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.manager.DownloadManager;
import com.melsatra.insta360.frameworks.model.manager.params.DownloadParams;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.MD5Util;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360go.app.GoApplication;
import com.melsatra.insta360go.request.data.AppUpgradeResultData;
import com.melsatra.insta360go.utils.GoPathUtils;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppUpgradePresenter implements AppUpgradeContract.Presenter {
    private static final Logger sLogger = Logger.getLogger(AppUpgradePresenter.class);

    /**
     * Headroom added to the package size in the free-space check, 104,857,600 bytes; a 30 MiB
     * package therefore needs about 130 MiB free.
     */
    private static final long STORAGE_CHECK_FOR_UPGRADE = 100 * 1024 * 1024;

    public enum UpgradeStatus {
        NONE, DOWNLOADING, DOWNLOADED, DOWNLOAD_FAIL
    }

    private AppUpgradeContract.View mView;
    private UpgradeStatus mStatus;
    private AppUpgradeResultData mAppUpgradeResultData;
    private String mFilePath;

    /**
     * The id passed to DownloadManager for the current download; events carrying any other id are
     * ignored.
     */
    private int mApkDownloadEventId;

    public AppUpgradePresenter(AppUpgradeContract.View view) {
        mView = view;
        mView.setPresenter(this);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void start() {
        // start must run before onSure and onCancel, because they rely on mStatus and
        // mAppUpgradeResultData, which are set here from the application's stored release record.
        mAppUpgradeResultData = GoApplication.getInstance().mAppUpgradeResultData;
        mView.init(mAppUpgradeResultData.forced,
                   mAppUpgradeResultData.important_tag,
                   mAppUpgradeResultData.version,
                   mAppUpgradeResultData.cNNote,
                   mAppUpgradeResultData.file_size);

        mStatus = UpgradeStatus.NONE;
        String[] downloadUrlSplits = mAppUpgradeResultData.downloadUrl.split("/");
        // Only the last path segment of the URL is kept, so a URL ending in /go.apk maps to
        // <download folder>/go.apk.
        mFilePath = GoPathUtils.getAppDownloadFolder() + "/" + downloadUrlSplits[downloadUrlSplits.length - 1];
        if (FileUtils.isExist(mFilePath)) {
            // 已下载
            if (checkMd5(new File(mFilePath))) {
                // An existing file whose MD5 does not match leaves the status at NONE; downloadApp
                // deletes that file before downloading again.
                downloadSuccess();
            }
        }
    }

    @Override
    public void destroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onSure() {
        // DOWNLOADING has no case, so confirming again during a download does nothing.
        switch (mStatus) {
            case NONE:
            case DOWNLOAD_FAIL:
                downloadApp();
                break;

            case DOWNLOADED:
                upgradeApp();
                break;
        }
    }

    @Override
    public void onCancel() {
        // A forced upgrade cannot be skipped, so cancel kills the app. Otherwise any download in
        // flight is stopped before the dialog closes.
        if (mAppUpgradeResultData.forced) {
            FrameworksApplication.getInstance().killApp();
        } else {
            if (mStatus == UpgradeStatus.DOWNLOADING) {
                DownloadManager.getInstance().stopDownload(mApkDownloadEventId);
            }
            mView.dismiss();
        }

        // The not-prompt choice is saved in both branches, so a skipped version name is stored
        // even for forced upgrades.
        if (mView.isNotPromptCheckboxChecked()) {
            SharedPreferenceUtils.setString("app_upgrade_not_prompt_version_name", mAppUpgradeResultData.versionName);
        }
    }

    private void upgradeApp() {
        mView.upgradeApp(mFilePath);
    }

    private void downloadApp() {
        // The download starts only if free space on the current storage path exceeds file_size
        // plus 100 MiB; otherwise the view shows its low-storage prompt.
        if (mAppUpgradeResultData.file_size + STORAGE_CHECK_FOR_UPGRADE > FrameworksSystemUtils
                .getAvailableSize(FrameworksSystemUtils.getCurrentStoragePath())) {
            mView.storageFew();
        } else {
            // file exists but md5 check failed
            if (FileUtils.isExist(mFilePath) && !checkMd5(new File(mFilePath))) {
                new File(mFilePath).delete();
            }

            // start download
            DownloadParams downloadParams = new DownloadParams();
            downloadParams.mUri = Uri.parse(mAppUpgradeResultData.downloadUrl);
            downloadParams.mFilePath = mFilePath;

            // A fresh event id for each attempt means results from an earlier, abandoned download
            // no longer match mApkDownloadEventId.
            mApkDownloadEventId = FrameworksApplication.getInstance().getEventId();
            DownloadManager
                    .getInstance()
                    .startDownload(mApkDownloadEventId, downloadParams);
            // The status is set after startDownload, so the view's download state follows a
            // started request.
            mStatus = UpgradeStatus.DOWNLOADING;
            mView.downloadApp(mAppUpgradeResultData.forced);
        }
    }

    private void downloadSuccess() {
        mView.downloadSuccess(mAppUpgradeResultData.forced);
        mStatus = UpgradeStatus.DOWNLOADED;
    }

    private void downloadFail() {
        File file = new File(mFilePath);
        if (file.exists()) {
            file.delete();
        }
        mView.downloadFail();
        mStatus = UpgradeStatus.DOWNLOAD_FAIL;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadResultEvent(DownloadResultEvent event) {
        // Error code 0 still counts as a failure unless the file exists and its MD5 matches. Each
        // failure deletes the file and sets DOWNLOAD_FAIL, so onSure can retry.
        if (event.getEventId() == mApkDownloadEventId) {
            if (event.getErrorCode() == 0) {
                if (FileUtils.isExist(mFilePath) && checkMd5(new File(mFilePath))) {
                    downloadSuccess();
                } else {
                    downloadFail();
                }
            } else {
                downloadFail();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadProgressEvent(DownloadProgressEvent event) {
        if (event.getEventId() == mApkDownloadEventId) {
            // Progress is a truncated percentage; for example, 512 of 2048 bytes gives 25.
            int progress = (int) (event.getSoFarBytes() / (double) event.getTotalBytes() * 100);
            // Progress reaches the view only while the status is DOWNLOADING.
            if (mStatus == UpgradeStatus.DOWNLOADING) {
                mView.downloadProgress(progress);
            }
        }
    }

    /**
     * Computes the file's MD5 and compares it case-insensitively with the server's file_md5. On an
     * IOException, the empty string is compared instead, and every mismatch is logged with both
     * values.
     */
    private boolean checkMd5(File file) {
        String fileMD5;
        try {
            fileMD5 = MD5Util.getFileMD5String(file);
        } catch (IOException e) {
            e.printStackTrace();
            fileMD5 = "";
        }
        boolean pass = fileMD5.equalsIgnoreCase(mAppUpgradeResultData.file_md5);
        if (!pass) {
            sLogger.e("check md5 fail, app install package md5 is " + fileMD5 + ", server md5 is " + mAppUpgradeResultData.file_md5);
        }
        return pass;
    }

}
