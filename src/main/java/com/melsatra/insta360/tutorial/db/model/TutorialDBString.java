package com.melsatra.insta360.tutorial.db.model;

import io.realm.RealmObject;

/**
 * A string field of a cached tutorial, stored as its own object.
 */
public class TutorialDBString extends RealmObject {

    private String value;

    public TutorialDBString() {
    }

    public TutorialDBString(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
