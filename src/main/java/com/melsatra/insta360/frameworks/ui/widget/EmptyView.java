/*
 * Shows one of three placeholder panels (empty, error or loading) inflated from a layout into this
 * RelativeLayout, sizing itself with RecyclerView layout params. initView inflates the layout,
 * fills default texts, caches the child views in fields and starts in the EMPTY state; setStatus
 * then toggles visibility so exactly one panel shows. The remaining setters change texts, icons,
 * background colour and height, or register a click handler on the error panel, and all depend on
 * initView having found those children.
 */
package com.melsatra.insta360.frameworks.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public class EmptyView extends RelativeLayout {
    /**
     * Last state passed to setStatus; EMPTY right after construction.
     */
    public Status mStatus;
    public LinearLayout mEmptyView;
    public LinearLayout mErrorView;
    public TextView mTvError;
    public TextView mTvNormal;
    public ImageView mIvNormalIcon;

    public enum Status {
        EMPTY, ERROR, LOADING
    }

    public LinearLayout mLoadingLayout;
    public Button mBottomBtn;

    public EmptyView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public EmptyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EmptyView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this as root attaches the layout's children directly to this view, which
        // is why findViewById below can find them.
        LayoutInflater.from(context).inflate(R.layout.recyclerview_item_empty, this);

        TextView normalText = (TextView) findViewById(R.id.empty_normal_tv);
        normalText.setText(FrameworksStringUtils.getInstance().getString(R.string.nothing_hear));

        TextView errBtn = (TextView) findViewById(R.id.empty_error_tv);
        errBtn.setText(FrameworksStringUtils.getInstance().getString(R.string.daily_recommend_error));

        // Full width, content height; setting params here gives setHeight something to edit before
        // the view has a parent, though a parent that adds it with its own params replaces these.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        mLoadingLayout = (LinearLayout) findViewById(R.id.empty_loading);
        mErrorView = (LinearLayout) findViewById(R.id.empty_error);
        mBottomBtn = findViewById(R.id.empty_extra_btn_bottom);
        mEmptyView = findViewById(R.id.empty_normal);
        mTvError = findViewById(R.id.empty_error_tv);
        mTvNormal = findViewById(R.id.empty_normal_tv);
        mIvNormalIcon = findViewById(R.id.empty_normal_iv_icon);
        mIvErrorIcon = findViewById(R.id.empty_error_iv_icon);
        mRlContainer = findViewById(R.id.empty_container);

        // Starting in EMPTY guarantees one visible panel before any caller picks a state.
        setStatus(Status.EMPTY);
    }

    /**
     * 设置状态
     *
     * @param status
     */
    public void setStatus(Status status) {
        mStatus = status;
        // Each branch shows one panel and hides the other two with GONE so they take no space;
        // status must be non-null, since switching on a null enum throws NullPointerException.
        switch (mStatus) {
            case EMPTY:
                mEmptyView.setVisibility(View.VISIBLE);
                mErrorView.setVisibility(View.GONE);
                mLoadingLayout.setVisibility(View.GONE);
                break;
            case ERROR:
                mEmptyView.setVisibility(View.GONE);
                mErrorView.setVisibility(View.VISIBLE);
                mLoadingLayout.setVisibility(View.GONE);
                break;
            case LOADING:
                mEmptyView.setVisibility(View.GONE);
                mErrorView.setVisibility(View.GONE);
                mLoadingLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 设置高度
     *
     * @param height
     */
    public void setHeight(int height) {
        // Edits the current params and reapplies them so the next layout uses the new height,
        // given in pixels or as a LayoutParams constant.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = height;
        setLayoutParams(params);
    }

    /**
     * 添加error text
     *
     * @param r
     */
    public void setErrorText(final String r) {
        if (mTvError != null)
            mTvError.setText(r);

    }

    public void setNormalText(String r) {
        mTvNormal.setText(r);
    }

    public void setEmptyViewNormalIcon(int resId) {
        mIvNormalIcon.setImageResource(resId);
    }

    private ImageView mIvErrorIcon;
    private RelativeLayout mRlContainer;

    public void setEmptyViewErrorIcon(int resId) {
        mIvErrorIcon.setImageResource(resId);
    }

    /**
     * Overloads setBackground with a colour string parsed by Color.parseColor, e.g. "#RRGGBB"; an
     * unparseable string throws IllegalArgumentException. The colour goes to the inner container,
     * not this view.
     */
    public void setBackground(String color) {
        mRlContainer.setBackgroundColor(Color.parseColor(color));
    }

    public void setOnErrorClickListener(OnClickListener onClickListener) {
        // Set on the whole error panel, so taps on its icon or text both reach the listener; while
        // the panel is GONE it receives no taps.
        mErrorView.setOnClickListener(onClickListener);
    }
}
