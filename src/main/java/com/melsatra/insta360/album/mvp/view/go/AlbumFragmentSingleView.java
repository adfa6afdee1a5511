/*
 * Builds a page that holds one swipeable list per album type in a ViewPager, linked to a
 * TabLayout. Above them sit an auto-download bar and the tabs, positioned by two ConstraintLayout
 * guidelines. The constructors inflate the layout, and initData must run before anything else: it
 * creates one AlbumTypeViewGo per type, wires the adapter, tabs and callbacks, and sets the
 * initial bar state. After that, most calls are forwarded to the current type view or to every
 * type view. Scroll events from the type views drive 300 ms guideline animations that slide the
 * tabs and the download bar in and out.
 */
package com.melsatra.insta360.album.mvp.view.go;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.album.R;
import com.melsatra.insta360.album.mvp.AlbumTypeContract;
import com.melsatra.insta360.album.widget.AutoDownloadView;
import com.melsatra.insta360.album.widget.ScrollControlViewPager;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 简介：Go版本相册的单一页面
 */
public class AlbumFragmentSingleView extends FrameLayout implements AlbumTypeViewGo.IScrollActionListener {
    private Logger sLogger = Logger.getLogger(getClass());
    /**
     * Bottom padding given to every type view's list container in initData.
     */
    private static final int ALBUM_FRAGMENT_VP_CONTAINER_BOTTOM_PADDING_DP = FrameworksSystemUtils.dp2px(64f);
    private static final int TABLAYOUT_HEIGHT = FrameworksSystemUtils.dp2px(68f);
    private static final int AUTO_DOWNLOAD_VIEW_HEIGHT = FrameworksSystemUtils.dp2px(120f);
    private static final int AUTO_DOWNLOAD_VIEW_CLOSE_HEIGHT = FrameworksSystemUtils.dp2px(40f);

    /**
     * Download guideline offset saved when the bar is set GONE, so it can be restored in the same
     * expanded or collapsed state; 0 means nothing has been saved yet.
     */
    private int mLastDownloadViewGuideLineBegin = 0;
    /**
     * Whether the tabs were collapsed by scrolling when they were last set GONE, so they come back
     * collapsed rather than expanded.
     */
    private boolean isTabHideBeforeSetGone = false;

    private Guideline mDownloadViewGuideLine;
    private Guideline mTabLayoutViewPagerGuideLine;
    private AutoDownloadView mAutoDownloadView;
    private ScrollControlViewPager mViewPager;
    private TabLayout mTabLayout;
    private List<AlbumTypeViewGo> mAlbumTypeViewList = new ArrayList<>();
    private List<IAlbumDependency.AlbumType> mAlbumTypes = new ArrayList<>();
    /**
     * Index of the shown page, written by both the page-change listener and the tab listener, and
     * read by every "current" accessor.
     */
    private int mCurrentPosition = 0;


    private IAlbumDependency.AlbumLocation mAlbumLocation;
    /**
     * Visibility flags last applied by updateTopViewVisibility; the scroll handlers check them to
     * decide which bar may animate.
     */
    private boolean mTabLayoutVisibility = false;
    private boolean mAutoDownloadVisibility = false;
    private PathInterpolator mAnimationInterpolator;

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            mCurrentPosition = position;

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    public AlbumFragmentSingleView(@NonNull Context context) {
        super(context);
        initView();
    }

    public AlbumFragmentSingleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AlbumFragmentSingleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initView() {
        // Inflated without a parent and then added, so the root gets this FrameLayout's default
        // layout params; the guidelines found here are the ones the animations move.
        ConstraintLayout rootView = (ConstraintLayout) LayoutInflater.from(getContext()).inflate(R.layout.fragment_album_single_page, null, false);
        mViewPager = rootView.findViewById(R.id.album_single_view_vp_container);
        mTabLayout = rootView.findViewById(R.id.album_single_view_tab_layout_tabs);
        mAutoDownloadView = rootView.findViewById(R.id.album_single_view_auto_download_view);
        mDownloadViewGuideLine = rootView.findViewById(R.id.auto_download_guideline);
        mTabLayoutViewPagerGuideLine = rootView.findViewById(R.id.tab_view_pager_guideline);
        addView(rootView);
        initPathInterpolator();
    }

    /**
     * Each call appends a new AlbumTypeViewGo for every type to mAlbumTypeViewList, so it is meant
     * to run once, after construction and before the other public methods.
     */
    public void initData(IAlbumDependency.AlbumLocation location,
                         List<IAlbumDependency.AlbumType> albumTypes,
                         boolean isShowTagAndOriginView,
                         IOnAlbumFragmentSingleViewActionListener albumViewActionListener,
                         AlbumTypeViewGo.IAlbumActionListener iAlbumActionListener,
                         AlbumTypeContract.Presenter.IDataItemSelectedListener dataItemSelectedListener,
                         AutoDownloadView.IAutoDownloadClickCallback iAutoDownloadClickCallback) {
        this.mAlbumTypes = albumTypes;
        this.mAlbumLocation = location;
        for (IAlbumDependency.AlbumType type : albumTypes) {
            AlbumTypeViewGo albumTypeViewGo = new AlbumTypeViewGo(getContext());
            // This view is passed as the scroll listener, which is how the type views' scroll
            // events reach onScrollDownListener and onScrollUpListener.
            albumTypeViewGo.init(location, type, isShowTagAndOriginView, iAlbumActionListener, this, dataItemSelectedListener);
            mAlbumTypeViewList.add(albumTypeViewGo);
        }
        PagerAdapter pagerAdapter = new PagerAdapter() {

            //instantiateItem 初始化条目
            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Pages are the prebuilt type views, so re-instantiating a page re-adds the same
                // instance with its state kept.
                container.addView(mAlbumTypeViewList.get(position));
                return mAlbumTypeViewList.get(position);
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            //返回有多少个条目
            @Override
            public int getCount() {
                return mAlbumTypeViewList.size();
            }

            //判断这个View是否是显示返回的View，固定写法
            @Override
            public boolean isViewFromObject(@NonNull View arg0, @NonNull Object arg1) {
                // Identity comparison works because instantiateItem returns the page view itself
                // as the key.
                return arg0 == arg1;
            }
        };

        // Keeps up to three pages on each side attached, so the type views are rarely removed and
        // re-added while swiping.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.addOnPageChangeListener(onPageChangeListener);
        // Sets mCurrentPosition to 0 directly, so the tab selection just below starts at the first
        // page.
        onPageChangeListener.onPageSelected(0);
        // Builds one tab per adapter page; the adapter gives no page titles, so the loop below
        // adds an icon and a tag for ALL and STAR tabs only, and other types such as RECYCLE_BIN
        // get none.
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.getTabAt(mCurrentPosition).select();
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mCurrentPosition = tab.getPosition();
                albumViewActionListener.onTabSelect(mCurrentPosition);
                // Refreshes the selection marks of the newly shown page, because selections may
                // have changed while another page was visible.
                getCurrentAlbumTypeFragment().notifyUpdateSelectedWorks();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                sLogger.d("TabLayout onTabUnselected: " + tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                sLogger.d("TabLayout onTabReselected: " + tab.getPosition());
            }
        });
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            switch (mAlbumTypes.get(i)) {
                case ALL:
                    tab.setIcon(R.drawable.album_type_tab_all_icon_selector).setTag(IAlbumDependency.AlbumType.ALL);
                    break;
                case STAR:
                    tab.setIcon(R.drawable.album_type_tab_star_icon_selector).setTag(IAlbumDependency.AlbumType.STAR);
                    break;
            }
        }
        mAutoDownloadView.setAutoDownloadCallback(iAutoDownloadClickCallback);
        // Starting state: download bar hidden and tabs shown, unless there is only one type (see
        // updateTopViewVisibility).
        updateTopViewVisibility(View.GONE, View.VISIBLE);
        for (AlbumTypeViewGo albumTypeViewGo : mAlbumTypeViewList) {
            albumTypeViewGo.setContainerBottomPadding(ALBUM_FRAGMENT_VP_CONTAINER_BOTTOM_PADDING_DP);
            albumTypeViewGo.setShowRawResource(false);
            albumTypeViewGo.setShowSampleWithoutDownload(false);
        }
        // Only the PHONE location loads the first page's data here; other locations rely on later
        // calls such as onRefreshResult.
        if (mAlbumLocation == IAlbumDependency.AlbumLocation.PHONE) {
            mAlbumTypeViewList.get(0).refreshData();
        }

    }

    public void destroy() {
        if (mAlbumTypeViewList != null && mAlbumTypeViewList.size() > 0) {
            for (AlbumTypeViewGo albumTypeViewGo : mAlbumTypeViewList) {
                albumTypeViewGo.destroy();
            }
        }
    }

    public AlbumTypeViewGo getAlbumTypeFragment(int index) {
        // An index at or past the list size yields null, which is what getAllWorkList and
        // setPullToRefreshEnable check for.
        if (index < mAlbumTypeViewList.size()) {
            return mAlbumTypeViewList.get(index);
        } else {
            return null;
        }
    }

    public AlbumTypeViewGo getCurrentAlbumTypeFragment() {
        return getAlbumTypeFragment(mCurrentPosition);
    }

    public IAlbumDependency.AlbumType getAlbumType(int index) {
        return mAlbumTypes.get(index);
    }

    public IAlbumDependency.AlbumType getCurrentAlbumType() {
        return getAlbumType(mCurrentPosition);
    }

    public void scrollToTop() {
        getAlbumTypeFragment(mCurrentPosition).scrollToTop();
    }

    /**
     * 初始化动画插值器
     */
    private void initPathInterpolator() {
        Path path = new Path();
        path.moveTo(0, 0);
        // Cubic Bezier from (0,0) to (1,1) with control points (0.76,0) and (0.24,1): a slow
        // start, a fast middle and a slow end, shared by all four bar animations.
        path.cubicTo(0.76f, 0, 0.24f, 1.0f, 1.0f, 1.0f);
        mAnimationInterpolator = new PathInterpolator(path);
    }

    /**
     * 相册刷新选中状态
     */
    public void updateSelectedWorks() {
        for (AlbumTypeViewGo fragment : mAlbumTypeViewList) {
            fragment.notifyUpdateSelectedWorks();
        }
    }

    public List<IWork> getAllWorkList() {
        if (getCurrentAlbumTypeFragment() == null) {
            return null;
        }
        return getCurrentAlbumTypeFragment().getAllWorkList();
    }

    public List<IWork> getSelectedWorkList() {
        return getCurrentAlbumTypeFragment().getSelectedWorkList();
    }

    public void addSelectedDataItem(int position) {
        getCurrentAlbumTypeFragment().addSelectedDataItem(position);
    }

    public void scrollToIdentifyWork(IAlbumDependency.AlbumType albumType, IWork work) {
        int albumTypeIndex = mAlbumTypes.indexOf(albumType);
        // A type not shown by this view is ignored silently.
        if (albumTypeIndex == -1) {
            return;
        }
        mAlbumTypeViewList.get(albumTypeIndex).scrollToIdentifyWork(work);
    }

    public void updateSelectModes(boolean isEditMode) {
        for (AlbumTypeViewGo albumTypeFragment : mAlbumTypeViewList) {
            albumTypeFragment.updateSelectMode(isEditMode);
        }
    }

    public void onWorkUpdated() {
        for (AlbumTypeViewGo albumTypeFragment : mAlbumTypeViewList) {
            albumTypeFragment.updateWorkData();
        }
    }

    public void onRefreshResult() {
        for (AlbumTypeViewGo albumTypeFragment : mAlbumTypeViewList) {
            albumTypeFragment.updateRefreshResult();
        }
    }

    public void setSingleSelectedWork(IWork work) {
        for (AlbumTypeViewGo albumTypeFragment : mAlbumTypeViewList) {
            albumTypeFragment.setAlbumSingleSelectedWork(work);
        }
    }

    public void selectAlbumType(IAlbumDependency.AlbumType albumType) {
        mTabLayout.getTabAt(mAlbumTypes.indexOf(albumType)).select();
    }

    public void setViewPagerScrollEnable(boolean enable) {
        if (!enable) {
            //stop scroll
            mViewPager.scrollTo(mCurrentPosition * FrameworksSystemUtils.getScreenSize()[0], 0);
        }
        mViewPager.setEnableScroll(enable);
    }

    public void updateTopViewVisibility(int autoDownloadViewVisibility, int tableLayoutVisibility) {
        // The recycle-bin type never shows the download bar, whatever the caller asks.
        if (autoDownloadViewVisibility == View.VISIBLE && mAlbumTypes.contains(IAlbumDependency.AlbumType.RECYCLE_BIN)) {
            autoDownloadViewVisibility = View.GONE;
        }
        // 如果没有其它种类相册 隐藏tab
        if (tableLayoutVisibility == View.VISIBLE) {
            // With only one album type there is nothing to switch between, so the tabs are forced
            // GONE.
            if (mAlbumTypes.size() <= 1) {
                tableLayoutVisibility = View.GONE;
            }
        }
        boolean isTabLayoutHideBeforeSetGone = false;
        if (mAutoDownloadView.getVisibility() != autoDownloadViewVisibility || mTabLayout.getVisibility() != tableLayoutVisibility) {
            // The tab guideline normally sits TABLAYOUT_HEIGHT below the download guideline when
            // the tabs are expanded and level with it when collapsed; any other gap counts as
            // collapsed.
            isTabLayoutHideBeforeSetGone = (getGuideLineBegin(mTabLayoutViewPagerGuideLine) - getTopByDownloadGuideLine(0)) != TABLAYOUT_HEIGHT;
            if (autoDownloadViewVisibility == View.GONE) {
                if (mAutoDownloadView.getVisibility() != View.GONE) {
                    // Saves the current offset (full or collapsed height) only when the bar is
                    // actually going from shown to GONE, so repeated GONE calls do not overwrite
                    // it with 0.
                    mLastDownloadViewGuideLineBegin = getTopByDownloadGuideLine(0);
                }
                mAutoDownloadView.setVisibility(autoDownloadViewVisibility);
                mDownloadViewGuideLine.setGuidelineBegin(0);
            } else if (mAutoDownloadView.getVisibility() == View.GONE) {
                mAutoDownloadView.setVisibility(autoDownloadViewVisibility);
                // Restores the saved offset, or the full bar height if none was saved.
                mDownloadViewGuideLine.setGuidelineBegin(mLastDownloadViewGuideLineBegin == 0 ? AUTO_DOWNLOAD_VIEW_HEIGHT : mLastDownloadViewGuideLineBegin);
            }
            if (tableLayoutVisibility == View.GONE) {
                if (mTabLayout.getVisibility() != View.GONE) {
                    isTabHideBeforeSetGone = isTabLayoutHideBeforeSetGone;
                }
                mTabLayout.setVisibility(tableLayoutVisibility);
                // Collapses the tab area to the download guideline so the pager moves up into the
                // freed space.
                mTabLayoutViewPagerGuideLine.setGuidelineBegin(getTopByDownloadGuideLine(0));
            } else {
                mTabLayout.setVisibility(tableLayoutVisibility);
                // Puts the tabs back expanded, or collapsed if they were scrolled away when
                // hidden.
                updateTabLayoutPositionY(getTopByDownloadGuideLine(isTabHideBeforeSetGone ? 0 : TABLAYOUT_HEIGHT));
            }
        }
        mAutoDownloadVisibility = (autoDownloadViewVisibility == View.VISIBLE) ? true : false;
        mTabLayoutVisibility = (tableLayoutVisibility == View.VISIBLE) ? true : false;
    }

    public void updateAutoDownloadUI(int statusText, int progress, int maxProgress, long filesize) {
        mAutoDownloadView.updateData(statusText, progress, maxProgress, filesize);
    }

    public void setPullToRefreshEnable(boolean enable) {
        if (getAlbumTypeFragment(mCurrentPosition) != null) {
            getAlbumTypeFragment(mCurrentPosition).setPullToRefreshEnable(enable);
        }
    }

    public interface IOnAlbumFragmentSingleViewActionListener {
        void onTabSelect(int currentPosition);
    }

    /**
     * Tablayout&AutoDownloadView显示与消失
     */

    @Override
    public void onScrollDownListener() {
        // Scrolling down reveals the tabs first; only once they are expanded, and the list is at
        // its very top, does the download bar expand.
        if (mTabLayoutVisibility && getGuideLineBegin(mTabLayoutViewPagerGuideLine) == getTopByDownloadGuideLine(0)) {
            showTabLayoutAnimation();
        } else if (mAutoDownloadVisibility && getAlbumTypeFragment(mCurrentPosition).getRecyclerScrollY() == 0) {
            showAutoDownloadViewAnimation();
        }
    }

    @Override
    public void onScrollUpListener() {

        // Scrolling up works in the opposite order: a fully expanded download bar collapses first,
        // and the tabs are hidden only after that.
        if (mAutoDownloadVisibility && getTopByDownloadGuideLine(0) == AUTO_DOWNLOAD_VIEW_HEIGHT) {
            dismissAutoDownloadViewAnimation();
        } else if (mTabLayoutVisibility) {
            dismissTabLayoutAnimation();
        }
    }


    /**
     * 动画状态控制
     */
    private boolean isAnimation = false;

    /**
     * 显示TabLayout动画
     */
    private void showTabLayoutAnimation() {
        // Only one bar animation runs at a time across all four methods; a request that arrives
        // during one is dropped, not queued.
        if (isAnimation || getGuideLineBegin(mTabLayoutViewPagerGuideLine) == getTopByDownloadGuideLine(TABLAYOUT_HEIGHT)) return;
        isAnimation = true;
        // ObjectAnimator drives the guideline through its setGuidelineBegin setter, moving from
        // collapsed (level with the download guideline) to expanded (TABLAYOUT_HEIGHT below it).
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(mTabLayoutViewPagerGuideLine, "guidelineBegin",
                getTopByDownloadGuideLine(0),
                getTopByDownloadGuideLine(TABLAYOUT_HEIGHT)).setDuration(300);

        objectAnimator.setInterpolator(mAnimationInterpolator);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isAnimation = false;
                // Sets the end position explicitly; pull-to-refresh is turned on here only when no
                // download bar is in use, because otherwise showAutoDownloadViewAnimation turns it
                // on.
                updateTabLayoutPositionY(getTopByDownloadGuideLine(TABLAYOUT_HEIGHT));
                if (!mAutoDownloadVisibility) {
                    getAlbumTypeFragment(mCurrentPosition).setPullToRefreshEnable(true);
                }
            }
        });
        objectAnimator.start();
    }

    /**
     * 关闭Tablayout动画
     */
    private void dismissTabLayoutAnimation() {
        if (isAnimation || getGuideLineBegin(mTabLayoutViewPagerGuideLine) == getTopByDownloadGuideLine(0)) return;
        isAnimation = true;
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(mTabLayoutViewPagerGuideLine, "guidelineBegin", getTopByDownloadGuideLine(TABLAYOUT_HEIGHT), getTopByDownloadGuideLine(0)).setDuration(300);
        objectAnimator.setInterpolator(mAnimationInterpolator);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isAnimation = false;
                updateTabLayoutPositionY(getTopByDownloadGuideLine(0));
                // With the tabs collapsed, pull-to-refresh is turned off on the current page.
                getAlbumTypeFragment(mCurrentPosition).setPullToRefreshEnable(false);
            }
        });
        objectAnimator.start();
    }

    /**
     * 关闭AutoDownloadView动画
     */
    private void dismissAutoDownloadViewAnimation() {
        // Skips the animation if the bar is already collapsed; the animation always starts from
        // the full height, not from the current offset.
        if (isAnimation || getTopByDownloadGuideLine(0) == AUTO_DOWNLOAD_VIEW_CLOSE_HEIGHT)  return;
        isAnimation = true;
        int closeHeight = (AUTO_DOWNLOAD_VIEW_HEIGHT - AUTO_DOWNLOAD_VIEW_CLOSE_HEIGHT);
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(mDownloadViewGuideLine, "guidelineBegin", AUTO_DOWNLOAD_VIEW_HEIGHT, AUTO_DOWNLOAD_VIEW_CLOSE_HEIGHT).setDuration(300);
        objectAnimator.setInterpolator(mAnimationInterpolator);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isAnimation = false;
                mDownloadViewGuideLine.setGuidelineBegin(AUTO_DOWNLOAD_VIEW_CLOSE_HEIGHT);
                getAlbumTypeFragment(mCurrentPosition).setPullToRefreshEnable(false);
            }
        });
        objectAnimator.addUpdateListener(animation -> {
            if (mTabLayoutVisibility) {
                // Moves the tab guideline frame by frame so the tabs stay attached below the
                // shrinking bar.
                updateTabLayoutPositionY((int) animation.getAnimatedValue() + TABLAYOUT_HEIGHT);
            } else {
                updateTabLayoutPositionY((int) animation.getAnimatedValue());
            }
            // Maps the guideline from full to collapsed height onto 0 to 100; in dp, closeHeight =
            // 120 - 40 = 80, so 120 gives 0, 80 gives (80 - 40) * 100 / 80 = 50, and 40 gives 100.
            int progress = ((closeHeight - ((int) animation.getAnimatedValue() - AUTO_DOWNLOAD_VIEW_CLOSE_HEIGHT)) * 100) / closeHeight;
            mAutoDownloadView.setAnimationUpdate(progress);
        });
        objectAnimator.start();
    }

    /**
     * 显示AutoDownloadView动画
     */
    private void showAutoDownloadViewAnimation() {
        // Skips the animation if the bar is already fully expanded.
        if (isAnimation || getTopByDownloadGuideLine(0) == AUTO_DOWNLOAD_VIEW_HEIGHT) return;
        isAnimation = true;
        int closeHeight = (AUTO_DOWNLOAD_VIEW_HEIGHT - AUTO_DOWNLOAD_VIEW_CLOSE_HEIGHT);
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(mDownloadViewGuideLine, "guidelineBegin", AUTO_DOWNLOAD_VIEW_CLOSE_HEIGHT, AUTO_DOWNLOAD_VIEW_HEIGHT).setDuration(300);
        objectAnimator.setInterpolator(mAnimationInterpolator);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isAnimation = false;
                mDownloadViewGuideLine.setGuidelineBegin(AUTO_DOWNLOAD_VIEW_HEIGHT);
                // The bar is fully expanded, so pull-to-refresh is turned back on.
                getAlbumTypeFragment(mCurrentPosition).setPullToRefreshEnable(true);
            }
        });
        objectAnimator.addUpdateListener(animation -> {
            if (mTabLayoutVisibility) {
                updateTabLayoutPositionY((int) animation.getAnimatedValue() + TABLAYOUT_HEIGHT);
            } else {
                updateTabLayoutPositionY((int) animation.getAnimatedValue());
            }
            // Same mapping as in dismissAutoDownloadViewAnimation, but running from 100 down to 0
            // as the bar expands.
            int progress = ((closeHeight - ((int) animation.getAnimatedValue() - AUTO_DOWNLOAD_VIEW_CLOSE_HEIGHT)) * 100) / closeHeight;
            mAutoDownloadView.setAnimationUpdate(progress);
        });
        objectAnimator.start();
    }

    /**
     * 获取动画过程中Tablayout的Top位置
     * @param topLayoutHeight 落后mDownloadViewGuideLine的高度
     */
    private int getTopByDownloadGuideLine(int topLayoutHeight) {
        // Adds an offset to the download guideline's position; for example, a bar at 120 dp plus a
        // tab height of 68 dp gives 188 dp for the expanded tab guideline.
        return topLayoutHeight + getGuideLineBegin(mDownloadViewGuideLine);
    }

    /**
     * 获取GuideLineBegin的值
     */
    private int getGuideLineBegin(Guideline guideLine) {
        // Reads the value last set on the guideline's layout params, so it reflects any
        // in-progress animation frame.
        return ((ConstraintLayout.LayoutParams) guideLine.getLayoutParams()).guideBegin;
    }

    /**
     * 更新TabLayout的位置
     */
    private void updateTabLayoutPositionY(int positionY) {
        mTabLayoutViewPagerGuideLine.setGuidelineBegin(positionY);
    }

}
