/*
 * Shows a full-screen popup where the user picks a bundled background track, sets its start point
 * by scrolling a horizontal waveform, and sets its volume with a seek bar, hearing a preview as
 * they go. show() restores the track whose temp file matches the given path, stores the offset and
 * volume, and showAtLocation then starts playback and syncs the seek bar, time text and adapter
 * highlight. Item clicks, scroll ends and seek bar moves update the shared mMusic, mOffsetPercent
 * and mVolume, and restart or adjust playback. On dismiss the track is released and the callback
 * gets it with its offset converted to duration units. Position 0 hides the volume, waveform and
 * time controls.
 */
package com.melsatra.insta360.editor.single.view.bgm;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.editor.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

import discreteseekbar.DiscreteSeekBar;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

public class MusicChooseWindow extends PopupWindow {

    public interface OnMusicChooseCallback {
        /**
         * 当选择音乐并退出时回调
         *
         * @param music 选择的音乐
         */
        void call(Music music, long startOffset, float volume, long musicDuration);
    }

    /**
     * Currently selected track. It is null until show() finds a matching path or an item is
     * clicked.
     */
    private Music mMusic;
    private OnMusicChooseCallback mCallback;
    private boolean mConfirmModify;
    private MusicAdapter mMusicAdapter;
    private RecyclerView mMusicRecyclerview;
    private DiscreteSeekBar mAudioSeekbar;
    /**
     * Volume as a 0–1 fraction of the seek bar's maximum; the default 0.5 puts the bar at half on
     * first layout.
     */
    private float mVolume = 0.5f;
    private MusicConfig mMusicConfig;
    private FreeCaptureHScrollView mMusicScrollview;
    /**
     * Set only when onPause really stopped a playing track, so onResume never starts a track that
     * was already paused.
     */
    private boolean mIsPauseByWindowPause;
    private Context mContext;
    /**
     * Start point as a fraction of track length, shared by the scroll position, the playback start
     * and the time text.
     */
    private float mOffsetPercent;
    /**
     * Starts true so onResume before any show() does nothing; show() clears it and the dismiss
     * listener sets it again.
     */
    private boolean mDismissed = true;
    private LinearLayout mSeekbarLayout;
    private FrameLayout mWaveForm;
    private TextView mTimeText;
    /**
     * Icons by adapter position. Its size sets the item count, and the config's music list is
     * indexed by the same position, so both must match in order and length.
     */
    private List<Integer> imageIds = Arrays.asList(
            R.drawable.ic_music_choose_none,
            R.drawable.ic_music_choose_oclickloop,
            R.drawable.ic_music_choose_adrennaline,
            R.drawable.ic_music_choose_happysummer,
            R.drawable.ic_music_choose_indierockloop,
            R.drawable.ic_music_choose_short,
            R.drawable.ic_music_choose_willrockyou);

    /**
     * The fourth argument makes the popup focusable. init() runs after mContext is set because it
     * reads it.
     */
    public MusicChooseWindow(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_music_choose, null),
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        mContext = context;
        init();
    }

    public void setOnMusicChooseCallback(OnMusicChooseCallback callback) {
        mCallback = callback;
    }

    public Music getMusic() {
        return mMusic;
    }

    /**
     * Returns a start offset in the units of Music.getDuration(), not a
     * fraction. For example, 0.25 of 120000 gives 30000. The cast truncates, while the dismiss
     * callback rounds. Returns 0 when no music is selected.
     */
    public long getStartOffset() {
        if (mMusic != null) {
            return (long) (mOffsetPercent * mMusic.getDuration());
        }
        return 0;
    }

    public float getVolume() {
        return mVolume;
    }

    protected void onDismiss() {
    }

    public void onPause() {
        // Pauses only a track that is actually playing, and records that the pause came from here.
        if (mMusic != null && mMusic.isPlaying()) {
            mMusic.pause();
            mIsPauseByWindowPause = true;
        }
    }

    public void onResume() {
        if (mMusic != null) {
            // Resumes only if the pause came from onPause and the window is still open. The flag
            // is cleared either way, so a stale flag cannot restart playback later.
            if (mIsPauseByWindowPause && !mDismissed) {
                mMusic.start();
            }
        }
        mIsPauseByWindowPause = false;
    }

    /**
     * volumePercent is used as a 0–1 fraction: if the bar's max were 100, 0.3 would set progress
     * 30. If no track's temp file equals musicPath, mMusic stays null and showAtLocation skips
     * playback and all UI syncing.
     */
    public void show(View anchor, int gravity, int x, int y, String musicPath, float offsetPercent, float volumePercent) {
        mDismissed = false;

        mMusic = null;
        for (Music music : mMusicConfig.getMusics()) {
            if (music.getTempFile(FrameworksApplication.getInstance()).equals(musicPath)) {
                mMusic = music;
                break;
            }
        }

        mOffsetPercent = offsetPercent;
        mVolume = volumePercent;
        showAtLocation(anchor, gravity, x, y);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        mIsPauseByWindowPause = false;
        // Playback starts here rather than in show(), so any call to showAtLocation replays the
        // track from the stored offset.
        if (mMusic != null && mMusicConfig != null) {
            mMusic.play(parent.getContext(), mOffsetPercent);
            mMusic.setVolume(mVolume);
            showTimeText(mOffsetPercent);
            mAudioSeekbar.setProgress((int) (mAudioSeekbar.getMax() * mVolume));
            int selectPosition = mMusicConfig.getMusicPosition(mMusic);
            // The highlight and the visibility of the controls are refreshed only when the
            // adapter's selection differs from the restored track's position.
            if(mMusicAdapter != null && mMusicAdapter.mSelectPosition != selectPosition){
                mMusicAdapter.setSelectPosition(selectPosition);
                mMusicAdapter.notifyDataSetChanged();
                if(selectPosition == 0)
                setMusicVisable(View.GONE);
                else
                    setMusicVisable(View.VISIBLE);
            }

        }
    }

    /**
     * The config is loaded before the views are wired because the adapter is built from its list.
     * mMusic is null here, so getMusicPosition returns 0 and position 0 starts highlighted with
     * the controls hidden until showAtLocation changes it.
     */
    private void init() {
        mConfirmModify = false;

        mMusicConfig = MusicConfig.createFromAssets(mContext);
        for (Music music : mMusicConfig.getMusics()) {
            music.init(mContext);
        }

        mMusicRecyclerview = (RecyclerView) getContentView().findViewById(R.id.video_edit_music_recyclerview);
        mMusicScrollview = (FreeCaptureHScrollView) getContentView().findViewById(R.id.video_edit_music_scrollview);
        mSeekbarLayout = (LinearLayout) getContentView().findViewById(R.id.video_edit_music_seekbar_layout);
        mWaveForm = (FrameLayout) getContentView().findViewById(R.id.video_edit_music_waveform);
        mTimeText = (TextView) getContentView().findViewById(R.id.music_time_text);
        TextView titleTxt = getContentView().findViewById(R.id.video_edit_choose_music);
        titleTxt.setText(FrameworksStringUtils.getInstance().getString(R.string.music));

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Set first so a scroll end that arrives after dismissal is ignored.
                mDismissed = true;

                if (mMusic != null) {
                    mMusic.release();
                }

                if (mCallback != null && mMusic != null) {
                    // Rounds the fraction into duration units and clamps at 0. For example, 0.333
                    // of 90000 gives 29970.
                    long startOffset = Math.max(Math.round(mMusic.getDuration() * mOffsetPercent), 0);
                    mCallback.call(mMusic, startOffset, mVolume, mMusic.getDuration());
                }
                // Runs the overridable hook after the callback.
                MusicChooseWindow.this.onDismiss();
            }
        });

        getContentView().findViewById(R.id.video_edit_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mAudioSeekbar = (DiscreteSeekBar) getContentView().findViewById(R.id.video_edit_audio_seekbar);
        mAudioSeekbar.setProgress((int) (mAudioSeekbar.getMax() * mVolume));

        initImageSize();
        int selectPosition = mMusicConfig.getMusicPosition(mMusic);
        mMusicAdapter = new MusicAdapter(imageIds, mMusicConfig.getMusics());
        mMusicAdapter.setSelectPosition(selectPosition);
        mMusicAdapter.setmMusicItemOnClickListener(new MusicAdapter.MusicItemOnClickListener() {
            @Override
            public void onItemClick(int currentPosition) {
                // The previous track is released before switching. The new one starts at the
                // current offset, which is not reset when the track changes.
                if (mMusic != null) {
                    mMusic.release();
                }
                mMusic = mMusicConfig.getMusics().get(currentPosition);
                mMusic.play(mContext, mOffsetPercent);
                // A real track picked at volume 0 moves the bar to full, and position 0 picked at
                // volume 1 moves it to 0. In those two cases only the seek bar is moved; otherwise
                // the stored volume is applied directly.
                if (mVolume == 0 && currentPosition != 0) {
                    mAudioSeekbar.setProgress(mAudioSeekbar.getMax());
                } else if (mVolume == 1 && currentPosition == 0) {
                    mAudioSeekbar.setProgress(0);
                } else {
                    mMusic.setVolume(mVolume);
                }
                if (currentPosition == 0) {
                    setMusicVisable(View.GONE);
                }else {
                    setMusicVisable(View.VISIBLE);
                }

            }
        });
        if(selectPosition == 0){
            setMusicVisable(View.GONE);
        }else {
            setMusicVisable(View.VISIBLE);
        }
        mMusicRecyclerview.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mMusicRecyclerview.setAdapter(mMusicAdapter);

        mMusicScrollview.setFreeCaptureHScrollChangeListener(new FreeCaptureHScrollView.FreeCaptureHScrollChangeListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {

                // Live scrolling only updates the label, never playback. The offset is the scroll
                // x over the content width: 300 of 1200 gives 0.25.
                showTimeText(l * 1.f / mMusicScrollview.getChildAt(0).getWidth());
            }

            @Override
            public void onScrollEnd(float percent) {

                // After dismissal the track has been released, so a late scroll end must not
                // replay it.
                if (mDismissed) {
                    return;
                }

                mOffsetPercent = percent;
                // Restarts playback from the new start point and reapplies the volume.
                mMusic.play(mContext, mOffsetPercent);
                mMusic.setVolume(mVolume);
                showTimeText(mOffsetPercent);
            }

        });

        // Deferred until after layout, when the content has a measured width; before that the
        // width would be 0 and the scroll would stay at 0.
        mMusicScrollview.post(new Runnable() {
            @Override
            public void run() {
                int x = (int) (mMusicScrollview.getChildAt(0).getMeasuredWidth() * mOffsetPercent);
                mMusicScrollview.setScrollX(x);
            }
        });

        mAudioSeekbar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Converts progress to a fraction: 40 of a max of 100 gives 0.4. Playback volume
                // updates only if a track is selected.
                mVolume = value * 1f / seekBar.getMax();
                if (mMusic != null) {
                    mMusic.setVolume(mVolume);
                }
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });
    }


    /**
     * Makes the popup non-focusable and keeps touches outside it from dismissing it, while it
     * still takes touches itself.
     */
    public void doNotDisappearWhenTouchOutside() {
        setOutsideTouchable(false);
        setFocusable(false);
        setTouchable(true);
    }


    private void initImageSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);

        float dp56 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, metrics);
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(metrics.widthPixels, (int) dp56);
        layoutParam.gravity = Gravity.CENTER_VERTICAL;
    }

    private void showTimeText(float offsetPercent) {
        if (mMusic == null) {
            return;
        }
        // Divides by 1000 to show seconds: 0.25 of 90000 gives 22.5, shown as "22.50s". Negative
        // results are clamped to 0.
        float currentTime = mMusic.getDuration() * offsetPercent / 1000;
        currentTime = (currentTime < 0) ? 0 : currentTime;
        DecimalFormat decimalFormat = new DecimalFormat("00.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
        String timeText = decimalFormat.format(currentTime);//format 返回的是字符串
        mTimeText.setText(timeText + "s");
    }

    /**
     * Shows or hides the seek bar row, waveform and time label together, and refreshes the label
     * text when they become visible.
     */
    public void setMusicVisable(int visable) {
        mSeekbarLayout.setVisibility(visable);
        mWaveForm.setVisibility(visable);
        mTimeText.setVisibility(visable);
        if (visable == View.VISIBLE)
            showTimeText(mOffsetPercent);
    }

    /**
     * Horizontal list of track items. mSelectPosition drives the highlight and is set both by
     * clicks and by the window.
     */
    public static class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.MusicHolder> {

        private List<Music> mMusics;
        private List<Integer> mImageIds;
        private int mSelectPosition;
        private MusicItemOnClickListener mMusicItemOnClickListener;

        public void setSelectPosition(int selectPosition) {
            mSelectPosition = selectPosition;
        }

        public MusicAdapter(List<Integer> imageIds, List<Music> musics) {
            mImageIds = imageIds;
            mMusics = musics;
        }

        @Override
        public MusicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_music, parent, false);
            return new MusicHolder(view);
        }

        @Override
        public void onBindViewHolder(MusicHolder holder, final int position) {
            // The icon and the title come from two lists indexed by the same position.
            holder.mImage.setImageResource(mImageIds.get(position));
            holder.mText.setText(mMusics.get(position).getTitle());
            if (position == mSelectPosition) {
                holder.mImage.setBackgroundResource(R.drawable.bg_music_item);
            } else {
                holder.mImage.setBackground(null);
            }
            holder.mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection is stored before the listener runs, and the full rebind then
                    // moves the highlight to the clicked item.
                    mSelectPosition = position;
                    mMusicItemOnClickListener.onItemClick(position);
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mImageIds.size();
        }

        public class MusicHolder extends RecyclerView.ViewHolder {

            public ImageView mImage;
            public TextView mText;
            public LinearLayout mLayout;

            public MusicHolder(View view) {
                super(view);
                mImage = (ImageView) view.findViewById(R.id.recyclerview_item_music_image);
                mText = (TextView) view.findViewById(R.id.recyclerview_item_music_text);
                mLayout = (LinearLayout) view.findViewById(R.id.recyclerview_item_music_layout);
            }
        }

        public void setmMusicItemOnClickListener(MusicItemOnClickListener musicItemOnClickListener) {
            mMusicItemOnClickListener = musicItemOnClickListener;
        }

        /**
         * Returns null when there is no list or the selection is past its end.
         */
        public Music getCurrentMusic() {
            if (mMusics != null && mSelectPosition < mMusics.size()) {
                return mMusics.get(mSelectPosition);
            }
            return null;
        }

        public interface MusicItemOnClickListener {
            void onItemClick(int position);
        }
    }
}
