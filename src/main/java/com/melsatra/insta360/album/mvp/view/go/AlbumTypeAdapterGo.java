/*
 * Binds a three-column album grid mixing work tiles, header rows and a recycle-bin tip row. A tile
 * bind sizes it from its place in its group and sets the phone/star badges, selection marks, type
 * icon and download indicators. It then loads the current thumbnail with Glide and queues a job on
 * a four-thread pool that looks for the thumbnail file. A partial bind carrying
 * "PAYLOAD_THUMB_CHANGE" reloads only the image. Header rows stretch to the screen height less the
 * tip height, which is measured whenever the tip row binds. mDownloadingWork, set through
 * setDownloadingWork, decides which tile shows the downloading state.
 */
package com.melsatra.insta360.album.mvp.view.go;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.album.Album;
import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.album.R;
import com.melsatra.insta360.album.mvp.model.IDataItem;
import com.melsatra.insta360.album.mvp.model.dateItem.RecycleBinTipDataItem;
import com.melsatra.insta360.album.mvp.model.dateItem.WorkDataItem;
import com.melsatra.insta360.album.mvp.view.BaseAlbumTypeAdapter;
import com.melsatra.insta360.album.mvp.view.go.util.DurationUtils;
import com.melsatra.insta360.album.mvp.view.viewholder.DataItemViewHolderFlat;
import com.melsatra.insta360.album.mvp.view.viewholder.RecycleBinTipViewHolder;
import com.melsatra.insta360.album.util.AlbumTaskDelegate;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.FileType;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AlbumTypeAdapterGo extends BaseAlbumTypeAdapter {
    private static final Logger sLogger = Logger.getLogger(AlbumTypeAdapterGo.class);

    static final int COL_SIZE = 3;
    private int mRecycleBinTipHeight = 0;
    /**
     * Converted once when the class loads.
     */
    private static final int dp8 = FrameworksSystemUtils.dp2px(8);
    /**
     * Tile edge in pixels: screen width minus 48dp, split over three columns with integer
     * division. For a 1080px-wide screen where 48dp is 144px, (1080 - 144) / 3 = 312.
     */
    private static final int itemSize = (FrameworksSystemUtils.getScreenSize()[0] - FrameworksSystemUtils.dp2px(48)) / COL_SIZE;
    private IWork mDownloadingWork = null;

    /**
     * Runs the background thumbnail-file checks queued by generateThumbnailName.
     */
    private ExecutorService mThreadPool = Executors.newFixedThreadPool(4);

    AlbumTypeAdapterGo(Context context, IAlbumDependency.AlbumLocation albumLocation, IAlbumDependency.AlbumType albumType, SortType sortType) {
        super(context, albumLocation, albumType, sortType);
        ((ThreadPoolExecutor) mThreadPool).setKeepAliveTime(60L, TimeUnit.SECONDS);
        ((ThreadPoolExecutor) mThreadPool).allowCoreThreadTimeOut(true);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 is a work tile using the flat layout. Every other type is built by the base
        // adapter.
        if (viewType == 0) {
            return new DataItemViewHolderFlat(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_view_item_album_type_data_item_flat,
                            parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0:
                WorkDataItem workDataItem = (WorkDataItem) mDataItemList.get(position);
                DataItemViewHolderFlat viewHolderFlat = (DataItemViewHolderFlat) holder;
                LinearLayout.LayoutParams layoutParams = getItemLayoutParams(position);
                viewHolderFlat.mContainer.setLayoutParams(layoutParams);
                // Clears the drawable left by a recycled tile. onBindWorkInfo sets no image for
                // works that match none of its icon branches, such as bullet-time videos.
                viewHolderFlat.mIvVideoTypeIcon.setImageDrawable(null);
                // In camera albums a phone mark shows when the work also has a local copy outside
                // the recycle bin, and stars are never shown. Elsewhere the phone mark is hidden,
                // and a star shows for starred works unless this is the recycle-bin album.
                if (mAlbumLocation == IAlbumDependency.AlbumLocation.CAMERA) {
                    if (workDataItem.mWork.containLocalWork() && !Album.getInstance().getDependency().isWorkRecycleBin(workDataItem.mWork)) {
                        viewHolderFlat.mIvPhone.setVisibility(View.VISIBLE);
                    } else {
                        viewHolderFlat.mIvPhone.setVisibility(View.GONE);
                    }
                    viewHolderFlat.mIvStar.setVisibility(View.GONE);
                } else {
                    viewHolderFlat.mIvPhone.setVisibility(View.GONE);
                    if (mAlbumType != IAlbumDependency.AlbumType.RECYCLE_BIN && Album.getInstance().getDependency().isWorkStar(workDataItem.mWork)) {
                        viewHolderFlat.mIvStar.setVisibility(View.VISIBLE);
                    } else {
                        viewHolderFlat.mIvStar.setVisibility(View.GONE);
                    }
                }
                // A selected index of -1 means not selected.
                viewHolderFlat.mSelectedCover.setVisibility(workDataItem.getSelectedIndex() != -1 ? View.VISIBLE : View.GONE);
                if (mShowSelectedIndex) {
                    viewHolderFlat.mTvSelect.setBackgroundResource(R.drawable.album_circle_yellow);
                    viewHolderFlat.mTvSelect.setVisibility(workDataItem.getSelectedIndex() != -1 ? View.VISIBLE : View.GONE);
                    // Indexes are zero-based, so the first selected work shows "1".
                    viewHolderFlat.mTvSelect.setText(String.valueOf(workDataItem.getSelectedIndex() + 1));
                } else {
                    viewHolderFlat.mTvSelect.setBackgroundResource(R.drawable.select_flat_icon);
                    viewHolderFlat.mTvSelect.setVisibility(workDataItem.getSelectedIndex() != -1 ? View.VISIBLE : View.GONE);
                    viewHolderFlat.mTvSelect.setText("");
                }
                onBindWorkInfo(viewHolderFlat, workDataItem);
                break;
            case 2:
            case 3:
                ViewGroup.LayoutParams headerLayoutParams = holder.itemView.getLayoutParams();
                // A holder with no layout params gets match-parent defaults before the height is
                // set.
                if (headerLayoutParams == null) {
                    headerLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                if (getItemCount() != 0) {
                    // Available height is the screen height minus 64dp, the status bar and the
                    // header bar. When the list starts with the recycle-bin tip, the tip's
                    // measured height is also subtracted. A header bound before any tip has been
                    // bound uses 0 for that height.
                    int height = FrameworksSystemUtils.getScreenSize()[1]
                            - FrameworksSystemUtils.dp2px(64)
                            - FrameworksSystemUtils.getStatusBarHeight()
                            - FrameworksSystemUtils.getHeaderBarHeight();
                    headerLayoutParams.height = mDataItemList.get(0) instanceof RecycleBinTipDataItem ? height - mRecycleBinTipHeight : height;
                }
                holder.itemView.setLayoutParams(headerLayoutParams);
                break;
            case 5:
                RecycleBinTipViewHolder recycleBinTipViewHolder = (RecycleBinTipViewHolder) holder;
                recycleBinTipViewHolder.mTvTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.recent_delete));
                recycleBinTipViewHolder.mTvDescription.setText(FrameworksStringUtils.getInstance().getString(R.string.recent_delete_description));
                // Measures the tip at the exact screen width with unbounded height. This records
                // the height that header rows subtract.
                recycleBinTipViewHolder.itemView.measure(View.MeasureSpec.makeMeasureSpec(FrameworksSystemUtils.getScreenSize()[0], View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                mRecycleBinTipHeight = recycleBinTipViewHolder.itemView.getMeasuredHeight();
                break;
        }
    }

    private void onBindWorkInfo(DataItemViewHolderFlat viewHolder, WorkDataItem workDataItem) {
        viewHolder.mTvDuration.setVisibility(workDataItem.mWork.isVideo() ? View.VISIBLE : View.GONE);
        // The display duration is multiplied by 1000 before formatting, so a value of 75 is passed
        // as 75000.
        viewHolder.mTvDuration.setText(workDataItem.mWork.isVideo() ? DurationUtils.INSTANCE.getShowTime(getDisplayDuration(workDataItem) * 1000L) : "");

        // Only the first matching photo flag sets the icon, in the order HDR, RAW, interval.
        if (workDataItem.mWork.isPhoto()) {
            if (workDataItem.mWork.isHDRPhoto()) {
                viewHolder.mIvVideoTypeIcon.setVisibility(View.VISIBLE);
                viewHolder.mIvVideoTypeIcon.setImageResource(R.drawable.ic_album_hdr);
            } else if (workDataItem.mWork.isRaw()) {
                viewHolder.mIvVideoTypeIcon.setVisibility(View.VISIBLE);
                viewHolder.mIvVideoTypeIcon.setImageResource(R.drawable.ic_album_raw);
            } else if (workDataItem.mWork.isIntervalShooting()) {
                viewHolder.mIvVideoTypeIcon.setVisibility(View.VISIBLE);
                viewHolder.mIvVideoTypeIcon.setImageResource(R.drawable.ic_album_interval);
            } else {
                viewHolder.mIvVideoTypeIcon.setVisibility(View.GONE);
            }
        }
        // Bullet-time videos are skipped, so their icon visibility stays as the recycled holder
        // left it. Other videos take the first match among slow-mo, static time-lapse, time-lapse
        // and log.
        if (workDataItem.mWork.isVideo() && workDataItem.mWork.getFileType() != FileType.BULLET_TIME) {
            if (workDataItem.mWork.isSlowMo()) {
                viewHolder.mIvVideoTypeIcon.setVisibility(View.VISIBLE);
                viewHolder.mIvVideoTypeIcon.setImageResource(R.drawable.ic_album_slowmo);
            } else if (workDataItem.mWork.isStaticTimeLapse()) {
                viewHolder.mIvVideoTypeIcon.setVisibility(View.VISIBLE);
                viewHolder.mIvVideoTypeIcon.setImageResource(R.drawable.ic_album_timelapse);
            } else if (workDataItem.mWork.isTimeLapse()) {
                viewHolder.mIvVideoTypeIcon.setVisibility(View.VISIBLE);
                viewHolder.mIvVideoTypeIcon.setImageResource(R.drawable.ic_album_hyperlapse);
            } else if (workDataItem.mWork.isLog()) {
                viewHolder.mIvVideoTypeIcon.setVisibility(View.VISIBLE);
                viewHolder.mIvVideoTypeIcon.setImageResource(R.drawable.ic_album_log);
            } else {
                viewHolder.mIvVideoTypeIcon.setVisibility(View.GONE);
            }
        }

        // A work with a local copy shows no download state.
        if (workDataItem.mWork.containLocalWork()) {
            viewHolder.mIvDownloading.setVisibility(View.GONE);
            viewHolder.mDownloadCover.setVisibility(View.GONE);
            viewHolder.mIvDownloadWait.setVisibility(View.GONE);
        } else {
            // Without a local copy, the work equal to mDownloadingWork (same reference) shows the
            // spinner and cover. In camera albums other works show nothing. In other albums they
            // show the wait mark and cover instead.
            viewHolder.mIvDownloading.setVisibility(mDownloadingWork == workDataItem.mWork ? View.VISIBLE : View.GONE);
            viewHolder.mIvDownloadWait.setVisibility(mAlbumLocation != IAlbumDependency.AlbumLocation.CAMERA && mDownloadingWork != workDataItem.mWork ? View.VISIBLE : View.GONE);
            viewHolder.mDownloadCover.setVisibility(mAlbumLocation != IAlbumDependency.AlbumLocation.CAMERA || mDownloadingWork == workDataItem.mWork ? View.VISIBLE : View.GONE);
        }
        // The position is read when the click happens, not captured at bind time, so moves since
        // binding still reach the right item. NO_POSITION clicks from holders being removed are
        // dropped.
        viewHolder.mContainer.setOnClickListener(v -> {
            if (mAlbumItemClickListener != null && viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                mAlbumItemClickListener.onItemClickListener(viewHolder.getAdapterPosition());
            }
        });
        viewHolder.mContainer.setOnLongClickListener(view -> {
            if (mAlbumItemClickListener != null && viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                mAlbumItemClickListener.onItemLongClickListener(viewHolder.getAdapterPosition());
            }
            // The long click is always consumed, even when no listener is set.
            return true;
        });

        onBindThumbnail(workDataItem, viewHolder);

        // Resolve the thumbnail file on the thread pool
        generateThumbnailName(workDataItem);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // With no payloads, the base implementation performs a full bind through the two-argument
        // onBindViewHolder.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            int viewType = getItemViewType(position);
            switch (viewType) {
                case 0:
                    WorkDataItem workDataItem = (WorkDataItem) mDataItemList.get(position);
                    DataItemViewHolderFlat viewHolderGrid = (DataItemViewHolderFlat) holder;
                    // Only tiles react to payloads, and only "PAYLOAD_THUMB_CHANGE" does anything,
                    // reloading just the image.
                    if (payloads.contains("PAYLOAD_THUMB_CHANGE")) {
                        onBindThumbnail(workDataItem, viewHolderGrid);
                    }
                    break;
            }
        }
    }

    private void onBindThumbnail(WorkDataItem workDataItem, DataItemViewHolderFlat viewHolder) {
        // Without a resolved path the placeholder drawable itself is loaded, so a recycled tile
        // never keeps the previous item's image.
        Object thumbnail = workDataItem.mThumbnailPath == null ? Integer.valueOf(R.drawable.album_place_holder) : workDataItem.mThumbnailPath;
        Glide.with(mContext)
                .load(thumbnail)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.album_place_holder)
                        .error(R.drawable.album_place_holder))
                .into(viewHolder.mThumbnail);
    }

    private void generateThumbnailName(WorkDataItem workDataItem) {
        // The edit choice, the path lookup and the file-existence check run on the pool, off the
        // UI thread.
        mThreadPool.execute(() -> {
            boolean useEdit = useEdit(workDataItem.mWork);
            String thumbPath = AlbumTaskDelegate.getAlbumThumbnailPath(workDataItem.mWork, useEdit);
            // A missing file is generated through loadAlbumThumbnail. An existing one is handed to
            // notifyThumbnail with its path.
            if (!new File(thumbPath).exists()) {
                loadAlbumThumbnail(workDataItem.mWork, useEdit);
            } else {
                notifyThumbnail(workDataItem.mWork, useEdit, thumbPath);
            }
        });
    }

    private LinearLayout.LayoutParams getItemLayoutParams(int position) {
        LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(itemSize, itemSize);
        // Maps the adapter position to the tile's index within its group. Index / 3 gives the row
        // and index % 3 the column.
        int i = mCalculatePositionGroupMap.get(position);
        int mod = i % getColCount();
        // Rows whose index is in mGroupFistRowList get no top margin, so the group's first row
        // sits directly under its header.
        if (mGroupFistRowList.contains(i / getColCount())) {
            itemLayoutParams.topMargin = 0;
        } else {
            itemLayoutParams.topMargin = dp8;
        }
        // Left margins are 16dp, 8dp and 0 for columns 0, 1 and 2. Index 4 is row 1, column 1, so
        // it gets 8dp on the left and 8dp on top unless row 1 is listed.
        if (mod == 0) {
            itemLayoutParams.leftMargin = dp8 * 2;
        } else if (mod == getColCount() - 1) {
            itemLayoutParams.leftMargin = 0;
        } else {
            itemLayoutParams.leftMargin = dp8;
        }
        itemLayoutParams.width = itemSize;
        itemLayoutParams.height = itemSize;
        return itemLayoutParams;
    }

    @Override
    protected int getHeaderLayoutId() {
        return R.layout.recycler_view_item_album_type_sticker_header_go;
    }

    @Override
    public int getColCount() {
        return COL_SIZE;
    }

    public void setDownloadingWork(IWork work) {
        // Tiles compare against this by reference. The full refresh redraws every indicator, and
        // null leaves no tile downloading.
        mDownloadingWork = work;
        notifyDataSetChanged();
    }

    /**
     * Dropping the cached paths makes the refresh show placeholders, and the full rebind queues a
     * new file check for each tile.
     */
    public void clearAdapterCache() {
        for (IDataItem dataItem : mDataItemList) {
            if (dataItem instanceof WorkDataItem) {
                ((WorkDataItem) dataItem).mThumbnailPath = null;
            }
        }
        notifyDataSetChanged();
    }
}
