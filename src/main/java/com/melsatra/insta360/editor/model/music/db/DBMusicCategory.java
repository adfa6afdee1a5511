/*
 * Realm-stored music category, keyed by id, that holds its name, cover, language, sort index and
 * an ordered list of DBMusicItem records. Each getter and setter forwards to a realmGet$/realmSet$
 * pair; a managed Realm proxy can override that pair to reach the database, while an unmanaged
 * instance just uses its own fields.
 */
package com.melsatra.insta360.editor.model.music.db;

import io.realm.DBMusicCategoryRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

/**
 * 音乐分类数据
 */
public class DBMusicCategory extends RealmObject implements DBMusicCategoryRealmProxyInterface {

    /**
     * A new category starts with an empty unmanaged RealmList instead of null, so callers can add
     * items through getItems() without a null check.
     */
    public DBMusicCategory() {
        // Context injection comes before setItems so that, on a proxy instance, the setter already
        // has its Realm context.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // 默认初始化
        setItems(new RealmList<>());
    }

    /**
     * 歌曲列表
     */
    private RealmList<DBMusicItem> items;

    /**
     * 分类ID
     */
    @PrimaryKey
    private long id;

    /**
     * 封面网址/住处
     */
    private String cover;
    private String name;
    private int orderIndex;
    private String language;

    /**
     * Returns the list held by the object, not a copy, so adding to it changes this category's
     * items.
     */
    public RealmList<DBMusicItem> getItems() {
        return realmGet$items();
    }

    public void setItems(RealmList<DBMusicItem> items) {
        realmSet$items(items);
    }

    public long getId() {
        return realmGet$id();
    }

    /**
     * Primary key: Realm rejects a new id on a managed object, so set it before the category is
     * copied into the database.
     */
    public void setId(long id) {
        realmSet$id(id);
    }

    public String getCover() {
        return realmGet$cover();
    }

    public void setCover(String cover) {
        realmSet$cover(cover);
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

    public void setOrderIndex(int orderIndex) {
        realmSet$orderIndex(orderIndex);
    }

    public String getLanguage() {
        return realmGet$language();
    }

    public void setLanguage(String language) {
        realmSet$language(language);
    }

    @Override
    public String realmGet$cover() {
        return cover;
    }

    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public RealmList realmGet$items() {
        return items;
    }

    @Override
    public String realmGet$language() {
        return language;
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
    public void realmSet$cover(String cover) {
        this.cover = cover;
    }

    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public void realmSet$items(RealmList items) {
        this.items = items;
    }

    @Override
    public void realmSet$language(String language) {
        this.language = language;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$orderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }
}
