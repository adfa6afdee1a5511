package io.realm;

/** Accessors of the stored fields of DBStar, one get/set pair per field. */
public interface DBStarRealmProxyInterface {
    String realmGet$url();
    void realmSet$url(String url);
}
