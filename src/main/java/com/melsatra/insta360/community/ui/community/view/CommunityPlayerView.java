/*
 * Plays one video URL into a TextureView sized to keep the video's aspect ratio, and drives a 20
 * ms update tick for a caller-supplied listener. The constructor sizes and adds the TextureView,
 * then starts the tick on the main looper. Once the TextureView's surface becomes available, a
 * MediaPlayer is created on it, prepared asynchronously and started as soon as it is prepared. The
 * public controls forward to that player and fall back to defaults while none exists.
 * destroyResources stops the tick, releases the player on a separate thread and clears all
 * references, after which the controls return defaults or do nothing.
 */
package com.melsatra.insta360.community.ui.community.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.melsatra.insta360.frameworks.log.Logger;

public class CommunityPlayerView extends FrameLayout {
    public static final Logger sLogger = Logger.getLogger(CommunityPlayerView.class);

    private String mUrl;
    private IPlayerListener mPlayerLisstener;

    private Handler mHandler;
    /**
     * Re-posts itself through loop after each run, so the listener's onUpdate fires about every 20
     * ms on the main thread until destroyResources removes the callback.
     */
    private Runnable mSeekBarUpdateLoopRunnable = new Runnable() {
        @Override
        public void run() {
            if (mPlayerLisstener != null) {
                mPlayerLisstener.onUpdate();
            }
            loop();
        }
    };

    private TextureView mTextureView;
    private MediaPlayer mMediaPlayer;
    private float mVolume;

    public CommunityPlayerView(Context context, String url, int videoWidth, int videoHeight, int viewWidth, int viewHeight, IPlayerListener listener) {
        super(context);
        mUrl = url;
        mPlayerLisstener = listener;
        mHandler = new Handler(Looper.getMainLooper());
        initView(videoWidth, videoHeight, viewWidth, viewHeight);
        // The tick starts before any player exists, so early onUpdate calls see the getters'
        // fallback values.
        loop();
    }

    public void initView(int videoWidth, int videoHeight, int viewWidth, int viewHeight) {
        mTextureView = new TextureView(getContext());
        
        sLogger.i("community player view " + videoWidth  + "," + videoHeight + "," + viewWidth + "," + viewHeight);
        // fix video size
        float videoRatio = (float) videoWidth / videoHeight;
        float viewRatio = (float) viewWidth / viewHeight;
        
        // Worked case: a 1920x1080 video (ratio about 1.78) in a 1000x500 view (ratio 2) takes the
        // else-if branch and gets 1920 wide by 500*1920/1000 = 960 high. When the ratios are
        // equal, neither branch runs and the TextureView keeps the default layout params that
        // addView gives it.
        if (videoRatio > viewRatio) {
            sLogger.i("community player view width > height");
            // Sizes use integer arithmetic, multiplying before dividing, so the fraction is
            // truncated only once.
            LayoutParams params = new LayoutParams(viewWidth * videoHeight / viewHeight, videoHeight);
            params.gravity = Gravity.CENTER;
            mTextureView.setLayoutParams(params);
        } else if (videoRatio < viewRatio) {
            sLogger.i("community player view height > width");
            LayoutParams params = new LayoutParams(videoWidth, viewHeight * videoWidth / viewWidth);
            params.gravity = Gravity.CENTER;
            mTextureView.setLayoutParams(params);
        }

        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Posting defers player creation to a later pass of the view's message queue,
                // which is why initMediaPlayer checks mTextureView again: destroyResources may
                // have run in between.
                mTextureView.post(() -> initMediaPlayer(new Surface(surface)));
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning false tells the TextureView not to release the SurfaceTexture itself
                // when it is destroyed.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
        addView(mTextureView);
    }

    private void loop() {
        mHandler.postDelayed(mSeekBarUpdateLoopRunnable, 20);
    }

    private void initMediaPlayer(Surface surface) {
        // A null TextureView means the view was destroyed after the surface arrived, so the new
        // Surface wrapper is released instead of used.
        if (mTextureView == null) {
            surface.release();
            return;
        }
        // A surface can become available more than once, so any earlier player is detached from
        // its prepared callback and released before a new one replaces it.
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnPreparedListener(null);
            mMediaPlayer.release();
        }
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setSurface(surface);
        try {
            mMediaPlayer.setDataSource(getContext(), Uri.parse(mUrl));
            // onPrepareSuccess runs before start(), so calls the listener makes there, such as
            // setVolume, act on the prepared player before playback begins.
            mMediaPlayer.setOnPreparedListener(player -> {
                if (mPlayerLisstener != null) {
                    mPlayerLisstener.onPrepareSuccess();
                }
                mMediaPlayer.start();
            });
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            if (mPlayerLisstener != null) {
                mPlayerLisstener.onPrepareFailed();
            }
        }
    }

    public long getVideoCurrentPosition() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public long getVideoTotalDuration() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getDuration();
        }
        return 1000;
    }
    
    public void destroyResources() {
        if (mTextureView != null) {
            // Detaching the listener keeps a surface that appears later from creating a new
            // player.
            mTextureView.setSurfaceTextureListener(null);
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnPreparedListener(null);

            // 这里启动子线程释放
            final MediaPlayer mediaPlayer = mMediaPlayer;
            // The player captured in a local is stopped and released off the calling thread.
            // stop() can throw IllegalStateException when the player never reached a prepared or
            // started state, and catching it still lets release() run.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (mediaPlayer != null) {
                        try {
                            mediaPlayer.stop();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                        mediaPlayer.release();
                    }
                }
            }).start();
        }

        // The pending tick is removed before the handler is nulled, which ends the update loop.
        // After these fields are cleared, every getter returns its fallback and every setter does
        // nothing.
        mHandler.removeCallbacks(mSeekBarUpdateLoopRunnable);
        mHandler = null;
        mSeekBarUpdateLoopRunnable = null;
        mTextureView = null;
        mMediaPlayer = null;
        mPlayerLisstener = null;
    }

    public void setLooping(boolean looping) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(looping);
        }
    }
    
    public boolean isLoading() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.isLooping();
        }
        return false;
    }

    /**
     * The volume is recorded only while a player exists, and getVolume reports it only in that
     * case, otherwise 0.
     */
    public void setVolume(float value) {
        if (mMediaPlayer != null) {
            mVolume = value;
            mMediaPlayer.setVolume(value, value);
        }
    }

    public float getVolume() {
        if (mMediaPlayer != null) {
            return mVolume;
        }
        return 0f;
    }

    /**
     * The position is in milliseconds and is narrowed to int for MediaPlayer.seekTo.
     */
    public void seekTo(long position) {
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo((int) position);
        }
    }

    public boolean isPlaying() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.isPlaying();
        }
        return false;
    }

    /**
     * Pauses whatever the flag's value, since the flag is never read.
     */
    public void pause(boolean swtichMovie) {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    public void resume() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }

    /**
     * Callbacks from this view: onPrepareSuccess just before playback starts, onPrepareFailed when
     * setting up the data source throws, and onUpdate on every 20 ms tick.
     */
    public interface IPlayerListener {
        void onPrepareSuccess();
        void onPrepareFailed();
        void onUpdate();
    }
}
