/*
 * Renders a follow button from an inflated layout of an icon and a label on a background
 * container. setState and setMode each store their value and redraw everything through updateUI.
 * The integer state picks the icon, label, text colour and background, and the mode decides
 * whether states 1 and 3 use a compact grey, icon-only form. Nothing is drawn from the state until
 * one of the two setters is called.
 */
package com.melsatra.insta360.community.ui.community.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

public class FollowView extends LinearLayout {

    /**
     * Package-private, so only code in this package can call setMode.
     */
    enum Mode {
        Normal,
        CustomUser
    }

    public FollowView(Context context) {
        super(context);
        initView();
    }

    public FollowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FollowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // attachToRoot is true, so the inflated children become children of this LinearLayout and
        // findViewById below finds them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_follow, this, true);
        // mState starts at 0, but updateUI is not called here, so the layout's own defaults show
        // until setState or setMode runs.
        mMode = Mode.Normal;
        mIvIcon = (ImageView) findViewById(R.id.follow_state_icon);
        mLlBackground = (LinearLayout) findViewById(R.id.follow_state_background);
        mTvText = (TextView) findViewById(R.id.follow_state_text);
    }

    public void setState(int state) {
        this.mState = state;
        updateUI();
    }

    public void setMode(Mode mode) {
        mMode = mode;
        updateUI();
    }

    private void updateUI() {
        Drawable drawableBackground = null;
        // Only states 1 and 3 in CustomUser mode get the grey background, a 48 dp minimum width
        // and a hidden label; every other combination gets an 80 dp minimum width and a visible
        // label.
        if (mMode == Mode.CustomUser && (mState == 1 || mState == 3)) {
            drawableBackground = getContext().getResources().getDrawable(R.drawable.btn_community_small_grey);
            mLlBackground.setMinimumWidth(FrameworksSystemUtils.dp2px(48));
            mTvText.setVisibility(View.GONE);
        } else {
            mLlBackground.setMinimumWidth(FrameworksSystemUtils.dp2px(80));
            mTvText.setVisibility(View.VISIBLE);
        }
        // A state outside 0 to 3 matches no case, so icon, text and background keep their previous
        // values while width and label visibility still change.
        switch (mState) {
            case 0:
                mLlBackground.setBackground(getResources().getDrawable(R.drawable.btn_community_yellow));
                mIvIcon.setImageResource(R.drawable.community_ic_follow);
                mTvText.setText(FrameworksStringUtils.getInstance().getString(R.string.follow));
                mTvText.setTextColor(getResources().getColor(R.color.community_black_dark));
                break;
            case 2:
                mIvIcon.setImageResource(R.drawable.community_ic_followed);
                mLlBackground.setBackground(getResources().getDrawable(R.drawable.btn_community_yellow));
                mTvText.setText(FrameworksStringUtils.getInstance().getString(R.string.follow));
                mTvText.setTextColor(getResources().getColor(R.color.community_black_dark));
                break;
            case 1:
                mIvIcon.setImageResource(R.drawable.community_ic_following);
                // In Normal mode drawableBackground is still null here, so states 1 and 3 clear
                // the background.
                mLlBackground.setBackground(drawableBackground);
                mTvText.setText(FrameworksStringUtils.getInstance().getString(R.string.following));
                mTvText.setTextColor(getResources().getColor(R.color.community_black_light));
                break;
            case 3:
                mIvIcon.setImageResource(R.drawable.community_ic_followtogether);
                mLlBackground.setBackground(drawableBackground);
                mTvText.setText(FrameworksStringUtils.getInstance().getString(R.string.following));
                mTvText.setTextColor(getResources().getColor(R.color.community_black_light));
                break;
        }
    }


    ImageView mIvIcon;
    LinearLayout mLlBackground;
    TextView mTvText;

    private Mode mMode;
    private int mState;

}
