/*
 * Shows one pager page per repository type, each a pre-built AlbumTypeView, with a tab strip and
 * an auto-download banner stacked above the pager. The vertical layout is driven by two
 * guidelines: the download guideline's begin is the banner's bottom edge, and the tab guideline
 * sits one tab height below it when the tabs are expanded, or on it when they are collapsed or
 * gone. initData must run first, because nearly every other method reads the page list, the type
 * list or mCurrentPosition. Scroll callbacks from the pages animate the guidelines, and repository
 * events are routed to the page whose type matches.
 */
package com.melsatra.insta360.album.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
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

import com.melsatra.insta360.album.Album;
import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.album.R;
import com.melsatra.insta360.album.mvp.type.AlbumTypeView;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.repository.IWorkRepository;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Each page built in initData gets this view as its scroll listener, so scrolling inside any page
 * can collapse or expand the banner and tabs.
 */
public class AlbumFragmentSingleView extends FrameLayout implements AlbumTypeView.IScrollActionListener {

    /**
     * Converted to pixels once, when the class loads; the guideline math below works only in these
     * pixel values.
     */
    private static final int TABLAYOUT_HEIGHT = FrameworksSystemUtils.dp2px(68.0F);
    private static final int AUTO_DOWNLOAD_VIEW_HEIGHT = FrameworksSystemUtils.dp2px(120.0F);
    private static final int AUTO_DOWNLOAD_VIEW_CLOSE_HEIGHT = FrameworksSystemUtils.dp2px(40.0F);

    /**
     * Per-instance logger for this class, used only to trace tab unselect and reselect events.
     */
    private Logger sLogger = Logger.getLogger(this.getClass());

    private ScrollControlViewPager mViewPager;
    private TabLayout mTabLayout;

    private Guideline mDownloadViewGuideLine;
    private Guideline mTabLayoutViewPagerGuideLine;

    private AutoDownloadView mAutoDownloadView;

    private PathInterpolator mAnimationInterpolator;

    private IWorkRepository.Location mLocation;

    /**
     * Banner guideline begin saved when the banner is set GONE, either the full or the closed
     * height; 0 means none was saved, so the next show opens the banner at full height.
     */
    private int mLastDownloadViewGuideLineBegin = 0;

    /**
     * Records whether the tabs were collapsed when they were set GONE, so showing them again
     * restores the collapsed or expanded state.
     */
    private boolean isTabHideBeforeSetGone = false;

    /**
     * Pages in the same order as mTypes; index i of one list matches index i of the other, and of
     * the tab strip.
     */
    private List<AlbumTypeView> mAlbumTypeViewList = new ArrayList<>();
    private List<IWorkRepository.Type> mTypes = new ArrayList<>();
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the shared index in step with swipes; the tab listener below writes the same
            // field on tab changes.
            mCurrentPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private int mCurrentPosition = 0;

    /**
     * Visibilities last requested through updateTopViewVisibility, after its coercions; the scroll
     * handlers read these rather than the views, which may be collapsed yet VISIBLE.
     */
    private boolean mTabLayoutVisibility = false;
    private boolean mAutoDownloadVisibility = false;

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

    /**
     * Attaches the page layout and caches its parts; it does not load data, which waits for
     * initData.
     */
    private void initView() {
        // Inflated with no parent, so its root layout params are dropped; addView then uses
        // FrameLayout's default match_parent params, so the layout fills this view.
        ConstraintLayout view = (ConstraintLayout) LayoutInflater.from(getContext()).inflate(R.layout.fragment_album_single_page, null, false);
        mViewPager = view.findViewById(R.id.album_single_view_vp_container);
        mTabLayout = view.findViewById(R.id.album_single_view_tab_layout_tabs);
        mAutoDownloadView = view.findViewById(R.id.album_single_view_auto_download_view);
        mDownloadViewGuideLine = view.findViewById(R.id.auto_download_guideline);
        mTabLayoutViewPagerGuideLine = view.findViewById(R.id.tab_view_pager_guideline);
        addView(view);

        initPathInterpolator();
    }

    /**
     * Builds every page at once, in the order of types, and wires the pager, tabs and banner; it
     * expects a non-empty list, since tab 0 is selected right after setup.
     */
    public void initData(IWorkRepository.Location location, List<IWorkRepository.Type> types, int sort, boolean showCheckBox, boolean isShowTimeHeader, boolean isAlbumSingle, IOnAlbumFragmentSingleViewActionListener albumFragmentSingleViewActionListener,
                         AlbumTypeView.IAlbumTypeViewDependency dependency, AlbumTypeView.IDataItemSelectedListener dataItemSelectedListener, AutoDownloadView.IAutoDownloadClickCallback clickCallback) {
        mTypes = types;
        mLocation = location;
        for (IWorkRepository.Type type : types) {
            AlbumTypeView albumTypeView = new AlbumTypeView(getContext());
            albumTypeView.init(location, type, sort, showCheckBox, isShowTimeHeader, isAlbumSingle, dependency, this, dataItemSelectedListener);
            mAlbumTypeViewList.add(albumTypeView);
        }

        // Serves the pre-built pages: instantiateItem re-adds the same view each time and
        // destroyItem only detaches it, so a page keeps its state across detach and reattach.
        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                container.addView(mAlbumTypeViewList.get(position));
                return mAlbumTypeViewList.get(position);
            }

            @Override
            public int getCount() {
                return mAlbumTypeViewList.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        };
        // Keeps pages within three positions of the current one attached, so with four or fewer
        // types no page is ever detached.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.addOnPageChangeListener(onPageChangeListener);
        // Adding a page change listener does not report the page already showing, so position 0 is
        // pushed through by hand.
        onPageChangeListener.onPageSelected(0);

        // The adapter supplies no page titles: each tab gets its icon and its word below.
        mTabLayout.setupWithViewPager(mViewPager);
        // This runs before the tab listener is added, so the action listener is not told about the
        // initial tab.
        mTabLayout.getTabAt(mCurrentPosition).select();
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mCurrentPosition = tab.getPosition();
                // The listener is notified on each tab change, which with setupWithViewPager
                // includes swipes, then the new page refreshes its selected works.
                albumFragmentSingleViewActionListener.onTabSelect(mCurrentPosition);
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

        // The host style chooses between the two icon sets; any style other than GO gets the black
        // selectors.
        IAlbumDependency.Style style = Album.getInstance().getDependency().getStyle();

        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            if (tab == null) {
                // Returning here ends initData, so the banner callback and the visibility setup
                // below would not run either.
                return;
            }
            // Tab i belongs to mTypes.get(i), since the tab count equals the adapter count, which
            // equals the type count.
            switch (mTypes.get(i)) {
                // ALL and REMAIN share one icon and label, and both are tagged REMAIN; types not
                // listed here keep a tab with no icon or text.
                case REMAIN:
                case ALL:
                    if (style == IAlbumDependency.Style.GO) {
                        tab.setIcon(R.drawable.album_type_tab_all_icon_selector).setText(R.string.album_type_all).setTag(IWorkRepository.Type.REMAIN);
                    } else {
                        tab.setIcon(R.drawable.album_type_tab_all_icon_selector_black).setText(R.string.album_type_all).setTag(IWorkRepository.Type.REMAIN);
                    }
                    break;
                case STAR:
                    if (style == IAlbumDependency.Style.GO) {
                        tab.setIcon(R.drawable.album_type_tab_star_icon_selector).setText(R.string.album_type_star).setTag(IWorkRepository.Type.STAR);
                    } else {
                        tab.setIcon(R.drawable.album_type_tab_star_icon_selector_black).setText(R.string.album_type_star).setTag(IWorkRepository.Type.STAR);
                    }
                    break;
                case PHOTO:
                    if (style == IAlbumDependency.Style.GO) {
                        tab.setIcon(R.drawable.album_type_tab_photo_icon_selector).setText(R.string.album_type_photo).setTag(IWorkRepository.Type.PHOTO);
                    } else {
                        tab.setIcon(R.drawable.album_type_tab_photo_icon_selector_black).setText(R.string.album_type_photo).setTag(IWorkRepository.Type.PHOTO);
                    }
                    break;
                case VIDEO:
                    if (style == IAlbumDependency.Style.GO) {
                        tab.setIcon(R.drawable.album_type_tab_video_icon_selector).setText(R.string.album_type_video).setTag(IWorkRepository.Type.VIDEO);
                    } else {
                        tab.setIcon(R.drawable.album_type_tab_video_icon_selector_black).setText(R.string.album_type_video).setTag(IWorkRepository.Type.VIDEO);
                    }
                    break;
            }
        }

        mAutoDownloadView.setAutoDownloadCallback(clickCallback);
        // Starts with the banner hidden and the tabs requested visible; the tabs still end up GONE
        // when there is only one type.
        updateTopViewVisibility(View.GONE, View.VISIBLE);
    }

    /**
     * Releases each page; the list is kept, so the pages stay reachable after this call.
     */
    public void destroy() {
        if (mAlbumTypeViewList != null && mAlbumTypeViewList.size() > 0) {
            for (AlbumTypeView albumTypeView : mAlbumTypeViewList) {
                albumTypeView.destroy();
            }
        }
    }

    public AlbumTypeView getAlbumTypeFragment(int position) {
        // Positions at or past the end give null rather than throwing; callers such as
        // forceNotifyDataSetChange rely on this.
        if (position < mAlbumTypeViewList.size()) {
            return mAlbumTypeViewList.get(position);
        }
        return null;
    }

    public AlbumTypeView getCurrentAlbumTypeFragment() {
        return getAlbumTypeFragment(mCurrentPosition);
    }

    public IWorkRepository.Type getCurrentAlbumType() {
        return mTypes.get(mCurrentPosition);
    }

    public void allSelect() {
        getCurrentAlbumTypeFragment().allSelect();
    }

    public void forceNotifyDataSetChange() {
        if (getCurrentAlbumTypeFragment() != null) {
            getCurrentAlbumTypeFragment().forceNotifyDataSetChange();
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

    public void addSelectedDataItem(int pos) {
        getCurrentAlbumTypeFragment().addSelectedDataItem(pos);
    }

    /**
     * Applied to every page, not only the current one, so switching tabs shows the same selection
     * mode.
     */
    public void updateSelectModes(boolean isSelectMode) {
        for (AlbumTypeView fragment : mAlbumTypeViewList) {
            fragment.updateSelectMode(isSelectMode);
        }
    }

    /**
     * Looks up the first index of the type, so with a duplicate type only the earlier page
     * receives repository events.
     */
    private AlbumTypeView getAlbumTypeView(IWorkRepository.Type type) {
        if (mTypes.indexOf(type) != -1) {
            return getAlbumTypeFragment(mTypes.indexOf(type));
        } else {
            return null;
        }
    }

    /**
     * Events for a type that has no page here are dropped without error.
     */
    public void onWorksChanged(IWorkRepository.Type type, IWork work) {
        AlbumTypeView albumTypeView = getAlbumTypeView(type);
        if (albumTypeView != null) {
            albumTypeView.onWorksChanged(work);
        }
    }

    public void onWorksAdd(IWorkRepository.Type type, List<IWork> works) {
        AlbumTypeView albumTypeView = getAlbumTypeView(type);
        if (albumTypeView != null) {
            albumTypeView.onWorksAdd(works);
        }
    }

    public void onWorksRemove(IWorkRepository.Type type, List<IWork> works) {
        AlbumTypeView albumTypeView = getAlbumTypeView(type);
        if (albumTypeView != null) {
            albumTypeView.onWorksRemove(works);
        }
    }

    public void onRefreshResult() {
        for (AlbumTypeView albumTypeView : mAlbumTypeViewList) {
            albumTypeView.updateRefreshResult();
        }
    }

    /**
     * Before locking the pager it snaps it to the current page, using the screen width as the page
     * width; for example page 2 on a 1080 px screen scrolls to x = 2160, so a half-swiped pager is
     * not left between pages.
     */
    public void setViewPagerScrollEnable(boolean enable) {
        if (!enable) {
            int scrollX = mCurrentPosition * FrameworksSystemUtils.getScreenSize()[0];
            mViewPager.scrollTo(scrollX, 0);
        }
        mViewPager.setEnableScroll(enable);
    }

    /**
     * Applies the requested visibilities, first moving the banner guideline and then the tab
     * guideline, which reads the banner's new position; swapping these steps would place the tabs
     * against the old banner edge.
     */
    public void updateTopViewVisibility(int autoDownloadViewVisibility, int tabLayoutViewVisibility) {
        // The banner is never shown with a recycle-bin page, and the tabs are never shown for a
        // single type.
        if (autoDownloadViewVisibility == View.VISIBLE && mTypes.contains(IWorkRepository.Type.RECYCLE_BIN))
            autoDownloadViewVisibility = View.GONE;
        if (tabLayoutViewVisibility == View.VISIBLE && mTypes.size() <= 1) tabLayoutViewVisibility = View.GONE;

        // When both views already have the requested visibility, the guidelines are left alone,
        // but the two flags below are still updated.
        if (!(mAutoDownloadView.getVisibility() == autoDownloadViewVisibility && mTabLayout.getVisibility() == tabLayoutViewVisibility)) {
            // Measured before the banner guideline moves: true when the tabs are not exactly one
            // tab height below the banner, meaning collapsed or mid-animation.
            boolean isHidePreTab = getGuideLineBegin(mTabLayoutViewPagerGuideLine) - getTopByDownloadGuideLine(0) != TABLAYOUT_HEIGHT;
            if (autoDownloadViewVisibility == View.GONE) {
                if (mAutoDownloadView.getVisibility() != View.GONE) {
                    // Saves the banner's current begin, full or closed height, before it is
                    // zeroed, so showing it again restores that state.
                    mLastDownloadViewGuideLineBegin = getTopByDownloadGuideLine(0);
                }
                mAutoDownloadView.setVisibility(autoDownloadViewVisibility);
                mDownloadViewGuideLine.setGuidelineBegin(0);
            } else if (mAutoDownloadView.getVisibility() == View.GONE) {
                mAutoDownloadView.setVisibility(autoDownloadViewVisibility);
                // With nothing saved, the banner opens at full height and its animation progress
                // is reset to 0, the fully open state.
                if (mLastDownloadViewGuideLineBegin == 0) {
                    mDownloadViewGuideLine.setGuidelineBegin(AUTO_DOWNLOAD_VIEW_HEIGHT);
                    mAutoDownloadView.setAnimationUpdate(0);
                } else {
                    mDownloadViewGuideLine.setGuidelineBegin(mLastDownloadViewGuideLineBegin);
                }
            }

            if (tabLayoutViewVisibility == View.GONE) {
                if (mTabLayout.getVisibility() != View.GONE) {
                    isTabHideBeforeSetGone = isHidePreTab;
                }
                mTabLayout.setVisibility(tabLayoutViewVisibility);
                // With the tabs gone, the pager's top guideline sits directly on the banner's
                // bottom edge.
                mTabLayoutViewPagerGuideLine.setGuidelineBegin(getTopByDownloadGuideLine(0));
            } else {
                mTabLayout.setVisibility(tabLayoutViewVisibility);
                // Restores the tabs to the state saved when they went GONE: on the banner edge if
                // collapsed, otherwise one tab height below it.
                updateTabLayoutPositionY(getTopByDownloadGuideLine(isTabHideBeforeSetGone ? 0 : TABLAYOUT_HEIGHT));
            }
        }

        mAutoDownloadVisibility = autoDownloadViewVisibility == View.VISIBLE;
        mTabLayoutVisibility = tabLayoutViewVisibility == View.VISIBLE;
    }

    public void updateAutoDownloadUI(int speed, int downloadedCount, int remainCount, long remainSize) {
        mAutoDownloadView.updateData(speed, downloadedCount, remainCount, remainSize);
    }

    public void updateAutoDownloadUIPauseState(boolean isPause) {
        mAutoDownloadView.updatePauseState(isPause);
    }

    public void setPullToRefreshEnable(boolean isEnable) {
        if (getAlbumTypeFragment(mCurrentPosition) != null) {
            getAlbumTypeFragment(mCurrentPosition).setPullToRefreshEnable(isEnable);
        }
    }

    public void showAllRefresh() {
        for (AlbumTypeView albumTypeView : mAlbumTypeViewList) {
            albumTypeView.showRefreshView();
        }
    }

    @Override
    public void onScrollDownListener() {
        // On scroll down, collapsed tabs are revealed first; the banner reopens only after that,
        // and only when the page's list is scrolled to the top.
        if (mTabLayoutVisibility && getGuideLineBegin(mTabLayoutViewPagerGuideLine) == getTopByDownloadGuideLine(0)) {
            showTabLayoutAnimation();
        } else if (mAutoDownloadVisibility && getAlbumTypeFragment(mCurrentPosition).getRecyclerScrollY() == 0) {
            showAutoDownloadViewAnimation();
        }
    }

    private void initPathInterpolator() {
        Path path = new Path();
        path.moveTo(0, 0);
        // A cubic Bezier from (0,0) to (1,1) with flat ends, giving an ease-in-out curve used by
        // all four animations.
        path.cubicTo(0.76f, 0.0f, 0.24f, 1.0f, 1.0f, 1.0f);
        mAnimationInterpolator = new PathInterpolator(path);
    }

    @Override
    public void onScrollUpListener() {
        // On scroll up the order is reversed: a fully open banner shrinks first, and the tabs
        // collapse only once it is no longer at full height.
        if (mAutoDownloadVisibility && getTopByDownloadGuideLine(0) == AUTO_DOWNLOAD_VIEW_HEIGHT) {
            dismissAutoDownloadViewAnimation();
        } else if (mTabLayoutVisibility) {
            dismissTabLayoutAnimation();
        }
    }

    /**
     * Shared by all four animations, so only one runs at a time; a request that arrives while one
     * runs is dropped, not queued.
     */
    private boolean isAnimation = false;

    private void showTabLayoutAnimation() {
        // The animation always starts from the collapsed position, and it is skipped when the tabs
        // are already fully expanded.
        if (!isAnimation && getGuideLineBegin(mTabLayoutViewPagerGuideLine) != getTopByDownloadGuideLine(TABLAYOUT_HEIGHT)) {
            isAnimation = true;
            // ObjectAnimator drives the guideline through its setGuidelineBegin setter, so each
            // frame moves the tabs and the pager top together.
            ValueAnimator valueAnimator = ObjectAnimator.ofInt(mTabLayoutViewPagerGuideLine, "guidelineBegin",
                    new int[]{getTopByDownloadGuideLine(0), getTopByDownloadGuideLine(TABLAYOUT_HEIGHT)});
            valueAnimator.setDuration(300);
            valueAnimator.setInterpolator(mAnimationInterpolator);
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    isAnimation = false;
                    // The final position is set again in case the last animated frame did not land
                    // on the end value.
                    updateTabLayoutPositionY(getTopByDownloadGuideLine(TABLAYOUT_HEIGHT));
                    // While the banner is shown, pull-to-refresh is switched on by the banner's
                    // own show animation instead.
                    if (!mAutoDownloadVisibility)
                        getAlbumTypeFragment(mCurrentPosition).setPullToRefreshEnable(true);
                }
            });
            valueAnimator.start();
        }
    }

    private void dismissTabLayoutAnimation() {
        if (!isAnimation && getGuideLineBegin(mTabLayoutViewPagerGuideLine) != getTopByDownloadGuideLine(0)) {
            isAnimation = true;
            ValueAnimator valueAnimator = ObjectAnimator.ofInt(mTabLayoutViewPagerGuideLine, "guidelineBegin",
                    new int[]{getTopByDownloadGuideLine(TABLAYOUT_HEIGHT), getTopByDownloadGuideLine(0)});
            valueAnimator.setDuration(300);
            valueAnimator.setInterpolator(mAnimationInterpolator);
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    isAnimation = false;
                    updateTabLayoutPositionY(getTopByDownloadGuideLine(0));
                    // With the tabs collapsed, pull-to-refresh stays off until one of the show
                    // animations switches it back on.
                    getAlbumTypeFragment(mCurrentPosition).setPullToRefreshEnable(false);
                }
            });
            valueAnimator.start();
        }
    }

    private void dismissAutoDownloadViewAnimation() {
        // The animation always starts at the full banner height and is skipped when the banner is
        // already closed.
        if (!isAnimation && getTopByDownloadGuideLine(0) != AUTO_DOWNLOAD_VIEW_CLOSE_HEIGHT) {
            isAnimation = true;
            // Range the banner guideline travels; with a density of 1 this is 120 - 40 = 80 px.
            int max = AUTO_DOWNLOAD_VIEW_HEIGHT - AUTO_DOWNLOAD_VIEW_CLOSE_HEIGHT;

            ValueAnimator valueAnimator = ObjectAnimator.ofInt(mDownloadViewGuideLine, "guidelineBegin",
                    new int[]{AUTO_DOWNLOAD_VIEW_HEIGHT, AUTO_DOWNLOAD_VIEW_CLOSE_HEIGHT});
            valueAnimator.setDuration(300);
            valueAnimator.setInterpolator(mAnimationInterpolator);
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    isAnimation = false;
                    mDownloadViewGuideLine.setGuidelineBegin(AUTO_DOWNLOAD_VIEW_CLOSE_HEIGHT);
                    getAlbumTypeFragment(mCurrentPosition).setPullToRefreshEnable(false);
                }
            });

            valueAnimator.addUpdateListener(animation -> {
                // Moves the tab guideline with the banner on each frame, one tab height lower when
                // the tabs are visible, so no gap opens between banner and tabs.
                if (mTabLayoutVisibility)
                    updateTabLayoutPositionY((Integer) animation.getAnimatedValue() + TABLAYOUT_HEIGHT);
                else
                    updateTabLayoutPositionY((Integer) animation.getAnimatedValue());

                // percentage of the collapse, 0 when fully open and 100 when closed
                int progress = (max - ((Integer) animation.getAnimatedValue() - AUTO_DOWNLOAD_VIEW_CLOSE_HEIGHT)) * 100 / max;
                mAutoDownloadView.setAnimationUpdate(progress);
            });
            valueAnimator.start();
        }
    }

    private void showAutoDownloadViewAnimation() {
        // Starts from the closed height and is skipped when the banner is already fully open.
        if (!isAnimation && getTopByDownloadGuideLine(0) != AUTO_DOWNLOAD_VIEW_HEIGHT) {
            isAnimation = true;
            int max = AUTO_DOWNLOAD_VIEW_HEIGHT - AUTO_DOWNLOAD_VIEW_CLOSE_HEIGHT;
            ValueAnimator valueAnimator = ObjectAnimator.ofInt(mDownloadViewGuideLine, "guidelineBegin",
                    new int[]{AUTO_DOWNLOAD_VIEW_CLOSE_HEIGHT, AUTO_DOWNLOAD_VIEW_HEIGHT});
            valueAnimator.setDuration(300);
            valueAnimator.setInterpolator(mAnimationInterpolator);
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    isAnimation = false;
                    mDownloadViewGuideLine.setGuidelineBegin(AUTO_DOWNLOAD_VIEW_HEIGHT);
                    // A fully open banner implies the page is at the top, so pull-to-refresh is
                    // switched back on.
                    getAlbumTypeFragment(mCurrentPosition).setPullToRefreshEnable(true);
                }
            });
            valueAnimator.addUpdateListener(animation -> {
                if (mTabLayoutVisibility)
                    updateTabLayoutPositionY((Integer) animation.getAnimatedValue() + TABLAYOUT_HEIGHT);
                else
                    updateTabLayoutPositionY((Integer) animation.getAnimatedValue());

                // Worked example at density 1: max is 80, so an animated value of 80 gives (80 -
                // 40) * 100 / 80 = 50, halfway between closed and open.
                int progress = (max - ((Integer) animation.getAnimatedValue() - AUTO_DOWNLOAD_VIEW_CLOSE_HEIGHT)) * 100 / max;
                mAutoDownloadView.setAnimationUpdate(progress);
            });
            valueAnimator.start();
        }
    }

    /**
     * Offset measured from the banner's bottom edge; for example a tab height of 68 with the
     * banner closed at 40 gives 108 at density 1.
     */
    private int getTopByDownloadGuideLine(int top) {
        return top + getGuideLineBegin(mDownloadViewGuideLine);
    }

    private int getGuideLineBegin(Guideline guideline) {
        // Reads the begin value stored in the layout params, which reflects the last
        // setGuidelineBegin at once, even during an animation and before any layout pass.
        return ((ConstraintLayout.LayoutParams) guideline.getLayoutParams()).guideBegin;
    }

    private void updateTabLayoutPositionY(int begin) {
        mTabLayoutViewPagerGuideLine.setGuidelineBegin(begin);
    }

    /**
     * Told the tab index on each tab change, so the host can react to the album type now shown.
     */
    public interface IOnAlbumFragmentSingleViewActionListener {
        void onTabSelect(int position);
    }
}
