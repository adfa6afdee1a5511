/* Stand-in for the BGA refresh layout, for AndroidX content: a vertical layout of [header][content][footer]. Pulling the content down when it is at its top shows the holder's header; released past the header's height it refreshes (delegate told, header kept until endRefreshing). A RecyclerView content scrolled to its bottom asks the delegate to load more; while it does, the footer shows until endLoadingMore. */
package cn.bingoogolapple.refreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

public class BGARefreshLayout extends LinearLayout {

    public enum RefreshStatus {
        IDLE, PULL_DOWN, RELEASE_REFRESH, REFRESHING
    }

    public interface BGARefreshLayoutDelegate {
        void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout);

        /** true: loading more has started and endLoadingMore will follow. */
        boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout);
    }

    private final int mTouchSlop;
    private BGARefreshLayoutDelegate mDelegate;
    private BGARefreshViewHolder mRefreshViewHolder;
    private View mHeaderView;
    private View mFooterView;
    private View mContentView;
    private boolean mPullDownRefreshEnable = true;
    private RefreshStatus mStatus = RefreshStatus.IDLE;
    private boolean mIsLoadingMore;
    private boolean mPulling;
    private float mDownY;

    public BGARefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Any number of children is accepted here, and only the first becomes the content, unlike
        // the BGA library, which throws unless the layout holds exactly one content child.
        if (getChildCount() > 0 && mContentView == null) {
            setContentView(getChildAt(0));
        }
    }

    private void setContentView(View content) {
        mContentView = content;
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f);
        if (content.getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams old = (MarginLayoutParams) content.getLayoutParams();
            lp.setMargins(old.leftMargin, old.topMargin, old.rightMargin, old.bottomMargin);
        }
        content.setLayoutParams(lp);
        // Loading more is wired up only for a RecyclerView content here, while the BGA library
        // also watches list, scroll and web view content for reaching the bottom.
        if (content instanceof RecyclerView) {
            ((RecyclerView) content).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                        beginLoadingMore();
                    }
                }
            });
        }
    }

    public void setDelegate(BGARefreshLayoutDelegate delegate) {
        mDelegate = delegate;
    }

    public void setRefreshViewHolder(BGARefreshViewHolder holder) {
        if (mHeaderView != null) {
            removeView(mHeaderView);
        }
        if (mFooterView != null) {
            removeView(mFooterView);
        }
        mRefreshViewHolder = holder;
        mHeaderView = holder.getRefreshHeaderView();
        mHeaderView.setVisibility(mStatus == RefreshStatus.REFRESHING ? VISIBLE : GONE);
        addView(mHeaderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mFooterView = holder.getLoadMoreFooterView();
        mFooterView.setVisibility(mIsLoadingMore ? VISIBLE : GONE);
        addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setPullDownRefreshEnable(boolean enable) {
        mPullDownRefreshEnable = enable;
    }

    public RefreshStatus getCurrentRefreshStatus() {
        return mStatus;
    }

    /** Shows the header in its refreshing state and tells the delegate; ignored while refreshing. */
    public void beginRefreshing() {
        if (mStatus == RefreshStatus.REFRESHING) {
            return;
        }
        mPulling = false;
        setStatus(RefreshStatus.REFRESHING);
        if (mHeaderView != null) {
            setHeaderHeight(LayoutParams.WRAP_CONTENT);
        }
        if (mDelegate != null) {
            mDelegate.onBGARefreshLayoutBeginRefreshing(this);
        }
    }

    public void endRefreshing() {
        if (mStatus != RefreshStatus.REFRESHING) {
            return;
        }
        if (mRefreshViewHolder != null) {
            mRefreshViewHolder.onEndRefreshing();
        }
        setStatus(RefreshStatus.IDLE);
    }

    public void endLoadingMore() {
        if (mIsLoadingMore) {
            mIsLoadingMore = false;
            if (mFooterView != null) {
                mFooterView.setVisibility(GONE);
            }
        }
    }

    private void beginLoadingMore() {
        if (mIsLoadingMore || mStatus == RefreshStatus.REFRESHING || mDelegate == null
                || mRefreshViewHolder == null || !mRefreshViewHolder.isLoadingMoreEnabled()) {
            return;
        }
        if (mDelegate.onBGARefreshLayoutBeginLoadingMore(this)) {
            mIsLoadingMore = true;
            mFooterView.setVisibility(VISIBLE);
        }
    }

    private boolean canPull() {
        return mPullDownRefreshEnable && mHeaderView != null && mStatus != RefreshStatus.REFRESHING
                && !mIsLoadingMore && mContentView != null && !mContentView.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (canPull() && event.getY() - mDownY > mTouchSlop) {
                    mPulling = true;
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                return canPull();
            case MotionEvent.ACTION_MOVE:
                if (!mPulling && canPull() && event.getY() - mDownY > mTouchSlop) {
                    mPulling = true;
                }
                if (mPulling) {
                    pullTo((int) Math.max(0, (event.getY() - mDownY) / 2));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    mPulling = false;
                    if (mStatus == RefreshStatus.RELEASE_REFRESH) {
                        beginRefreshing();
                    } else {
                        setStatus(RefreshStatus.IDLE);
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /** Shows distance px of the header; past its full height a release refreshes. */
    private void pullTo(int distance) {
        mHeaderView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int fullHeight = Math.max(1, mHeaderView.getMeasuredHeight());
        setHeaderHeight(Math.min(distance, fullHeight * 2));
        setStatus(distance >= fullHeight ? RefreshStatus.RELEASE_REFRESH : RefreshStatus.PULL_DOWN);
        if (mRefreshViewHolder != null) {
            mRefreshViewHolder.handleScale(Math.min(1f, distance / (float) fullHeight), distance);
        }
    }

    private void setHeaderHeight(int height) {
        LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
        lp.height = height;
        mHeaderView.setLayoutParams(lp);
        mHeaderView.setVisibility(VISIBLE);
    }

    private void setStatus(RefreshStatus status) {
        if (mStatus == status) {
            return;
        }
        mStatus = status;
        if (mRefreshViewHolder == null) {
            return;
        }
        switch (status) {
            case IDLE:
                // The header is hidden at once on going idle, with no slide-back animation as in
                // the BGA library, so endRefreshing and a short pull both drop the header in a
                // single frame.
                mHeaderView.setVisibility(GONE);
                mRefreshViewHolder.changeToIdle();
                break;
            case PULL_DOWN:
                mRefreshViewHolder.changeToPullDown();
                break;
            case RELEASE_REFRESH:
                mRefreshViewHolder.changeToReleaseRefresh();
                break;
            case REFRESHING:
                mRefreshViewHolder.changeToRefreshing();
                break;
        }
    }
}
