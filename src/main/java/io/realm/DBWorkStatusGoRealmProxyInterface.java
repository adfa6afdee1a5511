/*
 * Declares the Realm proxy accessors of a work-status record: mostly strings holding JSON text for
 * analysis and export results, plus a few flags. Getters and setters are grouped, except the last
 * three pairs.
 */
package io.realm;

/** Accessors of the stored fields of DBWorkStatusGo, one get/set pair per field. */
public interface DBWorkStatusGoRealmProxyInterface {
    /**
     * The *_json fields are plain strings; this interface neither parses nor validates them.
     */
    String realmGet$identify_version();
    String realmGet$identify_result();
    String realmGet$direct_detect_json();
    String realmGet$direct_track_json();
    String realmGet$target_trace_json();
    String realmGet$jump_planet_json();
    String realmGet$running_planet_json();
    String realmGet$rolling_json();
    String realmGet$ai_export_json();
    String realmGet$bullet_time_json();
    String realmGet$export_json();
    String realmGet$object_selected_boom_segments();
    String realmGet$identity_name();
    String realmGet$player_save_data_string();
    /**
     * explode_flag is a boxed Boolean, so it can hold null, which the primitive boolean flags
     * cannot.
     */
    Boolean realmGet$explode_flag();
    boolean realmGet$hdr_on();
    boolean realmGet$night_scene_on();
    boolean realmGet$seamless_on();
    void realmSet$identify_version(String val);
    void realmSet$identify_result(String val);
    void realmSet$direct_detect_json(String val);
    void realmSet$direct_track_json(String val);
    void realmSet$target_trace_json(String val);
    void realmSet$jump_planet_json(String val);
    void realmSet$running_planet_json(String val);
    void realmSet$rolling_json(String val);
    void realmSet$ai_export_json(String val);
    void realmSet$bullet_time_json(String val);
    void realmSet$export_json(String val);
    void realmSet$object_selected_boom_segments(String val);
    void realmSet$identity_name(String val);
    void realmSet$player_save_data_string(String val);
    void realmSet$explode_flag(Boolean val);
    void realmSet$hdr_on(boolean val);
    void realmSet$night_scene_on(boolean val);
    void realmSet$seamless_on(boolean val);
    /**
     * These three pairs follow the setters with each getter next to its setter, unlike the grouped
     * order above.
     */
    boolean realmGet$has_judge_stab_type();
    void realmSet$has_judge_stab_type(boolean val);
    boolean realmGet$has_track_look_at();
    void realmSet$has_track_look_at(boolean val);
    String realmGet$work_type();
    void realmSet$work_type(String val);
}
