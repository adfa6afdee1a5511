/*
 * Binds album works into a three-column grid of square thumbnails, each cell's look driven by its
 * WorkDataItem. Cells of view type 0 are inflated and bound here; other view types are created by
 * BaseAlbumTypeAdapter. Binding resets recycled state, then sets the selection ring, cover and
 * index, the trim icon, a one-off fade highlight and, once the work's extra data is loaded, the
 * duration and a type icon. Cell margins come from the item's index within its group, taken from
 * the base class's position map, and clicks report the holder's current adapter position to
 * mAlbumItemClickListener.
 */
package com.melsatra.insta360.album.mvp.view.normal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.album.R;
import com.melsatra.insta360.album.mvp.model.dateItem.WorkDataItem;
import com.melsatra.insta360.album.mvp.view.BaseAlbumTypeAdapter;
import com.melsatra.insta360.album.mvp.view.viewholder.DataItemViewHolder;
import com.melsatra.insta360.frameworks.model.FileType;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

public class AlbumTypeAdapter extends BaseAlbumTypeAdapter {

    static final int COL_SIZE = 3;

    private static final int ROW_PADDING_DP = 12;
    private static final int ITEM_MARGIN_DP = 4;

    /**
     * Three cells share the screen width minus 12 dp padding on each side, and each loses 4 dp
     * margin per side; e.g. on a 1080 px screen where 24 dp is 72 px and 8 dp is 24 px, (1080 -
     * 72) / 3 - 24 = 312 px. Being static, it is computed once at class initialisation and does
     * not follow later width changes.
     */
    private static final int itemSize = (FrameworksSystemUtils.getScreenSize()[0] - FrameworksSystemUtils.dp2px(ROW_PADDING_DP * 2)) / COL_SIZE - FrameworksSystemUtils.dp2px(ITEM_MARGIN_DP * 2);

    AlbumTypeAdapter(Context context, IAlbumDependency.AlbumLocation location, IAlbumDependency.AlbumType type, SortType sortType) {
        super(context, location, type, sortType);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 0 为数据项类型
        if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_item_album_type_data_item, parent, false);
            return new DataItemViewHolder(itemView);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // 更新展示内容
        if (getItemViewType(position) == 0) {
            // The cast relies on every entry reported as type 0 being a WorkDataItem.
            final WorkDataItem dataItem = (WorkDataItem) mDataItemList.get(position);
            final DataItemViewHolder dataItemHolder = (DataItemViewHolder) holder;

            // Rebuilt on every bind because a recycled holder may land in another column or in a
            // group's first or last row.
            LinearLayout.LayoutParams layoutParams = getItemLayoutParams(position);
            dataItemHolder.mFlContainer.setLayoutParams(layoutParams);

            // 更新边框状态
            // 先重置类型图标
            dataItemHolder.mIvVideoTypeIcon.setImageDrawable(null);
            // A selected index of -1 means unselected; an unselected work gets a ring telling
            // whether it is already available locally.
            if (dataItem.getSelectedIndex() != -1) {
                dataItemHolder.mRivThumbnailRing.setImageResource(R.drawable.album_type_item_ring_selected);
            } else {
                if (dataItem.mWork.containLocalWork()) {
                    dataItemHolder.mRivThumbnailRing.setImageResource(R.drawable.album_type_item_ring_no_need_download_to_preview);
                } else {
                    dataItemHolder.mRivThumbnailRing.setImageResource(R.drawable.album_type_item_ring_need_download_to_preview);
                }
            }

            // 更新遮罩状态
            dataItemHolder.mRivSelectedCover.setVisibility(dataItem.getSelectedIndex() != -1 ? View.VISIBLE : View.GONE);

            // 更新选中序号
            dataItemHolder.mTvSelectIndex.setVisibility(mShowSelectedIndex ? View.VISIBLE : View.GONE);
            if (dataItem.getSelectedIndex() != -1) {
                dataItemHolder.mTvSelectIndex.setSelected(true);
                // The index is zero-based, so an item at selected index 0 shows "1"; the text is
                // cleared when unselected so a recycled holder keeps no old number.
                dataItemHolder.mTvSelectIndex.setText("" + (dataItem.getSelectedIndex() + 1));
            } else {
                dataItemHolder.mTvSelectIndex.setSelected(false);
                dataItemHolder.mTvSelectIndex.setText("");
            }

            // 在被选中 且 本地没有源文件 时 且 是视频 才能显示trim icon
            if (dataItem.mWork.isVideo() && !dataItem.mWork.containLocalWork() && dataItem.getSelectedIndex() != -1) {
                dataItemHolder.mRivTrim.setVisibility(View.VISIBLE);
                // The has-trim icon needs both trim bounds set; if either is still -1 the no-trim
                // icon is shown.
                if (dataItem.mTrimStart != -1 && dataItem.mTrimEnd != -1) {
                    dataItemHolder.mRivTrim.setImageResource(R.drawable.album_type_icon_video_has_trim);
                } else {
                    dataItemHolder.mRivTrim.setImageResource(R.drawable.album_type_icon_video_no_trim);
                }
            } else {
                dataItemHolder.mRivTrim.setVisibility(View.GONE);
            }

            // 如果当前需要显示单选item
            if (dataItem.mIsSingleSelected) {
                dataItemHolder.mRivThumbnailBring.setVisibility(View.VISIBLE);
                // The overlay fades from 0.4 alpha to fully transparent over 800 ms to flash the
                // item that was just picked.
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.4f, 0);
                alphaAnimation.setDuration(800);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Once the animation ends the view drops its faded alpha and shows the
                        // overlay again, so the list is rebound; this bind then takes the branch
                        // that hides it.
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                dataItemHolder.mRivThumbnailBring.startAnimation(alphaAnimation);
                // Clearing the flag here, before the animation ends, makes the rebind hide the
                // overlay; if it stayed true, every bind would restart the flash.
                dataItem.mIsSingleSelected = false;
            } else {
                dataItemHolder.mRivThumbnailBring.setVisibility(View.GONE);
            }

            if (dataItem.mWork.isExtraDataLoaded()) {
                dataItemHolder.mTvDuration.setVisibility(dataItem.mWork.isVideo() ? View.VISIBLE : View.GONE);
                // getDisplayDuration comes from the base class and is passed through
                // getFormattedTime; photos get an empty, hidden label.
                dataItemHolder.mTvDuration.setText(dataItem.mWork.isVideo() ? "" + FrameworksSystemUtils.getFormattedTime(getDisplayDuration(dataItem)) : "");

                // 处理照片图标
                if (dataItem.mWork.isPhoto()) {
                    // Only the first matching flag sets an icon: HDR before raw, raw before
                    // interval shooting; a photo with none keeps the null icon set at the start of
                    // binding.
                    if (dataItem.mWork.isHDRPhoto()) {
                        dataItemHolder.mIvVideoTypeIcon.setImageResource(R.drawable.album_type_icon_hdr);
                    } else if (dataItem.mWork.isRaw()) {
                        dataItemHolder.mIvVideoTypeIcon.setImageResource(R.drawable.album_type_icon_raw);
                    } else if (dataItem.mWork.isIntervalShooting()){
                        dataItemHolder.mIvVideoTypeIcon.setImageResource(R.drawable.album_type_icon_interval_shooting);
                    }
                }

                // 处理视频图标显示（子弹时间除外）
                if (dataItem.mWork.isVideo() && dataItem.mWork.getFileType() != FileType.BULLET_TIME) {
                    // Same first-match rule, in this order, so an HDR timelapse shows only the HDR
                    // icon.
                    if (dataItem.mWork.isHDRVideo()) {
                        dataItemHolder.mIvVideoTypeIcon.setImageResource(R.drawable.album_type_icon_hdr);
                    } else if (dataItem.mWork.isTimeLapse()) {
                        dataItemHolder.mIvVideoTypeIcon.setImageResource(R.drawable.album_type_icon_timelapse);
                    } else if (dataItem.mWork.isLog()) {
                        dataItemHolder.mIvVideoTypeIcon.setImageResource(R.drawable.album_type_icon_log);
                    } else if (dataItem.mWork.is5p7K()) {
                        dataItemHolder.mIvVideoTypeIcon.setImageResource(R.drawable.album_type_icon_5_7_k);
                    } else if (dataItem.mWork.is50Fps()) {
                        dataItemHolder.mIvVideoTypeIcon.setImageResource(R.drawable.album_type_icon_50_fps);
                    } else if (dataItem.mWork.is100Fps()) {
                        dataItemHolder.mIvVideoTypeIcon.setImageResource(R.drawable.album_type_icon_100_fps);
                    }
                }

                // 子弹时间视频只显示Log标签
                if (dataItem.mWork.isVideo() && dataItem.mWork.getFileType() == FileType.BULLET_TIME) {
                    if (dataItem.mWork.isLog()) {
                        dataItemHolder.mIvVideoTypeIcon.setImageResource(R.drawable.album_type_icon_log);
                    }
                }

                // 缩略图
                dataItemHolder.mRivThumbnail.setImageResource(R.drawable.album_type_item_bg);
            } else {
                dataItemHolder.mTvDuration.setVisibility(View.GONE);
                // Until extra data is loaded no type flags are read, so the icon is blanked and
                // the duration hidden.
                dataItemHolder.mIvVideoTypeIcon.setImageResource(android.R.color.transparent);
                // 缩略图
                dataItemHolder.mRivThumbnail.setImageResource(R.drawable.album_type_item_bg);
            }
            onBindWorkInfo(dataItemHolder, dataItem);
        }
    }

    private void onBindWorkInfo(final DataItemViewHolder holder, final WorkDataItem dataItem) {
        // Listeners are replaced on every bind and read getAdapterPosition() at click time, so a
        // moved item reports its current position, and a click while the holder has NO_POSITION is
        // ignored.
        holder.mFlContainer.setOnClickListener(v -> {
            if (mAlbumItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                mAlbumItemClickListener.onItemClickListener(holder.getAdapterPosition());
            }
        });
        holder.mFlContainer.setOnLongClickListener(v -> {
            if (mAlbumItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                mAlbumItemClickListener.onItemLongClickListener(holder.getAdapterPosition());
            }
            // Returning true consumes the long press, so the plain click listener does not also
            // fire.
            return true;
        });
        holder.mTvSelectIndex.setOnClickListener(v -> {
            if (mAlbumItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                mAlbumItemClickListener.onItemIndexClickListener(holder.getAdapterPosition());
            }
        });
        holder.mRivTrim.setOnClickListener(v -> {
            if (mAlbumItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                mAlbumItemClickListener.onItemTrimClickListener(holder.getAdapterPosition());
            }
        });
    }

    private LinearLayout.LayoutParams getItemLayoutParams(int position) {
        int itemMargin = FrameworksSystemUtils.dp2px(ITEM_MARGIN_DP);
        int rowPadding = FrameworksSystemUtils.dp2px(ROW_PADDING_DP);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemSize, itemSize);
        int leftAndRightPadding = rowPadding + itemMargin;
        // The map's value for this position is its index inside its group, so modulo the column
        // count gives the column, e.g. value 7 is column 1.
        int col = mCalculatePositionGroupMap.get(position) % getColCount();
        int layoutMarginLeft = itemSize * col + (itemMargin * 2) * col;
        int leftDiff = FrameworksSystemUtils.getScreenSize()[0] / getColCount() * col;
        // Each column is taken to start at col thirds of the screen; the margin moves the cell to
        // its packed place. With the 1080 px example (item 312, margin 12, padding 36) columns 0,
        // 1 and 2 get 48, 24 and 0, putting cells at 48, 384 and 720 px.
        layoutParams.leftMargin = leftAndRightPadding + layoutMarginLeft - leftDiff;
        // The same value divided by COL_SIZE is the row inside the group; a group's first row gets
        // a doubled top margin, and its last row a doubled bottom margin below.
        if (mGroupFistRowList.contains(mCalculatePositionGroupMap.get(position) / COL_SIZE)) {
            layoutParams.topMargin = itemMargin * 2;
        } else {
            layoutParams.topMargin = itemMargin;
        }
        if (mGroupLastRowList.contains(mCalculatePositionGroupMap.get(position) / COL_SIZE)) {
            layoutParams.bottomMargin = itemMargin * 2;
        } else {
            layoutParams.bottomMargin = itemMargin;
        }
        layoutParams.width = itemSize;
        layoutParams.height = itemSize;
        return layoutParams;
    }

    @Override
    public int getColCount() {
        return COL_SIZE;
    }

}
