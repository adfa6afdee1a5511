/*
 * Exports a list of album works one at a time to JPEG or MP4 files in the DCIM folder and reports
 * progress, per-item errors, completion or cancel through IExportCallback. export stores the
 * settings and calls continueExport, which builds a task for the work at mExportIndex and hands it
 * to ExportManager. The task's listener advances the index and calls continueExport again on
 * completion or error, so the chain ends only when the index passes the last work or a cancel
 * arrives. Progress shown to the caller comes from an OverAllFakeProgressRunnable posted on
 * mHandler and fed with the real task progress. resetData clears the shared state after the final
 * completion or a cancel.
 */
package com.melsatra.insta360.album.util;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.melsatra.insta360.album.Album;
import com.melsatra.insta360.album.analytics.umeng.AlbumUmengAnalytics;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.export.ExportManager;
import com.melsatra.insta360.frameworks.export.ExportUtils;
import com.melsatra.insta360.frameworks.export.task.single.ISingleExportListener;
import com.melsatra.insta360.frameworks.export.task.single.ImageToImageTask;
import com.melsatra.insta360.frameworks.export.task.single.VideoToVideoTask;
import com.melsatra.insta360.frameworks.export.task.single.params.image.SimpleExportImageParams;
import com.melsatra.insta360.frameworks.export.task.single.params.video.SimpleExportVideoParams;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.aaa.AAAData;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.image.IImageParams;
import com.melsatra.insta360.frameworks.ui.player.listener.IOptimizationRunnable;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.frameworks.util.FrameworksPathUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.OverAllFakeProgressRunnable;

import java.util.ArrayList;
import java.util.List;

public class AlbumExportDelegate {

    /**
     * Receives export events; index is the position in the list passed to export, and onComplete
     * fires once after every work has either finished or failed.
     */
    public interface IExportCallback {

        void onProgress(int index, float progress);

        void onError(int index, int errorCode, String msg);

        void onComplete();

        void onCancel();

    }

    private static int FAIL_CANCEL = -10006;

    private static Logger sLogger = Logger.getLogger(AlbumExportDelegate.class);
    /**
     * Dropped by resetData, so callbacks stop after completion or cancel until export is called
     * again.
     */
    private IExportCallback mExportCallback;
    private List<IWork> mExportWorksList;
    /**
     * Position of the work being exported; it starts at 0 on a new object and resetData returns it
     * to 0.
     */
    private int mExportIndex;
    private float mRealProgress;
    /**
     * Id of the task now running; listener callbacks carrying any other id are ignored, which
     * keeps late events from an earlier task from moving the index.
     */
    private int mEventId;
    private String mTargetPath;
    private OverAllFakeProgressRunnable mOverAllFakeProgressRunnable;
    private String mConstraintName;
    private int[] mScreenRatio;
    private boolean mIsLocal;
    private boolean mUseDenoise;

    /**
     * Only messages whose what equals 65281 are handled; their obj must be a Float, which is
     * passed to the caller as the progress of the current index.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 65281) {
                if (mExportCallback != null) {
                    sLogger.d("fake progress: " + ((Float) msg.obj).floatValue());
                    mExportCallback.onProgress(mExportIndex, (float) msg.obj);
                }
            }
            return true;
        }
    });

    /**
     * Progress starts before the first task so the caller sees movement at once; a null
     * constraintName or screenRatio means each work keeps its own constraint name and ratio.
     */
    public void export(List<IWork> worksList,
                       boolean isLocal,
                       String constraintName,
                       int[] screenRatio,
                       boolean useDenoise,
                       IExportCallback exportCallback) {

        mExportCallback = exportCallback;
        mExportWorksList = worksList;
        mConstraintName = constraintName;
        mScreenRatio = screenRatio;
        mIsLocal = isLocal;
        mUseDenoise = useDenoise;
        startOverAllFakeProgressRunnable();
        continueExport();
    }

    /**
     * Stops only the task with the current event id; the remaining works are left to whatever
     * listener event that stop produces.
     */
    public void stopExport() {
        ExportManager.getInstance().stopExport(mEventId);
    }

    /**
     * Needs at least 500 MiB to remain after the estimate: with 2,000 MiB free and a 1,600 MiB
     * estimate, 400 MiB would remain, so this returns false.
     */
    public boolean isSpaceEnough(List<IWork> worksList, int[] screenRatio) {
        long totalSize = getEstimateTotalSize(worksList, screenRatio);
        long blockSize = FrameworksSystemUtils.getAvailableSize(Environment.getExternalStorageDirectory().getAbsolutePath());
        return blockSize - totalSize >= 500 * 1024 * 1024;
    }

    private void continueExport() {
        sLogger.d("continueExport");
        // Reaching past the last index ends the run; an empty list reaches here on the first call
        // and completes at once.
        if (mExportIndex > mExportWorksList.size() - 1) {
            sLogger.d("all export complete!");
            stopOverAllFakeProgressRunnable();
            if (mExportCallback != null) {
                mExportCallback.onComplete();
            }
            resetData();
            return;
        }

        // A new event id is taken for each work so the listener below can tell this task's events
        // from older ones.
        mEventId = FrameworksApplication.getInstance().getEventId();
        sLogger.d("ready to export index: " + mExportIndex + ", eventId: " + mEventId);
        IWork work = mExportWorksList.get(mExportIndex);
        IMediaParams mediaParams = Album.getInstance().getDependency().getMediaParam(work, mIsLocal);
        ISingleExportListener singleExportListener = new ISingleExportListener() {
            @Override
            public void onComplete(int eventId) {
                // After a success the result file is scanned, the work is reported, then the index
                // moves on and a fresh fake progress runnable starts for the next work.
                if (mEventId == eventId) {
                    sLogger.d("export onComplete index: " + mExportIndex);
                    //扫描更新到系统相册
                    MediaScannerConnection.scanFile(FrameworksApplication.getInstance(), new String[]{mTargetPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });

                    //统计
                    long duration = work.getDurationInS();
                    List<IWork> workList = new ArrayList<>();
                    workList.add(work);
                    AlbumUmengAnalytics.exportSuccess(workList, duration, false);
                    mExportIndex++;
                    stopOverAllFakeProgressRunnable();
                    startOverAllFakeProgressRunnable();
                    continueExport();
                }
            }

            @Override
            public void onProgress(int eventId, float progress) {
                if (mEventId == eventId) {
                    // Real progress is only handed to the fake progress runnable; the caller
                    // receives progress through mHandler messages.
                    mRealProgress = progress;
                    if (mOverAllFakeProgressRunnable != null) {
                        mOverAllFakeProgressRunnable.setRealProgress(mRealProgress);
                    }
                }
            }

            @Override
            public void onFileSizeChanged(int eventId, String filePath, long size) {

            }

            @Override
            public void onCancel(int eventId) {
                // A cancel ends the whole run: no further works are started and onComplete is not
                // called.
                if (mEventId == eventId) {
                    sLogger.d("export onCancel index: " + mExportIndex);
                    if (mExportCallback != null) {
                        mExportCallback.onCancel();
                    }
                    stopOverAllFakeProgressRunnable();
                    resetData();
                }
            }

            @Override
            public void onError(int eventId, int errorCode, String msg) {
                // An error is reported with its index but does not stop the run; the next work is
                // exported as after a success.
                if (mEventId == eventId) {
                    sLogger.d("export onError index: " + mExportIndex);
                    if (mExportCallback != null) {
                        mExportCallback.onError(mExportIndex, errorCode, msg);
                    }
                    mExportIndex++;
                    stopOverAllFakeProgressRunnable();
                    startOverAllFakeProgressRunnable();
                    continueExport();
                }
            }
        };

        // Any params that are not video params are cast to IImageParams and exported as an image.
        if (mediaParams instanceof IVideoParams) {
            sLogger.d("export video eventId: " + mEventId);
            IVideoParams videoParams = (IVideoParams) mediaParams;
            // Explicit ratio and constraint name from export win over the work's own; with
            // neither, the constraint name falls back to "wide".
            int[] ratio = mScreenRatio != null ? mScreenRatio : videoParams.getScreenRatio();
            String constraintName = mConstraintName != null ? mConstraintName
                    : (videoParams.getConstraint() == null ? "wide" : videoParams.getConstraint().getName());
            videoParams.setConstraint(Album.getInstance().getDependency().getExportConstraint(work, constraintName, ratio));
            videoParams.setScreenRatio(ratio);
            IOptimizationRunnable preRunnable = videoParams.getOptimizationRunnable();
            videoParams.setDenoise(mUseDenoise);
            // The HDR flag follows the denoise flag, so both are on or both are off.
            videoParams.setHDREnabled(mUseDenoise);
            videoParams.setFitMode(3);
            // Wraps any optimization runnable already present: its non-zero result is returned
            // unchanged, and only after it returns 0 does the denoise level get chosen from ISO
            // data, with HDR strength set to 0.
            videoParams.setOptimizationRunnable(new IOptimizationRunnable() {
                @Override
                public int run() {
                    if (preRunnable != null) {
                        int preRunnableResult = preRunnable.run();
                        if (preRunnableResult != 0) {
                            return preRunnableResult;
                        }
                    }
                    if (videoParams.isDenoise() && videoParams.isHDREnabled()) {
                        videoParams.setDenoiseLevel(getDenoiseLevel(videoParams));
                        videoParams.setHDRStrength(0f);
                    }
                    return 0;
                }
            });

            SimpleExportVideoParams exportVideoParams = getSimpleExportVideoParams(videoParams, work);
            VideoToVideoTask task = new VideoToVideoTask(mEventId, videoParams, exportVideoParams, singleExportListener);
            // mTargetPath must be set before the task can complete, because the completion handler
            // scans this path.
            mTargetPath = exportVideoParams.getPath();
            ExportManager.getInstance().startExport(task);

        } else {
            sLogger.d("export image eventId: " + mEventId);
            IImageParams imageParams = (IImageParams) mediaParams;
            int[] ratio = mScreenRatio != null ? mScreenRatio : imageParams.getScreenRatio();
            String constraintName = mConstraintName != null ? mConstraintName
                    : (imageParams.getConstraint() == null ? "wide" : imageParams.getConstraint().getName());
            imageParams.setConstraint(Album.getInstance().getDependency().getExportConstraint(work, constraintName, ratio));
            imageParams.setScreenRatio(ratio);
            SimpleExportImageParams exportImageParams = getSimpleExportImageParams(imageParams, work);
            ImageToImageTask task = new ImageToImageTask(mEventId, imageParams, exportImageParams, singleExportListener);
            mTargetPath = exportImageParams.getPath();
            ExportManager.getInstance().startExport(task);

        }
    }

    /**
     * Slow-motion works are always 1600x900 at 25 fps; other videos take their size from the ratio
     * and 25 fps when the source is 100 or 25 fps, otherwise 30, so a 100 fps source exports at
     * 25.
     */
    private SimpleExportVideoParams getSimpleExportVideoParams(IVideoParams videoParams, IWork work) {
        int framePerSecond;
        int width = 0;
        int height = 0;
        // The file name comes from a date format, so two exports formatted to the same name share
        // one path.
        String targetPath = FrameworksPathUtils.getDCIMFolder() + FrameworksSystemUtils.getFileNameDateFormat() + ".mp4";
        if (work.isSlowMo()) {
            int[] size = getSizeSlowMode();
            width = size[0];
            height = size[1];
            framePerSecond = 25;
        } else {
            int[] size = getSizeVideo(videoParams.getScreenRatio());
            // An unmatched ratio leaves width and height at 0.
            if (size != null) {
                width = size[0];
                height = size[1];
            }
            if (videoParams.getFps() == 100 || videoParams.getFps() == 25) {
                framePerSecond = 25;
            } else {
                framePerSecond = 30;
            }
        }

        SimpleExportVideoParams targetParams = new SimpleExportVideoParams();
        targetParams.setPath(targetPath);
        targetParams.setWidth(width);
        targetParams.setHeight(height);
        targetParams.setFps(framePerSecond);
        // Fixed bitrate of 30 * 1024 * 1024 = 31,457,280.
        targetParams.setBitrate(30 * 1024 * 1024);
        targetParams.setMetaDataMake(Album.getInstance().getDependency().getMake());
        targetParams.setMetaDataModel(getMetaDataModel(work));
        return targetParams;
    }

    private SimpleExportImageParams getSimpleExportImageParams(IImageParams imageParams, IWork work) {
        int width = 0;
        int height = 0;
        String targetPath = FrameworksPathUtils.getDCIMFolder() + FrameworksSystemUtils.getFileNameDateFormat() + ".jpg";

        int[] size = getSizeImage(imageParams.getScreenRatio());
        if (size != null) {
            width = size[0];
            height = size[1];
        }

        SimpleExportImageParams targetParams = new SimpleExportImageParams();
        targetParams.setPath(targetPath);
        targetParams.setWidth(width);
        targetParams.setHeight(height);
        targetParams.setUseTransform(false);
        targetParams.setTransform(null);
        targetParams.addExifInfo("ImageMake", Album.getInstance().getDependency().getMake());
        targetParams.addExifInfo("ImageModel", getMetaDataModel(work));
        return targetParams;
    }

    /**
     * Maps a width:height ratio to pixel size; null means 1920x1080 and an unlisted ratio returns
     * null. The array must hold at least two values.
     */
    private int[] getSizeImage(int[] ratio) {
        int[] size;
        if (ratio == null) {
            size = new int[]{1920, 1080};
        } else {
            int width = ratio[0];
            int height = ratio[1];
            if (width == 9 && height == 16) {
                size = new int[]{1088, 1920};
            } else if (width == 1 && height == 1) {
                size = new int[]{1088, 1088};
            } else if (width == 4 && height == 3) {
                size = new int[]{2560, 1920};
            } else if (width == 16 && height == 9) {
                size = new int[]{1920, 1080};
            } else {
                sLogger.e("Not match define ratio!");
                size = null;
            }
        }
        return size;
    }

    private int[] getSizeSlowMode() {
        return new int[]{1600, 900};
    }

    /**
     * Same mapping as for images except 4:3 gives 1440x1088 instead of 2560x1920 and 47:20 is also
     * accepted.
     */
    private int[] getSizeVideo(int[] ratio) {
        int[] size;
        if (ratio == null) {
            size = new int[]{1920, 1080};
        } else {
            int width = ratio[0];
            int height = ratio[1];
            if (width == 9 && height == 16) {
                size = new int[]{1088, 1920};
            } else if (width == 1 && height == 1) {
                size = new int[]{1088, 1088};
            } else if (width == 4 && height == 3) {
                size = new int[]{1440, 1088};
            } else if (width == 47 && height == 20) {
                size = new int[]{2560, 1088};
            } else if (width == 16 && height == 9) {
                size = new int[]{1920, 1080};
            } else {
                sLogger.e("Not match define ratio!");
                size = null;
            }
        }
        return size;
    }

    /**
     * Appends one suffix to the model prefix; checks run in order, so a photo that is both
     * interval and HDR gets PHOTO_INTERVALSHOOTING, and a time-lapse video that is also HDR gets
     * VIDEO_TIMELAPSE.
     */
    private String getMetaDataModel(IWork work) {
        String deviceModel = Album.getInstance().getDependency().getModelPrefix();
        if (work.isPhoto()) {
            if (work.isIntervalShooting()) {
                deviceModel += ".PHOTO_INTERVALSHOOTING";
            } else if (work.isHDRPhoto()) {
                deviceModel += ".PHOTO_HDR";
            } else {
                deviceModel += ".PHOTO_NORMAL";
            }
        } else {
            if (work.isTimeLapse()) {
                deviceModel += ".VIDEO_TIMELAPSE";
            } else if (work.isHDRVideo()) {
                deviceModel += ".VIDEO_HDR";
            } else if (work.isStaticTimeLapse()) {
                deviceModel += ".VIDEO_STATIC_TIMELAPSE";
            } else if (work.isSlowMo()) {
                deviceModel += ".slowMo";
            } else {
                deviceModel = deviceModel + ".VIDEO_NORMAL";
            }
        }
        return deviceModel;
    }

    /**
     * Removing all handler messages stops any queued fake progress from reaching the caller after
     * the run ends.
     */
    private void resetData() {
        mExportIndex = 0;
        mRealProgress = 0;
        mEventId = -2;
        mOverAllFakeProgressRunnable = null;
        mTargetPath = null;
        mHandler.removeCallbacksAndMessages(null);
        mExportCallback = null;
    }

    private void startOverAllFakeProgressRunnable() {
        mOverAllFakeProgressRunnable = new OverAllFakeProgressRunnable(mHandler);
        mHandler.post(mOverAllFakeProgressRunnable);
    }

    /**
     * Only pending posts of the current runnable are removed; the reference is then cleared so
     * onProgress stops feeding it.
     */
    private void stopOverAllFakeProgressRunnable() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mOverAllFakeProgressRunnable);
            mOverAllFakeProgressRunnable = null;
        }
    }

    /**
     * Sums per-work estimates; an empty list gives 0.
     */
    private long getEstimateTotalSize(List<IWork> worksList, int[] screenRatio) {
        long totalSize = 0;
        for (IWork work : worksList) {
            totalSize += getEstimatedSize(work, screenRatio);
        }
        return totalSize;
    }

    /**
     * Photos are sized by the same table as image export, with an unmatched ratio counting as 0
     * bytes; videos use duration, bitrate and audio and ignore the ratio.
     */
    private long getEstimatedSize(IWork work, int[] screenRatio) {
        if (work.isPhoto()) {
            int[] size = getSizeImage(screenRatio);
            if (size != null) {
                return ExportUtils.getEstimatedImageSize(size[0], size[1]);
            }
            return 0;
        } else {
            return ExportUtils.getEstimatedVideoSize(work.getDurationInMs(), work.getBitrate(), work.hasAudio());
        }
    }

    /**
     * Averages ISO over samples whose timestamps fall inclusively between first frame plus trim
     * start and first frame plus trim end; with first frame 1000, trim 0 to 5000, samples from
     * 1000 to 6000 count. No list or an empty list gives 0.
     */
    private int getAverageISO(IVideoParams videoParams) {
        List<AAAData> aaaDataList = videoParams.getAAADataList();
        if (aaaDataList == null || aaaDataList.size() == 0) {
            sLogger.d("no aaa data, return default denoise level 3");
            return 0;
        }

        long isoSum = 0;
        long start = videoParams.getFirstFrameTimeStamp();
        long trimStart = videoParams.getTrimStart();
        long trimEnd = videoParams.getTrimEnd();
        int isoNum = 0;

        for (int i = 0; i < aaaDataList.size(); i++) {
            AAAData aaaData = aaaDataList.get(i);
            if (aaaData.getTimeStamp() >= start + trimStart && aaaData.getTimeStamp() <= start + trimEnd) {
                isoSum += aaaData.getISOValue();
                isoNum++;
            }
        }
        // With no sample in range this is 0.0 / 0, which is NaN, and casting NaN to int gives 0.
        return (int) (isoSum * 1.0 / isoNum);
    }

    /**
     * An average of 0 yields level 3; otherwise 1400 or above gives 6 and anything lower gives 3,
     * so ISO 1600 maps to 6 and ISO 800 to 3.
     */
    private int getDenoiseLevel(IVideoParams videoParams) {
        int isoAverage = getAverageISO(videoParams);
        if (isoAverage == 0) {
            sLogger.d("no aaa data in trim section, return default denoise level 3");
            return 3;
        }
        int denoiseLevel = 3;
        if (isoAverage >= 1400) {
            denoiseLevel = 6;
        }
        sLogger.d("in trim section ISOAverage is " + isoAverage + ", denoise level is " + denoiseLevel);
        return denoiseLevel;
    }
}
