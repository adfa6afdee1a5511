/*
 * A background music track that can be saved as JSON with Gson or by Java serialization, and is
 * played through a MediaPlayer it owns. getTempFile resolves the playback file, copying the
 * bundled asset there through AssetCopyer when a built-in track's file is missing. play creates a
 * fresh player on that file, looping from a start fraction; pause, start, setVolume and isPlaying
 * act on it only while it exists. release frees the player, and play calls it first.
 */
package com.melsatra.insta360.editor.single.view.bgm;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;

public class Music implements Serializable {

    private static final long serialVersionUID = 310416060892857987L;

    @SerializedName("duration")
    private long mDuration;
    @SerializedName("title")
    String mTitle;
    @SerializedName("path")
    String mPath;
    @SerializedName("points")
    float[] mPoints;

    boolean mIsLocal;//是不是内置的，

    String mFinialPath;//处理过后的资源路径，，用以播放
    /**
     * Marked transient, so the player is left out of Java serialization and, by Gson's default for
     * transient fields, out of the JSON as well.
     */
    private transient MediaPlayer mMediaPlayer;

    public float[] getPoints() {
        return mPoints;
    }

    public String toGsonString() {
        return new Gson().toJson(this);
    }

    /**
     * An empty or null string gives null; otherwise the fields are filled from the JSON keys, and
     * the player stays null until play.
     */
    public static Music createFromGsonString(String gsonString) {
        if (TextUtils.isEmpty(gsonString)) {
            return null;
        }
        return new Gson().fromJson(gsonString, Music.class);
    }

    @Override
    public String toString() {
        return "Music{" +
                "mMediaPlayer=" + mMediaPlayer +
                ", mDuration=" + mDuration +
                ", title='" + mTitle + '\'' +
                ", path='" + mPath + '\'' +
                ", points=" + Arrays.toString(mPoints) +
                '}';
    }

    /**
     * Each point is multiplied by 1000 and truncated toward zero, so 1.2345 becomes 1234; null
     * points give null.
     */
    public long[] getLongPoints() {
        if (mPoints == null) {
            return null;
        }
        long[] lpoints = new long[mPoints.length];
        for (int i = 0; i < mPoints.length; i++) {
            lpoints[i] = (long) (mPoints[i] * 1000);
        }
        return lpoints;
    }

    public String getTitle() {
        return mTitle;
    }

    public long getDuration() {
        return this.mDuration;
    }

    public String getTempFile() {
        return getTempFile(FrameworksApplication.getInstance());
    }

    /**
     * Returns "" when mFinialPath is empty or the copy throws. An existing file is returned as it
     * is, and the path is returned even when the file is missing for a track that is not built in.
     */
    public String getTempFile(Context ctx) {
        if (TextUtils.isEmpty(mFinialPath)) {
            return "";
        }
        try {
            File temp = new File(mFinialPath);
            if (!temp.exists() && mIsLocal) {
                new AssetCopyer(ctx).copyToSdcard(mPath, temp.getAbsolutePath());
            }
            return temp.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";

    }

    /**
     * Only makes sure a built-in track's file is in place; the returned path is discarded.
     */
    public void init(Context ctx) {
        this.getTempFile(ctx);
    }

    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public void pause() {
        if (this.mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                this.mMediaPlayer.pause();
            }
        }
    }

    public void start() {
        if (this.mMediaPlayer != null) {
            if (!mMediaPlayer.isPlaying()) {
                this.mMediaPlayer.start();
            }
        }
    }

    public boolean isPlaying() {
        if (this.mMediaPlayer != null) {
            return mMediaPlayer.isPlaying();
        }
        return false;
    }

    /**
     * prepare is synchronous, so this call blocks until the player is ready. mDuration is
     * overwritten with the player's duration and perc picks the start, so a duration of 200000
     * with perc 0.25 seeks to 50000. On IOException the half-built player is released, leaving
     * none.
     */
    public void play(Context context, float perc) {
        if (TextUtils.isEmpty(mFinialPath)) {
            return;
        }
        this.release();
        try {
            this.mMediaPlayer = new MediaPlayer();
            this.mMediaPlayer.setDataSource(mFinialPath);
            this.mMediaPlayer.prepare();
            this.mMediaPlayer.setLooping(true);

            this.mDuration = this.mMediaPlayer.getDuration();
            int s = (int) (this.mDuration * perc);
            this.mMediaPlayer.seekTo(s);
            this.mMediaPlayer.start();

        } catch (IOException e) {
            e.printStackTrace();
            this.release();
        }
    }

    public void setVolume(float v) {
        if (this.mMediaPlayer != null) {
            this.mMediaPlayer.setVolume(v, v);
        }
    }
}
