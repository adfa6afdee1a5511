/*
 * Sends one chunk of a local file per appendUpload call as an asynchronous object-storage append,
 * starting at the params' next position. Progress and the outcome go out on the default EventBus
 * under the caller's eventId. A whole file takes repeated calls, each fed the next position from
 * the previous result event. The in-flight task of each eventId is kept in mTasks, guarded by the
 * instance lock, so stopUpload can cancel it; the completion callbacks remove it before posting
 * their result.
 */
package com.melsatra.insta360.frameworks.model.manager;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.AppendObjectRequest;
import com.alibaba.sdk.android.oss.model.AppendObjectResult;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.event.UploadAppendResultEvent;
import com.melsatra.insta360.frameworks.event.UploadProgressEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.manager.params.UploadParams;
import com.melsatra.insta360.frameworks.model.network.FrameworksRetrofitFactory;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Uploads files to object storage by appends: each appendUpload sends the next
 * mUploadSizePerTime bytes from mNextPosition and answers with an UploadAppendResultEvent carrying
 * the next position; progress goes out as UploadProgressEvent, both keyed by the caller's eventId.
 * The storage endpoint is https://<region>.aliyuncs.com, or the app's server when the system
 * property app.server.url is set. Error codes: -17002 append failed, -17003 stopped.
 */
public class UploadManager {

    private static UploadManager sInstance;
    private static final Logger sLogger = Logger.getLogger(UploadManager.class);

    /**
     * A second append under an eventId still present replaces the entry, so stopUpload then
     * reaches only the newest task. A callback on another thread that finishes early waits on the
     * lock in removeTask until appendUpload has stored its task.
     */
    private final Map<Integer, OSSAsyncTask<AppendObjectResult>> mTasks = new HashMap<>();

    public static synchronized UploadManager getInstance() {
        if (sInstance == null) {
            sInstance = new UploadManager();
        }
        return sInstance;
    }

    public synchronized void appendUpload(final int eventId, final UploadParams params) {
        final long fileSize = new File(params.mFilePath).length();
        byte[] data;
        try (RandomAccessFile file = new RandomAccessFile(params.mFilePath, "r")) {
            // A per-append size of 0 or less sends the rest of the file in one append.
            long size = params.mUploadSizePerTime > 0 ? params.mUploadSizePerTime : fileSize;
            // The chunk is the smaller of that size and what is left, never negative. For example,
            // a 10,000-byte file at position 8,000 with 4,000 per append reads 2,000 bytes, and a
            // position at or past the end reads none.
            data = new byte[(int) Math.max(0, Math.min(size, fileSize - params.mNextPosition))];
            file.seek(params.mNextPosition);
            file.readFully(data);
        } catch (IOException e) {
            sLogger.e("append read failed: " + e);
            // A missing or unreadable file, or one that shrank under readFully, reports -17002
            // with next position 0.
            postResult(eventId, -17002, -1, 0);
            return;
        }
        // Captured so the callbacks measure from this chunk's start even if the params object
        // changes later.
        final long position = params.mNextPosition;
        final int length = data.length;

        String server = System.getProperty(FrameworksRetrofitFactory.SERVER_PROPERTY);
        String endpoint = server != null ? server : "https://" + params.mRegion + ".aliyuncs.com";
        OSSClient oss = new OSSClient(FrameworksApplication.getInstance(), endpoint,
                new OSSStsTokenCredentialProvider(params.mAppKey, params.mSecretKey, params.mSecurityToken));

        AppendObjectRequest request = new AppendObjectRequest(params.mBucket, params.mUploadUrl, data);
        // The chunk lands at its own file offset, so offsets in the file and in the object stay
        // the same.
        request.setPosition(position);
        request.setProgressCallback(new OSSProgressCallback<AppendObjectRequest>() {
            @Override
            public void onProgress(AppendObjectRequest request, long currentSize, long totalSize) {
                UploadProgressEvent event = new UploadProgressEvent(eventId);
                // Whole-file percentage in long arithmetic: position 400, 100 bytes sent and a
                // 1,000-byte file give 50. An empty file reports 100 instead of dividing by zero.
                event.setProgress(fileSize == 0 ? 100 : (int) ((position + currentSize) * 100 / fileSize));
                EventBus.getDefault().post(event);
            }
        });
        OSSAsyncTask<AppendObjectResult> task = oss.asyncAppendObject(request,
                new OSSCompletedCallback<AppendObjectRequest, AppendObjectResult>() {
                    @Override
                    public void onSuccess(AppendObjectRequest request, AppendObjectResult result) {
                        removeTask(eventId);
                        long next = result.getNextPosition();
                        // If the result's next position is not past the start, it is derived
                        // instead: start 400 plus 200 bytes gives 600.
                        postResult(eventId, 0, 0, next > position ? next : position + length);
                    }

                    @Override
                    public void onFailure(AppendObjectRequest request, ClientException clientException,
                                          ServiceException serviceException) {
                        removeTask(eventId);
                        // isCanceledException gives a Boolean, so the equals check treats null as
                        // not canceled. A failure keeps the chunk's start as the next position so
                        // a retry resends it; error carries the HTTP status when the service
                        // answered, else -1.
                        boolean canceled = clientException != null && Boolean.TRUE.equals(clientException.isCanceledException());
                        sLogger.e("append failed: " + (clientException != null ? clientException : serviceException));
                        postResult(eventId, canceled ? -17003 : -17002,
                                serviceException != null ? serviceException.getStatusCode() : -1, position);
                    }
                });
        mTasks.put(eventId, task);
    }

    public synchronized void stopUpload(int eventId) {
        // Removing first means a later completion finds no entry; an unknown eventId does nothing.
        OSSAsyncTask<AppendObjectResult> task = mTasks.remove(eventId);
        if (task != null) {
            task.cancel();
        }
    }

    private synchronized void removeTask(int eventId) {
        mTasks.remove(eventId);
    }

    private void postResult(int eventId, int errorCode, int error, long nextPosition) {
        UploadAppendResultEvent event = new UploadAppendResultEvent(eventId);
        event.setErrorCode(errorCode);
        event.setError(error);
        event.setNextPosition(nextPosition);
        EventBus.getDefault().post(event);
    }
}
