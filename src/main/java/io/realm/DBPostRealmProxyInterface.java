/*
 * Declares the Realm-style accessor pairs for a community post, giving each stored field a
 * realmGet$ reader and a realmSet$ writer of the same type. Most fields are primitives or strings.
 * The user, accessory and campaign tag are single links to other model types, and comments are a
 * RealmList. Nothing is implemented here, so every read and write runs through whatever class
 * implements this interface.
 */
package io.realm;

import com.melsatra.insta360.community.model.dbstruct.DBAccessory;
import com.melsatra.insta360.community.model.dbstruct.DBCampaignTag;
import com.melsatra.insta360.community.model.dbstruct.DBComment;
import com.melsatra.insta360.community.model.dbstruct.DBUser;

public interface DBPostRealmProxyInterface {

    /**
     * Creation time is a long, and callers must use the creatTime spelling that these names carry.
     */
    public long realmGet$creatTime();

    public void realmSet$creatTime(long value);

    public String realmGet$postId();

    public void realmSet$postId(String value);

    public String realmGet$title();

    public void realmSet$title(String value);

    public String realmGet$title_en();

    public void realmSet$title_en(String value);

    public boolean realmGet$usingDefaultTitle();

    public void realmSet$usingDefaultTitle(boolean value);

    public String realmGet$share_source();

    public void realmSet$share_source(String value);

    /**
     * Width and height are separate ints, so each is read and written on its own.
     */
    public int realmGet$videoWidth();

    public void realmSet$videoWidth(int value);

    public int realmGet$videoHeight();

    public void realmSet$videoHeight(int value);

    public int realmGet$type();

    public void realmSet$type(int value);

    /**
     * Like and comment counts are longs, while liking is a separate boolean flag.
     */
    public long realmGet$likes();

    public void realmSet$likes(long value);

    public boolean realmGet$liking();

    public void realmSet$liking(boolean value);

    public long realmGet$commentCount();

    public void realmSet$commentCount(long value);

    public String realmGet$location();

    public void realmSet$location(String value);

    public String realmGet$locationEn();

    public void realmSet$locationEn(String value);

    public String realmGet$cover();

    public void realmSet$cover(String value);

    /**
     * The size is a long, so values beyond the int range fit.
     */
    public long realmGet$size();

    public void realmSet$size(long value);

    public boolean realmGet$hasCoverData();

    public void realmSet$hasCoverData(boolean hasCoverData);

    /**
     * A single linked DBUser object, passed whole rather than by id.
     */
    public DBUser realmGet$dbUser();

    public void realmSet$dbUser(DBUser dbUser);

    /**
     * Comments form a to-many RealmList of DBComment, unlike the single links on either side.
     */
    public RealmList<DBComment> realmGet$dbComments();

    public void realmSet$dbComments(RealmList<DBComment> dbComments);

    public String realmGet$originUrl();

    public void realmSet$originUrl(String originUrl);

    public String realmGet$thumb_2d_image();

    public void realmSet$thumb_2d_image(String thumb_2d_image);

    public String realmGet$videoPreviewUrl();

    public void realmSet$videoPreviewUrl(String videoPreviewUrl);

    public boolean realmGet$isPublic();

    public void realmSet$isPublic(boolean isPublic);

    public long realmGet$visit_count();

    public void realmSet$visit_count(long visit_count);

    /**
     * yfov is a double, as are the three euler components and distance further down.
     */
    public double realmGet$yfov();

    public void realmSet$yfov(double yfov);

    public String realmGet$ball_image();

    public void realmSet$ball_image(String ball_image);

    public String realmGet$cover_shape();

    public void realmSet$cover_shape(String cover_shape);

    public String realmGet$star_image();

    public void realmSet$star_image(String star_image);

    public double realmGet$eulerx();

    public void realmSet$eulerx(double value);

    public double realmGet$eulery();

    public void realmSet$eulery(double value);

    public double realmGet$eulerz();

    public void realmSet$eulerz(double value);

    public boolean realmGet$editors_choice();

    public void realmSet$editors_choice(boolean value);

    public boolean realmGet$popular_flag();

    public void realmSet$popular_flag(boolean value);

    public String realmGet$location_flag();

    public void realmSet$location_flag(String value);

    public double realmGet$distance();

    public void realmSet$distance(double value);

    /**
     * Accessory and campaign tag are each one linked object, set by passing the model instance
     * itself.
     */
    public DBAccessory realmGet$dbAccessory();

    public void realmSet$dbAccessory(DBAccessory dbAccessory);

    public DBCampaignTag realmGet$dbCampaignTag();

    public void realmSet$dbCampaignTag(DBCampaignTag dbCampaignTag);

    /**
     * The share url and share source icon are the last two plain strings in the record.
     */
    public String realmGet$shareUrl();

    public void realmSet$shareUrl(String shareUrl);

    public String realmGet$shareSourceIcon();

    public void realmSet$shareSourceIcon(String shareSourceIcon);

}
