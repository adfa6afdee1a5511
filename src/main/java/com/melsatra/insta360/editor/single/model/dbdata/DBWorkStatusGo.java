/*
 * Realm-persisted record of one work's editing state, keyed by identity_name: algorithm results
 * and per-feature data kept as strings, saved player data, and on/off flags. Each column has a
 * realmGet$/realmSet$ pair from the Realm proxy interface. On a plain instance these accessors
 * read and write the fields directly. An instance that is a Realm proxy subclass gets its object
 * context injected by the constructor.
 */
package com.melsatra.insta360.editor.single.model.dbdata;

import io.realm.DBWorkStatusGoRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

/**
 * Extending RealmObject makes Realm store the instance, and the proxy interface supplies the
 * accessor pairs below; IDBWorkStatus adds no members of its own.
 */
public class DBWorkStatusGo extends RealmObject implements IDBWorkStatus, DBWorkStatusGoRealmProxyInterface {
    /**
     * Static, so Realm does not treat it as a column; it is a class constant of 5.
     */
    public static final long VERSION = 5;
    /**
     * Primary key, so each stored record must carry a distinct identity_name.
     */
    @PrimaryKey
    public String identity_name;

    public String identify_version;  // 标识人车线算法的版本

    public String identify_result;  // 人车线算法

    public String direct_detect_json;  // 脉拍定位

    public String direct_track_json;  // 脉冲追踪

    public String target_trace_json;  // 轨迹追踪

    public String jump_planet_json;  // 穿越星球

    public String running_planet_json;  // 奔跑星球

    public String rolling_json;     // 滚轴屏锁定

    public String ai_export_json;     // ai轨迹追踪数据

    public String bullet_time_json;  // 子弹时间

    public String export_json;  // 导出主话题

    public String object_selected_boom_segments;  // 智能爆炸功能片段，目前只支持单片段

    public String player_save_data_string;  // 播放数据

    /**
     * Boxed Boolean, so it can be null when never assigned, while the primitive flags below start
     * as false.
     */
    public Boolean explode_flag;  // 全景变小行星按钮是否点击

    public boolean hdr_on;  // HDR 是否开启

    public boolean night_scene_on;  // 夜景 是否开启

    public boolean seamless_on; // 是否开启无痕接片

    /**
     * Like the other primitive flags, this and has_track_look_at read false until set.
     */
    public boolean has_judge_stab_type;

    public boolean has_track_look_at;

    /**
     * Only a Realm proxy subclass implements RealmObjectProxy; a plain new instance skips the
     * injection.
     */
    public DBWorkStatusGo() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Getters return the raw field; a generated proxy subclass overrides these for managed
     * objects, so reading through them covers both cases.
     */
    @Override
    public String realmGet$identify_version() {
        return identify_version;
    }

    @Override
    public String realmGet$identify_result() {
        return identify_result;
    }

    @Override
    public String realmGet$direct_detect_json() {
        return direct_detect_json;
    }

    @Override
    public String realmGet$direct_track_json() {
        return direct_track_json;
    }

    @Override
    public String realmGet$target_trace_json() {
        return target_trace_json;
    }

    @Override
    public String realmGet$jump_planet_json() {
        return jump_planet_json;
    }

    @Override
    public String realmGet$running_planet_json() {
        return running_planet_json;
    }

    @Override
    public String realmGet$rolling_json() {
        return rolling_json;
    }

    @Override
    public String realmGet$ai_export_json() {
        return ai_export_json;
    }

    @Override
    public String realmGet$bullet_time_json() {
        return bullet_time_json;
    }

    @Override
    public String realmGet$export_json() {
        return export_json;
    }

    @Override
    public String realmGet$object_selected_boom_segments() {
        return object_selected_boom_segments;
    }

    @Override
    public String realmGet$identity_name() {
        return identity_name;
    }

    @Override
    public String realmGet$player_save_data_string() {
        return player_save_data_string;
    }

    /**
     * Can return null because the field is boxed; unboxing the result into a boolean would then
     * throw NullPointerException.
     */
    @Override
    public Boolean realmGet$explode_flag() {
        return explode_flag;
    }

    @Override
    public boolean realmGet$hdr_on() {
        return hdr_on;
    }

    @Override
    public boolean realmGet$night_scene_on() {
        return night_scene_on;
    }

    @Override
    public boolean realmGet$seamless_on() {
        return seamless_on;
    }

    /**
     * Setters assign with no checks, so null strings are stored as given.
     */
    @Override
    public void realmSet$identify_version(String val) {
        identify_version = val;
    }

    @Override
    public void realmSet$identify_result(String val) {
        identify_result = val;
    }

    @Override
    public void realmSet$direct_detect_json(String val) {
        direct_detect_json = val;
    }

    @Override
    public void realmSet$direct_track_json(String val) {
        direct_track_json = val;
    }

    @Override
    public void realmSet$target_trace_json(String val) {
        target_trace_json = val;
    }

    @Override
    public void realmSet$jump_planet_json(String val) {
        jump_planet_json = val;
    }

    @Override
    public void realmSet$running_planet_json(String val) {
        running_planet_json = val;
    }

    @Override
    public void realmSet$rolling_json(String val) {
        rolling_json = val;
    }

    @Override
    public void realmSet$ai_export_json(String val) {
        ai_export_json = val;
    }

    @Override
    public void realmSet$bullet_time_json(String val) { bullet_time_json = val; }

    @Override
    public void realmSet$export_json(String val) { export_json = val; }

    @Override
    public void realmSet$object_selected_boom_segments(String val) {
        object_selected_boom_segments = val;
    }

    /**
     * Changing this value changes the record's primary key, which must stay unique among stored
     * records.
     */
    @Override
    public void realmSet$identity_name(String val) {
        identity_name = val;
    }

    @Override
    public void realmSet$player_save_data_string(String val) {
        player_save_data_string = val;
    }

    @Override
    public void realmSet$explode_flag(Boolean val) {
        explode_flag = val;
    }

    @Override
    public void realmSet$hdr_on(boolean val) {
        hdr_on = val;
    }

    @Override
    public void realmSet$night_scene_on(boolean val) {
        night_scene_on = val;
    }

    @Override
    public void realmSet$seamless_on(boolean val) {
        seamless_on = val;
    }

    @Override
    public boolean realmGet$has_judge_stab_type() {
        return has_judge_stab_type;
    }

    @Override
    public void realmSet$has_judge_stab_type(boolean val) {
        has_judge_stab_type = val;
    }

    @Override
    public boolean realmGet$has_track_look_at() {
        return has_track_look_at;
    }

    @Override
    public void realmSet$has_track_look_at(boolean val) {
        has_track_look_at = val;
    }

    /**
     * Declared after the accessors, but it is an ordinary persisted string with its own get/set
     * pair below.
     */
    public String work_type;

    @Override
    public String realmGet$work_type() {
        return work_type;
    }

    @Override
    public void realmSet$work_type(String val) {
        work_type = val;
    }
}
