/*
 * Plays a muted video into this TextureView through a MediaPlayer whose Surface wraps the view's
 * SurfaceTexture. play() loads the stored source and rebuilds the player on every call. The
 * surface listener calls play() when the texture appears, so a source set after that needs an
 * explicit play(). The prepared callback starts playback itself, mCurrentState gates start() and
 * pause(), and release() tears down the player, listeners and texture for good.
 */
package com.melsatra.insta360.editor.widget;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.melsatra.insta360.editor.utils.kotlind.utils.StringExtKt;
import com.melsatra.insta360.frameworks.log.Logger;

public class VideoView extends TextureView {

    /**
     * Holds a Uri, an AssetFileDescriptor or a String parsed as a Uri; any other type passes
     * through play() without setting a data source.
     */
    private Object mSource;
    /**
     * Read only when play() builds a player, so changing it affects the next play(), not the
     * current playback.
     */
    public Boolean isLoop = true;

    private MediaPlayer mMediaPlayer;

    private SurfaceTexture mSurfaceTexture;

    private Surface mSurface;

    private static final Logger sLogger = Logger.getLogger(VideoView.class);

    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;

    /**
     * One of the STATE_ constants. Every path that nulls mMediaPlayer also sets STATE_IDLE, so the
     * playing, paused and completed states imply a live player.
     */
    private int mCurrentState;

    public MediaPlayer.OnPreparedListener extraPreparedListener = null;

    private OnCompleteListener onCompleteListener;

    private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            // Playback starts below without moving to STATE_PLAYING. pause() still works then
            // because isInPlaybackState() accepts STATE_PREPARED and pause() checks isPlaying().
            mCurrentState = STATE_PREPARED;
            mp.setVolume(0, 0);
            // The extra listener runs before start(), while the player is prepared but not yet
            // playing.
            if (extraPreparedListener != null)
                extraPreparedListener.onPrepared(mp);
            mp.start();
        }
    };

    public MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mCurrentState = STATE_COMPLETED;
            if (onCompleteListener != null)
                onCompleteListener.onCompletion();
        }
    };

    private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Returning false below makes MediaPlayer also call the completion listener, which
            // then overwrites this with STATE_COMPLETED.
            mCurrentState = STATE_ERROR;
            // A null source logs just "null " without the what and extra codes.
            sLogger.e("Player Error: url = " + (mSource == null ? "null " : (mSource.toString() + ", what = " + what + ", extra = " + extra)));
            return false;
        }
    };

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes as they are and ignores both the video's size and the measure mode.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
    }


    public void setVideoPath(Object source) {
        this.mSource = source;
    }

    public void play() {
        // Does nothing until both a source and a texture exist; the surface callback retries once
        // the texture appears.
        if (mSource == null || mSurfaceTexture == null)
            return;

        // Any previous player and Surface are dropped first, so each call restarts the video from
        // the beginning.
        releaseMediaPlayer();

        try {
            mMediaPlayer = new MediaPlayer();

            // Listen for when the video is done loading.
            mMediaPlayer.setOnPreparedListener(mPreparedListener);
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setOnErrorListener(mErrorListener);

            if (mSource instanceof Uri) {
                mMediaPlayer.setDataSource(getContext(), (Uri) mSource);
            } else if (mSource instanceof AssetFileDescriptor) {
                mMediaPlayer.setDataSource(((AssetFileDescriptor) mSource).getFileDescriptor(),
                        ((AssetFileDescriptor) mSource).getStartOffset(),
                        ((AssetFileDescriptor) mSource).getLength());
            } else if (mSource instanceof String) {
                mMediaPlayer.setDataSource(getContext(), Uri.parse((String) mSource));
            }
            mSurface = new Surface(mSurfaceTexture);
            mMediaPlayer.setSurface(mSurface);

            mMediaPlayer.setScreenOnWhilePlaying(true);
            mMediaPlayer.setLooping(isLoop);
            mMediaPlayer.prepareAsync();

            // If anything above throws, this is skipped and the state stays STATE_IDLE, so start()
            // and pause() ignore the half-built player.
            mCurrentState = STATE_PREPARING;
        } catch (Exception e) {
            sLogger.e(StringExtKt.getReal(e.getMessage(), ""));
        }
    }

    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            sLogger.d("released");
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        mCurrentState = STATE_IDLE;
    }

    /**
     * Besides the player and Surface, detaches the surface listener and releases the texture,
     * after which play() returns early.
     */
    public void release() {
        if (mMediaPlayer != null) {
            sLogger.d("released");
            mMediaPlayer.setOnPreparedListener(null);
            mMediaPlayer.setOnCompletionListener(null);
            mMediaPlayer.setOnErrorListener(null);
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        setSurfaceTextureListener(null);
        extraPreparedListener = null;
        mCompletionListener = null;
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        mCurrentState = STATE_IDLE;
    }

    public void start() {
        if (mMediaPlayer == null)
            return;

        // Calls made while still preparing are dropped rather than queued; playback then begins
        // anyway from the prepared callback.
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
        }
    }

    public void pause() {
        if (mMediaPlayer == null)
            return;

        if (isInPlaybackState()) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                mCurrentState = STATE_PAUSED;
            }
        }
    }


    private boolean isInPlaybackState() {
        return (mMediaPlayer != null &&
                mCurrentState != STATE_ERROR &&
                mCurrentState != STATE_IDLE &&
                mCurrentState != STATE_PREPARING);
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.onCompleteListener = listener;
    }

    private void initView() {
        setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                mSurfaceTexture = surface;
                play();
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Cleared before releasing so any later play() bails out instead of wrapping a
                // dead texture.
                mSurfaceTexture = null;
                releaseMediaPlayer();
                // Returning true means TextureView releases the texture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
    }

    public void onActivityResume() {
        // No null check is needed because these states imply a live player. Seeking to the current
        // position leaves the position unchanged.
        if (mCurrentState == STATE_PAUSED || mCurrentState == STATE_COMPLETED || mCurrentState == STATE_PLAYING) {
            // re-seek
            mMediaPlayer.seekTo(mMediaPlayer.getCurrentPosition());
        }
    }

    public interface OnCompleteListener {

        void onCompletion();
    }

    public int getCurPosition() {
        if (mMediaPlayer == null) {
            return -1;
        }
        return mMediaPlayer.getCurrentPosition();
    }

    public int getDuration() {
        if (mMediaPlayer == null) {
            return -1;
        }
        return mMediaPlayer.getDuration();
    }

}
