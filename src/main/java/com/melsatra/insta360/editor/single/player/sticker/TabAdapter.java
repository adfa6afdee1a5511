/*
 * Shows tab icons from a list of drawable resource ids and keeps track of one current tab. A tap
 * or a call to setPosition updates mCurrentPosition, calls the listener only when the value
 * changes, and always rebinds. The current tab then has a transparent background and the others
 * are dimmed. The value starts at -1, so no tab is current and the first real setPosition always
 * notifies.
 */
package com.melsatra.insta360.editor.single.player.sticker;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.editor.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;

import java.util.List;

public class TabAdapter extends RecyclerView.Adapter<TabAdapter.TabViewHolder> {

    private List<Integer> mTabList;
    private IOnItemClickListener mOnItemClickListener;
    private int mCurrentPosition;

    public TabAdapter(List<Integer> tabList) {
        mTabList = tabList;
        mCurrentPosition = -1;
    }

    public void setOnItemClickListener(IOnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setPosition(int position) {
        // Setting the same position again only refreshes the list and does not call the listener.
        if (mCurrentPosition != position) {
            mCurrentPosition = position;
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public TabAdapter.TabViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.recyclerview_item_sticker_tab, viewGroup, false);
        return new TabViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final TabViewHolder holder, int i) {
        holder.mImage.setImageResource(mTabList.get(i));
        if (i == mCurrentPosition) {
            // The current tab is left clear, and every other tab sits under a partly transparent
            // black fill.
            holder.mImage.setBackground(new ColorDrawable(Color.parseColor("#00000000")));
        } else {
            holder.mImage.setBackground(new ColorDrawable(Color.parseColor("#99000000")));
        }
        holder.mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the click happens, and for a detached holder it is
                // NO_POSITION (-1), which leaves no tab current.
                setPosition(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mTabList.size();
    }

    public interface IOnItemClickListener {
        public void onItemClick(int position);
    }

    public class TabViewHolder extends RecyclerView.ViewHolder {

        public ImageView mImage;

        public TabViewHolder(View itemView) {
            super(itemView);
            mImage = (ImageView) itemView.findViewById(R.id.recyclerview_sticker_tab_image);
        }
    }
}
