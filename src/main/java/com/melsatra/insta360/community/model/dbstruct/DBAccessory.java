package com.melsatra.insta360.community.model.dbstruct;

import io.realm.RealmObject;

/** Stored accessory link of a post: its name, icon url and the page it opens (data). */
public class DBAccessory extends RealmObject {

    public String name;
    public String icon;
    public String data;

    public DBAccessory() {
    }

    public DBAccessory(String name, String icon, String data) {
        this.name = name;
        this.icon = icon;
        this.data = data;
    }
}
