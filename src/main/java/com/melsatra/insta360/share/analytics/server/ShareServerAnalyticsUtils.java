/*
 * Keeps one pending share-analytics record in a static field and writes it out as a JSON file.
 * initBaseData creates the record and fills camera serial, login user id, device model, video
 * type, channel and file name. Callers may then set the result and duration before calling
 * saveShareDataToFile, which writes the record and clears it. Every setter returns silently while
 * the record is null, so calls made before initBaseData, or after a save or reset, do nothing. The
 * record is static, so all callers share it.
 */
package com.melsatra.insta360.share.analytics.server;

import android.os.Build;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.share.Share;
import com.melsatra.insta360.share.model.sharePlatform.SharePlatform;
import com.melsatra.insta360.share.util.ShareAppConstants;

import java.io.File;

public class ShareServerAnalyticsUtils {

    private static Logger sLogger = Logger.getLogger(ShareServerAnalyticsUtils.class);
    /**
     * Null means no share is being tracked; each setter checks this before writing.
     */
    private static ShareServerAnalyticsData mShareServerAnalyticsData;

    public static void initBaseData(IWork work, boolean isFixFrame, boolean isPanorama360Capture, boolean isPanoVideo, SharePlatform sharePlatform) {
        // Only a panorama 360 capture that is not fixed-frame starts tracking; any other
        // combination logs and returns without creating or touching a record.
        if (isFixFrame || !isPanorama360Capture) {
            sLogger.e("ShareType is not PANORAMA360_CAPTURE or FIX_FRAME");
            return;
        }
        // A second initBaseData before a save reuses the record. The base fields are overwritten,
        // but mReturnResult and mExportDuration from the earlier share stay.
        if (null == mShareServerAnalyticsData) {
            mShareServerAnalyticsData = new ShareServerAnalyticsData();
        }
        setShareDataDataCameraID();
        setShareDataUserIDUser();
        setShareDataPhoneType();
        setShareDataVideoType(isPanoVideo);
        setShareDataChannel(sharePlatform);
        setShareDataFileIdentifier(work);
    }

    private static void setShareDataDataCameraID() {
        if (null == mShareServerAnalyticsData) {
            return;
        }
        mShareServerAnalyticsData.mCameraID = Share.getInstance().getShareDependency().getLocalCameraSerial();
    }

    private static void setShareDataUserIDUser() {
        if (null == mShareServerAnalyticsData) {
            return;
        }
        mShareServerAnalyticsData.mUserIDUser = Share.getInstance().getShareDependency().getLoginUserId();
    }

    private static void setShareDataPhoneType() {
        if (null == mShareServerAnalyticsData) {
            return;
        }
        mShareServerAnalyticsData.mPhoneType = Build.MODEL;
    }

    public static void setShareDataFileIdentifier(IWork work) {
        if (null == mShareServerAnalyticsData) {
            return;
        }
        // Assumes work is non-null once a record exists.
        mShareServerAnalyticsData.mFileIdentifier = work.getName();
    }

    /**
     * Maps the code to one of four labels, for example -17002 gives "uploadFail", -12005 gives
     * "cancel" and 0 gives "succeed".
     */
    public static void setShareDataReturnResult(int resultCode) {

        if (null == mShareServerAnalyticsData) {
            return;
        }
        // Unlisted result codes leave the previous result untouched
        switch (resultCode) {
            case -12021:
            case -12008:
                mShareServerAnalyticsData.mReturnResult = "compressFail";
                break;
            case -12019:
            case -12014:
            case -12010:
            case -12003:
            case -17001:
            case -17002:
            case -17003:
                mShareServerAnalyticsData.mReturnResult = "uploadFail";
                break;
            case 0:
                mShareServerAnalyticsData.mReturnResult = "succeed";
                break;
            case -12022:
            case -12013:
            case -12011:
            case -12009:
            case -12005:
                mShareServerAnalyticsData.mReturnResult = "cancel";
                break;
        }
    }

    private static void setShareDataChannel(SharePlatform sharePlatform) {
        if (null == mShareServerAnalyticsData) {
            return;
        }
        mShareServerAnalyticsData.mChannel = sharePlatform.getId();
        // The exit type follows the channel id: "local" gives "save", and every other id gives
        // "share".
        if (sharePlatform.getId().equals("local")) {
            mShareServerAnalyticsData.mExitType = "save";
        } else {
            mShareServerAnalyticsData.mExitType = "share";
        }
    }

    public static void setShareDataDuration(long startTime, long endTime) {
        if (null == mShareServerAnalyticsData) {
            return;
        }
        // Plain subtraction in the caller's units: start 1000 and end 3500 store 2500, and swapped
        // arguments store a negative value.
        mShareServerAnalyticsData.mExportDuration = endTime - startTime;
    }

    private static void setShareDataVideoType(boolean isPanoVideo) {
        if (null == mShareServerAnalyticsData) {
            return;
        }
        if (isPanoVideo) {
            mShareServerAnalyticsData.mVideoType = "pano";
        } else {
            mShareServerAnalyticsData.mVideoType = "flat";
        }
    }

    public static void saveShareDataToFile() {
        if (null == mShareServerAnalyticsData) {
            return;
        }
        // mkdir creates only the last path segment, and its result is not checked before the save.
        File file = new File(getShareServerAnalyticsCacheDir());
        if (!file.exists()) {
            file.mkdir();
        }
        // The file name is the current time in milliseconds as a decimal string, so two saves in
        // the same millisecond would share one name.
        FileUtils.saveToFile(new File(file, System.currentTimeMillis() + ""), mShareServerAnalyticsData.toJSON().toString());
        // Clearing after the write makes later setters no-ops until the next initBaseData.
        resetData();
    }

    public static void resetData() {
        mShareServerAnalyticsData = null;
    }

    public static String getShareServerAnalyticsCacheDir() {
        // The two parts are joined with no separator added, so any separator must already be in
        // one of them.
        return FrameworksSystemUtils.getCurrentStoragePath() + ShareAppConstants.Constants.DIR_MAIN_CACHE_SERVER_ANALYTICS_SHARE;
    }
}
