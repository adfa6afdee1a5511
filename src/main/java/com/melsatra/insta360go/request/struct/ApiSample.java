/*
 * Read-only record of one sample: every field is private with a getter and no setter, and the
 * snake_case names follow the server's keys.
 */
package com.melsatra.insta360go.request.struct;

/**
 * A sample work as the server lists it (duration in seconds, size in bytes).
 */
public class ApiSample {

    private int id;
    private String app;
    /**
     * create_time is kept as text beside the numeric create_timestamp; nothing here converts one
     * to the other.
     */
    private String create_time;
    private long create_timestamp;
    private String thumb;
    private String origin;
    private String type;
    private int duration;
    private long size;

    public int getId() {
        return id;
    }

    public String getApp() {
        return app;
    }

    public String getCreate_time() {
        return create_time;
    }

    public long getCreate_timestamp() {
        return create_timestamp;
    }

    public String getThumb() {
        return thumb;
    }

    public String getOrigin() {
        return origin;
    }

    public String getType() {
        return type;
    }

    public int getDuration() {
        return duration;
    }

    public long getSize() {
        return size;
    }
}
