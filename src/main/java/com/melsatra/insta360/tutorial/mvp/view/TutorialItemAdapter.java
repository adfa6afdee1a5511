/*
 * RecyclerView adapter that picks the row kind from each entry's type: an entry implementing
 * ITutorialViewModel becomes a TutorialAdapterItemView bound to that entry, and every other entry
 * becomes a centred text row. setDataList only swaps the reference and sends no notification, so
 * the caller follows it with one of the adapter's notify calls.
 */
package com.melsatra.insta360.tutorial.mvp.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.tutorial.R;
import com.melsatra.insta360.tutorial.mvp.model.IAdapterItem;
import com.melsatra.insta360.tutorial.mvp.model.ITutorialViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of one category: a TutorialAdapterItemView per item, and a text row for the no-more footer.
 */
public class TutorialItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_NO_MORE = 1;

    private final Context mContext;
    /**
     * Starts empty, so getItemCount is 0 before any data is set.
     */
    private List<IAdapterItem> mDataList = new ArrayList<>();

    public TutorialItemAdapter(Context context) {
        mContext = context;
    }

    public void setDataList(List<IAdapterItem> dataList) {
        // A null list becomes an empty one so later calls never dereference null; a non-null list
        // is kept by reference, not copied.
        mDataList = dataList == null ? new ArrayList<>() : dataList;
    }

    @Override
    public int getItemViewType(int position) {
        // Any entry that is not a view model, such as the no-more footer, gets the footer type.
        return mDataList.get(position) instanceof ITutorialViewModel ? TYPE_ITEM : TYPE_NO_MORE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_ITEM) {
            view = new TutorialAdapterItemView(mContext);
        } else {
            TextView textView = new TextView(mContext);
            textView.setGravity(Gravity.CENTER);
            // The footer text is set once here, because onBindViewHolder does nothing for footer
            // rows.
            textView.setText(R.string.tutorial_no_more);
            view = textView;
        }
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Anonymous subclass because ViewHolder is abstract; it needs no fields, since binding
        // works on itemView directly.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The check is on the view, not the entry, so footer holders are skipped and only item
        // views are cast and bound.
        if (holder.itemView instanceof TutorialAdapterItemView) {
            ((TutorialAdapterItemView) holder.itemView).display((ITutorialViewModel) mDataList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }
}
