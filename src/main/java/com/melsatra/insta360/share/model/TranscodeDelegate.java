/*
 * Transcodes a list of item lists one item at a time, in order, by driving BaseTranscodeDelegate.
 * startTranscode stores the lists, the callback and a new single-thread executor. innerTask then
 * runs transcodeSingle for the item at the current pair of indices on that executor and relays
 * progress and the result to the callback on the main thread. Each successful item advances the
 * indices and calls innerTask again, so items never overlap; a failure or cancel ends the chain
 * without resetting state. stopTranscode cancels the running item, resetData clears state for
 * reuse, and destroy shuts the executor down.
 */
package com.melsatra.insta360.share.model;

import com.melsatra.arvbmg.util.VideoFileMetaUtil;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.FileType;
import com.melsatra.insta360.frameworks.ui.player.delegate.BaseTranscodeDelegate;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.MD5Util;
import com.melsatra.insta360.share.model.transcode.TranscodeItem;
import com.melsatra.insta360.share.model.transcode.TranscodeParams;
import com.melsatra.insta360.share.model.transcode.TranscodeThrowable;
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

public class TranscodeDelegate {

    private static Logger sLogger = Logger.getLogger(TranscodeDelegate.class);

    /**
     * Outer list index and inner item index together pick the item being transcoded; both are read
     * on the executor thread and advanced on the main thread.
     */
    private List<List<TranscodeItem>> mTrancodeItemListList;

    private int mTranscodingItemIndex = 0;
    private int mTranscodingItemListIndex;
    private ExecutorService mExecutorService;
    private ITranscodeDelegateCallback mDelegateCallback;
    /**
     * Holds the delegate for the item currently running, so stopTranscode can cancel it.
     */
    private BaseTranscodeDelegate mTranscodeDelegate;
    /**
     * Set when an item starts and cleared only by resetData, so it stays true after a failure or
     * cancel.
     */
    private boolean isTranscoding = false;
    private int mEventId;

    public interface ITranscodeDelegateCallback {

        void onRealProgress(int itemListIndex, int itemIndex, float progress);

        void onComplete();

        void onFail(int errorCode, String errorMsg);

        void onCancel();
    }

    // 串行转码
    public void startTranscode(ITranscodeDelegateCallback callback, List<List<TranscodeItem>> trancodeItemListList, int itemListIndex) {
        // The item index is not reset here; it starts from its current value, which is 0 after
        // construction or after resetData.
        mTrancodeItemListList = trancodeItemListList;
        mTranscodingItemListIndex = itemListIndex;
        // Each call creates a new executor, and destroy shuts down only the most recent one.
        mExecutorService = Executors.newSingleThreadExecutor();
        mDelegateCallback = callback;
        // An index at or beyond the list count returns without any callback.
        if (mTranscodingItemListIndex >= mTrancodeItemListList.size()) {
            return;
        }
        innerTask();
    }


    /**
     * Runs one item as an Observable: transcodeSingle emits on the single-thread executor, and the
     * observer receives progress and the result on the main thread.
     */
    private void innerTask() {
        Observable.create(new ObservableOnSubscribe<Float>() {
            @Override
            public void subscribe(ObservableEmitter<Float> e) {
                transcodeSingle(e);
            }
        }).subscribeOn(Schedulers.from(mExecutorService))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Float>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Float aFloat) {
                        // Progress is tagged with the indices as read on the main thread, while
                        // onComplete advances those same indices there.
                        if (mDelegateCallback != null) {
                            mDelegateCallback.onRealProgress(mTranscodingItemListIndex, mTranscodingItemIndex, aFloat);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // -12041 is the code this class raises on cancel, so it maps to onCancel.
                        // Errors of any other type, such as an index error, go to onFail as -12021.
                        if (e instanceof TranscodeThrowable) {
                            TranscodeThrowable throwable = (TranscodeThrowable) e;
                            if (throwable.mErrorCode == -12041) {
                                if (mDelegateCallback != null) {
                                    mDelegateCallback.onCancel();
                                }
                            } else {
                                if (mDelegateCallback != null) {
                                    mDelegateCallback.onFail(throwable.mErrorCode, throwable.mErrorMsg);
                                }
                            }
                        } else if (mDelegateCallback != null) {
                            mDelegateCallback.onFail(-12021, e.toString());
                        }
                        // No further item is started after an error, so the remaining items are
                        // skipped and state stays set until resetData.
                        sLogger.d("transcode trace:" + Arrays.toString(e.getStackTrace()));
                    }

                    @Override
                    public void onComplete() {
                        // Advances to the next item, wrapping to the next list when this one is
                        // exhausted. With list sizes [2, 1] and a start at list 0, the order is
                        // (0,0), (0,1), (1,0), after which the list index 2 exceeds the last index
                        // 1 and onComplete fires.
                        mTranscodingItemIndex++;
                        if (mTranscodingItemIndex > mTrancodeItemListList.get(mTranscodingItemListIndex).size() - 1) {
                            sLogger.d("single transcode complete!");
                            mTranscodingItemListIndex++;
                            mTranscodingItemIndex = 0;
                        }
                        if (mTranscodingItemListIndex > mTrancodeItemListList.size() - 1) {
                            sLogger.d("all transcode complete!");
                            if (mDelegateCallback != null) {
                                mDelegateCallback.onComplete();
                            }

                            // Clears lists, callback and indices after the final callback, so the
                            // delegate can be started again.
                            resetData();
                        } else {
                            innerTask();
                        }
                    }
                });
    }

    // 转码逻辑
    private void transcodeSingle(ObservableEmitter<Float> subscriber) {
        // Reads the item at the current pair of indices; an empty inner list makes this get throw,
        // which reaches onError.
        TranscodeParams transcodeParams = mTrancodeItemListList.get(mTranscodingItemListIndex).get(mTranscodingItemIndex).getTranscodeParams();
        IVideoParams videoParams = mTrancodeItemListList.get(mTranscodingItemListIndex).get(mTranscodingItemIndex).getVideoParams();
        mTranscodeDelegate = new BaseTranscodeDelegate();
        isTranscoding = true;
        mTranscodeDelegate.start(new BaseTranscodeDelegate.TranscodeConfig() {
            @Override
            public String[] getUrlsForPlay() {
                return videoParams.getUrlsForPlay();
            }

            @Override
            public TranscodeInfo.TimeScale[] getTimeScale() {
                // Trim values are milliseconds, scaled by 1000 for the time scale, at normal speed
                // 1.0.
                return new TranscodeInfo.TimeScale[]{new TranscodeInfo.TimeScale(getTrimStartInner() * 1000, getTrimEndInner() * 1000, 1.0)};
            }

            @Override
            public String[] getOutputProxyUrls() {
                return new String[]{transcodeParams.getPath()};
            }

            @Override
            public long getOutputTrimStart() {
                // The output trim is relative to the trimmed clip, so it starts at 0 and runs for
                // the trimmed length. With no trim and a 5000 ms duration, the end is 5,000,000.
                return 0;
            }

            @Override
            public long getOutputTrimEnd() {
                return getTrimEndInner() * 1000 - getTrimStartInner() * 1000;
            }

            @Override
            public long getTrimStart() {
                // Unlike the time scale, the plain trim getters return unscaled milliseconds.
                return getTrimStartInner();
            }

            @Override
            public long getTrimEnd() {
                return getTrimEndInner();
            }

            private long getTrimStartInner() {
                // A trim value of -1 means untrimmed: start falls back to 0 and end to the full
                // duration.
                return videoParams.getTrimStart() == -1 ? 0 : videoParams.getTrimStart();
            }

            private long getTrimEndInner() {
                return videoParams.getTrimEnd() == -1 ? videoParams.getDurationInMs() : videoParams.getTrimEnd();
            }

            @Override
            public boolean needTrim() {
                return true;
            }

            @Override
            public double getFps() {
                return videoParams.getFps();
            }

            @Override
            public int getWidth() {
                // Rounds the width down to a multiple of 16, so 1930 becomes 1920; the height is
                // passed through unchanged.
                return transcodeParams.getWidth() % 16 == 0 ? transcodeParams.getWidth() : transcodeParams.getWidth() - transcodeParams.getWidth() % 16;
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

            @Override
            public boolean getNoAudio() {
                return !videoParams.hasAudio();
            }

            @Override
            public String getOutputFolder() {
                // Output goes to the parent folder of the transcode cache path, not to the cache
                // path itself.
                return new File(SharePathUtils.getAkikoTranscodeCachePath()).getParent();
            }

            @Override
            public String getName() {
                return videoParams.getName();
            }

            @Override
            public String getKey(int index) {
                // The key is computed from the play URL at the given index plus the raw trim
                // values.
                return getTranscodeKey(index, videoParams);
            }
        }, new BaseTranscodeDelegate.IBaseTranscodeCallback() {
            @Override
            public void onProgress(double progress) {
                sLogger.d("proxy generating progress: " + mTranscodingItemListIndex + "," + mTranscodingItemIndex + ", " + progress);
                subscriber.onNext((float) progress);
            }

            @Override
            public void onComplete() {
                sLogger.d("transcode Complete: " + mTranscodingItemListIndex + "," + mTranscodingItemIndex);
                // For VR360 sources, panorama metadata is remuxed into a temporary file in DCIM.
                // Only on a return value of 0 is the original output deleted and the temporary
                // file moved into its path. The emitter completes in either case.
                if (mTrancodeItemListList.get(mTranscodingItemListIndex).get(mTranscodingItemIndex).getVideoParams().getFileType() == FileType.VR360) {
                    String tmpResult = SharePathUtils.getDCIMFolder() + FrameworksSystemUtils.getFileNameDateFormat() + ".mp4";
                    int ret = VideoFileMetaUtil.remuxPanoInfo(mTrancodeItemListList.get(mTranscodingItemListIndex).get(mTranscodingItemIndex).getTranscodeParams().getPath(),
                            tmpResult);
                    if (ret == 0) {
                        FileUtils.fullDelete(new File(mTrancodeItemListList.get(mTranscodingItemListIndex).get(mTranscodingItemIndex).getTranscodeParams().getPath()));
                        FileUtils.move(new File(tmpResult), new File(mTrancodeItemListList.get(mTranscodingItemListIndex).get(mTranscodingItemIndex).getTranscodeParams().getPath()), true);
                    }
                }
                subscriber.onComplete();
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                sLogger.e("proxy generating failed: " + mTranscodingItemListIndex + "," + mTranscodingItemIndex + "," + errorCode + "," + errorMsg);
                // Failure codes from the engine pass through unchanged in a TranscodeThrowable, so
                // onError reports them to onFail.
                subscriber.onError(new TranscodeThrowable(errorCode, errorMsg));
            }

            @Override
            public void onCancel() {
                sLogger.d("proxy generating canceled: " + mTranscodingItemListIndex + "," + mTranscodingItemIndex);
                // Cancel is sent as an error, so the Observable chain stops and onError maps this
                // code to onCancel.
                subscriber.onError(new TranscodeThrowable(-12041, "transcode fail for cancel"));
            }
        });
    }


    /**
     * Cancels only the item in progress; the chain then ends because no later item is started
     * after an error.
     */
    public void stopTranscode() {
        if (mTranscodeDelegate != null) {
            mTranscodeDelegate.cancel();
        }
    }

    /**
     * Resetting the delegate and clearing the indices lets the next startTranscode begin from item
     * 0 of the given list.
     */
    public void resetData() {
        if (mTranscodeDelegate != null) {
            mTranscodeDelegate.reset();
        }
        mTranscodeDelegate = null;
        mTrancodeItemListList = null;
        mDelegateCallback = null;
        mTranscodingItemIndex = 0;
        mTranscodingItemListIndex = 0;
        isTranscoding = false;
    }


    /**
     * shutdown lets a queued item finish but accepts no new work, so startTranscode must be called
     * again to get a fresh executor.
     */
    public void destroy() {
        if (mExecutorService != null) {
            mExecutorService.shutdown();
        }
    }

    public boolean isTranscoding() {
        return isTranscoding;
    }

    /**
     * Hashes the play URL plus the raw trim start and end, including -1 when untrimmed, so the
     * same clip with different trims gets a different key.
     */
    private String getTranscodeKey(int index, IVideoParams iVideoParams) {
        return MD5Util.getMD5String(iVideoParams.getUrlsForPlay()[index] + iVideoParams.getTrimStart() + iVideoParams.getTrimEnd());
    }


}
