/*
 * Pager adapter that splits a list of sticker tabs into pages of a fixed size. The constructor
 * pads each tab's list of resource ids with -1 up to a multiple of 8 and makes one StickerPageBean
 * for every 8 entries, so pager positions run tab by tab in order. Each page is a non-scrolling
 * 4-column RecyclerView run by a GridAdapter, which reads the selection back through isSelected. A
 * tap travels from GridAdapter's listener to setSelected and on to the outside listener. The
 * remaining helpers map between pager positions, tab indexes and page-within-tab.
 */
package com.melsatra.insta360.editor.single.player.sticker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.melsatra.insta360.editor.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;

import java.util.ArrayList;
import java.util.List;

public class StickerAdapter extends PagerAdapter {

    private List<StickerPageBean> mSortedStickerList;
    /**
     * Keyed by pager position, so destroyItem can find the view it must remove.
     */
    private SparseArrayCompat<RecyclerView> mRecyclerViewCache;
    private int mSelectedPositionInTab;
    private int mSelectedTabIndex;
    private GridAdapter.IOnItemClickListener mOnItemClickListener;

    public StickerAdapter(List<List<Integer>> stickerList) {
        mSortedStickerList = sortDataSourceList(stickerList);
        mRecyclerViewCache = new SparseArrayCompat<>();
        // -1 means nothing is selected, so isSelected matches no real cell.
        mSelectedTabIndex = -1;
        mSelectedPositionInTab = -1;
    }

    public void setOnItemClickListener(GridAdapter.IOnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setSelected(int selectedTabIndex, int selectedPositionInTab) {
        mSelectedTabIndex = selectedTabIndex;
        mSelectedPositionInTab = selectedPositionInTab;
        // Because getItemPosition returns POSITION_NONE, this makes the pager rebuild its pages,
        // so every grid redraws its highlight.
        notifyDataSetChanged();
    }

    public boolean isSelected(int tabIndex, int positionInTab) {
        return mSelectedTabIndex == tabIndex && mSelectedPositionInTab == positionInTab;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        RecyclerView recyclerView = (RecyclerView) LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.recyclerview_item_sticker_grid, null);
        // 4 columns by 2 rows hold the 8 cells of a page, and scrolling is off in both directions
        // so the grid stays fixed.
        GridLayoutManager layoutManager = new GridLayoutManager(FrameworksApplication.getInstance(), 4, RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        GridAdapter gridAdapter = new GridAdapter(this, mSortedStickerList.get(position));
        gridAdapter.setOnItemClickListener(new GridAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int selectedTabIndex, int selectedPositionInTab, List<Integer> stickerList) {
                setSelected(selectedTabIndex, selectedPositionInTab);
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(selectedTabIndex, selectedPositionInTab, stickerList);
                }
            }
        });
        recyclerView.setAdapter(gridAdapter);
        // Cached here so that destroyItem can remove the same view from the container.
        mRecyclerViewCache.put(position, recyclerView);
        container.addView(recyclerView);
        return recyclerView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        RecyclerView recyclerView = mRecyclerViewCache.get(position);
        mRecyclerViewCache.remove(position);
        container.removeView(recyclerView);
    }

    @Override
    public int getCount() {
        return mSortedStickerList.size();
    }

    /**
     * 根据position获取当前页在tab中的页index，以及所在tab总共页数
     * @param position
     * @return {currentPageIndex, pageCount}
     */
    public int[] getPageLocationByPosition(int position) {
        // Counts every page in the same tab and takes the first one as startIndex; with tabs of 2
        // and 3 pages, position 3 is in tab 1, startIndex is 2, and the result is {1, 3}.
        int tabIndex = mSortedStickerList.get(position).mTabIndex;
        int startIndex = -1;
        int pageCount = 0;
        for (int i = 0; i < mSortedStickerList.size(); i++) {
            if (mSortedStickerList.get(i).mTabIndex == tabIndex) {
                if (startIndex < 0) {
                    startIndex = i;
                }
                pageCount++;
            }
        }
        return new int[]{position - startIndex, pageCount};
    }

    /**
     * 根据tabIndex获取相应tab的第一页的position
     * @param tabIndex
     * @return position
     */
    public int getPositonByTabIndex(int tabIndex) {
        // Returns the first page of the tab, or 0 if no page carries that index, as with a tab
        // whose list was empty and so produced no pages.
        for (int i = 0; i < mSortedStickerList.size(); i++) {
            if (mSortedStickerList.get(i).mTabIndex == tabIndex) {
                return i;
            }
        }
        return 0;
    }

    public int getTabIndexByPositon(int position) {
        return mSortedStickerList.get(position).mTabIndex;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and re-create each page on every
        // notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is its RecyclerView, as instantiateItem returns it.
        return view == object;
    }

    private List<StickerPageBean> sortDataSourceList(List<List<Integer>> origList) {
        List<StickerPageBean> stickerList = new ArrayList<>();
        for (int tabIndex = 0; tabIndex < origList.size(); tabIndex++) {
            ArrayList<Integer> fullList = fillUnfullList(origList.get(tabIndex));
            // A tab of 10 stickers is padded to 16 and gives 2 pages, and all pages of one tab
            // share the same list.
            for (int positionInTab = 0; positionInTab < fullList.size() / 8; positionInTab++) {
                StickerPageBean bean = new StickerPageBean();
                bean.mTabIndex = tabIndex;
                bean.mPageIndexInTab = positionInTab;
                bean.mStickerListByTab = fullList;
                stickerList.add(bean);
            }
        }
        return stickerList;
    }

    /**
     * Copies the list so padding leaves the caller's list unchanged; 10 entries get six -1 values
     * added, and an empty list stays empty.
     */
    private ArrayList<Integer> fillUnfullList(List<Integer> stickerList) {
        ArrayList<Integer> arrayList = new ArrayList<>();
        for (int i = 0; i < stickerList.size(); i++) {
            arrayList.add(stickerList.get(i));
        }
        while (arrayList.size() % 8 != 0) {
            arrayList.add(-1);
        }
        return arrayList;
    }


    /**
     * The tab's full padded list, the tab's index and this page's index within the tab are all
     * that GridAdapter needs to lay out a page.
     */
    class StickerPageBean {
        List<Integer> mStickerListByTab;
        int mTabIndex;
        int mPageIndexInTab;
    }
}
