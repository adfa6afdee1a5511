/*
 * Exports a list of share items one after another through ShareUtils and reports one combined
 * progress value. startExport sums the items' estimated sizes, posts a fake-progress runnable on
 * the handler and starts the first item. Each item runs as an Observable on a single-thread
 * executor and is observed on the main thread, where its progress is weighted by estimated size
 * into mRealProgress and handed to the runnable; the handler forwards the runnable's update
 * messages to the callback. An item whose target file already exists is skipped, each item gets a
 * fresh event id, and completion, cancel, error and stopExport all end in resetData.
 */
package com.melsatra.insta360.share.ui.go;

import android.os.Handler;
import android.os.Message;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.export.task.single.ISingleExportListener;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.util.OverAllFakeProgressRunnable;
import com.melsatra.insta360.share.model.ExportThrowable;
import com.melsatra.insta360.share.model.ShareUtils;
import com.melsatra.insta360.share.model.shareExportItem.ExportItem;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExportSimpleController {

    private static Logger sLogger = Logger.getLogger(ExportSimpleController.class);
    // 当前导出索引
    private int mExportIndex;
    // 当前真实的导出进度
    private float mRealProgress;
    // 预估总导出大小
    private long mEstimateTotalSize;
    /**
     * Event id of the item now exporting; replaced for every item and set to -2 by resetData, so
     * listener callbacks carrying an older id fail the equality checks in export.
     */
    private int mEventId;
    private List<ExportItem> mShareItems;
    private IMediaParams mMediaParams;
    // 实时更加真实进度更新回调的Runnable
    private OverAllFakeProgressRunnable mOverAllFakeProgressRunnable;
    // 实时更加真实进度更新回调的Handler，用于更新UI
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only MSG_UPDATE_PROGRESS is forwarded, and its obj must be a Float because it is
            // cast and unboxed; returning true marks every message as handled.
            if (msg.what == OverAllFakeProgressRunnable.MSG_UPDATE_PROGRESS) {
                if (mExportCallback != null) {
                    sLogger.d("fake progress: " + (float) msg.obj);
                    mExportCallback.onProgress((float) msg.obj);
                }
            }
            return true;
        }
    });
    private IExportCallback mExportCallback;
    /**
     * One thread runs every file check, export start and stop request in submission order, so a
     * stop is queued behind any item job already submitted.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    /**
     * onProgress reaches the caller through the handler; onComplete, onCancel and onError come
     * from the per-item observer, so all of them run on the main thread.
     */
    public interface IExportCallback {
        void onProgress(float progress);

        void onComplete();

        void onCancel();

        void onError(int errorCode, String errorMsg);
    }

    public void destroy() {
        // shutdown lets queued tasks finish but refuses new ones, so the controller cannot export
        // again after destroy.
        if (mExecutorService != null) {
            mExecutorService.shutdown();
        }
    }

    /**
     * shareItems must be non-null because its size is summed first; the order matters, as the
     * fake-progress runnable must exist before the first item's progress is passed to it.
     */
    public void startExport(List<ExportItem> shareItems, IMediaParams mediaParams, IExportCallback exportCallback) {
        sLogger.d("startExport");
        mShareItems = shareItems;
        mMediaParams = mediaParams;
        mExportCallback = exportCallback;

        mEstimateTotalSize = getEstimateTotalSize(shareItems);
        if (mOverAllFakeProgressRunnable != null) {
            mOverAllFakeProgressRunnable.setRealProgress(mRealProgress);
        }
        startOverAllFakeProgressRunnable();
        continueExport();
    }

    /**
     * Sums the per-item estimates, for example 100 + 300 = 400; an empty list gives 0.
     */
    private long getEstimateTotalSize(List<ExportItem> shareItems) {
        long estimateTotalSize = 0;
        for (int i = 0; i < shareItems.size(); i++) {
            estimateTotalSize += shareItems.get(i).getEstimateSize();
        }
        return estimateTotalSize;
    }

    public void stopExport() {
        // The stop runs on the export executor and resetData runs afterwards on the main thread,
        // so the state is cleared on the same thread that reads it in the observer.
        Observable.create((ObservableOnSubscribe<String>) subscriber -> {
            sLogger.d("stopExport eventId: " + mEventId);
            stopOverAllFakeProgressRunnable();
            ShareUtils.stopExport(mEventId);
            subscriber.onComplete();
        }).subscribeOn(Schedulers.from(mExecutorService))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(this::resetData)
                .subscribe();
    }

    private void resetData() {
        mExportIndex = 0;
        mRealProgress = 0;
        mEstimateTotalSize = 0;
        mEventId = -2;
        mShareItems = null;
        mMediaParams = null;
        mOverAllFakeProgressRunnable = null;
        // Passing null removes every pending message and the posted runnable, so no fake progress
        // reaches a callback after the reset.
        mHandler.removeCallbacksAndMessages(null);
        mExportCallback = null;
    }

    private void startOverAllFakeProgressRunnable() {
        // A new runnable is made for each run, so setRealProgress calls in onNext go to the one
        // now posted.
        mOverAllFakeProgressRunnable = new OverAllFakeProgressRunnable(mHandler);
        // Requires mHandler to be non-null; resetData only clears its pending messages.
        mHandler.post(mOverAllFakeProgressRunnable);
    }

    private void stopOverAllFakeProgressRunnable() {
        // This only takes the runnable out of the queue; update messages it has already sent stay
        // queued until resetData clears them.
        if (mHandler != null) {
            mHandler.removeCallbacks(mOverAllFakeProgressRunnable);
        }
    }

    private void continueExport() {
        sLogger.d("continueExport");
        // Index equal to the size means every item is done; an empty list completes at once,
        // because 0 > -1.
        if (mExportIndex > mShareItems.size() - 1) {
            sLogger.d("all export complete!");
            stopOverAllFakeProgressRunnable();
            if (mExportCallback != null) {
                mExportCallback.onComplete();
            }
            resetData();
            return;
        }

        // 更新eventId，下面通过eventId来区分每一filePath单独的回调
        mEventId = FrameworksApplication.getInstance().getEventId();
        sLogger.d("ready to export index: " + mExportIndex + ", eventId: " + mEventId);

        // The job completes at once when the target file is already there, so that item counts as
        // exported; otherwise export bridges the ShareUtils listener to this emitter.
        Observable.create((ObservableOnSubscribe<Float>) subscriber -> {
            File file = new File(mShareItems.get(mExportIndex).getTargetPath());
            if (file.exists()) {
                sLogger.d("export file exist index: " + mExportIndex + ", filePath: " + file.getAbsolutePath());
                subscriber.onComplete();
            } else {
                export(subscriber);
            }
        })
                .subscribeOn(Schedulers.from(mExecutorService))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Float>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Float progress) {
                        // 换算成总的进度
                        long totalExportProgress = 0;
                        // Estimates of all finished items plus the current one scaled by its
                        // progress, divided by the total; with estimates 100 and 300, index 1 and
                        // progress 0.5 this gives (100 + 150) / 400 = 0.625. The += truncates the
                        // float product to a long.
                        for (int i = 0; i < mExportIndex; i++) {
                            totalExportProgress += mShareItems.get(i).getEstimateSize();
                        }
                        totalExportProgress += (mShareItems.get(mExportIndex).getEstimateSize() * progress);
                        mRealProgress = (float) totalExportProgress / mEstimateTotalSize;
                        if (mOverAllFakeProgressRunnable != null) {
                            mOverAllFakeProgressRunnable.setRealProgress(mRealProgress);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An ExportThrowable carries its own code; any other error, such as a
                        // missing target path, ends the run as -12021.
                        if (e instanceof ExportThrowable) {

                            stopOverAllFakeProgressRunnable();

                            ExportThrowable exportThrowable = (ExportThrowable) e;
                            // -12035 is the code export builds from a listener cancel, so a cancel
                            // becomes onCancel instead of onError.
                            if (exportThrowable.mErrorCode == -12035) {
                                if (mExportCallback != null) {
                                    mExportCallback.onCancel();
                                }
                            } else {
                                if (mExportCallback != null) {
                                    mExportCallback.onError(exportThrowable.mErrorCode, exportThrowable.mErrorMsg);
                                }
                            }
                            resetData();
                        } else {
                            stopOverAllFakeProgressRunnable();
                            if (mExportCallback != null) {
                                mExportCallback.onError(-12021, e.toString());
                            }
                            resetData();
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Each completed item moves the index on and starts the next item from the
                        // main thread; after the last one, continueExport reports completion.
                        mExportIndex++;
                        continueExport();
                    }
                });
    }

    private void export(ObservableEmitter<? super Float> subscriber) {
        // Each listener callback acts only when its id equals the current mEventId, which is read
        // when the callback fires.
        ShareUtils.export(mEventId,
                mMediaParams,
                mShareItems.get(mExportIndex),
                new ISingleExportListener() {
                    @Override
                    public void onComplete(int eventId) {
                        if (mEventId == eventId) {
                            sLogger.d("export onComplete index: " + mExportIndex);
                            subscriber.onComplete();
                        }
                    }

                    @Override
                    public void onCancel(int eventId) {
                        if (mEventId == eventId) {
                            sLogger.d("export onCancel index: " + mExportIndex);
                            subscriber.onError(new ExportThrowable(-12035, ""));
                        }
                    }

                    @Override
                    public void onError(int eventId, int errorCode, String errorMsg) {
                        if (mEventId == eventId) {
                            sLogger.d("export onError index: " + mExportIndex);
                            subscriber.onError(new ExportThrowable(errorCode, errorMsg));
                        }
                    }

                    @Override
                    public void onProgress(int eventId, float progress) {
                        if (mEventId == eventId) {
                            subscriber.onNext(progress);
                        }
                    }

                    @Override
                    public void onFileSizeChanged(int eventId, String filePath, long fileSize) {

                    }
                });
    }

    /**
     * Asks ShareUtils about the current event id, which is -2 after a reset.
     */
    public boolean isExporting() {
        return ShareUtils.isExporting(mEventId);
    }
}
