/*
 * Realm-stored music track, keyed by id, holding its name, author, cover, audio url, duration,
 * sort index and owning category id. As in DBMusicCategory, each getter and setter forwards to a
 * realmGet$/realmSet$ pair that a managed proxy can override, while an unmanaged instance reads
 * and writes its plain fields.
 */
package com.melsatra.insta360.editor.model.music.db;

import io.realm.DBMusicItemRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

/**
 * 音乐详情数据
 */
public class DBMusicItem extends RealmObject implements DBMusicItemRealmProxyInterface {

    /**
     * 歌曲id
     */
    @PrimaryKey
    private long id;

    /**
     * 歌曲名称
     */
    private String name;

    /**
     * 作者
     */
    private String author;

    /**
     * 封面
     */
    private String cover;

    /**
     * 音频播放网址/路径
     */
    private String url;

    /**
     * 总时长
     */
    private long duration;

    /**
     * 所属分类ID
     */
    private long categoryId;

    /**
     * 排序
     */
    private int orderIndex;

    /**
     * Unlike DBMusicCategory this constructor sets no defaults, so every String field starts null
     * and the numeric fields start at zero until set.
     */
    public DBMusicItem() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public long getId() {
        return realmGet$id();
    }

    /**
     * Primary key: Realm rejects changing it on a managed object, so assign it before the item is
     * copied into the database.
     */
    public void setId(long id) {
        realmSet$id(id);
    }

    public String getAuthor() {
        return realmGet$author();
    }

    public void setAuthor(String author) {
        realmSet$author(author);
    }

    public long getCategoryId() {
        return realmGet$categoryId();
    }

    /**
     * categoryId is a plain number, not a Realm link; setting it neither adds the item to nor
     * removes it from any DBMusicCategory's items list, so the caller must keep the two in step.
     */
    public void setCategoryId(long categoryId) {
        realmSet$categoryId(categoryId);
    }

    public String getCover() {
        return realmGet$cover();
    }

    public void setCover(String cover) {
        realmSet$cover(cover);
    }

    public long getDuration() {
        return realmGet$duration();
    }

    /**
     * The value is stored as given; this class applies no unit or range check.
     */
    public void setDuration(long duration) {
        realmSet$duration(duration);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }


    public int getOrderIndex() {
        return realmGet$orderIndex();
    }

    /**
     * orderIndex is only a stored number; Realm does not sort by it unless a query asks to.
     */
    public void setOrderIndex(int orderIndex) {
        realmSet$orderIndex(orderIndex);
    }

    public String getUrl() {
        return realmGet$url();
    }

    public void setUrl(String url) {
        realmSet$url(url);
    }

    @Override
    public String realmGet$author() {
        return author;
    }

    @Override
    public long realmGet$categoryId() {
        return categoryId;
    }

    @Override
    public String realmGet$cover() {
        return cover;
    }

    @Override
    public long realmGet$duration() {
        return duration;
    }

    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public int realmGet$orderIndex() {
        return orderIndex;
    }

    @Override
    public String realmGet$url() {
        return url;
    }

    @Override
    public void realmSet$author(String author) {
        this.author = author;
    }

    @Override
    public void realmSet$categoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public void realmSet$cover(String cover) {
        this.cover = cover;
    }

    @Override
    public void realmSet$duration(long duration) {
        this.duration = duration;
    }

    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$orderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    @Override
    public void realmSet$url(String url) {
        this.url = url;
    }

}
