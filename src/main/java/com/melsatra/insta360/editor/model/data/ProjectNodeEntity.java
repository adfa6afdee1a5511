/*
 * Realm record for one clip in a project's track. It holds the position index, current and
 * original durations, thumbnail, work, local and remote paths, transition id and duration, save
 * parameters, two byte-array info blobs and several string extras. The constructor gives a new
 * node zero durations and empty strings. The realmGet$/realmSet$ accessors read and write the
 * plain fields, and toString goes through the getters, so it also reports values seen through a
 * managed proxy. A project links to its nodes through its node list.
 */
package com.melsatra.insta360.editor.model.data;

import io.realm.ProjectNodeEntityRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.Arrays;

public class ProjectNodeEntity extends RealmObject implements ProjectNodeEntityRealmProxyInterface {
    /**
     * The constructor leaves this String primary key null. Each stored node needs a distinct
     * value, since Realm allows only one object per primary-key value.
     */
    @PrimaryKey
    public String id;

    /**
     * 时长
     */
    public long duration;

    /**
     * 原素材时长/图片编辑时长
     */
    public long originalDuration;

    /**
     * 在轨道中的位置
     */
    public int index;

    /**
     * 缩略图信息
     */
    public String thumbUrl;

    /**
     * 工程节点资源地址
     */
    public String workUrl;

    /**
     * 本地原素材地址
     */
    public String localUrl;

    /**
     * 远端压制素材地址
     */
    public String remoteUrl;

    /**
     * 关联的转场素材id
     */
    public int transitionId;

    /**
     * 转场持续时间
     */
    public int transitionDuration;

    /**
     * 压制所需参数
     */
    public String playSaveData;

    /**
     * 元素数据
     */
    public byte[] extraInfo;
    /**
     * A second byte array kept beside extraInfo, with the same null default; nothing here ties the
     * two together.
     */
    public byte[] localExtraInfo;

    /**
     * 创建类型
     */
    public String createType;

    /**
     * 是否为字幕素材节点
     */
    public boolean isSubtitleMaterial;

    /**
     * 拍摄拓展信息
     */
    public String recordMap;

    /**
     * Free-form string with no default, so it reads null until it is set.
     */
    public String extra;

    /**
     * Defaults are set only for the two durations, transitionDuration and five strings: thumbUrl,
     * workUrl, localUrl, remoteUrl and playSaveData. The id, index, transitionId, both byte
     * arrays, isSubtitleMaterial, createType, recordMap and extra keep Java's null, zero or false.
     * As a result, a fresh node reports empty strings rather than null for those five fields.
     */
    public ProjectNodeEntity() {
        // The context is injected before the default setters run, so on a proxy those setters act
        // with its context already in place.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Defaults go through the realmSet$ setters rather than direct field writes, so a proxy
        // that overrides the setters receives the values too.
        realmSet$duration(0);
        realmSet$originalDuration(0);
        realmSet$thumbUrl("");
        realmSet$workUrl("");
        realmSet$localUrl("");
        realmSet$remoteUrl("");
        realmSet$transitionDuration(0);
        realmSet$playSaveData("");
    }

    @Override
    public String toString() {
        // Byte arrays print through Arrays.toString, so {1, 2} shows as [1, 2] and null as null.
        // String fields are quoted, so a null id prints as id='null'.
        return "ProjectNodeEntity{" +
                "id='" + realmGet$id() + '\'' +
                ", duration=" + realmGet$duration() +
                ", originalDuration=" + realmGet$originalDuration() +
                ", index=" + realmGet$index() +
                ", thumbUrl='" + realmGet$thumbUrl() + '\'' +
                ", workUrl='" + realmGet$workUrl() + '\'' +
                ", localUrl='" + realmGet$localUrl() + '\'' +
                ", remoteUrl='" + realmGet$remoteUrl() + '\'' +
                ", transitionId=" + realmGet$transitionId() +
                ", transitionDuration=" + realmGet$transitionDuration() +
                ", playSaveData='" + realmGet$playSaveData() + '\'' +
                ", extraInfo=" + Arrays.toString(realmGet$extraInfo()) +
                ", extraInfo=" + Arrays.toString(realmGet$localExtraInfo()) +
                ", isSubtitleMaterial=" + realmGet$isSubtitleMaterial() +
                ", extra='" + realmGet$extra() + '\'' +
                ", recordMap='" + realmGet$recordMap() + '\'' +
                ", createType='" + realmGet$createType() + '\'' +
                '}';
    }

    @Override
    public String realmGet$createType() {
        return createType;
    }

    @Override
    public long realmGet$duration() {
        return duration;
    }

    @Override
    public String realmGet$extra() {
        return extra;
    }

    /**
     * On an unmanaged node this returns the stored array itself, so a caller that changes its
     * bytes changes the node.
     */
    @Override
    public byte[] realmGet$extraInfo() {
        return extraInfo;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public int realmGet$index() {
        return index;
    }

    @Override
    public boolean realmGet$isSubtitleMaterial() {
        return isSubtitleMaterial;
    }

    @Override
    public byte[] realmGet$localExtraInfo() {
        return localExtraInfo;
    }

    @Override
    public String realmGet$localUrl() {
        return localUrl;
    }

    @Override
    public long realmGet$originalDuration() {
        return originalDuration;
    }

    @Override
    public String realmGet$playSaveData() {
        return playSaveData;
    }

    @Override
    public String realmGet$recordMap() {
        return recordMap;
    }

    @Override
    public String realmGet$remoteUrl() {
        return remoteUrl;
    }

    @Override
    public String realmGet$thumbUrl() {
        return thumbUrl;
    }

    @Override
    public int realmGet$transitionDuration() {
        return transitionDuration;
    }

    @Override
    public int realmGet$transitionId() {
        return transitionId;
    }

    @Override
    public String realmGet$workUrl() {
        return workUrl;
    }

    @Override
    public void realmSet$createType(String createType) {
        this.createType = createType;
    }

    @Override
    public void realmSet$duration(long duration) {
        this.duration = duration;
    }

    @Override
    public void realmSet$extra(String extra) {
        this.extra = extra;
    }

    /**
     * Stores the caller's array reference without copying it, so later changes to that array show
     * up in the node.
     */
    @Override
    public void realmSet$extraInfo(byte[] extraInfo) {
        this.extraInfo = extraInfo;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$index(int index) {
        this.index = index;
    }

    @Override
    public void realmSet$isSubtitleMaterial(boolean isSubtitleMaterial) {
        this.isSubtitleMaterial = isSubtitleMaterial;
    }

    @Override
    public void realmSet$localExtraInfo(byte[] localExtraInfo) {
        this.localExtraInfo = localExtraInfo;
    }

    @Override
    public void realmSet$localUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    @Override
    public void realmSet$originalDuration(long originalDuration) {
        this.originalDuration = originalDuration;
    }

    @Override
    public void realmSet$playSaveData(String playSaveData) {
        this.playSaveData = playSaveData;
    }

    @Override
    public void realmSet$recordMap(String recordMap) {
        this.recordMap = recordMap;
    }

    @Override
    public void realmSet$remoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    @Override
    public void realmSet$thumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    @Override
    public void realmSet$transitionDuration(int transitionDuration) {
        this.transitionDuration = transitionDuration;
    }

    @Override
    public void realmSet$transitionId(int transitionId) {
        this.transitionId = transitionId;
    }

    @Override
    public void realmSet$workUrl(String workUrl) {
        this.workUrl = workUrl;
    }
}
