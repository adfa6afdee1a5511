package com.melsatra.insta360.community.model.struct;

import com.melsatra.insta360.community.model.dbstruct.DBAccessory;

/** The accessory link under a post: name, icon url and the page it opens. */
public class Accessory {

    private String name;
    private String icon;
    private String data;

    public Accessory(String name, String icon, String data) {
        this.name = name;
        this.icon = icon;
        this.data = data;
    }

    public Accessory(DBAccessory dbAccessory) {
        this(dbAccessory.name, dbAccessory.icon, dbAccessory.data);
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getData() {
        return data;
    }
}
