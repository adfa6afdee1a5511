/*
 * Exports a queue of items, grouped into lists, one item at a time, and reports progress, cancel,
 * errors and completion to an IShareApi.IExportListener on the main thread. startOutputWork stores
 * the lists, the start list and the callback, registers on EventBus and calls innerTask. innerTask
 * wraps the current item in an Observable whose body runs on a single-thread executor and calls
 * singleWork; each completion moves to the next item or list until every list is done, and then
 * resetData clears the state. singleWork exports the item by one of four routes: trim transcode,
 * download, file copy or ShareUtils.export. Download results come back through the EventBus
 * handlers, which drive the stored emitter. The two index fields and mObservableEmitter are shared
 * by all these paths, so every callback reports the indices of the item in progress.
 */
package com.melsatra.insta360.share.ui.akiko.MultiOutputDelegate;

import android.net.Uri;

import com.melsatra.arvbmg.util.VideoFileMetaUtil;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.event.DownloadProgressEvent;
import com.melsatra.insta360.frameworks.event.DownloadResultEvent;
import com.melsatra.insta360.frameworks.export.ExportManager;
import com.melsatra.insta360.frameworks.export.task.single.ISingleExportListener;
import com.melsatra.insta360.frameworks.export.task.single.params.video.IExportVideoParams;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.FileType;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.manager.DownloadManager;
import com.melsatra.insta360.frameworks.model.manager.params.DownloadParams;
import com.melsatra.insta360.frameworks.model.work.WorkManager;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.delegate.BaseTranscodeDelegate;
import com.melsatra.insta360.frameworks.ui.player.project.IProjectParams;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.frameworks.ui.player.video.SimpleVideoParams;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.MD5Util;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.model.ExportThrowable;
import com.melsatra.insta360.share.model.ShareUtils;
import com.melsatra.insta360.share.model.shareExportItem.ExportItem;
import com.melsatra.insta360.share.model.transcode.TranscodeThrowable;
import com.melsatra.insta360.share.util.CopyFileUtils;
import com.melsatra.insta360.share.util.MediaParamsUtils;
import com.melsatra.insta360.share.util.SharePathUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.ypresto.androidtranscoder.engine.TranscodeInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MultiOutputDelegate {

    public static Logger sLogger = Logger.getLogger(MultiOutputDelegate.class);
    /**
     * Receives progress, cancel, error and completion; resetData sets it to null, and onNext and
     * onError check for that.
     */
    private IShareApi.IExportListener mDelegateCallback;
    /**
     * The outer list holds groups and the inner lists hold items; the item in progress is the one
     * at (mOutputItemListIndex, mOutputItemIndex).
     */
    private List<List<ExportItem>> mOutputItemListList;
    /**
     * Id passed to ShareUtils.export; the export listener drops events that carry any other id.
     * After resetData it is -2, and stopWork reads that as no export to stop.
     */
    private int mEventId;
    private int mOutputItemListIndex;
    /**
     * Runs each item's subscribe body and the stopExport call one after another, off the main
     * thread; every startOutputWork call creates a new one.
     */
    private ExecutorService mExecutorService;
    /**
     * Index within the current inner list; it goes back to 0 whenever the list index advances, and
     * startOutputWork does not change it.
     */
    private int mOutputItemIndex = 0;
    private BaseTranscodeDelegate mTranscodeDelegate;
    /**
     * Set only on the trim-transcode path; stopWork cancels the transcode only while this is true.
     */
    private boolean isTranscoding = false;
    /**
     * -2 means no download is pending; it holds the id of the running download so the EventBus
     * handlers can match their events, and goes back to -2 once a result arrives.
     */
    private int mDownloadEventId = -2;
    /**
     * Last copy fraction sent on; the copy listener uses it to thin out progress, and it is reset
     * to 0 when a copy or export completes and in resetData.
     */
    private float oldProgress = 0;
    private onBeforeOutwork mOnBeforeOutWork;
    /**
     * Emitter of the item in progress, kept so the EventBus download handlers can push progress,
     * completion or errors into it.
     */
    private ObservableEmitter<Float> mObservableEmitter;

    /**
     * Indices are zero-based: startIndex picks the first list to run, and the item index carries
     * on from its current value.
     */
    public void startOutputWork(final IShareApi.IExportListener outputCallback,
                                List<List<ExportItem>> items,
                                int startIndex) {
        mOutputItemListList = items;
        mOutputItemListIndex = startIndex;
        // A new executor is made on each call, even if an earlier one exists.
        mExecutorService = Executors.newSingleThreadExecutor();
        mDelegateCallback = outputCallback;
        // The check stops a second call from registering the same subscriber twice, which EventBus
        // rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A fresh id per run, so export callbacks from earlier runs fail the mEventId check.
        mEventId = FrameworksApplication.getInstance().getEventId();
        sLogger.d("mEventId:" + mEventId);
        // A startIndex at or above the number of lists starts nothing and calls no callback.
        if (mOutputItemListIndex >= mOutputItemListList.size()) {
            return;
        }
        innerTask();
    }

    /**
     * Builds a single-item Observable for the current item; the subscribe body runs on the
     * executor and the observer runs on the main thread, and each completed item calls this method
     * again for the next one.
     */
    private void innerTask() {
        Observable observable = Observable.create(new ObservableOnSubscribe<Float>() {
            @Override
            public void subscribe(ObservableEmitter<Float> subscriber) throws Exception {

                // The hook sees the item before the existence check below, so it is also called
                // for items that end up skipped.
                if (mOnBeforeOutWork != null) {
                    mOnBeforeOutWork.beforeOutwork(mOutputItemListList.get(mOutputItemListIndex).get(mOutputItemIndex));
                }
                // Stored before any work starts so that download events arriving later through
                // EventBus reach this item's stream.
                mObservableEmitter = subscriber;
                File file = new File(mOutputItemListList.get(mOutputItemListIndex).get(mOutputItemIndex).getTargetPath());
                // An existing target file counts as finished: the item completes at once without
                // progress, and onComplete moves on.
                if (file.exists()) {
                    sLogger.d("export file exist index: " + mOutputItemListIndex + "," + mOutputItemIndex + ", filePath: " + file.getAbsolutePath());
                    subscriber.onComplete();
                    return;
                }

                singleWork(subscriber);
            }


        });

        // Work runs on the executor; observeOn moves every callback below onto the main thread.
        observable.subscribeOn(Schedulers.from(mExecutorService))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Float>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Float progress) {
                // The indices still point at the emitting item, because they only change in
                // onComplete.
                if (mDelegateCallback != null) {
                    mDelegateCallback.onRealProgress(mOutputItemListIndex, mOutputItemIndex, progress);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Only OutputWorkThrowable reaches the callback: code -12044 becomes onCancel, any
                // other code becomes onError, and other throwables are only logged. In every case
                // no further item is started.
                if (e instanceof OutputWorkThrowable) {
                    OutputWorkThrowable throwable = (OutputWorkThrowable) e;
                    if (((OutputWorkThrowable) e).mErrorCode == -12044) {
                        if (mDelegateCallback != null) {
                            mDelegateCallback.onCancel();
                        }
                    } else {
                        if (mDelegateCallback != null) {
                            mDelegateCallback.onError(throwable.mErrorCode, throwable.mErrorMsg);
                        }
                    }
                }
                sLogger.d("OutputWork trace:" + Arrays.toString(e.getStackTrace()));
            }

            @Override
            public void onComplete() {

                // Advancing: with lists [[a,b],[c]] at (0,1), the index becomes 2 > 1, so progress
                // 100 is sent for (0,2) and the position moves to (1,0). Since 1 ≤ 1, c runs next.
                // After c the position goes (1,1) → (2,0), and 2 > 1 ends the run.
                mOutputItemIndex++;
                if (mOutputItemIndex > mOutputItemListList.get(mOutputItemListIndex).size() - 1) {
                    sLogger.d("single output complete!");
                    // The 100 is reported with the item index already one past the last item of
                    // the list.
                    mDelegateCallback.onRealProgress(mOutputItemListIndex, mOutputItemIndex, 100);
                    mOutputItemListIndex++;
                    mOutputItemIndex = 0;
                }

                if (mOutputItemListIndex > mOutputItemListList.size() - 1) {
                    sLogger.d("all output complete!");
                    if (mDelegateCallback != null) {
                        // The indices passed here are the list count and 0, both one past the last
                        // real position.
                        mDelegateCallback.onComplete(mOutputItemListIndex, mOutputItemIndex);
                    }
                    // Runs after the callback, because it sets the callback to null and
                    // unregisters from EventBus.
                    resetData();
                    return;
                }
                // Each following item gets a new Observable on the same executor.
                innerTask();
            }
        });
    }

    /**
     * Exports the current item. Videos stabilized in camera skip the render export and are
     * transcoded when trimmed, downloaded when the first play URL starts with "http", and copied
     * otherwise. Everything else goes through ShareUtils.export, which reports under mEventId.
     */
    public void singleWork(ObservableEmitter<Float> subscriber) {
        // Both indices must point at an existing item; the inner task and all callbacks below read
        // this same position.
        ExportItem currentExporItem = mOutputItemListList.get(mOutputItemListIndex).get(mOutputItemIndex);
        IMediaParams params = currentExporItem.getMediaParams();
        if (params instanceof IVideoParams) {
            final IVideoParams videoParams = (IVideoParams) params;
            // Videos stabilized in camera skip rendering; each of their three branches returns
            // before the logging and export below.
            if (videoParams.isStabilizedInCamera()) {
                // -1 means no trim point. Example with a 10000 ms video: start -1 and end 5000
                // needs a trim, while start 0 and end 10000 does not.
                if ((videoParams.getTrimStart() != -1 && videoParams.getTrimStart() != 0)
                        || (videoParams.getTrimEnd() != -1 && videoParams.getTrimEnd() != videoParams.getDurationInMs())) {
                    //need trim
                    mTranscodeDelegate = new BaseTranscodeDelegate();
                    // Lets stopWork tell that this delegate has a transcode to cancel.
                    isTranscoding = true;
                    final IExportVideoParams transcodeParams = currentExporItem.mIExportVideoParams;
                    BaseTranscodeDelegate.TranscodeConfig config = new BaseTranscodeDelegate.TranscodeConfig() {


                        // A single segment at speed 1.0, with the millisecond trim points
                        // multiplied by 1000; for example start -1 and end 5000 give 0 to
                        // 5,000,000.
                        @Override
                        public TranscodeInfo.TimeScale[] getTimeScale() {
                            return new TranscodeInfo.TimeScale[]{new TranscodeInfo.TimeScale(getTrimStartInner() * 1000, getTrimEndInner() * 1000, 1.0)};
                        }

                        // The key is the MD5 of URL plus trim start plus trim end, so the same
                        // clip and trim always give the same key.
                        @Override
                        public String getKey(int index) {
                            return getTranscodeKey(index, videoParams);
                        }

                        @Override
                        public boolean needTrim() {
                            return true;
                        }

                        // The transcode writes to the export video path, which the completion
                        // handler below remuxes in place.
                        @Override
                        public String[] getOutputProxyUrls() {
                            return new String[]{currentExporItem.mIExportVideoParams.getPath()};
                        }

                        @Override
                        public String[] getUrlsForPlay() {
                            return videoParams.getUrlsForPlay();
                        }


                        // Output trim times are relative to the cut clip: a 2000–7000 ms trim
                        // gives an output from 0 to 5,000,000.
                        @Override
                        public long getOutputTrimStart() {
                            return 0;
                        }

                        @Override
                        public long getOutputTrimEnd() {
                            return getTrimEndInner() * 1000 - getTrimStartInner() * 1000;
                        }

                        @Override
                        public long getTrimStart() {
                            return getTrimStartInner();
                        }

                        @Override
                        public long getTrimEnd() {
                            return getTrimEndInner();
                        }

                        @Override
                        public double getFps() {
                            return videoParams.getFps();
                        }

                        // Width is rounded down to a multiple of 16, so 1930 becomes 1920 and 1920
                        // stays the same; height is passed through unchanged.
                        @Override
                        public int getWidth() {
                            return transcodeParams.getWidth() % 16 == 0 ? transcodeParams.getWidth()
                                    : transcodeParams.getWidth() - transcodeParams.getWidth() % 16;
                        }


                        @Override
                        public int getHeight() {
                            return transcodeParams.getHeight();
                        }

                        @Override
                        public double getOutputFps() {
                            return transcodeParams.getFps();
                        }

                        @Override
                        public int getOutputBitrate() {
                            return transcodeParams.getBitrate();
                        }

                        // Audio is dropped only when the source has none.
                        @Override
                        public boolean getNoAudio() {
                            return !videoParams.hasAudio();
                        }

                        // Returns the parent folder of the transcode cache path, not the cache
                        // path itself.
                        @Override
                        public String getOutputFolder() {
                            return new File(SharePathUtils.getAkikoTranscodeCachePath()).getParent();
                        }

                        @Override
                        public String getName() {
                            return videoParams.getName();
                        }

                        // Turns -1 into the full range: an unset start becomes 0 and an unset end
                        // becomes the duration in ms.
                        private long getTrimStartInner() {
                            return videoParams.getTrimStart() == -1 ? 0 : videoParams.getTrimStart();
                        }

                        private long getTrimEndInner() {
                            return videoParams.getTrimEnd() == -1 ? videoParams.getDurationInMs() : videoParams.getTrimEnd();
                        }

                    };
                    mTranscodeDelegate.start(config, new BaseTranscodeDelegate.IBaseTranscodeCallback() {
                        @Override
                        public void onProgress(double progress) {
                            sLogger.d("proxy generating progress: " + mOutputItemListIndex + "," + mOutputItemIndex + ", " + progress);
                            // Progress from the transcoder is multiplied by 100 before it is
                            // emitted.
                            subscriber.onNext((float) (progress * 100));
                        }

                        @Override
                        public void onFailed(int errorCode, String errorMsg) {
                            sLogger.e("proxy generating failed: " + mOutputItemListIndex + "," + mOutputItemIndex + ",errorCode:" + errorCode + "errorMsg:" + errorMsg);
                            subscriber.onError(new OutputWorkThrowable(errorCode, errorMsg));
                        }

                        @Override
                        public void onCancel() {
                            sLogger.d("proxy generating canceled: " + mOutputItemListIndex + "," + mOutputItemIndex);
                            // A transcode cancel is reported as OutputWorkThrowable -12044.
                            subscriber.onError(new OutputWorkThrowable(-12044, "transcode fail for cancel"));
                        }

                        @Override
                        public void onComplete() {
                            sLogger.d("transcode Complete: " + mOutputItemListIndex + "," + mOutputItemIndex);
                            // Remuxes into a DCIM file named by the date format. On code 0 the
                            // transcoded file is deleted and the remuxed one is moved to its path;
                            // on any other code the transcoded file stays as it is. Completion is
                            // emitted in both cases.
                            String newPath = SharePathUtils.getDCIMFolder() + FrameworksSystemUtils.getFileNameDateFormat() + ".mp4";
                            int remuxCode = VideoFileMetaUtil.remuxPanoInfo(mOutputItemListList.get(mOutputItemListIndex).get(mOutputItemIndex).mIExportVideoParams.getPath(),
                                    newPath);
                            if (remuxCode == 0) {
                                FileUtils.fullDelete(new File(mOutputItemListList.get(mOutputItemListIndex).get(mOutputItemIndex).mIExportVideoParams.getPath()));
                                File file = new File(newPath);
                                File destFile = new File(mOutputItemListList.get(mOutputItemListIndex).get(mOutputItemIndex).mIExportVideoParams.getPath());
                                FileUtils.move(file, destFile, true);
                            }
                            subscriber.onComplete();
                        }
                    });
                } else if (videoParams.getUrlsForPlay()[0].startsWith("http")) {
                    //download
                    mDownloadEventId = FrameworksApplication.getInstance().getEventId();
                    // This download uses its own event id; progress and the result arrive through
                    // the EventBus handlers below rather than here, which is why this branch
                    // returns without emitting anything.
                    DownloadParams downloadParams = new DownloadParams();
                    downloadParams.mFilePath = currentExporItem.mIExportVideoParams.getPath();
                    // The download is allowed only over Wi-Fi.
                    downloadParams.mOnlyDownloadWithWifi = true;
                    downloadParams.mUri = Uri.parse(videoParams.getUrlsForPlay()[0]);
                    DownloadManager.getInstance().startDownload(mDownloadEventId, downloadParams);
                    return;
                } else {
                    //copy
                    CopyFileUtils.copyFile(new File(videoParams.getUrlsForPlay()[0])
                            , currentExporItem.mIExportVideoParams.getPath(), new IShareApi.ICopyListener() {
                        // Copies the local file named by the first play URL to the export path.
                        // Progress is thinned to steps of at least 3 percentage points: from
                        // oldProgress 0.10, a value of 0.12 is skipped and 0.14 is sent.
                        @Override
                        public void onCopyProgress(float progress) {
                            if ((progress - oldProgress) * 100 >= 3) {
                                oldProgress = progress;
                                subscriber.onNext(progress * 100);
                                sLogger.d("copy progress:" + progress);
                            }

                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            subscriber.onError(new OutputWorkThrowable(errorCode, errorMsg));
                        }

                        @Override
                        public void onCancel() {
                            // A copy cancel uses the same -12044 code, so the observer turns it
                            // into onCancel.
                            subscriber.onError(new OutputWorkThrowable(-12044, "transcode fail for cancel"));
                        }

                        @Override
                        public void onComplete() {
                            sLogger.d("copy file complete.");
                            // Resets the throttle so the next copy starts counting from zero.
                            oldProgress = 0;
                            subscriber.onComplete();
                        }
                    });
                }
                // Ends the stabilized path; any download, copy or transcode keeps running after
                // this returns.
                return;
            }

            // For 90° and 270° rotations, fit mode 3 is set on the value returned by clone(), and
            // that value replaces params for the export.
            if (videoParams.getRotateDegree() == 90 || videoParams.getRotateDegree() == 270) {
                params = videoParams.clone();
                ((IVideoParams) params).setFitMode(3);
            }
        }
        // Logs the denoise, HDR and night settings only; these lines do not change what is
        // exported.
        if (params instanceof IVideoParams) {
            IVideoParams videoParams = (IVideoParams) params;
            sLogger.d("Denoise:" + videoParams.isDenoise() + " Denoise=" + videoParams.getDenoiseLevel()
                    + " HDREnabled:" + videoParams.isHDREnabled() + " HDRStrengthLevel=" + videoParams.getHDRStrength() + " HDREffectLevel=" + videoParams.getHDREffectLevel()
                    + " SuperNight:" + videoParams.isSuperNight() + " SuperNightDenoiseLevel=" + videoParams.getSuperNightDenoiseLevel()
                    + " AverageISO=" + MediaParamsUtils.getAverageISO(videoParams));
        } else if (params instanceof IProjectParams) {
            List<IVideoParams> paramsList = ((IProjectParams) params).getVideoParamsList();
            for (IVideoParams videoParams : paramsList) {
                sLogger.d("Denoise:" + videoParams.isDenoise() + " Denoise=" + videoParams.getDenoiseLevel()
                        + " HDREnabled:" + videoParams.isHDREnabled() + " HDRStrengthLevel=" + videoParams.getHDRStrength() + " HDREffectLevel=" + videoParams.getHDREffectLevel()
                        + " SuperNight:" + videoParams.isSuperNight() + " SuperNightDenoiseLevel=" + videoParams.getSuperNightDenoiseLevel()
                        + " AverageISO=" + MediaParamsUtils.getAverageISO(videoParams));
            }
        }

        // for wide videos, cover and frame items are exported with params built from an earlier exported video
        SimpleVideoParams clipVideoParams = null;
        // From 4000 px wide up, a Cover takes its params from the item just before it and a
        // VideoFrame from the item two before, so those items must exist in the same list with an
        // export video path.
        if (params instanceof IVideoParams) {
            if (((IVideoParams) params).getWidth() >= 4000) {
                if (currentExporItem.getType() == ExportItem.Type.Cover) {

                    IWork work = WorkManager.getInstance().createByUrl("", mOutputItemListList.get(mOutputItemListIndex).get(mOutputItemIndex - 1).mIExportVideoParams.getPath());
                    work.loadExtraData();
                    clipVideoParams = new SimpleVideoParams(work);
                    // Render model type 10 is used for non-VR360 sources and 1 for VR360; frames
                    // always get 10.
                    if (work.getFileType() != FileType.VR360) {
                        currentExporItem.mIExportImageParams.setRenderModelType(10);
                    } else {
                        currentExporItem.mIExportImageParams.setRenderModelType(1);
                    }
                } else if (currentExporItem.getType() == ExportItem.Type.VideoFrame) {

                    IWork work = WorkManager.getInstance().createByUrl("", mOutputItemListList.get(mOutputItemListIndex).get(mOutputItemIndex - 2).mIExportVideoParams.getPath());
                    work.loadExtraData();
                    clipVideoParams = new SimpleVideoParams(work);

                    currentExporItem.mIExportImageParams.setRenderModelType(10);
                }
            }
        }

        // Uses the clip-derived params when they were built and the item's own params otherwise;
        // every listener method acts only for mEventId.
        ShareUtils.export(mEventId,
                clipVideoParams != null ? clipVideoParams : params,
                currentExporItem, new ISingleExportListener() {
                    @Override
                    public void onComplete(int eventId) {
                        if (mEventId == eventId) {
                            sLogger.d("export onComplete index: " + mOutputItemListIndex);
                            // Clears the copy throttle so it is zero for a following copy.
                            oldProgress = 0;
                            subscriber.onComplete();
                        }
                    }

                    @Override
                    public void onCancel(int eventId) {
                        if (mEventId == eventId) {
                            sLogger.d("export onCancel index: " + mOutputItemListIndex);
                            // An export cancel becomes OutputWorkThrowable -12044.
                            subscriber.onError(new OutputWorkThrowable(-12044, ""));
                        }
                    }

                    @Override
                    public void onError(int eventId, int errorCode, String errorMessage) {
                        if (mEventId == eventId) {
                            sLogger.d("export onError index: " + mOutputItemIndex);
                            subscriber.onError(new OutputWorkThrowable(errorCode, errorMessage));
                        }

                    }

                    @Override
                    public void onProgress(int eventId, float progress) {
                        if (mEventId == eventId) {
                            sLogger.d("export progress=" + progress);
                            // Export progress is multiplied by 100 before emitting, the same scale
                            // as the copy and transcode paths.
                            subscriber.onNext(progress * 100);
                        }

                    }

                    // File size changes are ignored.
                    @Override
                    public void onFileSizeChanged(int eventId, String filePath, long fileSize) {
                    }
                });
    }

    /**
     * Returns to idle: indices go to 0 and the event id to -2, the callback, lists and hook are
     * set to null, any transcode delegate is reset, and the subscriber leaves EventBus.
     */
    private void resetData() {
        mOutputItemListIndex = 0;
        mOutputItemIndex = 0;
        mEventId = -2;
        mDelegateCallback = null;
        mOutputItemListList = null;
        if (mTranscodeDelegate != null) {
            mTranscodeDelegate.reset();
        }
        mTranscodeDelegate = null;
        mOnBeforeOutWork = null;
        isTranscoding = false;
        oldProgress = 0;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Cancels whatever is running: a transcode started here, an export that ExportManager still
     * reports for mEventId, and any copy.
     */
    public void stopWork() {
        if (mTranscodeDelegate != null && isTranscoding) {
            mTranscodeDelegate.cancel();
        }
        if (mEventId != -2 && ExportManager.getInstance().isExporting(mEventId)) {
            // The Observable never emits; it only issues stopExport on the executor thread instead
            // of the caller's thread.
            Observable observable = Observable.create(subscriber -> {

                sLogger.d("stopExport eventId: " + mEventId);
                ExportManager.getInstance().stopExport(mEventId);
            });
            // Subscribed with no observer, since nothing is emitted.
            observable.subscribeOn(Schedulers.from(mExecutorService))
                    .observeOn(AndroidSchedulers.mainThread()).subscribe();
        }
        if (CopyFileUtils.isCopying()) {
            CopyFileUtils.stopCopying();
        }
        // Once unregistered, no more download progress or result events reach this instance.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs on the main thread and acts only for the pending download's id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadProgressEvent(DownloadProgressEvent event) {
        if (event.getEventId() == mDownloadEventId) {
            long soFarBytes = event.getSoFarBytes();
            long totalBytes = event.getTotalBytes();
            if (mDelegateCallback != null) {
                // Percent from bytes: 25 of 100 gives 25.0. A total of 0 gives Infinity or NaN
                // through double division rather than an exception.
                double rate = (double) soFarBytes / totalBytes * 100;
                // This is reported once, through the emitter when present, with the current
                // item's indices.
                if (mObservableEmitter != null) {
                    // Sent through the emitter, the value reaches onRealProgress via the observer
                    // in innerTask; without an emitter it goes straight to the callback.
                    mObservableEmitter.onNext((float) rate);
                } else {
                    mDelegateCallback.onRealProgress(mOutputItemListIndex, mOutputItemIndex, (float) rate);
                }
                sLogger.d("remote download progress:" + (float) rate);
            }

        }
    }

    /**
     * Plain string concatenation, so an unset trim adds "-1" as text; URL "a.mp4" with trims -1
     * and 5000 hashes "a.mp4-15000".
     */
    private String getTranscodeKey(int index, IVideoParams videoParams) {
        String key = videoParams.getUrlsForPlay()[index] + videoParams.getTrimStart() + videoParams.getTrimEnd();
        return MD5Util.getMD5String(key);
    }

    /**
     * Runs on a background thread. Completion needs error code 0 and the file at the download
     * path; a non-zero code sends an error through the emitter.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onDownloadResultEvent(DownloadResultEvent event) {
        if (event.getEventId() == mDownloadEventId) {
            if (event.getErrorCode() == 0) {
                if (FileUtils.isExist(event.getDownloadParams().mFilePath)) {
                    if (mObservableEmitter != null) {
                        mObservableEmitter.onComplete();
                    }
                }
            } else {
                // The download error code is kept, so the observer maps it just as it does for
                // export errors.
                mObservableEmitter.onError(new OutputWorkThrowable(event.getErrorCode(), "download fail"));
            }

            // Clearing the id makes later events for the same download fail the match.
            mDownloadEventId = -2;
        }
    }

    /**
     * Called on the executor thread before each item, including items skipped because their target
     * already exists.
     */
    public interface onBeforeOutwork {
        void beforeOutwork(ExportItem exportItem);
    }

    /**
     * resetData sets the hook to null at the end of each run, so it has to be set again before the
     * next startOutputWork.
     */
    public void setOnBeforeOutWork(onBeforeOutwork onBeforeOutWork) {
        mOnBeforeOutWork = onBeforeOutWork;
    }
}
