/*
 * Maps ProjectNodeEntity objects onto rows of a Realm table with seventeen columns, keyed by the
 * string column "id". A nested column-info type finds each field's column index by name, and the
 * accessors read or write the bound row through those indexes. Getters, and setters once
 * construction has ended, first check that the Realm is still valid. Static helpers build or check
 * the table schema, turn JSON into stored objects, and copy plain objects into the Realm by
 * creating rows, updating them or writing them raw by row index. Other helpers copy stored objects
 * back out as plain ones, and a thread-local object context must hold the Realm, row and column
 * info before any proxy is constructed.
 */
package io.realm;

import android.annotation.TargetApi;
import android.util.JsonReader;
import android.util.JsonToken;

import com.melsatra.insta360.editor.model.data.ProjectNodeEntity;

import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.SharedRealm;
import io.realm.internal.Table;
import io.realm.internal.android.JsonUtils;
import io.realm.log.RealmLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectNodeEntityRealmProxy extends ProjectNodeEntity
        implements RealmObjectProxy, ProjectNodeEntityRealmProxyInterface {

    /**
     * Holds the table column index of each of the seventeen fields, so the accessors address cells
     * by number instead of by name. The constructor passes 17 to the base class, which is the
     * number of addColumnDetails calls below. A new field has to be added here, in copy, in
     * FIELD_NAMES, in createRealmObjectSchema and in validateTable together, or the lists fall out
     * of step.
     */
    static final class ProjectNodeEntityColumnInfo extends ColumnInfo {
        /**
         * Each long is a column index inside the table, looked up by column name when the info is
         * built. It is not a position in FIELD_NAMES, and validateTable compares idIndex against
         * the table's primary-key column.
         */
        long idIndex;
        long durationIndex;
        long originalDurationIndex;
        long indexIndex;
        long thumbUrlIndex;
        long workUrlIndex;
        long localUrlIndex;
        long remoteUrlIndex;
        long transitionIdIndex;
        long transitionDurationIndex;
        long playSaveDataIndex;
        long extraInfoIndex;
        long localExtraInfoIndex;
        long isSubtitleMaterialIndex;
        long extraIndex;
        long recordMapIndex;
        long createTypeIndex;

        /**
         * Resolves every index from the live table by column name and declared type. In this file
         * it is built inside validateTable, after the table is known to exist, so every later
         * accessor uses indexes taken from the actual file.
         */
        ProjectNodeEntityColumnInfo(SharedRealm sharedRealm, Table table) {
            super(17);
            this.idIndex = this.addColumnDetails(table, "id", RealmFieldType.STRING);
            this.durationIndex = this.addColumnDetails(table, "duration", RealmFieldType.INTEGER);
            this.originalDurationIndex = this.addColumnDetails(table, "originalDuration", RealmFieldType.INTEGER);
            this.indexIndex = this.addColumnDetails(table, "index", RealmFieldType.INTEGER);
            this.thumbUrlIndex = this.addColumnDetails(table, "thumbUrl", RealmFieldType.STRING);
            this.workUrlIndex = this.addColumnDetails(table, "workUrl", RealmFieldType.STRING);
            this.localUrlIndex = this.addColumnDetails(table, "localUrl", RealmFieldType.STRING);
            this.remoteUrlIndex = this.addColumnDetails(table, "remoteUrl", RealmFieldType.STRING);
            this.transitionIdIndex = this.addColumnDetails(table, "transitionId", RealmFieldType.INTEGER);
            this.transitionDurationIndex = this.addColumnDetails(table, "transitionDuration", RealmFieldType.INTEGER);
            this.playSaveDataIndex = this.addColumnDetails(table, "playSaveData", RealmFieldType.STRING);
            this.extraInfoIndex = this.addColumnDetails(table, "extraInfo", RealmFieldType.BINARY);
            this.localExtraInfoIndex = this.addColumnDetails(table, "localExtraInfo", RealmFieldType.BINARY);
            this.isSubtitleMaterialIndex = this.addColumnDetails(table, "isSubtitleMaterial", RealmFieldType.BOOLEAN);
            this.extraIndex = this.addColumnDetails(table, "extra", RealmFieldType.STRING);
            this.recordMapIndex = this.addColumnDetails(table, "recordMap", RealmFieldType.STRING);
            this.createTypeIndex = this.addColumnDetails(table, "createType", RealmFieldType.STRING);
        }

        /**
         * Snapshot constructor used by copy(boolean). The base constructor takes the mutability
         * flag, and copy(src, this) then fills every index from src, so the new object starts with
         * the same column positions as the one it was made from.
         */
        ProjectNodeEntityColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            this.copy(src, this);
        }

        /**
         * Returns a fresh column-info object built by the snapshot constructor. The flag chooses
         * whether the result is mutable, while its indexes match this one.
         */
        protected final ColumnInfo copy(boolean mutable) {
            return new ProjectNodeEntityColumnInfo(this, mutable);
        }

        /**
         * Copies all seventeen indexes field by field. Both arguments must really be
         * ProjectNodeEntityColumnInfo, or the casts throw ClassCastException. An index field that
         * is declared but not copied here would stay at the long default of 0 in every snapshot.
         */
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            ProjectNodeEntityColumnInfo src = (ProjectNodeEntityColumnInfo) rawSrc;
            ProjectNodeEntityColumnInfo dst = (ProjectNodeEntityColumnInfo) rawDst;
            dst.idIndex = src.idIndex;
            dst.durationIndex = src.durationIndex;
            dst.originalDurationIndex = src.originalDurationIndex;
            dst.indexIndex = src.indexIndex;
            dst.thumbUrlIndex = src.thumbUrlIndex;
            dst.workUrlIndex = src.workUrlIndex;
            dst.localUrlIndex = src.localUrlIndex;
            dst.remoteUrlIndex = src.remoteUrlIndex;
            dst.transitionIdIndex = src.transitionIdIndex;
            dst.transitionDurationIndex = src.transitionDurationIndex;
            dst.playSaveDataIndex = src.playSaveDataIndex;
            dst.extraInfoIndex = src.extraInfoIndex;
            dst.localExtraInfoIndex = src.localExtraInfoIndex;
            dst.isSubtitleMaterialIndex = src.isSubtitleMaterialIndex;
            dst.extraIndex = src.extraIndex;
            dst.recordMapIndex = src.recordMapIndex;
            dst.createTypeIndex = src.createTypeIndex;
        }
    }

    /**
     * Both fields stay null until realm$injectObjectContext runs. Every accessor, hashCode and
     * equals reads them without a null check, so a proxy must be bound before any of them is
     * called.
     */
    private ProjectNodeEntityColumnInfo columnInfo;
    private ProxyState<ProjectNodeEntity> proxyState;
    /**
     * Lists the field names in declaration order, wrapped as unmodifiable so callers of
     * getFieldNames cannot change the shared list. It must name the same seventeen fields as the
     * column info and the schema.
     */
    private static final List<String> FIELD_NAMES;

    static {
        List<String> fieldNames = new ArrayList<>();
        fieldNames.add("id");
        fieldNames.add("duration");
        fieldNames.add("originalDuration");
        fieldNames.add("index");
        fieldNames.add("thumbUrl");
        fieldNames.add("workUrl");
        fieldNames.add("localUrl");
        fieldNames.add("remoteUrl");
        fieldNames.add("transitionId");
        fieldNames.add("transitionDuration");
        fieldNames.add("playSaveData");
        fieldNames.add("extraInfo");
        fieldNames.add("localExtraInfo");
        fieldNames.add("isSubtitleMaterial");
        fieldNames.add("extra");
        fieldNames.add("recordMap");
        fieldNames.add("createType");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Package-private, and it never sets proxyState itself. realm$injectObjectContext must already
     * have filled proxyState from the thread-local context before this body runs, otherwise
     * setConstructionFinished would dereference null. Marking construction finished moves every
     * setter from its default-value branch to its checked branch.
     */
    ProjectNodeEntityRealmProxy() {
        this.proxyState.setConstructionFinished();
    }

    /**
     * Binds the proxy only once, because a second call sees proxyState is not null and returns,
     * keeping the first binding. The Realm, row, column info, default-value flag and excluded
     * fields are copied out of the thread's current object context. That is why callers in this
     * file set that context just before constructing a proxy and clear it in a finally block.
     */
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }
        BaseRealm.RealmObjectContext context = io.realm.BaseRealm.objectContext.get();
        this.columnInfo = (ProjectNodeEntityColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState(this);
        this.proxyState.setRealm$realm(context.getRealm());
        this.proxyState.setRow$realm(context.getRow());
        this.proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        this.proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    public ProxyState<?> realmGet$proxyState() {
        return this.proxyState;
    }

    // 主键
    public String realmGet$id() {
        // checkIfValid runs before the row is read, so a Realm that can no longer be used makes
        // this call fail instead of returning a value from a stale row. Every getter below follows
        // the same order.
        this.proxyState.getRealm$realm().checkIfValid();
        return this.proxyState.getRow$realm().getString(this.columnInfo.idIndex);
    }

    // 主键字段不允许通过调用方法 setter 方法进行修改
    public void realmSet$id(String value) {
        // While the object is under construction the call does nothing, so a value that a
        // constructor assigns to id is dropped and the key passed to createObjectInternal stays.
        // After construction the call always throws RealmException, even when the value equals the
        // current key. checkIfValid runs first, so an invalid Realm is reported before the key
        // rule.
        if (!this.proxyState.isUnderConstruction()) {
            this.proxyState.getRealm$realm().checkIfValid();
            throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
        }
    }

    /**
     * Reads the integer column as a long with no conversion. The column is non-nullable, so there
     * is no null case to handle.
     */
    public long realmGet$duration() {
        this.proxyState.getRealm$realm().checkIfValid();
        return this.proxyState.getRow$realm().getLong(this.columnInfo.durationIndex);
    }

    /**
     * Has two paths. During construction the value is written only when the bound context allows
     * default values, and it goes through the table with a trailing true that marks the write as a
     * default. With that flag off, the value is dropped. After construction the write is checked
     * and goes straight to the row. In this file copy passes false to createObjectInternal and the
     * JSON object path passes true. Every setter below follows this same two-path pattern.
     */
    public void realmSet$duration(long value) {
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            Row row = this.proxyState.getRow$realm();
            row.getTable().setLong(this.columnInfo.durationIndex, row.getIndex(), value, true);
        } else {
            this.proxyState.getRealm$realm().checkIfValid();
            this.proxyState.getRow$realm().setLong(this.columnInfo.durationIndex, value);
        }
    }

    /**
     * Reads the originalDuration column as a long. Like duration it is a required integer, so the
     * value is returned as stored.
     */
    public long realmGet$originalDuration() {
        this.proxyState.getRealm$realm().checkIfValid();
        return this.proxyState.getRow$realm().getLong(this.columnInfo.originalDurationIndex);
    }

    /**
     * Writes originalDuration through the same construction and checked paths as duration. A
     * constructor-time value is kept only when the context accepts default values.
     */
    public void realmSet$originalDuration(long value) {
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            Row row = this.proxyState.getRow$realm();
            row.getTable().setLong(this.columnInfo.originalDurationIndex, row.getIndex(), value, true);
        } else {
            this.proxyState.getRealm$realm().checkIfValid();
            this.proxyState.getRow$realm().setLong(this.columnInfo.originalDurationIndex, value);
        }
    }

    /**
     * The column holds a long, and the (int) cast keeps only its low 32 bits. A stored 4294967297
     * would read back as 1. Values written through realmSet$index always fit, because they start
     * as int.
     */
    public int realmGet$index() {
        this.proxyState.getRealm$realm().checkIfValid();
        return (int) this.proxyState.getRow$realm().getLong(this.columnInfo.indexIndex);
    }

    /**
     * The int is widened to long for the integer column, so every value from -2147483648 to
     * 2147483647 is stored exactly and reads back unchanged through realmGet$index.
     */
    public void realmSet$index(int value) {
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            Row row = this.proxyState.getRow$realm();
            row.getTable().setLong(this.columnInfo.indexIndex, row.getIndex(), value, true);
        } else {
            this.proxyState.getRealm$realm().checkIfValid();
            this.proxyState.getRow$realm().setLong(this.columnInfo.indexIndex, value);
        }
    }

    /**
     * thumbUrl is an optional string column, so null comes back as null instead of being replaced
     * by an empty string.
     */
    public String realmGet$thumbUrl() {
        this.proxyState.getRealm$realm().checkIfValid();
        return this.proxyState.getRow$realm().getString(this.columnInfo.thumbUrlIndex);
    }

    /**
     * Null is routed to setNull rather than setString, in both the construction path and the
     * checked path. validateTable requires this column to be nullable, so clearing it is allowed.
     * An empty string is a non-null value and goes through setString.
     */
    public void realmSet$thumbUrl(String value) {
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            Row row = this.proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(this.columnInfo.thumbUrlIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(this.columnInfo.thumbUrlIndex, row.getIndex(), value, true);
            }
        } else {
            this.proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                this.proxyState.getRow$realm().setNull(this.columnInfo.thumbUrlIndex);
            } else {
                this.proxyState.getRow$realm().setString(this.columnInfo.thumbUrlIndex, value);
            }
        }
    }

    /**
     * Reads the optional workUrl string, which may be null.
     */
    public String realmGet$workUrl() {
        this.proxyState.getRealm$realm().checkIfValid();
        return this.proxyState.getRow$realm().getString(this.columnInfo.workUrlIndex);
    }

    /**
     * Same null routing as thumbUrl. Null clears the workUrl cell, and any other string, including
     * the empty one, is stored as given.
     */
    public void realmSet$workUrl(String value) {
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            Row row = this.proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(this.columnInfo.workUrlIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(this.columnInfo.workUrlIndex, row.getIndex(), value, true);
            }
        } else {
            this.proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                this.proxyState.getRow$realm().setNull(this.columnInfo.workUrlIndex);
            } else {
                this.proxyState.getRow$realm().setString(this.columnInfo.workUrlIndex, value);
            }
        }
    }

    /**
     * Reads the optional localUrl string, which may be null.
     */
    public String realmGet$localUrl() {
        this.proxyState.getRealm$realm().checkIfValid();
        return this.proxyState.getRow$realm().getString(this.columnInfo.localUrlIndex);
    }

    /**
     * Same construction and checked paths as the other optional strings. Null goes to setNull, so
     * the column is cleared instead of holding a text value.
     */
    public void realmSet$localUrl(String value) {
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            Row row = this.proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(this.columnInfo.localUrlIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(this.columnInfo.localUrlIndex, row.getIndex(), value, true);
            }
        } else {
            this.proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                this.proxyState.getRow$realm().setNull(this.columnInfo.localUrlIndex);
            } else {
                this.proxyState.getRow$realm().setString(this.columnInfo.localUrlIndex, value);
            }
        }
    }

    /**
     * Reads the optional remoteUrl string, which may be null.
     */
    public String realmGet$remoteUrl() {
        this.proxyState.getRealm$realm().checkIfValid();
        return this.proxyState.getRow$realm().getString(this.columnInfo.remoteUrlIndex);
    }

    /**
     * Same pattern as the other string setters. During construction, a write with the
     * default-value flag off is skipped entirely, including a null.
     */
    public void realmSet$remoteUrl(String value) {
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            Row row = this.proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(this.columnInfo.remoteUrlIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(this.columnInfo.remoteUrlIndex, row.getIndex(), value, true);
            }
        } else {
            this.proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                this.proxyState.getRow$realm().setNull(this.columnInfo.remoteUrlIndex);
            } else {
                this.proxyState.getRow$realm().setString(this.columnInfo.remoteUrlIndex, value);
            }
        }
    }

    /**
     * transitionId is stored in a long column and narrowed with (int). It round-trips exactly when
     * written through realmSet$transitionId, which widens an int.
     */
    public int realmGet$transitionId() {
        this.proxyState.getRealm$realm().checkIfValid();
        return (int) this.proxyState.getRow$realm().getLong(this.columnInfo.transitionIdIndex);
    }

    /**
     * Widens the int to long before writing. The column is non-nullable, so there is no null
     * branch.
     */
    public void realmSet$transitionId(int value) {
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            Row row = this.proxyState.getRow$realm();
            row.getTable().setLong(this.columnInfo.transitionIdIndex, row.getIndex(), value, true);
        } else {
            this.proxyState.getRealm$realm().checkIfValid();
            this.proxyState.getRow$realm().setLong(this.columnInfo.transitionIdIndex, value);
        }
    }

    /**
     * Narrows the stored long to int the same way as index and transitionId. Only values written
     * from an int are sure to read back unchanged.
     */
    public int realmGet$transitionDuration() {
        this.proxyState.getRealm$realm().checkIfValid();
        return (int) this.proxyState.getRow$realm().getLong(this.columnInfo.transitionDurationIndex);
    }

    /**
     * Writes transitionDuration as a widened long through the usual construction and checked
     * paths.
     */
    public void realmSet$transitionDuration(int value) {
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            Row row = this.proxyState.getRow$realm();
            row.getTable().setLong(this.columnInfo.transitionDurationIndex, row.getIndex(), value, true);
        } else {
            this.proxyState.getRealm$realm().checkIfValid();
            this.proxyState.getRow$realm().setLong(this.columnInfo.transitionDurationIndex, value);
        }
    }

    /**
     * Reads the optional playSaveData string, which may be null.
     */
    public String realmGet$playSaveData() {
        this.proxyState.getRealm$realm().checkIfValid();
        return this.proxyState.getRow$realm().getString(this.columnInfo.playSaveDataIndex);
    }

    /**
     * Null clears playSaveData through setNull, and any other string is written with setString on
     * the path that matches the construction state.
     */
    public void realmSet$playSaveData(String value) {
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            Row row = this.proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(this.columnInfo.playSaveDataIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(this.columnInfo.playSaveDataIndex, row.getIndex(), value, true);
            }
        } else {
            this.proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                this.proxyState.getRow$realm().setNull(this.columnInfo.playSaveDataIndex);
            } else {
                this.proxyState.getRow$realm().setString(this.columnInfo.playSaveDataIndex, value);
            }
        }
    }

    /**
     * The binary column is read with getBinaryByteArray and returned as a byte array.
     */
    public byte[] realmGet$extraInfo() {
        this.proxyState.getRealm$realm().checkIfValid();
        return this.proxyState.getRow$realm().getBinaryByteArray(this.columnInfo.extraInfoIndex);
    }

    /**
     * Null clears the cell through setNull. Any array, including an empty one, is non-null and is
     * written with setBinaryByteArray, so an empty array and null stay distinct in storage.
     */
    public void realmSet$extraInfo(byte[] value) {
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            Row row = this.proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(this.columnInfo.extraInfoIndex, row.getIndex(), true);
            } else {
                row.getTable().setBinaryByteArray(this.columnInfo.extraInfoIndex, row.getIndex(), value, true);
            }
        } else {
            this.proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                this.proxyState.getRow$realm().setNull(this.columnInfo.extraInfoIndex);
            } else {
                this.proxyState.getRow$realm().setBinaryByteArray(this.columnInfo.extraInfoIndex, value);
            }
        }
    }

    /**
     * Reads the second binary column, localExtraInfo, as a byte array.
     */
    public byte[] realmGet$localExtraInfo() {
        this.proxyState.getRealm$realm().checkIfValid();
        return this.proxyState.getRow$realm().getBinaryByteArray(this.columnInfo.localExtraInfoIndex);
    }

    /**
     * Mirrors realmSet$extraInfo for localExtraInfo. Null clears the cell and a non-null array is
     * stored through setBinaryByteArray.
     */
    public void realmSet$localExtraInfo(byte[] value) {
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            Row row = this.proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(this.columnInfo.localExtraInfoIndex, row.getIndex(), true);
            } else {
                row.getTable().setBinaryByteArray(this.columnInfo.localExtraInfoIndex, row.getIndex(), value, true);
            }
        } else {
            this.proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                this.proxyState.getRow$realm().setNull(this.columnInfo.localExtraInfoIndex);
            } else {
                this.proxyState.getRow$realm().setBinaryByteArray(this.columnInfo.localExtraInfoIndex, value);
            }
        }
    }

    /**
     * The boolean column is non-nullable, which validateTable checks, so the getter needs no null
     * handling.
     */
    public boolean realmGet$isSubtitleMaterial() {
        this.proxyState.getRealm$realm().checkIfValid();
        return this.proxyState.getRow$realm().getBoolean(this.columnInfo.isSubtitleMaterialIndex);
    }

    /**
     * A primitive boolean cannot be null, so unlike the string and binary setters there is only
     * one write per path.
     */
    public void realmSet$isSubtitleMaterial(boolean value) {
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            Row row = this.proxyState.getRow$realm();
            row.getTable().setBoolean(this.columnInfo.isSubtitleMaterialIndex, row.getIndex(), value, true);
        } else {
            this.proxyState.getRealm$realm().checkIfValid();
            this.proxyState.getRow$realm().setBoolean(this.columnInfo.isSubtitleMaterialIndex, value);
        }
    }

    /**
     * Reads the optional extra string, which may be null.
     */
    public String realmGet$extra() {
        this.proxyState.getRealm$realm().checkIfValid();
        return this.proxyState.getRow$realm().getString(this.columnInfo.extraIndex);
    }

    /**
     * Null clears extra, and other strings are stored as given, on whichever path the construction
     * state selects.
     */
    public void realmSet$extra(String value) {
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            Row row = this.proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(this.columnInfo.extraIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(this.columnInfo.extraIndex, row.getIndex(), value, true);
            }
        } else {
            this.proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                this.proxyState.getRow$realm().setNull(this.columnInfo.extraIndex);
            } else {
                this.proxyState.getRow$realm().setString(this.columnInfo.extraIndex, value);
            }
        }
    }

    /**
     * Reads the optional recordMap string, which may be null.
     */
    public String realmGet$recordMap() {
        this.proxyState.getRealm$realm().checkIfValid();
        return this.proxyState.getRow$realm().getString(this.columnInfo.recordMapIndex);
    }

    /**
     * Same null routing as the other optional strings. recordMap is stored as plain text and not
     * read back as any structure here.
     */
    public void realmSet$recordMap(String value) {
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            Row row = this.proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(this.columnInfo.recordMapIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(this.columnInfo.recordMapIndex, row.getIndex(), value, true);
            }
        } else {
            this.proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                this.proxyState.getRow$realm().setNull(this.columnInfo.recordMapIndex);
            } else {
                this.proxyState.getRow$realm().setString(this.columnInfo.recordMapIndex, value);
            }
        }
    }

    /**
     * Reads the optional createType string, which may be null.
     */
    public String realmGet$createType() {
        this.proxyState.getRealm$realm().checkIfValid();
        return this.proxyState.getRow$realm().getString(this.columnInfo.createTypeIndex);
    }

    /**
     * Last of the optional string setters. Null clears createType, and other values are written
     * with setString.
     */
    public void realmSet$createType(String value) {
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            Row row = this.proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(this.columnInfo.createTypeIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(this.columnInfo.createTypeIndex, row.getIndex(), value, true);
            }
        } else {
            this.proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                this.proxyState.getRow$realm().setNull(this.columnInfo.createTypeIndex);
            } else {
                this.proxyState.getRow$realm().setString(this.columnInfo.createTypeIndex, value);
            }
        }
    }

    /**
     * Returns the existing class schema when there is one, so repeated calls do not create it
     * twice. Otherwise it declares all seventeen fields in declaration order. The three flags
     * after the type are primary key, indexed and required. id is primary, indexed and not
     * required, so a null key is allowed. The integer and boolean fields are required, and the
     * string and byte-array fields are optional. These flags must agree with the checks in
     * validateTable.
     */
    public static RealmObjectSchema createRealmObjectSchema(RealmSchema realmSchema) {
        if (realmSchema.contains("ProjectNodeEntity")) {
            return realmSchema.get("ProjectNodeEntity");
        } else {
            RealmObjectSchema realmObjectSchema = realmSchema.create("ProjectNodeEntity");
            realmObjectSchema.add("id", RealmFieldType.STRING, true, true, false);
            realmObjectSchema.add("duration", RealmFieldType.INTEGER, false, false, true);
            realmObjectSchema.add("originalDuration", RealmFieldType.INTEGER, false, false, true);
            realmObjectSchema.add("index", RealmFieldType.INTEGER, false, false, true);
            realmObjectSchema.add("thumbUrl", RealmFieldType.STRING, false, false, false);
            realmObjectSchema.add("workUrl", RealmFieldType.STRING, false, false, false);
            realmObjectSchema.add("localUrl", RealmFieldType.STRING, false, false, false);
            realmObjectSchema.add("remoteUrl", RealmFieldType.STRING, false, false, false);
            realmObjectSchema.add("transitionId", RealmFieldType.INTEGER, false, false, true);
            realmObjectSchema.add("transitionDuration", RealmFieldType.INTEGER, false, false, true);
            realmObjectSchema.add("playSaveData", RealmFieldType.STRING, false, false, false);
            realmObjectSchema.add("extraInfo", RealmFieldType.BINARY, false, false, false);
            realmObjectSchema.add("localExtraInfo", RealmFieldType.BINARY, false, false, false);
            realmObjectSchema.add("isSubtitleMaterial", RealmFieldType.BOOLEAN, false, false, true);
            realmObjectSchema.add("extra", RealmFieldType.STRING, false, false, false);
            realmObjectSchema.add("recordMap", RealmFieldType.STRING, false, false, false);
            realmObjectSchema.add("createType", RealmFieldType.STRING, false, false, false);
            return realmObjectSchema;
        }
    }

    /**
     * Checks the table already in the file against this class and returns its column info when
     * everything matches. Any mismatch throws RealmMigrationNeededException with the file path.
     * The checks run in a fixed order and stop at the first failure: the table must be present,
     * then the column count, then the primary key, then each field's presence, type and
     * nullability in declaration order.
     */
    public static io.realm.ProjectNodeEntityRealmProxy.ProjectNodeEntityColumnInfo validateTable(SharedRealm sharedRealm, boolean allowExtraColumns) {
        if (!sharedRealm.hasTable("class_ProjectNodeEntity")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "The 'ProjectNodeEntity' class is missing from the schema for this Realm.");
        } else {
            Table table = sharedRealm.getTable("class_ProjectNodeEntity");
            long columnCount = table.getColumnCount();
            // Column-count rule. With 16 columns the call always throws. With 18 columns it throws
            // unless allowExtraColumns is true, in which case a debug line is logged and checking
            // goes on, because the seventeen expected columns are still looked up by name.
            if (columnCount != 17L) {
                if (columnCount < 17L) {
                    throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count is less than expected - expected 17 but was " + columnCount);
                }

                if (!allowExtraColumns) {
                    throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count is more than expected - expected 17 but was " + columnCount);
                }

                RealmLog.debug("Field count is more than expected - expected 17 but was %1$d", new Object[] { columnCount });
            }

            // Maps every column name to its type, extra columns included, so each field check
            // below is a lookup by name and does not depend on column order.
            Map<String, RealmFieldType> columnTypes = new HashMap();

            for (long i = 0L; i < columnCount; ++i) {
                columnTypes.put(table.getColumnName(i), table.getColumnType(i));
            }

            // Built before the checks because the primary-key and nullability tests need the
            // column indexes that it resolves.
            ProjectNodeEntityColumnInfo columnInfo = new ProjectNodeEntityColumnInfo(sharedRealm, table);
            // Primary-key checks come first. The table must have a key, the key must be the id
            // column, and id must be a string column that is nullable and has a search index. The
            // nullability is expected because the schema declares id not required.
            if (!table.hasPrimaryKey()) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Primary key not defined for field 'id' in existing Realm file. @PrimaryKey was added.");
            } else if (table.getPrimaryKey() != columnInfo.idIndex) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Primary Key annotation definition was changed, from field " + table.getColumnName(table.getPrimaryKey()) + " to field id");
            } else if (!columnTypes.containsKey("id")) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'id' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            } else if (columnTypes.get("id") != RealmFieldType.STRING) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'id' in existing Realm file.");
            } else if (!table.isColumnNullable(columnInfo.idIndex)) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "@PrimaryKey field 'id' does not support null values in the existing Realm file. Migrate using RealmObjectSchema.setNullable(), or mark the field as @Required.");
            } else if (!table.hasSearchIndex(table.getColumnIndex("id"))) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Index not defined for field 'id' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
            } else if (!columnTypes.containsKey("duration")) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'duration' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            } else if (columnTypes.get("duration") != RealmFieldType.INTEGER) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'long' for field 'duration' in existing Realm file.");
            } else if (table.isColumnNullable(columnInfo.durationIndex)) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'duration' does support null values in the existing Realm file. Use corresponding boxed type for field 'duration' or migrate using RealmObjectSchema.setNullable().");
            } else if (!columnTypes.containsKey("originalDuration")) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'originalDuration' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            } else if (columnTypes.get("originalDuration") != RealmFieldType.INTEGER) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'long' for field 'originalDuration' in existing Realm file.");
            } else if (table.isColumnNullable(columnInfo.originalDurationIndex)) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'originalDuration' does support null values in the existing Realm file. Use corresponding boxed type for field 'originalDuration' or migrate using RealmObjectSchema.setNullable().");
            } else if (!columnTypes.containsKey("index")) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'index' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            } else if (columnTypes.get("index") != RealmFieldType.INTEGER) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'int' for field 'index' in existing Realm file.");
            } else if (table.isColumnNullable(columnInfo.indexIndex)) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'index' does support null values in the existing Realm file. Use corresponding boxed type for field 'index' or migrate using RealmObjectSchema.setNullable().");
            } else if (!columnTypes.containsKey("thumbUrl")) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'thumbUrl' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            } else if (columnTypes.get("thumbUrl") != RealmFieldType.STRING) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'thumbUrl' in existing Realm file.");
            } else if (!table.isColumnNullable(columnInfo.thumbUrlIndex)) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'thumbUrl' is required. Either set @Required to field 'thumbUrl' or migrate using RealmObjectSchema.setNullable().");
            } else if (!columnTypes.containsKey("workUrl")) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'workUrl' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            } else if (columnTypes.get("workUrl") != RealmFieldType.STRING) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'workUrl' in existing Realm file.");
            } else if (!table.isColumnNullable(columnInfo.workUrlIndex)) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'workUrl' is required. Either set @Required to field 'workUrl' or migrate using RealmObjectSchema.setNullable().");
            } else if (!columnTypes.containsKey("localUrl")) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'localUrl' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            } else if (columnTypes.get("localUrl") != RealmFieldType.STRING) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'localUrl' in existing Realm file.");
            } else if (!table.isColumnNullable(columnInfo.localUrlIndex)) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'localUrl' is required. Either set @Required to field 'localUrl' or migrate using RealmObjectSchema.setNullable().");
            } else if (!columnTypes.containsKey("remoteUrl")) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'remoteUrl' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            } else if (columnTypes.get("remoteUrl") != RealmFieldType.STRING) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'remoteUrl' in existing Realm file.");
            } else if (!table.isColumnNullable(columnInfo.remoteUrlIndex)) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'remoteUrl' is required. Either set @Required to field 'remoteUrl' or migrate using RealmObjectSchema.setNullable().");
            } else if (!columnTypes.containsKey("transitionId")) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'transitionId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            } else if (columnTypes.get("transitionId") != RealmFieldType.INTEGER) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'int' for field 'transitionId' in existing Realm file.");
            } else if (table.isColumnNullable(columnInfo.transitionIdIndex)) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'transitionId' does support null values in the existing Realm file. Use corresponding boxed type for field 'transitionId' or migrate using RealmObjectSchema.setNullable().");
            } else if (!columnTypes.containsKey("transitionDuration")) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'transitionDuration' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            } else if (columnTypes.get("transitionDuration") != RealmFieldType.INTEGER) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'int' for field 'transitionDuration' in existing Realm file.");
            } else if (table.isColumnNullable(columnInfo.transitionDurationIndex)) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'transitionDuration' does support null values in the existing Realm file. Use corresponding boxed type for field 'transitionDuration' or migrate using RealmObjectSchema.setNullable().");
            } else if (!columnTypes.containsKey("playSaveData")) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'playSaveData' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            } else if (columnTypes.get("playSaveData") != RealmFieldType.STRING) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'playSaveData' in existing Realm file.");
            } else if (!table.isColumnNullable(columnInfo.playSaveDataIndex)) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'playSaveData' is required. Either set @Required to field 'playSaveData' or migrate using RealmObjectSchema.setNullable().");
            } else if (!columnTypes.containsKey("extraInfo")) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'extraInfo' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            } else if (columnTypes.get("extraInfo") != RealmFieldType.BINARY) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'byte[]' for field 'extraInfo' in existing Realm file.");
            } else if (!table.isColumnNullable(columnInfo.extraInfoIndex)) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'extraInfo' is required. Either set @Required to field 'extraInfo' or migrate using RealmObjectSchema.setNullable().");
            } else if (!columnTypes.containsKey("localExtraInfo")) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'localExtraInfo' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            } else if (columnTypes.get("localExtraInfo") != RealmFieldType.BINARY) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'byte[]' for field 'localExtraInfo' in existing Realm file.");
            } else if (!table.isColumnNullable(columnInfo.localExtraInfoIndex)) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'localExtraInfo' is required. Either set @Required to field 'localExtraInfo' or migrate using RealmObjectSchema.setNullable().");
            } else if (!columnTypes.containsKey("isSubtitleMaterial")) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'isSubtitleMaterial' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            } else if (columnTypes.get("isSubtitleMaterial") != RealmFieldType.BOOLEAN) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'boolean' for field 'isSubtitleMaterial' in existing Realm file.");
            } else if (table.isColumnNullable(columnInfo.isSubtitleMaterialIndex)) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'isSubtitleMaterial' does support null values in the existing Realm file. Use corresponding boxed type for field 'isSubtitleMaterial' or migrate using RealmObjectSchema.setNullable().");
            } else if (!columnTypes.containsKey("extra")) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'extra' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            } else if (columnTypes.get("extra") != RealmFieldType.STRING) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'extra' in existing Realm file.");
            } else if (!table.isColumnNullable(columnInfo.extraIndex)) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'extra' is required. Either set @Required to field 'extra' or migrate using RealmObjectSchema.setNullable().");
            } else if (!columnTypes.containsKey("recordMap")) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'recordMap' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            } else if (columnTypes.get("recordMap") != RealmFieldType.STRING) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'recordMap' in existing Realm file.");
            } else if (!table.isColumnNullable(columnInfo.recordMapIndex)) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'recordMap' is required. Either set @Required to field 'recordMap' or migrate using RealmObjectSchema.setNullable().");
            } else if (!columnTypes.containsKey("createType")) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'createType' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            } else if (columnTypes.get("createType") != RealmFieldType.STRING) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'createType' in existing Realm file.");
            } else if (!table.isColumnNullable(columnInfo.createTypeIndex)) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'createType' is required. Either set @Required to field 'createType' or migrate using RealmObjectSchema.setNullable().");
            } else {
                // Reached only after every check has passed. The returned indexes are the ones the
                // accessors and native writers later use.
                return columnInfo;
            }
        }
    }

    /**
     * Gives callers the shared unmodifiable name list. Any attempt to change it throws
     * UnsupportedOperationException.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Turns one JSONObject into a stored object, either updating the row with the same id or
     * creating a new one. Only keys that appear in the JSON are written, so absent fields keep
     * their stored values on update.
     */
    public static ProjectNodeEntity createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) throws JSONException {
        List<String> excludeFields = Collections.emptyList();
        ProjectNodeEntityRealmProxy obj = null;
        // With update, the existing row is looked up by the JSON id. A JSON null id searches for
        // the row whose key is null. A row index of -1 means no match, and obj then stays null.
        if (update) {
            Table table = realm.getTable(ProjectNodeEntity.class);
            long pkColumnIndex = table.getPrimaryKey();
            long rowIndex = -1L;
            if (json.isNull("id")) {
                rowIndex = table.findFirstNull(pkColumnIndex);
            } else {
                rowIndex = table.findFirstString(pkColumnIndex, json.getString("id"));
            }

            if (rowIndex != -1L) {
                BaseRealm.RealmObjectContext objectContext = (BaseRealm.RealmObjectContext)io.realm.BaseRealm.objectContext.get();

                try {
                    // The context must be set before the constructor runs, because
                    // realm$injectObjectContext reads it during construction. Default values are
                    // turned off here. The finally block clears the context even if construction
                    // throws, so the next object built on this thread does not pick up this row.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.schema.getColumnInfo(ProjectNodeEntity.class), false, Collections.emptyList());
                    obj = new ProjectNodeEntityRealmProxy();
                } finally {
                    objectContext.clear();
                }
            }
        }

        // Reached when update is false or no row had the key. The "id" key must be present, though
        // its value may be null, which becomes a null key. The row is created with the key, true
        // and an empty exclude list.
        if (obj == null) {
            if (!json.has("id")) {
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'id'.");
            }

            if (json.isNull("id")) {
                obj = (ProjectNodeEntityRealmProxy) realm.createObjectInternal(ProjectNodeEntity.class, null, true, excludeFields);
            } else {
                obj = (ProjectNodeEntityRealmProxy) realm.createObjectInternal(ProjectNodeEntity.class, json.getString("id"), true, excludeFields);
            }
        }

        // Non-nullable fields reject JSON null with IllegalArgumentException. By then the object
        // has already been created or found in the Realm, so fields handled earlier in this method
        // have already been written.
        if (json.has("duration")) {
            if (json.isNull("duration")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'duration' to null.");
            } else {
                ((ProjectNodeEntityRealmProxyInterface) obj).realmSet$duration(json.getLong("duration"));
            }
        }

        if (json.has("originalDuration")) {
            if (json.isNull("originalDuration")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'originalDuration' to null.");
            } else {
                ((ProjectNodeEntityRealmProxyInterface) obj).realmSet$originalDuration(json.getLong("originalDuration"));
            }
        }

        if (json.has("index")) {
            if (json.isNull("index")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'index' to null.");
            } else {
                ((ProjectNodeEntityRealmProxyInterface) obj).realmSet$index(json.getInt("index"));
            }
        }

        // Optional string fields accept JSON null and clear the column. Other values are read with
        // getString and stored as given.
        if (json.has("thumbUrl")) {
            if (json.isNull("thumbUrl")) {
                ((ProjectNodeEntityRealmProxyInterface) obj).realmSet$thumbUrl((String) null);
            } else {
                ((ProjectNodeEntityRealmProxyInterface) obj).realmSet$thumbUrl(json.getString("thumbUrl"));
            }
        }

        if (json.has("workUrl")) {
            if (json.isNull("workUrl")) {
                ((ProjectNodeEntityRealmProxyInterface) obj).realmSet$workUrl((String) null);
            } else {
                ((ProjectNodeEntityRealmProxyInterface) obj).realmSet$workUrl(json.getString("workUrl"));
            }
        }

        if (json.has("localUrl")) {
            if (json.isNull("localUrl")) {
                ((ProjectNodeEntityRealmProxyInterface) obj).realmSet$localUrl((String) null);
            } else {
                ((ProjectNodeEntityRealmProxyInterface) obj).realmSet$localUrl(json.getString("localUrl"));
            }
        }

        if (json.has("remoteUrl")) {
            if (json.isNull("remoteUrl")) {
                ((ProjectNodeEntityRealmProxyInterface) obj).realmSet$remoteUrl((String) null);
            } else {
                ((ProjectNodeEntityRealmProxyInterface) obj).realmSet$remoteUrl(json.getString("remoteUrl"));
            }
        }

        // transitionId and transitionDuration follow the same non-null rule as duration. A JSON
        // null throws, and a number is read with getInt before being widened for storage.
        if (json.has("transitionId")) {
            if (json.isNull("transitionId")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'transitionId' to null.");
            } else {
                ((ProjectNodeEntityRealmProxyInterface) obj).realmSet$transitionId(json.getInt("transitionId"));
            }
        }

        if (json.has("transitionDuration")) {
            if (json.isNull("transitionDuration")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'transitionDuration' to null.");
            } else {
                ((ProjectNodeEntityRealmProxyInterface) obj).realmSet$transitionDuration(json.getInt("transitionDuration"));
            }
        }

        if (json.has("playSaveData")) {
            if (json.isNull("playSaveData")) {
                ((ProjectNodeEntityRealmProxyInterface) obj).realmSet$playSaveData((String) null);
            } else {
                ((ProjectNodeEntityRealmProxyInterface) obj).realmSet$playSaveData(json.getString("playSaveData"));
            }
        }

        // Binary fields arrive as JSON strings and are turned into byte arrays with
        // JsonUtils.stringToBytes before storage. A JSON null clears the column instead.
        if (json.has("extraInfo")) {
            if (json.isNull("extraInfo")) {
                ((ProjectNodeEntityRealmProxyInterface) obj).realmSet$extraInfo((byte[]) null);
            } else {
                ((ProjectNodeEntityRealmProxyInterface) obj).realmSet$extraInfo(JsonUtils.stringToBytes(json.getString("extraInfo")));
            }
        }

        if (json.has("localExtraInfo")) {
            if (json.isNull("localExtraInfo")) {
                ((ProjectNodeEntityRealmProxyInterface) obj).realmSet$localExtraInfo((byte[]) null);
            } else {
                ((ProjectNodeEntityRealmProxyInterface) obj).realmSet$localExtraInfo(JsonUtils.stringToBytes(json.getString("localExtraInfo")));
            }
        }

        // isSubtitleMaterial rejects null like the other primitive fields, and getBoolean supplies
        // the value otherwise.
        if (json.has("isSubtitleMaterial")) {
            if (json.isNull("isSubtitleMaterial")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'isSubtitleMaterial' to null.");
            } else {
                ((ProjectNodeEntityRealmProxyInterface) obj).realmSet$isSubtitleMaterial(json.getBoolean("isSubtitleMaterial"));
            }
        }

        if (json.has("extra")) {
            if (json.isNull("extra")) {
                ((ProjectNodeEntityRealmProxyInterface) obj).realmSet$extra((String) null);
            } else {
                ((ProjectNodeEntityRealmProxyInterface) obj).realmSet$extra(json.getString("extra"));
            }
        }

        if (json.has("recordMap")) {
            if (json.isNull("recordMap")) {
                ((ProjectNodeEntityRealmProxyInterface) obj).realmSet$recordMap((String) null);
            } else {
                ((ProjectNodeEntityRealmProxyInterface) obj).realmSet$recordMap(json.getString("recordMap"));
            }
        }

        if (json.has("createType")) {
            if (json.isNull("createType")) {
                ((ProjectNodeEntityRealmProxyInterface) obj).realmSet$createType((String) null);
            } else {
                ((ProjectNodeEntityRealmProxyInterface) obj).realmSet$createType(json.getString("createType"));
            }
        }

        // Returns the proxy found for update or the one newly created. In both cases it is managed
        // and already holds the written fields.
        return obj;
    }

    /**
     * Reads one JSON object from the stream into a new unmanaged ProjectNodeEntity, then hands it
     * to realm.copyToRealm only after the closing brace has been read. Names it does not know are
     * skipped. The object must contain "id", though its value may be null.
     */
    @TargetApi(11)
    public static ProjectNodeEntity createUsingJsonStream(Realm realm, JsonReader reader) throws IOException {
        ProjectNodeEntity obj = new ProjectNodeEntity();
        boolean foundPrimaryKey = false;

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("id")) {
                // For a null token, skipValue consumes it so the reader stays in step, and the key
                // is then set to null. foundPrimaryKey is set in both branches, so {"id": null}
                // passes the final check.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ProjectNodeEntityRealmProxyInterface) obj).realmSet$id((String) null);
                } else {
                    ((ProjectNodeEntityRealmProxyInterface) obj).realmSet$id(reader.nextString());
                }
                foundPrimaryKey = true;
            } else if (name.equals("duration")) {
                // A null for a non-nullable field is consumed and then rejected with
                // IllegalArgumentException. Since copyToRealm has not been called yet, nothing
                // from this object has reached the Realm.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'duration' to null.");
                }
                ((ProjectNodeEntityRealmProxyInterface) obj).realmSet$duration(reader.nextLong());
            } else if (name.equals("originalDuration")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'originalDuration' to null.");
                }
                ((ProjectNodeEntityRealmProxyInterface) obj).realmSet$originalDuration(reader.nextLong());
            } else if (name.equals("index")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'index' to null.");
                }

                ((ProjectNodeEntityRealmProxyInterface) obj).realmSet$index(reader.nextInt());
            } else if (name.equals("thumbUrl")) {
                // Optional strings take null or nextString. Each setter call here targets the
                // unmanaged object, so nothing is written to a table yet.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ProjectNodeEntityRealmProxyInterface) obj).realmSet$thumbUrl((String) null);
                } else {
                    ((ProjectNodeEntityRealmProxyInterface) obj).realmSet$thumbUrl(reader.nextString());
                }
            } else if (name.equals("workUrl")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ProjectNodeEntityRealmProxyInterface) obj).realmSet$workUrl((String) null);
                } else {
                    ((ProjectNodeEntityRealmProxyInterface) obj).realmSet$workUrl(reader.nextString());
                }
            } else if (name.equals("localUrl")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ProjectNodeEntityRealmProxyInterface) obj).realmSet$localUrl((String) null);
                } else {
                    ((ProjectNodeEntityRealmProxyInterface) obj).realmSet$localUrl(reader.nextString());
                }
            } else if (name.equals("remoteUrl")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ProjectNodeEntityRealmProxyInterface) obj).realmSet$remoteUrl((String) null);
                } else {
                    ((ProjectNodeEntityRealmProxyInterface) obj).realmSet$remoteUrl(reader.nextString());
                }
            } else if (name.equals("transitionId")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'transitionId' to null.");
                }
                ((ProjectNodeEntityRealmProxyInterface) obj).realmSet$transitionId(reader.nextInt());
            } else if (name.equals("transitionDuration")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'transitionDuration' to null.");
                }
                ((ProjectNodeEntityRealmProxyInterface) obj).realmSet$transitionDuration(reader.nextInt());
            } else if (name.equals("playSaveData")) {
                 if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ProjectNodeEntityRealmProxyInterface) obj).realmSet$playSaveData((String)null);
                } else {
                    ((ProjectNodeEntityRealmProxyInterface) obj).realmSet$playSaveData(reader.nextString());
                }
            } else if (name.equals("extraInfo")) {
                // Binary values are read as strings and converted with JsonUtils.stringToBytes,
                // the same conversion the JSONObject path uses.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ProjectNodeEntityRealmProxyInterface) obj).realmSet$extraInfo((byte[])null);
                } else {
                    ((ProjectNodeEntityRealmProxyInterface) obj).realmSet$extraInfo(JsonUtils.stringToBytes(reader.nextString()));
                }
            } else if (name.equals("localExtraInfo")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ProjectNodeEntityRealmProxyInterface) obj).realmSet$localExtraInfo((byte[])null);
                } else {
                    ((ProjectNodeEntityRealmProxyInterface) obj).realmSet$localExtraInfo(JsonUtils.stringToBytes(reader.nextString()));
                }
            } else if (name.equals("isSubtitleMaterial")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'isSubtitleMaterial' to null.");
                }

                ((ProjectNodeEntityRealmProxyInterface) obj).realmSet$isSubtitleMaterial(reader.nextBoolean());
            } else if (name.equals("extra")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ProjectNodeEntityRealmProxyInterface) obj).realmSet$extra((String)null);
                } else {
                    ((ProjectNodeEntityRealmProxyInterface) obj).realmSet$extra(reader.nextString());
                }
            } else if (name.equals("recordMap")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ProjectNodeEntityRealmProxyInterface) obj).realmSet$recordMap((String)null);
                } else {
                    ((ProjectNodeEntityRealmProxyInterface) obj).realmSet$recordMap(reader.nextString());
                }
            } else if (name.equals("createType")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ProjectNodeEntityRealmProxyInterface) obj).realmSet$createType((String)null);
                } else {
                    ((ProjectNodeEntityRealmProxyInterface) obj).realmSet$createType(reader.nextString());
                }
            } else {
                // For an unknown name, skipValue discards the whole value, including any nested
                // object or array, so parsing resumes at the next name.
                reader.skipValue();
            }
        }

        reader.endObject();
        // For example, {"duration": 5} reaches this point with foundPrimaryKey false and throws,
        // after the reader has already consumed the whole object.
        if (!foundPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'id'.");
        } else {
            return (ProjectNodeEntity)realm.copyToRealm(obj);
        }
    }

    /**
     * Checks run in this order. An object managed by a Realm on another thread is rejected. One
     * managed by a Realm at the same path is returned unchanged. A source already copied in this
     * operation returns its earlier copy. Otherwise, with update, a row whose key equals the
     * object's id is overwritten through update, and without such a row copy creates a new one.
     */
    public static ProjectNodeEntity copyOrUpdate(Realm realm, ProjectNodeEntity object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // The thread check comes before the path check, so an object from another thread is
        // rejected even when it belongs to the same file.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().threadId != realm.threadId) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        } else if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return object;
        } else {
            BaseRealm.RealmObjectContext objectContext = (BaseRealm.RealmObjectContext)io.realm.BaseRealm.objectContext.get();
            // cache maps source objects to their managed counterparts for one copy operation, so
            // reaching the same source twice yields a single row.
            Object cachedRealmObject = (RealmObjectProxy)cache.get(object);
            if (cachedRealmObject != null) {
                return (ProjectNodeEntity)cachedRealmObject;
            } else {
                ProjectNodeEntityRealmProxy realmObject = null;
                boolean canUpdate = update;
                if (update) {
                    Table table = realm.getTable(ProjectNodeEntity.class);
                    long pkColumnIndex = table.getPrimaryKey();
                    long rowIndex = -1L;
                    // The id is read through the interface accessor, so this works whether object
                    // is a plain instance or a proxy from another Realm file. A null id searches
                    // for the null key.
                    String id = ((ProjectNodeEntityRealmProxyInterface) object).realmGet$id();
                    if (id == null) {
                        rowIndex = table.findFirstNull(pkColumnIndex);
                    } else {
                        rowIndex = table.findFirstString(pkColumnIndex, id);
                    }

                    if (rowIndex == -1L) {
                        // No row has this key, so the call falls through to copy, which passes the
                        // original update flag on.
                        canUpdate = false;
                    } else {
                        try {
                            // Same context protocol as the JSON path: set, construct, clear in
                            // finally. The proxy is cached before update runs, so a later lookup
                            // of the same source within this operation returns it.
                            objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.schema.getColumnInfo(ProjectNodeEntity.class), false, Collections.emptyList());
                            realmObject = new ProjectNodeEntityRealmProxy();
                            cache.put(object, realmObject);
                        } finally {
                            objectContext.clear();
                        }
                    }
                }

                // update overwrites the found row's fields, while copy creates a new row keyed by
                // the object's id.
                return canUpdate ? update(realm, realmObject, object, cache) : copy(realm, object, update, cache);
            }
        }
    }

    /**
     * Creates a row keyed by the source's id, records it in cache before filling the fields, then
     * copies every non-key field through the managed setters. id is not copied again, because it
     * was set at creation and realmSet$id throws on a finished proxy.
     */
    public static ProjectNodeEntity copy(Realm realm, ProjectNodeEntity newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        Object cachedRealmObject = (RealmObjectProxy)cache.get(newObject);
        if (cachedRealmObject != null) {
            return (ProjectNodeEntity)cachedRealmObject;
        } else {
            // The proxy comes back finished, so the setter calls below take the checked branch and
            // write each value directly to the new row.
            ProjectNodeEntity realmObject = (ProjectNodeEntity) realm.createObjectInternal(ProjectNodeEntity.class, ((ProjectNodeEntityRealmProxyInterface) newObject).realmGet$id(), false, Collections.emptyList());
            cache.put(newObject, (RealmObjectProxy)realmObject);
            ProjectNodeEntityRealmProxyInterface realmObjectCopy = (ProjectNodeEntityRealmProxyInterface) realmObject;
            ProjectNodeEntityRealmProxyInterface realmNewObject = (ProjectNodeEntityRealmProxyInterface) newObject;
            realmObjectCopy.realmSet$duration(realmNewObject.realmGet$duration());
            realmObjectCopy.realmSet$originalDuration(realmNewObject.realmGet$originalDuration());
            realmObjectCopy.realmSet$index(realmNewObject.realmGet$index());
            realmObjectCopy.realmSet$thumbUrl(realmNewObject.realmGet$thumbUrl());
            realmObjectCopy.realmSet$workUrl(realmNewObject.realmGet$workUrl());
            realmObjectCopy.realmSet$localUrl(realmNewObject.realmGet$localUrl());
            realmObjectCopy.realmSet$remoteUrl(realmNewObject.realmGet$remoteUrl());
            realmObjectCopy.realmSet$transitionId(realmNewObject.realmGet$transitionId());
            realmObjectCopy.realmSet$transitionDuration(realmNewObject.realmGet$transitionDuration());
            realmObjectCopy.realmSet$playSaveData(realmNewObject.realmGet$playSaveData());
            realmObjectCopy.realmSet$extraInfo(realmNewObject.realmGet$extraInfo());
            realmObjectCopy.realmSet$localExtraInfo(realmNewObject.realmGet$localExtraInfo());
            realmObjectCopy.realmSet$isSubtitleMaterial(realmNewObject.realmGet$isSubtitleMaterial());
            realmObjectCopy.realmSet$extra(realmNewObject.realmGet$extra());
            realmObjectCopy.realmSet$recordMap(realmNewObject.realmGet$recordMap());
            realmObjectCopy.realmSet$createType(realmNewObject.realmGet$createType());
            return realmObject;
        }
    }

    /**
     * Writes one object straight through native table calls and returns its row index, without
     * building a managed proxy. An object already managed by a Realm at the same path just returns
     * its own row index and writes nothing.
     */
    public static long insert(Realm realm, ProjectNodeEntity object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        } else {
            Table table = realm.getTable(ProjectNodeEntity.class);
            long tableNativePtr = table.getNativePtr();
            ProjectNodeEntityColumnInfo columnInfo = (ProjectNodeEntityColumnInfo)realm.schema.getColumnInfo(ProjectNodeEntity.class);
            long pkColumnIndex = table.getPrimaryKey();
            String id = ((ProjectNodeEntityRealmProxyInterface)object).realmGet$id();
            long rowIndex = -1L;
            if (id == null) {
                rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
            } else {
                rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, id);
            }

            // A result of -1 means no row holds this key, so one is created with it. A found row
            // is handed to Table.throwDuplicatePrimaryKeyException together with the key.
            if (rowIndex == -1L) {
                rowIndex = OsObject.createRowWithPrimaryKey(realm.sharedRealm, table, id);
            } else {
                Table.throwDuplicatePrimaryKeyException(id);
            }

            // The row is cached against the source object before the fields are written, which
            // lets the iterator overload skip an object it has already handled.
            cache.put(object, Long.valueOf(rowIndex));
            // The native setters take the table pointer and explicit column and row indexes. Their
            // trailing false marks these as ordinary writes, not defaults.
            Table.nativeSetLong(tableNativePtr, columnInfo.durationIndex, rowIndex, ((ProjectNodeEntityRealmProxyInterface)object).realmGet$duration(), false);
            Table.nativeSetLong(tableNativePtr, columnInfo.originalDurationIndex, rowIndex, ((ProjectNodeEntityRealmProxyInterface)object).realmGet$originalDuration(), false);
            Table.nativeSetLong(tableNativePtr, columnInfo.indexIndex, rowIndex, ((ProjectNodeEntityRealmProxyInterface)object).realmGet$index(), false);
            // Null strings and arrays are skipped rather than written as null, so on the newly
            // created row those columns keep the value the row was created with.
            String temp = ((ProjectNodeEntityRealmProxyInterface)object).realmGet$thumbUrl();
            if (temp != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.thumbUrlIndex, rowIndex, temp, false);
            }

            temp = ((ProjectNodeEntityRealmProxyInterface)object).realmGet$workUrl();
            if (temp != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.workUrlIndex, rowIndex, temp, false);
            }

            temp = ((ProjectNodeEntityRealmProxyInterface)object).realmGet$localUrl();
            if (temp != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.localUrlIndex, rowIndex, temp, false);
            }

            temp = ((ProjectNodeEntityRealmProxyInterface)object).realmGet$remoteUrl();
            if (temp != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.remoteUrlIndex, rowIndex, temp, false);
            }

            Table.nativeSetLong(tableNativePtr, columnInfo.transitionIdIndex, rowIndex, ((ProjectNodeEntityRealmProxyInterface)object).realmGet$transitionId(), false);
            Table.nativeSetLong(tableNativePtr, columnInfo.transitionDurationIndex, rowIndex, ((ProjectNodeEntityRealmProxyInterface)object).realmGet$transitionDuration(), false);
            temp = ((ProjectNodeEntityRealmProxyInterface)object).realmGet$playSaveData();
            if (temp != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.playSaveDataIndex, rowIndex, temp, false);
            }

            byte[] tempByte = ((ProjectNodeEntityRealmProxyInterface)object).realmGet$extraInfo();
            if (tempByte != null) {
                Table.nativeSetByteArray(tableNativePtr, columnInfo.extraInfoIndex, rowIndex, tempByte, false);
            }

            tempByte = ((ProjectNodeEntityRealmProxyInterface)object).realmGet$localExtraInfo();
            if (tempByte != null) {
                Table.nativeSetByteArray(tableNativePtr, columnInfo.localExtraInfoIndex, rowIndex, tempByte, false);
            }

            Table.nativeSetBoolean(tableNativePtr, columnInfo.isSubtitleMaterialIndex, rowIndex, ((ProjectNodeEntityRealmProxyInterface)object).realmGet$isSubtitleMaterial(), false);
            temp = ((ProjectNodeEntityRealmProxyInterface)object).realmGet$extra();
            if (temp != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.extraIndex, rowIndex, temp, false);
            }

            temp = ((ProjectNodeEntityRealmProxyInterface)object).realmGet$recordMap();
            if (temp != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.recordMapIndex, rowIndex, temp, false);
            }

            temp = ((ProjectNodeEntityRealmProxyInterface)object).realmGet$createType();
            if (temp != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.createTypeIndex, rowIndex, temp, false);
            }

            return rowIndex;
        }
    }

    /**
     * Applies the single-object insert steps to each element, but looks up the table, native
     * pointer, column info and key column only once before the loop. Objects already in cache are
     * skipped, so an object repeated in the iterator is written once.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(ProjectNodeEntity.class);
        long tableNativePtr = table.getNativePtr();
        ProjectNodeEntityColumnInfo columnInfo = (ProjectNodeEntityColumnInfo)realm.schema.getColumnInfo(ProjectNodeEntity.class);
        long pkColumnIndex = table.getPrimaryKey();

        while(objects.hasNext()) {
            ProjectNodeEntity object = (ProjectNodeEntity)objects.next();
            if (!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    // An object already managed by this Realm's file is recorded with its own row
                    // index and nothing is written.
                    cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                } else {
                    String id = ((ProjectNodeEntityRealmProxyInterface)object).realmGet$id();
                    long rowIndex = -1L;
                    if (id == null) {
                        rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
                    } else {
                        rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, id);
                    }

                    if (rowIndex == -1L) {
                        // Same key rule as the single insert: -1 creates the row, and a found key
                        // goes to throwDuplicatePrimaryKeyException.
                        rowIndex = OsObject.createRowWithPrimaryKey(realm.sharedRealm, table, id);
                    } else {
                        Table.throwDuplicatePrimaryKeyException(id);
                    }

                    cache.put(object, Long.valueOf(rowIndex));
                    Table.nativeSetLong(tableNativePtr, columnInfo.durationIndex, rowIndex, ((ProjectNodeEntityRealmProxyInterface)object).realmGet$duration(), false);
                    Table.nativeSetLong(tableNativePtr, columnInfo.originalDurationIndex, rowIndex, ((ProjectNodeEntityRealmProxyInterface)object).realmGet$originalDuration(), false);
                    Table.nativeSetLong(tableNativePtr, columnInfo.indexIndex, rowIndex, ((ProjectNodeEntityRealmProxyInterface)object).realmGet$index(), false);
                    String temp = ((ProjectNodeEntityRealmProxyInterface)object).realmGet$thumbUrl();
                    if (temp != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.thumbUrlIndex, rowIndex, temp, false);
                    }

                    temp = ((ProjectNodeEntityRealmProxyInterface)object).realmGet$workUrl();
                    if (temp != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.workUrlIndex, rowIndex, temp, false);
                    }

                    temp = ((ProjectNodeEntityRealmProxyInterface)object).realmGet$localUrl();
                    if (temp != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.localUrlIndex, rowIndex, temp, false);
                    }

                    temp = ((ProjectNodeEntityRealmProxyInterface)object).realmGet$remoteUrl();
                    if (temp != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.remoteUrlIndex, rowIndex, temp, false);
                    }

                    Table.nativeSetLong(tableNativePtr, columnInfo.transitionIdIndex, rowIndex, ((ProjectNodeEntityRealmProxyInterface)object).realmGet$transitionId(), false);
                    Table.nativeSetLong(tableNativePtr, columnInfo.transitionDurationIndex, rowIndex, ((ProjectNodeEntityRealmProxyInterface)object).realmGet$transitionDuration(), false);
                    temp = ((ProjectNodeEntityRealmProxyInterface)object).realmGet$playSaveData();
                    if (temp != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.playSaveDataIndex, rowIndex, temp, false);
                    }

                    byte[] tempByte = ((ProjectNodeEntityRealmProxyInterface)object).realmGet$extraInfo();
                    if (tempByte != null) {
                        Table.nativeSetByteArray(tableNativePtr, columnInfo.extraInfoIndex, rowIndex, tempByte, false);
                    }

                    tempByte = ((ProjectNodeEntityRealmProxyInterface)object).realmGet$localExtraInfo();
                    if (tempByte != null) {
                        Table.nativeSetByteArray(tableNativePtr, columnInfo.localExtraInfoIndex, rowIndex, tempByte, false);
                    }

                    Table.nativeSetBoolean(tableNativePtr, columnInfo.isSubtitleMaterialIndex, rowIndex, ((ProjectNodeEntityRealmProxyInterface)object).realmGet$isSubtitleMaterial(), false);
                    temp = ((ProjectNodeEntityRealmProxyInterface)object).realmGet$extra();
                    if (temp != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.extraIndex, rowIndex, temp, false);
                    }

                    temp = ((ProjectNodeEntityRealmProxyInterface)object).realmGet$recordMap();
                    if (temp != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.recordMapIndex, rowIndex, temp, false);
                    }

                    temp = ((ProjectNodeEntityRealmProxyInterface)object).realmGet$createType();
                    if (temp != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.createTypeIndex, rowIndex, temp, false);
                    }
                }
            }
        }

    }

    /**
     * Works like insert, except that an existing row with the same key is reused and overwritten
     * instead of being passed to the duplicate-key call.
     */
    public static long insertOrUpdate(Realm realm, ProjectNodeEntity object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        } else {
            Table table = realm.getTable(ProjectNodeEntity.class);
            long tableNativePtr = table.getNativePtr();
            ProjectNodeEntityColumnInfo columnInfo = (ProjectNodeEntityColumnInfo)realm.schema.getColumnInfo(ProjectNodeEntity.class);
            long pkColumnIndex = table.getPrimaryKey();
            String id = ((ProjectNodeEntityRealmProxyInterface)object).realmGet$id();
            long rowIndex = -1L;
            if (id == null) {
                rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
            } else {
                rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, id);
            }

            if (rowIndex == -1L) {
                rowIndex = OsObject.createRowWithPrimaryKey(realm.sharedRealm, table, id);
            }

            // Every column is written here, and null values are stored with nativeSetNull instead
            // of being skipped. A reused row can hold an older non-null value that has to be
            // cleared. For example, a stored thumbUrl of "x" and an incoming null leaves the
            // column null.
            cache.put(object, Long.valueOf(rowIndex));
            Table.nativeSetLong(tableNativePtr, columnInfo.durationIndex, rowIndex, ((ProjectNodeEntityRealmProxyInterface)object).realmGet$duration(), false);
            Table.nativeSetLong(tableNativePtr, columnInfo.originalDurationIndex, rowIndex, ((ProjectNodeEntityRealmProxyInterface)object).realmGet$originalDuration(), false);
            Table.nativeSetLong(tableNativePtr, columnInfo.indexIndex, rowIndex, ((ProjectNodeEntityRealmProxyInterface)object).realmGet$index(), false);
            String _thumbUrl = ((ProjectNodeEntityRealmProxyInterface)object).realmGet$thumbUrl();
            if (_thumbUrl != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.thumbUrlIndex, rowIndex, _thumbUrl, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.thumbUrlIndex, rowIndex, false);
            }

            String _workUrl = ((ProjectNodeEntityRealmProxyInterface)object).realmGet$workUrl();
            if (_workUrl != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.workUrlIndex, rowIndex, _workUrl, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.workUrlIndex, rowIndex, false);
            }

            String _localUrl = ((ProjectNodeEntityRealmProxyInterface)object).realmGet$localUrl();
            if (_localUrl != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.localUrlIndex, rowIndex, _localUrl, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.localUrlIndex, rowIndex, false);
            }

            String _remoteUrl = ((ProjectNodeEntityRealmProxyInterface)object).realmGet$remoteUrl();
            if (_remoteUrl != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.remoteUrlIndex, rowIndex, _remoteUrl, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.remoteUrlIndex, rowIndex, false);
            }

            Table.nativeSetLong(tableNativePtr, columnInfo.transitionIdIndex, rowIndex, ((ProjectNodeEntityRealmProxyInterface)object).realmGet$transitionId(), false);
            Table.nativeSetLong(tableNativePtr, columnInfo.transitionDurationIndex, rowIndex, ((ProjectNodeEntityRealmProxyInterface)object).realmGet$transitionDuration(), false);
            String _playSaveData = ((ProjectNodeEntityRealmProxyInterface)object).realmGet$playSaveData();
            if (_playSaveData != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.playSaveDataIndex, rowIndex, _playSaveData, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.playSaveDataIndex, rowIndex, false);
            }

            byte[] _extraInfo = ((ProjectNodeEntityRealmProxyInterface)object).realmGet$extraInfo();
            if (_extraInfo != null) {
                Table.nativeSetByteArray(tableNativePtr, columnInfo.extraInfoIndex, rowIndex, _extraInfo, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.extraInfoIndex, rowIndex, false);
            }

            byte[] _localExtraInfo = ((ProjectNodeEntityRealmProxyInterface)object).realmGet$localExtraInfo();
            if (_localExtraInfo != null) {
                Table.nativeSetByteArray(tableNativePtr, columnInfo.localExtraInfoIndex, rowIndex, _localExtraInfo, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.localExtraInfoIndex, rowIndex, false);
            }

            Table.nativeSetBoolean(tableNativePtr, columnInfo.isSubtitleMaterialIndex, rowIndex, ((ProjectNodeEntityRealmProxyInterface)object).realmGet$isSubtitleMaterial(), false);
            String _extra = ((ProjectNodeEntityRealmProxyInterface)object).realmGet$extra();
            if (_extra != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.extraIndex, rowIndex, _extra, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.extraIndex, rowIndex, false);
            }

            String _recordMap = ((ProjectNodeEntityRealmProxyInterface)object).realmGet$recordMap();
            if (_recordMap != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.recordMapIndex, rowIndex, _recordMap, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.recordMapIndex, rowIndex, false);
            }

            String _createType = ((ProjectNodeEntityRealmProxyInterface)object).realmGet$createType();
            if (_createType != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.createTypeIndex, rowIndex, _createType, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.createTypeIndex, rowIndex, false);
            }

            return rowIndex;
        }
    }

    /**
     * Iterator form of insertOrUpdate. Setup is done once, objects already in cache are skipped,
     * and each remaining object creates or overwrites the row for its key.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(ProjectNodeEntity.class);
        long tableNativePtr = table.getNativePtr();
        ProjectNodeEntityRealmProxy.ProjectNodeEntityColumnInfo columnInfo = (ProjectNodeEntityRealmProxy.ProjectNodeEntityColumnInfo)realm.schema.getColumnInfo(ProjectNodeEntity.class);
        long pkColumnIndex = table.getPrimaryKey();

        while(objects.hasNext()) {
            ProjectNodeEntity object = (ProjectNodeEntity)objects.next();
            if (!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                } else {
                    String id = ((ProjectNodeEntityRealmProxyInterface)object).realmGet$id();
                    long rowIndex = -1L;

                    if (id == null) {
                        rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
                    } else {
                        rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, id);
                    }

                    if (rowIndex == -1L) {
                        // Rows are created only for keys not found. Found rows are overwritten in
                        // place, so two objects with id "a" in one iterator end with the second
                        // one's values in that row.
                        rowIndex = OsObject.createRowWithPrimaryKey(realm.sharedRealm, table, id);
                    }

                    cache.put(object, Long.valueOf(rowIndex));
                    Table.nativeSetLong(tableNativePtr, columnInfo.durationIndex, rowIndex, ((ProjectNodeEntityRealmProxyInterface)object).realmGet$duration(), false);
                    Table.nativeSetLong(tableNativePtr, columnInfo.originalDurationIndex, rowIndex, ((ProjectNodeEntityRealmProxyInterface)object).realmGet$originalDuration(), false);
                    Table.nativeSetLong(tableNativePtr, columnInfo.indexIndex, rowIndex, ((ProjectNodeEntityRealmProxyInterface)object).realmGet$index(), false);
                    String _thumbUrl = ((ProjectNodeEntityRealmProxyInterface)object).realmGet$thumbUrl();
                    if (_thumbUrl != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.thumbUrlIndex, rowIndex, _thumbUrl, false);
                    } else {
                        Table.nativeSetNull(tableNativePtr, columnInfo.thumbUrlIndex, rowIndex, false);
                    }

                    String _workUrl = ((ProjectNodeEntityRealmProxyInterface)object).realmGet$workUrl();
                    if (_workUrl != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.workUrlIndex, rowIndex, _workUrl, false);
                    } else {
                        Table.nativeSetNull(tableNativePtr, columnInfo.workUrlIndex, rowIndex, false);
                    }

                    String _localUrl = ((ProjectNodeEntityRealmProxyInterface)object).realmGet$localUrl();
                    if (_localUrl != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.localUrlIndex, rowIndex, _localUrl, false);
                    } else {
                        Table.nativeSetNull(tableNativePtr, columnInfo.localUrlIndex, rowIndex, false);
                    }

                    String _remoteUrl = ((ProjectNodeEntityRealmProxyInterface)object).realmGet$remoteUrl();
                    if (_remoteUrl != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.remoteUrlIndex, rowIndex, _remoteUrl, false);
                    } else {
                        Table.nativeSetNull(tableNativePtr, columnInfo.remoteUrlIndex, rowIndex, false);
                    }

                    Table.nativeSetLong(tableNativePtr, columnInfo.transitionIdIndex, rowIndex, ((ProjectNodeEntityRealmProxyInterface)object).realmGet$transitionId(), false);
                    Table.nativeSetLong(tableNativePtr, columnInfo.transitionDurationIndex, rowIndex, ((ProjectNodeEntityRealmProxyInterface)object).realmGet$transitionDuration(), false);
                    String _playSaveData = ((ProjectNodeEntityRealmProxyInterface)object).realmGet$playSaveData();
                    if (_playSaveData != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.playSaveDataIndex, rowIndex, _playSaveData, false);
                    } else {
                        Table.nativeSetNull(tableNativePtr, columnInfo.playSaveDataIndex, rowIndex, false);
                    }

                    byte[] _extraInfo = ((ProjectNodeEntityRealmProxyInterface)object).realmGet$extraInfo();
                    if (_extraInfo != null) {
                        Table.nativeSetByteArray(tableNativePtr, columnInfo.extraInfoIndex, rowIndex, _extraInfo, false);
                    } else {
                        Table.nativeSetNull(tableNativePtr, columnInfo.extraInfoIndex, rowIndex, false);
                    }

                    byte[] _localExtraInfo = ((ProjectNodeEntityRealmProxyInterface)object).realmGet$localExtraInfo();
                    if (_localExtraInfo != null) {
                        Table.nativeSetByteArray(tableNativePtr, columnInfo.localExtraInfoIndex, rowIndex, _localExtraInfo, false);
                    } else {
                        Table.nativeSetNull(tableNativePtr, columnInfo.localExtraInfoIndex, rowIndex, false);
                    }

                    Table.nativeSetBoolean(tableNativePtr, columnInfo.isSubtitleMaterialIndex, rowIndex, ((ProjectNodeEntityRealmProxyInterface)object).realmGet$isSubtitleMaterial(), false);
                    String _extra = ((ProjectNodeEntityRealmProxyInterface)object).realmGet$extra();
                    if (_extra != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.extraIndex, rowIndex, _extra, false);
                    } else {
                        Table.nativeSetNull(tableNativePtr, columnInfo.extraIndex, rowIndex, false);
                    }

                    String _recordMap = ((ProjectNodeEntityRealmProxyInterface)object).realmGet$recordMap();
                    if (_recordMap != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.recordMapIndex, rowIndex, _recordMap, false);
                    } else {
                        Table.nativeSetNull(tableNativePtr, columnInfo.recordMapIndex, rowIndex, false);
                    }

                    String _createType = ((ProjectNodeEntityRealmProxyInterface)object).realmGet$createType();
                    if (_createType != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.createTypeIndex, rowIndex, _createType, false);
                    } else {
                        Table.nativeSetNull(tableNativePtr, columnInfo.createTypeIndex, rowIndex, false);
                    }
                }
            }
        }
    }

    /**
     * Builds an unmanaged copy of a managed object. It returns null when realmObject is null or
     * currentDepth exceeds maxDepth, for example currentDepth 2 with maxDepth 1. cache maps each
     * source object to its copy and the shallowest depth at which it was copied.
     */
    public static ProjectNodeEntity createDetachedCopy(ProjectNodeEntity realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        if (currentDepth <= maxDepth && realmObject != null) {
            CacheData<RealmModel> cachedObject = (CacheData)cache.get(realmObject);
            ProjectNodeEntity unmanagedObject;
            if (cachedObject == null) {
                unmanagedObject = new ProjectNodeEntity();
                cache.put(realmObject, new CacheData(currentDepth, unmanagedObject));
            } else {
                // A copy made at the same or a shallower depth is reused as it is. For example,
                // with a cached minDepth of 1 and a currentDepth of 3, the cached object is
                // returned. When the new call is shallower, say cached 3 and now 1, the same
                // instance is refilled and minDepth becomes 1.
                if (currentDepth >= cachedObject.minDepth) {
                    return (ProjectNodeEntity)cachedObject.object;
                }

                unmanagedObject = (ProjectNodeEntity)cachedObject.object;
                cachedObject.minDepth = currentDepth;
            }

            ProjectNodeEntityRealmProxyInterface unmanagedCopy = (ProjectNodeEntityRealmProxyInterface) unmanagedObject;
            ProjectNodeEntityRealmProxyInterface realmSource = (ProjectNodeEntityRealmProxyInterface) realmObject;
            // id is copied here, unlike in copy and update, because the target is a plain
            // ProjectNodeEntity and not a proxy, so the proxy's rule against changing the key does
            // not apply.
            unmanagedCopy.realmSet$id(realmSource.realmGet$id());
            unmanagedCopy.realmSet$duration(realmSource.realmGet$duration());
            unmanagedCopy.realmSet$originalDuration(realmSource.realmGet$originalDuration());
            unmanagedCopy.realmSet$index(realmSource.realmGet$index());
            unmanagedCopy.realmSet$thumbUrl(realmSource.realmGet$thumbUrl());
            unmanagedCopy.realmSet$workUrl(realmSource.realmGet$workUrl());
            unmanagedCopy.realmSet$localUrl(realmSource.realmGet$localUrl());
            unmanagedCopy.realmSet$remoteUrl(realmSource.realmGet$remoteUrl());
            unmanagedCopy.realmSet$transitionId(realmSource.realmGet$transitionId());
            unmanagedCopy.realmSet$transitionDuration(realmSource.realmGet$transitionDuration());
            unmanagedCopy.realmSet$playSaveData(realmSource.realmGet$playSaveData());
            unmanagedCopy.realmSet$extraInfo(realmSource.realmGet$extraInfo());
            unmanagedCopy.realmSet$localExtraInfo(realmSource.realmGet$localExtraInfo());
            unmanagedCopy.realmSet$isSubtitleMaterial(realmSource.realmGet$isSubtitleMaterial());
            unmanagedCopy.realmSet$extra(realmSource.realmGet$extra());
            unmanagedCopy.realmSet$recordMap(realmSource.realmGet$recordMap());
            unmanagedCopy.realmSet$createType(realmSource.realmGet$createType());
            return unmanagedObject;
        } else {
            return null;
        }
    }

    /**
     * Overwrites every non-key field of the managed target with the source's values, nulls
     * included, through the checked setters, then returns the same target. id is left alone
     * because the row was found by it and the proxy setter would throw.
     */
    static ProjectNodeEntity update(Realm realm, ProjectNodeEntity realmObject, ProjectNodeEntity newObject, Map<RealmModel, RealmObjectProxy> cache) {
        ProjectNodeEntityRealmProxyInterface realmObjectTarget = (ProjectNodeEntityRealmProxyInterface) realmObject;
        ProjectNodeEntityRealmProxyInterface realmObjectSource = (ProjectNodeEntityRealmProxyInterface) newObject;
        realmObjectTarget.realmSet$duration(realmObjectSource.realmGet$duration());
        realmObjectTarget.realmSet$originalDuration(realmObjectSource.realmGet$originalDuration());
        realmObjectTarget.realmSet$index(realmObjectSource.realmGet$index());
        realmObjectTarget.realmSet$thumbUrl(realmObjectSource.realmGet$thumbUrl());
        realmObjectTarget.realmSet$workUrl(realmObjectSource.realmGet$workUrl());
        realmObjectTarget.realmSet$localUrl(realmObjectSource.realmGet$localUrl());
        realmObjectTarget.realmSet$remoteUrl(realmObjectSource.realmGet$remoteUrl());
        realmObjectTarget.realmSet$transitionId(realmObjectSource.realmGet$transitionId());
        realmObjectTarget.realmSet$transitionDuration(realmObjectSource.realmGet$transitionDuration());
        realmObjectTarget.realmSet$playSaveData(realmObjectSource.realmGet$playSaveData());
        realmObjectTarget.realmSet$extraInfo(realmObjectSource.realmGet$extraInfo());
        realmObjectTarget.realmSet$localExtraInfo(realmObjectSource.realmGet$localExtraInfo());
        realmObjectTarget.realmSet$isSubtitleMaterial(realmObjectSource.realmGet$isSubtitleMaterial());
        realmObjectTarget.realmSet$extra(realmObjectSource.realmGet$extra());
        realmObjectTarget.realmSet$recordMap(realmObjectSource.realmGet$recordMap());
        realmObjectTarget.realmSet$createType(realmObjectSource.realmGet$createType());
        return realmObject;
    }

    /**
     * Identity comes from the Realm path, table name and row index, not from field values, so two
     * proxies for the same row hash alike. For row index 5 the last term is (int)(5 ^ 0) = 5. Row
     * index 4294967296 folds to (int)(4294967296 ^ 1) = 1.
     */
    public int hashCode() {
        String realmName = this.proxyState.getRealm$realm().getPath();
        String tableName = this.proxyState.getRow$realm().getTable().getName();
        long rowIndex = this.proxyState.getRow$realm().getIndex();
        int result = 17;
        result = 31 * result + (realmName != null ? realmName.hashCode() : 0);
        result = 31 * result + (tableName != null ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ rowIndex >>> 32);
        return result;
    }

    /**
     * Two proxies are equal only when they share the exact class, the Realm path, the table name
     * and the row index. The path and table-name comparisons treat two nulls as equal. A plain
     * ProjectNodeEntity never equals a proxy, because the classes differ.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            ProjectNodeEntityRealmProxy aProjectNodeEntity = (ProjectNodeEntityRealmProxy)o;
            String path = this.proxyState.getRealm$realm().getPath();
            String otherPath = aProjectNodeEntity.proxyState.getRealm$realm().getPath();
            if (path != null) {
                if (!path.equals(otherPath)) {
                    return false;
                }
            } else if (otherPath != null) {
                return false;
            }

            String tableName = this.proxyState.getRow$realm().getTable().getName();
            String otherTableName = aProjectNodeEntity.proxyState.getRow$realm().getTable().getName();
            if (tableName != null) {
                if (!tableName.equals(otherTableName)) {
                    return false;
                }
            } else if (otherTableName != null) {
                return false;
            }

            // Once the file and table match, the row index decides. Two proxies for row 3 of the
            // same table are equal even if one has read stale values.
            return this.proxyState.getRow$realm().getIndex() == aProjectNodeEntity.proxyState.getRow$realm().getIndex();
        } else {
            return false;
        }
    }

    /**
     * Prefixes the class name with "class_". validateTable looks up the same string, so the two
     * must change together.
     */
    public static String getTableName() {
        return "class_ProjectNodeEntity";
    }
}
