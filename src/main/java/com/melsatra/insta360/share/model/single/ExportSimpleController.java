package com.melsatra.insta360.share.model.single;

import android.os.Handler;
import android.os.Message;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.export.IExportListener;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.util.OverAllFakeProgressRunnable;
import com.melsatra.insta360.share.model.ShareItem;

import java.io.File;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Exports a list of share items one after another and skips any item whose target file already
 * exists. Real export progress is blended into a fake overall progress runnable, which reports
 * through the handler.
 */
public class ExportSimpleController {
    private static Logger sLogger = Logger.getLogger(ExportSimpleController.class);
    private int mExportIndex;
    private float mRealProgress;
    private int mEventId;
    private long mEstimateTotalSize;
    private ShareExportDelegate mShareExportDelegate;
    private List<ShareItem> mShareItems;
    private IMediaParams mMediaParams;
    private OverAllFakeProgressRunnable mOverAllFakeProgressRunnable;
    /**
     * The handler runs on the looper of the thread that built this controller. Messages with what
     * 65281 carry a Float overall progress in obj.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 65281:// fake progress
                    if (mExportCallback != null) {
                        sLogger.d("fake progress: " + (float) msg.obj);
                        mExportCallback.onProgress((float) msg.obj);
                    }
                    break;
            }

            return true;
        }
    });

    private IExportCallback mExportCallback;

    public ExportSimpleController() {
    }

    /**
     * shareItems must be non-null. An empty list finishes at once with onComplete.
     */
    public void startExport(List<ShareItem> shareItems, IMediaParams mediaParams, IExportCallback exportCallback) {
        sLogger.d("startExport");
        mShareItems = shareItems;
        mMediaParams = mediaParams;
        mExportCallback = exportCallback;
        // The total is summed once here and is the denominator for every real progress update.
        mEstimateTotalSize = getEstimateTotalSize(shareItems);
        if (mOverAllFakeProgressRunnable != null){
            mOverAllFakeProgressRunnable.setRealProgress(mRealProgress);
        }
        startOverAllFakeProgressRunnable();
        continueExport();
    }

    private long getEstimateTotalSize(List<ShareItem> shareItems) {
        long estimateTotalSize = 0L;
        for (int index = 0; index < shareItems.size(); index++){
            estimateTotalSize += shareItems.get(index).getEstimateSize();
        }
        return estimateTotalSize;
    }

    /**
     * Stops the fake progress and asks the delegate to stop the current event. It then clears all
     * state, including the callback, so no onCancel or onError reaches the caller after a stop.
     */
    public void stopExport() {
        sLogger.d("stopExport eventId: " + mEventId);
        stopOverAllFakeProgressRunnable();
        if (mShareExportDelegate != null) {
            mShareExportDelegate.stopExport(mEventId);
        }
        resetData();
    }

    private void resetData() {
        mExportIndex = 0;
        mRealProgress = 0f;
        mEstimateTotalSize = 0L;
        mEventId = -2;
        mShareExportDelegate = null;
        mShareItems = null;
        mMediaParams = null;
        mOverAllFakeProgressRunnable = null;
        mHandler.removeCallbacksAndMessages(null);
        mExportCallback = null;
    }

    private void startOverAllFakeProgressRunnable() {
        mOverAllFakeProgressRunnable = new OverAllFakeProgressRunnable(mHandler);
        mHandler.post(mOverAllFakeProgressRunnable);
    }

    private void stopOverAllFakeProgressRunnable() {
        if (mHandler != null){
            mHandler.removeCallbacks(mOverAllFakeProgressRunnable);
        }
    }

    private void continueExport() {
        sLogger.d("continueExport");

        // An index past the last item means every item is done. This also covers the empty list.
        if (mExportIndex > mShareItems.size() - 1) {
            sLogger.d("all export complete!");
            stopOverAllFakeProgressRunnable();
            if (mExportCallback != null) {
                mExportCallback.onComplete();
            }
            resetData();
            return;
        }

        // Each item gets a fresh event id. The listener ignores callbacks that carry any other id,
        // so late callbacks from an earlier item are dropped.
        mEventId = FrameworksApplication.getInstance().getEventId();
        sLogger.d("ready to export index: " + mExportIndex + ", eventId: " + mEventId);
        Observable.<Float>create(subscriber -> {
            // Runs on an io thread. An existing target file counts as already exported, so the
            // chain moves straight to the next item.
            File file = new File(mShareItems.get(mExportIndex).getShareItemParams().mTargetPath);
            if (file.exists()) {
                sLogger.d("export file exist index: " + mExportIndex + ", filePath: " + file.getAbsolutePath());
                subscriber.onCompleted();
            } else {
                export(subscriber);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Float>() {
                    @Override
                    public void onCompleted() {
                        // The next item starts from the main thread, only after this item's file
                        // existed or its export completed.
                        mExportIndex++;
                        continueExport();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof ExportThrowable) {
                            stopOverAllFakeProgressRunnable();
                            ExportThrowable throwable = (ExportThrowable) e;
                            // -12035 is the code the listener's onCancel raises, so a cancel
                            // reaches the caller as onCancel rather than onError.
                            if (throwable.mErrorCode == -12035) {
                                if (mExportCallback != null) {
                                    mExportCallback.onCancel();
                                }
                            } else {
                                if (mExportCallback != null) {
                                    mExportCallback.onError(throwable.mErrorCode, throwable.mErrorMsg);
                                }
                            }
                            // Clears the callback, so nothing more reaches the caller after a
                            // cancel or failure.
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
                    public void onNext(Float progress) {
                        // real progress
                        long completeTotalSize = 0L;
                        // Finished items count at their full estimated size and the current item
                        // at its fraction. For example, with sizes 100 and 300 and index 1 at 0.5:
                        // 100 + 150 = 250 of 400, giving 0.625.
                        for (int index = 0; index < mExportIndex; index ++){
                            completeTotalSize += mShareItems.get(index).getEstimateSize();
                        }
                        long currentIndexSize = mShareItems.get(mExportIndex).getEstimateSize();
                        // The compound assignment truncates the float product back to long.
                        completeTotalSize += (currentIndexSize * progress);
                        mRealProgress = (float)completeTotalSize / (float)mEstimateTotalSize;
                        if (mOverAllFakeProgressRunnable != null){
                            mOverAllFakeProgressRunnable.setRealProgress(mRealProgress);
                        }
                    }
                });
    }

    /**
     * Called on the io thread with a new delegate per item. stopExport and isExporting later use
     * that delegate together with mEventId.
     */
    private void export(Subscriber<? super Float> subscriber) {
        mShareExportDelegate = new ShareExportDelegate();
        mShareExportDelegate.export(mEventId,
                mMediaParams,
                mShareItems.get(mExportIndex),
                new IExportListener() {
                    @Override
                    public void onProgress(int eventId, float progress) {
                        if (mEventId == eventId) {
                            subscriber.onNext(progress);
                        }
                    }

                    @Override
                    public void onComplete(int eventId) {
                        if (mEventId == eventId) {
                            sLogger.d("export onComplete index: " + mExportIndex);
                            subscriber.onCompleted();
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
                    public void onFileSizeChanged(int eventId, String originPath, long fileSize) {
                    }

                    @Override
                    public void onCancel(int eventId) {
                        if (mEventId == eventId) {
                            sLogger.d("export onCancel index: " + mExportIndex);
                            // A cancel travels as an error with -12035 so the main-thread onError
                            // can tell it apart from a real failure.
                            subscriber.onError(new ExportThrowable(-12035, ""));
                        }
                    }

                });
    }

    /**
     * False before the first export starts, when every item was skipped, and after a reset.
     */
    public boolean isExporting() {
        return mShareExportDelegate != null && mShareExportDelegate.isExporting(mEventId);
    }

    public interface IExportCallback {
        void onProgress(float progress);

        void onComplete();

        void onError(int errorCode, String errorMsg);

        void onCancel();
    }
}
