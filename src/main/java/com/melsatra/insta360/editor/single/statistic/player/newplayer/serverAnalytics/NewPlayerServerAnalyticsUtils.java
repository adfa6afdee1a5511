/*
 * Builds one analytics record for a player session in static state, then writes it as JSON to a
 * cache file. initBaseData creates the record and stamps camera ID, user ID, start time and phone
 * model. Callers then fill in end time, exit type, duration and file location, and the add methods
 * append operation entries to one shared list. The timing setters store timestamps that
 * addFreeCaptureOperation and addSmartTrackOperation read later. setFuntionalities snapshots the
 * counters, and saveNewPlayerEditDataToFile writes the record and resets everything, so each
 * method that touches the record returns early until initBaseData runs again.
 */
package com.melsatra.insta360.editor.single.statistic.player.newplayer.serverAnalytics;

import android.os.Build;
import android.os.SystemClock;

import com.melsatra.insta360.editor.Editor;
import com.melsatra.insta360.editor.single.statistic.player.newplayer.serverAnalytics.model.NewPlayerEditData;
import com.melsatra.insta360.editor.single.utils.EditorAppConstants;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.player.params.Record;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import java.io.File;
import java.util.ArrayList;

public class NewPlayerServerAnalyticsUtils {
    private static Logger sLogger = Logger.getLogger(NewPlayerServerAnalyticsUtils.class);

    /**
     * Shared by every method. Null means no session is active; initBaseData creates it and
     * resetData clears it.
     */
    private static NewPlayerEditData sNewPlayerEditData;
    /**
     * -1 means not stamped yet. A stamp that was never set flows into the FreeCapture entry as -1.
     */
    private static long mFreeCaptureOperationStartTime = -1, mFreeCaptureOperationEndTime = -1, mFreeCaptureOperationEnterTime = -1, mFreeCaptureOperationExitTime = -1;
    private static long mSmartTrackOperationStartTime = -1;
    /**
     * These count only operations added while the record exists. They are cleared only by
     * resetData, not by initBaseData, and are read by setFuntionalities.
     */
    private static int mLookHereNum = 0, mSmartTrackNum = 0, mFreeCapturNum = 0;
    /**
     * The filter and beauty values are stored apart from the record, so they can be set before
     * initBaseData; setFuntionalities copies them in.
     */
    private static String mHasFilter = "";
    private static int mHasBeauty = 0;

    public static void initBaseData() {
        // An existing record is reused, so a second call keeps its operations but overwrites the
        // base fields, including the start time.
        if (sNewPlayerEditData == null) {
            sNewPlayerEditData = new NewPlayerEditData();
        }
        setNewPlayerEditDataCameraID();
        setsNewPlayerEditDataUserIDUser();
        setsNewPlayerEditDataStartTime();
        setsNewPlayerEditDataPhoneType();
    }

    // 相机序列号
    private static void setNewPlayerEditDataCameraID() {
        if (sNewPlayerEditData == null) {
            return;
        }
        sNewPlayerEditData.mCameraID = Editor.getInstance().getDependency().getCameraId();
    }

    // 获取数据的用户
    private static void setsNewPlayerEditDataUserIDUser() {
        if (sNewPlayerEditData == null) {
            return;
        }
        sNewPlayerEditData.mUserIDUser = Editor.getInstance().getDependency().getUserId();
    }

    // 进入播放器时间
    private static void setsNewPlayerEditDataStartTime() {
        if (sNewPlayerEditData == null) {
            return;
        }
        sNewPlayerEditData.mStartTime = System.currentTimeMillis();
    }

    // 退出播放器时间
    public static void setsNewPlayerEditDataEndTime() {
        if (sNewPlayerEditData == null) {
            return;
        }
        sNewPlayerEditData.mEndTime = System.currentTimeMillis();
    }

    // 退出类型
    public static void setsNewPlayerEditDataExitType(String type) {
        if (sNewPlayerEditData == null) {
            return;
        }
        // The first exit type wins; later calls are ignored until the record is reset.
        if (sNewPlayerEditData.mExitType == null) {
            sNewPlayerEditData.mExitType = type;
        }
    }

    // 当前时长
    public static void setsNewPlayerEditDataVideoDuration(IVideoParams videoParams, IWork works) {
        if (sNewPlayerEditData == null) {
            return;
        }
        // The length is chosen by which trim points exist: end minus start, total minus start, end
        // measured from zero, or the full length. Milliseconds are divided by 1000; for example, a
        // 10000 ms work with only a trim start of 3000 gives (10000 - 3000) / 1000 = 7.
        if (videoParams.containsTrimEndData() && videoParams.containsTrimStartData()) {
            sNewPlayerEditData.mVideoDuration = (videoParams.getTrimEnd() - videoParams.getTrimStart()) / 1000;
        } else if (videoParams.containsTrimStartData()) {
            sNewPlayerEditData.mVideoDuration = (works.getDurationInMs() - videoParams.getTrimStart()) / 1000;
        } else if (videoParams.containsTrimEndData()) {
            sNewPlayerEditData.mVideoDuration = (videoParams.getTrimEnd()) / 1000;
        } else {
            sNewPlayerEditData.mVideoDuration = (works.getDurationInMs()) / 1000;
        }

    }

    // Android 手机型号
    private static void setsNewPlayerEditDataPhoneType() {
        if (sNewPlayerEditData == null) {
            return;
        }
        sNewPlayerEditData.mPhoneType = Build.MODEL;
    }

    // 文件存储位置以及文件标识符
    public static void setsNewPlayerEditDataFileLocationAndFileIdentifier(IWork works) {
        if (sNewPlayerEditData == null) {
            return;
        }
        sNewPlayerEditData.mFileIdentifier = works.getName();
        // Works held locally are tagged "phone"; all others are tagged "sd".
        if (works.containLocalWork()) {
            sNewPlayerEditData.mFileLocation = "phone";
        } else {
            sNewPlayerEditData.mFileLocation = "sd";
        }
    }

    // 添加 lookHere 的操作
    public static void addLookHereOperation() {
        if (sNewPlayerEditData == null) {
            return;
        }
        // Whichever add method runs first creates the list, so entries stay in call order.
        if (sNewPlayerEditData.mOpterationList == null) {
            sNewPlayerEditData.mOpterationList = new ArrayList<>();
        }
        NewPlayerEditData.LookHereOperation lookHereOperation = new NewPlayerEditData.LookHereOperation();
        lookHereOperation.mOperationStartTime = System.currentTimeMillis();
        sNewPlayerEditData.mOpterationList.add(lookHereOperation);
        // The counter rises only after the entry is appended, so a call made without a record is
        // not counted.
        mLookHereNum++;
    }

    public static void setsNewPlayerEditDataChangeMultiView() {

    }

    // 添加 preview 的操作
    public static void addPreviewOperation() {
        if (sNewPlayerEditData == null) {
            return;
        }
        if (sNewPlayerEditData.mOpterationList == null) {
            sNewPlayerEditData.mOpterationList = new ArrayList<>();
        }
        // Preview entries carry only a start time and have no counter.
        NewPlayerEditData.PreviewOperation previewOperation = new NewPlayerEditData.PreviewOperation();
        previewOperation.mOperationStartTime = System.currentTimeMillis();
        sNewPlayerEditData.mOpterationList.add(previewOperation);
    }

    /**
     * The start, end, enter and exit stamps must be set before addFreeCaptureOperation, which
     * copies them as they stand.
     */
    public static void setFreeCaptureOperationStartTime() {
        mFreeCaptureOperationStartTime = System.currentTimeMillis();
    }

    public static void setFreeCaptureOperationEndTime() {
        mFreeCaptureOperationEndTime = System.currentTimeMillis();
    }

    public static void setFreeCaptureOperationEnterTime() {
        mFreeCaptureOperationEnterTime = System.currentTimeMillis();
    }

    public static void setFreeCaptureOperationExitTime() {
        mFreeCaptureOperationExitTime = System.currentTimeMillis();
    }

    // 添加 FreeCapture 的操作
    public static void addFreeCaptureOperation(boolean success) {
        if (sNewPlayerEditData == null) {
            return;
        }
        if (sNewPlayerEditData.mOpterationList == null) {
            sNewPlayerEditData.mOpterationList = new ArrayList<>();
        }
        NewPlayerEditData.FreeCaptureOperation freeCaptureOperation = new NewPlayerEditData.FreeCaptureOperation();
        freeCaptureOperation.mOperationStartTime = mFreeCaptureOperationStartTime;
        freeCaptureOperation.mOperationEndTime = mFreeCaptureOperationEndTime;
        // Only a success measures time spent, from enter to exit: enter 1000 and exit 4500 give
        // 3500 ms. A cancel gives 0.
        freeCaptureOperation.mDuration = success ? ((mFreeCaptureOperationExitTime - mFreeCaptureOperationEnterTime)) : 0;
        if (success) {
            freeCaptureOperation.mOperationResult = "success";
        } else {
            freeCaptureOperation.mOperationResult = "cancel";
        }
        sNewPlayerEditData.mOpterationList.add(freeCaptureOperation);
        mFreeCapturNum++;
    }

    /**
     * Only the start is stored here; addSmartTrackOperation takes the end time when it is called.
     */
    public static void setSmartTrackOperationStartTime() {
        mSmartTrackOperationStartTime = System.currentTimeMillis();
    }

    // 添加 SmartTrack 的操作
    public static void addSmartTrackOperation() {
        if (sNewPlayerEditData == null) {
            return;
        }
        if (sNewPlayerEditData.mOpterationList == null) {
            sNewPlayerEditData.mOpterationList = new ArrayList<>();
        }
        NewPlayerEditData.SmartTrackOperation smartTrackOperation = new NewPlayerEditData.SmartTrackOperation();
        smartTrackOperation.mOperationStartTime = mSmartTrackOperationStartTime;
        smartTrackOperation.mOperationEndTime = System.currentTimeMillis();
        sNewPlayerEditData.mOpterationList.add(smartTrackOperation);
        mSmartTrackNum++;
    }

    // 添加 Delete 的操作
    public static void addDeleteOperation(Record record) {
        if (sNewPlayerEditData == null) {
            return;
        }
        if (sNewPlayerEditData.mOpterationList == null) {
            sNewPlayerEditData.mOpterationList = new ArrayList<>();
        }
        // This check comes after the list is created, so a null record can still leave an empty
        // list behind but adds no entry.
        if (record == null) {
            sLogger.e("record is null!");
            return;
        }
        NewPlayerEditData.DeleteOperation deleteOperation = new NewPlayerEditData.DeleteOperation();
        // PIVOTPOINT maps to LookHere, SMARTTRACK to SmartTrack and VIEWFINDER to FreeCapture. Any
        // other type leaves the name unset, but the entry is still appended, and no counter is
        // decreased.
        switch (record.getType()) {
            case PIVOTPOINT:
                deleteOperation.mDeleteOperation = "LookHere";
                break;
            case SMARTTRACK:
                deleteOperation.mDeleteOperation = "SmartTrack";
                break;
            case VIEWFINDER:
                deleteOperation.mDeleteOperation = "FreeCapture";
                break;
            default:
                break;
        }
        deleteOperation.mOperationStartTime = System.currentTimeMillis();
        sNewPlayerEditData.mOpterationList.add(deleteOperation);
    }

    public static void setHasFilter(String hasFilter) {
        mHasFilter = hasFilter;
    }

    public static void setHasBeauty(int hasBeauty) {
        mHasBeauty = hasBeauty;
    }

    /**
     * This call must come after the operations are recorded and before saving, or the counts will
     * be stale. Each call replaces the previous snapshot.
     */
    public static void setFuntionalities(IVideoParams videoParams) {
        if (sNewPlayerEditData == null) {
            return;
        }
        NewPlayerEditData.Funtionalities funtionalities = new NewPlayerEditData.Funtionalities();
        funtionalities.mLookHere = mLookHereNum;
        funtionalities.mSmartTrack = mSmartTrackNum;
        funtionalities.mFreeCapture = mFreeCapturNum;
        // Without video params only the three counts are filled in.
        if (videoParams != null) {
            // The music field keeps the last path segment: "a/b/song.mp3" gives "song.mp3", and a
            // URL with no "/" is kept whole.
            String[] strings = videoParams.getBgmUrl().split("/");
            funtionalities.mHasMusic = strings[strings.length - 1];
            funtionalities.mHasTrim = videoParams.containsTrimEndData() || videoParams.containsTrimStartData();
            funtionalities.mHasFilter = mHasFilter;
            // The two screen ratio elements are joined as "width:height", for example 16 and 9
            // give "16:9".
            funtionalities.mHasCorp = videoParams.getScreenRatio()[0] + ":" + videoParams.getScreenRatio()[1];
            funtionalities.mHasBeauty = mHasBeauty;
        }
        sNewPlayerEditData.mFuntionalities = funtionalities;
    }

    /**
     * These are the same starting values the fields are declared with, so a fresh session starts
     * with no leftover stamps or counts.
     */
    private static void resetData() {
        sNewPlayerEditData = null;
        mFreeCaptureOperationStartTime = -1;
        mFreeCaptureOperationEndTime = -1;
        mFreeCaptureOperationEnterTime = -1;
        mFreeCaptureOperationExitTime = -1;
        mSmartTrackOperationStartTime = -1;
        mLookHereNum = 0;
        mSmartTrackNum = 0;
        mFreeCapturNum = 0;
        mHasFilter = "";
        mHasBeauty = 0;
    }

    public static void saveNewPlayerEditDataToFile() {
        if (sNewPlayerEditData == null) {
            return;
        }
        // mkdir creates only the last directory level, so the storage path above it must already
        // exist.
        final File cacheDir = new File(FrameworksSystemUtils.getCurrentStoragePath() + EditorAppConstants.Constants.DIR_MAIN_CACHE_SERVER_ANALYTICS_NEW_PLAYER);
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
        // The file name is the current wall-clock time in milliseconds.
        File uploadFile = new File(cacheDir, "" + System.currentTimeMillis());
        // The file holds the record serialized as JSON text.
        FileUtils.saveToFile(uploadFile, sNewPlayerEditData.toJSON().toString());
        // The reset comes after the write, so later calls do nothing until initBaseData starts a
        // new record.
        resetData();
    }
}
