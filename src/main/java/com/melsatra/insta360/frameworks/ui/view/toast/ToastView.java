/*
 * Renders one InstaToast as a row with an icon, info text and an optional operation button,
 * inflated from view_air_toast. ToastAdapter calls setToast on every bind, which applies the theme
 * colors, picks the icon by type and theme, wires the icon and button clicks, and fills in the
 * text. Icon taps are forwarded through IOnClickToastIconListener only for Snackbar and Close;
 * operation taps go straight to the toast's own listener.
 */
package com.melsatra.insta360.frameworks.ui.view.toast;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

public class ToastView extends LinearLayout {

    public ImageView mIvIcon;
    public LinearLayout mBackground;
    public TextView mTvOperation;
    public TextView mTvInfo;

    /**
     * Replaced by 16dp in initView; setToast uses it as the info text's left padding when the icon
     * is hidden.
     */
    private int mPaddingLeft = 48;

    public ToastView(Context context) {
        super(context);
        initView();
    }

    public ToastView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ToastView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // attachToRoot is true, so the inflated layout becomes a child of this LinearLayout.
        LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.view_air_toast, this, true);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        setLayoutParams(layoutParams);

        mIvIcon = (ImageView) findViewById(R.id.air_toast_item_icon);
        mBackground = (LinearLayout) findViewById(R.id.air_toast_item_background);
        mTvOperation = (TextView) findViewById(R.id.air_toast_item_operation);
        mTvInfo = (TextView) findViewById(R.id.air_toast_item_info);
        // Runs from every constructor, so the dp-based value always replaces the field's initial
        // 48.
        mPaddingLeft = FrameworksSystemUtils.dp2px(16);
    }

    /**
     * Sets the background and both text colors in each branch, so a reused view never keeps the
     * other theme's colors.
     */
    private void setTheme(InstaToast.ToastTheme theme) {
        if (theme == InstaToast.ToastTheme.dark) {
            mBackground.setBackgroundResource(R.drawable.toast_dark_bg);
            mTvInfo.setTextColor(Color.parseColor("#FFFFFFFF"));
            mTvOperation.setTextColor(Color.parseColor("#FFFFFFFF"));
            mTvOperation.setBackgroundColor(Color.parseColor("#0DFFFFFF"));
        } else {
            mBackground.setBackgroundResource(R.drawable.toast_light_bg);
            mTvInfo.setTextColor(Color.parseColor("#B3000000"));
            mTvOperation.setTextColor(Color.parseColor("#B2000000"));
            mTvOperation.setBackgroundColor(Color.parseColor("#0D000000"));
        }
    }

    /**
     * Rebinds every part of the row, because RecyclerView reuses a ToastView for different toasts;
     * each check below sets a value in both cases so nothing carries over from the previous toast.
     */
    public void setToast(InstaToast instaToast, InstaToast.ToastTheme theme, IOnClickToastIconListener listener) {
        setTheme(theme);
        // Warn and Error use one icon in both themes; Hide has no case because its icon is hidden
        // below.
        switch (instaToast.getType()) {
            case Info:
                if (theme == InstaToast.ToastTheme.dark) {
                    mIvIcon.setImageResource(R.drawable.toasts_ic_info_white);
                } else {
                    mIvIcon.setImageResource(R.drawable.toasts_ic_info_dark);
                }
                break;

            case Warn:
                mIvIcon.setImageResource(R.drawable.toasts_ic_hint);
                break;

            case Error:
                mIvIcon.setImageResource(R.drawable.toasts_ic_error);
                break;

            case Success:
                if (theme == InstaToast.ToastTheme.dark) {
                    mIvIcon.setImageResource(R.drawable.toasts_ic_success_white);
                } else {
                    mIvIcon.setImageResource(R.drawable.toasts_ic_success_dark);
                }
                break;

            case Close:
                if (theme == InstaToast.ToastTheme.dark) {
                    mIvIcon.setImageResource(R.drawable.toasts_ic_close_white);
                } else {
                    mIvIcon.setImageResource(R.drawable.toasts_ic_close_dark);
                }
                break;

            case Snackbar:
                if (theme == InstaToast.ToastTheme.dark) {
                    mIvIcon.setImageResource(R.drawable.snackbars_ic_closesolid_white);
                } else {
                    mIvIcon.setImageResource(R.drawable.snackbars_ic_closesolid_dark);
                }
                break;
            default:
                break;
        }

        // Only Snackbar and Close icons are clickable; for other types this clears any listener
        // left by an earlier bind.
        if (instaToast.getType() == InstaToast.Type.Snackbar || instaToast.getType() == InstaToast.Type.Close) {
            mIvIcon.setOnClickListener(view -> listener.onClick(instaToast));
        } else {
            mIvIcon.setOnClickListener(null);
        }

        // Hide removes the icon and moves the text in by mPaddingLeft; the other types reset that
        // padding to 0.
        if (instaToast.getType() == InstaToast.Type.Hide) {
            mIvIcon.setVisibility(GONE);
            mTvInfo.setPadding(mPaddingLeft, mTvInfo.getPaddingTop(), mTvInfo.getPaddingRight(), mTvInfo.getPaddingBottom());

        } else {
            mIvIcon.setVisibility(VISIBLE);
            mTvInfo.setPadding(0, mTvInfo.getPaddingTop(), mTvInfo.getPaddingRight(), mTvInfo.getPaddingBottom());
        }

        // Null or empty text clears the field rather than leaving the previous toast's text.
        if (TextUtils.isEmpty(instaToast.getInfoText())) {
            mTvInfo.setText("");
        } else {
            if (instaToast.getType() == InstaToast.Type.Error) {
                // Example: text "Upload failed" with code 7 shows "Upload failed(7)"; code 0 shows
                // the text alone.
                if (instaToast.getErrorCode() == 0) {
                    mTvInfo.setText(instaToast.getInfoText());
                } else {
                    mTvInfo.setText(instaToast.getInfoText() + "(" + instaToast.getErrorCode() + ")");
                }
            } else {
                mTvInfo.setText(instaToast.getInfoText());
            }
        }

        // The operation button shows only when it has text.
        if (TextUtils.isEmpty(instaToast.getOperationText())) {
            mTvOperation.setVisibility(GONE);
        } else {
            mTvOperation.setText(instaToast.getOperationText());
            mTvOperation.setVisibility(VISIBLE);
        }

        // The listener is read at click time, so one set after binding still fires; with none set,
        // the tap does nothing.
        mTvOperation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (instaToast.getOnOperationClickedListener() != null) {
                    instaToast.getOnOperationClickedListener().onOperationClicked();
                }
            }
        });
    }

    /**
     * Receives the toast whose icon was tapped; ToastAdapter uses it to cancel and remove Snackbar
     * and Close toasts.
     */
    public interface IOnClickToastIconListener {
        void onClick(InstaToast toast);
    }
}
