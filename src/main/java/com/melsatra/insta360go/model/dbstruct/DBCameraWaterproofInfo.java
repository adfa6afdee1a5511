/*
 * Realm row holding one camera's waterproof-case offset as text, looked up by the camera's serial.
 */
package com.melsatra.insta360go.model.dbstruct;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The waterproof-case offset stored for one camera, keyed by its serial.
 */
public class DBCameraWaterproofInfo extends RealmObject {

    /**
     * Primary key, so each serial has at most one row.
     */
    @PrimaryKey
    public String serial;
    public String waterproofOffset;

    public DBCameraWaterproofInfo() {
    }

    public DBCameraWaterproofInfo(String serial) {
        this.serial = serial;
    }

    public String realmGet$waterproofOffset() {
        return waterproofOffset;
    }

    public void realmSet$waterproofOffset(String waterproofOffset) {
        this.waterproofOffset = waterproofOffset;
    }
}
