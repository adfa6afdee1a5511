package io.realm;

/** Accessors of the stored fields of DBRecycleBin, one get/set pair per field. */
public interface DBRecycleBinRealmProxyInterface {
    long realmGet$creationTime();
    String realmGet$url();
    void realmSet$creationTime(long creationTime);
    void realmSet$url(String url);
}
