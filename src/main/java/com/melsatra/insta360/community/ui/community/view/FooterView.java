/*
 * Shows a full-width RecyclerView footer row whose single label reflects a loading status.
 * setStatus stores the status and updateUI maps it to a string resource, or to an empty label for
 * EMPTY. The row comes with RecyclerView layout params, so it can be added directly as an adapter
 * item.
 */
package com.melsatra.insta360.community.ui.community.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public class FooterView extends LinearLayout {

    private Context mContext;
    public enum Status {
        LOADING,
        NO_MORE,
        ERROR,
        EMPTY;
    }

    public FooterView(Context context) {
        super(context);
        initView(context);
    }

    public FooterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FooterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        // With a non-null root and no attach flag, inflate attaches the layout to this view.
        LayoutInflater.from(mContext).inflate(R.layout.recyclerview_item_community_footer, this);
        TextView view = (TextView) findViewById(R.id.community_footer);
        // The initial label is the nothing-more text even though mStatus starts as LOADING,
        // because updateUI is not called until setStatus.
        view.setText(FrameworksStringUtils.getInstance().getString(R.string.daily_recommend_nothing_more));
        // RecyclerView.LayoutParams with match-parent width and wrap-content height let the row
        // fill the list width when used as an item.
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mTvFooter = (TextView) findViewById(R.id.community_footer);
    }

    public void setFooterBackgroundColor(int color) {
        mTvFooter.setBackgroundColor(color);
    }

    public void setStatus(Status status) {
        this.mStatus = status;
        updateUI();
    }

    public Status getStatus() {
        return mStatus;
    }

    /**
     * Public so callers can reapply the current status; EMPTY sets an empty string, so the row
     * keeps its place and background instead of disappearing.
     */
    public void updateUI() {
        switch (mStatus) {
            case LOADING:
                mTvFooter.setText(FrameworksStringUtils.getInstance().getString(R.string.loading));
                break;
            case NO_MORE:
                mTvFooter.setText(FrameworksStringUtils.getInstance().getString(R.string.daily_recommend_nothing_more));
                break;
            case ERROR:
                mTvFooter.setText(FrameworksStringUtils.getInstance().getString(R.string.network_error));
                break;
            case EMPTY:
                mTvFooter.setText("");
                break;
        }
    }

    /**
     * Starts as LOADING, so getStatus reports LOADING before any setStatus call.
     */
    private Status mStatus = Status.LOADING;
    public TextView mTvFooter;
}
