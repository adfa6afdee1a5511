/*
 * Owns the message list and drives RecyclerView. onCreateViewHolder asks the subclass for a cell
 * for the view type and wraps the cell's row in an ItemHolder. onBindViewHolder passes the message
 * at that position to the cell's bind.
 */
package com.melsatra.insta360.nim.uikit.common.ui.recyclerview.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of messages shown with one kind of cell per view type; the subclass maps a message to its view type
 * (getItemViewType) and a view type to its cell.
 */
public abstract class BaseMultiItemFetchLoadAdapter extends RecyclerView.Adapter<BaseMultiItemFetchLoadAdapter.ItemHolder> {

    private final List<IMMessage> mData = new ArrayList<>();

    protected abstract MsgViewHolderBase createCell(int viewType);

    /**
     * Returns the live list itself; changes made through it are not reported to RecyclerView.
     */
    public List<IMMessage> getData() {
        return mData;
    }

    public IMMessage getItem(int position) {
        return mData.get(position);
    }

    /**
     * Copies the elements in, so later changes to the caller's list do not reach the adapter; a
     * null list throws in addAll.
     */
    public void setNewData(List<IMMessage> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void addData(IMMessage message) {
        mData.add(message);
        // The message is appended last, so its position is the new size minus one; for example,
        // adding to 5 messages inserts at 5.
        notifyItemInserted(mData.size() - 1);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MsgViewHolderBase cell = createCell(viewType);
        return new ItemHolder(cell.createView(parent), cell);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        holder.cell.bind(mData.get(position));
    }

    /**
     * Keeps the cell next to its row, so onBindViewHolder can reach the cell from the holder
     * RecyclerView hands back.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {

        final MsgViewHolderBase cell;

        ItemHolder(View itemView, MsgViewHolderBase cell) {
            super(itemView);
            this.cell = cell;
        }
    }
}
