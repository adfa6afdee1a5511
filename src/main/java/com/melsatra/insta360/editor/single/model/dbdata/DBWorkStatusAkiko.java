/*
 * Realm-stored record of one work's saved editing and analysis state, keyed by identity_name. Most
 * of it is text fields whose names end in json, segments or result, plus boolean flags. The fields
 * are public and each has a realmGet$/realmSet$ pair that a managed Realm proxy can override to
 * reach the database; on an unmanaged instance the pair simply reads or writes the field. Unlike
 * the music classes there are no getX/setX wrappers here.
 */
package com.melsatra.insta360.editor.single.model.dbdata;

import io.realm.DBWorkStatusAkikoRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

/**
 * The class declares no methods besides the constructor and the realmGet$/realmSet$ pairs below.
 */
public class DBWorkStatusAkiko extends RealmObject implements IDBWorkStatus, DBWorkStatusAkikoRealmProxyInterface {

    /**
     * Being static, VERSION is not a stored column; Realm persists only instance fields.
     */
    public static final long VERSION = 3;

    /**
     * No defaults are set: Strings and the Boolean explode_flag start null, and every primitive
     * boolean starts false.
     */
    public DBWorkStatusAkiko() {
        // On a proxy instance this hooks the object up to its Realm context before any field is
        // touched.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * identity_name is the primary key, so each identity_name value has at most one row; Realm
     * rejects changing the key of a managed object.
     */
    @PrimaryKey
    public String identity_name;
    /**
     * A free-form string; no format is enforced here.
     */
    public String identify_version;

    /**
     * Each of these text fields holds a string as given; none is parsed or validated in this
     * class, and any may be null.
     */
    public String ai_export_json;
    public String bullet_time_json;
    public String direct_detect_json;
    public String direct_track_json;
    /**
     * Boxed Boolean, unlike the other flags, so it has three states: null until set, then true or
     * false.
     */
    public Boolean explode_flag;
    public String export_json;
    public String identify_result;
    public String object_selected_boom_segments;
    public String player_save_data_string;
    public String rolling_json;
    public String running_planet_json;
    public String skeleton_json;
    public String jump_planet_json;
    public String time_shift_selected_segments;

    public String target_trace_json;
    /**
     * These has_ flags default to false on a new unmanaged instance, so a fresh row reads false
     * for each of them.
     */
    public boolean has_loaded_highlight_point;
    public boolean has_track_look_at;
    public boolean has_handle_highlight;
    public boolean has_judge_stab_type;
    public boolean has_optimize_protect_offset;

    /**
     * Primitive booleans cannot be null and start false; work_type and dolly_zoom_result among
     * them are plain strings.
     */
    public boolean seamless_on;
    public String work_type;
    public boolean protect_offset_on;
    public boolean night_scene_on;
    public boolean hdr_on;
    public String dolly_zoom_result;

    /**
     * Each realmGet$ below returns its field as it stands; a managed proxy overrides it to read
     * the stored column instead.
     */
    @Override
    public String realmGet$ai_export_json() {
        return ai_export_json;
    }

    @Override
    public String realmGet$bullet_time_json() {
        return bullet_time_json;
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
    public String realmGet$dolly_zoom_result() {
        return dolly_zoom_result;
    }

    /**
     * May return null, since the field is a Boolean; unboxing it into a boolean without a check
     * would throw.
     */
    @Override
    public Boolean realmGet$explode_flag() {
        return explode_flag;
    }

    @Override
    public String realmGet$export_json() {
        return export_json;
    }

    /**
     * Reads a primitive field, so it can never be null.
     */
    @Override
    public boolean realmGet$has_handle_highlight() {
        return has_handle_highlight;
    }

    @Override
    public boolean realmGet$has_judge_stab_type() {
        return has_judge_stab_type;
    }

    @Override
    public boolean realmGet$has_loaded_highlight_point() {
        return has_loaded_highlight_point;
    }

    @Override
    public boolean realmGet$has_optimize_protect_offset() {
        return has_optimize_protect_offset;
    }

    @Override
    public boolean realmGet$has_track_look_at() {
        return has_track_look_at;
    }

    @Override
    public boolean realmGet$hdr_on() {
        return hdr_on;
    }

    @Override
    public String realmGet$identify_result() {
        return identify_result;
    }

    @Override
    public String realmGet$identify_version() {
        return identify_version;
    }

    /**
     * Returns the primary key value; it is null on an unmanaged instance that was never given one.
     */
    @Override
    public String realmGet$identity_name() {
        return identity_name;
    }

    @Override
    public String realmGet$jump_planet_json() {
        return jump_planet_json;
    }

    @Override
    public boolean realmGet$night_scene_on() {
        return night_scene_on;
    }

    @Override
    public String realmGet$object_selected_boom_segments() {
        return object_selected_boom_segments;
    }

    @Override
    public String realmGet$player_save_data_string() {
        return player_save_data_string;
    }

    @Override
    public boolean realmGet$protect_offset_on() {
        return protect_offset_on;
    }

    @Override
    public String realmGet$rolling_json() {
        return rolling_json;
    }

    @Override
    public String realmGet$running_planet_json() {
        return running_planet_json;
    }

    @Override
    public boolean realmGet$seamless_on() {
        return seamless_on;
    }

    @Override
    public String realmGet$skeleton_json() {
        return skeleton_json;
    }

    @Override
    public String realmGet$target_trace_json() {
        return target_trace_json;
    }

    @Override
    public String realmGet$time_shift_selected_segments() {
        return time_shift_selected_segments;
    }

    @Override
    public String realmGet$work_type() {
        return work_type;
    }

    /**
     * Each realmSet$ below only assigns its field; a managed proxy overrides it so the write goes
     * to the database, which Realm allows only inside a write transaction.
     */
    @Override
    public void realmSet$ai_export_json(String ai_export_json) {
        this.ai_export_json = ai_export_json;
    }

    @Override
    public void realmSet$bullet_time_json(String bullet_time_json) {
        this.bullet_time_json = bullet_time_json;
    }

    @Override
    public void realmSet$direct_detect_json(String direct_detect_json) {
        this.direct_detect_json = direct_detect_json;
    }

    @Override
    public void realmSet$direct_track_json(String direct_track_json) {
        this.direct_track_json = direct_track_json;
    }

    @Override
    public void realmSet$dolly_zoom_result(String dolly_zoom_result) {
        this.dolly_zoom_result = dolly_zoom_result;
    }

    /**
     * Accepts null as well as true and false.
     */
    @Override
    public void realmSet$explode_flag(Boolean explode_flag) {
        this.explode_flag = explode_flag;
    }

    @Override
    public void realmSet$export_json(String export_json) {
        this.export_json = export_json;
    }

    @Override
    public void realmSet$has_handle_highlight(boolean has_handle_highlight) {
        this.has_handle_highlight = has_handle_highlight;
    }

    @Override
    public void realmSet$has_judge_stab_type(boolean has_judge_stab_type) {
        this.has_judge_stab_type = has_judge_stab_type;
    }

    @Override
    public void realmSet$has_loaded_highlight_point(boolean has_loaded_highlight_point) {
        this.has_loaded_highlight_point = has_loaded_highlight_point;
    }

    @Override
    public void realmSet$has_optimize_protect_offset(boolean has_optimize_protect_offset) {
        this.has_optimize_protect_offset = has_optimize_protect_offset;
    }

    @Override
    public void realmSet$has_track_look_at(boolean has_track_look_at) {
        this.has_track_look_at = has_track_look_at;
    }

    @Override
    public void realmSet$hdr_on(boolean hdr_on) {
        this.hdr_on = hdr_on;
    }

    @Override
    public void realmSet$identify_result(String identify_result) {
        this.identify_result = identify_result;
    }

    @Override
    public void realmSet$identify_version(String identify_version) {
        this.identify_version = identify_version;
    }

    /**
     * Assign the key before the object enters the database; a managed proxy will not accept a new
     * primary key afterwards.
     */
    @Override
    public void realmSet$identity_name(String identity_name) {
        this.identity_name = identity_name;
    }

    @Override
    public void realmSet$jump_planet_json(String jump_planet_json) {
        this.jump_planet_json = jump_planet_json;
    }

    @Override
    public void realmSet$night_scene_on(boolean night_scene_on) {
        this.night_scene_on = night_scene_on;
    }

    @Override
    public void realmSet$object_selected_boom_segments(String object_selected_boom_segments) {
        this.object_selected_boom_segments = object_selected_boom_segments;
    }

    @Override
    public void realmSet$player_save_data_string(String player_save_data_string) {
        this.player_save_data_string = player_save_data_string;
    }

    @Override
    public void realmSet$protect_offset_on(boolean protect_offset_on) {
        this.protect_offset_on = protect_offset_on;
    }

    @Override
    public void realmSet$rolling_json(String rolling_json) {
        this.rolling_json = rolling_json;
    }

    @Override
    public void realmSet$running_planet_json(String running_planet_json) {
        this.running_planet_json = running_planet_json;
    }

    @Override
    public void realmSet$seamless_on(boolean seamless_on) {
        this.seamless_on = seamless_on;
    }

    @Override
    public void realmSet$skeleton_json(String skeleton_json) {
        this.skeleton_json = skeleton_json;
    }

    @Override
    public void realmSet$target_trace_json(String target_trace_json) {
        this.target_trace_json = target_trace_json;
    }

    @Override
    public void realmSet$time_shift_selected_segments(String time_shift_selected_segments) {
        this.time_shift_selected_segments = time_shift_selected_segments;
    }

    /**
     * Last of the setters; like the rest it stores the string as given, null included.
     */
    @Override
    public void realmSet$work_type(String work_type) {
        this.work_type = work_type;
    }

}
