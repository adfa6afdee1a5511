/* Stand-in for the render SDK's export job. No encoder runs here: start() does the job's file work
 * on its own thread, reports progress 0..1 and then state 2 (complete), 1 (cancelled) or 0 (error),
 * calling the callback on that thread. */
package com.melsatra.arvbmg.exporter;

import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class OneExport {
    protected OneExportCallback callback;
    protected volatile boolean cancelled;

    public void setStateCallback(OneExportCallback callback, Handler handler) {
        this.callback = callback;
    }

    public void start() {
        new Thread(this::export, "OneExport").start();
    }

    /** Does the job, then reports its state, on the calling thread. */
    protected void export() {
        ExportError error = null;
        try {
            doExport();
        } catch (Exception e) {
            error = new ExportError(-1, "export", String.valueOf(e.getMessage()));
        }
        OneExportCallback cb = callback;
        if (cb == null) return;
        if (cancelled) cb.onExportStateNotify(1, null);
        else if (error != null) cb.onExportStateNotify(0, error);
        else {
            cb.onExportProgressNotify(1.0);
            cb.onExportStateNotify(2, null);
        }
    }

    /** The job's work; throws to report an error. */
    protected void doExport() throws Exception {
    }

    protected void progress(double p) {
        OneExportCallback cb = callback;
        if (cb != null) cb.onExportProgressNotify(p);
    }

    public void cancel() {
        cancelled = true;
    }

    public void release() {
    }

    /** Bytes of video at bitrate (bits/s: what every caller of ExportUtils.getEstimatedVideoSize passes) for durationMs. */
    public static long getVideoEstimateSize(int bitrate, long durationMs) {
        return bitrate / 8L * durationMs / 1000L;
    }

    /** Bytes of audio at bitrate (bits/s) for durationMs. */
    public static long getAudioEstimateSize(int bitrate, long durationMs) {
        return bitrate / 8L * durationMs / 1000L;
    }

    /** Copies a file, or what an http(s) address serves (the camera's files), to the path to. */
    static void copy(String from, String to) throws IOException {
        File out = new File(to);
        if (out.getParentFile() != null) out.getParentFile().mkdirs();
        try (InputStream in = from.startsWith("http") ? new URL(from).openConnection().getInputStream() : new FileInputStream(from)) {
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
