/*
 * Lists the Realm proxy accessors of a user record: seven fields, getters first and setters after
 * in the same order.
 */
package io.realm;

/** Accessors of the stored fields of DBUser, one get/set pair per field. */
public interface DBUserRealmProxyInterface {
    String realmGet$avatarUrl();
    String realmGet$description();
    String realmGet$fbPage();
    /**
     * followState is a plain int code; its values are not defined here.
     */
    int realmGet$followState();
    boolean realmGet$isOfficial();
    int realmGet$userId();
    String realmGet$userName();
    void realmSet$avatarUrl(String avatarUrl);
    void realmSet$description(String description);
    void realmSet$fbPage(String fbPage);
    void realmSet$followState(int followState);
    void realmSet$isOfficial(boolean isOfficial);
    void realmSet$userId(int userId);
    void realmSet$userName(String userName);
}
