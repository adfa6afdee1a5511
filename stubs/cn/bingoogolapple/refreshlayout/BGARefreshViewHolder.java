/* Stand-in for the BGA refresh layout's header/footer contract: the app subclasses it to give the pull-down header view and to follow the refresh states (every state hook defaults to doing nothing). The footer shown while loading more is a small progress spinner. */
package cn.bingoogolapple.refreshlayout;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public abstract class BGARefreshViewHolder {

    protected Context mContext;
    private final boolean mIsLoadingMoreEnabled;
    private View mLoadMoreFooterView;

    public BGARefreshViewHolder(Context context, boolean isLoadingMoreEnabled) {
        mContext = context;
        mIsLoadingMoreEnabled = isLoadingMoreEnabled;
    }

    /** The header shown above the content while pulling down and refreshing. */
    public abstract View getRefreshHeaderView();

    public boolean isLoadingMoreEnabled() {
        return mIsLoadingMoreEnabled;
    }

    public View getLoadMoreFooterView() {
        if (mLoadMoreFooterView == null) {
            FrameLayout footer = new FrameLayout(mContext);
            footer.addView(new ProgressBar(mContext), new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            mLoadMoreFooterView = footer;
        }
        return mLoadMoreFooterView;
    }

    /** scale: pulled distance over header height, capped at 1; moveYDistance: pulled distance in px. */
    public void handleScale(float scale, int moveYDistance) {
    }

    public void changeToIdle() {
    }

    public void changeToPullDown() {
    }

    public void changeToReleaseRefresh() {
    }

    public void changeToRefreshing() {
    }

    public void onEndRefreshing() {
    }
}
