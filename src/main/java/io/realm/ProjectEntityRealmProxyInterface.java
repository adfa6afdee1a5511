/*
 * Lists the Realm proxy accessors of a project record, getters first and setters after in the same
 * order.
 */
package io.realm;

import com.melsatra.insta360.editor.model.data.ProjectNodeEntity;

/** Accessors of the stored fields of ProjectEntity, one get/set pair per field. */
public interface ProjectEntityRealmProxyInterface {
    String realmGet$bgmData();
    long realmGet$createTime();
    long realmGet$duration();
    String realmGet$extra();
    int realmGet$heightRatio();
    /**
     * id is a boxed Long, so it can be null, unlike the primitive long and int fields.
     */
    Long realmGet$id();
    boolean realmGet$isCreateByTemplate();
    /**
     * The node list is a RealmList of ProjectNodeEntity, so it holds linked stored nodes in order.
     */
    RealmList<ProjectNodeEntity> realmGet$projectNodeEntityList();
    String realmGet$thumbUrl();
    int realmGet$widthRatio();
    void realmSet$bgmData(String bgmData);
    void realmSet$createTime(long createTime);
    void realmSet$duration(long duration);
    void realmSet$extra(String extra);
    void realmSet$heightRatio(int heightRatio);
    void realmSet$id(Long id);
    void realmSet$isCreateByTemplate(boolean isCreateByTemplate);
    void realmSet$projectNodeEntityList(RealmList<ProjectNodeEntity> projectNodeEntityList);
    void realmSet$thumbUrl(String thumbUrl);
    void realmSet$widthRatio(int widthRatio);
}
