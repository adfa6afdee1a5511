/*
 * Maps an ApiPost into a flat Realm record for one shared post. Nested server objects (location,
 * thumb, cover_data, works) are flattened into scalar columns, while the author, campaign tag and
 * comments are wrapped in their own Realm classes. From the first work and work_type the
 * constructor derives a numeric media type and an origin URL. It also parses a pixel size from
 * that work's resolution string and records whether cover_data was present. Optional nested
 * objects that are null leave their columns at their defaults, and all access goes through
 * realmGet$/realmSet$ so Realm proxies store the values in the managed object.
 */
package com.melsatra.insta360.community.model.dbstruct;

import android.text.TextUtils;

import com.melsatra.insta360.community.model.network.result.struct.ApiComment;
import com.melsatra.insta360.community.model.network.result.struct.ApiPost;

import io.realm.DBPostRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class DBPost extends RealmObject implements RealmModel, DBPostRealmProxyInterface {

    /**
     * Primary key taken from the server's post id; Realm keeps at most one stored post per id.
     */
    @PrimaryKey
    public String postId;
    /**
     * Left null when the ApiPost carries no account.
     */
    public DBUser dbUser;
    public String title;
    public String title_en;
    /**
     * Copied unchanged from create_time.
     */
    public long creatTime;
    /**
     * Filled from apiLocation.zh, with locationEn from apiLocation.en. Both stay null when
     * apiLocation is null.
     */
    public String location;
    public String locationEn;
    public long commentCount;
    public long likes;
    public boolean liking;
    /**
     * Set from the server's recommend flag.
     */
    public boolean editors_choice;
    public boolean isPublic;
    public boolean usingDefaultTitle;
    public long size;
    /**
     * True only when cover_data was present. When false, distance, yfov and the three euler values
     * are left at 0.0 rather than read from the server.
     */
    public boolean hasCoverData;
    public double distance;
    public double yfov;
    public double eulerx;
    public double eulery;
    public double eulerz;
    /**
     * After the ApiPost constructor this list is never null and holds only comments whose account
     * was non-null. Its size can therefore be smaller than commentCount.
     */
    public RealmList<DBComment> dbComments;
    /**
     * Media type set in the constructor. It is 1 for "photo" or when there are no works, 2 for
     * "video", 3 for "photo2d", 4 for any other work_type string, and 5 when works exist but
     * work_type is null.
     */
    public int type;
    /**
     * Source URL of the first work. It stays null when there are no works or when work_type is
     * null.
     */
    public String originUrl;
    public String shareUrl;

    public String cover;
    public String cover_shape;

    public DBAccessory dbAccessory;

    public String star_image;
    public String ball_image;
    public String thumb_2d_image;

    public String share_source;
    public long visit_count;

    public String location_flag;

    // 活动相关
    public DBCampaignTag dbCampaignTag;
    public String shareSourceIcon;

    /**
     * Set only when work_type is "video".
     */
    public String videoPreviewUrl;

    // 视频宽高
    public int videoWidth;
    /**
     * Parsed from the first work's resolution for every work type, not only video. Both sizes stay
     * 0 when the resolution is empty or there are no works.
     */
    public int videoHeight;

    public boolean popular_flag;

    /**
     * The object context is injected before the first realmSet$ call. Only the first entry of
     * works is read. Example: one work, work_type "video" and resolution "3840x1920" give type 2,
     * that work's source and preview URLs, videoWidth 3840 and videoHeight 1920.
     */
    public DBPost(ApiPost apiPost) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$postId(apiPost.id);
        if (apiPost.account != null) {
            realmSet$dbUser(new DBUser(apiPost.account));
        }
        realmSet$title(apiPost.title);
        realmSet$title_en(apiPost.title_en);
        realmSet$creatTime(apiPost.create_time);
        if (apiPost.apiLocation != null) {
            realmSet$location(apiPost.apiLocation.zh);
            realmSet$locationEn(apiPost.apiLocation.en);
        }
        realmSet$commentCount(apiPost.comment_count);
        realmSet$likes(apiPost.like_count);
        realmSet$editors_choice(apiPost.recommend);
        realmSet$isPublic(apiPost.isPublic);
        // A missing or empty works list is treated as a photo with no origin URL, so type 1 can
        // mean either a photo work or no work at all.
        if (apiPost.works == null || apiPost.works.size() == 0) {
            realmSet$type(1);
            realmSet$originUrl(null);
        } else {
            // Checked before the equals calls, so a null work_type yields type 5 instead of a
            // NullPointerException.
            if (apiPost.work_type == null) {
                realmSet$type(5);
            } else if (apiPost.work_type.equals("photo")) {
                realmSet$type(1);
                realmSet$originUrl(apiPost.works.get(0).app_urls.source);
            } else if (apiPost.work_type.equals("video")) {
                realmSet$type(2);
                realmSet$originUrl(apiPost.works.get(0).app_urls.source);
                realmSet$videoPreviewUrl(apiPost.works.get(0).app_urls.video_preview);
            } else if (apiPost.work_type.equals("photo2d")) {
                realmSet$type(3);
                realmSet$originUrl(apiPost.works.get(0).app_urls.source);
            } else {
                realmSet$type(4);
                realmSet$originUrl(apiPost.works.get(0).app_urls.source);
            }

            // 视频宽高
            String resolution = apiPost.works.get(0).resolution;
            // Resolution is split on "x", so "1920x960" gives width 1920 and height 960. The check
            // skips only null or empty strings. A value with no "x" or with non-numeric parts
            // throws from the array index or from parseInt.
            if (!TextUtils.isEmpty(resolution)) {
                String[] videoDimension = resolution.split("x");
                realmSet$videoWidth(Integer.parseInt(videoDimension[0]));
                realmSet$videoHeight(Integer.parseInt(videoDimension[1]));
            }

        }

        // A new list is built on every conversion, so comments never carry over from an earlier
        // stored copy of the post.
        realmSet$dbComments(new RealmList<>());
        if (apiPost.comments != null) {
            for (ApiComment comment : apiPost.comments) {
                if (comment.account != null) {
                    realmGet$dbComments().add(new DBComment(comment));
                }
            }
        }
        realmSet$shareUrl(apiPost.url);
        realmSet$cover(apiPost.cover);
        realmSet$cover_shape(apiPost.cover_shape);
        // liking copies the server's like flag, while likes holds like_count.
        realmSet$liking(apiPost.like);
        realmSet$usingDefaultTitle(apiPost.using_default_title);
        // The three thumbnail URLs come from the optional thumb object and stay null when thumb is
        // null.
        if (apiPost.thumb != null) {
            realmSet$star_image(apiPost.thumb.star_image);
            realmSet$ball_image(apiPost.thumb.ball_image);
            realmSet$thumb_2d_image(apiPost.thumb.thumb2d_image);
        }
        realmSet$share_source(apiPost.share_source);
        realmSet$visit_count(apiPost.visit_count);
        realmSet$location_flag(apiPost.location_flag);
        if (apiPost.apiCampaignTag != null) {
            realmSet$dbCampaignTag(new DBCampaignTag(apiPost.apiCampaignTag));
        }
        realmSet$shareSourceIcon(apiPost.share_source_icon);
        // hasCoverData is set explicitly in both branches, so it always reflects whether
        // cover_data was present in this ApiPost.
        if (apiPost.cover_data != null) {
            realmSet$hasCoverData(true);
            realmSet$distance(apiPost.cover_data.distance);
            realmSet$yfov(apiPost.cover_data.yfov);
            realmSet$eulerx(apiPost.cover_data.eulerx);
            realmSet$eulery(apiPost.cover_data.eulery);
            realmSet$eulerz(apiPost.cover_data.eulerz);
        } else {
            realmSet$hasCoverData(false);
        }
        realmSet$popular_flag(apiPost.popular_flag);
        realmSet$size(apiPost.size);
    }

    /**
     * No-argument constructor that Realm uses for proxy instances; dbComments stays null here.
     */
    public DBPost() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public String realmGet$ball_image() {
        return ball_image;
    }

    @Override
    public long realmGet$commentCount() {
        return commentCount;
    }

    @Override
    public String realmGet$cover() {
        return cover;
    }

    @Override
    public String realmGet$cover_shape() {
        return cover_shape;
    }

    @Override
    public long realmGet$creatTime() {
        return creatTime;
    }

    @Override
    public DBAccessory realmGet$dbAccessory() {
        return dbAccessory;
    }

    @Override
    public DBCampaignTag realmGet$dbCampaignTag() {
        return dbCampaignTag;
    }

    @Override
    public RealmList realmGet$dbComments() {
        return dbComments;
    }

    @Override
    public DBUser realmGet$dbUser() {
        return dbUser;
    }

    @Override
    public double realmGet$distance() {
        return distance;
    }

    @Override
    public boolean realmGet$editors_choice() {
        return editors_choice;
    }

    @Override
    public double realmGet$eulerx() {
        return eulerx;
    }

    @Override
    public double realmGet$eulery() {
        return eulery;
    }

    @Override
    public double realmGet$eulerz() {
        return eulerz;
    }

    @Override
    public boolean realmGet$hasCoverData() {
        return hasCoverData;
    }

    @Override
    public boolean realmGet$isPublic() {
        return isPublic;
    }

    @Override
    public long realmGet$likes() {
        return likes;
    }

    @Override
    public boolean realmGet$liking() {
        return liking;
    }

    @Override
    public String realmGet$location() {
        return location;
    }

    @Override
    public String realmGet$locationEn() {
        return locationEn;
    }

    @Override
    public String realmGet$location_flag() {
        return location_flag;
    }

    @Override
    public String realmGet$originUrl() {
        return originUrl;
    }

    @Override
    public boolean realmGet$popular_flag() {
        return popular_flag;
    }

    @Override
    public String realmGet$postId() {
        return postId;
    }

    @Override
    public String realmGet$shareSourceIcon() {
        return shareSourceIcon;
    }

    @Override
    public String realmGet$shareUrl() {
        return shareUrl;
    }

    @Override
    public String realmGet$share_source() {
        return share_source;
    }

    @Override
    public long realmGet$size() {
        return size;
    }

    @Override
    public String realmGet$star_image() {
        return star_image;
    }

    @Override
    public String realmGet$thumb_2d_image() {
        return thumb_2d_image;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public String realmGet$title_en() {
        return title_en;
    }

    @Override
    public int realmGet$type() {
        return type;
    }

    @Override
    public boolean realmGet$usingDefaultTitle() {
        return usingDefaultTitle;
    }

    @Override
    public int realmGet$videoHeight() {
        return videoHeight;
    }

    @Override
    public String realmGet$videoPreviewUrl() {
        return videoPreviewUrl;
    }

    @Override
    public int realmGet$videoWidth() {
        return videoWidth;
    }

    @Override
    public long realmGet$visit_count() {
        return visit_count;
    }

    @Override
    public double realmGet$yfov() {
        return yfov;
    }

    @Override
    public void realmSet$ball_image(String ball_image) {
        this.ball_image = ball_image;
    }

    @Override
    public void realmSet$commentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    @Override
    public void realmSet$cover(String cover) {
        this.cover = cover;
    }

    @Override
    public void realmSet$cover_shape(String cover_shape) {
        this.cover_shape = cover_shape;
    }

    @Override
    public void realmSet$creatTime(long creatTime) {
        this.creatTime = creatTime;
    }

    @Override
    public void realmSet$dbAccessory(DBAccessory dbAccessory) {
        this.dbAccessory = dbAccessory;
    }

    @Override
    public void realmSet$dbCampaignTag(DBCampaignTag dbCampaignTag) {
        this.dbCampaignTag = dbCampaignTag;
    }

    @Override
    public void realmSet$dbComments(RealmList dbComments) {
        this.dbComments = dbComments;
    }

    @Override
    public void realmSet$dbUser(DBUser dbUser) {
        this.dbUser = dbUser;
    }

    @Override
    public void realmSet$distance(double distance) {
        this.distance = distance;
    }

    @Override
    public void realmSet$editors_choice(boolean editors_choice) {
        this.editors_choice = editors_choice;
    }

    @Override
    public void realmSet$eulerx(double eulerx) {
        this.eulerx = eulerx;
    }

    @Override
    public void realmSet$eulery(double eulery) {
        this.eulery = eulery;
    }

    @Override
    public void realmSet$eulerz(double eulerz) {
        this.eulerz = eulerz;
    }

    @Override
    public void realmSet$hasCoverData(boolean hasCoverData) {
        this.hasCoverData = hasCoverData;
    }

    @Override
    public void realmSet$isPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    @Override
    public void realmSet$likes(long likes) {
        this.likes = likes;
    }

    @Override
    public void realmSet$liking(boolean liking) {
        this.liking = liking;
    }

    @Override
    public void realmSet$location(String location) {
        this.location = location;
    }

    @Override
    public void realmSet$locationEn(String locationEn) {
        this.locationEn = locationEn;
    }

    @Override
    public void realmSet$location_flag(String location_flag) {
        this.location_flag = location_flag;
    }

    @Override
    public void realmSet$originUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    @Override
    public void realmSet$popular_flag(boolean popular_flag) {
        this.popular_flag = popular_flag;
    }

    @Override
    public void realmSet$postId(String postId) {
        this.postId = postId;
    }

    @Override
    public void realmSet$shareSourceIcon(String shareSourceIcon) {
        this.shareSourceIcon = shareSourceIcon;
    }

    @Override
    public void realmSet$shareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    @Override
    public void realmSet$share_source(String share_source) {
        this.share_source = share_source;
    }

    @Override
    public void realmSet$size(long size) {
        this.size = size;
    }

    @Override
    public void realmSet$star_image(String star_image) {
        this.star_image = star_image;
    }

    @Override
    public void realmSet$thumb_2d_image(String thumb_2d_image) {
        this.thumb_2d_image = thumb_2d_image;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public void realmSet$title_en(String title_en) {
        this.title_en = title_en;
    }

    @Override
    public void realmSet$type(int type) {
        this.type = type;
    }

    @Override
    public void realmSet$usingDefaultTitle(boolean usingDefaultTitle) {
        this.usingDefaultTitle = usingDefaultTitle;
    }

    @Override
    public void realmSet$videoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    @Override
    public void realmSet$videoPreviewUrl(String videoPreviewUrl) {
        this.videoPreviewUrl = videoPreviewUrl;
    }

    @Override
    public void realmSet$videoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    @Override
    public void realmSet$visit_count(long visit_count) {
        this.visit_count = visit_count;
    }

    @Override
    public void realmSet$yfov(double yfov) {
        this.yfov = yfov;
    }
}
