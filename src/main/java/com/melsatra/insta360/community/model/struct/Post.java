/*
 * Builds the screen model of a post either from a stored DBPost row or from a network ApiPost,
 * which it first turns into a DBPost and then tops up with what only the reply gives. Because both
 * paths share the DBPost mapping, a post looks the same whether it came from Realm or the server;
 * they differ only in photo count and in where the comments come from. Most fields are fixed after
 * construction; the comment and like counts, like state, visibility, cover shape and accessory
 * have setters, which change this object only and not the stored row.
 */
package com.melsatra.insta360.community.model.struct;

import com.melsatra.insta360.community.model.dbstruct.DBComment;
import com.melsatra.insta360.community.model.dbstruct.DBPost;
import com.melsatra.insta360.community.model.network.result.struct.ApiComment;
import com.melsatra.insta360.community.model.network.result.struct.ApiCoverData;
import com.melsatra.insta360.community.model.network.result.struct.ApiPost;

import java.util.ArrayList;
import java.util.List;

/**
 * A post as the screens show it. type: 1 360 photo, 2 360 video, 3 flat photo, 4 flat video,
 * 5 web link (the rules of DBPost, which builds the stored form from the same reply).
 */
public class Post {

    private String id;
    private User user;
    private String title;
    private String title_en;
    private long timestamp;
    private String location;
    private String locationEn;
    private int commentCount;
    private long likeCount;
    private boolean liking;
    private boolean hasBadge;
    private boolean isPublic;
    private boolean usingDefaultTitle;
    /**
     * Null unless the stored post has a set cover view.
     */
    private ApiCoverData coverData;
    /**
     * Never null; starts empty and is filled by the constructors.
     */
    private List<Comment> comments = new ArrayList<>();
    private int type;
    private String originUrl;
    private String shareUrl;
    private String cover;
    private String cover_shape;
    private Accessory accessory;
    private String shareSource;
    private long visit_count;
    private String location_flag;
    private CampaignTag campaignTag;
    private String shareSourceIcon;
    private String videoPreviewUrl;
    private int videoWidth;
    private int videoHeight;
    private boolean popular_flag;
    /**
     * Set only from a network reply; 0 for posts built from stored rows.
     */
    private int photoCount;

    /**
     * Reuses DBPost's mapping of the reply, so both sources go through one field mapping; only the
     * photo count and the comment list are then taken from the reply directly.
     */
    public Post(ApiPost apiPost) {
        this(new DBPost(apiPost));
        photoCount = apiPost.photo_count;
        if (apiPost.comments != null) {
            // Clearing drops whatever comments the DBPost pass added, so the reply's own list is
            // used and none appear twice; when the reply has no list those stay.
            comments.clear();
            for (ApiComment comment : apiPost.comments) {
                // Comments that have no author account are skipped.
                if (comment.account != null) {
                    comments.add(new Comment(comment));
                }
            }
        }
    }

    public Post(DBPost dbPost) {
        // Optional parts (user, cover view, accessory, campaign tag) stay null when the row has
        // none.
        id = dbPost.realmGet$postId();
        if (dbPost.realmGet$dbUser() != null) {
            user = new User(dbPost.realmGet$dbUser());
        }
        title = dbPost.realmGet$title();
        title_en = dbPost.realmGet$title_en();
        timestamp = dbPost.realmGet$creatTime();
        location = dbPost.realmGet$location();
        locationEn = dbPost.realmGet$locationEn();
        // The stored comment count is narrowed to int.
        commentCount = (int) dbPost.realmGet$commentCount();
        likeCount = dbPost.realmGet$likes();
        liking = dbPost.realmGet$liking();
        hasBadge = dbPost.realmGet$editors_choice();
        isPublic = dbPost.realmGet$isPublic();
        usingDefaultTitle = dbPost.realmGet$usingDefaultTitle();
        // The flag decides whether the five view values count; without it getCoverData returns
        // null.
        if (dbPost.realmGet$hasCoverData()) {
            coverData = new ApiCoverData();
            coverData.distance = dbPost.realmGet$distance();
            coverData.yfov = dbPost.realmGet$yfov();
            coverData.eulerx = dbPost.realmGet$eulerx();
            coverData.eulery = dbPost.realmGet$eulery();
            coverData.eulerz = dbPost.realmGet$eulerz();
        }
        if (dbPost.realmGet$dbComments() != null) {
            // Stored comments keep their stored order; each element is cast to DBComment.
            for (Object comment : dbPost.realmGet$dbComments()) {
                comments.add(new Comment((DBComment) comment));
            }
        }
        type = dbPost.realmGet$type();
        originUrl = dbPost.realmGet$originUrl();
        shareUrl = dbPost.realmGet$shareUrl();
        cover = dbPost.realmGet$cover();
        cover_shape = dbPost.realmGet$cover_shape();
        if (dbPost.realmGet$dbAccessory() != null) {
            accessory = new Accessory(dbPost.realmGet$dbAccessory());
        }
        shareSource = dbPost.realmGet$share_source();
        visit_count = dbPost.realmGet$visit_count();
        location_flag = dbPost.realmGet$location_flag();
        if (dbPost.realmGet$dbCampaignTag() != null) {
            campaignTag = new CampaignTag(dbPost.realmGet$dbCampaignTag());
        }
        shareSourceIcon = dbPost.realmGet$shareSourceIcon();
        videoPreviewUrl = dbPost.realmGet$videoPreviewUrl();
        videoWidth = dbPost.realmGet$videoWidth();
        videoHeight = dbPost.realmGet$videoHeight();
        popular_flag = dbPost.realmGet$popular_flag();
    }

    public String getId() {
        return id;
    }

    public User getUser() {
        return user;
    }

    public String getTitle() {
        return title;
    }

    public String getTitle_en() {
        return title_en;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getLocation() {
        return location;
    }

    public String getLocationEn() {
        return locationEn;
    }

    public int getCommentCount() {
        return commentCount;
    }

    /**
     * The setters change only this object, not the stored row.
     */
    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public long getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(long likeCount) {
        this.likeCount = likeCount;
    }

    public boolean isLiking() {
        return liking;
    }

    public void setLiking(boolean liking) {
        this.liking = liking;
    }

    public boolean isHasBadge() {
        return hasBadge;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public boolean isUsingDefaultTitle() {
        return usingDefaultTitle;
    }

    public ApiCoverData getCoverData() {
        return coverData;
    }

    /**
     * Returns the live list, so a caller's edits change this post's comments.
     */
    public List<Comment> getComments() {
        return comments;
    }

    public int getType() {
        return type;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getCover() {
        return cover;
    }

    public String getCover_shape() {
        return cover_shape;
    }

    public void setCover_shape(String cover_shape) {
        this.cover_shape = cover_shape;
    }

    public Accessory getAccessory() {
        return accessory;
    }

    public void setAccessory(Accessory accessory) {
        this.accessory = accessory;
    }

    public String getShareSource() {
        return shareSource;
    }

    public long getVisit_count() {
        return visit_count;
    }

    public String getLocation_flag() {
        return location_flag;
    }

    public CampaignTag getCampaignTag() {
        return campaignTag;
    }

    public String getShareSourceIcon() {
        return shareSourceIcon;
    }

    public String getVideoPreviewUrl() {
        return videoPreviewUrl;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public boolean isPopular_flag() {
        return popular_flag;
    }

    public int getPhotoCount() {
        return photoCount;
    }
}
