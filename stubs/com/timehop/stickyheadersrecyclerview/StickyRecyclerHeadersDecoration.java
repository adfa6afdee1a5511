/* Stand-in for the sticky-headers library's item decoration, on AndroidX RecyclerView (vertical lists and grids): it leaves room above the first row of each header group, draws each group's header there, and keeps the header of the topmost group pinned at the top until the next group's header pushes it up. */
package com.timehop.stickyheadersrecyclerview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class StickyRecyclerHeadersDecoration extends RecyclerView.ItemDecoration {

    private final StickyRecyclerHeadersAdapter mAdapter;
    private final Map<Long, RecyclerView.ViewHolder> mHeaders = new HashMap<>();

    public StickyRecyclerHeadersDecoration(StickyRecyclerHeadersAdapter adapter) {
        mAdapter = adapter;
    }

    /** Drops the cached header views, so they are created and bound again. */
    public void invalidateHeaders() {
        mHeaders.clear();
    }

    /**
     * Only top-to-bottom vertical layouts are handled here; the library's decoration also reads
     * the layout's orientation and reverse flag and puts the offset on the left or bottom instead.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, 0);
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || position >= mAdapter.getItemCount()) {
            return;
        }
        // Unlike the library, which gives the offset only to the item where the header id changes,
        // here every item in that item's row gets it, found through getItemIndexInRow. For
        // example, in a 3-column grid whose group starts at 3, position 4 has index 1, so rowStart
        // gives 3, and positions 3, 4 and 5 all get the header height.
        if (startsGroup(rowStart(position))) {
            outRect.top = getHeader(parent, position).getHeight();
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        Set<Long> drawn = new HashSet<>();
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= mAdapter.getItemCount()) {
                continue;
            }
            long id = mAdapter.getHeaderId(position);
            if (id < 0 || drawn.contains(id)) {
                continue;
            }
            boolean sticky = drawn.isEmpty();
            if (!sticky && !startsGroup(rowStart(position))) {
                continue;
            }
            View header = getHeader(parent, position);
            int top = child.getTop() + (int) child.getTranslationY() - header.getHeight();
            if (sticky) {
                top = Math.max(parent.getPaddingTop(), top);
                int nextTop = nextHeaderTop(parent, i, id);
                if (nextTop != Integer.MAX_VALUE) {
                    top = Math.min(top, nextTop - header.getHeight());
                }
            }
            canvas.save();
            canvas.translate(parent.getPaddingLeft(), top);
            header.draw(canvas);
            canvas.restore();
            drawn.add(id);
        }
    }

    /** Top of the first header below child i that belongs to another group, or MAX_VALUE. */
    private int nextHeaderTop(RecyclerView parent, int from, long id) {
        for (int i = from + 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= mAdapter.getItemCount()) {
                continue;
            }
            long nextId = mAdapter.getHeaderId(position);
            if (nextId >= 0 && nextId != id && startsGroup(rowStart(position))) {
                return child.getTop() + (int) child.getTranslationY() - getHeader(parent, position).getHeight();
            }
        }
        return Integer.MAX_VALUE;
    }

    private int rowStart(int position) {
        return Math.max(0, position - mAdapter.getItemIndexInRow(position));
    }

    /** A position starts a header group when it has a header and the one before has another id. */
    private boolean startsGroup(int position) {
        long id = mAdapter.getHeaderId(position);
        if (id < 0) {
            return false;
        }
        return position == 0 || mAdapter.getHeaderId(position - 1) != id;
    }

    @SuppressWarnings("unchecked")
    private View getHeader(RecyclerView parent, int position) {
        long id = mAdapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = mHeaders.get(id);
        if (holder == null) {
            holder = mAdapter.onCreateHeaderViewHolder(parent);
            mAdapter.onBindHeaderViewHolder(holder, position);
            View header = holder.itemView;
            int width = parent.getWidth() > 0 ? parent.getWidth() : parent.getMeasuredWidth();
            int widthSpec = View.MeasureSpec.makeMeasureSpec(
                    Math.max(0, width - parent.getPaddingLeft() - parent.getPaddingRight()), View.MeasureSpec.EXACTLY);
            ViewGroup.LayoutParams lp = header.getLayoutParams();
            int heightSpec = lp != null && lp.height >= 0
                    ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            header.measure(widthSpec, heightSpec);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            mHeaders.put(id, holder);
        }
        return holder.itemView;
    }
}
