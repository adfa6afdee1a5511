/*
 * Feeds a sticky-header RecyclerView grid of three columns from a list of data items. Each item
 * maps to a view type: empty-state and recycle-bin tip items fill a whole row, while work items
 * are grouped under headers built from their creation day or from the days left in the recycle
 * bin. setDataItemList clears all cached layout state and calls updateHeaderGroupMap. That method
 * widens the last work of each group so the next group starts on a new row, and records each
 * item's grid slot and the first and last row of every group. Thumbnails and export progress
 * arrive through a callback registered on the shared AlbumTaskDelegate in the constructor and
 * removed in destroy, and each result is posted to the main thread before the list is touched.
 */
package com.melsatra.insta360.album.mvp.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.album.Album;
import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.album.R;
import com.melsatra.insta360.album.mvp.model.IDataItem;
import com.melsatra.insta360.album.mvp.model.dateItem.CameraAlbumConnectEmptyDataItem;
import com.melsatra.insta360.album.mvp.model.dateItem.CameraAlbumNotConnectEmptyDataItem;
import com.melsatra.insta360.album.mvp.model.dateItem.IEmptyDataItem;
import com.melsatra.insta360.album.mvp.model.dateItem.PhoneAlbumEmptyDataItem;
import com.melsatra.insta360.album.mvp.model.dateItem.RecycleBinTipDataItem;
import com.melsatra.insta360.album.mvp.model.dateItem.SampleEmptyDataItem;
import com.melsatra.insta360.album.mvp.model.dateItem.WorkDataItem;
import com.melsatra.insta360.album.mvp.view.viewholder.RecycleBinTipViewHolder;
import com.melsatra.insta360.album.mvp.view.viewholder.StickerHeaderViewHolder;
import com.melsatra.insta360.album.util.AlbumTaskDelegate;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.Language;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import org.jetbrains.annotations.NotNull;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class BaseAlbumTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter {

    /**
     * These are the view type codes returned by getItemViewType. The empty and tip types span all
     * columns in getSpanSize and get header id -1.
     */
    protected static final int TYPE_WORK = 0;
    protected static final int TYPE_SAMPLE_EMPTY = 1;
    protected static final int TYPE_PHONE_ALBUM_EMPTY = 2;
    protected static final int TYPE_CAMERA_ALBUM_CONNECT_EMPTY = 3;
    protected static final int TYPE_CAMERA_ALBUM_DISCONNECT_EMPTY = 4;
    protected static final int TYPE_RECYCLE_BIN_TIP = 5;
    /**
     * Sent as the notifyItemChanged payload when only a thumbnail path changed, so a binder can
     * refresh the image without rebinding the whole item.
     */
    public static final String PAYLOAD_THUMB_CHANGE = "PAYLOAD_THUMB_CHANGE";
    private static final Logger sLogger = Logger.getLogger(BaseAlbumTypeAdapter.class);
    protected IAlbumDependency.AlbumType mAlbumType;
    protected IAlbumDependency.AlbumLocation mAlbumLocation;
    protected List<IDataItem> mDataItemList;
    protected boolean mShowSelectedIndex;
    protected Context mContext;
    protected IAlbumItemClickListener mAlbumItemClickListener;
    /**
     * Maps header text to a header id. Ids start at 1 and grow in the order new texts are first
     * seen, so groups with equal text share one id.
     */
    private HashMap<String, Long> mHeaderIdsCacheMap = new HashMap<>();
    private long mLastHeaderId = 0;
    /**
     * Maps the adapter position of the last work in a group to the span it must take so the group
     * fills its last row. Positions not in the map take span 1.
     */
    private SparseIntArray mHeaderGroupMap = new SparseIntArray();
    /**
     * Maps an adapter position to the item's slot in the grid, counting the empty cells added by
     * padding. For example, items 0 to 4 with a group break after item 1 get slots 0, 1, 3, 4 and
     * 5.
     */
    protected SparseIntArray mCalculatePositionGroupMap = new SparseIntArray();
    /**
     * Hold the grid row indexes where a group begins and where one ends. Once the list is not
     * empty, row 0 and the row of the final item are always present.
     */
    protected List<Integer> mGroupFistRowList = new ArrayList<>();
    protected List<Integer> mGroupLastRowList = new ArrayList<>();
    private SortType mSortType;

    /**
     * Callback results are posted on this main-looper handler, so the list and the notify calls
     * are handled on the UI thread.
     */
    Handler mUIHandler = new Handler(Looper.getMainLooper());
    protected IWork mCurrentExportWork = null;
    protected float mCurrentExportProgress = 0.0f;


    /**
     * 异步任务回调，更新缩略图以及导出进度
     */
    private AlbumTaskDelegate.AlbumTaskHandler.AlbumTaskCallBack mCallback = new AlbumTaskDelegate.AlbumTaskHandler.AlbumTaskCallBack() {
        @Override
        public void onSuccess(@NotNull AlbumTaskDelegate.AlbumTaskHandler.AlbumLoadTask task, @NotNull String path) {
            // On failure a null path is passed instead, which clears the item's stored thumbnail
            // path.
            notifyThumbnail(task.getWork(), task.getUseEdit(), path);
        }

        @Override
        public void onFail(@NotNull AlbumTaskDelegate.AlbumTaskHandler.AlbumLoadTask task) {
            notifyThumbnail(task.getWork(), task.getUseEdit(), null);
        }

        @Override
        public void onTaskProgress(@NotNull AlbumTaskDelegate.AlbumTaskHandler.AlbumLoadTask task, float progress) {
            mCurrentExportProgress = progress;
            // Each progress report refreshes every item, not only the one being exported.
            mUIHandler.post(() -> BaseAlbumTypeAdapter.this.notifyDataSetChanged());
        }

        @Override
        public void onTaskRunStart(@NotNull AlbumTaskDelegate.AlbumTaskHandler.AlbumLoadTask task) {
            mCurrentExportWork = task.getWork();
            mUIHandler.post(() -> BaseAlbumTypeAdapter.this.notifyDataSetChanged());
        }
    };


    /**
     * Call this when the adapter is dropped. The constructor registered mCallback on the shared
     * delegate, which keeps it until it is unregistered here.
     */
    public void destroy() {
        //remove callback
        AlbumTaskDelegate.INSTANCE.unRegisterCallback(mCallback);
    }


    public enum SortType {
        CreateTime,
        RecycleBinTime
    }

    public interface IAlbumItemClickListener {

        void onItemClickListener(int position);

        void onItemLongClickListener(int position);

        void onItemIndexClickListener(int position);

        void onItemTrimClickListener(int position);

    }

    public BaseAlbumTypeAdapter(Context context, IAlbumDependency.AlbumLocation albumLocation,
                                IAlbumDependency.AlbumType albumType,
                                SortType sortType) {
        mContext = context;
        mAlbumType = albumType;
        mAlbumLocation = albumLocation;
        mSortType = sortType;

        //register异步回调
        AlbumTaskDelegate.INSTANCE.registerCallback(mCallback);

    }

    /**
     * Every cache depends on item positions, so all of them, including the header id counter, are
     * reset before the new list is stored and the layout is recomputed.
     */
    public void setDataItemList(List<IDataItem> dataItemList) {
        mLastHeaderId = 0;
        mHeaderIdsCacheMap.clear();
        mHeaderGroupMap.clear();
        mCalculatePositionGroupMap.clear();
        mGroupFistRowList.clear();
        mGroupLastRowList.clear();

        mDataItemList = dataItemList;

        updateHeaderGroupMap();
    }

    public void setShowSelectedIndex(boolean showIndex) {
        mShowSelectedIndex = showIndex;
    }


    /**
     * 通过dataList的position获取item在列表中的order
     */
    public int getItemCalculatePosition(int position) {
        // SparseIntArray returns 0 for a position that was never computed.
        return mCalculatePositionGroupMap.get(position);
    }


    public void setAlbumItemClickListener(IAlbumItemClickListener clickListener) {
        mAlbumItemClickListener = clickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_SAMPLE_EMPTY:
                return Album.getInstance().getDependency().getAlbumSampleEmptyView().getViewHolder();
            case TYPE_PHONE_ALBUM_EMPTY:
                // These casts require the adapter's context to be a FrameworksActivity.
                return Album.getInstance().getDependency().getPhoneAlbumEmptyView((FrameworksActivity) mContext, parent).getViewHolder();
            case TYPE_CAMERA_ALBUM_CONNECT_EMPTY:
                return Album.getInstance().getDependency().getCameraConnectEmptyView(mAlbumType).getViewHolder();
            case TYPE_CAMERA_ALBUM_DISCONNECT_EMPTY:
                return Album.getInstance().getDependency().getCameraDisconnectEmptyView((FrameworksActivity) mContext).getViewHolder();
            // Any view type not listed above, including TYPE_RECYCLE_BIN_TIP, gets the recycle-bin
            // tip holder.
            default:
                return new RecycleBinTipViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recycler_view_item_album_type_recycle_bin_tip, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public long getHeaderId(int position) {

        IDataItem iDataItem = mDataItemList.get(position);
        // Empty-state and tip items share header id -1, so they never join a work group.
        if (iDataItem instanceof IEmptyDataItem || iDataItem instanceof RecycleBinTipDataItem) {
            return -1;
        }
        String headName = getHeaderForPosition(position);
        // The header text is resolved on every call. The cache makes equal texts return the same
        // id, so neighbouring works from one day stay under one sticky header.
        Long header = mHeaderIdsCacheMap.get(headName);
        if (header == null || header == 0) {
            header = ++mLastHeaderId;
            mHeaderIdsCacheMap.put(headName, header);
        }
        return header;

    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new StickerHeaderViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(getHeaderLayoutId(), parent, false));
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        StickerHeaderViewHolder holder = (StickerHeaderViewHolder) viewholder;
        String headerText = getHeaderForPosition(position);
        holder.mTvTitle.setText(headerText);
    }

    @Override
    public int getItemCount() {
        return mDataItemList == null ? 0 : mDataItemList.size();
    }

    public int getColCount() {
        return 3;
    }

    public int getSpanSize(int position) {
        // Work items take their padded width from mHeaderGroupMap, or 1 if they have none. Every
        // other type takes the full column count.
        if (getItemViewType(position) == TYPE_WORK) {
            int spanSize = mHeaderGroupMap.get(position);
            if (spanSize > 0) {
                return spanSize;
            }
            return 1;
        } else {
            return getColCount();
        }
    }

    @Override
    public int getItemViewType(int position) {
        IDataItem iDataItem = mDataItemList.get(position);
        if (iDataItem instanceof WorkDataItem) {
            return TYPE_WORK;
        } else if (iDataItem instanceof SampleEmptyDataItem) {
            return TYPE_SAMPLE_EMPTY;
        } else if (iDataItem instanceof PhoneAlbumEmptyDataItem) {
            return TYPE_PHONE_ALBUM_EMPTY;
        } else if (iDataItem instanceof CameraAlbumConnectEmptyDataItem) {
            return TYPE_CAMERA_ALBUM_CONNECT_EMPTY;
        } else if (iDataItem instanceof CameraAlbumNotConnectEmptyDataItem) {
            return TYPE_CAMERA_ALBUM_DISCONNECT_EMPTY;
        } else if (iDataItem instanceof RecycleBinTipDataItem) {
            return TYPE_RECYCLE_BIN_TIP;
        } else {
            // The base adapter returns 0 here, the same value as TYPE_WORK.
            return super.getItemViewType(position);
        }
    }

    /**
     * 获取在一行中的下标
     */
    @Override
    public int getItemIndexInRow(int position) {
        // The column is taken from the padded slot, not the adapter position. With the slots
        // above, item 2 sits at slot 3, which is column 0. Non-work items report column 0.
        int spanIndex = 0;
        if (getItemViewType(position) == TYPE_WORK) {
            int currentPosition = mCalculatePositionGroupMap.get(position);
            spanIndex = currentPosition % getColCount();
        }
        return spanIndex;
    }

    private String getHeaderForPosition(int position) {
        String headerText = null;
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case TYPE_WORK:
                WorkDataItem dataItem = (WorkDataItem) mDataItemList.get(position);
                // Sample works share one fixed header title, whatever their date.
                if (Album.getInstance().getDependency().isSample(dataItem.mWork)) {
                    headerText = FrameworksStringUtils.getInstance().getString(R.string.album_header_title_sample);
                } else {
                    headerText = getHeaderTitle(dataItem);
                }
                break;
            case TYPE_SAMPLE_EMPTY:
            case TYPE_PHONE_ALBUM_EMPTY:
            case TYPE_CAMERA_ALBUM_CONNECT_EMPTY:
            case TYPE_CAMERA_ALBUM_DISCONNECT_EMPTY:
            case TYPE_RECYCLE_BIN_TIP:
                break;
        }
        return headerText;
    }

    private String getHeaderTitle(WorkDataItem dataItem) {
        String headerText = "";
        if (TextUtils.isEmpty(headerText)) {
            // An invalid work keeps an empty header text.
            if (dataItem.mWork.isValid()) {
                if (mSortType == SortType.CreateTime) {
                    long creationTime = dataItem.mWork.getCreationTime();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(creationTime);
                    Calendar today = FrameworksSystemUtils.today();
                    Calendar yesterday = FrameworksSystemUtils.yesterday();
                    if (FrameworksSystemUtils.isSameDay(calendar, today)) { //今天
                        headerText = FrameworksStringUtils.getInstance().getString(R.string.album_header_today);
                    } else if (FrameworksSystemUtils.isSameDay(calendar, yesterday)) { //昨天
                        headerText = FrameworksStringUtils.getInstance().getString(R.string.album_header_yesterday);
                    } else {
                        if (LanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                            // Simplified Chinese uses yyyy-MM-dd. When the year matches the
                            // current one, everything up to the first dash is cut, leaving MM-dd.
                            // Other languages use the English medium date style.
                            headerText = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
                            if (today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
                                headerText = headerText.substring(headerText.indexOf("-") + 1);
                            }
                        } else {
                            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH);
                            headerText = dateFormat.format(calendar.getTime());
                        }
                    }
                } else {
                    long recycleBinDeleteTime = dataItem.mRecycleBinCreateTime;
                    // Counts the days left out of 30, using whole elapsed days truncated by
                    // integer division. A work deleted 2.5 days ago gives 30 - 2 = 28, and one
                    // deleted 31 days ago gives -1, which is clamped to 0.
                    int day = (int) (30 - (System.currentTimeMillis() - recycleBinDeleteTime) / 24 / 60 / 60 / 1000);
                    day = day < 0 ? 0 : day;
                    headerText = FrameworksStringUtils.getInstance().getString(R.string.album_recycler_bin_days, day);
                }

            }
        }
        return headerText;
    }

    // Pads the last item of each header group so that the next group starts on a new row
    private void updateHeaderGroupMap() {
        int addNum = 0;
        for (int i = 0; i < getItemCount(); i++) {
            int order = i + addNum;
            mCalculatePositionGroupMap.put(i, order);
            // A group boundary is found by comparing the header ids of neighbours, which also
            // assigns the ids in list order. A work next to an empty or tip item counts as a
            // boundary, because that item's id is -1.
            if (i < getItemCount() - 1 && getHeaderId(i) != getHeaderId(i + 1)) {
                // The group's last item spans the columns left in its row. At slot 1 that is 3 - 1
                // = 2 columns, adding 1 empty cell before every later slot. At slot 3, which is
                // column 0, it spans all 3 columns and adds 2.
                int spanIndex = getColCount() - (order % getColCount());
                mHeaderGroupMap.put(i, spanIndex);
                addNum += spanIndex - 1;
                // Records the row the group ends on and the row the next group starts on. For slot
                // 1 with span 2, these are rows 0 and 1.
                mGroupLastRowList.add(order / getColCount());
                mGroupFistRowList.add((order + spanIndex) / getColCount());
            }

            if (i == getItemCount() - 1) {
                mCalculatePositionGroupMap.put(i, i + addNum);
            }
        }

        if (getItemCount() != 0) {
            // Adds row 0 and the final item's row when no group break recorded them already. With
            // items 0 to 4 and a break after item 1, the first-row list becomes [1, 0] and the
            // last-row list becomes [0, 1].
            if (!mGroupFistRowList.contains(0)) {
                mGroupFistRowList.add(0);
            }
            if (!mGroupLastRowList.contains(mCalculatePositionGroupMap.get(getItemCount() - 1) / getColCount())) {
                mGroupLastRowList.add(mCalculatePositionGroupMap.get(getItemCount() - 1) / getColCount());
            }

        }
    }

    protected int getHeaderLayoutId() {
        return R.layout.recycler_view_item_album_type_sticker_header;
    }

    protected long getDisplayDuration(WorkDataItem dataItem) {
        long duration;
        // A trimmed item shows its trimmed span divided by 1000 and rounded: a start of 1000 and
        // an end of 13600 give 12.6, which rounds to 13. If either bound is -1, the work's own
        // duration in seconds is used.
        if (dataItem.mTrimStart != -1 && dataItem.mTrimEnd != -1) {
            duration = Math.round((dataItem.mTrimEnd - dataItem.mTrimStart) / 1000.0f);
        } else {
            duration = dataItem.mWork.getDurationInS();
        }
        return duration;
    }

    protected void notifyThumbnail(IWork work, boolean useEdit, String thumbnailPath) {
        mUIHandler.post(() -> {
            for (IDataItem data : mDataItemList) {
                if (data instanceof WorkDataItem) {
                    WorkDataItem dataItem = (WorkDataItem) data;
                    // An item matches only if it holds this very work instance and the loaded
                    // variant equals what useEdit picks for this adapter now, so a result for the
                    // other variant is ignored.
                    if (dataItem.mWork == work && (useEdit == useEdit(work))) {
                        int position = mDataItemList.indexOf(data);
                        dataItem.mThumbnailPath = thumbnailPath;
                        notifyItemChanged(position, PAYLOAD_THUMB_CHANGE);
                    }
                }
            }
        });

    }

    protected void loadAlbumThumbnail(IWork work, boolean useEdit) {
        // The result arrives asynchronously through mCallback and is applied by notifyThumbnail.
        AlbumTaskDelegate.INSTANCE.addLoadThumbnailTask(work, useEdit);
    }


    protected boolean useEdit(IWork work) {
        boolean useEdit = false;
        // The edited variant is used only for phone album works that have a local copy. Everything
        // else uses false.
        if (mAlbumLocation == IAlbumDependency.AlbumLocation.PHONE && work.containLocalWork()) {
            useEdit = true;
        }
        return useEdit;
    }

}
