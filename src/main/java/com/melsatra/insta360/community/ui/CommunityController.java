/*
 * A process-wide singleton that turns screen calls into community requests and answers with events
 * on EventBus. Each request sent through send switches to the main thread, lets a per-call filler
 * copy the reply into the event, and posts one event whatever the outcome. The network service and
 * Realm configuration are made lazily by start, which service and realm call every time, so no
 * setup call is required. Posts, banners, notices and the signed-in account are written to the
 * community Realm, and each use opens its own Realm instance and closes it. The hot feed ids and
 * the tag search history live only in memory.
 */
package com.melsatra.insta360.community.ui;

import com.melsatra.insta360.community.model.network.result.struct.ApiTag;
import com.melsatra.insta360.community.model.struct.Tag;
import com.melsatra.insta360.community.event.CommunityGetTagsEvent;
import com.melsatra.insta360.community.model.network.result.struct.ApiComment;
import com.melsatra.insta360.community.model.struct.Comment;
import com.melsatra.insta360.community.event.CommunityGetUsersEvent;
import com.melsatra.insta360.community.event.CommunityGetCommentsEvent;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.community.event.CommunityBadgeDetailsEvent;
import com.melsatra.insta360.community.event.CommunityBadgeInfosEvent;
import com.melsatra.insta360.community.event.CommunityEvent;
import com.melsatra.insta360.community.event.CommunityGetBannersBeanEvent;
import com.melsatra.insta360.community.event.CommunityGetFollowFeedsBeanEvent;
import com.melsatra.insta360.community.event.CommunityGetHotPostsBeanEvent;
import com.melsatra.insta360.community.event.CommunityGetNewPostsBeanEvent;
import com.melsatra.insta360.community.event.CommunityGetNotificationsEvent;
import com.melsatra.insta360.community.event.CommunityGetPostsEvent;
import com.melsatra.insta360.community.event.CommunityGetUserEvent;
import com.melsatra.insta360.community.event.CommunityGetUserHomeAllBeanEvent;
import com.melsatra.insta360.community.event.CommunityGetUserHomePostsBeanEvent;
import com.melsatra.insta360.community.event.CommunityGetUserInfoEvent;
import com.melsatra.insta360.community.event.CommunityGetUserTotalBonusPointsEvent;
import com.melsatra.insta360.community.event.CommunityPostDeleteEvent;
import com.melsatra.insta360.community.event.CommunityPostUpdateEvent;
import com.melsatra.insta360.community.event.CommunityRecoveryEvent;
import com.melsatra.insta360.community.event.CommunityUserUpdateEvent;
import com.melsatra.insta360.community.model.dbstruct.DBAccessory;
import com.melsatra.insta360.community.model.dbstruct.DBBanner;
import com.melsatra.insta360.community.model.dbstruct.DBNotification;
import com.melsatra.insta360.community.model.dbstruct.DBPost;
import com.melsatra.insta360.community.model.dbstruct.DBUser;
import com.melsatra.insta360.community.model.network.api.CommunityHttpApi;
import com.melsatra.insta360.community.model.network.result.BadgeDetailsResultData;
import com.melsatra.insta360.community.model.network.result.BadgeInfosResultData;
import com.melsatra.insta360.community.model.network.result.GetProfileResultData;
import com.melsatra.insta360.community.model.network.result.JsonResultData;
import com.melsatra.insta360.community.model.network.result.PostsResultData;
import com.melsatra.insta360.community.model.network.result.struct.ApiAccount;
import com.melsatra.insta360.community.model.network.result.struct.ApiAction;
import com.melsatra.insta360.community.model.network.result.struct.ApiBanner;
import com.melsatra.insta360.community.model.network.result.struct.ApiPost;
import com.melsatra.insta360.community.model.struct.Banner;
import com.melsatra.insta360.community.model.struct.Feed;
import com.melsatra.insta360.community.model.struct.Notification;
import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.community.model.struct.User;
import com.melsatra.insta360.community.ui.community.bean.BannersBean;
import com.melsatra.insta360.community.ui.community.bean.FeedsBean;
import com.melsatra.insta360.community.ui.community.bean.PostsBean;
import com.melsatra.insta360.community.ui.community.bean.UserHomeAllBean;
import com.melsatra.insta360.community.ui.community.bean.UserHomeInfoBean;
import com.melsatra.insta360.community.ui.community.bean.UserHomePostsBean;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;
import com.melsatra.insta360.frameworks.model.network.ApiFactory;
import com.melsatra.insta360.frameworks.model.network.InstaApiError;
import com.melsatra.insta360.frameworks.model.network.InstaApiResult;
import com.melsatra.insta360.frameworks.model.network.InstaApiSubscriber;
import com.melsatra.insta360.frameworks.model.network.RxNetworkHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

/**
 * Sends the community's requests (CommunityHttpApi through the frameworks network layer) and posts
 * each reply as an event carrying the caller's event id: error code 0, the server's code, or
 * CommunityUtils.ERROR_NETWORK when the request failed. Feeds and banners are also kept in the
 * community Realm so that the hot tab shows the last page first (ResultType.CACHE) and the
 * network reply after it.
 */
public class CommunityController {

    private static final Logger sLogger = Logger.getLogger(CommunityController.class);
    /**
     * Page size of most list requests; the own home's first page asks for 21 instead.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * App name passed to the banner, accessory and tag-entry requests.
     */
    private static final String APP = "go";

    /**
     * Made on the first getInstance call and kept for the process.
     */
    private static CommunityController sInstance;

    /**
     * Both stay null until start runs; start fills each only once.
     */
    private CommunityHttpApi mService;
    private RealmConfiguration mRealmConfiguration;
    /**
     * Newest search first with no repeats, as addSearchTagHistory removes a tag before putting it
     * at the front; nothing stores it, so it empties when the process ends.
     */
    private final List<String> mSearchTagHistory = new ArrayList<>();

    private CommunityController() {
    }

    /**
     * Synchronized so that concurrent first calls still share one controller.
     */
    public static synchronized CommunityController getInstance() {
        if (sInstance == null) {
            sInstance = new CommunityController();
        }
        return sInstance;
    }

    /**
     * Synchronized so that two threads starting at once build one service and one configuration;
     * later calls find both set and do nothing.
     */
    public synchronized void start() {
        if (mService == null) {
            mService = ApiFactory.getInstaOpenApi(CommunityHttpApi.class);
        }
        if (mRealmConfiguration == null) {
            mRealmConfiguration = new RealmConfiguration.Builder().name("community.realm").build();
        }
    }

    /**
     * Every request path gets the service through here, so start runs before first use even if the
     * host never called it.
     */
    private CommunityHttpApi service() {
        start();
        return mService;
    }

    /**
     * Copies the parsed reply into the event; send calls it only on success, before posting.
     */
    private interface Filler<E extends CommunityEvent, D> {
        void fill(E event, D data);
    }

    /** Runs the request and posts the event, filled from the data on success. */
    private <E extends CommunityEvent, D extends BaseApiResultData> void send(Observable<InstaApiResult> request, Class<D> resultClass, final E event, final Filler<E, D> filler) {
        // fillers and the feeds' readers share the controller's lists and stored copies on the main thread
        RxNetworkHelper.pack(request, resultClass).observeOn(AndroidSchedulers.mainThread()).subscribe(new InstaApiSubscriber<D>() {
            @Override
            public void onApiSuccess(D result) {
                // A filler that throws on an unexpected reply shape must not stop the post; the
                // error becomes ERROR_NETWORK and the event, possibly half filled, still goes out.
                try {
                    if (filler != null) {
                        filler.fill(event, result);
                    }
                } catch (RuntimeException e) {
                    sLogger.e("bad reply: " + e);
                    event.setErrorCode(CommunityUtils.ERROR_NETWORK);
                }
                EventBus.getDefault().post(event);
            }

            @Override
            public void onApiError(InstaApiError e) {
                // The server's own code is passed through unchanged; the event carries no data.
                event.setErrorCode(e.errorCode);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onPlainError(Throwable e) {
                sLogger.e("request failed: " + e);
                // Failures that carry no server code all map to ERROR_NETWORK.
                event.setErrorCode(CommunityUtils.ERROR_NETWORK);
                EventBus.getDefault().post(event);
            }
        });
    }

    /** A request whose reply nobody waits for. */
    private void fire(Observable<InstaApiResult> request) {
        // The result still goes out as a bare CommunityEvent with id 0, so it carries none of the
        // caller's event id.
        send(request, JsonResultData.class, new CommunityEvent(0), null);
    }

    /** The objects of the reply's data.list (none when absent), each mapped. */
    private static <T> List<T> list(JsonResultData data, Function<JSONObject, T> map) {
        List<T> items = new ArrayList<>();
        // Assumes data.data is present; an absent list gives an empty result. Example:
        // {"list":[{...},{...}]} maps to two items in reply order, while {} maps to none.
        JSONArray list = data.data.getJSONArray("list");
        for (int i = 0; list != null && i < list.size(); i++) {
            items.add(map.apply(list.getJSONObject(i)));
        }
        return items;
    }

    /**
     * Keeps the reply's order, one Post per ApiPost.
     */
    private static List<Post> toPosts(List<ApiPost> apiPosts) {
        List<Post> posts = new ArrayList<>();
        for (ApiPost apiPost : apiPosts) {
            posts.add(new Post(apiPost));
        }
        return posts;
    }

    // ---- stored copies ----

    private Realm realm() {
        // Each call opens a new Realm instance, which the caller must close.
        start();
        return Realm.getInstance(mRealmConfiguration);
    }

    private void storePosts(List<ApiPost> apiPosts) {
        Realm realm = realm();
        // All posts of a page are written in one transaction, so a failure leaves none of them
        // changed.
        realm.beginTransaction();
        try {
            for (ApiPost apiPost : apiPosts) {
                // The stored row's accessory is carried over so one fetched earlier by
                // getAccessory survives this overwrite from the reply.
                DBPost stored = realm.where(DBPost.class).equalTo("postId", apiPost.id).findFirst();
                DBPost dbPost = new DBPost(apiPost);
                if (stored != null) {
                    dbPost.realmSet$dbAccessory(stored.realmGet$dbAccessory());
                }
                // Inserts a new post or replaces the row with the same primary key.
                realm.copyToRealmOrUpdate(dbPost);
            }
            realm.commitTransaction();
        } finally {
            // Reached with an open transaction only when something threw before commit; cancelling
            // undoes the partial writes, and the Realm is closed on both paths.
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            realm.close();
        }
    }

    /**
     * Returns posts in the order of ids; an id with no stored row is skipped, so the result may be
     * shorter.
     */
    private List<Post> storedPosts(List<String> ids) {
        List<Post> posts = new ArrayList<>();
        Realm realm = realm();
        for (String id : ids) {
            DBPost dbPost = realm.where(DBPost.class).equalTo("postId", id).findFirst();
            if (dbPost != null) {
                posts.add(new Post(dbPost));
            }
        }
        realm.close();
        return posts;
    }

    /**
     * Ids of the last refreshed hot page in reply order; empty until a refresh succeeds, so the
     * first refresh in a process gets no cached answer.
     */
    private final List<String> mHotPostIds = new ArrayList<>();

    // ---- feeds ----

    /** Hot posts; a refresh (postId null) first answers with the stored last page. */
    public void getHotPostsBean(int eventId, String postId, final boolean refresh) {
        // A refresh can answer twice with the same event id: first this CACHE event, posted at
        // once on the calling thread, then the network event from send.
        if (refresh && !mHotPostIds.isEmpty()) {
            CommunityGetHotPostsBeanEvent cached = new CommunityGetHotPostsBeanEvent(eventId);
            cached.setResultType(CommunityEvent.ResultType.CACHE);
            cached.hotPostsBeans = new PostsBean(storedPosts(mHotPostIds));
            EventBus.getDefault().post(cached);
        }
        // A null postId asks for the first page; otherwise the page after that post.
        Observable<InstaApiResult> request = postId == null
                ? service().popularWithoutPostIdToken(PAGE_SIZE) : service().popularWithoutToken(PAGE_SIZE, postId);
        send(request, PostsResultData.class, new CommunityGetHotPostsBeanEvent(eventId), (event, data) -> {
            // Every page is stored, but only a refresh replaces the remembered ids; for example a
            // refresh returning p1..p20 makes those the next cached page, and loading after p20
            // leaves them.
            storePosts(data.apiPosts);
            if (refresh) {
                mHotPostIds.clear();
                for (ApiPost apiPost : data.apiPosts) {
                    mHotPostIds.add(apiPost.id);
                }
            }
            event.hotPostsBeans = new PostsBean(toPosts(data.apiPosts));
        });
    }

    public void getNewPostsBean(int eventId, String postId, String queue, int queueIndex, boolean refresh) {
        // The first page is chosen by queueIndex, later pages by the last postId and the queue
        // string that the previous reply returned in event.queue.
        Observable<InstaApiResult> request = postId == null
                ? service().recentWithoutPostIdToken(PAGE_SIZE, queueIndex) : service().recentWithoutToken(PAGE_SIZE, postId, queue);
        send(request, PostsResultData.class, new CommunityGetNewPostsBeanEvent(eventId), (event, data) -> {
            storePosts(data.apiPosts);
            event.newPostsBean = new PostsBean(toPosts(data.apiPosts));
            event.queue = data.queue;
        });
    }

    /** The follow feed; feedsTime 0 asks for the newest page. */
    public void getFollowFeedsBean(int eventId, long feedsTime) {
        Observable<InstaApiResult> request = feedsTime == 0 ? service().feed(PAGE_SIZE) : service().feed(PAGE_SIZE, feedsTime);
        send(request, JsonResultData.class, new CommunityGetFollowFeedsBeanEvent(eventId), (event, data) -> {
            // Each list object becomes a Feed, which reads its users and post itself.
            event.feedsBean = new FeedsBean(list(data, Feed::new));
        });
    }

    public void getBanners(int eventId) {
        send(service().banner(APP), JsonResultData.class, new CommunityGetBannersBeanEvent(eventId), (event, data) -> {
            // The stored banners are replaced as a whole: the delete and the new rows share one
            // transaction, so the table mirrors this reply, and an absent list leaves it empty.
            List<Banner> banners = new ArrayList<>();
            JSONArray list = data.data.getJSONArray("list");
            Realm realm = realm();
            realm.beginTransaction();
            realm.delete(DBBanner.class);
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    ApiBanner apiBanner = ApiBanner.getApiBanner(list.getJSONObject(i));
                    // Entries that fail to parse or have no type are left out of both the event
                    // and the store.
                    if (apiBanner != null && apiBanner.type != null) {
                        banners.add(new Banner(apiBanner));
                        realm.copyToRealmOrUpdate(new DBBanner(apiBanner));
                    }
                }
            }
            realm.commitTransaction();
            realm.close();
            event.bannersBean = new BannersBean(banners);
        });
    }

    /** Posts of a tag: popular (hot) or recent, after postId when paging. */
    public void getTagPosts(int eventId, String tag, boolean popular, String postId) {
        Observable<InstaApiResult> request;
        if (popular) {
            request = postId == null ? service().getTagPopularPosts(tag, PAGE_SIZE) : service().getTagPopularPosts(tag, PAGE_SIZE, postId);
        } else {
            request = postId == null ? service().getTagRecentPosts(tag, PAGE_SIZE) : service().getTagRecentPosts(tag, PAGE_SIZE, postId);
        }
        send(request, PostsResultData.class, new CommunityGetPostsEvent(eventId),
                (event, data) -> event.postsBean = new PostsBean(toPosts(data.apiPosts)));
    }

    /** One post by id (share/v1/info/{id}), reply {"post": {...}}. */
    public void getPost(int eventId, String postId) {
        send(service().getPostInfo(postId), JsonResultData.class, new CommunityGetPostsEvent(eventId), (event, data) -> {
            // Falls back to the data object itself when there is no "post" key.
            JSONObject post = data.data.containsKey("post") ? data.data.getJSONObject("post") : data.data;
            List<Post> posts = new ArrayList<>();
            ApiPost apiPost = ApiPost.getApiPost(post);
            // A post without an id is dropped, giving an empty list with a success code rather
            // than an error.
            if (apiPost != null && apiPost.id != null) {
                posts.add(new Post(apiPost));
            }
            event.postsBean = new PostsBean(posts);
        });
    }

    /** Posts the current user liked. */
    public void getFavouritePosts(int eventId, int pageNumber) {
        // Pages by number using the signed-in user's id from the host dependency.
        send(service().listUserLikeShare(pageNumber, PAGE_SIZE, Community.getInstance().getCommunityDependency().getLoginUserId()),
                PostsResultData.class, new CommunityGetPostsEvent(eventId),
                (event, data) -> event.postsBean = new PostsBean(toPosts(data.apiPosts)));
    }

    /** The accessory of a post ({"name", "icon", "data"}); stored with the post and announced by CommunityPostUpdateEvent. */
    public void getAccessory(final String postId) {
        // The update event carries id 0, not a caller's id.
        send(service().getAccessory(postId, APP), JsonResultData.class, new CommunityPostUpdateEvent(0), (event, data) -> {
            if (!data.data.containsKey("name")) {
                // A reply without "name" is reported as error code -1 with no post.
                event.setErrorCode(-1);
                return;
            }
            Realm realm = realm();
            DBPost dbPost = realm.where(DBPost.class).equalTo("postId", postId).findFirst();
            // When the post was never stored nothing is written and event.post stays null.
            if (dbPost != null) {
                realm.beginTransaction();
                dbPost.realmSet$dbAccessory(new DBAccessory(data.data.getString("name"), data.data.getString("icon"), data.data.getString("data")));
                realm.copyToRealmOrUpdate(dbPost);
                realm.commitTransaction();
                // The post is rebuilt from the updated row, so all its other fields are the stored
                // ones.
                event.post = new Post(dbPost);
            }
            realm.close();
        });
    }

    // ---- acting on posts ----

    public void doLike(int eventId, String postId) {
        // Like and unlike go out through fire, so the caller's event id is not on the result.
        fire(service().doLike(postId));
    }

    public void unLike(int eventId, String postId) {
        fire(service().undoLike(postId));
    }

    public void deletePost(int eventId, final String postId) {
        CommunityPostDeleteEvent deleteEvent = new CommunityPostDeleteEvent(eventId);
        deleteEvent.postId = postId;
        // The post id rides on the event so listeners can tell which post the result is for;
        // nothing is read from the reply.
        send(service().deleteShare(postId), JsonResultData.class, deleteEvent, null);
    }

    public void setPublic(int eventId, String postId, boolean isPublic) {
        fire(service().setPublic(postId, isPublic));
    }

    public void report(int eventId, String type, String target, String content) {
        fire(service().report(type, target, content));
    }

    public void addPostVisit(int eventId, String postId, int userId, String entry, boolean click) {
        // click picks the click record; otherwise the stay-time record.
        fire(click ? service().recordClick(postId) : service().recordStayTime(postId));
    }

    public void addRecordShareOut(int eventId, String postId, String platform) {
        fire(service().recordShareOut(postId, platform));
    }

    public void tagEntry(int eventId, String tag, String type, String entry) {
        // The entry argument is sent only when it is not null.
        fire(entry == null ? service().entryTag(APP, tag, type) : service().entryTag(APP, tag, type, entry));
    }

    public void createComment(int eventId, String postId, String content, int parentId) {
        // A positive parentId makes the comment a reply to that comment; 0 or less posts a
        // top-level comment.
        send(parentId > 0 ? service().createComment(postId, content, parentId) : service().createCommentWithoutParentId(postId, content),
                JsonResultData.class, new CommunityEvent(eventId), null);
    }

    // ---- users ----

    public void doFollow(int eventId, final int userId) {
        CommunityUserUpdateEvent event = new CommunityUserUpdateEvent(eventId);
        event.userId = userId;
        // Builds the event's user from the reply, expecting state 1 when the server does not say.
        send(service().doFollow(userId), JsonResultData.class, event, (e, data) -> e.user = userFromReply(data, userId, 1));
    }

    public void unFollow(int eventId, final int userId) {
        CommunityUserUpdateEvent event = new CommunityUserUpdateEvent(eventId);
        event.userId = userId;
        send(service().undoFollow(userId), JsonResultData.class, event, (e, data) -> e.user = userFromReply(data, userId, 0));
    }

    /**
     * Returns a User holding only id and follow state. Example: a reply with follow_state 2 gives
     * 2; a reply without the key gives the fallback, 1 after follow and 0 after unfollow.
     */
    private static User userFromReply(JsonResultData data, int userId, int followState) {
        User user = new User();
        user.setUserId(userId);
        user.setFollowState(data.data.containsKey("follow_state") ? data.data.getIntValue("follow_state") : followState);
        return user;
    }

    public void doFollowOfficial(int eventId) {
        fire(service().doFollowOfficial());
    }

    public void getUser(int eventId, final int userId) {
        send(service().getProfile(userId), GetProfileResultData.class, new CommunityGetUserEvent(eventId),
                (event, data) -> event.user = new User(data.account));
    }

    /** Keeps the signed-in account in the user table (the host calls it after sign in). */
    public void addUserInfo(int userId, ApiAccount apiAccount) {
        // Writes the id into the caller's ApiAccount before storing, and runs synchronously on the
        // calling thread with no event.
        apiAccount.id = userId;
        Realm realm = realm();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(new DBUser(apiAccount));
        realm.commitTransaction();
        realm.close();
    }

    public void getUserInfo(int eventId, final int userId, boolean fromNetwork, boolean withBonusPoints) {
        CommunityGetUserInfoEvent infoEvent = new CommunityGetUserInfoEvent(eventId);
        infoEvent.userId = userId;
        // The whole profile reply goes into UserHomeInfoBean; the user id is put on the event
        // before sending.
        send(service().getProfile(userId), GetProfileResultData.class, infoEvent,
                (event, data) -> event.userHomeInfoBean = new UserHomeInfoBean(data));
    }

    public void getUserTotalBonusPoints(int eventId) {
        CommunityGetUserTotalBonusPointsEvent pointsEvent = new CommunityGetUserTotalBonusPointsEvent(eventId);
        pointsEvent.userId = Community.getInstance().getCommunityDependency().getLoginUserId();
        // A reply without total_points gives 0.
        send(service().getUserTotalBonusPoints(), JsonResultData.class, pointsEvent,
                (event, data) -> event.totalBonusPoints = data.data.getLongValue("total_points"));
    }

    /** The own home: profile and first page of own posts (public and private). */
    public void getSelfHomeAllBean(int eventId, boolean fromNetwork) {
        final int userId = Community.getInstance().getCommunityDependency().getLoginUserId();
        // Asks for 21 of the user's own posts on page 1, and passes false so the popular count is
        // 0.
        getHomeAll(eventId, userId, service().listMyShare(1, 21), false);
    }

    public void getCustomHomeAllBean(int eventId, int userId) {
        getHomeAll(eventId, userId, service().listUserShare(1, PAGE_SIZE, userId), true);
    }

    /**
     * Runs two requests one after the other: the profile first, then the posts. Only the posts
     * request goes through send; a profile failure posts the home event itself with the same error
     * mapping, so the caller still gets one event. The popular count is taken from the reply only
     * for other users' homes.
     */
    private void getHomeAll(int eventId, final int userId, final Observable<InstaApiResult> postsRequest, final boolean withPopular) {
        // This profile step has no observeOn, so its callbacks, and the posts request started from
        // onApiSuccess, run on the thread the helper delivers on; send then moves the final event
        // to the main thread.
        RxNetworkHelper.pack(service().getProfile(userId), GetProfileResultData.class).subscribe(new InstaApiSubscriber<GetProfileResultData>() {
            @Override
            public void onApiSuccess(final GetProfileResultData profile) {
                send(postsRequest, PostsResultData.class, new CommunityGetUserHomeAllBeanEvent(eventId), (event, data) -> {
                    List<Post> posts = toPosts(data.apiPosts);
                    // The home always starts at page 1 with the reply's total count.
                    event.userHomeAllBean = new UserHomeAllBean(new UserHomeInfoBean(profile),
                            new UserHomePostsBean(posts, 1, data.totalCount, withPopular ? data.popularCount : 0));
                });
            }

            @Override
            public void onApiError(InstaApiError e) {
                CommunityGetUserHomeAllBeanEvent event = new CommunityGetUserHomeAllBeanEvent(eventId);
                event.setErrorCode(e.errorCode);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onPlainError(Throwable e) {
                CommunityGetUserHomeAllBeanEvent event = new CommunityGetUserHomeAllBeanEvent(eventId);
                event.setErrorCode(CommunityUtils.ERROR_NETWORK);
                EventBus.getDefault().post(event);
            }
        });
    }

    public void getSelfHomePostsBean(int eventId, boolean fromNetwork, final int page, int pageSize) {
        // The caller's page is echoed into the bean; the popular count is 0 on this paging call.
        send(service().listMyShare(page, pageSize), PostsResultData.class, new CommunityGetUserHomePostsBeanEvent(eventId),
                (event, data) -> event.userHomePostsBean = new UserHomePostsBean(toPosts(data.apiPosts), page, data.totalCount, 0));
    }

    public void getCustomHomePostsBean(int eventId, int userId, final int page, int pageSize) {
        send(service().listUserShare(page, pageSize, userId), PostsResultData.class, new CommunityGetUserHomePostsBeanEvent(eventId),
                (event, data) -> event.userHomePostsBean = new UserHomePostsBean(toPosts(data.apiPosts), page, data.totalCount, 0));
    }

    /** Restores the posts of a camera serial ("recover"), reply {"count": n}. */
    public void recover(int eventId, String serial) {
        // A reply without count gives 0.
        send(service().recover(serial), JsonResultData.class, new CommunityRecoveryEvent(eventId),
                (event, data) -> event.count = data.data.getIntValue("count"));
    }

    // ---- badges ----

    public void getBadgeInfos(int eventId, int userId) {
        send(service().getBadgeInfos(userId), BadgeInfosResultData.class, new CommunityBadgeInfosEvent(eventId),
                (event, data) -> event.apiBadgeCategories = data.apiBadgeCategories);
    }

    public void getBadgeDetails(int eventId, int userId, int itemId) {
        send(service().getBadgeDetail(userId, itemId), BadgeDetailsResultData.class, new CommunityBadgeDetailsEvent(eventId),
                (event, data) -> event.apiBadgeDetailItems = data.apiBadgeDetailItems);
    }

    // ---- tag search history (kept for the life of the process) ----

    public void addSearchTagHistory(int eventId, String tag) {
        // Moves an existing tag to the front rather than adding a copy. Example: [a, b, c] plus c
        // gives [c, a, b]; plus d gives [d, a, b, c].
        mSearchTagHistory.remove(tag);
        mSearchTagHistory.add(0, tag);
    }

    public void deleteSearchTagHistory(int eventId, String tag) {
        // Removes the first match; an absent tag changes nothing.
        mSearchTagHistory.remove(tag);
    }

    public void deleteAllSearchTagsHistory(int eventId) {
        mSearchTagHistory.clear();
    }

    public List<String> getSearchTagHistory() {
        // Returns a copy, so callers cannot change the history by editing the list.
        return new ArrayList<>(mSearchTagHistory);
    }

    // ---- comments, follow lists ----

    /** Comments of a post, newest first, reply {"list": [comment...]}. */
    public void getComments(int eventId, String postId) {
        // Only page 1 of up to 100 comments is fetched; there is no paging here.
        send(service().getComments(postId, 1, 100, true), JsonResultData.class, new CommunityGetCommentsEvent(eventId),
                (event, data) -> event.comments = list(data, o -> new Comment(ApiComment.getApiComment(o))));
    }

    /** Followers (follower true) or followed accounts of a user, reply {"list": [account...]}. */
    public void getFollowUsers(int eventId, int userId, boolean follower, final int page) {
        Observable<InstaApiResult> request = follower ? service().getUserFollower(userId, page, PAGE_SIZE) : service().getUserFollows(userId, page, PAGE_SIZE);
        send(request, JsonResultData.class, new CommunityGetUsersEvent(eventId), (event, data) -> {
            // The requested page is echoed on the event so a listener can tell which page arrived.
            event.users = list(data, o -> new User(ApiAccount.getApiAccount(o)));
            event.page = page;
        });
    }

    /** Sets the signed-in user's gender (0 male, 1 female, -1 not set); the other profile fields are left out. */
    public void setGender(int eventId, int gender) {
        send(service().setProfile(gender, null, null, null, null), JsonResultData.class, new CommunityEvent(eventId), null);
    }

    // ---- notices ----

    /**
     * The signed-in user's notices (likes, follows, comments of their posts), newest first, those older than
     * timestamp when it is not 0; reply {"list": [action...]}. They are stored as DBNotification and listed from
     * the stored rows; an action without a payload the app reads is left out.
     */
    public void getNotifications(int eventId, long timestamp) {
        Observable<InstaApiResult> request = timestamp == 0 ? service().listUserNotice(PAGE_SIZE) : service().listUserNotice(timestamp, PAGE_SIZE);
        send(request, JsonResultData.class, new CommunityGetNotificationsEvent(eventId), (event, data) -> {
            List<ApiAction> actions = new ArrayList<>();
            // Actions that fail to parse or carry no data are dropped before storing, so they
            // appear neither in Realm nor in the event.
            for (ApiAction action : list(data, ApiAction::getApiAction)) {
                if (action != null && action.data != null) {
                    actions.add(action);
                }
            }
            Realm realm = realm();
            // All notices are upserted in one transaction; a row with the same id is replaced.
            realm.beginTransaction();
            for (ApiAction action : actions) {
                realm.copyToRealmOrUpdate(new DBNotification(action));
            }
            realm.commitTransaction();
            event.notifications = new ArrayList<>();
            for (ApiAction action : actions) {
                // Each Notification is built from the stored row, read back by id in reply order
                // while the Realm is still open, before close.
                event.notifications.add(new Notification(realm.where(DBNotification.class).equalTo("id", action.id).findFirst()));
            }
            realm.close();
        });
    }

    /** Marks the notices read at the server (notice_ids joined by ","). */
    public void setNotificationsRead(List<Notification> notifications) {
        StringBuilder ids = new StringBuilder();
        for (Notification notification : notifications) {
            // Joins ids with commas and no trailing comma. Example: ids 3, 7 and 9 give "3,7,9";
            // an empty list sends an empty string.
            ids.append(ids.length() == 0 ? "" : ",").append(notification.getId());
        }
        fire(service().setRead(ids.toString()));
    }

    // ---- search ----

    /** Tags matching value, or the recommended ones when value is empty; reply {"list": [tag...]}. */
    public void searchTags(int eventId, String value) {
        Observable<InstaApiResult> request = value == null || value.isEmpty() ? service().getSearchRecommendTags(PAGE_SIZE) : service().getSearchTags(value, PAGE_SIZE);
        send(request, JsonResultData.class, new CommunityGetTagsEvent(eventId),
                (event, data) -> event.tags = list(data, o -> new Tag(ApiTag.getApiTag(o))));
    }

    /** Accounts matching value, or the recommended ones when value is empty; reply {"list": [account...]}. */
    public void searchUsers(int eventId, String value) {
        Observable<InstaApiResult> request = value == null || value.isEmpty() ? service().getSearchRecommendUsers(PAGE_SIZE) : service().getSearchUsers(value, PAGE_SIZE);
        send(request, JsonResultData.class, new CommunityGetUsersEvent(eventId), (event, data) -> event.users = list(data, o -> new User(ApiAccount.getApiAccount(o))));
    }
}
