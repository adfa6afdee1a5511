/*
 * Feeds a fixed three-column album grid of works, with sticky headers that group consecutive items
 * under a shared title. getItemViewType maps each IDataItem subclass to a view-type code.
 * getHeaderId turns header title strings into numeric ids, cached per title. setDataItemList
 * clears every cache and runs updateHeaderGroupMap, which widens the last work of each group to
 * fill the rest of its row so the next group starts on a new row. getSpanSize and
 * getItemIndexInRow then read the padded positions it records. Titles come from the creation day
 * for CreateTime sorting and otherwise from the days left in the recycle bin.
 */
package com.melsatra.insta360.album.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.album.Album;
import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.album.R;
import com.melsatra.insta360.album.adapter.dateItem.CameraAlbumConnectEmptyDataItem;
import com.melsatra.insta360.album.adapter.dateItem.CameraAlbumNotConnectEmptyDataItem;
import com.melsatra.insta360.album.adapter.dateItem.IEmptyDataItem;
import com.melsatra.insta360.album.adapter.dateItem.PhoneAlbumEmptyDataItem;
import com.melsatra.insta360.album.adapter.dateItem.RecycleBinTipDataItem;
import com.melsatra.insta360.album.adapter.dateItem.SampleEmptyDataItem;
import com.melsatra.insta360.album.adapter.dateItem.WorkDataItem;
import com.melsatra.insta360.album.adapter.viewholder.RecycleBinTipViewHolder;
import com.melsatra.insta360.album.adapter.viewholder.StickerHeaderViewHolder;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.Language;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.repository.IWorkRepository;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class BaseAlbumTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements StickyRecyclerHeadersAdapter {
    private static final Logger sLogger = Logger.getLogger(BaseAlbumTypeAdapter.class);

    /**
     * View-type codes returned by getItemViewType; each non-work code stands for one IDataItem
     * subclass.
     */
    static final int TYPE_WORK = 0;
    private static final int TYPE_SAMPLE_EMPTY = 1;
    static final int TYPE_PHONE_ALBUM_EMPTY = 2;
    static final int TYPE_CAMERA_ALBUM_CONNECT_EMPTY = 3;
    static final int TYPE_CAMERA_ALBUM_DISCONNECT_EMPTY = 4;
    static final int TYPE_RECYCLE_BIN_TIP = 5;


    Context mContext;
    boolean mEnableDownloadUI;
    boolean mShowSelectedIndex;
    int mMaxSelectSize;
    List<IDataItem> mDataItemList;
    IAlbumItemClickListener mAlbumItemClickListener;

    /**
     * When false, getHeaderId returns -1 for every item and getItemIndexInRow uses raw positions,
     * so no header padding is applied.
     */
    boolean mHeaderEnable = true;

    /**
     * Maps each header title to its id, so equal titles share one id; it is rebuilt from scratch
     * on every setDataItemList.
     */
    private HashMap<String, Long> mHeaderIdsCacheMap = new HashMap<>();
    /**
     * Last id handed out; because it is pre-incremented, ids start at 1.
     */
    private long mLastHeaderId = 0;
    private SparseIntArray mHeaderGroupMap = new SparseIntArray();//key= position  value=size
    SparseIntArray mCalculatePositionGroupMap = new SparseIntArray();//key= item position  value=position in the grid including header padding
    /**
     * Grid rows (padded position divided by the column count) on which a header group starts; the
     * next list holds the rows on which a group ends.
     */
    List<Integer> mGroupFistRowList = new ArrayList<>();
    private List<Integer> mGroupLastRowList = new ArrayList<>();
    private SortType mSortType;
    IWorkRepository.Type mType;
    IWorkRepository.Location mLocation;

    public BaseAlbumTypeAdapter(Context context, IWorkRepository.Location location, IWorkRepository.Type type, SortType sortType) {
        mContext = context;
        mType = type;
        mLocation = location;
        mSortType = sortType;
    }

    public void setHeaderEnable(boolean headerEnable) {
        mHeaderEnable = headerEnable;
    }

    /**
     * Every cache is reset before the list is stored, because updateHeaderGroupMap only adds
     * entries. Changes made to the list afterwards are not reflected until this method is called
     * again.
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

    public void setShowSelectedIndex(boolean showSelectedIndex) {
        mShowSelectedIndex = showSelectedIndex;
    }

    public void setMaxSelectSize(int maxSelectSize) {
        this.mMaxSelectSize = maxSelectSize;
    }

    public void setEnableDownloadUI(boolean enableDownloadUI) {
        mEnableDownloadUI = enableDownloadUI;
    }

    public void setAlbumItemClickListener(IAlbumItemClickListener albumItemClickListener) {
        mAlbumItemClickListener = albumItemClickListener;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Empty-state views come from the album dependency; the recycle-bin tip layout is inflated
        // here.
        switch (viewType) {
            case TYPE_SAMPLE_EMPTY:
                return Album.getInstance().getDependency().getAlbumSampleEmptyView().getViewHolder();
            case TYPE_PHONE_ALBUM_EMPTY:
                return Album.getInstance().getDependency().getPhoneAlbumEmptyView((FrameworksActivity) mContext, parent).getViewHolder();
            case TYPE_CAMERA_ALBUM_CONNECT_EMPTY:
                return Album.getInstance().getDependency().getCameraConnectEmptyView().getViewHolder();
            case TYPE_CAMERA_ALBUM_DISCONNECT_EMPTY:
                return Album.getInstance().getDependency().getCameraDisconnectEmptyView((FrameworksActivity) mContext).getViewHolder();
            case TYPE_RECYCLE_BIN_TIP:
            default:
                return new RecycleBinTipViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_item_album_type_recycle_bin_tip, parent, false));
        }
    }

    @Override
    public long getHeaderId(int position) {
        IDataItem iDataItem = mDataItemList.get(position);
        // Empty items, tip items and every item when headers are off all share -1, so consecutive
        // ones count as one group in updateHeaderGroupMap.
        if (iDataItem instanceof IEmptyDataItem || iDataItem instanceof RecycleBinTipDataItem || !mHeaderEnable) {
            return -1;
        } else {
            String header = getHeaderForPosition(position);
            Long headerId = mHeaderIdsCacheMap.get(header);
            // Ids are assigned the first time a title is seen, so call order sets the numbering,
            // and equal titles anywhere in the list get the same id.
            if (headerId == null || headerId == 0) {
                headerId = ++mLastHeaderId;
                mHeaderIdsCacheMap.put(header, headerId);
            }
            return headerId;
        }
    }

    private String getHeaderForPosition(int position) {
        switch (getItemViewType(position)) {
            case TYPE_WORK:
                WorkDataItem dataItem = (WorkDataItem) mDataItemList.get(position);
                // Sample works get one fixed header whatever their dates.
                boolean sample = Album.getInstance().getDependency().isSample(dataItem.mWork);
                if (sample) {
                    return FrameworksStringUtils.getInstance().getString(R.string.album_header_title_sample);
                }
                return getHeaderTitle(dataItem);
            default:
                return null;
        }
    }

    private String getHeaderTitle(WorkDataItem dataItem) {
        String header = "";
        if (!"".equals(header)) {
            return header;
        }
        // CreateTime sorting labels each item by its creation day; any other sort type labels it
        // by the days left in the recycle bin.
        if (mSortType == SortType.CreateTime) {
            long creationTime = dataItem.mWork.getCreationTime();
            Calendar current = Calendar.getInstance();
            current.setTimeInMillis(creationTime);
            final Calendar today = FrameworksSystemUtils.today();
            final Calendar yesterday = FrameworksSystemUtils.yesterday();
            if (FrameworksSystemUtils.isSameDay(current, today)) {
                header = FrameworksStringUtils.getInstance().getString(R.string.album_header_today);
            } else if (FrameworksSystemUtils.isSameDay(current, yesterday)) {
                header = FrameworksStringUtils.getInstance().getString(R.string.album_header_yesterday);
            } else if (Album.getInstance().getDependency().getStyle() == IAlbumDependency.Style.GO) {
                if (LanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                    header = new SimpleDateFormat("yyyy-MM-dd").format(current.getTime());
                    if (today.get(Calendar.YEAR) == current.get(Calendar.YEAR)) {
                        // Dates in the current year drop the year: only the text after the first
                        // dash, month-dash-day, is kept.
                        header = header.substring(header.indexOf("-") + 1);
                    }
                } else {
                    header = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH).format(current.getTime());
                }
            } else {
                // Sunday/Monday/Tuesday/Wednesday/Thursday/Friday/Saturday
                long temp = today.getTimeInMillis() - current.getTimeInMillis();
                // 1000*60*60*24*6 is 518,400,000 ms, which is six days and fits in an int; items
                // within that span of today get a weekday name.
                if (temp < 1000 * 60 * 60 * 24 * 6) {
                    switch (current.get(Calendar.DAY_OF_WEEK)) {
                        case Calendar.SUNDAY:
                            header = FrameworksStringUtils.getInstance().getString(R.string.sunday);
                            break;
                        case Calendar.MONDAY:
                            header = FrameworksStringUtils.getInstance().getString(R.string.monday);
                            break;
                        case Calendar.TUESDAY:
                            header = FrameworksStringUtils.getInstance().getString(R.string.tuesday);
                            break;
                        case Calendar.WEDNESDAY:
                            header = FrameworksStringUtils.getInstance().getString(R.string.wednesday);
                            break;
                        case Calendar.THURSDAY:
                            header = FrameworksStringUtils.getInstance().getString(R.string.thursday);
                            break;
                        case Calendar.FRIDAY:
                            header = FrameworksStringUtils.getInstance().getString(R.string.friday);
                            break;
                        case Calendar.SATURDAY:
                            header = FrameworksStringUtils.getInstance().getString(R.string.saturday);
                            break;
                    }
                } else {
                    if (LanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                        header = new SimpleDateFormat("yyyy.MM.dd").format(current.getTime());
                        if (today.get(Calendar.YEAR) == current.get(Calendar.YEAR)) {
                            // Same rule as the GO branch but dot-separated, so dates in the
                            // current year keep only month.day.
                            header = header.substring(header.indexOf(".") + 1);
                        }
                    } else {
                        header = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH).format(current.getTime());
                    }
                }
            }
        } else {
            long recycleBinCreateTime = dataItem.mRecycleBinCreateTime;
            // Whole days since deletion, truncated, are subtracted from 30. For example, an item
            // deleted 3.5 days ago gives 30 - 3 = 27.
            int remainTime = (int) (30 - (System.currentTimeMillis() - recycleBinCreateTime) / 24 / 60 / 60 / 1000);
            // Clamped so an item older than 30 days reads 0 rather than a negative count.
            if (remainTime < 0) {
                remainTime = 0;
            }
            header = FrameworksStringUtils.getInstance().getString(R.string.album_recycler_bin_days, remainTime);
        }


        return header;
    }

    /**
     * position是显示的顺序
     */
    private void updateHeaderGroupMap() {
        // Running count of padding cells inserted so far; each item's grid position is its index
        // plus this offset.
        int headOffset = 0;

        for (int i = 0; i < getItemCount(); i++) {
            int position = i + headOffset;
            mCalculatePositionGroupMap.put(i, position);
            // When the header changes after item i, item i widens to fill the rest of its row.
            // With 3 columns and groups {0,1} and {2,3,4}: item 1 sits at position 1, so headSize
            // is 3 - 1 = 2 and the offset becomes 1. Item 2 then lands at position 3, column 0 of
            // row 1, and row 0 is recorded as a last row and row 1 as a first row.
            if (i < getItemCount() - 1 && getHeaderId(i) != getHeaderId(i + 1)) {
                int headSize = getColCount() - (position % getColCount());
                mHeaderGroupMap.put(i, headSize);
                headOffset += headSize - 1;
                mGroupLastRowList.add(position / getColCount());
                mGroupFistRowList.add((position + headSize) / getColCount());
            }
            if (i == getItemCount() - 1) {
                mCalculatePositionGroupMap.put(i, i + headOffset);
            }
        }
        // Row 0 always starts the first group and the last item's row always ends the final one;
        // they are added here unless a break already recorded them.
        if (getItemCount() != 0) {
            if (!mGroupFistRowList.contains(0)) {
                mGroupFistRowList.add(0);
            }
            if (!mGroupLastRowList.contains(mCalculatePositionGroupMap.get(getItemCount() - 1) / getColCount())) {
                mGroupLastRowList.add(mCalculatePositionGroupMap.get(getItemCount() - 1) / getColCount());
            }
        }
    }

    /**
     * Overridable hook for the header layout; the base class uses the big sticker header.
     */
    protected int getHeaderLayoutId() {
        return R.layout.recycler_view_item_album_type_sticker_header_big;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new StickerHeaderViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(getHeaderLayoutId(), parent, false));
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        StickerHeaderViewHolder headerHolder = (StickerHeaderViewHolder) holder;
        // The title is recomputed from the item here, not looked up from the id cache.
        String title = getHeaderForPosition(position);
        headerHolder.mTvTitle.setText(title);

    }

    @Override
    public int getItemCount() {
        if (mDataItemList == null) {
            return 0;
        }
        return mDataItemList.size();
    }

    public int getColCount() {
        // Fixed column count; every span and row calculation in this class uses this value.
        return 3;
    }

    /**
     * Non-work items take a whole row. The last work item of a group takes the width stored by
     * updateHeaderGroupMap, and because SparseIntArray.get returns 0 for missing keys, every other
     * item gets 1.
     */
    public int getSpanSize(int position) {
        if (getItemViewType(position) != TYPE_WORK) {
            return getColCount();
        }
        int spanSize = mHeaderGroupMap.get(position);
        if (spanSize > 0) {
            return spanSize;
        }
        return 1;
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
        }
        // Items of any other class fall back to RecyclerView's default type, 0, which is the same
        // value as TYPE_WORK.
        return super.getItemViewType(position);
    }

    // Column index of the item at this position within its row
    @Override
    public int getItemIndexInRow(int position) {
        int itemViewType = getItemViewType(position);
        if (itemViewType != TYPE_WORK) {
            return 0;
        } else {
            if (mHeaderEnable) {
                // Uses the padded position so the column matches the grid after group breaks: in
                // the updateHeaderGroupMap example, item 2 maps to 3 and so to column 0, not 2.
                return mCalculatePositionGroupMap.get(position) % getColCount();
            } else {
                return position % getColCount();
            }
        }
    }

    /**
     * Chooses which header scheme getHeaderTitle applies.
     */
    public enum SortType {
        CreateTime, RecycleBinTime
    }

    public interface IAlbumItemClickListener {
        void onItemClick(IWork work, int position);

        void onIndexItemClick(IWork work, int index);

        void onItemLongClick(IWork work, int position);
    }


    public void destroy() {
    }
}
