/*
 * Declares the community service's HTTP endpoints as a Retrofit interface. Each method binds its
 * arguments to query parameters, form fields or path segments and returns an RxJava Observable of
 * the shared InstaApiResult wrapper, so callers decode the payload themselves. GET methods carry
 * their arguments in the query string, while methods marked FormUrlEncoded send them as a
 * url-encoded POST body. Several paths are declared twice, with one overload leaving a parameter
 * out rather than sending a default value.
 */
package com.melsatra.insta360.community.model.network.api;

import com.melsatra.insta360.frameworks.model.network.InstaApiResult;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Holds no state; Retrofit.create generates the implementation, so every method needs exactly one
 * HTTP-method annotation and every parameter a binding annotation, or creating the call fails.
 */
public interface CommunityHttpApi {

    /**
     * Shares its path with the two-argument feed below; this form sends only page_size and no
     * feeds_time key at all.
     */
    @GET("community/v1/feeds")
    Observable<InstaApiResult> feed(@Query("page_size") int pageSize);

    /**
     * A null postId is dropped from the query string, which makes the request identical to
     * popularWithoutPostIdToken.
     */
    @GET("community/content/feature")
    Observable<InstaApiResult> popularWithoutToken(@Query("page_size") int pageSize, @Query("post_id") String postId);

    @GET("community/v1/feeds")
    Observable<InstaApiResult> feed(@Query("page_size") int pageSize, @Query("feeds_time") long feedsTime);

    /**
     * Sends post_id and queue together; recentWithoutPostIdToken uses the same path but sends an
     * int queue_index in their place.
     */
    @GET("community/v1/content/recent")
    Observable<InstaApiResult> recentWithoutToken(@Query("page_size") int pageSize, @Query("post_id") String postId, @Query("queue") String queueInfo);

    @GET("community/content/feature")
    Observable<InstaApiResult> popularWithoutPostIdToken(@Query("page_size") int pageSize);

    @GET("community/v1/content/recent")
    Observable<InstaApiResult> recentWithoutPostIdToken(@Query("page_size") int pageSize, @Query("queue_index") int queueIndex);

    /**
     * A leading slash makes Retrofit resolve the path from the host root, replacing any path in
     * the base URL, while paths without one, such as the share and follow ones, are appended under
     * the base URL's path.
     */
    @GET("/account/v1/getProfile")
    Observable<InstaApiResult> getProfile(@Query("user_id") int userId);

    /**
     * gender is a primitive int and is therefore always sent, so setProfileWithoutGender posts the
     * other four fields to the same path with no gender entry.
     */
    @FormUrlEncoded
    @POST("/account/v1/setProfile")
    Observable<InstaApiResult> setProfile(@Field("gender") int gender, @Field("nickname") String nickname,
                                          @Field("description") String description, @Field("avatar") String avatarUrl, @Field("email") String email);

    @FormUrlEncoded
    @POST("/account/v1/setProfile")
    Observable<InstaApiResult> setProfileWithoutGender(@Field("nickname") String nickname,
                                                       @Field("description") String description, @Field("avatar") String avatarUrl,
                                                       @Field("email") String email);

    @GET("/community/v1/banner")
    Observable<InstaApiResult> banner(@Query("app") String app);

    /**
     * postId fills a path segment, so it must not be null; Retrofit rejects a null path value
     * while building the request.
     */
    @GET("share/v1/like/doLike/{post_id}")
    Observable<InstaApiResult> doLike(@Path("post_id") String postId);

    @GET("share/v1/like/undoLike/{post_id}")
    Observable<InstaApiResult> undoLike(@Path("post_id") String postId);

    /**
     * desc is written as the text true or false; page_number and page_size are passed through
     * unchecked.
     */
    @GET("share/v1/comment/getComments")
    Observable<InstaApiResult> getComments(@Query("post_id") String postId, @Query("page_number") int pageNumber, @Query("page_size") int pageSize, @Query("desc") boolean desc);

    /**
     * parent_id is a primitive int and is always sent; createCommentWithoutParentId posts to the
     * same path with no parent_id field.
     */
    @FormUrlEncoded
    @POST("share/v1/comment/create")
    Observable<InstaApiResult> createComment(@Field("post_id") String postId, @Field("content") String content, @Field("parent_id") int parentCommentId);

    @FormUrlEncoded
    @POST("share/v1/comment/create")
    Observable<InstaApiResult> createCommentWithoutParentId(@Field("post_id") String postId, @Field("content") String content);

    @FormUrlEncoded
    @POST("share/v1/comment/delete")
    Observable<InstaApiResult> deleteComment(@Field("comment_id") int commentId);

    @FormUrlEncoded
    @POST("share/v1/delete")
    Observable<InstaApiResult> deleteShare(@Field("post_id") String postId);

    @GET("share/v1/listMyShare")
    Observable<InstaApiResult> listMyShare(@Query("page_number") int pageNumber, @Query("page_size") int pageSize);

    @GET("follow/v1/getRecommend")
    Observable<InstaApiResult> getFeedRecommendUser();

    @FormUrlEncoded
    @POST("follow/v1/doFollow")
    Observable<InstaApiResult> doFollow(@Field("user_id") int userId);

    @GET("follow/v1/followOfficial")
    Observable<InstaApiResult> doFollowOfficial();

    @FormUrlEncoded
    @POST("follow/v1/undoFollow")
    Observable<InstaApiResult> undoFollow(@Field("user_id") int userId);

    @GET("share/v1/listMyUnlistShare")
    Observable<InstaApiResult> listMyUnlistShare(@Query("page_number") int pageNumber, @Query("page_size") int pageSize);

    @GET("account/v1/getAvatarUploadInfo")
    Observable<InstaApiResult> getAvatarUploadInfo();

    @GET("/share/v1/checkRecoverCount")
    Observable<InstaApiResult> checkRecoverCount(@Query("serial") String serial);

    @FormUrlEncoded
    @POST("operation/v1/report")
    Observable<InstaApiResult> report(@Field("type") String type, @Field("target") String target, @Field("content") String content);

    /**
     * Same path as the four-argument overload below, which adds an entry field; a null argument to
     * either drops that field from the body.
     */
    @FormUrlEncoded
    @POST("app/v1/common/record/enterTagResult")
    Observable<InstaApiResult> entryTag(@Field("app") String app, @Field("tag") String tag, @Field("entry_type") String type);

    @FormUrlEncoded
    @POST("app/v1/common/record/enterTagResult")
    Observable<InstaApiResult> entryTag(@Field("app") String app, @Field("tag") String tag, @Field("entry_type") String type, @Field("entry") String entry);

    /**
     * These three record calls put the post id in the path and use GET; recordShareOut also adds
     * platform as a query parameter.
     */
    @GET("/share/v1/peek/record/{post_id}")
    Observable<InstaApiResult> recordStayTime(@Path("post_id") String postId);

    @GET("/share/v1/click/record/{post_id}")
    Observable<InstaApiResult> recordClick(@Path("post_id") String postId);

    @GET("/share/v1/shareOut/record/{post_id}")
    Observable<InstaApiResult> recordShareOut(@Path("post_id") String postId, @Query("platform") String platform);

    @GET("/share/v1/getUserPopularShare")
    Observable<InstaApiResult> getUserPopularShare(@Query("user_id") int userId);

    @GET("share/v1/listUserLikeShare")
    Observable<InstaApiResult> listUserLikeShare(@Query("page_number") int pageNumber, @Query("page_size") int pageSize, @Query("user_id") int userId);

    @GET("/notice/v1/getUnreadCount")
    Observable<InstaApiResult> getUnreadCount();

    @GET("/notice/v1/listUserNotice")
    Observable<InstaApiResult> listUserNotice(@Query("page_size") int pageSize);

    /**
     * Adds a timestamp query key to the page_size-only overload above; both hit the same notice
     * listing path.
     */
    @GET("/notice/v1/listUserNotice")
    Observable<InstaApiResult> listUserNotice(@Query("timestamp") long timestamp, @Query("page_size") int pageSize);

    /**
     * noticeIds goes out as a single form field, so joining several ids into that string is up to
     * the caller.
     */
    @FormUrlEncoded
    @POST("/notice/v1/setRead")
    Observable<InstaApiResult> setRead(@Field("notice_ids") String noticeIds);

    /**
     * Both ids are primitive ints, so user_id and item_id are always present in the query.
     */
    @GET("/badge/getBadgeDetail")
    Observable<InstaApiResult> getBadgeDetail(@Query("user_id") int user_id, @Query("item_id") int item_id);

    @GET("/badge/getBadgeInfos")
    Observable<InstaApiResult> getBadgeInfos(@Query("user_id") int user_id);

    @GET("/credit/account/getTotalPoints")
    Observable<InstaApiResult> getUserTotalBonusPoints();

    @GET("share/v1/tag/info")
    Observable<InstaApiResult> getSearchTagInfo(@Query("tag") String tag);

    @GET("follow/v1/getUserFollows")
    Observable<InstaApiResult> getUserFollows(@Query("user_id") int user_id, @Query("page_number") int pageNumber, @Query("page_size") int pageSize);

    @GET("follow/v1/getUserFollower")
    Observable<InstaApiResult> getUserFollower(@Query("user_id") int user_id, @Query("page_number") int pageNumber, @Query("page_size") int pageSize);

    @GET("share/v1/listUserShare")
    Observable<InstaApiResult> listUserShare(@Query("page_number") int pageNumber, @Query("page_size") int pageSize, @Query("user_id") int user_id);

    @GET("follow/v1/getMyFollows")
    Observable<InstaApiResult> getMyFollows(@Query("page_number") int pageNumber, @Query("page_size") int pageSize);

    @GET("follow/v1/getMyFollower")
    Observable<InstaApiResult> getMyFollower(@Query("page_number") int pageNumber, @Query("page_size") int pageSize);

    @GET("share/v1/tag/search/getRecommend")
    Observable<InstaApiResult> getSearchRecommendTags(@Query("size") int size);

    @GET("account/v1/search/getRecommend")
    Observable<InstaApiResult> getSearchRecommendUsers(@Query("size") int size);

    @GET("account/v1/search")
    Observable<InstaApiResult> getSearchUsers(@Query("value") String value, @Query("size") int size);

    @GET("share/v1/tag/search")
    Observable<InstaApiResult> getSearchTags(@Query("value") String value, @Query("size") int size);

    @GET("/community/v1/accessory/get")
    Observable<InstaApiResult> getAccessory(@Query("post_id") String postId, @Query("app") String app);

    /**
     * The three-argument overloads of both tag listings add post_id; a null post_id is dropped,
     * giving the same request as the two-argument form.
     */
    @GET("share/v1/tag/posts/popular")
    Observable<InstaApiResult> getTagPopularPosts(@Query("tag") String tag, @Query("page_size") int pageSize);

    @GET("share/v1/tag/posts/popular")
    Observable<InstaApiResult> getTagPopularPosts(@Query("tag") String tag, @Query("page_size") int pageSize, @Query("post_id") String postId);

    @GET("share/v1/tag/posts/recent")
    Observable<InstaApiResult> getTagRecentPosts(@Query("tag") String tag, @Query("page_size") int pageSize);

    @GET("share/v1/tag/posts/recent")
    Observable<InstaApiResult> getTagRecentPosts(@Query("tag") String tag, @Query("page_size") int pageSize, @Query("post_id") String postId);

    /**
     * The argument, named type, fills the {url} placeholder in the path.
     */
    @GET("share/v1/info/{url}")
    Observable<InstaApiResult> getPostInfo(@Path("url") String type);

    /**
     * public is sent as the text true or false in the form body.
     */
    @FormUrlEncoded
    @POST("share/v1/setPublic")
    Observable<InstaApiResult> setPublic(@Field("post_id") String postId, @Field("public") boolean isPublic);

    @FormUrlEncoded
    @POST("share/v1/recover")
    Observable<InstaApiResult> recover(@Field("serial") String serial);

}
