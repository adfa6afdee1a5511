/*
 * Realm model for one stored tiny-program template. It holds an id, cover and description, demo
 * and preview media paths, a title, an order index, type and version strings, and background music
 * settings. Each realmGet$ and realmSet$ pair implements the Realm proxy interface. On this class
 * itself, each accessor just returns or assigns the public field of the same name, with no checks.
 * The constructor lets a Realm proxy instance pick up its object context when it is created.
 */
package com.melsatra.insta360.editor.tinyprogram.module.db.data;

import io.realm.DBTinyProgramDataRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class DBTinyProgramData extends RealmObject implements DBTinyProgramDataRealmProxyInterface {
    /**
     * As the primary key, id allows at most one stored record per value.
     */
    @PrimaryKey
    public int id;
    public String cover_path;
    public String description;
    public String demo_video_path;
    public String demo_webp_path;
    public String title;
    public int order_index;
    public String template_type;
    public String template_version;
    public String preview_video_path;
    public float template_bgm_ratio;
    public long template_bgm_start_time_in_ms;
    public int template_bgm_music_id;

    /**
     * The context is injected only when the instance is a RealmObjectProxy; a plain instance skips
     * this step.
     */
    public DBTinyProgramData() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Plain getter with no conversion, so an unset int reads as 0.
     */
    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public String realmGet$cover_path() {
        return cover_path;
    }

    @Override
    public void realmSet$cover_path(String cover_path) {
        // A String setter like this one stores null or empty strings as given.
        this.cover_path = cover_path;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public String realmGet$demo_video_path() {
        return demo_video_path;
    }

    @Override
    public void realmSet$demo_video_path(String demo_video_path) {
        this.demo_video_path = demo_video_path;
    }

    @Override
    public String realmGet$demo_webp_path() {
        return demo_webp_path;
    }

    @Override
    public void realmSet$demo_webp_path(String demo_webp_path) {
        this.demo_webp_path = demo_webp_path;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public int realmGet$order_index() {
        return order_index;
    }

    @Override
    public void realmSet$order_index(int order_index) {
        this.order_index = order_index;
    }

    @Override
    public String realmGet$template_type() {
        return template_type;
    }

    @Override
    public void realmSet$template_type(String template_type) {
        this.template_type = template_type;
    }

    @Override
    public String realmGet$template_version() {
        return template_version;
    }

    @Override
    public void realmSet$template_version(String template_version) {
        this.template_version = template_version;
    }

    @Override
    public String realmGet$preview_video_path() {
        return preview_video_path;
    }

    @Override
    public void realmSet$preview_video_path(String preview_video_path) {
        this.preview_video_path = preview_video_path;
    }

    @Override
    public float realmGet$template_bgm_ratio() {
        return template_bgm_ratio;
    }

    @Override
    public void realmSet$template_bgm_ratio(float template_bgm_ratio) {
        // The float is stored as given, with no range check.
        this.template_bgm_ratio = template_bgm_ratio;
    }

    @Override
    public long realmGet$template_bgm_start_time_in_ms() {
        return template_bgm_start_time_in_ms;
    }

    @Override
    public void realmSet$template_bgm_start_time_in_ms(long template_bgm_start_time_in_ms) {
        this.template_bgm_start_time_in_ms = template_bgm_start_time_in_ms;
    }

    @Override
    public int realmGet$template_bgm_music_id() {
        return template_bgm_music_id;
    }

    @Override
    public void realmSet$template_bgm_music_id(int template_bgm_music_id) {
        // Like the other setters, this one accepts any int, including 0 and negatives, without
        // checks.
        this.template_bgm_music_id = template_bgm_music_id;
    }
}
