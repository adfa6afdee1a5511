/*
 * Lets the user pick a background track from a list of bundled tracks, plus an optional extra
 * local file passed in by the caller, and set its start offset and volume before returning them as
 * the activity result. init() runs at creation to build the track list, adapter and listeners,
 * while the first window focus restores the caller's track, offset and volume and starts playback.
 * The offset is kept as a fraction of the track duration, set from the horizontal scroll view and
 * turned back into milliseconds in finish(). Row 0 stands for no music and hides the offset and
 * volume controls.
 */
package com.melsatra.insta360.editor.single.view.bgm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.editor.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;

import discreteseekbar.DiscreteSeekBar;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

/**
 * activity intent参数的方式显示音乐选择界面
 */
public class MusicChooseActivity extends FrameworksActivity {
    /**
     * Keys read from the launch intent and also written back into the result intent by finish().
     */
    public static final String KEY_MUSIC_URL = "key_music_url";
    public static final String KEY_MUSIC_OFFSET = "key_music_offset";
    public static final String KEY_MUSIC_WEIGHT = "key_music_weight";
    public static final String KEY_EXTRA_MUSIC_URL = "key_extra_music_url";
    public static final String KEY_EXTRA_MUSIC_NAME = "key_extra_music_name";
    public static final String KEY_MUSIC_NAME = "key_music_name";

    /**
     * Written only into the result, carrying the chosen track's duration.
     */
    public static final String KEY_MUSIC_DURATION = "key_music_duration";

    /**
     * Row icons, looked up by the same index as the track list in MusicAdapter.
     */
    private List<Integer> imageIds = Arrays.asList(
            R.drawable.ic_music_choose_none,
            R.drawable.ic_music_choose_oclickloop,
            R.drawable.ic_music_choose_adrennaline,
            R.drawable.ic_music_choose_happysummer,
            R.drawable.ic_music_choose_indierockloop,
            R.drawable.ic_music_choose_short,
            R.drawable.ic_music_choose_willrockyou,
            R.drawable.ic_music_choose_oclickloop);

    private RecyclerView mMusicRecyclerview;
    private FreeCaptureHScrollView mMusicScrollview;
    private LinearLayout mSeekbarLayout;
    private DiscreteSeekBar mAudioSeekbar;
    private FrameLayout mWaveForm;
    private TextView mTimeText;

    private MusicAdapter mMusicAdapter;
    private Music mMusic;
    private MusicConfig mMusicConfig;
    private float mVolume = 0.5f;
    /**
     * Start offset as a fraction of the current track's duration, so 0.25 of a 60000 ms track is
     * 15000 ms.
     */
    private float mOffsetPercent;
    private boolean mConfirmModify;

    /**
     * Makes the setup in onWindowFocusChanged run only on the first focus gain.
     */
    private boolean mIsInit = false;
    /**
     * Set only when onPause stopped a playing track, so onResume restarts only playback it
     * interrupted itself.
     */
    private boolean mIsPauseByWindowPause;

    public interface OnMusicChooseCallback {
        void call(Music music, long offset, float volume, long duration);
    }

    /**
     * @param url    音乐url 空不显示音乐信息
     * @param offset 音乐时间 ms
     * @param weight 音乐音量 0~1
     */
    public static void launchForResult(Activity activity, String url, long offset, float weight, String extraUrl, String extraName, int requestCode) {
        // The url is stored as given, possibly null; with a null url no track matches in
        // onWindowFocusChanged and the first track is used.
        Intent intent = new Intent(FrameworksApplication.getInstance(), MusicChooseActivity.class);
        intent.putExtra(KEY_MUSIC_URL, url);
        intent.putExtra(KEY_MUSIC_OFFSET, offset);
        intent.putExtra(KEY_MUSIC_WEIGHT, weight);
        if (extraUrl != null) {
            intent.putExtra(KEY_EXTRA_MUSIC_URL, extraUrl);
            intent.putExtra(KEY_EXTRA_MUSIC_NAME, extraName);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as the Activity overload, except a null url is stored as an empty string and the result
     * is delivered to the fragment.
     */
    public static void launchForResult(Fragment fragment, String url, long offset, float weight, String extraUrl, String extraName, int requestCode) {
        Intent intent = new Intent(FrameworksApplication.getInstance(), MusicChooseActivity.class);
        intent.putExtra(KEY_MUSIC_URL, url == null ? "" : url);
        intent.putExtra(KEY_MUSIC_OFFSET, offset);
        intent.putExtra(KEY_MUSIC_WEIGHT, weight);
        // The extra name is sent only together with an extra url; init() adds the extra track only
        // if that path is non-empty and the file exists.
        if (extraUrl != null) {
            intent.putExtra(KEY_EXTRA_MUSIC_URL, extraUrl);
            intent.putExtra(KEY_EXTRA_MUSIC_NAME, extraName);
        }
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_choose_music);
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMusic != null && mIsPauseByWindowPause) {
            mMusic.start();
        }
        mIsPauseByWindowPause = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMusic != null && mMusic.isPlaying()) {
            mMusic.pause();
            mIsPauseByWindowPause = true;
        }
    }

    @Override
    protected void onDestroyByFrameworks() {
        super.onDestroyByFrameworks();
        if (mMusic != null) {
            mMusic.release();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !mIsInit) {
            mIsInit = true;
            String url = getIntent().getStringExtra(KEY_MUSIC_URL);
            long offset = getIntent().getLongExtra(KEY_MUSIC_OFFSET, 0);
            float weight = getIntent().getFloatExtra(KEY_MUSIC_WEIGHT, 0f);
            // 找到当前音乐对象
            mMusic = null;
            // Every track is initialised before its temp file is compared with the url; if several
            // match, the last one wins.
            for (Music music : mMusicConfig.getMusics()) {
                music.init(this);
                if (music.getTempFile(FrameworksApplication.getInstance()).equals(url)) {
                    mMusic = music;
                }
            }
            // A zero duration would divide by zero, so the offset falls back to 0; for example
            // offset 15000 with duration 60000 gives 0.25.
            if (mMusic != null && mMusic.getDuration() != 0) {
                mOffsetPercent = (float) offset / mMusic.getDuration();
            } else {
                mOffsetPercent = 0;
            }
            // With no match, the first entry, the row shown as none, is selected.
            if (mMusic == null) {
                mMusic = mMusicConfig.getMusics().get(0);
            }
            mVolume = weight;
            if (mMusic != null && mMusicConfig != null) {
                mMusic.play(this, mOffsetPercent);
                mMusic.setVolume(mVolume);
                showTimeText(mOffsetPercent);
                // Scrolls by the same fraction of the content width, so 0.25 of a 1200 px child is
                // 300 px.
                mMusicScrollview.scrollTo((int) (mMusicScrollview.getChildAt(0).getWidth() * mOffsetPercent), 0);
                mAudioSeekbar.setProgress((int) (mAudioSeekbar.getMax() * mVolume));

                int position = mMusicConfig.getMusicPosition(mMusic);
                if (mMusicAdapter != null) {
                    // The selection and control visibility change only when the restored position
                    // differs from the adapter's current one, which starts at 0.
                    if (mMusicAdapter.mSelectPosition != position) {
                        mMusicAdapter.setSelectPosition(position);
                        mMusicAdapter.notifyDataSetChanged();
                        setMusicVisible(position == 0 ? View.GONE : View.VISIBLE);
                    }
                }
                mMusicRecyclerview.scrollToPosition(position);
            }
        }
    }

    @Override
    public void finish() {
        // The result is always RESULT_OK, whether the user pressed back or the system finished the
        // activity.
        Intent intent = new Intent();
        // 当前音乐值是否无效 确认
        if (mMusic.getTempFile(this).equals("")) {
            mMusic = null;
        }
        intent.putExtra(KEY_MUSIC_URL, mMusic == null ? "" : mMusic.getTempFile(this));
        intent.putExtra(KEY_MUSIC_DURATION, mMusic == null ? 0 : mMusic.getDuration());
        // The offset is turned back into milliseconds: duration 60000 at 0.25 gives 15000.
        intent.putExtra(KEY_MUSIC_OFFSET, mMusic == null ? 0 : (long) (mMusic.getDuration() * mOffsetPercent));
        intent.putExtra(KEY_MUSIC_WEIGHT, mMusic == null ? 0 : mVolume);
        intent.putExtra(KEY_MUSIC_NAME, mMusic == null ? "" : mMusic.getTitle());
        setResult(Activity.RESULT_OK, intent);
        super.finish();
    }

    public Music getMusic() {
        return mMusic;
    }

    /**
     * Uses the same fraction-to-milliseconds conversion as finish(), returning 0 while no track is
     * set.
     */
    public long getStartOffset() {
        return mMusic == null ? 0 : (long) (mOffsetPercent * mMusic.getDuration());
    }

    public float getVolume() {
        return mVolume;
    }

    // region UI
    private void init() {
        mConfirmModify = false;
        // The track list is built from assets before any view is wired, because the adapter and
        // listeners read it.
        mMusicConfig = MusicConfig.createFromAssets(this);
        // 如果有额外音乐 则增加到列表末尾
        String extraUrl = getIntent().getStringExtra(KEY_EXTRA_MUSIC_URL);
        String extraName = getIntent().getStringExtra(KEY_EXTRA_MUSIC_NAME);
        if (!TextUtils.isEmpty(extraUrl) && new File(extraUrl).exists()) {
            Music music = new Music();
            music.mTitle = extraName;
            music.mIsLocal = false;
            music.mFinialPath = extraUrl;
            music.init(this);
            // The extra track goes to the end of the list, so bundled tracks keep their positions.
            mMusicConfig.mMusics.add(music);
        }

        mMusicRecyclerview = (RecyclerView) findViewById(R.id.video_edit_music_recyclerview);
        mMusicScrollview = (FreeCaptureHScrollView) findViewById(R.id.video_edit_music_scrollview);
        mSeekbarLayout = (LinearLayout) findViewById(R.id.video_edit_music_seekbar_layout);
        mWaveForm = (FrameLayout) findViewById(R.id.video_edit_music_waveform);
        mTimeText = (TextView) findViewById(R.id.music_time_text);

        TextView title = findViewById(R.id.video_edit_choose_music);
        title.setText(FrameworksStringUtils.getInstance().getString(R.string.music));
        findViewById(R.id.video_edit_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mAudioSeekbar = (DiscreteSeekBar) findViewById(R.id.video_edit_audio_seekbar);
        // At this point mVolume still holds its default 0.5; the caller's weight is applied later
        // in onWindowFocusChanged.
        mAudioSeekbar.setProgress((int) (mAudioSeekbar.getMax() * mVolume));


        initImageSize();

        // mMusic is still null here, because the caller's track is only found on the first window
        // focus.
        int position = mMusicConfig.getMusicPosition(mMusic);
        mMusicAdapter = new MusicAdapter(imageIds, mMusicConfig.getMusics());
        mMusicAdapter.setmMusicItemOnClickListener(new MusicChooseWindow.MusicAdapter.MusicItemOnClickListener() {
            @Override
            public void onItemClick(int position) {
                if (mMusic != null) {
                    mMusic.release();
                }
                // The previous player is released before the new track starts playing from the
                // current offset fraction.
                mMusic = mMusicConfig.getMusics().get(position);
                mMusic.play(MusicChooseActivity.this, mOffsetPercent);

                // 音量为0 切换音乐 设置为最大
                if (mVolume == 0 && position != 0) {
                    mAudioSeekbar.setProgress(mAudioSeekbar.getMax());
                } else if (mVolume == 1 && position == 0) {
                    mAudioSeekbar.setProgress(0);
                } else {
                    mMusic.setVolume(mVolume);
                }

                if (position == 0) {
                    setMusicVisible(View.GONE);
                } else {
                    setMusicVisible(View.VISIBLE);
                }
            }
        });

        // init position
        if (position == 0) {
            setMusicVisible(View.GONE);
        } else {
            setMusicVisible(View.VISIBLE);
        }
        mMusicRecyclerview.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        mMusicRecyclerview.setAdapter(mMusicAdapter);

        // Scrolling has to wait until the scroll view is laid out, because the child's measured
        // width is needed to turn the offset fraction into pixels.
        final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mMusicScrollview.isLaidOut()) {
                    mMusicScrollview.setScrollX((int) (mMusicScrollview.getChildAt(0).getMeasuredWidth() * mOffsetPercent));
                    // Removing itself makes this listener apply the initial scroll only once.
                    mMusicScrollview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        };
        mMusicScrollview.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        mMusicScrollview.setFreeCaptureHScrollChangeListener(new FreeCaptureHScrollView.FreeCaptureHScrollChangeListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Only the time label follows the finger; the offset fraction is kept unchanged
                // until the scroll ends.
                showTimeText(l * 1.0f / mMusicScrollview.getChildAt(0).getWidth());
            }

            @Override
            public void onScrollEnd(float percent) {
                // A scroll that ends while the activity is finishing must not restart playback.
                if (isFinishing()) {
                    return;
                }
                mOffsetPercent = percent;
                // Playback restarts from the newly chosen offset, and the volume is applied again
                // after the restart.
                mMusic.play(MusicChooseActivity.this, mOffsetPercent);
                mMusic.setVolume(mVolume);
                showTimeText(mOffsetPercent);
            }
        });

        mAudioSeekbar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Maps the seek bar to a volume from 0 to 1, so a value of 50 with max 100 gives
                // 0.5.
                mVolume = value * 1.0f / seekBar.getMax();
                mMusic.setVolume(mVolume);
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });
        // These buttons move the seek bar to its ends, and the progress listener above then
        // updates the volume.
        findViewById(R.id.video_edit_music_volume_min).setOnClickListener(v -> mAudioSeekbar.setProgress(mAudioSeekbar.getMin()));
        findViewById(R.id.video_edit_music_volume_max).setOnClickListener(v -> mAudioSeekbar.setProgress(mAudioSeekbar.getMax()));
    }

    // 计算recyclerview布局参数（未应用到视图）
    private void initImageSize() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getMetrics(dm);
        // A height of 56 dp in pixels; at density 3 this is 168 px.
        float recyclerviewH = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, dm);
        LinearLayout.LayoutParams recyclerviewLp = new LinearLayout.LayoutParams(dm.widthPixels, (int) recyclerviewH);
        recyclerviewLp.gravity = Gravity.CENTER_VERTICAL;
    }

    private void showTimeText(float percent) {
        if (mMusic == null) {
            return;
        }
        // Duration in milliseconds times the fraction, divided by 1000, gives seconds; 60000 at
        // 0.25 shows "15.00s" and 5.5 s shows "05.50s".
        float time = mMusic.getDuration() * percent / 1000;
        // A negative result is clamped to 0 before formatting.
        if (time < 0) {
            time = 0;
        }
        DecimalFormat timeFormat = new DecimalFormat("00.00");
        String text = timeFormat.format(time);
        mTimeText.setText(text + "s");
    }

    /**
     * Shows or hides the volume bar, waveform and time label together, and refreshes the label
     * whenever they become visible.
     */
    public void setMusicVisible(int visible) {
        mSeekbarLayout.setVisibility(visible);
        mWaveForm.setVisibility(visible);
        mTimeText.setVisibility(visible);
        if (visible == View.VISIBLE) {
            showTimeText(mOffsetPercent);
        }
    }

    /**
     * Shows one row per track, with the icon taken from the list at the same index, and highlights
     * the row at mSelectPosition.
     */
    public static class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.MusicHolder> {
        private List<Integer> mImageIds;
        /**
         * Starts at 0, so the first row is highlighted until a row is clicked or a position is
         * set.
         */
        private int mSelectPosition;
        private List<Music> mMusics;
        private MusicChooseWindow.MusicAdapter.MusicItemOnClickListener mMusicItemOnClickListener;

        public void setSelectPosition(int selectPosition) {
            mSelectPosition = selectPosition;
        }

        public MusicAdapter(List<Integer> imageIds, List<Music> musics) {
            mImageIds = imageIds;
            mMusics = musics;
        }

        @Override
        public MusicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View vv = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_music, parent, false);
            return new MusicAdapter.MusicHolder(vv);
        }

        @Override
        public void onBindViewHolder(final MusicHolder holder, final int position) {
            holder.mImage.setImageResource(mImageIds.get(position));
            holder.mText.setText(mMusics.get(position).getTitle());
            // select music
            if (position == mSelectPosition) {
                holder.mImage.setBackgroundResource(R.drawable.bg_music_item);
            } else {
                holder.mImage.setBackground(null);
            }

            holder.mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection is stored before the click listener runs, and then every row
                    // is rebound so the highlight moves; the listener must have been set before
                    // any row is clicked.
                    mSelectPosition = position;
                    mMusicItemOnClickListener.onItemClick(position);
                    notifyDataSetChanged();
                }
            });
        }


        @Override
        public int getItemCount() {
            // The row count comes from the track list, not the icon list.
            return mMusics.size();
        }

        public void setmMusicItemOnClickListener(MusicChooseWindow.MusicAdapter.MusicItemOnClickListener musicItemOnClickListener) {
            mMusicItemOnClickListener = musicItemOnClickListener;
        }

        public Music getCurrentMusic() {
            // Returns null when the selection is beyond the end of the list.
            if (mMusics != null && mSelectPosition < mMusics.size()) {
                return mMusics.get(mSelectPosition);
            }
            return null;
        }

        public interface MusicItemOnClickListener {
            void onItemClick(int position);
        }

        public class MusicHolder extends RecyclerView.ViewHolder {
            public ImageView mImage;
            public TextView mText;
            public LinearLayout mLayout;

            /**
             * Finds the icon, the title and the clickable row layout inside the inflated item
             * view.
             */
            public MusicHolder(View itemView) {
                super(itemView);
                mImage = (ImageView) itemView.findViewById(R.id.recyclerview_item_music_image);
                mText = (TextView) itemView.findViewById(R.id.recyclerview_item_music_text);
                mLayout = (LinearLayout) itemView.findViewById(R.id.recyclerview_item_music_layout);
            }
        }
    }
}
