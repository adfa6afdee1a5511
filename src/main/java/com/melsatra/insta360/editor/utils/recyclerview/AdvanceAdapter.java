/*
 * Base RecyclerView adapter that wraps subclass content rows with an optional header row at view
 * position 0 and an optional footer row at the end, and tracks item selection. Subclasses supply
 * the content count, holders and binding in content positions; the final overrides shift between
 * view and content positions. transToViewPosition and transToContentPosition convert for callers,
 * using POSITION_HEADER and POSITION_FOOTER for the extra rows. Selections are stored by view
 * position in selectionFlags and, in multiple mode, in orderedSelections with their pick order.
 * SelectionOrderHandleObserver shifts both when rows are inserted or removed.
 */
package com.melsatra.insta360.editor.utils.recyclerview;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insbase.arlog.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class AdvanceAdapter<T extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<T>
        implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Reserved view types; getContentViewType overrides must not return -1 or -2 or content rows
     * would be built as header or footer.
     */
    private static final int HEADER_VIEW_TYPE = -1;
    private static final int FOOTER_VIEW_TYPE = -2;

    public static final int POSITION_HEADER = -1;
    public static final int POSITION_FOOTER = -2;
    public static final int SELECTION_NONE = 0;
    public static final int SELECTION_SINGLE = 1;
    public static final int SELECTION_MULTIPLE = 2;

    /**
     * Bound to the constructing thread's Looper, so the constructor must run on a thread that has
     * one.
     */
    private Handler handler;
    private boolean itemClickable;
    private int selectionMode;
    private boolean createHeader;
    private boolean createFooter;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private OnSelectionChangeListener onSelectionChangeListener;
    /**
     * Keyed by view position, header offset included; toggleSelection can leave false entries
     * here, so readers check the value.
     */
    private SparseBooleanArray selectionFlags;
    /**
     * Maps view position to its 0-based pick order; insertion order of the map matches that order.
     */
    private LinkedHashMap<Integer, Integer> orderedSelections;

    public AdvanceAdapter(boolean createHeader, boolean createFooter, int selectionMode) {
        this.handler = new Handler(Looper.myLooper());

        this.itemClickable = true;

        this.selectionFlags = new SparseBooleanArray();
        this.orderedSelections = new LinkedHashMap<>();

        this.createHeader = createHeader;
        this.createFooter = createFooter;
        this.selectionMode = selectionMode;

        this.registerAdapterDataObserver(new SelectionOrderHandleObserver());
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public void setOnSelectionChangeListener(OnSelectionChangeListener onSelectionChangeListener) {
        this.onSelectionChangeListener = onSelectionChangeListener;
    }

    public void setItemClickable(boolean itemClickable) {
        this.itemClickable = itemClickable;
    }

    /**
     * Runs later on the handler's thread and passes a null View with the converted view position,
     * while onClick passes content positions.
     */
    public void performClick(final int position) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (onItemClickListener != null && itemClickable) {
                    onItemClickListener.onItemClick(null, transToViewPosition(position));
                }
            }
        });
    }

    /**
     * Example: with a header and 3 content rows, turning the footer on makes the count 5 and
     * inserts at 4. Turning it off makes the count 4 and removes at 4, the old last index.
     */
    public void setCreateStrategy(boolean createHeader, boolean createFooter) {
        if (this.createHeader != createHeader) {
            this.createHeader = createHeader;
            if (createHeader) {
                notifyItemInserted(0);
            } else {
                notifyItemRemoved(0);
            }
        }
        if (this.createFooter != createFooter) {
            this.createFooter = createFooter;
            // getItemCount is 0 when there is no content, with or without a footer.
            if (getContentCount() == 0) {
                // no rows are shown, so nothing changes on screen
            } else if (createFooter) {
                notifyItemInserted(getItemCount() - 1);
            } else {
                notifyItemRemoved(getItemCount());
            }
        }
    }

    /**
     * Switching mode drops all selections, since stored flags and orders may not fit the new mode.
     */
    public void setSelectionMode(int selectionMode) {
        if (this.selectionMode != selectionMode) {
            this.selectionMode = selectionMode;
            this.clearSelection();
        }
    }

    /**
     * Takes a content position and does nothing if that row is already selected. In SELECTION_NONE
     * nothing is stored, but the listener is still notified.
     */
    public void setSelection(int position) {
        position = this.transToViewPosition(position);
        if (!selectionFlags.get(position)) {
            // single selection
            if (this.selectionMode == SELECTION_SINGLE) {
                // In single mode the only stored key is the previous selection, which is cleared
                // and redrawn first.
                if (this.selectionFlags.size() > 0) {
                    int prevSelection = this.selectionFlags.keyAt(0);
                    this.selectionFlags.clear();
                    this.notifyItemChanged(prevSelection);
                }
                this.selectionFlags.put(position, true);
                this.notifyItemChanged(position);
            }
            // multiple selection
            else if (this.selectionMode == SELECTION_MULTIPLE) {
                this.selectionFlags.put(position, true);
                // The new row's order is the current count, so it is ranked last.
                this.setOrderedSelection(position);
                this.notifyItemChanged(position);
            }
            notifySelectionChanged();
        }
    }

    public void clearSelection() {
        if (this.selectionFlags.size() > 0) {


            this.clearOrderedSelections();
            if (this.selectionMode == SELECTION_SINGLE) {
                // Redraws the row before clearing, because keyAt(0) needs the entry to exist.
                this.notifyItemChanged(this.selectionFlags.keyAt(0));
                this.selectionFlags.clear();
            } else {
                this.selectionFlags.clear();
                // With several rows possibly selected, a full refresh redraws them all at once.
                this.notifyDataSetChanged();
            }

            notifySelectionChanged();
        }
    }

    /**
     * Takes a content position and stores false instead of deleting on unselect. In single mode
     * only this row flips; other selections stay.
     */
    public void toggleSelection(int position) {
        position = this.transToViewPosition(position);
        boolean selected = this.selectionFlags.get(position, false);
        this.selectionFlags.put(position, !selected);
        // multiple selection
        if (this.selectionMode == SELECTION_MULTIPLE) {
            // unselect
            if (selected) {
                // Unselecting shifts the order of later selections, so every row is redrawn rather
                // than only this one.
                this.removeOrderedSelection(position);
                this.notifyDataSetChanged();
                // notify selection change
                notifySelectionChanged();
                return;
            }
            // select
            else {
                this.setOrderedSelection(position);
            }
        }
        this.notifyItemChanged(position);

        // notify selection change
        notifySelectionChanged();
    }

    /**
     * Example: with orders {5:0, 2:1}, selecting 9 stores 9:2.
     */
    private void setOrderedSelection(int position) {
        this.orderedSelections.put(position, this.orderedSelections.size());
    }

    private void clearOrderedSelections() {
        this.orderedSelections.clear();
    }

    /**
     * Drops the entry and lowers each later order by one. Example: {5:0, 2:1, 9:2} without 2
     * becomes {5:0, 9:1}.
     */
    private void removeOrderedSelection(int position) {
        boolean selectionPast = false;
        Iterator<Map.Entry<Integer, Integer>> orderInfo = this.orderedSelections.entrySet().iterator();
        while (orderInfo.hasNext()) {
            Map.Entry<Integer, Integer> selection = orderInfo.next();
            // removed
            if (selection.getKey() == position) {
                orderInfo.remove();
                selectionPast = true;
            }
            // instep forward
            else if (selectionPast) {
                selection.setValue(selection.getValue() - 1);
            }
        }
    }

    private void notifySelectionChanged() {
        if (this.onSelectionChangeListener != null) {
            this.onSelectionChangeListener.onSelectionChanged();
        }
    }

    public boolean isSelected(int position) {
        return this.selectionFlags.get(position, false);
    }

    /**
     * Returns -1 for rows without a pick order, including every row outside multiple mode.
     */
    public int getSelectOrder(int position) {
        Integer order = this.orderedSelections.get(position);
        return (order == null) ? -1 : order;
    }

    /**
     * SparseBooleanArray keeps keys sorted, so positions come back ascending; only true flags are
     * listed.
     */
    public List<Integer> getSelections() {
        List<Integer> selectedPositions = new ArrayList<>();
        for (int index = 0; index < this.selectionFlags.size(); index++) {
            if (this.selectionFlags.valueAt(index)) {
                selectedPositions.add(this.selectionFlags.keyAt(index));
            }
        }
        return selectedPositions;
    }

    /**
     * Returns positions in the order they were picked.
     */
    public List<Integer> getOrderedSelections() {
        List<Integer> orderedSelectedPositions = new ArrayList<>();
        for (Map.Entry<Integer, Integer> selection : this.orderedSelections.entrySet()) {
            Log.d("AdvanceAdapter", selection.getValue() + " : " + selection.getKey());
            orderedSelectedPositions.add(selection.getKey());
        }
        return orderedSelectedPositions;
    }

    /**
     * Example: with a header, content position 3 is view position 4; POSITION_FOOTER maps to the
     * last index even when no footer is shown.
     */
    public int transToViewPosition(int contentPosition) {
        if (contentPosition == POSITION_HEADER) {
            return 0;
        } else if (contentPosition == POSITION_FOOTER) {
            return this.getItemCount() - 1;
        } else {
            if (this.createHeader) {
                return contentPosition + 1;
            } else {
                return contentPosition;
            }
        }
    }

    /**
     * Inverse of transToViewPosition. Example: with a header and footer over 3 content rows, view
     * 0 gives POSITION_HEADER, 4 gives POSITION_FOOTER and 2 gives 1.
     */
    public int transToContentPosition(int viewPosition) {
        if (this.createHeader && viewPosition == 0) {
            return POSITION_HEADER;
        } else if (this.createFooter && viewPosition == this.getItemCount() - 1) {
            return POSITION_FOOTER;
        } else {
            if (this.createHeader) {
                return viewPosition - 1;
            } else {
                return viewPosition;
            }
        }
    }

    @Override
    @NonNull
    public final T onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The header and footer hooks return null by default, so a subclass that enables either
        // row must override the matching create hook.
        return registerItemListeners((viewType == HEADER_VIEW_TYPE) ?
                this.onCreateHeaderViewHolder(parent) :
                (viewType == FOOTER_VIEW_TYPE) ?
                        this.onCreateFooterViewHolder(parent) :
                        this.onCreateContentViewHolder(parent, viewType));
    }

    @Override
    public final void onBindViewHolder(@NonNull T holder, int position) {
        if (this.createHeader && position == 0) {
            this.onBindHeaderViewHolder(holder);
        } else if (this.createFooter && position == this.getItemCount() - 1) {
            this.onBindFooterViewHolder(holder);
        } else {
            this.onBindContentViewHolder(holder, this.createHeader ? position - 1 : position);
        }
    }

    @Override
    public final int getItemCount() {
        int count = this.getContentCount();
        // The extra rows are counted only when content exists, so an empty list shows neither
        // header nor footer.
        if (count != 0) {
            count += (this.createHeader ? 1 : 0) + (this.createFooter ? 1 : 0);
        }
        return count;
    }

    @Override
    public final int getItemViewType(int position) {
        if (this.createHeader && position == 0) {
            return HEADER_VIEW_TYPE;
        } else if (this.createFooter && position == this.getItemCount() - 1) {
            return FOOTER_VIEW_TYPE;
        } else {
            return this.getContentViewType(this.createHeader ? position - 1 : position);
        }
    }

    /**
     * Reports content positions, or POSITION_HEADER or POSITION_FOOTER for the extra rows.
     */
    @Override
    public void onClick(View v) {
        if (this.onItemClickListener != null && this.itemClickable) {
            this.onItemClickListener.onItemClick(
                    v,
                    this.transToContentPosition(this.getViewPosition(v)));
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (this.onItemLongClickListener != null && this.itemClickable) {
            return this.onItemLongClickListener.onItemLongClick(
                    v,
                    this.transToContentPosition(this.getViewPosition(v)));
        } else {
            // Returning false leaves the long press unconsumed.
            return false;
        }
    }

    private int getViewPosition(View v) {
        // Reads the layout position from the item's RecyclerView.LayoutParams, so the view must be
        // attached to the list.
        return ((RecyclerView.LayoutParams) v.getLayoutParams()).getViewLayoutPosition();
    }

    /**
     * Every item view uses this adapter as its click and long-click listener.
     */
    private T registerItemListeners(T holder) {
        holder.itemView.setOnClickListener(this);
        holder.itemView.setOnLongClickListener(this);
        return holder;
    }

    protected abstract int getContentCount();

    /**
     * All content rows share view type 0 unless overridden.
     */
    protected int getContentViewType(int position) {
        return 0;
    }

    protected abstract T onCreateContentViewHolder(@NonNull ViewGroup parent, int viewType);

    protected abstract void onBindContentViewHolder(@NonNull T holder, int position);

    protected T onCreateHeaderViewHolder(@NonNull ViewGroup parent) {
        return null;
    }

    protected void onBindHeaderViewHolder(@NonNull T holder) {
    }

    protected T onCreateFooterViewHolder(@NonNull ViewGroup parent) {
        return null;
    }

    protected void onBindFooterViewHolder(@NonNull T holder) {
    }

    public interface OnItemClickListener {

        void onItemClick(View v, int position);

    }

    public interface OnItemLongClickListener {

        boolean onItemLongClick(View v, int position);

    }

    public interface OnSelectionChangeListener {

        void onSelectionChanged();

    }

    /**
     * Adapter notifications carry view positions, matching how selections are stored, so shifting
     * keys keeps each stored selection on its row.
     */
    public class SelectionOrderHandleObserver extends RecyclerView.AdapterDataObserver {

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            // pre-hot selection flags
            SparseBooleanArray hotSelectionFlags = new SparseBooleanArray();
            for (int index = 0; index < selectionFlags.size(); index++) {
                if (selectionFlags.valueAt(index)) {
                    int position = selectionFlags.keyAt(index);
                    if (position >= positionStart) {
                        hotSelectionFlags.put(position + itemCount, true);
                    } else {
                        hotSelectionFlags.put(position, true);
                    }
                }
            }
            // The flags are rebuilt, not edited in place, which also drops false entries.
            selectionFlags = hotSelectionFlags;
            // pre-hot ordered selection info
            LinkedHashMap<Integer, Integer> hotOrderedSelections = new LinkedHashMap<>();
            for (Map.Entry<Integer, Integer> selection : orderedSelections.entrySet()) {
                int position = selection.getKey();
                if (position >= positionStart) {
                    // Pick orders are unchanged by insertion; only positions move.
                    hotOrderedSelections.put(position + itemCount, selection.getValue());
                } else {
                    hotOrderedSelections.put(position, selection.getValue());
                }
            }
            orderedSelections = hotOrderedSelections;
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            // pre-hot selection flags
            SparseBooleanArray hotSelectionFlags = new SparseBooleanArray();
            for (int index = 0; index < selectionFlags.size(); index++) {
                if (selectionFlags.valueAt(index)) {
                    int position = selectionFlags.keyAt(index);
                    if (position >= positionStart + itemCount) {
                        hotSelectionFlags.put(position - itemCount, true);
                    } else if (position < positionStart) {
                        hotSelectionFlags.put(position, true);
                    }
                }
            }
            selectionFlags = hotSelectionFlags;
            // pre-hot ordered selection info
            LinkedHashMap<Integer, Integer> hotOrderedSelections = new LinkedHashMap<>();
            for (Map.Entry<Integer, Integer> selection : orderedSelections.entrySet()) {
                int position = selection.getKey();
                if (position >= positionStart + itemCount) {
                    // Orders are renumbered 0..n-1 in their old sequence, closing gaps left by
                    // removed rows.
                    hotOrderedSelections.put(position - itemCount, hotOrderedSelections.size());
                } else if (position < positionStart) {
                    hotOrderedSelections.put(position, hotOrderedSelections.size());
                }
            }
            orderedSelections = hotOrderedSelections;
        }

    }

}
