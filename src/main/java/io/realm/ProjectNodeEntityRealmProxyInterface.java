/*
 * Lists the Realm proxy accessors of one project node, getters first and setters after in the same
 * order.
 */
package io.realm;

/** Accessors of the stored fields of ProjectNodeEntity, one get/set pair per field. */
public interface ProjectNodeEntityRealmProxyInterface {
    String realmGet$createType();
    long realmGet$duration();
    String realmGet$extra();
    /**
     * extraInfo and localExtraInfo are raw byte arrays; their format is not defined here.
     */
    byte[] realmGet$extraInfo();
    /**
     * id is a String here, unlike the Long id of ProjectEntity.
     */
    String realmGet$id();
    int realmGet$index();
    boolean realmGet$isSubtitleMaterial();
    byte[] realmGet$localExtraInfo();
    String realmGet$localUrl();
    /**
     * originalDuration is a separate long from duration; neither is derived from the other here.
     */
    long realmGet$originalDuration();
    String realmGet$playSaveData();
    String realmGet$recordMap();
    String realmGet$remoteUrl();
    String realmGet$thumbUrl();
    /**
     * transitionDuration and transitionId are ints kept on each node.
     */
    int realmGet$transitionDuration();
    int realmGet$transitionId();
    String realmGet$workUrl();
    void realmSet$createType(String createType);
    void realmSet$duration(long duration);
    void realmSet$extra(String extra);
    void realmSet$extraInfo(byte[] extraInfo);
    void realmSet$id(String id);
    void realmSet$index(int index);
    void realmSet$isSubtitleMaterial(boolean isSubtitleMaterial);
    void realmSet$localExtraInfo(byte[] localExtraInfo);
    void realmSet$localUrl(String localUrl);
    void realmSet$originalDuration(long originalDuration);
    void realmSet$playSaveData(String playSaveData);
    void realmSet$recordMap(String recordMap);
    void realmSet$remoteUrl(String remoteUrl);
    void realmSet$thumbUrl(String thumbUrl);
    void realmSet$transitionDuration(int transitionDuration);
    void realmSet$transitionId(int transitionId);
    void realmSet$workUrl(String workUrl);
}
