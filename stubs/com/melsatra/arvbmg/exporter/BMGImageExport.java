/* Stand-in for the render SDK's picture exporter. No renderer: each frame goes through the
 * callbacks (clip info, frame render, dashboard, decoded RGBA pixels, all blank) and, where an output
 * path is set, a blank JPEG of the export size is written there. An export with neither times nor an
 * output path (a picture) passes one frame; started on its handler's thread (the progress strip's), that
 * frame and its state are posted to the handler, so they run where the strip draws. */
package com.melsatra.arvbmg.exporter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.melsatra.arvbmg.previewer.ClipRenderInfo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class BMGImageExport extends OneExport {
    public interface ThumbExportCallback {
        ClipRenderInfo onGetClipRenderInfo(int clipIndex);

        DashBoardImage onGetDashboard(int clipIndex, double timestampInSec, double d1, double d2);

        /** time: the frame's time in ms (the batch exporter names its frames after it). */
        void onFrameRender(int clipIndex, double time, double d1, double d2);

        void onDecodeData(ByteBuffer data, int width, int height);
    }

    private ImageExportInfo info;
    private final ThumbExportCallback thumbCallback;
    private long outputTimestamp;
    private String outputPath;
    private OneExportCallback stateCallback;
    private Handler stateHandler;

    public BMGImageExport(ImageExportInfo info, ThumbExportCallback callback) {
        this.info = info;
        this.thumbCallback = callback;
    }

    public void updateImageExportInfo(ImageExportInfo info) {
        this.info = info;
    }

    public void setOutputInfo(long timestampMs, String path, boolean b) {
        outputTimestamp = timestampMs;
        outputPath = path;
    }

    @Override
    public void setStateCallback(OneExportCallback callback, Handler handler) {
        super.setStateCallback(callback, handler);
        stateCallback = callback;
        stateHandler = handler;
    }

    /** Started on its handler's thread (the progress strip's renders, from onDraw), the callbacks come back
     * through that handler, as the strip expects, and a picture's one frame is done there too; started on a
     * worker that waits for it, they come on the export thread. */
    @Override
    public void start() {
        OneExportCallback cb = stateCallback;
        Handler h = stateHandler;
        boolean onHandler = cb != null && h != null && h.getLooper() == Looper.myLooper();
        if (onHandler && outputPath == null && info.timestamps.length == 0) {
            callback = cb;
            h.post(this::export);
            return;
        }
        callback = !onHandler ? cb : new OneExportCallback() {
            @Override
            public void onExportProgressNotify(double p) {
                h.post(() -> cb.onExportProgressNotify(p));
            }

            @Override
            public void onExportStateNotify(int state, ExportError error) {
                h.post(() -> cb.onExportStateNotify(state, error));
            }
        };
        super.start();
    }

    @Override
    protected void doExport() throws Exception {
        if (outputPath != null || info.timestamps.length == 0) { // one picture: to its file, or (the progress strip's) only through the callbacks
            frame(outputTimestamp, outputPath);
            return;
        }
        for (int i = 0; i < info.timestamps.length && !cancelled; i++) {
            frame(info.timestamps[i], null);
            progress((i + 1.0) / info.timestamps.length);
        }
    }

    /** The video frame at or after timeMs (30 frames a second; frame type 1: key frames, one a second), written to path when set; then state 2. */
    public void nextFrame(long timeMs, int frameType, String path, boolean seek, int interval) {
        try {
            frame(frameType == 1 ? (timeMs + 999) / 1000 * 1000 : (timeMs * 30 + 999) / 1000 * 1000 / 30, path);
        } catch (IOException e) {
            if (callback != null) callback.onExportStateNotify(0, new ExportError(-2, "export", e.getMessage()));
            return;
        }
        if (callback != null) callback.onExportStateNotify(2, null);
    }

    private void frame(long timeMs, String path) throws IOException {
        int w = Math.max(1, info.width), h = Math.max(1, info.height);
        if (thumbCallback != null) {
            thumbCallback.onGetClipRenderInfo(0);
            thumbCallback.onGetDashboard(0, timeMs / 1000.0, 0, 0);
            thumbCallback.onFrameRender(0, timeMs, 0, 0);
            thumbCallback.onDecodeData(ByteBuffer.allocateDirect(w * h * 4), w, h);
        }
        if (path != null) {
            Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(path)) {
                b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                b.recycle();
            }
        }
    }
}
