/* Stand-in for the render SDK's previewer session. No decoder or renderer runs here: it keeps a play
 * clock over the source's duration, reports prepared/seek/complete and per-frame render callbacks (times
 * in ms) on the handler it was given, and answers trackers with "nothing found" (a dolly zoom holds the
 * target that was marked). */
package com.melsatra.arvbmg.previewer;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;


import com.melsatra.arvbmg.dollyzoom.DollyMode;
import com.melsatra.arvbmg.dollyzoom.DollyZoom;
import com.melsatra.arvbmg.dollyzoom.DollyZoomInfo;
import com.melsatra.arvbmg.longtracker.LongTrackInfo;
import com.melsatra.graphicpath.insmedia.previewer2.Options;
import com.melsatra.graphicpath.render.base.BaseCameraController;
import com.melsatra.graphicpath.ui.GraphicView;

import java.io.FileWriter;
import java.io.IOException;

public class BMGPreviewerSessionRender extends BMGSessionRender {
    public interface TrackRectCallback {
        void onTrackRect(int type, Object rect);
    }

    public interface TrackEnableCallback {
        void onTrackEnabled(boolean enabled);
    }

    public static class PlaybackProgress {
        private final double clockTime;

        PlaybackProgress(double clockTime) {
            this.clockTime = clockTime;
        }

        /** Playback position, ms. */
        public double getClockTime() {
            return clockTime;
        }
    }

    private static final long FRAME_MS = 33;

    private final Callbacks callbacks;
    private final PreviewerRenderCallback renderCallback;
    private final Handler handler;
    private BMGPreviewerSource source;
    private double durationMs;
    private double positionMs;
    private long playStartedAt;
    private boolean playing;
    private boolean loop;
    private int seekId;
    private BMGPreviewerSession.PlayRange playRange;
    private DollyZoomInfo dollyZoomInfo, dollyZoom;

    public BMGPreviewerSessionRender(Context context, Callbacks callbacks, PreviewerRenderCallback renderCallback, Handler handler) {
        this.callbacks = callbacks;
        this.renderCallback = renderCallback;
        this.handler = handler;
    }

    public void register(Object lifecycle) {
    }

    public void bindView(GraphicView view) {
    }

    public void rebuildRenderWithSource(BMGPreviewerSource main, Options mainOptions, long initPosMs, BMGPreviewerSource sub, Options subOptions) {
        source = main;
        durationMs = 0;
        if (main != null) for (BMGSourceClip c : main.clips) durationMs += c.stepMs();
        positionMs = Math.max(0, Math.min(initPosMs, durationMs));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (source == null) return;
                if (renderCallback != null) renderCallback.onGetClipRenderInfo(0);
                callbacks.onPrepared();
                renderFrame();
            }
        });
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!playing) return;
            double end = playRange != null ? playRange.endMs : durationMs;
            if (clock() >= end) {
                if (loop) {
                    positionMs = playRange != null ? playRange.startMs : 0;
                    playStartedAt = SystemClock.uptimeMillis();
                } else {
                    positionMs = end;
                    playing = false;
                    renderFrame();
                    callbacks.onComplete(0);
                    return;
                }
            }
            renderFrame();
            handler.postDelayed(this, FRAME_MS);
        }
    };

    private double clock() {
        return playing ? positionMs + (SystemClock.uptimeMillis() - playStartedAt) : positionMs;
    }

    private void renderFrame() {
        if (renderCallback == null || source == null) return;
        double t = clock(), start = 0;
        for (int i = 0; i < source.clips.size(); i++) {
            BMGSourceClip c = source.clips.get(i);
            double d = c.stepMs();
            if (t < start + d || i == source.clips.size() - 1) {
                renderCallback.onRenderBefore();
                renderCallback.onFrameRender(i, t - start, c.mediaToSrc(t - start), t);
                // dolly zoom: the target held where it was marked, so the view keeps straight on at its fov
                if (dollyZoom != null) renderCallback.onTrackUpdate(0, (float) Math.toDegrees(dollyZoom.currentFov), null, new float[]{0, 0, 0, 1});
                return;
            }
            start += d;
        }
    }

    public void start() {
        if (playing || source == null) return;
        playing = true;
        playStartedAt = SystemClock.uptimeMillis();
        handler.post(tick);
    }

    public void pause() {
        positionMs = clock();
        playing = false;
        handler.removeCallbacks(tick);
    }

    public boolean isPlaying() {
        return playing;
    }

    public int seek(long positionMs) {
        final int id = ++seekId;
        this.positionMs = Math.max(0, Math.min(positionMs, durationMs));
        playStartedAt = SystemClock.uptimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                renderFrame();
                callbacks.onSeek(0, id, null, null);
            }
        });
        return id;
    }

    public int seekSubStream(final long positionMs) {
        final int id = ++seekId;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callbacks.onSubStreamSeek(0, id, null, null);
            }
        });
        return id;
    }

    public double getDuration() {
        return durationMs;
    }

    public PlaybackProgress getPlaybackProgress() {
        return new PlaybackProgress(clock());
    }

    public double getClipEndTimeMsExcludeEndCutscenes(int clipIndex) {
        double end = 0;
        if (source != null) for (int i = 0; i <= clipIndex && i < source.clips.size(); i++) end += source.clips.get(i).stepMs();
        return end;
    }

    public void setPlayRange(BMGPreviewerSession.PlayRange range) {
        playRange = range;
    }

    public void setEndBehaviour(BMGPreviewerSession.EndBehaviour behaviour) {
        loop = behaviour == BMGPreviewerSession.EndBehaviour.LOOP;
    }

    public void setFps(double fps) {
    }

    public void setVolume(float volume) {
    }

    public void onFilterChanged(ClipRenderInfo.FilterInfo[] infos) {
    }

    public void updateLutStyleFilterIntensity(float intensity) {
    }

    public void onBlendAngleRadChange(float angleRad) {
    }

    public void onColorAdjustInternal(boolean enabled) {
    }

    public void onImageFusionEnable(boolean enabled) {
    }

    public void onContentModeChanged(Object mode) {
    }

    public void onDynamicStitchType(Object type) {
    }

    public void onUpdateOffset(String offset) {
    }

    public void updateLogo(ClipRenderInfo.LogoInfo logo) {
    }

    /** Maps a rect in source-frame fractions to view fractions (the same here: no projection). */
    public float[] getFaceRect(float[] rect) {
        return rect == null ? new float[0] : rect.clone();
    }

    /** Smart track: no tracker here, so the target is reported lost (type 2), a skeleton track reports no skeleton
     * found and, if asked, an empty track is written. */
    public void startTrack(final LongTrackInfo info, BaseCameraController controller, final TrackRectCallback rectCallback, TrackEnableCallback enableCallback) {
        if (info.skeletonCachePath != null) {
            try (FileWriter w = new FileWriter(info.skeletonCachePath)) {
                w.write("[]");
            } catch (IOException ignored) {
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (info.detectSkeleton && renderCallback != null) renderCallback.onTrackStart(null, false);
                rectCallback.onTrackRect(2, null);
            }
        });
    }

    public void stopTrack() {
        if (renderCallback != null) renderCallback.onStopTrack(0);
    }

    /** Dolly zoom: a free choice target is the marked rect itself; face and person need a detector, which is not
     * here, so those are reported as not found. */
    public void initDollyZoom(final DollyZoomInfo info, final DollyZoom.IDollzoomInitCallback callback) {
        dollyZoomInfo = info;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.initCallback(info.mode == DollyMode.FREECHOICE.ordinal(), info.mode, info.firstFramePath, new float[0]);
            }
        });
    }

    public void deInitDollyZoom() {
        dollyZoomInfo = null;
        dollyZoom = null;
    }

    /** No tracker here: the target stays where it was marked; each rendered frame then reports it (state 0). */
    public void startDollyZoom(float increment, float[] rect, DollyZoom.IDollyzoomRectCallback callback) {
        dollyZoom = dollyZoomInfo;
        callback.updateRect(rect == null ? new float[0] : rect.clone());
    }

    public void stopDollyZoom() {
        dollyZoom = null;
    }

    public void terminate() {
        pause();
        source = null;
        callbacks.onLifecycleDestroy();
    }
}
