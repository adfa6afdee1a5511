/*
 * Supplies the pull-to-refresh header as a centred loading circle and switches its visibility and
 * scale as the refresh layout reports each state. The header and circle are built on the first
 * getRefreshHeaderView call; state callbacks made before that do nothing.
 */
package com.melsatra.insta360.frameworks.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

/**
 * The app's pull-to-refresh header: a loading circle that shows while pulling and refreshing.
 */
public class RefreshViewHolder extends BGARefreshViewHolder {

    private FrameLayout mHeaderView;
    private CircularProgress mProgress;

    public RefreshViewHolder(Context context, boolean isLoadingMoreEnabled) {
        super(context, isLoadingMoreEnabled);
    }

    @Override
    public View getRefreshHeaderView() {
        // Built once and reused, so every call returns the same header view.
        if (mHeaderView == null) {
            mHeaderView = new FrameLayout(mContext);
            mProgress = new CircularProgress(mContext);
            mHeaderView.addView(mProgress, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        return mHeaderView;
    }

    @Override
    public void handleScale(float scale, int moveYDistance) {
        // The circle grows with the pull distance the layout reports as scale.
        if (mProgress != null) {
            mProgress.setScaleX(scale);
            mProgress.setScaleY(scale);
        }
    }

    @Override
    public void changeToIdle() {
        if (mProgress != null) {
            mProgress.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void changeToPullDown() {
        if (mProgress != null) {
            mProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void changeToRefreshing() {
        // Refreshing keeps the circle visible, just as pulling does.
        changeToPullDown();
    }

    @Override
    public void onEndRefreshing() {
        // Ending a refresh hides the circle again, as idle does.
        changeToIdle();
    }
}
