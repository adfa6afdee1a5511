/*
 * Lists the accessors the Realm proxy of a notification record implements, getters first and
 * setters after, both in alphabetical order.
 */
package io.realm;

import com.melsatra.insta360.community.model.dbstruct.DBUser;

/** Accessors of the stored fields of DBNotification, one get/set pair per field. */
public interface DBNotificationRealmProxyInterface {
    String realmGet$action();
    String realmGet$commentContent();
    int realmGet$commentId();
    String realmGet$cover();
    long realmGet$createTime();
    /**
     * dbUser links to a stored DBUser object rather than holding its fields.
     */
    DBUser realmGet$dbUser();
    int realmGet$id();
    String realmGet$postId();
    String realmGet$target();
    void realmSet$action(String action);
    void realmSet$commentContent(String commentContent);
    void realmSet$commentId(int commentId);
    void realmSet$cover(String cover);
    void realmSet$createTime(long createTime);
    void realmSet$dbUser(DBUser dbUser);
    void realmSet$id(int id);
    void realmSet$postId(String postId);
    void realmSet$target(String target);
}
