/*
 * Exports groups of ExportItem one item at a time and reports progress, completion, cancel and
 * errors to an IShareApi.IExportListener. startExport checks the group index and free storage,
 * starts a fake-progress runnable, and calls innerExport. innerExport runs each item on a
 * single-thread executor, either skipping a target file that already exists or handing the item to
 * ShareUtils.export through exportSingle, and delivers results on the main thread. onComplete
 * moves the group and item indices forward and calls innerExport again until every group is done.
 * The indices, event id, listener and executor are shared by these calls, and resetData clears
 * them after the last group or in stopExport.
 */
package com.melsatra.insta360.share.model;

import android.os.Environment;
import android.os.Handler;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.export.ExportManager;
import com.melsatra.insta360.frameworks.export.task.single.ISingleExportListener;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.FileType;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.work.WorkManager;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.project.IProjectParams;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.frameworks.ui.player.video.SimpleVideoParams;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.OverAllFakeProgressRunnable;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.model.shareExportItem.ExportItem;
import com.melsatra.insta360.share.ui.akiko.AkikoShareUtils;
import com.melsatra.insta360.share.util.MediaParamsUtils;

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

public class ShareExportDelegate {

    private static Logger sLogger = Logger.getLogger(ShareExportDelegate.class);

    /**
     * Created in each startExport and used by every export step, so the steps run one after
     * another; resetData shuts it down.
     */
    private ExecutorService mExecutorService;
    private IShareApi.IExportListener mExportListener;

    private OverAllFakeProgressRunnable mOverAllFakeProgressRunnable;
    /**
     * The outer list holds groups. Fake progress is measured against one group at a time, not
     * against the whole list.
     */
    private List<List<ExportItem>> mShareItemListList;
    /**
     * Position of the item being exported within the current group.
     */
    private int mExportedIndex;
    /**
     * Position of the current group in mShareItemListList.
     */
    private int mExportItemListIndex;
    /**
     * -2 means no export is running. The real id is taken in startExport and used to filter
     * ShareUtils callbacks and to stop the export in ExportManager.
     */
    private int mEventId = -2;
    /**
     * Fraction of the current group's estimated size exported so far, passed to the fake-progress
     * runnable as its real progress.
     */
    private float mFakeProgress = 0;
    /**
     * Estimated bytes of the current group only, the divisor in onNext.
     */
    private long mEstimateTotalSize;
    /**
     * Handler(Callback) binds to the looper of the thread that builds this object. It forwards
     * fake-progress messages to the listener along with the current indices, and returning true
     * marks each message as handled.
     */
    private Handler mHandler = new Handler(msg -> {
        if (msg.what == OverAllFakeProgressRunnable.MSG_UPDATE_PROGRESS) {
            if (mExportListener != null) {
                mExportListener.onFakeProgress(mExportItemListIndex, mExportedIndex, (Float) msg.obj);
                sLogger.d("fake progress=" + msg.obj + " itemListIndex=" + mExportItemListIndex +
                        " exportIndex=" + mExportedIndex + " shareItemListListSize=" + mShareItemListList.size());
            }
        }
        return true;
    });

    /**
     * Starts exporting at group exportItemListIndex, beginning with item 0. Each call replaces the
     * listener and the list and creates a new executor.
     */
    public void startExport(IShareApi.IExportListener listener, List<List<ExportItem>> shareItemListList, int exportItemListIndex) {
        mExportListener = listener;
        mShareItemListList = shareItemListList;
        mExportItemListIndex = exportItemListIndex;
        mExecutorService = Executors.newSingleThreadExecutor();
        // A new event id for each start, so exportSingle ignores callbacks that carry any other
        // id.
        mEventId = FrameworksApplication.getInstance().getEventId();

        // An index at or past the list size is reported before fake progress starts, so there is
        // nothing to stop here.
        if (mExportItemListIndex >= mShareItemListList.size()) {
            if (mExportListener != null) {
                mExportListener.onError(-12037, "Index Out Of Bounds");
            }
            return;
        }

        // Fake progress starts before the storage check, which is why the failing branch below
        // stops it again.
        startOverAllFakeProgressRunnable();

        // Only the starting group's estimate becomes the progress divisor.
        mEstimateTotalSize = getEstimateTotalSize(mShareItemListList.get(mExportItemListIndex));

        // The storage check sums every group, including those before the start index. Example:
        // groups of 300 MB and 200 MB with 550 MB free leave 50 MB, which is at most 100 MB, so
        // error 998 is reported; with 650 MB free, 150 MB remain and the export goes ahead.
        long totalSize = 0;
        for (List<ExportItem> exportItemList : mShareItemListList) {
            totalSize += getEstimateTotalSize(exportItemList);
        }
        if (FrameworksSystemUtils.getAvailableSize(Environment.getExternalStorageDirectory().getAbsolutePath()) - totalSize <= 100 * 1024 * 1024) {
            if (mExportListener != null) {
                mExportListener.onError(998, "not_enough_memory");
            }
            stopOverAllFakeProgressRunnable();
            return;
        }

        innerExport();
    }

    /**
     * Asks ExportManager about the current event id, which is -2 after resetData.
     */
    public boolean isExporting() {
        sLogger.d("isExporting eventId: " + mEventId);
        return ExportManager.getInstance().isExporting(mEventId);
    }

    /**
     * Fake progress stops at once on the calling thread. The ExportManager stop and resetData are
     * queued on the export executor, and the call does nothing if no executor exists since the
     * last reset.
     */
    public void stopExport() {
        stopOverAllFakeProgressRunnable();
        if (mExecutorService == null) {
            return;
        }
        Observable.create(emitter -> {
            sLogger.d("stopExport eventId: " + mEventId);
            ExportManager.getInstance().stopExport(mEventId);
            // After this, onNext and onComplete see a null list and return, and exportSingle drops
            // callbacks because the id no longer matches.
            resetData();
        }).subscribeOn(Schedulers.from(mExecutorService))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * Puts every field back to its idle value. shutdown lets queued tasks finish but accepts no
     * new ones, so the next startExport must create a new executor.
     */
    private void resetData() {
        mExportedIndex = 0;
        mExportItemListIndex = 0;
        mFakeProgress = 0;
        mEstimateTotalSize = 0;
        mEventId = -2;
        mShareItemListList = null;

        mExportListener = null;
        if (mExecutorService != null) {
            mExecutorService.shutdown();
            mExecutorService = null;
        }
    }

    /**
     * Exports one item. Its completion, delivered on the main thread, calls this method again for
     * the next item, so only one item is in flight at a time.
     */
    private void innerExport() {

        Observable.create((ObservableOnSubscribe<Float>) emitter -> {
            // An existing target file counts as already exported: it completes with no progress,
            // so a repeated run moves past files already on disk.
            File file = new File(mShareItemListList.get(mExportItemListIndex).get(mExportedIndex).getTargetPath());
            if (file.exists()) {
                sLogger.d("export file exist index: " + mExportedIndex + ", filePath: " + file.getAbsolutePath());
                emitter.onComplete();
            } else {
                exportSingle(emitter);
            }
        }).subscribeOn(Schedulers.from(mExecutorService))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Float>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Float value) {
                        // Progress that arrives after resetData is ignored.
                        if (mShareItemListList == null) {
                            return;
                        }
                        if (mExportListener != null) {
                            mExportListener.onRealProgress(mExportItemListIndex, mExportedIndex, value);
                        }

                        // Sums the estimates of the earlier items in the group. Example: estimates
                        // 100, 200, 300 (total 600), item 1 at value 0.5 gives 100 + 200 × 0.5 =
                        // 200, so mFakeProgress = 200 / 600 ≈ 0.333.
                        long previousExportedSize = 0;
                        for (int i = 0; i < mExportedIndex; i++) {
                            long estimateSize = mShareItemListList.get(mExportItemListIndex).get(i).getEstimateSize();
                            previousExportedSize += estimateSize;
                        }

                        long progress = (long) (previousExportedSize + mShareItemListList.get(mExportItemListIndex).get(mExportedIndex).getEstimateSize() * value);

                        mFakeProgress = (float) progress / mEstimateTotalSize;

                        mOverAllFakeProgressRunnable.setRealProgress(mFakeProgress);
                        sLogger.d("onNext() mExportedIndex = " + mExportedIndex + " mExportItemListIndex =" + mExportItemListIndex + " Progress=" + value + " mFakeProgress=" + mFakeProgress);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // None of these branches calls resetData, so the indices, listener and
                        // executor stay set until stopExport or a new startExport.
                        if (e instanceof ExportThrowable) {
                            ExportThrowable throwable = (ExportThrowable) e;
                            // exportSingle uses -12037 for a cancel, so it goes to onCancel. Any
                            // other code goes to onError and stops fake progress. Other Throwable
                            // types, such as an index error, go to onError as -12021.
                            if (throwable.mErrorCode == -12037) {
                                // 导出被取消
                                if (mExportListener != null) {
                                    mExportListener.onCancel();
                                }
                            } else {
                                if (mExportListener != null) {
                                    mExportListener.onError(throwable.mErrorCode, throwable.mErrorMsg);
                                }
                                stopOverAllFakeProgressRunnable();
                            }
                        } else {
                            if (mExportListener != null) {
                                mExportListener.onError(-12021, e.toString());
                            }
                            stopOverAllFakeProgressRunnable();
                        }
                        sLogger.d("trace:" + Arrays.toString(e.getStackTrace()));
                    }

                    @Override
                    public void onComplete() {
                        if (mShareItemListList == null) {
                            return;
                        }
                        // Example: in a group of 3 items, finishing item 2 makes the index 3,
                        // which is past 2, so the group index advances, the item index and fake
                        // progress go back to 0, and a new fake-progress runnable starts for the
                        // next group.
                        mExportedIndex++;
                        if (mExportedIndex > mShareItemListList.get(mExportItemListIndex).size() - 1) {
                            sLogger.d("single export complete!");
                            mExportItemListIndex++;

                            mExportedIndex = 0;
                            mFakeProgress = 0;
                            stopOverAllFakeProgressRunnable();
                            startOverAllFakeProgressRunnable();

                        }
                        // Once the group index passes the last group, control falls through to the
                        // final report. Otherwise the divisor is recomputed for the current group
                        // and the next item starts, and the return makes sure the listener's
                        // onComplete fires only once, at the very end.
                        if (mExportItemListIndex > mShareItemListList.size() - 1) {
                            sLogger.d("all export complete!");
                        } else {
                            // 未导出完成，继续递归导出
                            mEstimateTotalSize = getEstimateTotalSize(mShareItemListList.get(mExportItemListIndex));
                            innerExport();
                            return;
                        }

                        if (mExportListener != null) {
                            // The listener receives the indices after they have advanced: the
                            // group count and 0.
                            mExportListener.onComplete(mExportItemListIndex, mExportedIndex);
                        }
                        stopOverAllFakeProgressRunnable();
                        resetData();
                    }

                });
    }

    /**
     * Runs on the executor thread. It picks the params for the current item, starts
     * ShareUtils.export, and bridges its callbacks to the emitter: complete becomes onComplete,
     * cancel becomes an ExportThrowable with -12037, error becomes an ExportThrowable with the
     * given code and message, and progress becomes onNext.
     */
    private void exportSingle(ObservableEmitter<? super Float> subscriber) {
        ExportItem shareExportItem = mShareItemListList.get(mExportItemListIndex).get(mExportedIndex);
        IMediaParams mediaParams = shareExportItem.getMediaParams();
        if (mediaParams instanceof IVideoParams) {
            IVideoParams videoParams = (IVideoParams) mediaParams;
            // For a video rotated 90 or 270 degrees, the fit mode is set on the object returned by
            // clone(), not on the item's own params reference.
            if (videoParams.getRotateDegree() == 90 || videoParams.getRotateDegree() == 270) {
                mediaParams = videoParams.clone();
                ((IVideoParams) mediaParams).setFitMode(3);
            }
        }

        // Logs only; these branches change no params.
        if (mediaParams instanceof IVideoParams) {
            IVideoParams videoParams = (IVideoParams) mediaParams;
            sLogger.d("Denoise:" + videoParams.isDenoise() + " DenoiseLevel=" + videoParams.getDenoiseLevel() +
                    " HDREnabled:" +videoParams.isHDREnabled() + " HDRStrengthLevel=" + videoParams.getHDRStrength() + " HDREffectLevel=" + videoParams.getHDREffectLevel() +
                    " SuperNight:" + videoParams.isSuperNight() + " SuperNightDenoiseLevel=" + videoParams.getSuperNightDenoiseLevel() +
                    " AverageISO=" + MediaParamsUtils.getAverageISO(videoParams));
        } else if (mediaParams instanceof IProjectParams) {
            List<IVideoParams> videoParamsList = ((IProjectParams) mediaParams).getVideoParamsList();
            for (IVideoParams videoParams : videoParamsList) {
                sLogger.d("Denoise:" + videoParams.isDenoise() + " Denoise=" + videoParams.getDenoiseLevel() +
                        " HDREnabled:" +videoParams.isHDREnabled() + " HDRStrengthLevel=" + videoParams.getHDRStrength() + " HDREffectLevel=" + videoParams.getHDREffectLevel() +
                        " SuperNight:" + videoParams.isSuperNight() + " SuperNightDenoiseLevel=" + videoParams.getSuperNightDenoiseLevel() +
                        " AverageISO=" + MediaParamsUtils.getAverageISO(videoParams));
            }
        }
        // 宽度不小于4000时，封面/视频帧改用前面视频项的作品参数导出
        SimpleVideoParams simpleVideoParams = null;
        // A Cover item whose video is at least 4000 wide is exported with params from a work built
        // from the video path of the item one place before it, using render model 1 for VR360 and
        // 10 otherwise. A VideoFrame item uses the item two places before it, always with 10. This
        // depends on the group order placing those items after their video item.
        if (mediaParams instanceof IVideoParams && ((IVideoParams) mediaParams).getWidth() >= 4000 && shareExportItem.getType() == ExportItem.Type.Cover) {
            IWork work = WorkManager.getInstance().createByUrl("", mShareItemListList.get(mExportItemListIndex).get(mExportedIndex - 1).mIExportVideoParams.getPath());
            work.loadExtraData();
            simpleVideoParams = new SimpleVideoParams(work);
            if (work.getFileType() == FileType.VR360) {
                shareExportItem.mIExportImageParams.setRenderModelType(1);
            } else {
                shareExportItem.mIExportImageParams.setRenderModelType(10);
            }
        } else if (mediaParams instanceof IVideoParams && ((IVideoParams) mediaParams).getWidth() >= 4000 && shareExportItem.getType() == ExportItem.Type.VideoFrame) {
            IWork work = WorkManager.getInstance().createByUrl("", mShareItemListList.get(mExportItemListIndex).get(mExportedIndex - 2).mIExportVideoParams.getPath());
            work.loadExtraData();
            simpleVideoParams = new SimpleVideoParams(work);
            shareExportItem.mIExportImageParams.setRenderModelType(10);
        } else if (mediaParams instanceof IProjectParams) {
            // For a project, the first clip at least 4000 wide decides the Cover params, and break
            // stops the search there.
            List<IVideoParams> videoParams = ((IProjectParams) mediaParams).getVideoParamsList();
            for (IVideoParams params : videoParams) {
                if (params.getWidth() >= 4000 && shareExportItem.getType() == ExportItem.Type.Cover) {
                    IWork work = WorkManager.getInstance().createByUrl("", mShareItemListList.get(mExportItemListIndex).get(mExportedIndex - 1).mIExportVideoParams.getPath());
                    work.loadExtraData();
                    simpleVideoParams = new SimpleVideoParams(work);
                    if (work.getFileType() == FileType.VR360) {
                        shareExportItem.mIExportImageParams.setRenderModelType(1);
                    } else {
                        shareExportItem.mIExportImageParams.setRenderModelType(10);
                    }
                    break;
                }
            }
        }
        // simpleVideoParams, when built above, replaces the item's media params for this export.
        ShareUtils.export(mEventId, simpleVideoParams != null ? simpleVideoParams : mediaParams, shareExportItem, new ISingleExportListener() {

            @Override
            public void onComplete(int eventId) {
                // The id check drops callbacks from any other export, including those that arrive
                // after stopExport has reset the id to -2.
                if (mEventId == eventId) {
                    sLogger.d("export onComplete index: " + mExportedIndex);
                    subscriber.onComplete();
                }
            }

            @Override
            public void onCancel(int eventId) {
                if (mEventId == eventId) {
                    sLogger.d("export onCancel index: " + mExportedIndex);
                    subscriber.onError(new ExportThrowable(-12037, ""));
                }
            }

            @Override
            public void onError(int eventId, int errorCode, String errorMsg) {
                if (mEventId == eventId) {
                    sLogger.d("export onError index: " + mExportedIndex);
                    subscriber.onError(new ExportThrowable(errorCode, errorMsg));
                }
            }

            @Override
            public void onProgress(int eventId, float value) {
                if (mEventId == eventId) {
                    sLogger.d("real progress=" + value);
                    subscriber.onNext(value);
                }
            }

            @Override
            public void onFileSizeChanged(int i, String s, long l) {
            }
        });

    }

    private int superNightOperate(IVideoParams videoParams) {

        if (mShareItemListList != null &&
                AkikoShareUtils.shouldDisableColorPlusAndSuperNight(FrameworksApplication.getInstance().getBaseContext(), mShareItemListList.get(mExportItemListIndex).get(mExportedIndex).getWidth())) {
            videoParams.setSuperNight(false);
            videoParams.setDenoise(false);
            videoParams.setHDREnabled(false);
        } else {
            if (videoParams.isDenoise() && videoParams.isHDREnabled()) {
                videoParams.setHDREffectLevel(0);
                videoParams.setDenoiseLevel(MediaParamsUtils.getDenoiseLevel(videoParams));
                videoParams.setHDRStrength(0.3f);
                sLogger.d("loadExtraInfo:enable color plus");
            } else {
                int iso = MediaParamsUtils.getAverageISO(videoParams);
                if (iso >= 800) {
                    //increase superNightDenoiseLevel when iso >= 800
                    sLogger.d("loadExtraInfo:enable super night");
                    videoParams.setSuperNight(true);
                    videoParams.setSuperNightDenoiseLevel(5);
                } else if (iso > 500) {
                    //increase superNightDenoiseLevel when iso > 500 && iso < 800
                    sLogger.d("loadExtraInfo:enable super night");
                    videoParams.setSuperNight(true);
                    videoParams.setSuperNightDenoiseLevel(3);
                }
            }
        }
        return 0;
    }

    /**
     * Sums the per-item estimates; an empty list gives 0.
     */
    private long getEstimateTotalSize(List<ExportItem> list) {
        long totalSize = 0;
        for (int i = 0; i < list.size(); i++) {
            totalSize += list.get(i).getEstimateSize();
        }
        return totalSize;
    }

    /**
     * Each call makes a new runnable and stores it in the field, so onComplete stops the current
     * one before starting another; removeCallbacks only targets the instance held in the field.
     */
    private void startOverAllFakeProgressRunnable() {
        mOverAllFakeProgressRunnable = new OverAllFakeProgressRunnable(mHandler);
        mHandler.post(mOverAllFakeProgressRunnable);
    }

    private void stopOverAllFakeProgressRunnable() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mOverAllFakeProgressRunnable);
        }
    }

}
