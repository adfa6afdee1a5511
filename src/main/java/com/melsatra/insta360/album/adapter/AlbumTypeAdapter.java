/*
 * Shows album works as a three-column grid of square cards on top of an inherited base adapter,
 * which supplies the data list, view types, grouping maps and selection flags. A full bind runs
 * every card aspect in a fixed order. A partial bind keyed by string payloads re-runs only the
 * aspects named in the payload and then recomputes the shadows, because they depend on badge
 * visibility. The listener registered with the shared download delegate in the constructor copies
 * queue state into fields and refreshes rows with a download payload; destroy unregisters it. Trim
 * hit-testing in consumeClick uses a rectangle that is filled during the first layout bind.
 */
package com.melsatra.insta360.album.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.album.Album;
import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.album.R;
import com.melsatra.insta360.album.adapter.dateItem.RecycleBinTipDataItem;
import com.melsatra.insta360.album.adapter.dateItem.WorkDataItem;
import com.melsatra.insta360.album.adapter.viewholder.DataItemViewHolderFlat;
import com.melsatra.insta360.album.adapter.viewholder.RecycleBinTipViewHolder;
import com.melsatra.insta360.album.mvp.view.go.util.DurationUtils;
import com.melsatra.insta360.album.util.IWorkDataItemHelper;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.download.IWorkDownloadDelegate;
import com.melsatra.insta360.frameworks.export.glide.MagicBallAlphaTransformation;
import com.melsatra.insta360.frameworks.export.glide.MagicBallRawAlphaTransformation;
import com.melsatra.insta360.frameworks.export.glide.RawAlphaTransformation;
import com.melsatra.insta360.frameworks.export.glide.SimpleGlideExportable;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.FileType;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.repository.IWorkRepository;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class AlbumTypeAdapter extends BaseAlbumTypeAdapter {

    private static final Logger sLogger = Logger.getLogger(AlbumTypeAdapter.class);
    public static final int COL_SIZE = 3;
    /**
     * Computed once at class load and shared by every margin in getItemLayoutParams.
     */
    private static final int dp8 = FrameworksSystemUtils.dp2px(8);
    /**
     * Card edge in pixels: screen width minus 48dp, split over three columns. For example, a
     * 1080px screen at density 3 gives (1080 - 144) / 3 = 312px. Being static final, it is
     * computed once at class load and does not follow later screen size changes.
     */
    private static final int itemSize = (FrameworksSystemUtils.getScreenSize()[0] - FrameworksSystemUtils.dp2px(48)) / COL_SIZE;
    /**
     * Measured when the recycle bin tip row binds. It stays 0 until then, and the empty-state rows
     * subtract it from their height.
     */
    private int mRecycleBinTipHeight = 0;
    private AlbumTypeAdapter.Callback mCallback;
    /**
     * Stays all zeros until the first work card binds; then it holds a 64dp square centred in the
     * card, in card coordinates.
     */
    private Rect mCutViewRect = new Rect();
    private IWork mDownloadingWork = null;
    /**
     * Adapter index of mDownloadingWork, or -1 when nothing is downloading or that work is not in
     * this list.
     */
    private int mDownloadingPosition = -1;
    private int mDownloadingProgress = 0;
    /**
     * Both lists are replaced by the delegate's lists in updateDownloadState, never edited in
     * place here.
     */
    private List<IWork> mDownloadWorks = new ArrayList<>();
    private List<IWork> mDownloadSuccessWorks = new ArrayList<>();
    private int mUpdateIndex = 0;
    private boolean mEnableTrim = false;

    /**
     * Every callback except onProgress rebuilds download state and refreshes every row. onProgress
     * touches only the downloading row, so frequent progress ticks do not rebind the whole grid.
     */
    private IWorkDownloadDelegate.IDownloadWorksListener listener = new IWorkDownloadDelegate.IDownloadWorksListener() {
        @Override
        public void onWorkListUpdate() {
            updateDownloadState();
        }

        @Override
        public void onStart(IWork work, int index, int total, long allDownloadSize) {
            mUpdateIndex = 0;
            updateDownloadState();
        }


        @Override
        public void onComplete(List<IWork> successList, List<IWork> failedList) {
            mUpdateIndex = 0;
            updateDownloadState();
        }

        @Override
        public void onProgress(IWork work, int index, int total, long curSize, int progress) {
            // Stored before the notify, so onBindDownloadStatus reads the new value when the row
            // rebinds.
            mDownloadingProgress = progress;
            if (mDownloadingPosition != -1) {
                notifyItemChanged(mDownloadingPosition, "PAYLOAD_DOWNLOAD_CHANGE");
            }
        }

        @Override
        public void onNext(IWork work, int index, int total, long downloadSize, int progress, String[] localPaths, long speed) {
            mUpdateIndex = 0;
            // Resets the bar so the next work in the queue starts from 0 and not from the previous
            // work's percentage.
            mDownloadingProgress = 0;
            updateDownloadState();
        }
    };

    /**
     * Receives a signal from updateDownloadState only when the size of the download queue changes,
     * not when its contents change at the same size.
     */
    public interface Callback {

        void onDownloadingWorksChanged();
    }

    /**
     * Registers with the delegate right away, so download events can reach this adapter before
     * setCallback is called. destroy must be called to unregister it.
     */
    public AlbumTypeAdapter(Context context, IWorkRepository.Location location, IWorkRepository.Type type, SortType sortType, boolean enableTrim) {
        super(context, location, type, sortType);
        IWorkDownloadDelegate.getInstance().registerListener(listener);
        mEnableTrim = enableTrim;
    }

    @Override
    public void destroy() {
        super.destroy();
        IWorkDownloadDelegate.getInstance().unregisterListener(listener);
    }

    public void setCallback(Callback mCallback) {
        this.mCallback = mCallback;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only work cards are inflated here; every other view type, including the tip and
        // empty-state rows, comes from the superclass.
        switch (viewType) {
            // work card
            case TYPE_WORK: {
                return new DataItemViewHolderFlat(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_item_album_type_data_item_flat, parent, false));
            }
            default: {
                return super.onCreateViewHolder(parent, viewType);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        switch (type) {
            // rows stretched to fill the remaining screen height
            case TYPE_PHONE_ALBUM_EMPTY:
            case TYPE_CAMERA_ALBUM_CONNECT_EMPTY:
            case TYPE_CAMERA_ALBUM_DISCONNECT_EMPTY: {
                // Reuses the row's existing params when present, so only the height is overridden.
                ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
                if (params == null) {
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                if (getItemCount() != 0) {
                    // Empty-state height is the screen height minus 64dp, the status bar and the
                    // header bar. For example, 2340 - 192 - 80 - 150 gives 1918px.
                    int fullHeight = FrameworksSystemUtils.getScreenSize()[1] - FrameworksSystemUtils.dp2px(64) - FrameworksSystemUtils.getStatusBarHeight() - FrameworksSystemUtils.getHeaderBarHeight();
                    // When a recycle bin tip sits at the top, its measured height is taken off so
                    // the tip plus the empty row fill the screen. If the tip has not been bound
                    // yet, the subtracted height is 0.
                    if (mDataItemList.get(0) instanceof RecycleBinTipDataItem) {
                        params.height = fullHeight - mRecycleBinTipHeight;
                    } else {
                        params.height = fullHeight;
                    }
                }
                holder.itemView.setLayoutParams(params);
                break;
            }
            // recycle bin tip
            case TYPE_RECYCLE_BIN_TIP: {
                RecycleBinTipViewHolder viewHolder = (RecycleBinTipViewHolder) holder;
                viewHolder.mTvTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.recent_delete));
                viewHolder.mTvDescription.setText(FrameworksStringUtils.getInstance().getString(R.string.recent_delete_description));
                // Measures the tip at exactly the screen width with unbounded height, so its
                // natural height is known before RecyclerView lays it out.
                viewHolder.itemView.measure(View.MeasureSpec.makeMeasureSpec(FrameworksSystemUtils.getScreenSize()[0], View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                mRecycleBinTipHeight = viewHolder.itemView.getMeasuredHeight();
                break;
            }
            // work card
            case TYPE_WORK: {
                WorkDataItem items = (WorkDataItem) mDataItemList.get(position);
                onBindWorkInfo(position, (DataItemViewHolderFlat) holder, items);
                break;
            }
            default: {
                //do nothing
            }
        }
    }

    /**
     * Order matters. onBindShadow reads the visibilities set by the location, regular, star and
     * select/trim steps, so it must run after them. onBindLayout runs first so the cut rectangle
     * exists before any click test.
     */
    private void onBindWorkInfo(int position, DataItemViewHolderFlat holder, WorkDataItem item) {
        onBindLayout(position, item, holder);
        onBindLocation(item, holder);
        onBindRegular(position, item, holder);
        onBindStar(item, holder);
        onBindSelect(item, holder, position);
        onBindThumbnail(item, holder);
        onBindDownloadStatus(item, holder);
        onBindShadow(item, holder);
        onBindClickListener(position, item, holder);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // With no payloads, the superclass handles the bind.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }
        // Only view type 0 reacts to payloads; other rows ignore partial updates.
        if (getItemViewType(position) == 0) {
            WorkDataItem item = (WorkDataItem) mDataItemList.get(position);
            DataItemViewHolderFlat dataHolder = (DataItemViewHolderFlat) holder;
            // Merged notifications can arrive as nested lists, and each nested list is applied.
            // The outer list is then checked too, so bare string payloads such as
            // PAYLOAD_DOWNLOAD_CHANGE are matched as well.
            for (Object payload : payloads) {
                if (payload instanceof List) {
                    onBindPayload(position, item, dataHolder, (List) payload);
                }
            }
            onBindPayload(position, item, dataHolder, payloads);
        }
    }

    /**
     * Each flag is tested with contains, which uses string equality, and several flags can apply
     * in one pass. The shadow step always runs last because any badge change can alter it.
     */
    private void onBindPayload(int position, WorkDataItem item, DataItemViewHolderFlat dataHolder, List payload) {
        if (payload.contains("PAYLOAD_THUMB_CHANGE")) {
            onBindThumbnail(item, dataHolder);
        }
        if (payload.contains("PAYLOAD_DOWNLOAD_CHANGE")) {
            onBindDownloadStatus(item, dataHolder);
        }
        if (payload.contains("PAYLOAD_TRIM")) {
            onBindTrim(item, dataHolder);
        }
        if (payload.contains("PAYLOAD_SELECT")) {
            onBindSelect(item, dataHolder, position);
        }
        if (payload.contains("PAYLOAD_STAR")) {
            onBindStar(item, dataHolder);
        }
        if (payload.contains("PAYLOAD_LAYOUT")) {
            onBindLayout(position, item, dataHolder);
        }
        if (payload.contains("PAYLOAD_LOCATION")) {
            onBindLocation(item, dataHolder);
        }
        if (payload.contains("PAYLOAD_CLICK")) {
            onBindClickListener(position, item, dataHolder);
        }
        onBindShadow(item, dataHolder);
    }

    /**
     * The container gets the per-position margins, and all cards share the same itemSize.
     */
    private void onBindLayout(int position, WorkDataItem item, DataItemViewHolderFlat holder) {
        LinearLayout.LayoutParams layoutParams = getItemLayoutParams(position);
        holder.mContainer.setLayoutParams(layoutParams);
        // A zeroed Rect means not yet computed. All cards are the same size, so one rectangle fits
        // them all. For a 312px card and 64dp = 192px: left = top = (312 - 192) / 2 = 60, and
        // right = bottom = 252.
        if (mCutViewRect.left == 0 && mCutViewRect.right == 0) {
            mCutViewRect.left = (layoutParams.width - FrameworksSystemUtils.dp2px(64)) / 2;
            mCutViewRect.right = mCutViewRect.left + FrameworksSystemUtils.dp2px(64);
            mCutViewRect.top = (layoutParams.height - FrameworksSystemUtils.dp2px(64)) / 2;
            mCutViewRect.bottom = mCutViewRect.top + FrameworksSystemUtils.dp2px(64);
        }
    }

    /**
     * The phone badge shows only in the camera location, for works that also exist locally,
     * outside the recycle bin, and when the dependency allows it. The type flag shows only in the
     * ALL location and picks phone or camera by local presence.
     */
    private void onBindLocation(WorkDataItem item, DataItemViewHolderFlat holder) {
        if (mLocation == IWorkRepository.Location.CAMERA) {
            if (item.mWork.containLocalWork() && item.mIsRecycleBin == false) {
                if (Album.getInstance().getDependency().supportShowLocalFlagForCamera()) {
                    holder.mIvPhone.setVisibility(View.VISIBLE);
                } else {
                    holder.mIvPhone.setVisibility(View.GONE);
                }
            } else {
                holder.mIvPhone.setVisibility(View.GONE);
            }
        } else {
            holder.mIvPhone.setVisibility(View.GONE);
        }

        if (mLocation == IWorkRepository.Location.ALL) {
            holder.mIvType.setVisibility(View.VISIBLE);
            if (item.mWork.containLocalWork() == true) {
                holder.mIvType.setImageResource(R.drawable.album_ic_phone_flag);
            } else {
                holder.mIvType.setImageResource(R.drawable.album_ic_camera_flag);
            }
        } else {
            holder.mIvType.setVisibility(View.GONE);
        }
    }

    /**
     * The drawable is cleared first so a recycled card never keeps a stale badge. Within photos
     * and within videos, the first matching branch wins.
     */
    private void onBindRegular(int position, WorkDataItem item, DataItemViewHolderFlat holder) {
        holder.mIvMediaType.setImageDrawable(null);
        if (item.mWork.isPhoto()) {
            if (item.mWork.isSuperNight()) {
                holder.mIvMediaType.setVisibility(View.VISIBLE);
                holder.mIvMediaType.setImageResource(R.drawable.ic_album_super_night);
            } else if (item.mWork.isHDRPhoto()) {
                holder.mIvMediaType.setVisibility(View.VISIBLE);
                holder.mIvMediaType.setImageResource(R.drawable.ic_album_hdr);
            } else if (item.mWork.isIntervalShooting()) {
                holder.mIvMediaType.setVisibility(View.VISIBLE);
                holder.mIvMediaType.setImageResource(R.drawable.ic_album_interval);
            } else if (item.mWork.isBurst()) {
                holder.mIvMediaType.setVisibility(View.VISIBLE);
                holder.mIvMediaType.setImageResource(R.drawable.ic_album_burst);
            } else if (item.mWork.isRaw()) {
                holder.mIvMediaType.setVisibility(View.VISIBLE);
                holder.mIvMediaType.setImageResource(R.drawable.ic_album_raw);
            } else {
                holder.mIvMediaType.setVisibility(View.GONE);
            }
        }
        if (item.mWork.isVideo()) {
            if (item.mWork.isBulletTime()) {
                holder.mIvMediaType.setVisibility(View.VISIBLE);
                holder.mIvMediaType.setImageResource(R.drawable.ic_album_bullettime);
            } else if (item.mWork.isHDRVideo()) {
                holder.mIvMediaType.setVisibility(View.VISIBLE);
                holder.mIvMediaType.setImageResource(R.drawable.ic_album_hdr);
            } else if (item.mWork.isStaticTimeLapse()) {
                holder.mIvMediaType.setVisibility(View.VISIBLE);
                holder.mIvMediaType.setImageResource(R.drawable.ic_album_timelapse);
            } else if (item.mWork.isTimeLapse()) {
                holder.mIvMediaType.setVisibility(View.VISIBLE);
                holder.mIvMediaType.setImageResource(R.drawable.ic_album_hyperlapse);
            } else if (item.mWork.isTimeShift()) {
                if (Album.getInstance().getDependency().getStyle() ==  IAlbumDependency.Style.AKIKO){
                    holder.mIvMediaType.setVisibility(View.VISIBLE);
                    holder.mIvMediaType.setImageResource(R.drawable.ic_album_timeshift);
                }else {
                    holder.mIvMediaType.setVisibility(View.GONE);
                }
            } else if (item.mWork.isLog()) {
                holder.mIvMediaType.setVisibility(View.VISIBLE);
                holder.mIvMediaType.setImageResource(R.drawable.ic_album_log);
            } else if (item.mWork.getFps() >= 90) {
                holder.mIvMediaType.setVisibility(View.VISIBLE);
                holder.mIvMediaType.setImageResource(R.drawable.ic_album_slowmo);
            } else {
                // The resolution badge exists only in the AKIKO style, and the branch order
                // decides overlaps. A width of 5760 gives 5.7K, 5001–5499 gives 5.3K, and
                // 2501–3499 gives 2.7K. Any other width of 3500 or more, for example 3840 or 6000,
                // gives 4K. A width of 2500 or less shows nothing.
                if (Album.getInstance().getDependency().getStyle() == IAlbumDependency.Style.AKIKO) {
                    if (item.mWork.getWidth() == 5760) {
                        holder.mIvMediaType.setVisibility(View.VISIBLE);
                        holder.mIvMediaType.setImageResource(R.drawable.ic_album_5_7k);
                    } else if (item.mWork.getWidth() > 5000 && item.mWork.getWidth() < 5500) {
                        holder.mIvMediaType.setVisibility(View.VISIBLE);
                        holder.mIvMediaType.setImageResource(R.drawable.ic_album_5_3k);
                    } else if (item.mWork.getWidth() < 3500 && item.mWork.getWidth() > 2500) {
                        holder.mIvMediaType.setVisibility(View.VISIBLE);
                        holder.mIvMediaType.setImageResource(R.drawable.ic_album_2_7k);
                    } else if (item.mWork.getWidth() >= 3500) {
                        holder.mIvMediaType.setVisibility(View.VISIBLE);
                        holder.mIvMediaType.setImageResource(R.drawable.ic_album_4k);
                    } else {
                        holder.mIvMediaType.setVisibility(View.GONE);
                    }
                } else {
                    holder.mIvMediaType.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The star is hidden in the recycle bin, for unstarred items, and in the camera location when
     * the dependency lacks remote star support.
     */
    private void onBindStar(WorkDataItem item, DataItemViewHolderFlat holder) {
        if (mType == IWorkRepository.Type.RECYCLE_BIN || item.mIsStar == false) {
            holder.mIvStar.setVisibility(View.GONE);
        } else {
            if (mLocation == IWorkRepository.Location.CAMERA && !Album.getInstance().getDependency().supportRemoteStar()) {
                holder.mIvStar.setVisibility(View.GONE);
            } else {
                holder.mIvStar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A selected index of -1 means unselected. In numbered multi-select the badge shows a 1-based
     * order, so index 2 displays "3". Single-select and unnumbered modes show an icon with no
     * text. Trim is rebound here because trim availability depends on selection.
     */
    private void onBindSelect(WorkDataItem item, DataItemViewHolderFlat holder, int position) {
        holder.mSelectedCover.setVisibility(item.getSelectedIndex() == -1 ? View.GONE : View.VISIBLE);
        if (mShowSelectedIndex) {
            int index = item.getSelectedIndex();
            holder.mTvSelect.setVisibility(View.VISIBLE);
            if (mMaxSelectSize == 1) {
                holder.mTvSelect.setBackgroundResource(index == -1 ? R.drawable.album_circle_white_empty : R.drawable.select_flat_icon);
                holder.mTvSelect.setText("");
            } else {
                holder.mTvSelect.setBackgroundResource(index == -1 ? R.drawable.album_circle_white_empty : R.drawable.album_circle_yellow);
                holder.mTvSelect.setText(index == -1 ? "" : String.valueOf(index + 1));
            }
        } else {
            holder.mTvSelect.setBackgroundResource(R.drawable.select_flat_icon);
            holder.mTvSelect.setVisibility(item.getSelectedIndex() == -1 ? View.GONE : View.VISIBLE);
            holder.mTvSelect.setText("");
        }
        onBindTrim(item, holder);
    }

    private void onBindTrim(WorkDataItem item, DataItemViewHolderFlat holder) {
        // Trim is offered only when enableTrim passes every condition; the icon then shows the cut
        // or uncut state.
        if (enableTrim(item)) {
            holder.mIvCut.setVisibility(View.VISIBLE);
            if (item.isTrim()) {
                holder.mIvCut.setImageResource(R.drawable.album_cuted);
            } else {
                holder.mIvCut.setImageResource(R.drawable.album_cut);
            }
        } else {
            holder.mIvCut.setVisibility(View.GONE);
        }

        holder.mTvDuration.setVisibility(item.mWork.isVideo() ? View.VISIBLE : View.GONE);
        if (item.mWork.isVideo()) {
            // The display duration is multiplied by 1000L, so a value of 75 becomes 75000 as a
            // long before formatting.
            holder.mTvDuration.setText(DurationUtils.INSTANCE.getShowTime(item.getDurationForDisplay() * 1000L));
        } else {
            holder.mTvDuration.setText("");
        }
    }

    private void onBindShadow(WorkDataItem item, DataItemViewHolderFlat holder) {
        // The bottom shadow shows if any bottom badge is visible, and the top shadow shows if the
        // select badge or type flag is visible. Both only read views that the earlier bind steps
        // have already set.
        if (holder.mIvMediaType.getVisibility() == View.VISIBLE || holder.mIvStar.getVisibility() == View.VISIBLE || holder.mTvDuration.getVisibility() == View.VISIBLE || holder.mIvPhone.getVisibility() == View.VISIBLE) {
            holder.mBottomShadow.setVisibility(View.VISIBLE);
        } else {
            holder.mBottomShadow.setVisibility(View.GONE);
        }
        if (holder.mTvSelect.getVisibility() == View.VISIBLE || holder.mIvType.getVisibility() == View.VISIBLE) {
            holder.mTopShadow.setVisibility(View.VISIBLE);
        } else {
            holder.mTopShadow.setVisibility(View.GONE);
        }
    }

    private void onBindThumbnail(WorkDataItem item, DataItemViewHolderFlat holder) {
        // The same placeholder drawable covers both loading and failure.
        RequestOptions options = new RequestOptions().placeholder(R.drawable.album_place_holder).error(R.drawable.album_place_holder);
        // VR360 works that are not segment-selected get the ball-shaped alpha transform. Other
        // works get the raw alpha transform only when they are raw.
        if (item.mWork.getFileType() == FileType.VR360 && item.mIsSegmentSelected == false) {
            if (item.mWork.isRaw()) {
                options = options.transform(new MagicBallRawAlphaTransformation());
            } else {
                options = options.transform(new MagicBallAlphaTransformation());
            }
        } else {
            if (item.mWork.isRaw()) {
                options = options.transform(new RawAlphaTransformation());
            }
        }
        SimpleGlideExportable glideExportable;
        // A segment-selected item loads from video parameters, and any other item loads from media
        // parameters. When the item has no precomputed parameters, two suppliers build them on
        // demand under a key made from "ALBUM_INIT_IDENTIFY_" plus the work's identical key.
        if (item.mIsSegmentSelected) {
            if (item.mVideoParamss == null) {
                glideExportable = new SimpleGlideExportable("ALBUM_INIT_IDENTIFY_" + item.mWork.getIdenticalKey(), () -> {
                    // Each supplier calls getWorkEditorData on its own, and each returns null
                    // after logging if no editor data is available.
                    IWorkDataItemHelper.WorkEditorData workEditorData = IWorkDataItemHelper.INSTANCE.getWorkEditorData(item.mWork, item.mUseEdit, true);
                    if (workEditorData == null) {
                        sLogger.i("some thing wrong in getVideParamsList Thread" + Thread.currentThread().getName());
                        return null;
                    } else {
                        return workEditorData.getVideoParams();
                    }
                }, () -> {
                    IWorkDataItemHelper.WorkEditorData workEditorData = IWorkDataItemHelper.INSTANCE.getWorkEditorData(item.mWork, item.mUseEdit, true);
                    if (workEditorData == null) {
                        sLogger.i("some thing wrong in getVideParamsList Thread" + Thread.currentThread().getName());
                        return null;
                    } else {
                        return workEditorData.getExportParams();
                    }
                });
            } else {
                glideExportable = new SimpleGlideExportable(item.mVideoParamss, item.mExportImageParams);
            }
            glideExportable.setUseWorkThumbnail(true);
        } else {
            if (item.mMediaParams == null) {
                glideExportable = new SimpleGlideExportable("ALBUM_INIT_IDENTIFY_" + item.mWork.getIdenticalKey(), () -> {
                    IWorkDataItemHelper.WorkEditorData workEditorData = IWorkDataItemHelper.INSTANCE.getWorkEditorData(item.mWork, item.mUseEdit, true);
                    if (workEditorData == null) {
                        sLogger.i("some thing wrong in getVideParamsList Thread" + Thread.currentThread().getName());
                        return null;
                    } else {
                        return workEditorData.getMediaParams();
                    }
                }, () -> {
                    IWorkDataItemHelper.WorkEditorData workEditorData = IWorkDataItemHelper.INSTANCE.getWorkEditorData(item.mWork, item.mUseEdit, true);
                    if (workEditorData == null) {
                        sLogger.i("some thing wrong in getVideParamsList Thread" + Thread.currentThread().getName());
                        return null;
                    } else {
                        return workEditorData.getExportParams();
                    }
                });
            } else {
                glideExportable = new SimpleGlideExportable(item.mMediaParams, item.mExportImageParams);
            }
            glideExportable.setUseWorkThumbnail(false);
        }
        // Glide ties the request to mContext and replaces any earlier request on this ImageView,
        // so a recycled card does not show an older thumbnail.
        Glide.with(mContext).load(glideExportable).apply(options).into(holder.mThumbnail);
    }

    /**
     * The downloading work is matched with equals. In the phone location, any work that is not yet
     * stored locally is covered. In other locations, the cover shows for the current download and
     * for queued works that have not succeeded yet, unless the dependency uses download
     * placeholders.
     */
    private void onBindDownloadStatus(WorkDataItem item, DataItemViewHolderFlat holder) {
        boolean isDownloading = item.mWork.equals(mDownloadingWork);
        if (mLocation == IWorkRepository.Location.PHONE) {
            if (item.mWork.containLocalWork()) {
                holder.mDownloadCover.setVisibility(View.GONE);
                holder.mDownloadProgressView.setVisibility(View.GONE);
            } else {
                holder.mDownloadProgressView.setVisibility(View.VISIBLE);
                holder.mDownloadCover.setVisibility(View.VISIBLE);
            }
        } else {
            if (Album.getInstance().getDependency().supportDownloadPlaceHolder()) {
                holder.mDownloadCover.setVisibility(View.GONE);
                holder.mDownloadProgressView.setVisibility(View.GONE);
            } else if (isDownloading) {
                holder.mDownloadProgressView.setVisibility(View.VISIBLE);
                holder.mDownloadCover.setVisibility(View.VISIBLE);
            } else if (contianWork(mDownloadWorks, item.mWork) && !contianWork(mDownloadSuccessWorks, item.mWork)) {
                holder.mDownloadProgressView.setVisibility(View.VISIBLE);
                holder.mDownloadCover.setVisibility(View.VISIBLE);
            } else {
                holder.mDownloadProgressView.setVisibility(View.GONE);
                holder.mDownloadCover.setVisibility(View.GONE);
            }
        }

        // Only the actively downloading work shows real progress; queued works show 0.
        if (holder.mDownloadProgressView.getVisibility() == View.VISIBLE) {
            holder.mDownloadProgressView.setProgress(isDownloading ? mDownloadingProgress : 0);
        }
    }

    /**
     * Each listener keeps the position from this bind; a full bind or a PAYLOAD_CLICK payload
     * replaces them. getWork rechecks the position and skips the callback when it is out of range
     * or not a work.
     */
    private void onBindClickListener(int position, WorkDataItem item, DataItemViewHolderFlat holder) {
        holder.mTvSelectClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAlbumItemClickListener != null) {
                    IWork work = getWork(position);
                    if (work != null) {
                        mAlbumItemClickListener.onIndexItemClick(work, position);
                    }
                }
            }
        });

        holder.itemView.setOnClickListener(v -> {
            if (mAlbumItemClickListener != null) {
                IWork work = getWork(position);
                if (work != null) {
                    mAlbumItemClickListener.onItemClick(work, position);
                }
            }
        });

        holder.itemView.setOnLongClickListener(v -> {
            if (mAlbumItemClickListener != null) {
                IWork work = getWork(position);
                if (work != null) {
                    mAlbumItemClickListener.onItemLongClick(work, position);
                }
            }
            // Returning true consumes the long press, so Android does not also fire the normal
            // click.
            return true;
        });
    }

    @Override
    public int getColCount() {
        return COL_SIZE;
    }

    /**
     * groupPosition is the card's index within its date group. For example, groupPosition 7 falls
     * in column 1 of group row 2. The top margin is 0 on a group's first row and 8dp on every
     * other row.
     */
    private LinearLayout.LayoutParams getItemLayoutParams(int position) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemSize, itemSize);
        int groupPosition = mCalculatePositionGroupMap.get(position);
        int colPositoin = groupPosition % getColCount();

        if (mGroupFistRowList.contains(groupPosition / getColCount())) {
            layoutParams.topMargin = 0;
        } else {
            layoutParams.topMargin = dp8;
        }

        // Without a header, the first three adapter positions get a 16dp top gap instead.
        if (mHeaderEnable == false && position < getColCount()) {
            layoutParams.topMargin = 2 * dp8;
        }
        // Integer division rounds the last index down to the start of its row. With 10 items the
        // threshold is (10 - 1) / 3 * 3 = 9, so only position 9 gets the 16dp bottom gap.
        if (mHeaderEnable == false && position >= ((getItemCount() - 1) / getColCount() * getColCount())) {
            layoutParams.bottomMargin = 2 * dp8;
        }

        // The margins add up to the 48dp subtracted from the screen width in itemSize: 16dp before
        // column 0, 8dp before column 1, and none before column 2.
        if (colPositoin == 0) {
            layoutParams.leftMargin = 2 * dp8;
        } else if (colPositoin == getColCount() - 1) {
            layoutParams.leftMargin = 0;
        } else {
            layoutParams.leftMargin = dp8;
        }

        layoutParams.height = layoutParams.width = itemSize;
        return layoutParams;
    }

    /**
     * The GO style uses its own header layout; every other style uses the big header.
     */
    @Override
    protected int getHeaderLayoutId() {
        if (Album.getInstance().getDependency().getStyle() == IAlbumDependency.Style.GO) {
            return R.layout.recycler_view_item_album_type_sticker_header_go;
        } else {
            return R.layout.recycler_view_item_album_type_sticker_header_big;
        }
    }

    /**
     * Does nothing while the download UI is disabled. The callback fires only on a size change.
     * Afterwards every row gets PAYLOAD_DOWNLOAD_CHANGE, but only work cards act on it.
     */
    private void updateDownloadState() {
        if (!mEnableDownloadUI) {
            return;
        }

        List<IWork> workList = IWorkDownloadDelegate.getInstance().getDownloadWorksList();
        if (mDownloadWorks.size() != workList.size()) {
            mDownloadWorks = workList;
            if (mCallback != null) {
                mCallback.onDownloadingWorksChanged();
            }
        } else {
            mDownloadWorks = workList;
        }
        mDownloadSuccessWorks = IWorkDownloadDelegate.getInstance().getDownloadSuccessWorksList();
        mDownloadingWork = IWorkDownloadDelegate.getInstance().getDownloadingWork();
        // The position is found by reference identity, so a different but equal work object yields
        // -1, and onProgress then updates no row.
        mDownloadingPosition = getWorkPosition(mDownloadingWork);

        notifyItemRangeChanged(0, getItemCount(), "PAYLOAD_DOWNLOAD_CHANGE");
    }

    /**
     * The position must hold a WorkDataItem, and x and y must be relative to the card, because the
     * cut rectangle is in card coordinates. Returns true only when trim is available and the point
     * hits the rectangle.
     */
    public boolean consumeClick(int position, float x, float y) {
        WorkDataItem item = (WorkDataItem) mDataItemList.get(position);
        if (enableTrim(item)) {
            return mCutViewRect.contains((int) x, (int) y);
        }
        return false;
    }

    /**
     * Trim needs all of these: the constructor flag, a non-phone location, dependency support, a
     * selected video that exists on the camera, not queued for download (checked with equals), and
     * not segment-selected.
     */
    private boolean enableTrim(WorkDataItem item) {
        return mEnableTrim
                && mLocation != IWorkRepository.Location.PHONE
                && Album.getInstance().getDependency().supportTrimDownload()
                && item.getSelectedIndex() != -1
                && item.mWork.isVideo()
                && item.mWork.containCameraWork()
                && mDownloadWorks.indexOf(item.mWork) == -1
                && !item.mIsSegmentSelected;
    }

    /**
     * Non-empty only for the phone location with the REMAIN type, placeholder support and the
     * download UI enabled. The result is always a new list, so a caller can modify it without
     * touching adapter state.
     */
    public List<IWork> getDownloadingWorks() {
        if (!mEnableDownloadUI) {
            return new ArrayList<>();
        }
        if (!Album.getInstance().getDependency().supportDownloadPlaceHolder()) {
            return new ArrayList<>();
        }
        if (mLocation != IWorkRepository.Location.PHONE) {
            return new ArrayList<>();
        }

        if (mType != IWorkRepository.Type.REMAIN) {
            return new ArrayList<>();
        }

        List<IWork> workList = new ArrayList<>();
        if (mDownloadWorks != null) {
            workList.addAll(mDownloadWorks);
        }
        return workList;
    }

    private boolean contianWork(List<IWork> workList, IWork target) {
        for (IWork work : workList) {
            if (work.getName().equals(target.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null for positions out of range or rows that are not works, such as headers or tips.
     */
    public IWork getWork(int position) {
        if (position >= 0 && position < mDataItemList.size() && mDataItemList.get(position) instanceof WorkDataItem) {
            return ((WorkDataItem) mDataItemList.get(position)).mWork;
        }
        return null;
    }

    private int getWorkPosition(IWork work) {
        if (work == null) {
            return -1;
        }
        for (int i = 0; i < mDataItemList.size(); i++) {
            if (mDataItemList.get(i) instanceof WorkDataItem && ((WorkDataItem) mDataItemList.get(i)).mWork == work) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads the selected index from any row type, and returns -1 when the position is out of
     * range.
     */
    public int getSelectIndex(int position) {
        if (position >= 0 && position < mDataItemList.size()) {
            return mDataItemList.get(position).getSelectedIndex();
        }
        return -1;
    }

    public List<IWork> getAllWorkList() {
        List<IWork> workList = new ArrayList<>();
        for (IDataItem item : mDataItemList) {
            if (item instanceof WorkDataItem) {
                workList.add(((WorkDataItem) item).mWork);
            }
        }
        return workList;
    }

    /**
     * Works come back in list order, not in the order they were selected.
     */
    public List<IWork> getSelectedWorkList() {
        List<IWork> workList = new ArrayList<>();
        for (IDataItem item : mDataItemList) {
            if (item instanceof WorkDataItem && item.getSelectedIndex() != -1) {
                workList.add(((WorkDataItem) item).mWork);
            }
        }
        return workList;
    }

    /**
     * Works are matched by identity, and each match gets a full rebind with no payload, so every
     * aspect of that card is refreshed.
     */
    public void onWorksChanged(IWork work) {
        for (IDataItem item : mDataItemList) {
            if (item instanceof WorkDataItem && ((WorkDataItem) item).mWork == work) {
                notifyItemChanged(mDataItemList.indexOf(item));
            }
        }
    }
}
