/*
 * Builds one equal-width text tab per adapter page inside a horizontal scroll view and keeps the
 * highlighted tab in step with the pager. Taps go to the pager, and page changes come back through
 * mPageListener to select, which recolours the tabs, scrolls the chosen one to the centre and
 * requests a redraw. onDraw then paints the underline and asks the adapter for red dots on every
 * draw. setViewPager must come first, and notifyDataSetChanged must run again after the adapter's
 * pages change.
 */
package com.melsatra.insta360.frameworks.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * One tab per page of a ViewPager, titled by the adapter's page titles, with a line under the selected
 * tab. An adapter that is a {@link RedDotProvider} puts red dots on tabs; one that is a
 * {@link ReselectListener} hears taps on the tab already selected.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    public interface RedDotProvider {
        boolean hasRedDot(int position);
    }

    public interface ReselectListener {
        void onReselect(int position);
    }

    /**
     * Used both for the selected tab's text and for its underline.
     */
    private static final int SELECTED_COLOR = Color.BLACK;
    private static final int NORMAL_COLOR = Color.GRAY;
    private static final int DOT_COLOR = Color.parseColor("#FFF85032");

    private final LinearLayout mTabsContainer;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private ViewPager mViewPager;
    /**
     * Index of the tab the underline is drawn under; onDraw reads it.
     */
    private int mSelected;

    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the tab row to the full width when the tabs are narrower than the strip.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // A scroll view skips onDraw by default; this lets the underline and dots be drawn.
        setWillNotDraw(false);
        mDensity = context.getResources().getDisplayMetrics().density;
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            // Detaches from the previous pager so its page changes no longer move this strip.
            mViewPager.removeOnPageChangeListener(mPageListener);
        }
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(mPageListener);
        notifyDataSetChanged();
    }

    /** Rebuilds the tabs from the adapter: titles, selection and red dots. */
    public void notifyDataSetChanged() {
        // Old tabs are always removed, so without an adapter the strip is empty.
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            int padding = (int) (16 * mDensity);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(v -> onTabClick(position));
            // Zero width with weight 1 gives each tab an equal share of the row.
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        select(mViewPager.getCurrentItem());
    }

    private void onTabClick(int position) {
        // A tap on the current page goes to the adapter's onReselect if it has one; any other tap
        // changes the page, and the listener then calls select.
        if (position == mViewPager.getCurrentItem()) {
            if (mViewPager.getAdapter() instanceof ReselectListener) {
                ((ReselectListener) mViewPager.getAdapter()).onReselect(position);
            }
        } else {
            mViewPager.setCurrentItem(position);
        }
    }

    private void select(int position) {
        mSelected = position;
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            ((TextView) mTabsContainer.getChildAt(i)).setTextColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
        }
        View tab = mTabsContainer.getChildAt(position);
        if (tab != null) {
            // Centres the tab: for a 1000 px strip and a 200 px tab at left 900, this scrolls to
            // 500, which puts the tab at 400 to 600 on screen.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Tab positions are in content coordinates, so the underline scrolls with the tabs.
        View selected = mTabsContainer.getChildAt(mSelected);
        if (selected != null) {
            mPaint.setColor(SELECTED_COLOR);
            // A bar 2 dp tall along the bottom edge, spanning the selected tab.
            canvas.drawRect(selected.getLeft(), getHeight() - 2 * mDensity, selected.getRight(), getHeight(), mPaint);
        }
        PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
        if (adapter instanceof RedDotProvider) {
            mPaint.setColor(DOT_COLOR);
            for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
                // Asked again on every draw, so new dot states show after the next redraw.
                if (((RedDotProvider) adapter).hasRedDot(i)) {
                    View tab = mTabsContainer.getChildAt(i);
                    // A 3 dp radius dot centred 10 dp in from the tab's right edge and 10 dp down
                    // from the top.
                    canvas.drawCircle(tab.getRight() - 10 * mDensity, 10 * mDensity, 3 * mDensity, mPaint);
                }
            }
        }
    }
}
