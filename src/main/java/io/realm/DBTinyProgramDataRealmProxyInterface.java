/*
 * Declares the Realm proxy accessors of a DBTinyProgramData record, each getter directly followed
 * by its setter.
 */
package io.realm;

/** Accessors of the stored fields of DBTinyProgramData, one get/set pair per field. */
public interface DBTinyProgramDataRealmProxyInterface {
    int realmGet$id();
    void realmSet$id(int id);
    String realmGet$cover_path();
    void realmSet$cover_path(String cover_path);
    String realmGet$description();
    void realmSet$description(String description);
    String realmGet$demo_video_path();
    void realmSet$demo_video_path(String demo_video_path);
    String realmGet$demo_webp_path();
    void realmSet$demo_webp_path(String demo_webp_path);
    String realmGet$title();
    void realmSet$title(String title);
    /**
     * order_index is a plain int; any sorting by it is left to queries.
     */
    int realmGet$order_index();
    void realmSet$order_index(int order_index);
    String realmGet$template_type();
    void realmSet$template_type(String template_type);
    String realmGet$template_version();
    void realmSet$template_version(String template_version);
    String realmGet$preview_video_path();
    void realmSet$preview_video_path(String preview_video_path);
    float realmGet$template_bgm_ratio();
    void realmSet$template_bgm_ratio(float template_bgm_ratio);
    /**
     * The start time is a long whose name fixes its unit as milliseconds, beside a float ratio.
     */
    long realmGet$template_bgm_start_time_in_ms();
    void realmSet$template_bgm_start_time_in_ms(long template_bgm_start_time_in_ms);
    /**
     * The music id is a plain int, not a link to another stored object.
     */
    int realmGet$template_bgm_music_id();
    void realmSet$template_bgm_music_id(int template_bgm_music_id);
}
