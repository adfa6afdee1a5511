/*
 * A FrameLayout that shows capture progress. In photo modes (normal and HDR) it shows a
 * "capturing" text followed by an animated run of dots. In recording and time-lapse modes it shows
 * a blinking record point, an elapsed-time field and, in most of those modes, a second field with
 * a derived value. Each public setter and updateCaptureStatus stores its value and then calls
 * updateUI, which redraws the children from the current fields. Between those calls, two timers
 * trigger redraws: the DotCountHelper callback and a runnable that reposts itself to toggle the
 * record point every second; destroy stops both.
 */
package com.melsatra.insta360go.camera.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.camera.BaseCamera;
import com.melsatra.insta360go.R;
import com.melsatra.insta360go.camera.settings.Interval;
import com.melsatra.insta360go.camera.settings.Mode;
import com.melsatra.insta360go.camera.utils.CaptureUtils;
import com.melsatra.insta360go.utils.DotCountHelper;
import com.google.common.base.Strings;

import java.util.Locale;

public class GoCaptureWorkingTip extends FrameLayout {

    /**
     * The default mode means updateUI shows the capturing text until setMode is called.
     */
    private Mode mMode = Mode.CAPTURE_NORMAL;

    /**
     * Stays null until the first updateCaptureStatus call.
     */
    private BaseCamera.CaptureStatus mCaptureStatus;
    /**
     * Elapsed time in milliseconds; getTimeFormat divides it by 1000, and the whole-seconds format
     * does the same.
     */
    private long mTime;
    /**
     * Read only by the TIMELAPSE branch to compute the final video length.
     */
    private int mSpeedFactor = 6;
    /**
     * Read by the STATIC_TIMELAPSE, INTERVAL_RECORD and INTERVAL_CAPTURE branches.
     */
    private Interval mInterval = Interval.INTERVAL_1_2;

    /**
     * Hiding the point uses INVISIBLE rather than GONE, so the layout does not shift while it
     * blinks.
     */
    private boolean mRecordPointVisible;
    /**
     * Keeps a second blink loop from being posted when WORKING arrives more than once.
     */
    private boolean mIsFlashing;

    private TextView mNormalText;
    private ViewGroup mDurativeLayout;
    private TextView mPoint;
    private ImageView mFirstImg;
    private TextView mFirstText;
    private ImageView mArrowImg;
    private ImageView mSecondImg;
    private TextView mSecondText;

    private DotCountHelper mDotCountHelper = new DotCountHelper();

    /**
     * Runs on this view's message queue and keeps posting itself every 1000 ms, so one on-off
     * cycle takes two seconds; only removeCallbacks ends it.
     */
    private Runnable mRecordPointFlashRunnable = new Runnable() {
        @Override
        public void run() {
            mRecordPointVisible = !mRecordPointVisible;
            updateUI();
            postDelayed(this, 1000);
        }
    };

    public GoCaptureWorkingTip(@NonNull Context context) {
        this(context, null);
    }

    public GoCaptureWorkingTip(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public GoCaptureWorkingTip(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The child references must be set before any setter runs, because updateUI dereferences
        // them all.
        initView();
    }

    private void initView() {
        // With attachToRoot set to true, the inflated children become children of this view, so
        // the findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_capture_working_tip, this, true);

        mNormalText = findViewById(R.id.capture_working_tip_normal_text);
        mDurativeLayout = findViewById(R.id.capture_working_tip_durative_layout);
        mPoint = findViewById(R.id.capture_working_tip_point);
        mFirstImg = findViewById(R.id.capture_working_tip_first_img);
        mFirstText = findViewById(R.id.capture_working_tip_first_text);
        mArrowImg = findViewById(R.id.capture_working_tip_arrow);
        mSecondImg = findViewById(R.id.capture_working_tip_second_img);
        mSecondText = findViewById(R.id.capture_working_tip_second_text);

        // Each change in the dot count redraws the capturing text.
        mDotCountHelper.setCountCallback(count -> updateUI());
    }

    /**
     * Adjusts the timers for the current mode and then redraws. A null status throws
     * NullPointerException at the switch.
     */
    public void updateCaptureStatus(BaseCamera.CaptureStatus captureStatus) {
        mCaptureStatus = captureStatus;
        switch (mCaptureStatus) {
            // Stops both timers in every mode. mRecordPointVisible keeps its last value.
            case IDLE:
                mDotCountHelper.stopCount();
                removeCallbacks(mRecordPointFlashRunnable);
                mIsFlashing = false;
                break;

            // For recording-style modes, pins the point to visible and stops blinking while the
            // camera starts. The photo modes match no case here and are left unchanged.
            case STARTING:
                setEnabled(false);
                switch (mMode) {
                    case SLOW_MOTION:
                    case INTERVAL_RECORD:
                    case RECORD_NORMAL:
                    case TIMELAPSE:
                    case INTERVAL_CAPTURE:
                    case STATIC_TIMELAPSE:
                        mRecordPointVisible = true;
                        removeCallbacks(mRecordPointFlashRunnable);
                        mIsFlashing = false;
                        break;
                }
                break;

            case WORKING:
                setEnabled(true);
                switch (mMode) {
                    case SLOW_MOTION:
                    case INTERVAL_RECORD:
                    case RECORD_NORMAL:
                    case TIMELAPSE:
                    case INTERVAL_CAPTURE:
                    case STATIC_TIMELAPSE:
                        if (!mIsFlashing) {
                            // Starts hidden because the posted runnable toggles it at once, so
                            // blinking begins with the point shown.
                            mRecordPointVisible = false;
                            post(mRecordPointFlashRunnable);
                            mIsFlashing = true;
                        }
                        break;
                    case HDR_CAPTURE:
                    case CAPTURE_NORMAL:
                        // Only the photo modes animate the dots.
                        mDotCountHelper.startCount();
                        break;
                }
                break;

            case STOPPING:
                setEnabled(false);
                switch (mMode) {
                    case SLOW_MOTION:
                    case INTERVAL_RECORD:
                    case RECORD_NORMAL:
                    case TIMELAPSE:
                    case INTERVAL_CAPTURE:
                    case STATIC_TIMELAPSE:
                        mRecordPointVisible = true;
                        removeCallbacks(mRecordPointFlashRunnable);
                        mIsFlashing = false;
                        break;
                }
                break;
        }

        updateUI();
    }

    public void destroy() {
        mDotCountHelper.stopCount();
        removeCallbacks(mRecordPointFlashRunnable);
    }

    /**
     * Leaving both photo modes stops the dot animation, since only those modes display it. The
     * blink loop is not touched here.
     */
    public void setMode(Mode mode) {
        mMode = mode;
        if (mMode != Mode.CAPTURE_NORMAL && mMode != Mode.HDR_CAPTURE) {
            mDotCountHelper.stopCount();
        }

        updateUI();
    }

    public void setTime(long time) {
        mTime = time;
        updateUI();
    }

    public void setSpeedFactor(int speedFactor) {
        mSpeedFactor = speedFactor;
        updateUI();
    }

    public void setInterval(Interval interval) {
        mInterval = interval;
        updateUI();
    }

    /**
     * Each branch sets the visibility of both containers and every child it uses, because a
     * previous mode may have hidden them.
     */
    private void updateUI() {
        switch (mMode) {
            case CAPTURE_NORMAL:
            case HDR_CAPTURE: {
                mNormalText.setVisibility(VISIBLE);
                mDurativeLayout.setVisibility(GONE);

                // The dot count decides how many dots follow the text, so a count of 3 appends
                // "...".
                String tip = FrameworksStringUtils.getInstance().getString(R.string.capture_capturing) + Strings.repeat(".", mDotCountHelper.getCurCount());
                mNormalText.setText(tip);
                break;
            }

            case TIMELAPSE: {
                mNormalText.setVisibility(GONE);
                mDurativeLayout.setVisibility(VISIBLE);

                mPoint.setVisibility(mRecordPointVisible ? VISIBLE : View.INVISIBLE);

                mArrowImg.setVisibility(VISIBLE);
                mSecondImg.setVisibility(VISIBLE);
                mSecondText.setVisibility(VISIBLE);

                mFirstImg.setVisibility(VISIBLE);
                mSecondImg.setVisibility(VISIBLE);
                mFirstImg.setImageResource(R.drawable.ic_capture_working_tip_record);
                mSecondImg.setImageResource(R.drawable.ic_capture_working_tip_record);

                mFirstText.setText(getTimeFormat(mTime));
                mFirstText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                // The left field shows the elapsed time and the right field shows the length of
                // the resulting video, computed from the elapsed time and mSpeedFactor.
                int timelapseDuration = (int)CaptureUtils.getTimelapseFinalDurationTimeMs(mTime, mSpeedFactor);
                mSecondText.setText(getTimeFormat(timelapseDuration));
                break;
            }

            case STATIC_TIMELAPSE: {
                mNormalText.setVisibility(GONE);
                mDurativeLayout.setVisibility(VISIBLE);

                mPoint.setVisibility(mRecordPointVisible ? VISIBLE : View.INVISIBLE);

                mArrowImg.setVisibility(VISIBLE);
                mSecondImg.setVisibility(VISIBLE);
                mSecondText.setVisibility(VISIBLE);

                mFirstImg.setVisibility(VISIBLE);
                mSecondImg.setVisibility(VISIBLE);
                mFirstImg.setImageResource(R.drawable.ic_capture_working_tip_record);
                mSecondImg.setImageResource(R.drawable.ic_capture_working_tip_record);

                mFirstText.setText(getTimeFormat(mTime));
                mFirstText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                // The cast applies to the seconds value, so the multiplication is done in int: 90
                // s becomes 90000 ms and is shown as 00:01:30.
                int timelapseDuration = (int)CaptureUtils.getStaticTimelapseFinalDurationTimeS(mTime, mInterval) * 1000; // 转为毫秒,兼容getTimeFormat方法
                mSecondText.setText(getTimeFormat(timelapseDuration));
                break;
            }

            case INTERVAL_RECORD: {
                mNormalText.setVisibility(GONE);
                mDurativeLayout.setVisibility(VISIBLE);

                mPoint.setVisibility(mRecordPointVisible ? VISIBLE : View.INVISIBLE);

                mArrowImg.setVisibility(VISIBLE);
                mSecondImg.setVisibility(VISIBLE);
                mSecondText.setVisibility(VISIBLE);

                mFirstImg.setVisibility(VISIBLE);
                mSecondImg.setVisibility(VISIBLE);
                mFirstImg.setImageResource(R.drawable.ic_capture_working_tip_record);
                mSecondImg.setImageResource(R.drawable.ic_capture_working_tip_record);

                mFirstText.setText(getTimeFormat(mTime));
                mFirstText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                // The right field shows a plain clip count rather than a time.
                int recordCount = CaptureUtils.getRecordCount(mTime, mInterval);
                mSecondText.setText(String.valueOf(recordCount));
                break;
            }

            case SLOW_MOTION:
            case RECORD_NORMAL: {
                // The flags hide the arrow and the second image and text, and they set the point
                // from mRecordPointVisible. The lines below apply the same settings and also hide
                // the first image, leaving only the point and the seconds text.
                updateLayoutStyle(false, false, true, false);
                mNormalText.setVisibility(GONE);
                mDurativeLayout.setVisibility(VISIBLE);

                mPoint.setVisibility(mRecordPointVisible ? VISIBLE : View.INVISIBLE);

                mArrowImg.setVisibility(GONE);
                mSecondImg.setVisibility(GONE);
                mSecondText.setVisibility(GONE);

                mFirstImg.setVisibility(GONE);
                mSecondImg.setVisibility(GONE);

                // Rounds to whole seconds with half-up rounding: 1499 ms gives "1s" and 1500 ms
                // gives "2s".
                mFirstText.setText(String.format(Locale.ENGLISH, "%.0fs", (mTime / 1000f)));
                mFirstText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
                break;
            }

            case INTERVAL_CAPTURE: {
                // Selects the photo and photo-count icons, which the lines below set again.
                updateLayoutStyle(false, true, true, true);
                mNormalText.setVisibility(GONE);
                mDurativeLayout.setVisibility(VISIBLE);

                mPoint.setVisibility(mRecordPointVisible ? VISIBLE : View.INVISIBLE);

                mArrowImg.setVisibility(VISIBLE);
                mSecondImg.setVisibility(VISIBLE);
                mSecondText.setVisibility(VISIBLE);

                mFirstImg.setVisibility(VISIBLE);
                mSecondImg.setVisibility(VISIBLE);
                mFirstImg.setImageResource(R.drawable.ic_capture_working_tip_capture);
                mSecondImg.setImageResource(R.drawable.ic_capture_working_tip_capture_count);

                mFirstText.setText(getTimeFormat(mTime));
                mFirstText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                // The right field shows how many photos the elapsed time and interval give.
                int captureCount = CaptureUtils.getCaptureCount(mTime, mInterval);
                mSecondText.setText(String.valueOf(captureCount));
                break;
            }
        }
    }

    /**
     * isNormalLayout chooses between the text and the durative layout. hasPoint set to false uses
     * GONE, removing the point from the layout. hasSecond shows or hides the arrow, the second
     * image and the second text together. isCapture picks photo icons or record icons.
     */
    private void updateLayoutStyle(boolean isNormalLayout, boolean isCapture, boolean hasPoint, boolean hasSecond) {
        mNormalText.setVisibility(isNormalLayout ? VISIBLE : GONE);
        mDurativeLayout.setVisibility(isNormalLayout ? GONE : VISIBLE);

        mPoint.setVisibility(hasPoint ? (mRecordPointVisible ? VISIBLE : View.INVISIBLE) : GONE);

        mArrowImg.setVisibility(hasSecond ? VISIBLE : GONE);
        mSecondImg.setVisibility(hasSecond ? VISIBLE : GONE);
        mSecondText.setVisibility(hasSecond ? VISIBLE : GONE);

        mFirstImg.setImageResource(isCapture ? R.drawable.ic_capture_working_tip_capture : R.drawable.ic_capture_working_tip_record);
        mSecondImg.setImageResource(isCapture ? R.drawable.ic_capture_working_tip_capture_count : R.drawable.ic_capture_working_tip_record_count);
    }

    /**
     * Integer division truncates at each step. For example, 3725999 ms gives 3725 s, then 5 s with
     * 62 min, then 2 min with 1 h, so the result is "01:02:05". Hours do not wrap, so the field
     * widens past 99.
     */
    private String getTimeFormat(long msTime) {
        long secondTime = msTime / 1000;
        long second = secondTime % 60;
        long minuteTime = secondTime / 60;
        long minute = minuteTime % 60;
        long hour = minuteTime / 60;
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", hour, minute, second);
    }

}
