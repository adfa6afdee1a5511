/*
 * Drives a list of album elements through export and upload as a main-thread state machine, and
 * reports each element's results and progress to an IShareAlbumListener. goOn runs synchronous
 * steps by calling itself. It stops at each asynchronous step (export, upload-key request,
 * upload), and the matching callback or EventBus event, checked by its stored event id, calls goOn
 * again. The first pass exports each element's first share item, which gives its thumbnail. The
 * second pass, per element, requests upload keys, exports the remaining items, uploads them and
 * marks the element successful.
 */
package com.melsatra.insta360.share.ui.album;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.event.UploadProgressEvent;
import com.melsatra.insta360.frameworks.event.UploadSimpleResultEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.manager.UploadManager;
import com.melsatra.insta360.frameworks.model.manager.params.UploadParams;
import com.melsatra.insta360.frameworks.util.OverAllFakeProgressRunnable;
import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.Share;
import com.melsatra.insta360.share.event.ShareRequestUploadKeyResultEvent;
import com.melsatra.insta360.share.model.ShareItem;
import com.melsatra.insta360.share.model.ShareManager;
import com.melsatra.insta360.share.model.network.upload.UploadItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShareAlbumController {

    private static final Logger sLogger = Logger.getLogger(ShareAlbumController.class);

    /**
     * Milestones of an element's 0 to 100 progress. calculateProgress spreads export of items 1
     * and 2 over 40 to 70 and upload over 70 to 100.
     */
    private static final int PROGRESS_EXPORT_THUMBNAIL = 20;
    private static final int PROGRESS_REQUEST_UPLOAD_KEY = 40;
    private static final int PROGRESS_EXPORT = 70;
    private static final int PROGRESS_UPLOAD = 100;
    /**
     * Ids of the pending request of each kind, or -1 when none is pending. A callback or event
     * whose id differs is ignored, so only the latest request of each kind can move the state
     * machine.
     */
    private int mRequestUploadKeyEventId = -1;
    private int mExportEventId = -1;
    private int mUploadEventId = -1;
    /**
     * Position of the element the current pass works on. Every export, key and upload result is
     * applied to mShareAlbumElementList.get(mCurrentIndex).
     */
    private int mCurrentIndex;
    private List<ShareAlbumElement> mShareAlbumElementList;
    /**
     * Holds the list given to setShareAlbumElementList until goOn handles mRestartFlag, so a
     * result still in flight resolves against the list it was started for.
     */
    private List<ShareAlbumElement> mNewShareAlbumElementList;
    private IShareAlbumListener mShareAlbumListener;
    /**
     * One progress handler per element of the newest list, matched to its element by identity
     * (==), not equals.
     */
    private List<ShareAlbumElementFakeProgressHandler> mShareAlbumElementFakeProgressHandlerList;
    private boolean mRestartFlag = false;  // 置位后状态机从头开始，并切换到新传入的mShareAlbumElementList
    private Status mStatus;
    /**
     * True from start until goOn reaches HAS_ERROR or ALL_FINISH. While true, start only raises
     * mRestartFlag, and the restart takes effect at the next goOn, which runs when the pending
     * request reports back.
     */
    private boolean mIsRunning = false;

    /**
     * Registers with EventBus at once, so every instance needs destroy to unregister it.
     */
    public ShareAlbumController() {
        EventBus.getDefault().register(this);
        mShareAlbumElementFakeProgressHandlerList = new ArrayList<>();
    }

    /**
     * Copies the caller's list, keeps the progress handlers of elements that are still present,
     * and restarts the state machine on the new list.
     */
    public void setShareAlbumElementList(List<ShareAlbumElement> shareAlbumElementList) {
        // 把新的ShareAlbumElement集合传递进来
        mNewShareAlbumElementList = new ArrayList<>();
        mNewShareAlbumElementList.addAll(shareAlbumElementList);

        // 生成新的ShareAlbumElementFakeProgressHandler集合
        List<ShareAlbumElementFakeProgressHandler> handlerList = new ArrayList<>();
        // If the same element appears twice, only its first entry reuses the old handler, because
        // that handler is removed from the old list when it is found.
        for (ShareAlbumElement shareAlbumElement : mNewShareAlbumElementList) {
            // 去原有的集合中查找是否有新的ShareAlbumElement适用的Handler
            ShareAlbumElementFakeProgressHandler handler = null;
            for (ShareAlbumElementFakeProgressHandler shareAlbumElementFakeProgressHandler : mShareAlbumElementFakeProgressHandlerList) {
                if (shareAlbumElementFakeProgressHandler.mShareAlbumElement == shareAlbumElement) {
                    handler = shareAlbumElementFakeProgressHandler;
                    // The break right after remove keeps the for-each iterator from being advanced
                    // over a list that has just changed.
                    mShareAlbumElementFakeProgressHandlerList.remove(handler);
                    break;
                }
            }
            if (handler == null) {
                handler = new ShareAlbumElementFakeProgressHandler(shareAlbumElement, Looper.getMainLooper());
            }
            handlerList.add(handler);
        }
        // 停止原有的集合中不能复用Handler
        for (ShareAlbumElementFakeProgressHandler shareAlbumElementFakeProgressHandler : mShareAlbumElementFakeProgressHandlerList) {
            shareAlbumElementFakeProgressHandler.destroy();
        }

        mShareAlbumElementFakeProgressHandlerList = handlerList;
        start();
    }

    /**
     * Clears the Fail mark so both passes visit the element again. mExportIndex, mUploadIndex and
     * mUploadKeys are kept, so steps that already finished are skipped.
     */
    public void retry(ShareAlbumElement shareAlbumElement) {
        shareAlbumElement.mStatus = ShareAlbumElement.Status.Working;
        start();
    }

    /**
     * Always asks for a restart from the first element. goOn is only entered here when the machine
     * is idle, so two chains never run at once.
     */
    private void start() {
        mRestartFlag = true;
        if (!mIsRunning) {
            mIsRunning = true;
            goOn();
        }
    }

    /**
     * Stops the pending export or upload, stops every progress handler and unregisters from
     * EventBus. The upload-key request is not stopped; its id is reset, so its result is compared
     * against -1 instead of the old id.
     */
    public void destroy() {
        mRequestUploadKeyEventId = -1;
        if (mExportEventId != -1) {
            Share.getInstance().getShareDependency().stopExport(mExportEventId);
            mExportEventId = -1;
        }
        if (mUploadEventId != -1) {
            UploadManager.getInstance().stopUpload(mUploadEventId);
            mUploadEventId = -1;
        }
        for (ShareAlbumElementFakeProgressHandler shareAlbumElementFakeProgressHandler : mShareAlbumElementFakeProgressHandlerList) {
            shareAlbumElementFakeProgressHandler.destroy();
        }
        mShareAlbumListener = null;
        mShareAlbumElementList = null;
        EventBus.getDefault().unregister(this);
    }

    public void setShareAlbumListener(IShareAlbumListener shareAlbumListener) {
        mShareAlbumListener = shareAlbumListener;
    }

    /**
     * Advances the state machine by one step. Synchronous steps recurse into goOn, while
     * asynchronous ones return and leave the next goOn to their callback. On a restart, index 0
     * and the thumbnail pass are set before any case runs.
     */
    private void goOn() {
        sLogger.d("start goOn() status [" + mStatus + "]");
        if (mRestartFlag) {
            sLogger.d("mRestartFlag is true!!! ");
            mRestartFlag = false;
            mCurrentIndex = 0;
            mStatus = Status.TO_EXPORT_ALL_THUMBNAIL;
            if (mNewShareAlbumElementList != null) {
                mShareAlbumElementList = mNewShareAlbumElementList;
                sLogger.d("mShareAlbumElementList.size() is reset to: " + mShareAlbumElementList.size());
                mNewShareAlbumElementList = null;
            }
            // Re-enters goOn with the flag cleared so that the first case runs on the swapped
            // list.
            goOn();
            return;
        }
        switch (mStatus) {
            case TO_EXPORT_ALL_THUMBNAIL: {
                // All elements have had their thumbnail pass, so the second pass starts again from
                // index 0.
                if (mCurrentIndex >= mShareAlbumElementList.size()) {  // 处理完毕
                    sLogger.d("is all export thumbnail, goOn status [" + Status.TO_FINISH_SINGLE + "]");
                    mCurrentIndex = 0;
                    mStatus = Status.TO_FINISH_SINGLE;
                    goOn();
                    break;
                }
                ShareAlbumElement shareAlbumElement = mShareAlbumElementList.get(mCurrentIndex);
                // Failed elements are skipped in both passes until retry clears their status.
                if (shareAlbumElement.mStatus == ShareAlbumElement.Status.Fail) {
                    sLogger.d("this file is failed before, skip it");
                    mCurrentIndex++;
                    goOn();
                    break;
                }
                // mExportIndex above 0 means item 0, and with it the thumbnail, is already
                // exported, as happens after a restart. Its progress is pushed again without new
                // work.
                if (shareAlbumElement.mExportIndex > 0) {  // Step1 如果已经导出过
                    sLogger.d("this file has exported thumbnail share item before, skip it");
                    notifyProgressChangeIfNeed(shareAlbumElement, 0);
                    mCurrentIndex++;
                    goOn();
                    break;
                }
                // Exports only item 0 here. onComplete stores its key as mThumbnailPath, moves
                // mExportIndex to 1 and calls goOn, which moves on to the next element.
                mExportEventId = FrameworksApplication.getInstance().getEventId();
                IShareDependency.ExportParams exportParams = shareAlbumElement.mShareItemAlbumsList.get(shareAlbumElement.mExportIndex).buildExportParams();
                sLogger.d("start export, index: " + mCurrentIndex + ", export params:" + exportParams);
                Share.getInstance().getShareDependency().startExport(mExportEventId, exportParams, mExportListener);
                break;
            }
            case TO_FINISH_SINGLE: {
                // End of the second pass: the outcome is HAS_ERROR if any element is marked Fail,
                // otherwise ALL_FINISH.
                if (mCurrentIndex >= mShareAlbumElementList.size()) {  // 处理完毕
                    // 判断是否有失败的元素
                    mCurrentIndex = 0;
                    mStatus = Status.ALL_FINISH;
                    for (ShareAlbumElement shareAlbumElement : mShareAlbumElementList) {
                        if (shareAlbumElement.mStatus == ShareAlbumElement.Status.Fail) {
                            mStatus = Status.HAS_ERROR;
                        }
                    }
                    goOn();
                    break;
                }
                ShareAlbumElement shareAlbumElement = mShareAlbumElementList.get(mCurrentIndex);
                if (shareAlbumElement.mStatus == ShareAlbumElement.Status.Fail) {
                    sLogger.d("this file is failed before, skip it");
                    mCurrentIndex++;
                    goOn();
                    break;
                }
                // Keys are requested only for elements not known to be in the cloud and without
                // keys. The md5 is sent, and onUploadRequestUploadKeyResultEvent stores the reply
                // and calls goOn.
                if (!shareAlbumElement.mIsExist && shareAlbumElement.mUploadKeys == null) {  // 如果不存在云端，也还未请求上传信息，则先请求上传信息
                    // Step2 请求UploadKey
                    sLogger.d("request upload key, index: " + mCurrentIndex);
                    mRequestUploadKeyEventId = FrameworksApplication.getInstance().getEventId();
                    ShareManager.getInstance().requestUploadKey(mRequestUploadKeyEventId, new String[]{shareAlbumElement.mMd5});
                    break;
                }
                // Items after the first are exported one per goOn. An item whose params have
                // mNeedExport false is stepped over at once, without an export.
                if (shareAlbumElement.mExportIndex < shareAlbumElement.mShareItemAlbumsList.size()) {
                    // Step3 尚未完成导出
                    if (shareAlbumElement.mShareItemAlbumsList.get(shareAlbumElement.mExportIndex).getShareItemParams().mNeedExport) {
                        mExportEventId = FrameworksApplication.getInstance().getEventId();
                        IShareDependency.ExportParams exportParams = shareAlbumElement.mShareItemAlbumsList.get(shareAlbumElement.mExportIndex).buildExportParams();
                        sLogger.d("start export, index: " + mCurrentIndex + ", image: " + shareAlbumElement.mExportIndex + ", export params:" + exportParams);
                        Share.getInstance().getShareDependency().startExport(mExportEventId, exportParams, mExportListener);
                    } else {
                        // 不需要导出
                        shareAlbumElement.mExportIndex++;
                        notifyProgressChangeIfNeed(shareAlbumElement, 0);
                        goOn();
                    }
                    break;
                }
                // Every item is handled. Success is set and reported only once, so a restart that
                // walks past this element does not report it again.
                if (shareAlbumElement.mUploadIndex >= shareAlbumElement.mShareItemAlbumsList.size()) {
                    sLogger.d("this ShareAlbumElement is all completed, index " + mCurrentIndex + ", start next");
                    if (shareAlbumElement.mStatus != ShareAlbumElement.Status.Success) {
                        shareAlbumElement.mStatus = ShareAlbumElement.Status.Success;
                        if (mShareAlbumListener != null) {
                            mShareAlbumListener.onWorkSuccess(shareAlbumElement);
                        }
                    }
                    mCurrentIndex++;
                    goOn();
                    break;
                }
                // Step4 尚未结束上传，云端已存在的文件不需要上传
                ShareItem shareItem = shareAlbumElement.mShareItemAlbumsList.get(shareAlbumElement.mUploadIndex);
                // mNeedUpload is recomputed from mIsExist on each visit, so items of an element
                // already in the cloud are counted as uploaded without any transfer.
                shareItem.getShareItemParams().mNeedUpload = !shareAlbumElement.mIsExist;
                if (shareItem.getShareItemParams().mNeedUpload) {
                    mUploadEventId = FrameworksApplication.getInstance().getEventId();
                    String sign = null;
                    // The upload sign is chosen by item type from the stored keys. It stays null
                    // when there are no keys or the type matches none of the three cases.
                    if (shareAlbumElement.mUploadKeys != null) {
                        switch (shareItem.getType()) {
                            case Original:
                                sign = shareAlbumElement.mUploadKeys.origin_image;
                                break;
                            case PanoCircleThumb:
                                sign = shareAlbumElement.mUploadKeys.ball_image;
                                break;
                            case PanoSquareThumb:
                                sign = shareAlbumElement.mUploadKeys.star_image;
                                break;
                        }
                    }
                    UploadParams uploadParams = shareAlbumElement.mShareItemAlbumsList.get(shareAlbumElement.mUploadIndex).buildUploadParams(shareAlbumElement.mUploadStorage, sign, shareItem.getEstimateSize());
                    sLogger.d("start upload, index: " + mCurrentIndex + ", image: " + shareAlbumElement.mUploadIndex + ", upload params:" + uploadParams);
                    UploadManager.getInstance().simpleUpload(mUploadEventId, uploadParams);
                } else {
                    // Step5 不需要上传
                    shareAlbumElement.mUploadIndex++;
                    notifyProgressChangeIfNeed(shareAlbumElement, 0);
                    goOn();
                }
                break;
            }
            // Both end states clear mIsRunning so that a later start runs goOn again. No listener
            // call marks the end of the whole list.
            case HAS_ERROR: {
                mIsRunning = false;
                break;
            }
            case ALL_FINISH: {
                mIsRunning = false;
                break;
            }
        }
    }

    /**
     * Converts the step progress into an overall value through calculateProgress and passes it to
     * every handler bound to this element.
     */
    private void notifyProgressChangeIfNeed(ShareAlbumElement shareAlbumElement, int progress) {
        for (ShareAlbumElementFakeProgressHandler shareAlbumElementFakeProgressHandler : mShareAlbumElementFakeProgressHandlerList) {
            if (shareAlbumElementFakeProgressHandler.mShareAlbumElement == shareAlbumElement) {
                shareAlbumElementFakeProgressHandler.setRealProgress(calculateProgress(shareAlbumElement, progress));
            }
        }
    }

    // 计算总进度
    private int calculateProgress(ShareAlbumElement shareAlbumElement, int progress) {
        // The stages follow the same checks as goOn: no thumbnail gives 0, and a thumbnail without
        // keys for an element not in the cloud gives 20.
        if (shareAlbumElement.mThumbnailPath == null) {
            return 0;
        } else if (!shareAlbumElement.mIsExist && shareAlbumElement.mUploadKeys == null) {
            return PROGRESS_EXPORT_THUMBNAIL;
        } else if (shareAlbumElement.mExportIndex < shareAlbumElement.mShareItemAlbumsList.size()) {
            // Export of items 1 onward is spread over 40 to 70. With three items, mExportIndex 1
            // and 50 percent: 30 / 2 × (0 + 0.5) + 40 = 55. With mExportIndex 2 and 0 percent: 15
            // × 1 + 40 = 55.
            return (int) ((PROGRESS_EXPORT - PROGRESS_REQUEST_UPLOAD_KEY) * 1f / (shareAlbumElement.mShareItemAlbumsList.size() - 1) * (shareAlbumElement.mExportIndex - 1 + progress / 100f) + PROGRESS_REQUEST_UPLOAD_KEY);
        } else if (shareAlbumElement.mUploadIndex < shareAlbumElement.mShareItemAlbumsList.size()) {
            // Upload covers 70 to 100 in equal parts per item. With three items, mUploadIndex 1
            // and 50 percent: 30 / 3 × (1 + 0.5) + 70 = 85. When every item is uploaded the result
            // is 100.
            return (int) ((PROGRESS_UPLOAD - PROGRESS_EXPORT) * 1f / shareAlbumElement.mShareItemAlbumsList.size() * (shareAlbumElement.mUploadIndex + progress / 100f) + PROGRESS_EXPORT);
        }
        return PROGRESS_UPLOAD;
    }

    //================================ start export ============================================
    private IShareDependency.ExportListener mExportListener = new IShareDependency.ExportListener() {

        // The size report is ignored.
        @Override
        public void onFileSizeChanged(int eventId, String shareItemParamsType, long fileSize) {

        }

        @Override
        public void onProgress(int eventId, int exportProgress) {
            // Export progress always belongs to the element at mCurrentIndex, since only one
            // export is pending at a time.
            if (mExportEventId == eventId) {
                notifyProgressChangeIfNeed(mShareAlbumElementList.get(mCurrentIndex), exportProgress);
            }
        }

        @Override
        public void onComplete(int eventId, String exportKey) {
            if (mExportEventId == eventId) {
                sLogger.d("export success, index: " + mCurrentIndex);
                ShareAlbumElement shareAlbumElement = mShareAlbumElementList.get(mCurrentIndex);
                // Only the export of item 0 gives the thumbnail; its export key becomes
                // mThumbnailPath.
                if (shareAlbumElement.mExportIndex == 0) {
                    shareAlbumElement.mThumbnailPath = exportKey;
                    if (mShareAlbumListener != null) {
                        mShareAlbumListener.onWorkThumbnailExportSuccess(shareAlbumElement);
                    }
                }
                shareAlbumElement.mExportIndex++;
                notifyProgressChangeIfNeed(shareAlbumElement, 0);
                // The id is cleared before goOn, which may start the next export under a new id.
                mExportEventId = -1;
                goOn();
            }
        }

        @Override
        public void onError(int eventId, int shareExportErrorCode, String shareItemParamsType) {
            // An export error marks the whole element Fail. The next goOn skips it and moves on to
            // the next element.
            if (mExportEventId == eventId) {
                sLogger.d("export error, errorCode [" + shareExportErrorCode + "], index: " + mCurrentIndex);
                ShareAlbumElement shareAlbumElement = mShareAlbumElementList.get(mCurrentIndex);
                shareAlbumElement.mStatus = ShareAlbumElement.Status.Fail;
                if (mShareAlbumListener != null) {
                    mShareAlbumListener.onShareElementError(shareAlbumElement, -12021);
                }
                mExportEventId = -1;
                goOn();
            }
        }

        @Override
        public void onCancel(int eventId) {
            // A cancel is handled like an error, with its own error code passed to the listener.
            if (mExportEventId == eventId) {
                sLogger.d("export cancel, index: " + mCurrentIndex);
                ShareAlbumElement shareAlbumElement = mShareAlbumElementList.get(mCurrentIndex);
                shareAlbumElement.mStatus = ShareAlbumElement.Status.Fail;
                if (mShareAlbumListener != null) {
                    mShareAlbumListener.onShareElementError(shareAlbumElement, -12022);
                }
                mExportEventId = -1;
                goOn();
            }
        }

    };

    //================================ start request upload key ================================
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadRequestUploadKeyResultEvent(ShareRequestUploadKeyResultEvent event) {
        // Ignores results of other requests and of requests that were replaced or dropped by
        // destroy.
        if (event.getEventId() != mRequestUploadKeyEventId) {
            return;
        }
        ShareAlbumElement shareAlbumElement = mShareAlbumElementList.get(mCurrentIndex);
        if (event.getErrorCode() == 0) {
            sLogger.d("request upload key success, index: " + mCurrentIndex);
            UploadItem item = event.getUploadItem();
            // Stores the cloud state. When exist is true, the later upload steps skip every item
            // of this element.
            shareAlbumElement.mIsExist = item.exist;
            shareAlbumElement.mIdentifier = item.identifier;
            shareAlbumElement.mUploadKeys = item.uploadKeys;
            shareAlbumElement.mUploadStorage = event.getUploadStorage();
        } else {
            sLogger.d("request upload key fail, index: " + mCurrentIndex);
            // A failed key request marks the element Fail, so both passes skip it until retry.
            shareAlbumElement.mStatus = ShareAlbumElement.Status.Fail;
            if (mShareAlbumListener != null) {
                mShareAlbumListener.onShareElementError(shareAlbumElement, event.getError());
            }
        }
        mRequestUploadKeyEventId = -1;
        goOn();
    }

    //================================ upload simple ===========================================
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadProgressEvent(UploadProgressEvent event) {
        // Upload progress is applied to the element at mCurrentIndex and also sent straight to the
        // listener, in addition to the handler's own updates.
        if (event.getEventId() == mUploadEventId) {
            notifyProgressChangeIfNeed(mShareAlbumElementList.get(mCurrentIndex), event.getProgress());
            if (mShareAlbumListener != null) {
                mShareAlbumListener.onNotifyProgress(mShareAlbumElementList.get(mCurrentIndex));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadSimpleResultEvent(UploadSimpleResultEvent event) {
        // On success mUploadIndex moves on, so the next goOn uploads the next item or completes
        // the element. On error the element is marked Fail and skipped.
        if (mUploadEventId == event.getEventId()) {
            ShareAlbumElement shareAlbumElement = mShareAlbumElementList.get(mCurrentIndex);
            if (event.getErrorCode() == 0) {
                sLogger.d("upload success, index: " + mCurrentIndex);
                shareAlbumElement.mUploadIndex++;
            } else {
                sLogger.d("upload error, errorCode [" + event.getError() + "], index: " + mCurrentIndex);
                shareAlbumElement.mStatus = ShareAlbumElement.Status.Fail;
                if (mShareAlbumListener != null) {
                    mShareAlbumListener.onShareElementError(shareAlbumElement, event.getError());
                }
            }
            mUploadEventId = -1;
            goOn();
        }
    }

    /**
     * Callbacks to the screen, called from the state machine and the progress handlers.
     */
    public interface IShareAlbumListener {

        void onShareElementError(ShareAlbumElement shareAlbumElement, int error);

        void onWorkSuccess(ShareAlbumElement shareAlbumElement);

        void onWorkThumbnailExportSuccess(ShareAlbumElement shareAlbumElement);

        void onNotifyProgress(ShareAlbumElement shareAlbumElement);

    }

    /**
     * TO_EXPORT_ALL_THUMBNAIL and TO_FINISH_SINGLE are the two passes over the list. HAS_ERROR and
     * ALL_FINISH end a run.
     */
    private enum Status {
        TO_EXPORT_ALL_THUMBNAIL,
        TO_FINISH_SINGLE,
        HAS_ERROR,
        ALL_FINISH,
    }

    /**
     * Handler on the main looper that smooths one element's progress. It feeds real values to an
     * OverAllFakeProgressRunnable and applies the values that come back through messages.
     */
    private class ShareAlbumElementFakeProgressHandler extends Handler {

        private ShareAlbumElement mShareAlbumElement;
        private OverAllFakeProgressRunnable mOverAllFakeProgressRunnable;

        private ShareAlbumElementFakeProgressHandler(ShareAlbumElement shareAlbumElement, Looper looper) {
            super(looper);
            mShareAlbumElement = shareAlbumElement;
            // The runnable is given this handler and posted at once, so it starts running as soon
            // as the handler is built.
            mOverAllFakeProgressRunnable = new OverAllFakeProgressRunnable(this);
            post(mOverAllFakeProgressRunnable);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Messages with this code carry a Float in obj. Its value is truncated into
                // mProgress and reported to the listener.
                case 65281: {
                    mShareAlbumElement.mProgress = ((Float) msg.obj).intValue();
                    if (mShareAlbumListener != null) {
                        mShareAlbumListener.onNotifyProgress(mShareAlbumElement);
                    }
                    break;
                }
            }
        }

        private void setRealProgress(int realProgress) {
            // At 100 the runnable and its pending messages are dropped, so no later value can
            // overwrite the final progress. This path does not notify the listener itself.
            if (realProgress == 100) {
                removeCallbacks(mOverAllFakeProgressRunnable);
                removeMessages(65281);
                mShareAlbumElement.mProgress = 100;
            } else {
                mOverAllFakeProgressRunnable.setRealProgress(realProgress);
            }
        }

        /**
         * Removes the posted runnable and its queued messages, which stops further progress
         * updates for this element.
         */
        private void destroy() {
            removeCallbacks(mOverAllFakeProgressRunnable);
            removeMessages(65281);
        }
    }

}
