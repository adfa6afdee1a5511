/*
 * Floating auto-download progress panel. updateData fills in the progress bar, the "n/total"
 * counter and a title that includes the total size. updatePauseState records the pause flag and
 * shows the resume icon only while paused; the pause button reports the opposite of that flag
 * through IAutoDownloadClickCallback. setAnimationUpdate takes a 0–100 value and moves guidelines
 * and margins in proportion to it, to morph the layout between two shapes.
 */
package com.melsatra.insta360.album.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.melsatra.insta360.album.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

public class AutoDownloadView extends ConstraintLayout {

    private TextView mTvTitle;
    private TextView mTvSubTitle;
    private ImageView mIvCancel;
    private ImageView mIvPause;
    private ProgressBar mProgressBar;
    private Guideline mGuideLineTop;
    private Guideline mGuideLineCenter;
    private Guideline mGuideLineDownloadBar;
    /**
     * Changed only by updatePauseState; a tap does not flip it, so the owner must call
     * updatePauseState after onToggle, or repeated taps send the same value.
     */
    private boolean mIsPause;

    private IAutoDownloadClickCallback mAutoDownloadCallback;

    public void setAutoDownloadCallback(IAutoDownloadClickCallback autoDownloadCallback) {
        mAutoDownloadCallback = autoDownloadCallback;
    }

    public AutoDownloadView(Context context) {
        super(context);
        initView();
    }

    public AutoDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AutoDownloadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }



    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.auto_download_view, this, true);
        mTvTitle = findViewById(R.id.auto_download_tv_title);
        mTvSubTitle = findViewById(R.id.auto_download_tv_sub_title);
        mIvCancel = findViewById(R.id.auto_download_iv_cancel);
        mProgressBar = findViewById(R.id.auto_download_progressbar);
        mGuideLineTop = findViewById(R.id.auto_download_top_guideline);
        mGuideLineCenter = findViewById(R.id.auto_download_center_guideline);
        mGuideLineDownloadBar = findViewById(R.id.auto_download_progress_guideline);
        mIvPause = findViewById(R.id.auto_download_iv_pause);
        mIvCancel.setOnClickListener(v -> {
            if (mAutoDownloadCallback != null) {
                mAutoDownloadCallback.onCancel();
            }
        });
        mIvPause.setOnClickListener(v -> {
            if (mAutoDownloadCallback != null) {
                // The button is visible only while paused (mIsPause true), so in practice this
                // reports onToggle(false), a request to resume.
                mAutoDownloadCallback.onToggle(!mIsPause);
            }
        });
        // Starts hidden; updatePauseState(true) is the only path that shows it.
        mIvPause.setVisibility(GONE);
    }

    /**
     * 更新内容和进度条
     */
    public void updateData(int progress, int posotion, int totalFile, long totalSize) {
        // progress is read as a percentage, e.g. 45 fills 45 of 100.
        mProgressBar.setMax(100);
        mProgressBar.setProgress(progress);
        // posotion is zero-based and shown one-based: index 0 of 5 files reads "1/5".
        mTvSubTitle.setText((posotion + 1) + "/" + totalFile);
        mTvTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.auto_downloading_files) + "(" + FrameworksSystemUtils.getFormattedSize(totalSize, 1) + ")");
    }

    public void updatePauseState(boolean isPause) {
        mIsPause = isPause;
        if (isPause) {
            mIvPause.setVisibility(VISIBLE);
            mIvPause.setImageResource(R.drawable.album_auto_download_icon_resume);
        } else {
            mIvPause.setVisibility(GONE);
        }
    }

    public void setAnimationUpdate(int progress) {
        // At progress 0 this guideline sits 40dp in; at 100 it reaches 0; at 50 it is 20dp.
        // Multiplying before the integer division keeps precision.
        mGuideLineTop.setGuidelineBegin( (100 - progress) * FrameworksSystemUtils.dp2px(40) / 100);
        // Same interpolation over 80dp, e.g. progress 25 gives 60dp.
        mGuideLineCenter.setGuidelineBegin( (100 - progress) * FrameworksSystemUtils.dp2px(80) / 100);
        // The end offset grows from 24dp at progress 0 to 100dp at progress 100.
        mGuideLineDownloadBar.setGuidelineEnd(FrameworksSystemUtils.dp2px(24) + progress * FrameworksSystemUtils.dp2px(76) / 100);
        LayoutParams positionLayoutParams = (LayoutParams) mProgressBar.getLayoutParams();
        // The progress bar's end margin grows from 0 to 62dp as progress goes from 0 to 100.
        positionLayoutParams.setMarginEnd(progress * FrameworksSystemUtils.dp2px(62) / 100);
        mProgressBar.setLayoutParams(positionLayoutParams);
        // 30dp为progress90度变换后到mTvSubTitle的上左下，只有下边距是变化的
        LayoutParams subTitleMargins = (LayoutParams) mTvSubTitle.getLayoutParams();
        // The bottom margin shrinks from 40dp at progress 0 to 10dp at progress 100; at 50 it is
        // 25dp.
        subTitleMargins.setMargins(0, 0, 0, FrameworksSystemUtils.dp2px(40) - (FrameworksSystemUtils.dp2px(30) * progress) / 100);
        mTvSubTitle.setLayoutParams(subTitleMargins);
    }


    /**
     * onToggle carries the requested new pause state, not the current one.
     */
    public interface IAutoDownloadClickCallback {
        void onCancel();
        void onToggle(boolean isPause);
    }
}
