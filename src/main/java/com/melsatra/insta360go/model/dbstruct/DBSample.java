/*
 * Realm row caching the metadata of one online sample, with one row per id. Its fields are public,
 * and the realmGet$ and realmSet$ methods read or assign them directly, with no checks or
 * conversion.
 */
package com.melsatra.insta360go.model.dbstruct;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * An online sample as last fetched, keyed by its id. isValid false marks a sample the user deleted in the app.
 */
public class DBSample extends RealmObject {

    /**
     * Primary key, so no two rows share an id.
     */
    @PrimaryKey
    public int id;
    /**
     * New rows start as true, and realmSet$isValid is the only accessor for this field here.
     */
    public boolean isValid = true;
    public long size;
    public int duration;
    public String app;
    public String type;
    public String origin;
    public String thumb;
    /**
     * The creation time is kept both as a number and as text, and each is set on its own.
     */
    public long create_timestamp;
    public String create_time;
    public String language;
    public String label;
    public int order_index;
    public boolean enabled;
    /**
     * Digest kept as given text; nothing here computes or checks it.
     */
    public String md5;

    /**
     * Each accessor below returns or assigns its field as is.
     */
    public int realmGet$id() {
        return id;
    }

    public void realmSet$isValid(boolean isValid) {
        this.isValid = isValid;
    }

    public long realmGet$size() {
        return size;
    }

    public void realmSet$size(long size) {
        this.size = size;
    }

    public int realmGet$duration() {
        return duration;
    }

    public void realmSet$duration(int duration) {
        this.duration = duration;
    }

    public String realmGet$app() {
        return app;
    }

    public void realmSet$app(String app) {
        this.app = app;
    }

    public String realmGet$type() {
        return type;
    }

    public void realmSet$type(String type) {
        this.type = type;
    }

    public String realmGet$origin() {
        return origin;
    }

    public void realmSet$origin(String origin) {
        this.origin = origin;
    }

    public String realmGet$thumb() {
        return thumb;
    }

    public void realmSet$thumb(String thumb) {
        this.thumb = thumb;
    }

    public long realmGet$create_timestamp() {
        return create_timestamp;
    }

    public void realmSet$create_timestamp(long create_timestamp) {
        this.create_timestamp = create_timestamp;
    }

    public String realmGet$create_time() {
        return create_time;
    }

    public void realmSet$create_time(String create_time) {
        this.create_time = create_time;
    }

    public String realmGet$language() {
        return language;
    }

    public void realmSet$language(String language) {
        this.language = language;
    }

    public String realmGet$label() {
        return label;
    }

    public void realmSet$label(String label) {
        this.label = label;
    }

    public int realmGet$order_index() {
        return order_index;
    }

    public void realmSet$order_index(int order_index) {
        this.order_index = order_index;
    }

    public boolean realmGet$enabled() {
        return enabled;
    }

    public void realmSet$enabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String realmGet$md5() {
        return md5;
    }

    public void realmSet$md5(String md5) {
        this.md5 = md5;
    }
}
