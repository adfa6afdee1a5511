/*
 * Copies each source through a temporary file on a worker thread and reports progress, then
 * completion, failure or cancellation, on the main thread. Each run is tied to the thread stored
 * in mThread: start replaces it and cancel clears it, and the worker checks that identity before
 * it stores a length, decides whether it is cancelled or posts a report, so a replaced run stops
 * reporting. Each queued report is also matched against the callback that was current when it was
 * queued.
 */
package com.melsatra.insta360.frameworks.ui.player.delegate;

import android.os.Handler;
import android.os.Looper;

import net.ypresto.androidtranscoder.engine.TranscodeInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Makes the proxy files of a media: each source in getUrlsForPlay goes to the same index of
 * getOutputProxyUrls. The sources are taken over as they are (copied from disk, or downloaded); the
 * config's trim, speed, size and bitrate describe the wanted output but no re-encoding is done.
 * Runs on its own thread; callbacks come on the main thread.
 */
public class BaseTranscodeDelegate {

    public interface TranscodeConfig {
        boolean needTrim();

        TranscodeInfo.TimeScale[] getTimeScale();

        String[] getOutputProxyUrls();

        String[] getUrlsForPlay();

        long getTrimStart();

        long getTrimEnd();

        long getOutputTrimStart();

        long getOutputTrimEnd();

        double getFps();

        double getOutputFps();

        int getWidth();

        int getHeight();

        boolean getNoAudio();

        String getOutputFolder();

        String getName();

        String getKey(int index);

        int getOutputBitrate();
    }

    public interface IBaseTranscodeCallback {
        void onCancel();

        void onComplete();

        void onFailed(int id, String msg);

        void onProgress(double progress);

        /** Progress of taking over a source that needs no transcoding, 0..1. */
        default void onCopyProgress(float progress) {
        }
    }

    /**
     * Every onFailed call in this class passes this code.
     */
    public static final int ERROR_IO = -1;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mCancelled;
    /**
     * Read on the main thread when a report runs; reset nulls it so that reports already queued
     * are dropped.
     */
    private volatile IBaseTranscodeCallback mCallback;
    /**
     * The thread whose run may report; null after cancel, and guarded by this object's lock.
     */
    private Thread mThread;
    /**
     * Byte length of the source being copied, set through setLength; a value of 0 or less turns
     * off progress for that source.
     */
    private long mLength;

    public synchronized void start(final TranscodeConfig config, IBaseTranscodeCallback callback) {
        // Stops any earlier run first; its thread then fails the identity check and stops
        // reporting.
        cancel();
        // Cleared after cancel sets it, so the new run does not start out cancelled.
        mCancelled = false;
        mCallback = callback;
        mThread = new Thread(() -> run(config), "BaseTranscode");
        mThread.start();
    }

    public synchronized void cancel() {
        mCancelled = true;
        if (mThread != null) {
            // The interrupt alone does not stop the copy; the loop stops at its next isCancelled
            // check.
            mThread.interrupt();
            mThread = null;
        }
    }

    /** Cancels and forgets the callback, so nothing more is reported. */
    public void reset() {
        // The callback is cleared before cancelling, so reports already queued find no callback
        // and are dropped.
        mCallback = null;
        cancel();
    }

    private void run(TranscodeConfig config) {
        String[] inputs = config.getUrlsForPlay();
        String[] outputs = config.getOutputProxyUrls();
        // Inputs pair with outputs by index up to the shorter array; with none, the run goes
        // straight to completion.
        int count = Math.min(inputs == null ? 0 : inputs.length, outputs == null ? 0 : outputs.length);
        // One 64 KiB buffer is reused for every source.
        byte[] buffer = new byte[64 * 1024];
        for (int i = 0; i < count; i++) {
            File out = new File(outputs[i]);
            // Data is written to a .tmp sibling first, so the output path appears only once its
            // source is fully copied.
            File tmp = new File(outputs[i] + ".tmp");
            if (out.getParentFile() != null) {
                out.getParentFile().mkdirs();
            }
            try (InputStream in = open(inputs[i]); OutputStream os = new FileOutputStream(tmp)) {
                // The length that open has just stored for this source.
                long total = mLength;
                long done = 0;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    if (isCancelled()) {
                        break;
                    }
                    os.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        // Each source gets an equal share of the overall progress. Example: with 2
                        // sources and the second half copied, (1 + 0.5) / 2 gives 0.75.
                        final double progress = (i + (double) done / total) / count;
                        post(cb -> {
                            cb.onCopyProgress((float) progress);
                            cb.onProgress(progress);
                        });
                    }
                }
            } catch (Exception e) {
                // A failed source leaves no partial file behind.
                tmp.delete();
                // An exception after cancelling is not reported as a failure; control falls
                // through to the cancel report below.
                if (!isCancelled()) {
                    final String msg = e.toString();
                    post(cb -> cb.onFailed(ERROR_IO, msg));
                    return;
                }
            }
            // Also reached when the read loop breaks on cancel, so a cancelled copy always deletes
            // its temp file.
            if (isCancelled()) {
                tmp.delete();
                post(IBaseTranscodeCallback::onCancel);
                return;
            }
            // renameTo signals failure by returning false rather than throwing, so its result has
            // to be checked.
            if (!tmp.renameTo(out)) {
                post(cb -> cb.onFailed(ERROR_IO, "cannot write " + out));
                return;
            }
        }
        // Full progress and completion are sent in a single main-thread task, so they arrive
        // together.
        post(cb -> {
            cb.onProgress(1);
            cb.onComplete();
        });
    }


    private InputStream open(String url) throws Exception {
        // Any url starting with http, https included, is read over the network, and its length is
        // the Content-Length, or -1 when the server sends none.
        if (url.startsWith("http")) {
            URLConnection connection = new URL(url).openConnection();
            setLength(connection.getContentLengthLong());
            return connection.getInputStream();
        }
        File file = new File(url.startsWith("file://") ? url.substring(7) : url);
        setLength(file.length());
        return new FileInputStream(file);
    }

    private synchronized void setLength(long length) {
        // A replaced run can still reach this point; only the active run's thread may write the
        // shared length.
        if (mThread == Thread.currentThread()) {
            mLength = length;
        }
    }

    private synchronized boolean isCancelled() {
        // True after cancel, and also once start or cancel has replaced or cleared the thread this
        // run is on.
        return mCancelled || mThread != Thread.currentThread();
    }

    private interface Report {
        void to(IBaseTranscodeCallback callback);
    }

    private void post(Report report) {
        final IBaseTranscodeCallback owner;
        synchronized (this) {
            // Reports from a replaced run are dropped here; after cancel mThread is null, so a
            // cancelled run can still post its onCancel.
            if (mThread != null && mThread != Thread.currentThread()) {
                return;
            }
            owner = mCallback;
        }
        mMainHandler.post(() -> {
            IBaseTranscodeCallback callback = mCallback;
            // Delivered only while the callback is still the one that was current when the report
            // was queued.
            if (callback != null && callback == owner) {
                report.to(callback);
            }
        });
    }
}
