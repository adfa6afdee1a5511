/*
 * Runs one optimization job at a time for a photo or video work, as an RxJava chain that parses
 * the work, recomputes its offset through a list of conversion states and, for photos, can produce
 * seamless and HDR JPEGs cached in per-work folders. The in-flight job is the shared
 * mCurOptimizedBundle, which each stage fills in and cancelOptimized flags; a second doOptimized
 * call while it is set fails at once with -30015. Results reach IWorkOptimizeListener after
 * observeOn(mainThread). Cached names come from getOptimizeIdentity, so getOptimizedFilePath and
 * isOptimizedFileExist resolve the same file doOptimized writes for the work's parse URL.
 */
package com.melsatra.insta360.editor.single;

import com.melsatra.insta360.editor.single.utils.EditorPathUtils;
import com.melsatra.insta360.frameworks.asset.AssetConstants;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.util.ErrorCodeException;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.arvbmg.hdr.Hdr;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Optimize manager of per work for Offset and so on
 * Will log all status for error tracking
 */

public class WorkOptimizeManager {

    private static Logger sLogger = Logger.getLogger(WorkOptimizeManager.class);

    /**
     * Bit flags OR-ed in getOptimizeIdentity; seamless plus HDR plus a non-empty state list gives
     * 2|4|1 = 7, the number before "~" in cached file names.
     */
    private static final int FLAG_SETTING_OFFSET_OPTIMIZED = 1;
    private static final int FLAG_SETTING_PHOTO_SEAMLESS = 2;
    private static final int FLAG_SETTING_PHOTO_HDR = 4;

    /**
     * Created lazily on the first getInstance call.
     */
    private static WorkOptimizeManager sInstance;

    /**
     * Set when a photo or video job starts and cleared in that job's onCompleted or onError; while
     * non-null it blocks new jobs and is what cancelOptimized flags.
     */
    private OptimizedBundle mCurOptimizedBundle;

    public static WorkOptimizeManager getInstance() {
        if (sInstance == null) {
            sInstance = new WorkOptimizeManager();
        }
        return sInstance;
    }

    /**
     * Each accepted job ends in exactly one of these calls. newImagePath is null for videos, and
     * also for photos when neither seamless nor HDR was requested.
     */
    public interface IWorkOptimizeListener {
        void onWorkOptimizeSuccess(String newImagePath, String newOffset, ArrayList<AssetConstants.OffsetConvertState> newStates);
        void onWorkOptimizeFail(int errorCode);
        void onCancel();
    }

    /**
     * A work that is neither photo nor video returns without creating a bundle or calling the
     * listener.
     */
    public void doOptimized(IWork work, boolean seamless, boolean hdr, ArrayList<AssetConstants.OffsetConvertState> offsetConvertState, IWorkOptimizeListener listener) {
        // Only one job may run; the busy case reports -30015 and leaves the running job untouched.
        if (mCurOptimizedBundle != null) {
            if (listener != null) {
                listener.onWorkOptimizeFail(-30015);
            }
            return;
        }
        if (work.isPhoto()) { // photo
            mCurOptimizedBundle = new OptimizedBundle();
            getParseWorkObservable(work)
                    .observeOn(Schedulers.computation())
                    .map(w -> {
                        mCurOptimizedBundle.mImagePathForOptimizedOffset = work.getUrlForParse();
                        return mCurOptimizedBundle;
                    })
                    .concatMap(b -> {
                        if (!offsetConvertState.isEmpty()) {
                            return getOffsetOptimizedObservable(b.mImagePathForOptimizedOffset, getConvertedOriginalOffset(work), offsetConvertState).map(newOffset -> {
                                b.mFinalOffset = newOffset;
                                return b;
                            });
                        } else {
                            b.mFinalOffset = getConvertedOriginalOffset(work);
                            return Observable.just(b);
                        }
                    })
                    .doOnNext(b -> {
                        if (work.isHDRPhoto() && hdr) {
                            b.mImagesPathForSeamless = work.getUrls();
                        } else {
                            b.mImagesPathForSeamless = new String[] {work.getUrlForParse()};
                        }
                    })
                    .concatMap(b -> {
                        // concatMap handles images one at a time in source order. An existing JPEG
                        // is reused instead of rebuilt. The identity here is built with hdr=false,
                        // so the same seamless file serves jobs with HDR on or off. Only the parse
                        // URL's result becomes mNewSeamlessUrl.
                        if (seamless) {
                            return Observable.from(b.mImagesPathForSeamless).concatMap(imagePath -> {
                                String optimizedIdentity = getOptimizeIdentity(seamless, false, offsetConvertState);
                                String optimizeFileName = getFileName(getFileNameFromPath(imagePath), optimizedIdentity);
                                File optimizedSeamlessFile = new File(EditorPathUtils.getWorkOptimizedFileSeamlessFolder(work.getName()), FileUtils.replaceFileExtension(optimizeFileName, ".jpg"));
                                if (optimizedSeamlessFile.exists()) {
                                    return Observable.just(optimizedSeamlessFile.getAbsolutePath()).doOnNext(path -> {
                                        if (imagePath.equals(work.getUrlForParse())) {
                                            b.mNewSeamlessUrl = optimizedSeamlessFile.getAbsolutePath();
                                        }
                                    });
                                } else {
                                    return getSeamlessObservable(work, imagePath, optimizedSeamlessFile.getAbsolutePath(), true).doOnNext(path -> {
                                        if (imagePath.equals(work.getUrlForParse())) {
                                            b.mNewSeamlessUrl = path;
                                        }
                                    });
                                }
                            }).collect(() -> new ArrayList<String>(), (list, path) -> list.add(path))
                            .last()
                            .doOnNext(list -> {})
                            .map(list -> {
                                // With HDR requested, the seamless outputs in source order become
                                // the HDR inputs, so the merge runs on seamless images.
                                if (hdr) {
                                    b.mImagePathsForHDR = list.toArray(new String[] {});
                                }
                                return b;
                            });
                        } else {
                            return Observable.just(b);
                        }
                    })
                    .concatMap(b -> {
                        // Without seamless inputs, each raw URL goes through getInsp2JpgObservable
                        // with the final offset and work size, writing to an HDR stitch path named
                        // by the full identity.
                        if (b.mImagePathsForHDR == null && hdr) {
                            return Observable.from(work.getUrls()).concatMap(imagePath -> {
                                String optimizeIdentity = getOptimizeIdentity(seamless, hdr, offsetConvertState);
                                return getInsp2JpgObservable(imagePath, EditorPathUtils.getHDRStitchPath(getFileName(getFileNameFromPath(imagePath), optimizeIdentity)), mCurOptimizedBundle.mFinalOffset, work.getWidth(), work.getHeight());
                            }).collect(() -> new ArrayList<String>(), (list, path) -> list.add(path)).map(list -> {
                                b.mImagePathsForHDR = list.toArray(new String[] {});
                                return b;
                            });
                        } else {
                            return Observable.just(b);
                        }
                    })
                    .concatMap(b -> {
                        if (hdr) {
                            // getOpenHDRObservable reads indexes 0 to 2, so HDR needs an HDR photo
                            // or exactly three input paths; anything else fails with -30009.
                            if (work.isHDRPhoto() || b.mImagePathsForHDR.length == 3) {
                                String optimizeIdentity = getOptimizeIdentity(seamless, hdr, offsetConvertState);
                                String optimizeFileName = getFileName(getFileNameFromPath(work.getUrlForParse()), optimizeIdentity);
                                File optimizedHdrFile = new File(EditorPathUtils.getWorkOptimizedFileHDRFolder(work.getName()), FileUtils.replaceFileExtension(optimizeFileName, ".jpg"));
                                // A cached HDR JPEG for this identity is reused and the merge is
                                // skipped.
                                if (optimizedHdrFile.exists()) {
                                    b.mNewHdrUrl = optimizedHdrFile.getAbsolutePath();
                                    return Observable.just(b);
                                } else {
                                    return getOpenHDRObservable(work, b.mImagePathsForHDR, optimizedHdrFile.getAbsolutePath(), b.mFinalOffset, offsetConvertState, true).map(path -> {
                                        b.mNewHdrUrl = path;
                                        return b;
                                    });
                                }
                            } else {
                                return Observable.create(new Observable.OnSubscribe<OptimizedBundle>() {
                                    @Override
                                    public void call(Subscriber<? super OptimizedBundle> subscriber) {
                                        subscriber.onError(new ErrorCodeException(-30009, "file is not hdr file or count of image isn't 3"));
                                    }
                                });
                            }
                        } else {
                            return Observable.just(b);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<OptimizedBundle>() {
                        @Override
                        public void onCompleted() {
                            mCurOptimizedBundle = null;
                        }

                        @Override
                        public void onError(Throwable e) {
                            sLogger.e(e.toString());
                            for (StackTraceElement stackTraceElement : e.getStackTrace()) {
                                sLogger.e(stackTraceElement.toString());
                            }
                            // Cancelling shows up here as an "optimize cancel" error from a stage,
                            // so the flag decides between onCancel and a failure code; errors
                            // without a code report -30010.
                            if (mCurOptimizedBundle.mIsCancel) {
                                if (listener != null) {
                                    listener.onCancel();
                                }
                            } else {
                                if (listener != null) {
                                    if (e instanceof ErrorCodeException) {
                                        listener.onWorkOptimizeFail(((ErrorCodeException) e).getErrorCode());
                                    } else {
                                        listener.onWorkOptimizeFail(-30010);
                                    }
                                }
                            }
                            mCurOptimizedBundle = null;
                        }

                        @Override
                        public void onNext(OptimizedBundle optimizedBundle) {
                            sLogger.d("finish optimized");
                            // The HDR result wins over the seamless one; with neither requested
                            // both are null.
                            String imagePath = optimizedBundle.mNewHdrUrl != null ? optimizedBundle.mNewHdrUrl : optimizedBundle.mNewSeamlessUrl;
                            if (listener != null) {
                                listener.onWorkOptimizeSuccess(imagePath, optimizedBundle.mFinalOffset, offsetConvertState);
                            }
                        }
                    });
        } else if (work.isVideo()) { // video
            mCurOptimizedBundle = new OptimizedBundle();
            getParseWorkObservable(work).concatMap(w -> {
                // Only StitchOptimization asks for an I-frame as the offset source; otherwise
                // mImagePathForOptimizedOffset stays null when the offset steps run.
                if (offsetConvertState.contains(AssetConstants.OffsetConvertState.StitchOptimization)) {
                    return getVideoIFrameObservable().doOnNext(path -> mCurOptimizedBundle.mVideoIFrame = path).map(path -> {
                        mCurOptimizedBundle.mImagePathForOptimizedOffset = path;
                        return mCurOptimizedBundle;
                    });
                } else {
                    return Observable.just(mCurOptimizedBundle);
                }
            }).subscribeOn(Schedulers.computation()).concatMap(b -> {
                if (!offsetConvertState.isEmpty()) {
                    return getOffsetOptimizedObservable(b.mImagePathForOptimizedOffset, getConvertedOriginalOffset(work), offsetConvertState).map(newOffset -> {
                        b.mFinalOffset = newOffset;
                        return b;
                    });
                } else {
                    b.mFinalOffset = getConvertedOriginalOffset(work);
                    return Observable.just(b);
                }
            })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<OptimizedBundle>() {
                @Override
                public void onCompleted() {
                    mCurOptimizedBundle = null;
                }

                @Override
                public void onError(Throwable e) {
                    sLogger.e(e.toString());
                    for (StackTraceElement stackTraceElement : e.getStackTrace()) {
                        sLogger.e(stackTraceElement.toString());
                    }
                    // The temporary I-frame file is removed whether the job fails or succeeds.
                    if (mCurOptimizedBundle.mVideoIFrame != null) {
                        File file = new File(mCurOptimizedBundle.mVideoIFrame);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    if (mCurOptimizedBundle.mIsCancel) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    } else {
                        if (listener != null) {
                            if (e instanceof ErrorCodeException) {
                                listener.onWorkOptimizeFail(((ErrorCodeException) e).getErrorCode());
                            } else {
                                listener.onWorkOptimizeFail(-30010);
                            }
                        }
                    }
                    mCurOptimizedBundle = null;
                }

                @Override
                public void onNext(OptimizedBundle b) {
                    sLogger.d("finish optimized");
                    // Cleanup runs in onNext because onCompleted, which follows, clears the
                    // bundle.
                    if (mCurOptimizedBundle.mVideoIFrame != null) {
                        File file = new File(mCurOptimizedBundle.mVideoIFrame);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    if (listener != null) {
                        listener.onWorkOptimizeSuccess(null, b.mFinalOffset, offsetConvertState);
                    }
                }
            });
        }
    }

    /**
     * Sets the flag at most once per job and stops a running Hdr merge; with no job running it
     * does nothing. The listener gets onCancel only after a stage then fails while the flag is
     * set.
     */
    public void cancelOptimized() {
        if (mCurOptimizedBundle != null && !mCurOptimizedBundle.mIsCancel) {
            sLogger.d("cancelOptimized");
            mCurOptimizedBundle.mIsCancel = true;
            if (mCurOptimizedBundle.mHdr != null) {
                mCurOptimizedBundle.mHdr.cancel();
            }
        }
    }

    /**
     * With neither seamless nor HDR, the path is the work's first URL, so this checks the source
     * file itself.
     */
    public boolean isOptimizedFileExist(IWork work, boolean seamless, boolean hdr, List<AssetConstants.OffsetConvertState> offsetConvertState) {
        String optimizedFilePath = getOptimizedFilePath(work, seamless, hdr, offsetConvertState);
        return new File(optimizedFilePath).exists();
    }

    /**
     * The HDR folder takes precedence over the seamless folder. For example, seamless and HDR with
     * no states gives identity "6~" and, for a parse URL ending in IMG.insp, the name
     * "6~#IMG.insp", which replaceFileExtension turns into a .jpg name.
     */
    public String getOptimizedFilePath(IWork work, boolean seamless, boolean hdr, List<AssetConstants.OffsetConvertState> offsetConvertState) {
        String optimizedIdentity = getOptimizeIdentity(seamless, hdr, offsetConvertState);
        String optimizeFileName = getFileName(getFileNameFromPath(work.getUrlForParse()), optimizedIdentity);
        if (hdr) {
            return new File(EditorPathUtils.getWorkOptimizedFileHDRFolder(work.getName()), FileUtils.replaceFileExtension(optimizeFileName, ".jpg")).getAbsolutePath();
        } else if (seamless) {
            return new File(EditorPathUtils.getWorkOptimizedFileSeamlessFolder(work.getName()), FileUtils.replaceFileExtension(optimizeFileName, ".jpg")).getAbsolutePath();
        } else {
            return work.getUrls()[0];
        }
    }

    /**
     * Builds one flatMap per state in list order, each step receiving the offset from the previous
     * one; an empty list emits the original offset. The loop runs over a copy of the caller's
     * list.
     */
    private Observable<String> getOffsetOptimizedObservable(String imagePath, String originalOffset, ArrayList<AssetConstants.OffsetConvertState> needOptimizedSettings) {
        Observable<String> o = Observable.just(originalOffset);
        ArrayList<AssetConstants.OffsetConvertState> settings = new ArrayList<>(needOptimizedSettings);
        for (AssetConstants.OffsetConvertState setting : settings) {
            o = o.flatMap(offset -> getOnceOptimizedOffsetObservableForOffsetConvertState(setting, imagePath, offset));
        }
        return o;
    }

    private Observable<String> getOnceOptimizedOffsetObservableForOffsetConvertState(AssetConstants.OffsetConvertState state, String imagePath, String offset) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                subscriber.onNext(offset);
                subscriber.onCompleted();
            }
        });
    }


    /**
     * Fails with "optimize cancel" when no job is active or the job is flagged; otherwise emits
     * outFilePath on the computation scheduler.
     */
    private Observable<String> getSeamlessObservable(IWork work, String imagePath, String outFilePath, boolean isPano) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                File outFile = new File(outFilePath);
                sLogger.d("start build seamless, imagePath: " + imagePath + ", outputPath: " + outFilePath);
                if (mCurOptimizedBundle == null || mCurOptimizedBundle.mIsCancel) {
                    subscriber.onError(new Exception("optimize cancel"));
                    return;
                }
                if (mCurOptimizedBundle == null || mCurOptimizedBundle.mIsCancel) {
                    if (outFile.exists()) {
                        outFile.delete();
                    }
                    subscriber.onError(new Exception("optimize cancel"));
                    return;
                }
                sLogger.d("seamless success, imagePath: " + imagePath + ", outputPath: " + outFilePath);
                subscriber.onNext(outFilePath);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.computation());
    }

    private Observable<String> getVideoIFrameObservable() {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.computation());
    }

    /**
     * Stale output is deleted first. The Hdr instance is stored in the bundle so cancelOptimized
     * can stop it mid-merge. After doHdr, a cancel deletes any partial output and errors; a false
     * result fails with -30006. imagePaths must hold at least three entries.
     */
    private Observable<String> getOpenHDRObservable(IWork work, String[] imagePaths, String outputFilePath, String offset, ArrayList<AssetConstants.OffsetConvertState> offsetConvertState, boolean isPano) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                sLogger.d("start hdr, imagePaths: " + Arrays.toString(imagePaths) + ", isPano: " + isPano);
                File outFile = new File(outputFilePath);
                if (outFile.exists()) {
                    outFile.delete();
                }
                int errorCode = 0;
                boolean success;
                if (mCurOptimizedBundle == null || mCurOptimizedBundle.mIsCancel) {
                    subscriber.onError(new Exception("optimize cancel"));
                    return;
                } else {
                    mCurOptimizedBundle.mHdr = new Hdr();
                    success = mCurOptimizedBundle.mHdr.doHdr(imagePaths[0], imagePaths[1], imagePaths[2], outputFilePath, isPano);
                    if (mCurOptimizedBundle == null || mCurOptimizedBundle.mIsCancel) {
                        if (outFile.exists()) {
                            outFile.delete();
                        }
                        subscriber.onError(new Exception("optimize cancel"));
                        return;
                    } else if (!success) {
                        errorCode = -30006;
                        subscriber.onError(new ErrorCodeException(-30006, "open hdr fail for create mHdr file fail"));
                        return;
                    }
                }
                if (errorCode == 0) {
                    sLogger.d("hdr success, outputFilePath: " + outputFilePath);
                    subscriber.onNext(outputFilePath);
                    subscriber.onCompleted();
                }
            }
        }).doOnNext(s -> mCurOptimizedBundle.mHdr = null).subscribeOn(Schedulers.computation());
    }

    private Observable<String> getInsp2JpgObservable(String srcPath, String outPath, String offset, int width, int height) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.computation());
    }

    /**
     * loadExtraData runs on the main thread; everything downstream is moved to the computation
     * scheduler.
     */
    private Observable<IWork> getParseWorkObservable(IWork work) {
        return Observable.create(new Observable.OnSubscribe<IWork>() {
            @Override
            public void call(Subscriber<? super IWork> subscriber) {
                sLogger.d("start parse work info");
                work.loadExtraData();
                subscriber.onNext(work);
                subscriber.onCompleted();
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.computation());
    }

    private String getConvertedOriginalOffset(IWork work) {
        String originalOffset = work.getOriginalOffset();
        if (originalOffset == null || originalOffset.isEmpty()) {
            originalOffset = work.getOffset();
        }
        return originalOffset;
    }

    /**
     * The format is the flag sum, "~", then the state values joined by "-". For example, seamless
     * with two states gives 2|1 = 3, so "3~" followed by the first value, "-" and the second
     * value; no states and no flags gives "0~".
     */
    private String getOptimizeIdentity(boolean seamless, boolean hdr, List<AssetConstants.OffsetConvertState> offsetConvertState) {
        int setting = 0;
        if (seamless) {
            setting |= FLAG_SETTING_PHOTO_SEAMLESS;
        }
        if (hdr) {
            setting |= FLAG_SETTING_PHOTO_HDR;
        }
        if (!offsetConvertState.isEmpty()) {
            setting |= FLAG_SETTING_OFFSET_OPTIMIZED;
        }
        String result = setting + "~";
        for (int i = 0; i < offsetConvertState.size(); i++) {
            if (i != 0) {
                result += "-";
            }
            result += offsetConvertState.get(i).getValue();
        }
        return result;
    }

    /**
     * Joins identity and base name with "#"; basing the name on the identity keeps outputs for
     * different settings of the same image apart.
     */
    private String getFileName(String originalFileName, String optimizeIdentity) {
        return optimizeIdentity + "#" + getFileNameFromPath(originalFileName);
    }

    /**
     * Keeps the text after the last separator, so "/a/b/c.insp" gives "c.insp". A path without a
     * separator gets lastIndexOf -1 and is returned whole.
     */
    private String getFileNameFromPath(String path) {
        return path.substring(path.lastIndexOf(File.separator) + 1, path.length());
    }


    /**
     * Per-job state passed along the photo and video chains; mImagePathsForHDR stays null until
     * the seamless step (with HDR) or the raw conversion step fills it, and mHdr is non-null only
     * while a merge runs.
     */
    private class OptimizedBundle {
        private boolean mIsCancel;
        private Hdr mHdr;
        private String[] mImagesPathForSeamless;
        private String[] mImagePathsForHDR;
        private String mNewSeamlessUrl;
        private String mNewHdrUrl;
        private String mVideoIFrame;
        private String mImagePathForOptimizedOffset;
        private String mFinalOffset;
    }
}
