/*
 * Adds equal-size gaps between the items of a grid RecyclerView by filling the offset rect for
 * each item from its column index. The column count comes from the constructor when it is
 * positive, otherwise from the attached GridLayoutManager or StaggeredGridLayoutManager. Each
 * item's left and right offsets are shares of the spacing, sized so that every pair of neighbours
 * ends up exactly one spacing apart. An optional outer margin also pads the outer edges and the
 * top of the first row.
 */
package com.melsatra.insta360.editor.utils.recyclerview.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * RecyclerView的网格布局中通用的分隔线<br/>
 * 自适应StaggeredGridLayoutManager与mSpanCount没有设置或不正确的情况，但仍需要传StaggeredGridLayoutManager的mSpanCount进来
 */
public class DividerGrid extends RecyclerView.ItemDecoration {
    //分割线大小
    private int mSpacing;
    //是否包含边缘的分割线
    private boolean mIncludeEdge;
    //GridLayoutManager中spanCount参数；一屏中的列数
    private int mSpanCount;

    /**
     * @param spacing int 小间隙分割线的大小(也就是Item间的间隔)
     * @param includeEdge boolean 是否包含边缘的分割线
     */
    public DividerGrid(int spacing, boolean includeEdge) {
        this.mSpacing = spacing;
        this.mIncludeEdge = includeEdge;
    }

    /**
     * @param spacing int 小间隙分割线的大小(也就是Item间的间隔)
     * @param includeEdge boolean 是否包含边缘的分割线
     * @param StaggeredGridlayoutSpanCount StaggeredGridLayoutManager  mSpanCount = SpanCount;
     */
    public DividerGrid(int spacing, boolean includeEdge, int StaggeredGridlayoutSpanCount) {
        // The two-argument constructor leaves the stored count at 0, so the count is then read
        // from the layout manager on every call.
        this(spacing, includeEdge);
        this.mSpanCount = StaggeredGridlayoutSpanCount;
    }

    /**
     * 获取列数<br/>
     * 判断当前的layoutManager是否为GridLayoutManager<br/>
     * 是的话，那么强转，然后获取列数，不是的话就是瀑布流
     * @param parent RecyclerView
     * @return mSpanCount 列数
     */
    private int getSpanCount(RecyclerView parent){
        // A positive count passed in the constructor always wins over the layout manager. With
        // neither grid manager present, -1 is returned.
        if (mSpanCount > 0){
            return mSpanCount;
        }else{
            int spanCount = -1;
            RecyclerView.LayoutManager layoutManager = parent.getLayoutManager ();
            if (layoutManager instanceof GridLayoutManager) {
                spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount ();
            }
            return spanCount;
        }

    }

    /**
     * 获取Item的偏移
     * @param outRect outRect
     * @param view view
     * @param parent parent
     * @param state state
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        //这个View的位置
        int position = parent.getChildAdapterPosition(view);
        int spanCount = getSpanCount(parent);
        // Item positions fill rows from left to right, so the column is the position modulo the
        // column count.
        int column = position % spanCount;
        if (mIncludeEdge) {
            //应该是spacing-（position%SpanCount）*spacing/SpanCount
            outRect.left = mSpacing - column * mSpacing / spanCount;
            outRect.right = (column + 1) * mSpacing / spanCount;
            //只有第一行设顶间隔
            if (position < spanCount) {
                // Later rows get their top gap from the bottom offset of the row above.
                outRect.top = mSpacing;
            }
            //设置底间隔
            outRect.bottom = mSpacing;
        } else {
            //长度=列数*列宽，其中列宽包括间隔与内容
            //左间隔=position%SpanCount*间隔+position%SpanCount*内容
            //这里很容易搞错，因为position是从0开始的就记在脑子里
            outRect.left = column * mSpacing / spanCount;
            outRect.right = mSpacing - (column + 1) * mSpacing / spanCount;
            //设置底间隔
            outRect.bottom = mSpacing;
        }
    }
}
