/*
 * Realm record for one editing project: its id, thumbnail, creation time, duration, width and
 * height ratios, template flag, extra and background-music strings, and a linked list of its node
 * records. Each realmGet$/realmSet$ accessor reads or writes the plain field of the same name.
 * Realm's managed proxy subclasses override these accessors to reach the database, so code working
 * on managed objects should go through the accessors rather than the fields.
 */
package com.melsatra.insta360.editor.model.data;

import io.realm.ProjectEntityRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class ProjectEntity extends RealmObject implements ProjectEntityRealmProxyInterface {
    /**
     * 工程ID，必须具有唯一性
     */
    @PrimaryKey
    public Long id;
    /**
     * 缩略图信息
     */
    public String thumbUrl;
    /**
     * 创建时间
     */
    public long createTime;
    /**
     * 工程时长
     */
    public long duration;
    /**
     * 关联的工程节点信息
     */
    public RealmList<ProjectNodeEntity> projectNodeEntityList;

    public int widthRatio;
    public int heightRatio;

    public boolean isCreateByTemplate;
    public String extra;
    public String bgmData;

    /**
     * The object context is injected only on a Realm proxy instance. A plain new ProjectEntity()
     * skips it and stays unmanaged, with every field at its Java default, so id is null until it
     * is set.
     */
    public ProjectEntity() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public String realmGet$bgmData() {
        return bgmData;
    }

    @Override
    public long realmGet$createTime() {
        return createTime;
    }

    @Override
    public long realmGet$duration() {
        return duration;
    }

    @Override
    public String realmGet$extra() {
        return extra;
    }

    @Override
    public int realmGet$heightRatio() {
        return heightRatio;
    }

    /**
     * The id is a boxed Long, so an unmanaged entity can return null here, unlike the primitive
     * getters.
     */
    @Override
    public Long realmGet$id() {
        return id;
    }

    @Override
    public boolean realmGet$isCreateByTemplate() {
        return isCreateByTemplate;
    }

    /**
     * Returns the list field itself; on an unmanaged entity it is null until a list is set.
     */
    @Override
    public RealmList<ProjectNodeEntity> realmGet$projectNodeEntityList() {
        return projectNodeEntityList;
    }

    @Override
    public String realmGet$thumbUrl() {
        return thumbUrl;
    }

    @Override
    public int realmGet$widthRatio() {
        return widthRatio;
    }

    @Override
    public void realmSet$bgmData(String bgmData) {
        this.bgmData = bgmData;
    }

    @Override
    public void realmSet$createTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public void realmSet$duration(long duration) {
        this.duration = duration;
    }

    @Override
    public void realmSet$extra(String extra) {
        this.extra = extra;
    }

    @Override
    public void realmSet$heightRatio(int heightRatio) {
        this.heightRatio = heightRatio;
    }

    @Override
    public void realmSet$id(Long id) {
        this.id = id;
    }

    @Override
    public void realmSet$isCreateByTemplate(boolean isCreateByTemplate) {
        this.isCreateByTemplate = isCreateByTemplate;
    }

    @Override
    public void realmSet$projectNodeEntityList(RealmList<ProjectNodeEntity> projectNodeEntityList) {
        this.projectNodeEntityList = projectNodeEntityList;
    }

    @Override
    public void realmSet$thumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    @Override
    public void realmSet$widthRatio(int widthRatio) {
        this.widthRatio = widthRatio;
    }

}
