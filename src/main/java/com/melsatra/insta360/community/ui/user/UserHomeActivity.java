/*
 * Shows a user's profile page as a header bar over a pull-to-refresh list, with one section layout
 * for the signed-in user's own profile and another for anyone else. onCreateByFrameworks builds a
 * keyed AdapterData layout and hands it to a BaseCommunityAdapter and a PostCommunityDelegate. The
 * delegate's refresh and load-more callbacks ask CommunityController for data tagged with a fresh
 * event id. The EventBus handlers accept only replies carrying the matching id, fill the keyed
 * sections, store the current page and call onDataChanged to recompute titles, footer and empty
 * placeholders. On the own profile, taps open list or multi-select screens that share posts
 * through a CommunityUtils post cache keyed by mListId, which onActivityResult reads back into the
 * grid.
 */
package com.melsatra.insta360.community.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.community.ICommunityDependency;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.analytics.CommunityUmengAnalytics;
import com.melsatra.insta360.community.analytics.ProfilePageUmengAnalytics;
import com.melsatra.insta360.community.event.CommunityEvent;
import com.melsatra.insta360.community.event.CommunityGetUserHomeAllBeanEvent;
import com.melsatra.insta360.community.event.CommunityGetUserHomePostsBeanEvent;
import com.melsatra.insta360.community.event.CommunityRecoveryEvent;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.community.BaseCommunityAdapter;
import com.melsatra.insta360.community.ui.community.BaseCommunityDelegate;
import com.melsatra.insta360.community.ui.community.CommunityRecoveryDialog;
import com.melsatra.insta360.community.ui.community.PostCommunityDelegate;
import com.melsatra.insta360.community.ui.community.SinglePostListActivity;
import com.melsatra.insta360.community.ui.community.bean.UserHomePostsBean;
import com.melsatra.insta360.community.ui.community.data.AdapterData;
import com.melsatra.insta360.community.ui.community.data.AdapterUtils;
import com.melsatra.insta360.community.ui.community.data.ContentPublishedEntryData;
import com.melsatra.insta360.community.ui.community.data.EmptyData;
import com.melsatra.insta360.community.ui.community.data.EmptySyncData;
import com.melsatra.insta360.community.ui.community.data.FooterData;
import com.melsatra.insta360.community.ui.community.data.GroupHeaderData;
import com.melsatra.insta360.community.ui.community.data.PostData;
import com.melsatra.insta360.community.ui.community.data.PostImageData;
import com.melsatra.insta360.community.ui.community.data.UserData;
import com.melsatra.insta360.community.ui.community.view.PostImageView;
import com.melsatra.insta360.community.ui.community.view.PostView;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserHomeActivity extends FrameworksActivity {

    private static final Logger sLogger = Logger.getLogger(UserHomeActivity.class);

    /**
     * Both request codes go through the same branch of onActivityResult, which reloads the grid
     * from the post cache; only the select code also shows result toasts.
     */
    private static final int REQUEST_CODE_POST_LIST = 100;
    private static final int REQUEST_CODE_POST_SELECT = 101;

    BGARefreshLayout mRefreshLayout;
    private PostCommunityDelegate mDelegate;

    HeaderBar mHeaderBar;
    RecyclerView mRecyclerView;
    private BaseCommunityAdapter mAdapter;

    /**
     * Set to 0 when neither the intent nor the saved state carries an id; every mine-versus-other
     * branch below is decided by passing this to isMySelf.
     */
    private int mUserId;
    /**
     * Key of this page's entry in the shared post cache; it is saved in onSaveInstanceState so a
     * recreated activity looks up the same entry its child screens wrote.
     */
    private int mListId;
    private AdapterData mAdapterData;
    /**
     * Total post count from the latest successful reply, lowered by one on each item deletion and
     * shown in the group header title by onDataChanged.
     */
    private int mUserPostCount;

    /**
     * Both ids are replaced on every request, so the event handlers ignore replies that belong to
     * earlier requests.
     */
    private int mGetHomeAllBeanEventId;
    private int mGetHomePostsBeanEventId;

    /**
     * The username extra is added only when non-empty; without it another user's page keeps its
     * default title until the all-bean reply sets the nickname.
     */
    public static void launch(Context context, int userId, String userName, String referRoute) {
        Intent intent = new Intent(context, UserHomeActivity.class);
        intent.putExtra("community_post_list_user_id", userId);
        if (!TextUtils.isEmpty(userName)) {
            intent.putExtra("username", userName);
        }
        context.startActivity(intent);
        CommunityUmengAnalytics.Community_ClickEntryProfilePage(userId, referRoute);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_user_home);

        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.user_home_refresh);
        mHeaderBar = (HeaderBar) findViewById(R.id.user_home_headerBar);
        mRecyclerView = (RecyclerView) findViewById(R.id.user_home_list);

        mHeaderBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDelegate.scrollTo(0);
            }
        });

        // A fresh launch takes a new event id as the cache key; after recreation both ids come
        // from the saved state so the key still matches entries written before.
        if (null == savedInstanceState) {
            mUserId = getIntent().getIntExtra("community_post_list_user_id", 0);
            mListId = FrameworksApplication.getInstance().getEventId();
        } else {
            mUserId = savedInstanceState.getInt("community_post_list_user_id", 0);
            mListId = savedInstanceState.getInt("community_post_list_id", 0);
        }

        mUserPostCount = 0;
        // Own profile layout in order: user card, post-count header, one empty placeholder, image
        // grid, footer, then the content-published entry.
        if (CommunityUtils.isMySelf(mUserId)) {
            // 我的
            mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.page_me));
            AdapterData adapterData = new AdapterData();
            adapterData.addAtLast("user", new UserData(true));
            adapterData.addAtLast("group_header1", new GroupHeaderData(true, FrameworksStringUtils.getInstance().getString(R.string.my_posts, CommunityUtils.getCommunityCountFormat(0)), true));
            // The stored recovery flag picks which empty placeholder is created; onDataChanged
            // swaps one for the other if the flag changes later.
            boolean hasRecovery = SharedPreferenceUtils.getBoolean("is_has_recovery", false);
            if (hasRecovery) {
                // Placeholder height is the default empty height minus the user card height minus
                // 32dp; for example 600px minus a 200px card minus 96px (32dp at density 3) gives
                // 304px.
                adapterData.addAtLast("empty", new EmptyData(true, AdapterUtils.getDefaultEmptyHeight() - ((UserData) adapterData.get("user")).get(0).getHeight() - FrameworksSystemUtils.dp2px(32)));
            } else {
                adapterData.addAtLast("empty_sync", new EmptySyncData(true, AdapterUtils.getDefaultEmptyHeight() - ((UserData) adapterData.get("user")).get(0).getHeight() - FrameworksSystemUtils.dp2px(32)));
            }
            adapterData.addAtLast("post_image", new PostImageData(true, PostImageView.SelectMode.NORMAL, PostImageView.Mode.User, -1));
            adapterData.addAtLast("footer", new FooterData(false, -1));
            adapterData.addAtLast("content_published_entry", new ContentPublishedEntryData());
            mAdapterData = adapterData;
            mAdapter = new BaseCommunityAdapter(this, "UserHomeList");
            mAdapter.setData(adapterData);

            // Before multi-select opens, the grid's posts and the current page are cached under
            // mListId so the select screen works on them and onActivityResult can restore them.
            mAdapter.setOnClickGroupTitleExtraBtnListener(() -> {
                ProfilePageUmengAnalytics.ProfilePage_ClickMultiSelect();
                CommunityUtils.setPostCache(mListId, new CommunityUtils.PostCache(((PostImageData) mAdapterData.get("post_image")).getPostList(), mAdapterData.getCurrentPage()));
                Intent intent = new Intent(UserHomeActivity.this, UserPostSelectActivity.class);
                intent.putExtra("community_post_list_user_id", mUserId);
                intent.putExtra("community_post_list_position", 0);
                intent.putExtra("community_post_list_id", mListId);
                startActivityForResult(intent, REQUEST_CODE_POST_SELECT);
            });

            // Tapping the sync placeholder opens the recovery dialog; its outcome comes back
            // through onCommunityRecoveryEvent.
            mAdapter.setOnClickEmptySyncListener(() -> new CommunityRecoveryDialog().show(this.getFragmentManager(), "EmptySync"));
        } else {
            // 他人
            String userName = getIntent().getStringExtra("username");
            if (!TextUtils.isEmpty(userName)) {
                mHeaderBar.setTitle(userName);
            }
            AdapterData adapterData = new AdapterData();
            adapterData.addAtLast("user", new UserData(true));
            adapterData.addAtLast("group_header1", new GroupHeaderData(false, FrameworksStringUtils.getInstance().getString(R.string.hot), false));
            adapterData.addAtLast("post_image", new PostImageData(true, PostImageView.SelectMode.NORMAL, PostImageView.Mode.User, -1));
            adapterData.addAtLast("group_header2", new GroupHeaderData(true, FrameworksStringUtils.getInstance().getString(R.string.post_item, CommunityUtils.getCommunityCountFormat(0)), false));
            adapterData.addAtLast("empty", new EmptyData(true, AdapterUtils.getDefaultEmptyHeight() - ((UserData) adapterData.get("user")).get(0).getHeight()));
            adapterData.addAtLast("post", new PostData(true, PostView.Mode.USER_CUSTOM));
            adapterData.addAtLast("footer", new FooterData(false));
            mAdapterData = adapterData;
            mAdapter = new BaseCommunityAdapter(this, "UserHomeList");
            mAdapter.setData(adapterData);
        }

        mAdapter.setOnClickPostImageViewListener(new BaseCommunityAdapter.IOnClickPostImageViewListener() {

            @Override
            public void onPostImageViewClick(int groupPosition, AdapterData.AdapterItem item) {
                // On the own profile the grid is cached and the list screen opens at the tapped
                // sub-position with the known total; for other users a single-post screen opens
                // for the tapped post's id.
                if (CommunityUtils.isMySelf(mUserId)) {
                    CommunityUtils.setPostCache(mListId, new CommunityUtils.PostCache(((PostImageData) mAdapterData.get(item.mKey)).getPostList(), mAdapterData.getCurrentPage()));
                    Intent intent = new Intent(UserHomeActivity.this, UserPostListActivity.class);
                    intent.putExtra("community_post_list_user_id", mUserId);
                    intent.putExtra("community_post_list_count", mUserPostCount);
                    intent.putExtra("community_post_list_position", item.mSubPosition);
                    intent.putExtra("community_post_list_id", mListId);
                    startActivityForResult(intent, REQUEST_CODE_POST_LIST);
                } else {
                    SinglePostListActivity.launch(UserHomeActivity.this, ((PostImageData.PostImageInfo) item.mContent).getPost().getId(), true, false, mAdapter.getAdapterName());
                }
            }

            @Override
            public void onPostImageViewLongClick(int groupPosition, AdapterData.AdapterItem item) {
                // Unlike the group title button, a long press reaches multi-select from a grid
                // item, but it still starts at position 0 rather than at the pressed item.
                if (CommunityUtils.isMySelf(mUserId)) {
                    // 只有“我的”支持长按
                    CommunityUtils.setPostCache(mListId, new CommunityUtils.PostCache(((PostImageData) mAdapterData.get(item.mKey)).getPostList(), mAdapterData.getCurrentPage()));
                    Intent intent = new Intent(UserHomeActivity.this, UserPostSelectActivity.class);
                    intent.putExtra("community_post_list_user_id", mUserId);
                    intent.putExtra("community_post_list_position", 0);
                    intent.putExtra("community_post_list_id", mListId);
                    startActivityForResult(intent, REQUEST_CODE_POST_SELECT);
                }
            }
        });

        // Refresh asks for the combined bean, profile info plus the first posts; load more asks
        // for the page after the current one, 21 per page on the own profile and 20 for others.
        mDelegate = new PostCommunityDelegate(this, mRecyclerView, mRefreshLayout, mAdapter, new BaseCommunityDelegate.IOnDataChangeListener() {
            @Override
            public void onRefreshData() {
                mGetHomeAllBeanEventId = FrameworksApplication.getInstance().getEventId();
                if (CommunityUtils.isMySelf(mUserId)) {
                    CommunityController.getInstance().getSelfHomeAllBean(mGetHomeAllBeanEventId, true);
                } else {
                    CommunityController.getInstance().getCustomHomeAllBean(mGetHomeAllBeanEventId, mUserId);
                }
            }

            @Override
            public void onLoadMoreData() {
                mGetHomePostsBeanEventId = FrameworksApplication.getInstance().getEventId();
                if (CommunityUtils.isMySelf(mUserId)) {
                    CommunityController.getInstance().getSelfHomePostsBean(mGetHomePostsBeanEventId, false,
                            mAdapterData.getCurrentPage() + 1, 21);
                } else {
                    CommunityController.getInstance().getCustomHomePostsBean(mGetHomePostsBeanEventId, mUserId,
                            mAdapterData.getCurrentPage() + 1, 20);
                }
            }

            @Override
            public void onItemDeleted() {
                // A deletion lowers the total by one and recomputes titles and placeholders with a
                // success error code.
                mUserPostCount--;
                onDataChanged(0);
            }
        });

        // Hidden until the first successful own-profile reply shows it and binds it to the profile
        // settings screen.
        mHeaderBar.setBtnExtraVisibility(false);
        // The refresh state is started here so the first data load happens on open.
        mRefreshLayout.beginRefreshing();

        // Registered here and unregistered in onDestroyByFrameworks before the delegate is
        // destroyed.
        Community.getInstance().getCommunityDependency().registerLoginUserStatusChangeListener(mLoginUserStatusChangeListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDelegate.onResume();
    }

    @Override
    protected void onPause() {
        // The delegate is paused before super.onPause, the reverse of the order used in onResume.
        mDelegate.onPause();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the two ids are saved; the list content itself is fetched again by the refresh
        // started in onCreateByFrameworks.
        outState.putInt("community_post_list_user_id", mUserId);
        outState.putInt("community_post_list_id", mListId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroyByFrameworks() {
        Community.getInstance().getCommunityDependency().unregisterLoginUserStatusChangeListener(mLoginUserStatusChangeListener);
        mDelegate.destroy();
        // Cleared after destroy so the delegate is not kept past this point.
        mDelegate = null;
        super.onDestroyByFrameworks();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_POST_LIST:
            case REQUEST_CODE_POST_SELECT: {
                // The cache entry is read and then removed, so each child screen's result is
                // applied once; the grid gets the child's post list and the page it reached, so
                // the next load-more continues from there.
                CommunityUtils.PostCache postCache = CommunityUtils.getPostCache(mListId);
                CommunityUtils.removePostCache(mListId);
                AdapterUtils.setPostImageData(mAdapter, "post_image", postCache.mPostList);
                mAdapterData.setCurrentPage(postCache.mPage);
                if (requestCode == REQUEST_CODE_POST_SELECT) {
                    // Toasts follow the result code the select screen returned; any other code
                    // only restores the grid.
                    if (resultCode == 1016) {
                        showToast(new InstaToast().setInfoText(R.string.ser_privacy_success).setType(InstaToast.Type.Success));
                    } else if (resultCode == UserPostSelectActivity.RESULT_DELETED) {
                        showToast(new InstaToast().setInfoText(R.string.delete_success).setType(InstaToast.Type.Success));
                    }
                }
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityGetUserHomeAllBeanEvent(CommunityGetUserHomeAllBeanEvent event) {
        // Drops replies to superseded requests; after two quick refreshes only the reply tagged
        // with the second id passes.
        if (event.getEventId() != mGetHomeAllBeanEventId) {
            return;
        }
        if (event.getErrorCode() == 0) {
            // On success the total count and the user card are updated first, then the posts are
            // placed by profile type.
            mUserPostCount = event.getUserHomeAllBean().getUserHomePostsBean().getTotalCount();
            AdapterUtils.setUserData(mAdapter, "user", event.getUserHomeAllBean().getUserHomeInfoBean());
            if (CommunityUtils.isMySelf(mUserId)) {
                // 我的
                mHeaderBar.setBtnExtraVisibility(true);

                mHeaderBar.setOnClickBtnExtraListener(v -> ProfileActivity.launch(UserHomeActivity.this, "SETTING_BUTTON"));
                AdapterUtils.setPostImageData(mAdapter, "post_image", event.getUserHomeAllBean().getUserHomePostsBean().getPosts());
            } else {
                // 他人
                mHeaderBar.setTitle(event.getUserHomeAllBean().getUserHomeInfoBean().mNickName);
                ArrayList hotPostList = new ArrayList<>();
                ArrayList commonPostList = new ArrayList<>();
                UserHomePostsBean userHomePostsBean = event.getUserHomeAllBean().getUserHomePostsBean();
                // The first getPopularSize posts go to the hot grid, the rest to the post list;
                // with 5 posts and a popular size of 2, indices 0 and 1 are hot and 2 to 4 are
                // common.
                for (int i = 0; i < userHomePostsBean.getPosts().size(); i++) {
                    if (i < userHomePostsBean.getPopularSize()) {
                        hotPostList.add(userHomePostsBean.getPosts().get(i));
                    } else {
                        commonPostList.add(userHomePostsBean.getPosts().get(i));
                    }
                }

                AdapterUtils.setPostImageData(mAdapter, "post_image", hotPostList);
                AdapterUtils.setPostData(mAdapter, "post", commonPostList);
                // Extra post details are requested only for the full post items, not for the hot
                // grid.
                mDelegate.getPostAccessory(commonPostList);
            }
            // The footer status uses the number of posts returned, or 0 when the bean is missing;
            // the true flag marks this as a refresh result.
            AdapterUtils.setFooterStatus(mAdapter, (event.getUserHomeAllBean() != null && event.getUserHomeAllBean().getUserHomePostsBean() != null) ? event.getUserHomeAllBean().getUserHomePostsBean().getPosts().size() : 0, event, true);
            // Storing the reply's page lets the next load-more request page plus one.
            mAdapterData.setCurrentPage(event.getUserHomeAllBean().getUserHomePostsBean().getPage());
        } else {
            CommunityUtils.showErrorToast(this, event);
            AdapterUtils.setFooterStatus(mAdapter, (event.getUserHomeAllBean() != null && event.getUserHomeAllBean().getUserHomePostsBean() != null) ? event.getUserHomeAllBean().getUserHomePostsBean().getPosts().size() : 0, event, true);
        }
        // Only results of type NETWORK stop the refresh indicator; other result types leave it
        // running.
        if (event.getResultType() == CommunityEvent.ResultType.NETWORK) {
            mDelegate.stopRefreshingOrLoading(true);
        }
        // Runs on success and on failure, so the error code reaches the empty placeholder either
        // way.
        onDataChanged(event.getErrorCode());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityGetUserHomePostsBeanEvent(CommunityGetUserHomePostsBeanEvent event) {
        // Same id check as the refresh handler, using the load-more id.
        if (event.getEventId() != mGetHomePostsBeanEventId) {
            return;
        }
        if (event.getErrorCode() == 0) {
            // New posts are appended to the existing section instead of replacing it.
            mUserPostCount = event.getUserHomePostsBean().getTotalCount();
            if (CommunityUtils.isMySelf(mUserId)) {
                // 我的
                AdapterUtils.addPostImageData(mAdapter, "post_image", event.getUserHomePostsBean().getPosts());
            } else {
                // 他人
                AdapterUtils.addPostData(mAdapter, "post", event.getUserHomePostsBean().getPosts());
                mDelegate.getPostAccessory(event.getUserHomePostsBean().getPosts());
            }
            // The false flag marks a load-more result, unlike the refresh handler's true.
            AdapterUtils.setFooterStatus(mAdapter, event.getUserHomePostsBean() != null ? event.getUserHomePostsBean().getPosts().size() : 0, event, false);
            mAdapterData.setCurrentPage(event.getUserHomePostsBean().getPage());
        } else {
            CommunityUtils.showErrorToast(this, event);
            AdapterUtils.setFooterStatus(mAdapter, event.getUserHomePostsBean() != null ? event.getUserHomePostsBean().getPosts().size() : 0, event, false);
        }
        // As in the refresh handler, only NETWORK results stop the loading indicator.
        if (event.getResultType() == CommunityEvent.ResultType.NETWORK) {
            mDelegate.stopRefreshingOrLoading(false);
        }
        onDataChanged(event.getErrorCode());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityRecoveryEvent(CommunityRecoveryEvent event) {
        // A successful recovery recomputes placeholders at once and starts a refresh only when the
        // event reports a nonzero count.
        if (event.getErrorCode() == 0) {
            onDataChanged(0);
            if (event.getCount() != 0) {
                mRefreshLayout.beginRefreshing();
            }
        }
    }

    private void onDataChanged(int errorCode) {
        // Data counts as empty only by checking both the post and post_image sections, which
        // covers both profile layouts; the footer is hidden while empty.
        boolean isDataEmpty = AdapterUtils.isDataEmpty(mAdapter, "post", "post_image");
        AdapterUtils.setVisible(mAdapter, "footer", !isDataEmpty, "PAYLOAD_FOOTER");
        if (CommunityUtils.isMySelf(mUserId)) {
            // 我的
            AdapterUtils.setGroupHeaderTitle(mAdapter, "group_header1", FrameworksStringUtils.getInstance().getString(R.string.my_posts, CommunityUtils.getCommunityCountFormat(mUserPostCount)));
            // The flag is read again on every call; if it changed since the layout was built, the
            // placeholder is replaced in place with the other type using the same height formula.
            boolean hasRecovery = SharedPreferenceUtils.getBoolean("is_has_recovery", false);
            if (hasRecovery) {
                if (mAdapterData.get("empty_sync") != null) {
                    mAdapterData.replace("empty_sync", "empty", new EmptyData(true, AdapterUtils.getDefaultEmptyHeight() - ((UserData) mAdapterData.get("user")).get(0).getHeight() - FrameworksSystemUtils.dp2px(32)));
                }
                // With the flag set, the normal empty placeholder shows and receives the error
                // code; otherwise the sync placeholder shows without it.
                AdapterUtils.setEmptyData(isDataEmpty, mAdapter, errorCode);
            } else {
                if (mAdapterData.get("empty") != null) {
                    mAdapterData.replace("empty", "empty_sync", new EmptySyncData(true, AdapterUtils.getDefaultEmptyHeight() - ((UserData) mAdapterData.get("user")).get(0).getHeight() - FrameworksSystemUtils.dp2px(32)));
                }
                AdapterUtils.setEmptySyncData(isDataEmpty, mAdapter);
            }
        } else {
            // 他人
            AdapterUtils.setVisible(mAdapter, "group_header1", mAdapterData.get("post_image").size() > 0, "PAYLOAD_GROUP_HEADER");
            AdapterUtils.setGroupHeaderTitle(mAdapter, "group_header2", FrameworksStringUtils.getInstance().getString(R.string.post_item, CommunityUtils.getCommunityCountFormat(mUserPostCount)));
            AdapterUtils.setEmptyData(isDataEmpty, mAdapter, errorCode);
        }
    }

    /**
     * Ends the page as soon as the dependency reports there is no logged-in user.
     */
    private ICommunityDependency.ILoginUserStatusChangeListener mLoginUserStatusChangeListener
            = new ICommunityDependency.ILoginUserStatusChangeListener() {
        @Override
        public void onLoginUserStatusChange() {
            if (Community.getInstance().getCommunityDependency().isLoginUserNull()) {
                finish();
            }
        }
    };
}
