/*
 * Fills one page of the sticker picker with exactly 8 cells, where cell i shows the entry at
 * mPageIndexInTab * 8 + i of its tab's padded list from a StickerAdapter.StickerPageBean. Padding
 * entries of -1 show as empty transparent cells and ignore taps. The selection highlight is read
 * back from the owning StickerAdapter. A tap on a real sticker passes the tab index, the index
 * within the tab and the list to the listener, which StickerAdapter uses to store the selection.
 * Each bind decodes its bitmap from a raw resource.
 */
package com.melsatra.insta360.editor.single.player.sticker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.editor.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.GridViewHolder> {

    private StickerAdapter mStickerAdapter;
    private List<Integer> mStickerListByTab;
    private IOnItemClickListener mOnItemClickListener;
    private int mTabIndex;
    private int mPageIndexInTab;

    public GridAdapter(StickerAdapter adapter, StickerAdapter.StickerPageBean bean) {
        mStickerAdapter = adapter;
        mStickerListByTab = bean.mStickerListByTab;
        mTabIndex = bean.mTabIndex;
        mPageIndexInTab = bean.mPageIndexInTab;
    }

    public void setOnItemClickListener(IOnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.recyclerview_item_sticker_item, viewGroup, false);
        // Each cell is a quarter of the screen width and 64 dp high, matching the 4-column grid.
        view.setLayoutParams(new RecyclerView.LayoutParams(FrameworksSystemUtils.getScreenSize()[0] / 4, FrameworksSystemUtils.dp2px(64)));
        return new GridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final GridViewHolder holder, int i) {
        // The index is into the whole tab list, so cell 3 on page 1 reads entry 1 * 8 + 3 = 11.
        if (mStickerListByTab.get(mPageIndexInTab * getItemCount() + i) == -1) {
            holder.mImage.setImageBitmap(null);
            holder.mImage.setBackground(new ColorDrawable(Color.parseColor("#00000000")));
        } else {
            holder.mImage.setImageBitmap(getBitmapFromResId(mStickerListByTab.get(mPageIndexInTab * 8 + i)));
            // The highlight shows only when this tab and index-in-tab pair matches the single
            // selection held by StickerAdapter.
            if (mStickerAdapter.isSelected(mTabIndex, mPageIndexInTab * getItemCount() + i)) {
                holder.mImage.setBackgroundResource(R.drawable.bg_sticker_item);
            } else {
                holder.mImage.setBackground(null);
            }
        }
        holder.mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the click happens rather than captured at bind time,
                // and NO_POSITION means the holder has been detached.
                if (mOnItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    int position = mPageIndexInTab * getItemCount() + holder.getAdapterPosition();
                    if (mStickerListByTab.get(position) != -1) {
                        mOnItemClickListener.onItemClick(mTabIndex, position, mStickerListByTab);
                    }
                }
                // Rebinds every cell so highlight changes appear, even when the tap hit padding or
                // no listener is set.
                notifyDataSetChanged();
            }
        });
    }

    private Bitmap getBitmapFromResId(int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel and stores no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        InputStream is = FrameworksApplication.getInstance().getResources().openRawResource(resId);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(is, null, options);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                // Nothing more to release.
            }
        }
        return bitmap;
    }

    @Override
    public int getItemCount() {
        // Fixed at 8 cells per page, and StickerAdapter pads each tab to a multiple of 8, so every
        // index read in onBindViewHolder exists.
        return 8;
    }

    public interface IOnItemClickListener {
        public void onItemClick(int selectedTabIndex, int selectedPositionInTab, List<Integer> stickerList);
    }

    public class GridViewHolder extends RecyclerView.ViewHolder {
        public ImageView mImage;

        public GridViewHolder(View itemView) {
            super(itemView);
            mImage = (ImageView) itemView.findViewById(R.id.recyclerview_sticker_sticker_image);
        }
    }
}
