/*
 * A RecyclerView adapter that turns an AdapterData into list rows. Each adapter position maps to
 * an AdapterItem: its mType picks the view holder, its mKey names the group (an ICommunityData) it
 * belongs to, and its mContent holds the row's own data. Click handlers are attached once, when a
 * holder is created, and read the holder's current adapter position only when clicked. Every data
 * refresh goes through notifyDataChangedSafely, which wraps notifyDataSetChanged in the before and
 * after callbacks. Each PostView the adapter creates is kept until unregister releases it.
 */
package com.melsatra.insta360.community.ui.community;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.model.struct.Banner;
import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.community.ui.community.data.AdapterData;
import com.melsatra.insta360.community.ui.community.data.BannerData;
import com.melsatra.insta360.community.ui.community.data.CommunityDataType;
import com.melsatra.insta360.community.ui.community.data.EmptyData;
import com.melsatra.insta360.community.ui.community.data.FooterData;
import com.melsatra.insta360.community.ui.community.data.GroupHeaderData;
import com.melsatra.insta360.community.ui.community.data.ICommunityData;
import com.melsatra.insta360.community.ui.community.data.PostData;
import com.melsatra.insta360.community.ui.community.data.PostImageData;
import com.melsatra.insta360.community.ui.community.data.UserData;
import com.melsatra.insta360.community.ui.community.view.FooterView;
import com.melsatra.insta360.community.ui.community.view.PostImageView;
import com.melsatra.insta360.community.ui.community.view.PostView;
import com.melsatra.insta360.community.ui.community.view.UserView;
import com.melsatra.insta360.community.ui.community.viewholder.BannerViewHolder;
import com.melsatra.insta360.community.ui.community.viewholder.ContentPublishedEntryViewHolder;
import com.melsatra.insta360.community.ui.community.viewholder.EmptySyncViewHolder;
import com.melsatra.insta360.community.ui.community.viewholder.EmptyViewHolder;
import com.melsatra.insta360.community.ui.community.viewholder.FooterViewHolder;
import com.melsatra.insta360.community.ui.community.viewholder.GroupHeaderViewHolder;
import com.melsatra.insta360.community.ui.community.viewholder.PostImageViewHolder;
import com.melsatra.insta360.community.ui.community.viewholder.PostViewHolder;
import com.melsatra.insta360.community.ui.community.viewholder.SearchViewHolder;
import com.melsatra.insta360.community.ui.community.viewholder.UserViewHolder;
import com.melsatra.insta360.frameworks.ui.widget.EmptyView;

import java.util.ArrayList;
import java.util.List;

import cn.bingoogolapple.bgabanner.BGABanner;

/**
 * The rows of a community list (feeds, tag page, user home) built from an AdapterData: search
 * box, banners, full posts, cover tiles (three per row), profile, group titles, empty
 * placeholders and the footer.
 */
public class BaseCommunityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Column count of the grid: a cover tile fills one of these three columns, and every other row
     * spans all three.
     */
    private static final int SPAN_COUNT = 3;

    /**
     * Used to start the search screen and as the Glide context for banner images; views themselves
     * are built from the parent's context.
     */
    private final Context mContext;
    private final String mAdapterName;
    /**
     * Never null: it starts as an empty AdapterData and setData ignores a null argument.
     */
    private AdapterData mData = new AdapterData();
    /**
     * Grows by one for each POST holder created and is emptied only by unregister.
     */
    private final List<PostView> mPostViews = new ArrayList<>();

    private IBaseCommunityAdapterListener mBaseCommunityAdapterListener;
    private IOnClickPostViewListener mOnClickPostViewListener;
    private IOnClickBannerListener mOnClickBannerListener;
    private IOnClickPostImageViewListener mOnClickPostImageViewListener;
    private IOnClickEmptySyncListener mOnClickEmptySyncListener;
    private IOnClickGroupTitleExtraBtnListener mOnClickGroupTitleExtraBtnListener;

    /**
     * Hooks for the host screen; every call site checks for null first, so any of them may be left
     * unset.
     */
    public interface IBaseCommunityAdapterListener {
        void onEmptyViewClickListener();

        void onBeforeDataSetChanged();

        void onAfterDataSetChanged();

        void onItemDeleted();
    }

    public interface IOnClickPostViewListener {
        void onPostViewClick(PostView postView);
    }

    public interface IOnClickBannerListener {
        void onBannerClick(BGABanner banner, ImageView itemView, Banner model, int position);
    }

    public interface IOnClickPostImageViewListener {
        void onPostImageViewClick(int groupPosition, AdapterData.AdapterItem item);

        void onPostImageViewLongClick(int groupPosition, AdapterData.AdapterItem item);
    }

    public interface IOnClickEmptySyncListener {
        void onClickEmptySync();
    }

    public interface IOnClickGroupTitleExtraBtnListener {
        void onClickExtraBtn();
    }

    public BaseCommunityAdapter(Context context, String adapterName) {
        mContext = context;
        mAdapterName = adapterName;
    }

    /**
     * A null argument keeps the current data but still triggers a full refresh, so setData(null)
     * can be used to redraw.
     */
    public void setData(AdapterData data) {
        if (data != null) {
            mData = data;
        }
        notifyDataChangedSafely();
    }

    public AdapterData getData() {
        return mData;
    }

    public String getAdapterName() {
        return mAdapterName;
    }

    public int getSpanCount() {
        return SPAN_COUNT;
    }

    /** Cover tiles take one column, every other row the whole width. */
    public int getSpanByPosition(int position) {
        // A null item gets full width, the same as any row that is not a cover tile.
        AdapterData.AdapterItem item = mData.getItem(position);
        return item != null && item.mType == CommunityDataType.POST_IMAGE ? 1 : SPAN_COUNT;
    }

    /** The post of a full-post row at this adapter position, or null. */
    public Post getPost(int position) {
        AdapterData.AdapterItem item = mData.getItem(position);
        // Cover tiles hold PostImageInfo, not PostInfo, so they return null here just like
        // banners, headers and footers.
        if (item != null && item.mContent instanceof PostData.PostInfo) {
            return ((PostData.PostInfo) item.mContent).getPost();
        }
        return null;
    }

    /** Cover urls of the size posts after position, to load ahead. */
    public List<String> getPreLoadUrls(int position, int size) {
        // Example: with position 4 and size 2, scanning starts at 5, skips every row that is not a
        // full post, and stops after two urls or at the end of the list, so fewer than size urls
        // may come back.
        List<String> urls = new ArrayList<>();
        for (int i = position + 1; i < getItemCount() && urls.size() < size; i++) {
            Post post = getPost(i);
            if (post != null) {
                urls.add(post.getCover());
            }
        }
        return urls;
    }

    /**
     * Every refresh path in this adapter calls this method instead of notifyDataSetChanged
     * directly, so the listener always sees a matching before/after pair.
     */
    public void notifyDataChangedSafely() {
        if (mBaseCommunityAdapterListener != null) {
            mBaseCommunityAdapterListener.onBeforeDataSetChanged();
        }
        notifyDataSetChanged();
        if (mBaseCommunityAdapterListener != null) {
            mBaseCommunityAdapterListener.onAfterDataSetChanged();
        }
    }

    /** Removes the row of a deleted post from every post group. */
    public void removePost(String postId) {
        // Scans every group, so a post that appears in more than one group is removed from all of
        // them.
        boolean removed = false;
        for (String key : mData.keys()) {
            ICommunityData data = mData.get(key);
            if (data instanceof PostData || data instanceof PostImageData) {
                // Walks backwards so that removing index i leaves the indices still to be visited
                // unchanged; for example, matches at 1 and 3 are removed as 3, then 1.
                for (int i = data.size() - 1; i >= 0; i--) {
                    Post post = data instanceof PostData ? ((PostData) data).get(i).getPost() : ((PostImageData) data).get(i).getPost();
                    // A post with a null id never matches, and a null postId matches nothing.
                    if (post.getId() != null && post.getId().equals(postId)) {
                        data.remove(i);
                        removed = true;
                    }
                }
            }
        }
        // Refreshes and reports the deletion only when at least one row was removed.
        if (removed) {
            notifyDataChangedSafely();
            if (mBaseCommunityAdapterListener != null) {
                mBaseCommunityAdapterListener.onItemDeleted();
            }
        }
    }

    /**
     * Emptying the list afterwards means a second call does nothing; PostViews created later are
     * tracked again from scratch.
     */
    public void unregister() {
        for (PostView postView : mPostViews) {
            postView.unregister();
        }
        mPostViews.clear();
    }

    /**
     * Only post and cover-tile groups are emptied; banners, headers, user rows, empty placeholders
     * and the footer stay in the data.
     */
    public void clear() {
        for (String key : mData.keys()) {
            ICommunityData data = mData.get(key);
            if (data instanceof PostData) {
                ((PostData) data).clear();
            } else if (data instanceof PostImageData) {
                ((PostImageData) data).clear();
            }
        }
        notifyDataChangedSafely();
    }

    @Override
    public int getItemCount() {
        return mData.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Unlike getSpanByPosition, the item is used without a null check, so position must lie
        // within getItemCount.
        return mData.getItem(position).mType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case CommunityDataType.SEARCH: {
                View view = inflater.inflate(R.layout.recyclerview_item_community_search, parent, false);
                // The row opens the search screen itself; no listener is involved.
                view.setOnClickListener(v -> mContext.startActivity(new android.content.Intent(mContext, SearchActivity.class)));
                return new SearchViewHolder(view);
            }
            case CommunityDataType.BANNER:
                return new BannerViewHolder(inflater.inflate(R.layout.recyclerview_item_community_banner, parent, false));
            case CommunityDataType.EMPTY: {
                // Built in code rather than inflated; an error-state click is passed on to
                // onEmptyViewClickListener.
                EmptyView emptyView = new EmptyView(parent.getContext());
                emptyView.setOnErrorClickListener(v -> {
                    if (mBaseCommunityAdapterListener != null) {
                        mBaseCommunityAdapterListener.onEmptyViewClickListener();
                    }
                });
                return new EmptyViewHolder(emptyView);
            }
            case CommunityDataType.EMPTY_SYNC: {
                EmptySyncViewHolder holder = new EmptySyncViewHolder(inflater.inflate(R.layout.recyclerview_item_community_empty_sync, parent, false));
                holder.mBtnSync.setOnClickListener(v -> {
                    if (mOnClickEmptySyncListener != null) {
                        mOnClickEmptySyncListener.onClickEmptySync();
                    }
                });
                return holder;
            }
            case CommunityDataType.POST: {
                PostView postView = new PostView(parent.getContext());
                // Created in code, so it needs RecyclerView layout params: full width, with height
                // taken from its content.
                postView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                postView.setAdapterName(mAdapterName);
                // Kept so that unregister can later reach every PostView, including recycled ones.
                mPostViews.add(postView);
                final PostViewHolder holder = new PostViewHolder(postView);
                postView.setOnPostViewListener(new PostView.IOnPostViewListener() {
                    @Override
                    public void onTitleExpandChanged(boolean expand) {
                        // The position is read when the callback fires; if the holder is no longer
                        // bound, getItem may return null and the change is dropped. Storing the
                        // flag in PostInfo lets onBindViewHolder restore it when the row is bound
                        // again.
                        Object content = mData.getItem(holder.getAdapterPosition()) != null ? mData.getItem(holder.getAdapterPosition()).mContent : null;
                        if (content instanceof PostData.PostInfo) {
                            ((PostData.PostInfo) content).setTitleExpanded(expand);
                        }
                    }

                    @Override
                    public void onMediaClick(PostView postView) {
                        if (mOnClickPostViewListener != null) {
                            mOnClickPostViewListener.onPostViewClick(postView);
                        }
                    }

                    @Override
                    public int getPosition() {
                        // Gives the PostView its current adapter position on demand, so the value
                        // stays correct after rows shift.
                        return holder.getAdapterPosition();
                    }
                });
                return holder;
            }
            case CommunityDataType.POST_IMAGE: {
                PostImageView postImageView = new PostImageView(parent.getContext());
                final PostImageViewHolder holder = new PostImageViewHolder(postImageView);
                postImageView.setOnPostImageViewListener(new PostImageView.IOnPostImageViewListener() {
                    @Override
                    public void onClick(View v) {
                        AdapterData.AdapterItem item = mData.getItem(holder.getAdapterPosition());
                        if (mOnClickPostImageViewListener != null && item != null) {
                            // item.mIndex is passed as groupPosition, the tile's index within its
                            // group, not its adapter position.
                            mOnClickPostImageViewListener.onPostImageViewClick(item.mIndex, item);
                        }
                    }

                    @Override
                    public boolean onLongClick(View v) {
                        AdapterData.AdapterItem item = mData.getItem(holder.getAdapterPosition());
                        if (mOnClickPostImageViewListener != null && item != null) {
                            mOnClickPostImageViewListener.onPostImageViewLongClick(item.mIndex, item);
                            // Consumes the long press only when a listener handled it; otherwise
                            // false lets normal touch handling go on.
                            return true;
                        }
                        return false;
                    }
                });
                return holder;
            }
            case CommunityDataType.USER:
                return new UserViewHolder(new UserView(parent.getContext()));
            case CommunityDataType.GROUP_HEADER: {
                GroupHeaderViewHolder holder = new GroupHeaderViewHolder(inflater.inflate(R.layout.recyclerview_item_community_group_header, parent, false));
                holder.mIvExtraBtn.setOnClickListener(v -> {
                    if (mOnClickGroupTitleExtraBtnListener != null) {
                        mOnClickGroupTitleExtraBtnListener.onClickExtraBtn();
                    }
                });
                return holder;
            }
            case CommunityDataType.CONTENT_PUBLISHED_ENTRY:
                return new ContentPublishedEntryViewHolder(inflater.inflate(R.layout.recyclerview_item_community_content_published_entry, parent, false));
            // FOOTER and any unknown view type both produce a full-width footer.
            case CommunityDataType.FOOTER:
            default: {
                FooterView footerView = new FooterView(parent.getContext());
                footerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new FooterViewHolder(footerView);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The group is looked up through mKey; the casts below assume each row type sits in its
        // matching group class, for example POST items inside PostData and POST_IMAGE items inside
        // PostImageData.
        AdapterData.AdapterItem item = mData.getItem(position);
        ICommunityData group = mData.get(item.mKey);
        if (holder instanceof PostViewHolder) {
            PostData.PostInfo info = (PostData.PostInfo) item.mContent;
            PostView postView = ((PostViewHolder) holder).mPostView;
            // Mode comes from the group, so all rows in one group share it.
            postView.setMode(((PostData) group).getMode());
            // A feed takes priority; the plain post is used only when the feed is null.
            if (info.getFeed() != null) {
                postView.setFeed(info.getFeed());
            } else {
                postView.setPost(info.getPost());
            }
            postView.setTitleExpanded(info.isTitleExpanded());
        } else if (holder instanceof PostImageViewHolder) {
            PostImageView postImageView = ((PostImageViewHolder) holder).mPostImageView;
            PostImageData data = (PostImageData) group;
            postImageView.setMode(data.getMode());
            postImageView.setSelectMode(data.getSelectMode());
            postImageView.setPost(((PostImageData.PostImageInfo) item.mContent).getPost());
        } else if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).mFooterView.setStatus(((FooterData.FooterInfo) item.mContent).getStatus());
        } else if (holder instanceof EmptyViewHolder) {
            EmptyData.EmptyInfo info = (EmptyData.EmptyInfo) item.mContent;
            EmptyView emptyView = ((EmptyViewHolder) holder).mEmptyView;
            emptyView.setHeight(info.getHeight());
            // An error code of 0 shows the empty state; any other value shows the error state.
            emptyView.setStatus(info.getErrorCode() == 0 ? EmptyView.Status.EMPTY : EmptyView.Status.ERROR);
        } else if (holder instanceof UserViewHolder) {
            UserData.UserInfo info = (UserData.UserInfo) item.mContent;
            // With a null bean the recycled UserView keeps whatever it showed last.
            if (info.getUserHomeInfoBean() != null) {
                ((UserViewHolder) holder).mUserView.setUserHomeInfoBean(info.getUserHomeInfoBean());
            }
        } else if (holder instanceof GroupHeaderViewHolder) {
            GroupHeaderData.GroupHeaderInfo info = (GroupHeaderData.GroupHeaderInfo) item.mContent;
            ((GroupHeaderViewHolder) holder).mTvTitle.setText(info.getTitle());
            ((GroupHeaderViewHolder) holder).mIvExtraBtn.setVisibility(info.isShowExtraBtn() ? View.VISIBLE : View.GONE);
        } else if (holder instanceof BannerViewHolder) {
            // Search, empty-sync and content-published-entry rows have no branch here; everything
            // they show is set up in onCreateViewHolder or in their layout.
            bindBanner(((BannerViewHolder) holder).mBgaBanner, ((BannerData.BannerInfo) item.mContent).getBanners());
        }
    }

    @SuppressWarnings("unchecked")
    private void bindBanner(BGABanner banner, List<Banner> banners) {
        // The banner adapter and delegate are replaced on every bind, so they always use the
        // adapter's current context and listener fields.
        banner.setAdapter(new BGABanner.Adapter<ImageView, Banner>() {
            @Override
            public void fillBannerItem(BGABanner banner, ImageView itemView, Banner model, int position) {
                itemView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Each banner image is loaded through Glide from the model's cover and
                // center-cropped to fill the slide.
                Glide.with(mContext).load(model.getCover()).into(itemView);
            }
        });
        banner.setDelegate(new BGABanner.Delegate<ImageView, Banner>() {
            @Override
            public void onBannerItemClick(BGABanner banner, ImageView itemView, Banner model, int position) {
                if (mOnClickBannerListener != null) {
                    // Forwards the click with the banner, the slide view, the Banner model and its
                    // slide position.
                    mOnClickBannerListener.onBannerClick(banner, itemView, model, position);
                }
            }
        });
        // The banner list is passed with null as the second argument.
        banner.setData(banners, null);
    }

    /**
     * Any setter here may be called at any time; handlers read these fields when they fire, so a
     * new listener takes effect without rebuilding the holders.
     */
    public void setBaseCommunityAdapterListener(IBaseCommunityAdapterListener listener) {
        mBaseCommunityAdapterListener = listener;
    }

    public void setOnClickPostViewListener(IOnClickPostViewListener listener) {
        mOnClickPostViewListener = listener;
    }

    public void setOnClickBannerListener(IOnClickBannerListener listener) {
        mOnClickBannerListener = listener;
    }

    public void setOnClickPostImageViewListener(IOnClickPostImageViewListener listener) {
        mOnClickPostImageViewListener = listener;
    }

    public void setOnClickEmptySyncListener(IOnClickEmptySyncListener listener) {
        mOnClickEmptySyncListener = listener;
    }

    public void setOnClickGroupTitleExtraBtnListener(IOnClickGroupTitleExtraBtnListener listener) {
        mOnClickGroupTitleExtraBtnListener = listener;
    }
}
