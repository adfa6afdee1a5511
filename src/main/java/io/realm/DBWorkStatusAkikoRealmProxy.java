/*
 * Maps the DBWorkStatusAkiko model onto one Realm table row: each of its 28 fields has a column
 * whose index is cached in the nested column-info class, and every realmGet$/realmSet$ reads or
 * writes that column through the proxy's ProxyState after a validity check on the owning Realm.
 * Static helpers declare and check the table schema, turn a JSONObject or a streaming JsonReader
 * into a managed object, copy or update unmanaged objects into a Realm, bulk-write objects through
 * native table calls, and build detached copies. Rows are keyed by the string field identity_name,
 * and every write path first looks that key up to decide between creating a row, reusing it, or
 * rejecting a duplicate. A proxy takes its Realm, row and column info from the shared object
 * context, so each creator in this file sets that context just before `new` and clears it in a
 * finally block.
 */
package io.realm;

import android.annotation.TargetApi;
import android.util.JsonReader;
import android.util.JsonToken;

import com.melsatra.insta360.editor.single.model.dbdata.DBWorkStatusAkiko;

import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.SharedRealm;
import io.realm.internal.Table;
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

/**
 * Managed view of one row: it extends the model so it can stand wherever a DBWorkStatusAkiko is
 * expected, but its accessors never use model state and always go to the row held in proxyState,
 * using the indices held in columnInfo.
 */
public class DBWorkStatusAkikoRealmProxy extends DBWorkStatusAkiko
    implements RealmObjectProxy, DBWorkStatusAkikoRealmProxyInterface {

    /**
     * Holds the column index of each of the 28 fields, resolved by name once so the accessors can
     * address columns by number. The field list here must stay in step with FIELD_NAMES,
     * createRealmObjectSchema, validateTable and copy(ColumnInfo, ColumnInfo); adding or renaming
     * a field means changing all of them.
     */
    static final class DBWorkStatusAkikoColumnInfo extends ColumnInfo {
        /**
         * Column of the string primary key; validateTable rejects a table whose primary key is any
         * other column.
         */
        long identity_nameIndex;
        /**
         * The next four are primitive boolean columns; validateTable requires them to be
         * non-nullable.
         */
        long seamless_onIndex;
        long hdr_onIndex;
        long night_scene_onIndex;
        long protect_offset_onIndex;
        /**
         * First of the plain nullable string columns; its setter writes null with setNull rather
         * than setString.
         */
        long player_save_data_stringIndex;
        long work_typeIndex;
        /**
         * Five more primitive boolean columns, each checked as non-nullable by validateTable.
         */
        long has_track_look_atIndex;
        long has_handle_highlightIndex;
        long has_loaded_highlight_pointIndex;
        long has_optimize_protect_offsetIndex;
        long has_judge_stab_typeIndex;
        /**
         * From here down to identify_version every column is a nullable string column, handled the
         * same way as player_save_data_string.
         */
        long direct_detect_jsonIndex;
        long export_jsonIndex;
        long target_trace_jsonIndex;
        long object_selected_boom_segmentsIndex;
        long direct_track_jsonIndex;
        long bullet_time_jsonIndex;
        long jump_planet_jsonIndex;
        long running_planet_jsonIndex;
        long rolling_jsonIndex;
        long time_shift_selected_segmentsIndex;
        long dolly_zoom_resultIndex;
        long ai_export_jsonIndex;
        long identify_resultIndex;
        long identify_versionIndex;
        /**
         * The only boolean column that may hold null; its accessors use Boolean instead of
         * boolean, unlike the other nine boolean columns.
         */
        long explode_flagIndex;
        /**
         * Last column; a nullable string like the others above.
         */
        long skeleton_jsonIndex;

        /**
         * Resolves all 28 indices against the given table: each addColumnDetails call is given the
         * field name and expected type, and the index it returns is kept in the matching field.
         * The realm argument is not read in this body, and the count 28 handed to the base equals
         * the number of calls made.
         */
        DBWorkStatusAkikoColumnInfo(SharedRealm realm, Table table) {
            super(28);
            this.identity_nameIndex = addColumnDetails(table, "identity_name", RealmFieldType.STRING);
            this.seamless_onIndex = addColumnDetails(table, "seamless_on", RealmFieldType.BOOLEAN);
            this.hdr_onIndex = addColumnDetails(table, "hdr_on", RealmFieldType.BOOLEAN);
            this.night_scene_onIndex = addColumnDetails(table, "night_scene_on", RealmFieldType.BOOLEAN);
            this.protect_offset_onIndex = addColumnDetails(table, "protect_offset_on", RealmFieldType.BOOLEAN);
            this.player_save_data_stringIndex = addColumnDetails(table, "player_save_data_string", RealmFieldType.STRING);
            this.work_typeIndex = addColumnDetails(table, "work_type", RealmFieldType.STRING);
            this.has_track_look_atIndex = addColumnDetails(table, "has_track_look_at", RealmFieldType.BOOLEAN);
            this.has_handle_highlightIndex = addColumnDetails(table, "has_handle_highlight", RealmFieldType.BOOLEAN);
            this.has_loaded_highlight_pointIndex = addColumnDetails(table, "has_loaded_highlight_point", RealmFieldType.BOOLEAN);
            this.has_optimize_protect_offsetIndex = addColumnDetails(table, "has_optimize_protect_offset", RealmFieldType.BOOLEAN);
            this.has_judge_stab_typeIndex = addColumnDetails(table, "has_judge_stab_type", RealmFieldType.BOOLEAN);
            this.direct_detect_jsonIndex = addColumnDetails(table, "direct_detect_json", RealmFieldType.STRING);
            this.export_jsonIndex = addColumnDetails(table, "export_json", RealmFieldType.STRING);
            this.target_trace_jsonIndex = addColumnDetails(table, "target_trace_json", RealmFieldType.STRING);
            this.object_selected_boom_segmentsIndex = addColumnDetails(table, "object_selected_boom_segments", RealmFieldType.STRING);
            this.direct_track_jsonIndex = addColumnDetails(table, "direct_track_json", RealmFieldType.STRING);
            this.bullet_time_jsonIndex = addColumnDetails(table, "bullet_time_json", RealmFieldType.STRING);
            this.jump_planet_jsonIndex = addColumnDetails(table, "jump_planet_json", RealmFieldType.STRING);
            this.running_planet_jsonIndex = addColumnDetails(table, "running_planet_json", RealmFieldType.STRING);
            this.rolling_jsonIndex = addColumnDetails(table, "rolling_json", RealmFieldType.STRING);
            this.time_shift_selected_segmentsIndex = addColumnDetails(table, "time_shift_selected_segments", RealmFieldType.STRING);
            this.dolly_zoom_resultIndex = addColumnDetails(table, "dolly_zoom_result", RealmFieldType.STRING);
            this.ai_export_jsonIndex = addColumnDetails(table, "ai_export_json", RealmFieldType.STRING);
            this.identify_resultIndex = addColumnDetails(table, "identify_result", RealmFieldType.STRING);
            this.identify_versionIndex = addColumnDetails(table, "identify_version", RealmFieldType.STRING);
            this.explode_flagIndex = addColumnDetails(table, "explode_flag", RealmFieldType.BOOLEAN);
            this.skeleton_jsonIndex = addColumnDetails(table, "skeleton_json", RealmFieldType.STRING);
        }

        /**
         * Builds a copy of another column-info, passing mutable to the base; the base knows
         * nothing of the 28 index fields, so copy(src, this) is what fills them in.
         */
        DBWorkStatusAkikoColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        /**
         * Base-class hook for duplicating this info; routing through the copy constructor is what
         * carries the subclass index fields along.
         */
        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new DBWorkStatusAkikoColumnInfo(this, mutable);
        }

        /**
         * Copies every index field from src to dst. Both arguments must be this subclass or the
         * casts throw ClassCastException; a field left out here would stay 0 in a fresh copy and
         * its accessor would then address whatever column has index 0.
         */
        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final DBWorkStatusAkikoColumnInfo src = (DBWorkStatusAkikoColumnInfo) rawSrc;
            final DBWorkStatusAkikoColumnInfo dst = (DBWorkStatusAkikoColumnInfo) rawDst;
            dst.identity_nameIndex = src.identity_nameIndex;
            dst.seamless_onIndex = src.seamless_onIndex;
            dst.hdr_onIndex = src.hdr_onIndex;
            dst.night_scene_onIndex = src.night_scene_onIndex;
            dst.protect_offset_onIndex = src.protect_offset_onIndex;
            dst.player_save_data_stringIndex = src.player_save_data_stringIndex;
            dst.work_typeIndex = src.work_typeIndex;
            dst.has_track_look_atIndex = src.has_track_look_atIndex;
            dst.has_handle_highlightIndex = src.has_handle_highlightIndex;
            dst.has_loaded_highlight_pointIndex = src.has_loaded_highlight_pointIndex;
            dst.has_optimize_protect_offsetIndex = src.has_optimize_protect_offsetIndex;
            dst.has_judge_stab_typeIndex = src.has_judge_stab_typeIndex;
            dst.direct_detect_jsonIndex = src.direct_detect_jsonIndex;
            dst.export_jsonIndex = src.export_jsonIndex;
            dst.target_trace_jsonIndex = src.target_trace_jsonIndex;
            dst.object_selected_boom_segmentsIndex = src.object_selected_boom_segmentsIndex;
            dst.direct_track_jsonIndex = src.direct_track_jsonIndex;
            dst.bullet_time_jsonIndex = src.bullet_time_jsonIndex;
            dst.jump_planet_jsonIndex = src.jump_planet_jsonIndex;
            dst.running_planet_jsonIndex = src.running_planet_jsonIndex;
            dst.rolling_jsonIndex = src.rolling_jsonIndex;
            dst.time_shift_selected_segmentsIndex = src.time_shift_selected_segmentsIndex;
            dst.dolly_zoom_resultIndex = src.dolly_zoom_resultIndex;
            dst.ai_export_jsonIndex = src.ai_export_jsonIndex;
            dst.identify_resultIndex = src.identify_resultIndex;
            dst.identify_versionIndex = src.identify_versionIndex;
            dst.explode_flagIndex = src.explode_flagIndex;
            dst.skeleton_jsonIndex = src.skeleton_jsonIndex;
        }
    }

    /**
     * Set only by realm$injectObjectContext; every accessor reads its indices, so no getter or
     * setter can run before injection.
     */
    private DBWorkStatusAkikoColumnInfo columnInfo;
    /**
     * Links the proxy to its Realm and row; null until realm$injectObjectContext runs, and that
     * null is also the guard that lets injection happen only once.
     */
    private ProxyState<DBWorkStatusAkiko> proxyState;
    /**
     * Field names in the same order as the columns declared in the column-info class and the
     * schema.
     */
    private static final List<String> FIELD_NAMES;
    static {
        // Filled in a local list and only then wrapped unmodifiable, so the shared list handed out
        // by getFieldNames cannot be changed by callers.
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("identity_name");
        fieldNames.add("seamless_on");
        fieldNames.add("hdr_on");
        fieldNames.add("night_scene_on");
        fieldNames.add("protect_offset_on");
        fieldNames.add("player_save_data_string");
        fieldNames.add("work_type");
        fieldNames.add("has_track_look_at");
        fieldNames.add("has_handle_highlight");
        fieldNames.add("has_loaded_highlight_point");
        fieldNames.add("has_optimize_protect_offset");
        fieldNames.add("has_judge_stab_type");
        fieldNames.add("direct_detect_json");
        fieldNames.add("export_json");
        fieldNames.add("target_trace_json");
        fieldNames.add("object_selected_boom_segments");
        fieldNames.add("direct_track_json");
        fieldNames.add("bullet_time_json");
        fieldNames.add("jump_planet_json");
        fieldNames.add("running_planet_json");
        fieldNames.add("rolling_json");
        fieldNames.add("time_shift_selected_segments");
        fieldNames.add("dolly_zoom_result");
        fieldNames.add("ai_export_json");
        fieldNames.add("identify_result");
        fieldNames.add("identify_version");
        fieldNames.add("explode_flag");
        fieldNames.add("skeleton_json");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Package-private; every creator in this file calls objectContext.set before `new` and clear
     * in finally. proxyState has no initializer and is not assigned in this body, so it must
     * already hold the ProxyState made by realm$injectObjectContext, or this line throws
     * NullPointerException.
     */
    DBWorkStatusAkikoRealmProxy() {
        // Ends the construction phase: afterwards every setter takes the checked, row-based path
        // and realmSet$identity_name throws.
        proxyState.setConstructionFinished();
    }

    /**
     * Takes the Realm, row, column info, default-value flag and excluded fields from the object
     * context the creator filled in just before constructing this proxy.
     */
    @Override
    public void realm$injectObjectContext() {
        // Returns early once injected, so a second call cannot swap the row or column info under a
        // live object.
        if (this.proxyState != null) {
            return;
        }
        // The context is only meaningful between the creator's set and clear calls, which bracket
        // the constructor in every creator here.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        // The cast holds because every creator here passes
        // realm.schema.getColumnInfo(DBWorkStatusAkiko.class) into the context.
        this.columnInfo = (DBWorkStatusAkikoColumnInfo) context.getColumnInfo();
        // A fresh ProxyState is bound to this proxy and then given each context value, so the
        // proxy keeps them after the creator clears the context.
        this.proxyState = new ProxyState<DBWorkStatusAkiko>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        // This flag controls setters called during construction: when false they return without
        // touching the row.
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    /**
     * Every getter calls checkIfValid on the owning Realm first, so reading through a proxy whose
     * Realm is no longer valid fails at that check rather than at the row read.
     */
    @SuppressWarnings("cast")
    public String realmGet$identity_name() {
        proxyState.getRealm$realm().checkIfValid();
        // May return null: validateTable insists the key column is nullable, and a null key is a
        // legal value that the insert paths find with findFirstNull.
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.identity_nameIndex);
    }

    /**
     * The value is never written. The key is given to the row when it is created, as copy and
     * createOrUpdateUsingJsonObject do through createObjectInternal and the insert paths through
     * createRowWithPrimaryKey; so during construction this call does nothing, and afterwards it
     * throws.
     */
    public void realmSet$identity_name(String value) {
        // The primary key can only be set while the object is under construction.
        if (!proxyState.isUnderConstruction()) {
            // The validity check runs before the throw, so with a Realm that is no longer valid
            // the caller sees that error rather than the primary-key message.
            proxyState.getRealm$realm().checkIfValid();
            throw new RealmException("Primary key field 'identity_name' cannot be changed after object was created.");
        }
    }

    /**
     * Plain boolean read; there is no null case because validateTable rejects a nullable
     * seamless_on column.
     */
    @SuppressWarnings("cast")
    public boolean realmGet$seamless_on() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.seamless_onIndex);
    }

    /**
     * Two write paths. While the object is under construction the value goes through the table by
     * row index, and is dropped entirely if the context said not to accept defaults; after
     * construction it goes through the Row after a validity check. Example: a proxy built by
     * copyOrUpdate, whose context passes false as the default flag, ignores
     * realmSet$seamless_on(true) made while it is being constructed.
     */
    public void realmSet$seamless_on(boolean value) {
        if (proxyState.isUnderConstruction()) {
            // Returning here keeps construction-time assignments out of the row when the creator
            // asked for them not to be applied.
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            io.realm.internal.Row row = proxyState.getRow$realm();
            // During construction the write goes through the row's table with the row index and a
            // trailing true, instead of through the Row as on the live path.
            row.getTable().setBoolean(columnInfo.seamless_onIndex, row.getIndex(), value, true);
            return;
        }

        // The validity check is made only on the live path; the construction path above writes
        // without it.
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.seamless_onIndex, value);
    }

    /**
     * Reads the hdr_on cell; non-nullable by validateTable, so getBoolean always has a value to
     * return.
     */
    @SuppressWarnings("cast")
    public boolean realmGet$hdr_on() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.hdr_onIndex);
    }

    /**
     * Same two-path write as realmSet$seamless_on, aimed at hdr_onIndex; copy, update and both
     * JSON readers reach this column through this setter.
     */
    public void realmSet$hdr_on(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            io.realm.internal.Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.hdr_onIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.hdr_onIndex, value);
    }

    /**
     * Reads night_scene_on; the cast to boolean is a no-op kept by the SuppressWarnings("cast")
     * marker.
     */
    @SuppressWarnings("cast")
    public boolean realmGet$night_scene_on() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.night_scene_onIndex);
    }

    /**
     * Construction-phase writes land only when the default flag is true; live writes need a valid
     * Realm and go straight to the Row.
     */
    public void realmSet$night_scene_on(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            io.realm.internal.Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.night_scene_onIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.night_scene_onIndex, value);
    }

    /**
     * Reads protect_offset_on from the row; the value is read fresh on each call, not cached in
     * the proxy.
     */
    @SuppressWarnings("cast")
    public boolean realmGet$protect_offset_on() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.protect_offset_onIndex);
    }

    /**
     * protect_offset_on setter; like the other primitive booleans it has no null branch because a
     * boolean argument cannot be null.
     */
    public void realmSet$protect_offset_on(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            io.realm.internal.Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.protect_offset_onIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.protect_offset_onIndex, value);
    }

    /**
     * Returns null when the cell is null; validateTable requires this column to be nullable, so
     * null is a normal value here.
     */
    @SuppressWarnings("cast")
    public String realmGet$player_save_data_string() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.player_save_data_stringIndex);
    }

    /**
     * Nullable string: null is written with setNull and anything else with setString, on both the
     * construction and the live path. Example: realmSet$player_save_data_string(null) after
     * construction calls setNull on player_save_data_stringIndex, and the next realmGet$ returns
     * null.
     */
    public void realmSet$player_save_data_string(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            io.realm.internal.Row row = proxyState.getRow$realm();
            // The null test appears in both branches because the construction path and the live
            // path clear a cell through different calls.
            if (value == null) {
                row.getTable().setNull(columnInfo.player_save_data_stringIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.player_save_data_stringIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        // Live path: validity checked above, then the Row is cleared or written directly.
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.player_save_data_stringIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.player_save_data_stringIndex, value);
        }
    }

    /**
     * Reads work_type; may be null, as the column is nullable.
     */
    @SuppressWarnings("cast")
    public String realmGet$work_type() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.work_typeIndex);
    }

    /**
     * Nullable string setter for work_type; an empty string is stored as an empty string, only
     * null clears the cell.
     */
    public void realmSet$work_type(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            io.realm.internal.Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.work_typeIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.work_typeIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.work_typeIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.work_typeIndex, value);
        }
    }

    /**
     * Reads has_track_look_at; non-nullable per validateTable.
     */
    @SuppressWarnings("cast")
    public boolean realmGet$has_track_look_at() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.has_track_look_atIndex);
    }

    /**
     * Primitive boolean setter; a value set during construction is kept only if the context's
     * default flag is true.
     */
    public void realmSet$has_track_look_at(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            io.realm.internal.Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.has_track_look_atIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.has_track_look_atIndex, value);
    }

    /**
     * Reads has_handle_highlight from the row after the validity check.
     */
    @SuppressWarnings("cast")
    public boolean realmGet$has_handle_highlight() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.has_handle_highlightIndex);
    }

    /**
     * has_handle_highlight setter; after construction each call writes to the row at once, so a
     * closed Realm makes it fail at checkIfValid.
     */
    public void realmSet$has_handle_highlight(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            io.realm.internal.Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.has_handle_highlightIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.has_handle_highlightIndex, value);
    }

    /**
     * Reads has_loaded_highlight_point; the cell cannot be null because the column must be
     * non-nullable.
     */
    @SuppressWarnings("cast")
    public boolean realmGet$has_loaded_highlight_point() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.has_loaded_highlight_pointIndex);
    }

    /**
     * Setter for has_loaded_highlight_point, following the same construction and live split as the
     * other primitive booleans.
     */
    public void realmSet$has_loaded_highlight_point(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            io.realm.internal.Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.has_loaded_highlight_pointIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.has_loaded_highlight_pointIndex, value);
    }

    /**
     * Reads has_optimize_protect_offset; false and true are the only possible results.
     */
    @SuppressWarnings("cast")
    public boolean realmGet$has_optimize_protect_offset() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.has_optimize_protect_offsetIndex);
    }

    /**
     * has_optimize_protect_offset setter; in JSON input a null for this field is rejected by the
     * readers before this setter is reached.
     */
    public void realmSet$has_optimize_protect_offset(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            io.realm.internal.Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.has_optimize_protect_offsetIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.has_optimize_protect_offsetIndex, value);
    }

    /**
     * Reads has_judge_stab_type; last of the nine primitive boolean getters.
     */
    @SuppressWarnings("cast")
    public boolean realmGet$has_judge_stab_type() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.has_judge_stab_typeIndex);
    }

    /**
     * has_judge_stab_type setter; copy, update and createDetachedCopy pass it whatever the source
     * getter returns.
     */
    public void realmSet$has_judge_stab_type(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            io.realm.internal.Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.has_judge_stab_typeIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.has_judge_stab_typeIndex, value);
    }

    /**
     * Reads direct_detect_json as stored; this proxy does not parse or check the text.
     */
    @SuppressWarnings("cast")
    public String realmGet$direct_detect_json() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.direct_detect_jsonIndex);
    }

    /**
     * Nullable string setter: null clears direct_detect_json, any other string is stored
     * unchanged.
     */
    public void realmSet$direct_detect_json(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            io.realm.internal.Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.direct_detect_jsonIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.direct_detect_jsonIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.direct_detect_jsonIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.direct_detect_jsonIndex, value);
        }
    }

    /**
     * Reads export_json; null when never set or cleared.
     */
    @SuppressWarnings("cast")
    public String realmGet$export_json() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.export_jsonIndex);
    }

    /**
     * export_json setter; insertOrUpdate writes this column natively instead and does not go
     * through here.
     */
    public void realmSet$export_json(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            io.realm.internal.Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.export_jsonIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.export_jsonIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.export_jsonIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.export_jsonIndex, value);
        }
    }

    /**
     * Reads target_trace_json from the row.
     */
    @SuppressWarnings("cast")
    public String realmGet$target_trace_json() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.target_trace_jsonIndex);
    }

    /**
     * target_trace_json setter; during construction with the default flag false the value is
     * dropped without any write.
     */
    public void realmSet$target_trace_json(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            io.realm.internal.Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.target_trace_jsonIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.target_trace_jsonIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.target_trace_jsonIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.target_trace_jsonIndex, value);
        }
    }

    /**
     * Reads object_selected_boom_segments as a single string cell.
     */
    @SuppressWarnings("cast")
    public String realmGet$object_selected_boom_segments() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.object_selected_boom_segmentsIndex);
    }

    /**
     * Stores object_selected_boom_segments as one string; null goes to setNull on whichever path
     * applies.
     */
    public void realmSet$object_selected_boom_segments(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            io.realm.internal.Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.object_selected_boom_segmentsIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.object_selected_boom_segmentsIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.object_selected_boom_segmentsIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.object_selected_boom_segmentsIndex, value);
        }
    }

    /**
     * Reads direct_track_json; the getter cast to String matches the column type checked in
     * validateTable.
     */
    @SuppressWarnings("cast")
    public String realmGet$direct_track_json() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.direct_track_jsonIndex);
    }

    /**
     * direct_track_json setter; the live path needs a valid Realm, the construction path does not
     * check it.
     */
    public void realmSet$direct_track_json(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            io.realm.internal.Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.direct_track_jsonIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.direct_track_jsonIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.direct_track_jsonIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.direct_track_jsonIndex, value);
        }
    }

    /**
     * Reads bullet_time_json from the row.
     */
    @SuppressWarnings("cast")
    public String realmGet$bullet_time_json() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.bullet_time_jsonIndex);
    }

    /**
     * bullet_time_json setter; a null from JSON input reaches here and clears the cell.
     */
    public void realmSet$bullet_time_json(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            io.realm.internal.Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.bullet_time_jsonIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.bullet_time_jsonIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.bullet_time_jsonIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.bullet_time_jsonIndex, value);
        }
    }

    /**
     * Reads jump_planet_json; null is returned as null, not as an empty string.
     */
    @SuppressWarnings("cast")
    public String realmGet$jump_planet_json() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.jump_planet_jsonIndex);
    }

    /**
     * jump_planet_json setter, same null handling as the other string columns.
     */
    public void realmSet$jump_planet_json(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            io.realm.internal.Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.jump_planet_jsonIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.jump_planet_jsonIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.jump_planet_jsonIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.jump_planet_jsonIndex, value);
        }
    }

    /**
     * Reads running_planet_json from the row after the validity check.
     */
    @SuppressWarnings("cast")
    public String realmGet$running_planet_json() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.running_planet_jsonIndex);
    }

    /**
     * running_planet_json setter; update copies the source value through here, null included.
     */
    public void realmSet$running_planet_json(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            io.realm.internal.Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.running_planet_jsonIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.running_planet_jsonIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.running_planet_jsonIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.running_planet_jsonIndex, value);
        }
    }

    /**
     * Reads rolling_json; the column is nullable.
     */
    @SuppressWarnings("cast")
    public String realmGet$rolling_json() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.rolling_jsonIndex);
    }

    /**
     * rolling_json setter; setNull for null, setString otherwise.
     */
    public void realmSet$rolling_json(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            io.realm.internal.Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.rolling_jsonIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.rolling_jsonIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.rolling_jsonIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.rolling_jsonIndex, value);
        }
    }

    /**
     * Reads time_shift_selected_segments as stored text.
     */
    @SuppressWarnings("cast")
    public String realmGet$time_shift_selected_segments() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.time_shift_selected_segmentsIndex);
    }

    /**
     * time_shift_selected_segments setter, stored as a single nullable string cell.
     */
    public void realmSet$time_shift_selected_segments(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            io.realm.internal.Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.time_shift_selected_segmentsIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.time_shift_selected_segmentsIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.time_shift_selected_segmentsIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.time_shift_selected_segmentsIndex, value);
        }
    }

    /**
     * Reads dolly_zoom_result from the row.
     */
    @SuppressWarnings("cast")
    public String realmGet$dolly_zoom_result() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.dolly_zoom_resultIndex);
    }

    /**
     * dolly_zoom_result setter; a construction-phase call with the default flag false leaves the
     * cell as created.
     */
    public void realmSet$dolly_zoom_result(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            io.realm.internal.Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.dolly_zoom_resultIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.dolly_zoom_resultIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.dolly_zoom_resultIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.dolly_zoom_resultIndex, value);
        }
    }

    /**
     * Reads ai_export_json; may be null.
     */
    @SuppressWarnings("cast")
    public String realmGet$ai_export_json() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.ai_export_jsonIndex);
    }

    /**
     * ai_export_json setter; the same two write paths as the other nullable strings.
     */
    public void realmSet$ai_export_json(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            io.realm.internal.Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.ai_export_jsonIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.ai_export_jsonIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.ai_export_jsonIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.ai_export_jsonIndex, value);
        }
    }

    /**
     * Reads identify_result from the row.
     */
    @SuppressWarnings("cast")
    public String realmGet$identify_result() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.identify_resultIndex);
    }

    /**
     * identify_result setter; null clears the cell on both paths.
     */
    public void realmSet$identify_result(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            io.realm.internal.Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.identify_resultIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.identify_resultIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.identify_resultIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.identify_resultIndex, value);
        }
    }

    /**
     * Reads identify_version as a string; nothing compares or parses it here.
     */
    @SuppressWarnings("cast")
    public String realmGet$identify_version() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.identify_versionIndex);
    }

    /**
     * identify_version setter; like every string setter it never turns null into an empty string.
     */
    public void realmSet$identify_version(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            io.realm.internal.Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.identify_versionIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.identify_versionIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.identify_versionIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.identify_versionIndex, value);
        }
    }

    /**
     * Boxed result: isNull is tested before getBoolean because a primitive read has no way to
     * express an empty cell; null maps to null, otherwise the boolean is autoboxed.
     */
    @SuppressWarnings("cast")
    public Boolean realmGet$explode_flag() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.explode_flagIndex)) {
            return null;
        }
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.explode_flagIndex);
    }

    /**
     * The only boolean setter taking Boolean: null clears the cell and any other value is unboxed
     * into setBoolean. Example: realmSet$explode_flag(Boolean.FALSE) stores false, which reads
     * back as FALSE, while null reads back as null.
     */
    public void realmSet$explode_flag(Boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            io.realm.internal.Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.explode_flagIndex, row.getIndex(), true);
            } else {
                // value is non-null on this branch, so auto-unboxing cannot throw.
                row.getTable().setBoolean(columnInfo.explode_flagIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.explode_flagIndex);
        } else {
            // Live write of a non-null flag, reached only after the validity check above.
            proxyState.getRow$realm().setBoolean(columnInfo.explode_flagIndex, value);
        }
    }

    /**
     * Reads skeleton_json; last of the field getters.
     */
    @SuppressWarnings("cast")
    public String realmGet$skeleton_json() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.skeleton_jsonIndex);
    }

    /**
     * skeleton_json setter, the last nullable string column, handled like the others.
     */
    public void realmSet$skeleton_json(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            io.realm.internal.Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.skeleton_jsonIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.skeleton_jsonIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.skeleton_jsonIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.skeleton_jsonIndex, value);
        }
    }

    /**
     * Declares the class schema with all 28 fields, or returns the one already registered so it is
     * safe to call more than once. The flag pattern lines up with what validateTable checks:
     * identity_name alone is marked in the first two flag positions, the nine primitive booleans
     * alone in the last, and all other strings plus explode_flag in none.
     */
    public static RealmObjectSchema createRealmObjectSchema(RealmSchema realmSchema) {
        if (realmSchema.contains("DBWorkStatusAkiko")) {
            return realmSchema.get("DBWorkStatusAkiko");
        }
        RealmObjectSchema realmObjectSchema = realmSchema.create("DBWorkStatusAkiko");
        // Key field first, with the flags that set it apart from every other field.
        realmObjectSchema.add("identity_name", RealmFieldType.STRING, true, true, false);
        realmObjectSchema.add("seamless_on", RealmFieldType.BOOLEAN, false, false, true);
        realmObjectSchema.add("hdr_on", RealmFieldType.BOOLEAN, false, false, true);
        realmObjectSchema.add("night_scene_on", RealmFieldType.BOOLEAN, false, false, true);
        realmObjectSchema.add("protect_offset_on", RealmFieldType.BOOLEAN, false, false, true);
        realmObjectSchema.add("player_save_data_string", RealmFieldType.STRING, false, false, false);
        realmObjectSchema.add("work_type", RealmFieldType.STRING, false, false, false);
        realmObjectSchema.add("has_track_look_at", RealmFieldType.BOOLEAN, false, false, true);
        realmObjectSchema.add("has_handle_highlight", RealmFieldType.BOOLEAN, false, false, true);
        realmObjectSchema.add("has_loaded_highlight_point", RealmFieldType.BOOLEAN, false, false, true);
        realmObjectSchema.add("has_optimize_protect_offset", RealmFieldType.BOOLEAN, false, false, true);
        realmObjectSchema.add("has_judge_stab_type", RealmFieldType.BOOLEAN, false, false, true);
        realmObjectSchema.add("direct_detect_json", RealmFieldType.STRING, false, false, false);
        realmObjectSchema.add("export_json", RealmFieldType.STRING, false, false, false);
        realmObjectSchema.add("target_trace_json", RealmFieldType.STRING, false, false, false);
        realmObjectSchema.add("object_selected_boom_segments", RealmFieldType.STRING, false, false, false);
        realmObjectSchema.add("direct_track_json", RealmFieldType.STRING, false, false, false);
        realmObjectSchema.add("bullet_time_json", RealmFieldType.STRING, false, false, false);
        realmObjectSchema.add("jump_planet_json", RealmFieldType.STRING, false, false, false);
        realmObjectSchema.add("running_planet_json", RealmFieldType.STRING, false, false, false);
        realmObjectSchema.add("rolling_json", RealmFieldType.STRING, false, false, false);
        realmObjectSchema.add("time_shift_selected_segments", RealmFieldType.STRING, false, false, false);
        realmObjectSchema.add("dolly_zoom_result", RealmFieldType.STRING, false, false, false);
        realmObjectSchema.add("ai_export_json", RealmFieldType.STRING, false, false, false);
        realmObjectSchema.add("identify_result", RealmFieldType.STRING, false, false, false);
        realmObjectSchema.add("identify_version", RealmFieldType.STRING, false, false, false);
        // explode_flag is declared without the flag the primitive booleans carry, matching its
        // nullable Boolean type.
        realmObjectSchema.add("explode_flag", RealmFieldType.BOOLEAN, false, false, false);
        realmObjectSchema.add("skeleton_json", RealmFieldType.STRING, false, false, false);
        return realmObjectSchema;
    }

    /**
     * Checks an existing table against this model and returns column indices resolved from it,
     * throwing RealmMigrationNeededException with the file path at the first mismatch. Order:
     * table present, column count, primary key, then for each field existence, type and
     * nullability.
     */
    public static DBWorkStatusAkikoColumnInfo validateTable(SharedRealm sharedRealm, boolean allowExtraColumns) {
        // Table names carry the class_ prefix; getTableName returns the same string.
        if (!sharedRealm.hasTable("class_DBWorkStatusAkiko")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "The 'DBWorkStatusAkiko' class is missing from the schema for this Realm.");
        }
        Table table = sharedRealm.getTable("class_DBWorkStatusAkiko");
        final long columnCount = table.getColumnCount();
        // Exactly 28 columns passes silently. Fewer always fails. More fails unless
        // allowExtraColumns is true, in which case it is only logged. Example: 30 columns with
        // allowExtraColumns true logs expected 28 but was 30 and validation goes on, the two extra
        // columns having no field.
        if (columnCount != 28) {
            if (columnCount < 28) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count is less than expected - expected 28 but was " + columnCount);
            }
            if (allowExtraColumns) {
                RealmLog.debug("Field count is more than expected - expected 28 but was %1$d", columnCount);
            } else {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count is more than expected - expected 28 but was " + columnCount);
            }
        }
        // Name-to-type map of every existing column, used for the existence and type checks;
        // nullability checks use the resolved indices instead.
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // Column indices run from 0 to columnCount minus 1.
        for (long i = 0; i < columnCount; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Indices are resolved before the per-field checks so the primary-key and nullability
        // tests can compare and query by index.
        final DBWorkStatusAkikoColumnInfo columnInfo = new DBWorkStatusAkikoColumnInfo(sharedRealm, table);

        // A table with no primary key is rejected before any field is checked.
        if (!table.hasPrimaryKey()) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Primary key not defined for field 'identity_name' in existing Realm file. @PrimaryKey was added.");
        } else {
            // Compared by index; the message reports which column currently holds the key.
            if (table.getPrimaryKey() != columnInfo.identity_nameIndex) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Primary Key annotation definition was changed, from field " + table.getColumnName(table.getPrimaryKey()) + " to field identity_name");
            }
        }

        // Each field below goes through three tests in order: name present in the map, type equal
        // to the expected RealmFieldType, then nullability matching the Java field type.
        if (!columnTypes.containsKey("identity_name")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'identity_name' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("identity_name") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'identity_name' in existing Realm file.");
        }
        // The key column must allow null, since identity_name is a String with no required marker;
        // null is therefore a legal key.
        if (!table.isColumnNullable(columnInfo.identity_nameIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "@PrimaryKey field 'identity_name' does not support null values in the existing Realm file. Migrate using RealmObjectSchema.setNullable(), or mark the field as @Required.");
        }
        // The key column must also carry a search index.
        if (!table.hasSearchIndex(table.getColumnIndex("identity_name"))) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Index not defined for field 'identity_name' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        // seamless_on: present, BOOLEAN, and not nullable.
        if (!columnTypes.containsKey("seamless_on")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'seamless_on' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("seamless_on") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'boolean' for field 'seamless_on' in existing Realm file.");
        }
        // A nullable column would hold cells a primitive boolean getter cannot represent, so
        // nullability is rejected for the primitive booleans.
        if (table.isColumnNullable(columnInfo.seamless_onIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'seamless_on' does support null values in the existing Realm file. Use corresponding boxed type for field 'seamless_on' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("hdr_on")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'hdr_on' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("hdr_on") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'boolean' for field 'hdr_on' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.hdr_onIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'hdr_on' does support null values in the existing Realm file. Use corresponding boxed type for field 'hdr_on' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("night_scene_on")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'night_scene_on' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("night_scene_on") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'boolean' for field 'night_scene_on' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.night_scene_onIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'night_scene_on' does support null values in the existing Realm file. Use corresponding boxed type for field 'night_scene_on' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("protect_offset_on")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'protect_offset_on' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("protect_offset_on") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'boolean' for field 'protect_offset_on' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.protect_offset_onIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'protect_offset_on' does support null values in the existing Realm file. Use corresponding boxed type for field 'protect_offset_on' or migrate using RealmObjectSchema.setNullable().");
        }
        // player_save_data_string: present and STRING.
        if (!columnTypes.containsKey("player_save_data_string")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'player_save_data_string' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("player_save_data_string") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'player_save_data_string' in existing Realm file.");
        }
        // The reverse rule for plain String fields: the column must be nullable, because their
        // setters write null with setNull.
        if (!table.isColumnNullable(columnInfo.player_save_data_stringIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'player_save_data_string' is required. Either set @Required to field 'player_save_data_string' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("work_type")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'work_type' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("work_type") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'work_type' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.work_typeIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'work_type' is required. Either set @Required to field 'work_type' or migrate using RealmObjectSchema.setNullable().");
        }
        // The remaining five primitive booleans follow the same three tests as seamless_on.
        if (!columnTypes.containsKey("has_track_look_at")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'has_track_look_at' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("has_track_look_at") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'boolean' for field 'has_track_look_at' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.has_track_look_atIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'has_track_look_at' does support null values in the existing Realm file. Use corresponding boxed type for field 'has_track_look_at' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("has_handle_highlight")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'has_handle_highlight' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("has_handle_highlight") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'boolean' for field 'has_handle_highlight' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.has_handle_highlightIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'has_handle_highlight' does support null values in the existing Realm file. Use corresponding boxed type for field 'has_handle_highlight' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("has_loaded_highlight_point")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'has_loaded_highlight_point' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("has_loaded_highlight_point") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'boolean' for field 'has_loaded_highlight_point' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.has_loaded_highlight_pointIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'has_loaded_highlight_point' does support null values in the existing Realm file. Use corresponding boxed type for field 'has_loaded_highlight_point' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("has_optimize_protect_offset")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'has_optimize_protect_offset' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("has_optimize_protect_offset") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'boolean' for field 'has_optimize_protect_offset' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.has_optimize_protect_offsetIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'has_optimize_protect_offset' does support null values in the existing Realm file. Use corresponding boxed type for field 'has_optimize_protect_offset' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("has_judge_stab_type")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'has_judge_stab_type' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("has_judge_stab_type") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'boolean' for field 'has_judge_stab_type' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.has_judge_stab_typeIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'has_judge_stab_type' does support null values in the existing Realm file. Use corresponding boxed type for field 'has_judge_stab_type' or migrate using RealmObjectSchema.setNullable().");
        }
        // Strings from here on follow the same tests as player_save_data_string: present, STRING,
        // nullable.
        if (!columnTypes.containsKey("direct_detect_json")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'direct_detect_json' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("direct_detect_json") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'direct_detect_json' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.direct_detect_jsonIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'direct_detect_json' is required. Either set @Required to field 'direct_detect_json' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("export_json")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'export_json' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("export_json") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'export_json' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.export_jsonIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'export_json' is required. Either set @Required to field 'export_json' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("target_trace_json")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'target_trace_json' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("target_trace_json") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'target_trace_json' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.target_trace_jsonIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'target_trace_json' is required. Either set @Required to field 'target_trace_json' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("object_selected_boom_segments")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'object_selected_boom_segments' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("object_selected_boom_segments") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'object_selected_boom_segments' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.object_selected_boom_segmentsIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'object_selected_boom_segments' is required. Either set @Required to field 'object_selected_boom_segments' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("direct_track_json")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'direct_track_json' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("direct_track_json") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'direct_track_json' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.direct_track_jsonIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'direct_track_json' is required. Either set @Required to field 'direct_track_json' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("bullet_time_json")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'bullet_time_json' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("bullet_time_json") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'bullet_time_json' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.bullet_time_jsonIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'bullet_time_json' is required. Either set @Required to field 'bullet_time_json' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("jump_planet_json")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'jump_planet_json' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("jump_planet_json") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'jump_planet_json' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.jump_planet_jsonIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'jump_planet_json' is required. Either set @Required to field 'jump_planet_json' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("running_planet_json")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'running_planet_json' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("running_planet_json") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'running_planet_json' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.running_planet_jsonIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'running_planet_json' is required. Either set @Required to field 'running_planet_json' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("rolling_json")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'rolling_json' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("rolling_json") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'rolling_json' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.rolling_jsonIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'rolling_json' is required. Either set @Required to field 'rolling_json' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("time_shift_selected_segments")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'time_shift_selected_segments' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("time_shift_selected_segments") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'time_shift_selected_segments' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.time_shift_selected_segmentsIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'time_shift_selected_segments' is required. Either set @Required to field 'time_shift_selected_segments' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("dolly_zoom_result")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'dolly_zoom_result' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("dolly_zoom_result") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'dolly_zoom_result' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.dolly_zoom_resultIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'dolly_zoom_result' is required. Either set @Required to field 'dolly_zoom_result' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("ai_export_json")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'ai_export_json' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("ai_export_json") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'ai_export_json' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.ai_export_jsonIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'ai_export_json' is required. Either set @Required to field 'ai_export_json' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("identify_result")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'identify_result' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("identify_result") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'identify_result' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.identify_resultIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'identify_result' is required. Either set @Required to field 'identify_result' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("identify_version")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'identify_version' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("identify_version") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'identify_version' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.identify_versionIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'identify_version' is required. Either set @Required to field 'identify_version' or migrate using RealmObjectSchema.setNullable().");
        }
        // explode_flag is checked as BOOLEAN like the primitives, but with the nullability rule
        // reversed.
        if (!columnTypes.containsKey("explode_flag")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'explode_flag' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("explode_flag") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'Boolean' for field 'explode_flag' in existing Realm file.");
        }
        // As a boxed Boolean it must be nullable, unlike the nine primitive booleans.
        if (!table.isColumnNullable(columnInfo.explode_flagIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'explode_flag' does not support null values in the existing Realm file. Either set @Required, use the primitive type for field 'explode_flag' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("skeleton_json")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'skeleton_json' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("skeleton_json") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'skeleton_json' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.skeleton_jsonIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'skeleton_json' is required. Either set @Required to field 'skeleton_json' or migrate using RealmObjectSchema.setNullable().");
        }
        // Reached only if every check passed; the caller gets indices resolved against this table.
        return columnInfo;
    }

    /**
     * Same name validateTable requires to exist.
     */
    public static String getTableName() {
        return "class_DBWorkStatusAkiko";
    }

    /**
     * Returns the shared unmodifiable list; callers cannot change it.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Makes or updates a managed object from a JSONObject. With update true it first looks for the
     * row whose key matches; otherwise, or when none matches, it creates a row with the JSON key.
     * Then only fields present in the JSON are written: absent fields keep their values, null for
     * a primitive boolean throws, and null for a string or explode_flag clears the cell.
     */
    @SuppressWarnings("cast")
    public static DBWorkStatusAkiko createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // Empty exclusion list: no field is skipped when the object is created.
        final List<String> excludeFields = Collections.<String> emptyList();
        DBWorkStatusAkiko obj = null;
        // With update false a new row is always requested, even when one with the same key exists.
        if (update) {
            Table table = realm.getTable(DBWorkStatusAkiko.class);
            long pkColumnIndex = table.getPrimaryKey();
            long rowIndex;
            // isNull is true for a JSON null and also for a missing key, so an update with no
            // identity_name looks for the row whose key is null.
            if (json.isNull("identity_name")) {
                rowIndex = table.findFirstNull(pkColumnIndex);
            } else {
                rowIndex = table.findFirstString(pkColumnIndex, json.getString("identity_name"));
            }
            // -1 means no matching row; obj stays null and the create branch below runs.
            if (rowIndex != -1L) {
                // The context is set only for the constructor call and cleared in finally, so a
                // failure while building the proxy does not leave this row in the context for the
                // next proxy built from it.
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                try {
                    // The fourth argument is read back by realm$injectObjectContext as the
                    // default-value flag, so any setter run while this proxy is being constructed
                    // writes nothing.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.schema.getColumnInfo(DBWorkStatusAkiko.class), false, Collections.<String> emptyList());
                    obj = new io.realm.DBWorkStatusAkikoRealmProxy();
                } finally {
                    objectContext.clear();
                }
            }
        }
        if (obj == null) {
            // Uses has rather than isNull: a key present with JSON null is allowed and becomes a
            // null key, while a missing key throws. Example: {"identity_name":null} creates a row
            // keyed by null; {} throws IllegalArgumentException.
            if (!json.has("identity_name")) {
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'identity_name'.");
            }
            if (json.isNull("identity_name")) {
                // The key is supplied at creation because realmSet$identity_name refuses it once
                // construction has finished.
                obj = realm.createObjectInternal(DBWorkStatusAkiko.class, null, true, excludeFields);
            } else {
                obj = realm.createObjectInternal(DBWorkStatusAkiko.class, json.getString("identity_name"), true, excludeFields);
            }
        }
        // Primitive booleans: a JSON null throws instead of storing false, and an absent key
        // leaves the cell untouched.
        if (json.has("seamless_on")) {
            if (json.isNull("seamless_on")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'seamless_on' to null.");
            } else {
                ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$seamless_on((boolean) json.getBoolean("seamless_on"));
            }
        }
        if (json.has("hdr_on")) {
            if (json.isNull("hdr_on")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'hdr_on' to null.");
            } else {
                ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$hdr_on((boolean) json.getBoolean("hdr_on"));
            }
        }
        if (json.has("night_scene_on")) {
            if (json.isNull("night_scene_on")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'night_scene_on' to null.");
            } else {
                ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$night_scene_on((boolean) json.getBoolean("night_scene_on"));
            }
        }
        if (json.has("protect_offset_on")) {
            if (json.isNull("protect_offset_on")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'protect_offset_on' to null.");
            } else {
                ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$protect_offset_on((boolean) json.getBoolean("protect_offset_on"));
            }
        }
        // Nullable strings: JSON null goes through the setter's setNull branch and clears the
        // cell.
        if (json.has("player_save_data_string")) {
            if (json.isNull("player_save_data_string")) {
                ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$player_save_data_string(null);
            } else {
                ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$player_save_data_string((String) json.getString("player_save_data_string"));
            }
        }
        if (json.has("work_type")) {
            if (json.isNull("work_type")) {
                ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$work_type(null);
            } else {
                ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$work_type((String) json.getString("work_type"));
            }
        }
        // Same null-throws rule for the five has_ flags.
        if (json.has("has_track_look_at")) {
            if (json.isNull("has_track_look_at")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'has_track_look_at' to null.");
            } else {
                ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$has_track_look_at((boolean) json.getBoolean("has_track_look_at"));
            }
        }
        if (json.has("has_handle_highlight")) {
            if (json.isNull("has_handle_highlight")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'has_handle_highlight' to null.");
            } else {
                ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$has_handle_highlight((boolean) json.getBoolean("has_handle_highlight"));
            }
        }
        if (json.has("has_loaded_highlight_point")) {
            if (json.isNull("has_loaded_highlight_point")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'has_loaded_highlight_point' to null.");
            } else {
                ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$has_loaded_highlight_point((boolean) json.getBoolean("has_loaded_highlight_point"));
            }
        }
        if (json.has("has_optimize_protect_offset")) {
            if (json.isNull("has_optimize_protect_offset")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'has_optimize_protect_offset' to null.");
            } else {
                ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$has_optimize_protect_offset((boolean) json.getBoolean("has_optimize_protect_offset"));
            }
        }
        if (json.has("has_judge_stab_type")) {
            if (json.isNull("has_judge_stab_type")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'has_judge_stab_type' to null.");
            } else {
                ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$has_judge_stab_type((boolean) json.getBoolean("has_judge_stab_type"));
            }
        }
        // The string fields below all accept JSON null and clear the cell for it.
        if (json.has("direct_detect_json")) {
            if (json.isNull("direct_detect_json")) {
                ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$direct_detect_json(null);
            } else {
                ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$direct_detect_json((String) json.getString("direct_detect_json"));
            }
        }
        if (json.has("export_json")) {
            if (json.isNull("export_json")) {
                ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$export_json(null);
            } else {
                ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$export_json((String) json.getString("export_json"));
            }
        }
        if (json.has("target_trace_json")) {
            if (json.isNull("target_trace_json")) {
                ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$target_trace_json(null);
            } else {
                ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$target_trace_json((String) json.getString("target_trace_json"));
            }
        }
        if (json.has("object_selected_boom_segments")) {
            if (json.isNull("object_selected_boom_segments")) {
                ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$object_selected_boom_segments(null);
            } else {
                ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$object_selected_boom_segments((String) json.getString("object_selected_boom_segments"));
            }
        }
        if (json.has("direct_track_json")) {
            if (json.isNull("direct_track_json")) {
                ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$direct_track_json(null);
            } else {
                ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$direct_track_json((String) json.getString("direct_track_json"));
            }
        }
        if (json.has("bullet_time_json")) {
            if (json.isNull("bullet_time_json")) {
                ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$bullet_time_json(null);
            } else {
                ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$bullet_time_json((String) json.getString("bullet_time_json"));
            }
        }
        if (json.has("jump_planet_json")) {
            if (json.isNull("jump_planet_json")) {
                ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$jump_planet_json(null);
            } else {
                ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$jump_planet_json((String) json.getString("jump_planet_json"));
            }
        }
        if (json.has("running_planet_json")) {
            if (json.isNull("running_planet_json")) {
                ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$running_planet_json(null);
            } else {
                ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$running_planet_json((String) json.getString("running_planet_json"));
            }
        }
        if (json.has("rolling_json")) {
            if (json.isNull("rolling_json")) {
                ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$rolling_json(null);
            } else {
                ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$rolling_json((String) json.getString("rolling_json"));
            }
        }
        if (json.has("time_shift_selected_segments")) {
            if (json.isNull("time_shift_selected_segments")) {
                ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$time_shift_selected_segments(null);
            } else {
                ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$time_shift_selected_segments((String) json.getString("time_shift_selected_segments"));
            }
        }
        if (json.has("dolly_zoom_result")) {
            if (json.isNull("dolly_zoom_result")) {
                ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$dolly_zoom_result(null);
            } else {
                ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$dolly_zoom_result((String) json.getString("dolly_zoom_result"));
            }
        }
        if (json.has("ai_export_json")) {
            if (json.isNull("ai_export_json")) {
                ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$ai_export_json(null);
            } else {
                ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$ai_export_json((String) json.getString("ai_export_json"));
            }
        }
        if (json.has("identify_result")) {
            if (json.isNull("identify_result")) {
                ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$identify_result(null);
            } else {
                ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$identify_result((String) json.getString("identify_result"));
            }
        }
        if (json.has("identify_version")) {
            if (json.isNull("identify_version")) {
                ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$identify_version(null);
            } else {
                ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$identify_version((String) json.getString("identify_version"));
            }
        }
        // explode_flag is the one boolean that accepts JSON null; it clears the cell instead of
        // throwing.
        if (json.has("explode_flag")) {
            if (json.isNull("explode_flag")) {
                ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$explode_flag(null);
            } else {
                ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$explode_flag((boolean) json.getBoolean("explode_flag"));
            }
        }
        if (json.has("skeleton_json")) {
            if (json.isNull("skeleton_json")) {
                ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$skeleton_json(null);
            } else {
                ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$skeleton_json((String) json.getString("skeleton_json"));
            }
        }
        // The returned object is managed. A throw part-way through leaves the fields written
        // before it in place, as far as this method goes.
        return obj;
    }

    /**
     * Reads one JSON object from a stream into a fresh unmanaged DBWorkStatusAkiko and then hands
     * it to realm.copyToRealm. Unlike the JSONObject path it never looks up an existing row, names
     * are taken in stream order, and unknown names are skipped.
     */
    @SuppressWarnings("cast")
    @TargetApi(11)
    public static DBWorkStatusAkiko createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // The key check can only be made after the whole object is read, so presence is tracked
        // here.
        boolean jsonHasPrimaryKey = false;
        // A plain model object, not a proxy, so the realmSet$ calls below go to the model class's
        // own methods.
        DBWorkStatusAkiko obj = new DBWorkStatusAkiko();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("identity_name")) {
                // A JSON null key is consumed with skipValue and stored as null; it still counts
                // as the key being present.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$identity_name(null);
                } else {
                    ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$identity_name((String) reader.nextString());
                }
                // Set for both null and string keys; only a missing name leaves it false.
                jsonHasPrimaryKey = true;
            } else if (name.equals("seamless_on")) {
                if (reader.peek() == JsonToken.NULL) {
                    // skipValue consumes the null token first and the throw then ends parsing; the
                    // partly filled object is never copied into the Realm.
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'seamless_on' to null.");
                } else {
                    ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$seamless_on((boolean) reader.nextBoolean());
                }
            } else if (name.equals("hdr_on")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'hdr_on' to null.");
                } else {
                    ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$hdr_on((boolean) reader.nextBoolean());
                }
            } else if (name.equals("night_scene_on")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'night_scene_on' to null.");
                } else {
                    ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$night_scene_on((boolean) reader.nextBoolean());
                }
            } else if (name.equals("protect_offset_on")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'protect_offset_on' to null.");
                } else {
                    ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$protect_offset_on((boolean) reader.nextBoolean());
                }
            } else if (name.equals("player_save_data_string")) {
                // Nullable strings accept a JSON null token, skip it, and store null.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$player_save_data_string(null);
                } else {
                    ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$player_save_data_string((String) reader.nextString());
                }
            } else if (name.equals("work_type")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$work_type(null);
                } else {
                    ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$work_type((String) reader.nextString());
                }
            } else if (name.equals("has_track_look_at")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'has_track_look_at' to null.");
                } else {
                    ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$has_track_look_at((boolean) reader.nextBoolean());
                }
            } else if (name.equals("has_handle_highlight")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'has_handle_highlight' to null.");
                } else {
                    ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$has_handle_highlight((boolean) reader.nextBoolean());
                }
            } else if (name.equals("has_loaded_highlight_point")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'has_loaded_highlight_point' to null.");
                } else {
                    ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$has_loaded_highlight_point((boolean) reader.nextBoolean());
                }
            } else if (name.equals("has_optimize_protect_offset")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'has_optimize_protect_offset' to null.");
                } else {
                    ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$has_optimize_protect_offset((boolean) reader.nextBoolean());
                }
            } else if (name.equals("has_judge_stab_type")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'has_judge_stab_type' to null.");
                } else {
                    ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$has_judge_stab_type((boolean) reader.nextBoolean());
                }
            } else if (name.equals("direct_detect_json")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$direct_detect_json(null);
                } else {
                    ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$direct_detect_json((String) reader.nextString());
                }
            } else if (name.equals("export_json")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$export_json(null);
                } else {
                    ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$export_json((String) reader.nextString());
                }
            } else if (name.equals("target_trace_json")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$target_trace_json(null);
                } else {
                    ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$target_trace_json((String) reader.nextString());
                }
            } else if (name.equals("object_selected_boom_segments")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$object_selected_boom_segments(null);
                } else {
                    ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$object_selected_boom_segments((String) reader.nextString());
                }
            } else if (name.equals("direct_track_json")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$direct_track_json(null);
                } else {
                    ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$direct_track_json((String) reader.nextString());
                }
            } else if (name.equals("bullet_time_json")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$bullet_time_json(null);
                } else {
                    ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$bullet_time_json((String) reader.nextString());
                }
            } else if (name.equals("jump_planet_json")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$jump_planet_json(null);
                } else {
                    ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$jump_planet_json((String) reader.nextString());
                }
            } else if (name.equals("running_planet_json")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$running_planet_json(null);
                } else {
                    ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$running_planet_json((String) reader.nextString());
                }
            } else if (name.equals("rolling_json")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$rolling_json(null);
                } else {
                    ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$rolling_json((String) reader.nextString());
                }
            } else if (name.equals("time_shift_selected_segments")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$time_shift_selected_segments(null);
                } else {
                    ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$time_shift_selected_segments((String) reader.nextString());
                }
            } else if (name.equals("dolly_zoom_result")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$dolly_zoom_result(null);
                } else {
                    ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$dolly_zoom_result((String) reader.nextString());
                }
            } else if (name.equals("ai_export_json")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$ai_export_json(null);
                } else {
                    ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$ai_export_json((String) reader.nextString());
                }
            } else if (name.equals("identify_result")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$identify_result(null);
                } else {
                    ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$identify_result((String) reader.nextString());
                }
            } else if (name.equals("identify_version")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$identify_version(null);
                } else {
                    ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$identify_version((String) reader.nextString());
                }
            } else if (name.equals("explode_flag")) {
                // explode_flag takes a JSON null like the strings, not like the other booleans.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$explode_flag(null);
                } else {
                    ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$explode_flag((boolean) reader.nextBoolean());
                }
            } else if (name.equals("skeleton_json")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$skeleton_json(null);
                } else {
                    ((DBWorkStatusAkikoRealmProxyInterface) obj).realmSet$skeleton_json((String) reader.nextString());
                }
            } else {
                // Unknown names have their whole value skipped, nested arrays and objects
                // included, so extra JSON fields are ignored.
                reader.skipValue();
            }
        }
        // Consumes the closing brace so the reader is left just past this object.
        reader.endObject();
        // An object without identity_name throws here, before anything is copied into the Realm.
        if (!jsonHasPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'identity_name'.");
        }
        // copyToRealm makes the managed copy; its result, not obj, is returned.
        return realm.copyToRealm(obj);
    }

    /**
     * Entry point for putting an object into this Realm: objects already in it come back
     * unchanged, objects copied earlier in the same operation come from cache, and otherwise the
     * row with the same key is updated (when update is true and such a row exists) or a new row is
     * made through copy.
     */
    public static DBWorkStatusAkiko copyOrUpdate(Realm realm, DBWorkStatusAkiko object, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        // An object managed by a Realm on another thread is refused outright.
        if (object instanceof RealmObjectProxy
                && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null
                && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().threadId != realm.threadId) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        // Same file path means the object already lives in this Realm, so it is returned as is
        // with no copy.
        if (object instanceof RealmObjectProxy
                && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null
                && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return object;
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // cache maps source objects to the managed objects made for them, so one source reached
        // twice yields one row.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return ((DBWorkStatusAkiko) cachedRealmObject);
        }
        DBWorkStatusAkiko realmObject = null;
        boolean canUpdate = update;
        // Update mode turns into an actual update only when a row with the same key exists;
        // otherwise canUpdate drops to false and a new row is copied in.
        if (canUpdate) {
            Table table = realm.getTable(DBWorkStatusAkiko.class);
            long pkColumnIndex = table.getPrimaryKey();
            String value = ((DBWorkStatusAkikoRealmProxyInterface) object).realmGet$identity_name();
            long rowIndex;
            // A null key is looked up as the row whose key cell is null.
            if (value == null) {
                rowIndex = table.findFirstNull(pkColumnIndex);
            } else {
                rowIndex = table.findFirstString(pkColumnIndex, value);
            }
            if (rowIndex == -1L) {
                canUpdate = false;
            } else {
                try {
                    // The proxy for the found row is constructed with the default flag false, so
                    // nothing is written while it is built.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.schema.getColumnInfo(DBWorkStatusAkiko.class), false, Collections.<String> emptyList());
                    realmObject = new io.realm.DBWorkStatusAkikoRealmProxy();
                    // Cached before update runs, so the cache already points at the existing row
                    // while its fields are overwritten.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    objectContext.clear();
                }
            }
        }
        if (canUpdate) {
            // update overwrites every non-key field of the found row with the source's values.
            return update(realm, realmObject, object, cache);
        }
        // No row with this key, or update false: a new row is made.
        return copy(realm, object, update, cache);
    }

    /**
     * Creates a new row keyed by the source's identity_name and copies the other 27 fields through
     * the proxy setters, nulls included.
     */
    public static DBWorkStatusAkiko copy(Realm realm, DBWorkStatusAkiko newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        // A source already copied in this operation returns its earlier copy instead of a second
        // row.
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return ((DBWorkStatusAkiko) cachedRealmObject);
        }
        // The key goes in at creation because realmSet$identity_name refuses changes once
        // construction has finished.
        DBWorkStatusAkiko realmObject = realm.createObjectInternal(DBWorkStatusAkiko.class, ((DBWorkStatusAkikoRealmProxyInterface) newObject).realmGet$identity_name(), false, Collections.<String>emptyList());
        // Registered before the setters run, so a second lookup of newObject in the same operation
        // returns this object instead of creating another row.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        ((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmSet$seamless_on(((DBWorkStatusAkikoRealmProxyInterface) newObject).realmGet$seamless_on());
        ((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmSet$hdr_on(((DBWorkStatusAkikoRealmProxyInterface) newObject).realmGet$hdr_on());
        ((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmSet$night_scene_on(((DBWorkStatusAkikoRealmProxyInterface) newObject).realmGet$night_scene_on());
        ((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmSet$protect_offset_on(((DBWorkStatusAkikoRealmProxyInterface) newObject).realmGet$protect_offset_on());
        ((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmSet$player_save_data_string(((DBWorkStatusAkikoRealmProxyInterface) newObject).realmGet$player_save_data_string());
        ((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmSet$work_type(((DBWorkStatusAkikoRealmProxyInterface) newObject).realmGet$work_type());
        ((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmSet$has_track_look_at(((DBWorkStatusAkikoRealmProxyInterface) newObject).realmGet$has_track_look_at());
        ((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmSet$has_handle_highlight(((DBWorkStatusAkikoRealmProxyInterface) newObject).realmGet$has_handle_highlight());
        ((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmSet$has_loaded_highlight_point(((DBWorkStatusAkikoRealmProxyInterface) newObject).realmGet$has_loaded_highlight_point());
        ((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmSet$has_optimize_protect_offset(((DBWorkStatusAkikoRealmProxyInterface) newObject).realmGet$has_optimize_protect_offset());
        ((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmSet$has_judge_stab_type(((DBWorkStatusAkikoRealmProxyInterface) newObject).realmGet$has_judge_stab_type());
        ((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmSet$direct_detect_json(((DBWorkStatusAkikoRealmProxyInterface) newObject).realmGet$direct_detect_json());
        ((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmSet$export_json(((DBWorkStatusAkikoRealmProxyInterface) newObject).realmGet$export_json());
        ((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmSet$target_trace_json(((DBWorkStatusAkikoRealmProxyInterface) newObject).realmGet$target_trace_json());
        ((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmSet$object_selected_boom_segments(((DBWorkStatusAkikoRealmProxyInterface) newObject).realmGet$object_selected_boom_segments());
        ((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmSet$direct_track_json(((DBWorkStatusAkikoRealmProxyInterface) newObject).realmGet$direct_track_json());
        ((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmSet$bullet_time_json(((DBWorkStatusAkikoRealmProxyInterface) newObject).realmGet$bullet_time_json());
        ((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmSet$jump_planet_json(((DBWorkStatusAkikoRealmProxyInterface) newObject).realmGet$jump_planet_json());
        ((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmSet$running_planet_json(((DBWorkStatusAkikoRealmProxyInterface) newObject).realmGet$running_planet_json());
        ((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmSet$rolling_json(((DBWorkStatusAkikoRealmProxyInterface) newObject).realmGet$rolling_json());
        ((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmSet$time_shift_selected_segments(((DBWorkStatusAkikoRealmProxyInterface) newObject).realmGet$time_shift_selected_segments());
        ((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmSet$dolly_zoom_result(((DBWorkStatusAkikoRealmProxyInterface) newObject).realmGet$dolly_zoom_result());
        ((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmSet$ai_export_json(((DBWorkStatusAkikoRealmProxyInterface) newObject).realmGet$ai_export_json());
        ((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmSet$identify_result(((DBWorkStatusAkikoRealmProxyInterface) newObject).realmGet$identify_result());
        ((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmSet$identify_version(((DBWorkStatusAkikoRealmProxyInterface) newObject).realmGet$identify_version());
        ((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmSet$explode_flag(((DBWorkStatusAkikoRealmProxyInterface) newObject).realmGet$explode_flag());
        ((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmSet$skeleton_json(((DBWorkStatusAkikoRealmProxyInterface) newObject).realmGet$skeleton_json());
        // String and explode_flag nulls from the source have become null cells through the
        // setters' setNull branches.
        return realmObject;
    }

    /**
     * Writes an object straight into the table with native calls and returns its row index,
     * without building a proxy. It rejects a key that already exists, and skips null string and
     * explode_flag values, so those cells keep whatever the new row started with.
     */
    public static long insert(Realm realm, DBWorkStatusAkiko object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy
                && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null
                && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            // Already in this Realm: its row index is returned and nothing is written.
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(DBWorkStatusAkiko.class);
        // The native pointer is taken once so every column write below can use Table's static
        // native setters.
        long tableNativePtr = table.getNativePtr();
        DBWorkStatusAkikoColumnInfo columnInfo = (DBWorkStatusAkikoColumnInfo) realm.schema.getColumnInfo(DBWorkStatusAkiko.class);
        long pkColumnIndex = table.getPrimaryKey();
        String primaryKeyValue = ((DBWorkStatusAkikoRealmProxyInterface) object).realmGet$identity_name();
        long rowIndex;
        if (primaryKeyValue == null) {
            rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
        } else {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
        }
        // No row with this key: a new row is created with it. A found row means a duplicate key,
        // which is rejected with a duplicate-key exception.
        if (rowIndex == -1L) {
            rowIndex = OsObject.createRowWithPrimaryKey(realm.sharedRealm, table, primaryKeyValue);
        } else {
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        // Records this object's row index in the caller's cache.
        cache.put(object, rowIndex);
        // Primitive booleans are written unconditionally since they cannot be null.
        Table.nativeSetBoolean(tableNativePtr, columnInfo.seamless_onIndex, rowIndex, ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$seamless_on(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.hdr_onIndex, rowIndex, ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$hdr_on(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.night_scene_onIndex, rowIndex, ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$night_scene_on(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.protect_offset_onIndex, rowIndex, ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$protect_offset_on(), false);
        String realmGet$player_save_data_string = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$player_save_data_string();
        // A null string is skipped rather than written as null, leaving the freshly created cell
        // as it was made. Example: a null work_type leaves that cell untouched, where
        // insertOrUpdate would call nativeSetNull.
        if (realmGet$player_save_data_string != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.player_save_data_stringIndex, rowIndex, realmGet$player_save_data_string, false);
        }
        String realmGet$work_type = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$work_type();
        if (realmGet$work_type != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.work_typeIndex, rowIndex, realmGet$work_type, false);
        }
        Table.nativeSetBoolean(tableNativePtr, columnInfo.has_track_look_atIndex, rowIndex, ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$has_track_look_at(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.has_handle_highlightIndex, rowIndex, ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$has_handle_highlight(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.has_loaded_highlight_pointIndex, rowIndex, ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$has_loaded_highlight_point(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.has_optimize_protect_offsetIndex, rowIndex, ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$has_optimize_protect_offset(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.has_judge_stab_typeIndex, rowIndex, ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$has_judge_stab_type(), false);
        String realmGet$direct_detect_json = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$direct_detect_json();
        if (realmGet$direct_detect_json != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.direct_detect_jsonIndex, rowIndex, realmGet$direct_detect_json, false);
        }
        String realmGet$export_json = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$export_json();
        if (realmGet$export_json != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.export_jsonIndex, rowIndex, realmGet$export_json, false);
        }
        String realmGet$target_trace_json = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$target_trace_json();
        if (realmGet$target_trace_json != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.target_trace_jsonIndex, rowIndex, realmGet$target_trace_json, false);
        }
        String realmGet$object_selected_boom_segments = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$object_selected_boom_segments();
        if (realmGet$object_selected_boom_segments != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.object_selected_boom_segmentsIndex, rowIndex, realmGet$object_selected_boom_segments, false);
        }
        String realmGet$direct_track_json = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$direct_track_json();
        if (realmGet$direct_track_json != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.direct_track_jsonIndex, rowIndex, realmGet$direct_track_json, false);
        }
        String realmGet$bullet_time_json = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$bullet_time_json();
        if (realmGet$bullet_time_json != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.bullet_time_jsonIndex, rowIndex, realmGet$bullet_time_json, false);
        }
        String realmGet$jump_planet_json = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$jump_planet_json();
        if (realmGet$jump_planet_json != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.jump_planet_jsonIndex, rowIndex, realmGet$jump_planet_json, false);
        }
        String realmGet$running_planet_json = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$running_planet_json();
        if (realmGet$running_planet_json != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.running_planet_jsonIndex, rowIndex, realmGet$running_planet_json, false);
        }
        String realmGet$rolling_json = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$rolling_json();
        if (realmGet$rolling_json != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.rolling_jsonIndex, rowIndex, realmGet$rolling_json, false);
        }
        String realmGet$time_shift_selected_segments = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$time_shift_selected_segments();
        if (realmGet$time_shift_selected_segments != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.time_shift_selected_segmentsIndex, rowIndex, realmGet$time_shift_selected_segments, false);
        }
        String realmGet$dolly_zoom_result = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$dolly_zoom_result();
        if (realmGet$dolly_zoom_result != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.dolly_zoom_resultIndex, rowIndex, realmGet$dolly_zoom_result, false);
        }
        String realmGet$ai_export_json = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$ai_export_json();
        if (realmGet$ai_export_json != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.ai_export_jsonIndex, rowIndex, realmGet$ai_export_json, false);
        }
        String realmGet$identify_result = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$identify_result();
        if (realmGet$identify_result != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.identify_resultIndex, rowIndex, realmGet$identify_result, false);
        }
        String realmGet$identify_version = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$identify_version();
        if (realmGet$identify_version != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.identify_versionIndex, rowIndex, realmGet$identify_version, false);
        }
        // Only a non-null explode_flag is written; it is unboxed into the native call.
        Boolean realmGet$explode_flag = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$explode_flag();
        if (realmGet$explode_flag != null) {
            Table.nativeSetBoolean(tableNativePtr, columnInfo.explode_flagIndex, rowIndex, realmGet$explode_flag, false);
        }
        String realmGet$skeleton_json = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$skeleton_json();
        if (realmGet$skeleton_json != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.skeleton_jsonIndex, rowIndex, realmGet$skeleton_json, false);
        }
        // Returns the index of the row just created.
        return rowIndex;
    }

    /**
     * Bulk form of insert: resolves table, pointer, column info and key column once, then applies
     * the same per-object rules, passing over any object already in cache so a repeated element is
     * written only once.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(DBWorkStatusAkiko.class);
        long tableNativePtr = table.getNativePtr();
        DBWorkStatusAkikoColumnInfo columnInfo = (DBWorkStatusAkikoColumnInfo) realm.schema.getColumnInfo(DBWorkStatusAkiko.class);
        long pkColumnIndex = table.getPrimaryKey();
        DBWorkStatusAkiko object = null;
        // Each element must be a DBWorkStatusAkiko or the cast below throws ClassCastException.
        while (objects.hasNext()) {
            object = (DBWorkStatusAkiko) objects.next();
            // Objects already in cache were handled earlier in this call or by the caller and get
            // no duplicate-key check.
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy
                        && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null
                        && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    // A managed object of this Realm only has its existing row index recorded
                    // before moving to the next element.
                    cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                String primaryKeyValue = ((DBWorkStatusAkikoRealmProxyInterface) object).realmGet$identity_name();
                long rowIndex;
                if (primaryKeyValue == null) {
                    rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
                } else {
                    rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
                }
                if (rowIndex == -1L) {
                    rowIndex = OsObject.createRowWithPrimaryKey(realm.sharedRealm, table, primaryKeyValue);
                } else {
                    // A duplicate key stops the whole batch at this object; earlier elements have
                    // already been written.
                    Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
                }
                // Recorded before the columns are filled, so a later occurrence of the same object
                // in the iterator is skipped.
                cache.put(object, rowIndex);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.seamless_onIndex, rowIndex, ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$seamless_on(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.hdr_onIndex, rowIndex, ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$hdr_on(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.night_scene_onIndex, rowIndex, ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$night_scene_on(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.protect_offset_onIndex, rowIndex, ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$protect_offset_on(), false);
                String realmGet$player_save_data_string = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$player_save_data_string();
                // As in single insert, a null string leaves the new row's cell as created.
                if (realmGet$player_save_data_string != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.player_save_data_stringIndex, rowIndex, realmGet$player_save_data_string, false);
                }
                String realmGet$work_type = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$work_type();
                if (realmGet$work_type != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.work_typeIndex, rowIndex, realmGet$work_type, false);
                }
                Table.nativeSetBoolean(tableNativePtr, columnInfo.has_track_look_atIndex, rowIndex, ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$has_track_look_at(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.has_handle_highlightIndex, rowIndex, ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$has_handle_highlight(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.has_loaded_highlight_pointIndex, rowIndex, ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$has_loaded_highlight_point(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.has_optimize_protect_offsetIndex, rowIndex, ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$has_optimize_protect_offset(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.has_judge_stab_typeIndex, rowIndex, ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$has_judge_stab_type(), false);
                String realmGet$direct_detect_json = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$direct_detect_json();
                if (realmGet$direct_detect_json != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.direct_detect_jsonIndex, rowIndex, realmGet$direct_detect_json, false);
                }
                String realmGet$export_json = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$export_json();
                if (realmGet$export_json != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.export_jsonIndex, rowIndex, realmGet$export_json, false);
                }
                String realmGet$target_trace_json = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$target_trace_json();
                if (realmGet$target_trace_json != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.target_trace_jsonIndex, rowIndex, realmGet$target_trace_json, false);
                }
                String realmGet$object_selected_boom_segments = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$object_selected_boom_segments();
                if (realmGet$object_selected_boom_segments != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.object_selected_boom_segmentsIndex, rowIndex, realmGet$object_selected_boom_segments, false);
                }
                String realmGet$direct_track_json = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$direct_track_json();
                if (realmGet$direct_track_json != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.direct_track_jsonIndex, rowIndex, realmGet$direct_track_json, false);
                }
                String realmGet$bullet_time_json = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$bullet_time_json();
                if (realmGet$bullet_time_json != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.bullet_time_jsonIndex, rowIndex, realmGet$bullet_time_json, false);
                }
                String realmGet$jump_planet_json = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$jump_planet_json();
                if (realmGet$jump_planet_json != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.jump_planet_jsonIndex, rowIndex, realmGet$jump_planet_json, false);
                }
                String realmGet$running_planet_json = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$running_planet_json();
                if (realmGet$running_planet_json != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.running_planet_jsonIndex, rowIndex, realmGet$running_planet_json, false);
                }
                String realmGet$rolling_json = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$rolling_json();
                if (realmGet$rolling_json != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.rolling_jsonIndex, rowIndex, realmGet$rolling_json, false);
                }
                String realmGet$time_shift_selected_segments = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$time_shift_selected_segments();
                if (realmGet$time_shift_selected_segments != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.time_shift_selected_segmentsIndex, rowIndex, realmGet$time_shift_selected_segments, false);
                }
                String realmGet$dolly_zoom_result = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$dolly_zoom_result();
                if (realmGet$dolly_zoom_result != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.dolly_zoom_resultIndex, rowIndex, realmGet$dolly_zoom_result, false);
                }
                String realmGet$ai_export_json = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$ai_export_json();
                if (realmGet$ai_export_json != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.ai_export_jsonIndex, rowIndex, realmGet$ai_export_json, false);
                }
                String realmGet$identify_result = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$identify_result();
                if (realmGet$identify_result != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.identify_resultIndex, rowIndex, realmGet$identify_result, false);
                }
                String realmGet$identify_version = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$identify_version();
                if (realmGet$identify_version != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.identify_versionIndex, rowIndex, realmGet$identify_version, false);
                }
                // A null explode_flag is skipped, not cleared.
                Boolean realmGet$explode_flag = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$explode_flag();
                if (realmGet$explode_flag != null) {
                    Table.nativeSetBoolean(tableNativePtr, columnInfo.explode_flagIndex, rowIndex, realmGet$explode_flag, false);
                }
                String realmGet$skeleton_json = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$skeleton_json();
                if (realmGet$skeleton_json != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.skeleton_jsonIndex, rowIndex, realmGet$skeleton_json, false);
                }
            }
        }
    }

    /**
     * Like insert, but a row with the same key is reused instead of rejected, and every non-key
     * column is written, nulls included through nativeSetNull, so the row ends up matching the
     * object. Example: an existing row with work_type "a" and an object with work_type null ends
     * with a null work_type.
     */
    public static long insertOrUpdate(Realm realm, DBWorkStatusAkiko object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy
                && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null
                && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            // Already in this Realm: its row index is returned and nothing is written.
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(DBWorkStatusAkiko.class);
        long tableNativePtr = table.getNativePtr();
        DBWorkStatusAkikoColumnInfo columnInfo = (DBWorkStatusAkikoColumnInfo) realm.schema.getColumnInfo(DBWorkStatusAkiko.class);
        long pkColumnIndex = table.getPrimaryKey();
        String primaryKeyValue = ((DBWorkStatusAkikoRealmProxyInterface) object).realmGet$identity_name();
        long rowIndex;
        if (primaryKeyValue == null) {
            rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
        } else {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
        }
        // A row is created only when missing; an existing row keeps its index and is overwritten
        // below.
        if (rowIndex == -1L) {
            rowIndex = OsObject.createRowWithPrimaryKey(realm.sharedRealm, table, primaryKeyValue);
        }
        // The cache gets the row index whether the row was found or created.
        cache.put(object, rowIndex);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.seamless_onIndex, rowIndex, ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$seamless_on(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.hdr_onIndex, rowIndex, ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$hdr_on(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.night_scene_onIndex, rowIndex, ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$night_scene_on(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.protect_offset_onIndex, rowIndex, ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$protect_offset_on(), false);
        String realmGet$player_save_data_string = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$player_save_data_string();
        if (realmGet$player_save_data_string != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.player_save_data_stringIndex, rowIndex, realmGet$player_save_data_string, false);
        } else {
            // An explicit null write is needed because the row may already hold an older value
            // that must be cleared.
            Table.nativeSetNull(tableNativePtr, columnInfo.player_save_data_stringIndex, rowIndex, false);
        }
        String realmGet$work_type = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$work_type();
        if (realmGet$work_type != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.work_typeIndex, rowIndex, realmGet$work_type, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.work_typeIndex, rowIndex, false);
        }
        Table.nativeSetBoolean(tableNativePtr, columnInfo.has_track_look_atIndex, rowIndex, ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$has_track_look_at(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.has_handle_highlightIndex, rowIndex, ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$has_handle_highlight(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.has_loaded_highlight_pointIndex, rowIndex, ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$has_loaded_highlight_point(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.has_optimize_protect_offsetIndex, rowIndex, ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$has_optimize_protect_offset(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.has_judge_stab_typeIndex, rowIndex, ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$has_judge_stab_type(), false);
        String realmGet$direct_detect_json = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$direct_detect_json();
        if (realmGet$direct_detect_json != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.direct_detect_jsonIndex, rowIndex, realmGet$direct_detect_json, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.direct_detect_jsonIndex, rowIndex, false);
        }
        String realmGet$export_json = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$export_json();
        if (realmGet$export_json != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.export_jsonIndex, rowIndex, realmGet$export_json, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.export_jsonIndex, rowIndex, false);
        }
        String realmGet$target_trace_json = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$target_trace_json();
        if (realmGet$target_trace_json != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.target_trace_jsonIndex, rowIndex, realmGet$target_trace_json, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.target_trace_jsonIndex, rowIndex, false);
        }
        String realmGet$object_selected_boom_segments = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$object_selected_boom_segments();
        if (realmGet$object_selected_boom_segments != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.object_selected_boom_segmentsIndex, rowIndex, realmGet$object_selected_boom_segments, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.object_selected_boom_segmentsIndex, rowIndex, false);
        }
        String realmGet$direct_track_json = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$direct_track_json();
        if (realmGet$direct_track_json != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.direct_track_jsonIndex, rowIndex, realmGet$direct_track_json, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.direct_track_jsonIndex, rowIndex, false);
        }
        String realmGet$bullet_time_json = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$bullet_time_json();
        if (realmGet$bullet_time_json != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.bullet_time_jsonIndex, rowIndex, realmGet$bullet_time_json, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.bullet_time_jsonIndex, rowIndex, false);
        }
        String realmGet$jump_planet_json = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$jump_planet_json();
        if (realmGet$jump_planet_json != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.jump_planet_jsonIndex, rowIndex, realmGet$jump_planet_json, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.jump_planet_jsonIndex, rowIndex, false);
        }
        String realmGet$running_planet_json = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$running_planet_json();
        if (realmGet$running_planet_json != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.running_planet_jsonIndex, rowIndex, realmGet$running_planet_json, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.running_planet_jsonIndex, rowIndex, false);
        }
        String realmGet$rolling_json = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$rolling_json();
        if (realmGet$rolling_json != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.rolling_jsonIndex, rowIndex, realmGet$rolling_json, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.rolling_jsonIndex, rowIndex, false);
        }
        String realmGet$time_shift_selected_segments = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$time_shift_selected_segments();
        if (realmGet$time_shift_selected_segments != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.time_shift_selected_segmentsIndex, rowIndex, realmGet$time_shift_selected_segments, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.time_shift_selected_segmentsIndex, rowIndex, false);
        }
        String realmGet$dolly_zoom_result = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$dolly_zoom_result();
        if (realmGet$dolly_zoom_result != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.dolly_zoom_resultIndex, rowIndex, realmGet$dolly_zoom_result, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.dolly_zoom_resultIndex, rowIndex, false);
        }
        String realmGet$ai_export_json = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$ai_export_json();
        if (realmGet$ai_export_json != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.ai_export_jsonIndex, rowIndex, realmGet$ai_export_json, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.ai_export_jsonIndex, rowIndex, false);
        }
        String realmGet$identify_result = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$identify_result();
        if (realmGet$identify_result != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.identify_resultIndex, rowIndex, realmGet$identify_result, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.identify_resultIndex, rowIndex, false);
        }
        String realmGet$identify_version = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$identify_version();
        if (realmGet$identify_version != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.identify_versionIndex, rowIndex, realmGet$identify_version, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.identify_versionIndex, rowIndex, false);
        }
        Boolean realmGet$explode_flag = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$explode_flag();
        if (realmGet$explode_flag != null) {
            Table.nativeSetBoolean(tableNativePtr, columnInfo.explode_flagIndex, rowIndex, realmGet$explode_flag, false);
        } else {
            // A null explode_flag clears the cell too, so an older true or false does not survive.
            Table.nativeSetNull(tableNativePtr, columnInfo.explode_flagIndex, rowIndex, false);
        }
        String realmGet$skeleton_json = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$skeleton_json();
        if (realmGet$skeleton_json != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.skeleton_jsonIndex, rowIndex, realmGet$skeleton_json, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.skeleton_jsonIndex, rowIndex, false);
        }
        // Returns the found or newly created row index.
        return rowIndex;
    }

    /**
     * Bulk insertOrUpdate: the same per-object rules as the single form, with table lookups made
     * once and objects already in cache passed over. Two distinct objects with the same key both
     * land on the same row, the later one's values winning.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(DBWorkStatusAkiko.class);
        long tableNativePtr = table.getNativePtr();
        DBWorkStatusAkikoColumnInfo columnInfo = (DBWorkStatusAkikoColumnInfo) realm.schema.getColumnInfo(DBWorkStatusAkiko.class);
        long pkColumnIndex = table.getPrimaryKey();
        DBWorkStatusAkiko object = null;
        while (objects.hasNext()) {
            object = (DBWorkStatusAkiko) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy
                        && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null
                        && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    // Managed objects of this Realm only have their row index recorded.
                    cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                String primaryKeyValue = ((DBWorkStatusAkikoRealmProxyInterface) object).realmGet$identity_name();
                long rowIndex;
                if (primaryKeyValue == null) {
                    rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
                } else {
                    rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
                }
                // Unlike bulk insert, a found row is not an error; it is reused.
                if (rowIndex == -1L) {
                    rowIndex = OsObject.createRowWithPrimaryKey(realm.sharedRealm, table, primaryKeyValue);
                }
                cache.put(object, rowIndex);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.seamless_onIndex, rowIndex, ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$seamless_on(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.hdr_onIndex, rowIndex, ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$hdr_on(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.night_scene_onIndex, rowIndex, ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$night_scene_on(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.protect_offset_onIndex, rowIndex, ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$protect_offset_on(), false);
                String realmGet$player_save_data_string = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$player_save_data_string();
                if (realmGet$player_save_data_string != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.player_save_data_stringIndex, rowIndex, realmGet$player_save_data_string, false);
                } else {
                    // Clearing matters here because the row may already have been written by an
                    // earlier element of this same batch.
                    Table.nativeSetNull(tableNativePtr, columnInfo.player_save_data_stringIndex, rowIndex, false);
                }
                String realmGet$work_type = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$work_type();
                if (realmGet$work_type != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.work_typeIndex, rowIndex, realmGet$work_type, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.work_typeIndex, rowIndex, false);
                }
                Table.nativeSetBoolean(tableNativePtr, columnInfo.has_track_look_atIndex, rowIndex, ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$has_track_look_at(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.has_handle_highlightIndex, rowIndex, ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$has_handle_highlight(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.has_loaded_highlight_pointIndex, rowIndex, ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$has_loaded_highlight_point(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.has_optimize_protect_offsetIndex, rowIndex, ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$has_optimize_protect_offset(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.has_judge_stab_typeIndex, rowIndex, ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$has_judge_stab_type(), false);
                String realmGet$direct_detect_json = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$direct_detect_json();
                if (realmGet$direct_detect_json != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.direct_detect_jsonIndex, rowIndex, realmGet$direct_detect_json, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.direct_detect_jsonIndex, rowIndex, false);
                }
                String realmGet$export_json = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$export_json();
                if (realmGet$export_json != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.export_jsonIndex, rowIndex, realmGet$export_json, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.export_jsonIndex, rowIndex, false);
                }
                String realmGet$target_trace_json = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$target_trace_json();
                if (realmGet$target_trace_json != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.target_trace_jsonIndex, rowIndex, realmGet$target_trace_json, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.target_trace_jsonIndex, rowIndex, false);
                }
                String realmGet$object_selected_boom_segments = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$object_selected_boom_segments();
                if (realmGet$object_selected_boom_segments != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.object_selected_boom_segmentsIndex, rowIndex, realmGet$object_selected_boom_segments, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.object_selected_boom_segmentsIndex, rowIndex, false);
                }
                String realmGet$direct_track_json = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$direct_track_json();
                if (realmGet$direct_track_json != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.direct_track_jsonIndex, rowIndex, realmGet$direct_track_json, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.direct_track_jsonIndex, rowIndex, false);
                }
                String realmGet$bullet_time_json = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$bullet_time_json();
                if (realmGet$bullet_time_json != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.bullet_time_jsonIndex, rowIndex, realmGet$bullet_time_json, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.bullet_time_jsonIndex, rowIndex, false);
                }
                String realmGet$jump_planet_json = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$jump_planet_json();
                if (realmGet$jump_planet_json != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.jump_planet_jsonIndex, rowIndex, realmGet$jump_planet_json, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.jump_planet_jsonIndex, rowIndex, false);
                }
                String realmGet$running_planet_json = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$running_planet_json();
                if (realmGet$running_planet_json != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.running_planet_jsonIndex, rowIndex, realmGet$running_planet_json, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.running_planet_jsonIndex, rowIndex, false);
                }
                String realmGet$rolling_json = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$rolling_json();
                if (realmGet$rolling_json != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.rolling_jsonIndex, rowIndex, realmGet$rolling_json, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.rolling_jsonIndex, rowIndex, false);
                }
                String realmGet$time_shift_selected_segments = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$time_shift_selected_segments();
                if (realmGet$time_shift_selected_segments != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.time_shift_selected_segmentsIndex, rowIndex, realmGet$time_shift_selected_segments, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.time_shift_selected_segmentsIndex, rowIndex, false);
                }
                String realmGet$dolly_zoom_result = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$dolly_zoom_result();
                if (realmGet$dolly_zoom_result != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.dolly_zoom_resultIndex, rowIndex, realmGet$dolly_zoom_result, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.dolly_zoom_resultIndex, rowIndex, false);
                }
                String realmGet$ai_export_json = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$ai_export_json();
                if (realmGet$ai_export_json != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.ai_export_jsonIndex, rowIndex, realmGet$ai_export_json, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.ai_export_jsonIndex, rowIndex, false);
                }
                String realmGet$identify_result = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$identify_result();
                if (realmGet$identify_result != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.identify_resultIndex, rowIndex, realmGet$identify_result, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.identify_resultIndex, rowIndex, false);
                }
                String realmGet$identify_version = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$identify_version();
                if (realmGet$identify_version != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.identify_versionIndex, rowIndex, realmGet$identify_version, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.identify_versionIndex, rowIndex, false);
                }
                Boolean realmGet$explode_flag = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$explode_flag();
                if (realmGet$explode_flag != null) {
                    Table.nativeSetBoolean(tableNativePtr, columnInfo.explode_flagIndex, rowIndex, realmGet$explode_flag, false);
                } else {
                    // explode_flag null clears the cell, as for the strings.
                    Table.nativeSetNull(tableNativePtr, columnInfo.explode_flagIndex, rowIndex, false);
                }
                String realmGet$skeleton_json = ((DBWorkStatusAkikoRealmProxyInterface)object).realmGet$skeleton_json();
                if (realmGet$skeleton_json != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.skeleton_jsonIndex, rowIndex, realmGet$skeleton_json, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.skeleton_jsonIndex, rowIndex, false);
                }
            }
        }
    }

    /**
     * Builds an unmanaged DBWorkStatusAkiko holding the values of a managed one. This class has no
     * links, so the depth arguments only decide whether a copy is made and whether a cached copy
     * is reused.
     */
    public static DBWorkStatusAkiko createDetachedCopy(DBWorkStatusAkiko realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // Past maxDepth, or with no object, null is returned. Example: currentDepth 2 with
        // maxDepth 1 returns null.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        // cache is keyed by the managed object and records the shallowest depth at which it was
        // copied.
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        DBWorkStatusAkiko unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new DBWorkStatusAkiko();
            // A first visit records the current depth as the minimum.
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                // Example: cached with minDepth 1 and now asked at depth 2, the cached copy is
                // returned as is; asked at depth 0, the same copy is refilled below.
                return (DBWorkStatusAkiko)cachedObject.object;
            }
            // A shallower visit refills the same unmanaged instance rather than making a new one,
            // so anything already holding it sees the fresh values.
            unmanagedObject = (DBWorkStatusAkiko)cachedObject.object;
            // Lowering minDepth records the shallowest visit for later lookups.
            cachedObject.minDepth = currentDepth;
        }
        ((DBWorkStatusAkikoRealmProxyInterface) unmanagedObject).realmSet$identity_name(((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmGet$identity_name());
        ((DBWorkStatusAkikoRealmProxyInterface) unmanagedObject).realmSet$seamless_on(((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmGet$seamless_on());
        ((DBWorkStatusAkikoRealmProxyInterface) unmanagedObject).realmSet$hdr_on(((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmGet$hdr_on());
        ((DBWorkStatusAkikoRealmProxyInterface) unmanagedObject).realmSet$night_scene_on(((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmGet$night_scene_on());
        ((DBWorkStatusAkikoRealmProxyInterface) unmanagedObject).realmSet$protect_offset_on(((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmGet$protect_offset_on());
        ((DBWorkStatusAkikoRealmProxyInterface) unmanagedObject).realmSet$player_save_data_string(((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmGet$player_save_data_string());
        ((DBWorkStatusAkikoRealmProxyInterface) unmanagedObject).realmSet$work_type(((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmGet$work_type());
        ((DBWorkStatusAkikoRealmProxyInterface) unmanagedObject).realmSet$has_track_look_at(((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmGet$has_track_look_at());
        ((DBWorkStatusAkikoRealmProxyInterface) unmanagedObject).realmSet$has_handle_highlight(((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmGet$has_handle_highlight());
        ((DBWorkStatusAkikoRealmProxyInterface) unmanagedObject).realmSet$has_loaded_highlight_point(((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmGet$has_loaded_highlight_point());
        ((DBWorkStatusAkikoRealmProxyInterface) unmanagedObject).realmSet$has_optimize_protect_offset(((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmGet$has_optimize_protect_offset());
        ((DBWorkStatusAkikoRealmProxyInterface) unmanagedObject).realmSet$has_judge_stab_type(((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmGet$has_judge_stab_type());
        ((DBWorkStatusAkikoRealmProxyInterface) unmanagedObject).realmSet$direct_detect_json(((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmGet$direct_detect_json());
        ((DBWorkStatusAkikoRealmProxyInterface) unmanagedObject).realmSet$export_json(((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmGet$export_json());
        ((DBWorkStatusAkikoRealmProxyInterface) unmanagedObject).realmSet$target_trace_json(((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmGet$target_trace_json());
        ((DBWorkStatusAkikoRealmProxyInterface) unmanagedObject).realmSet$object_selected_boom_segments(((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmGet$object_selected_boom_segments());
        ((DBWorkStatusAkikoRealmProxyInterface) unmanagedObject).realmSet$direct_track_json(((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmGet$direct_track_json());
        ((DBWorkStatusAkikoRealmProxyInterface) unmanagedObject).realmSet$bullet_time_json(((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmGet$bullet_time_json());
        ((DBWorkStatusAkikoRealmProxyInterface) unmanagedObject).realmSet$jump_planet_json(((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmGet$jump_planet_json());
        ((DBWorkStatusAkikoRealmProxyInterface) unmanagedObject).realmSet$running_planet_json(((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmGet$running_planet_json());
        ((DBWorkStatusAkikoRealmProxyInterface) unmanagedObject).realmSet$rolling_json(((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmGet$rolling_json());
        ((DBWorkStatusAkikoRealmProxyInterface) unmanagedObject).realmSet$time_shift_selected_segments(((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmGet$time_shift_selected_segments());
        ((DBWorkStatusAkikoRealmProxyInterface) unmanagedObject).realmSet$dolly_zoom_result(((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmGet$dolly_zoom_result());
        ((DBWorkStatusAkikoRealmProxyInterface) unmanagedObject).realmSet$ai_export_json(((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmGet$ai_export_json());
        ((DBWorkStatusAkikoRealmProxyInterface) unmanagedObject).realmSet$identify_result(((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmGet$identify_result());
        ((DBWorkStatusAkikoRealmProxyInterface) unmanagedObject).realmSet$identify_version(((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmGet$identify_version());
        ((DBWorkStatusAkikoRealmProxyInterface) unmanagedObject).realmSet$explode_flag(((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmGet$explode_flag());
        ((DBWorkStatusAkikoRealmProxyInterface) unmanagedObject).realmSet$skeleton_json(((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmGet$skeleton_json());
        // All 28 fields were copied, identity_name included, because the target is a plain model
        // object and not a proxy whose key setter refuses changes.
        return unmanagedObject;
    }

    /**
     * Overwrites the 27 non-key fields of a managed row with the source's values, nulls included;
     * identity_name is left alone since the two objects were matched by it in copyOrUpdate. The
     * realm and cache arguments are not read here.
     */
    static DBWorkStatusAkiko update(Realm realm, DBWorkStatusAkiko realmObject, DBWorkStatusAkiko newObject, Map<RealmModel, RealmObjectProxy> cache) {
        ((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmSet$seamless_on(((DBWorkStatusAkikoRealmProxyInterface) newObject).realmGet$seamless_on());
        ((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmSet$hdr_on(((DBWorkStatusAkikoRealmProxyInterface) newObject).realmGet$hdr_on());
        ((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmSet$night_scene_on(((DBWorkStatusAkikoRealmProxyInterface) newObject).realmGet$night_scene_on());
        ((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmSet$protect_offset_on(((DBWorkStatusAkikoRealmProxyInterface) newObject).realmGet$protect_offset_on());
        ((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmSet$player_save_data_string(((DBWorkStatusAkikoRealmProxyInterface) newObject).realmGet$player_save_data_string());
        ((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmSet$work_type(((DBWorkStatusAkikoRealmProxyInterface) newObject).realmGet$work_type());
        ((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmSet$has_track_look_at(((DBWorkStatusAkikoRealmProxyInterface) newObject).realmGet$has_track_look_at());
        ((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmSet$has_handle_highlight(((DBWorkStatusAkikoRealmProxyInterface) newObject).realmGet$has_handle_highlight());
        ((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmSet$has_loaded_highlight_point(((DBWorkStatusAkikoRealmProxyInterface) newObject).realmGet$has_loaded_highlight_point());
        ((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmSet$has_optimize_protect_offset(((DBWorkStatusAkikoRealmProxyInterface) newObject).realmGet$has_optimize_protect_offset());
        ((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmSet$has_judge_stab_type(((DBWorkStatusAkikoRealmProxyInterface) newObject).realmGet$has_judge_stab_type());
        ((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmSet$direct_detect_json(((DBWorkStatusAkikoRealmProxyInterface) newObject).realmGet$direct_detect_json());
        ((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmSet$export_json(((DBWorkStatusAkikoRealmProxyInterface) newObject).realmGet$export_json());
        ((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmSet$target_trace_json(((DBWorkStatusAkikoRealmProxyInterface) newObject).realmGet$target_trace_json());
        ((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmSet$object_selected_boom_segments(((DBWorkStatusAkikoRealmProxyInterface) newObject).realmGet$object_selected_boom_segments());
        ((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmSet$direct_track_json(((DBWorkStatusAkikoRealmProxyInterface) newObject).realmGet$direct_track_json());
        ((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmSet$bullet_time_json(((DBWorkStatusAkikoRealmProxyInterface) newObject).realmGet$bullet_time_json());
        ((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmSet$jump_planet_json(((DBWorkStatusAkikoRealmProxyInterface) newObject).realmGet$jump_planet_json());
        ((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmSet$running_planet_json(((DBWorkStatusAkikoRealmProxyInterface) newObject).realmGet$running_planet_json());
        ((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmSet$rolling_json(((DBWorkStatusAkikoRealmProxyInterface) newObject).realmGet$rolling_json());
        ((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmSet$time_shift_selected_segments(((DBWorkStatusAkikoRealmProxyInterface) newObject).realmGet$time_shift_selected_segments());
        ((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmSet$dolly_zoom_result(((DBWorkStatusAkikoRealmProxyInterface) newObject).realmGet$dolly_zoom_result());
        ((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmSet$ai_export_json(((DBWorkStatusAkikoRealmProxyInterface) newObject).realmGet$ai_export_json());
        ((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmSet$identify_result(((DBWorkStatusAkikoRealmProxyInterface) newObject).realmGet$identify_result());
        ((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmSet$identify_version(((DBWorkStatusAkikoRealmProxyInterface) newObject).realmGet$identify_version());
        ((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmSet$explode_flag(((DBWorkStatusAkikoRealmProxyInterface) newObject).realmGet$explode_flag());
        ((DBWorkStatusAkikoRealmProxyInterface) realmObject).realmSet$skeleton_json(((DBWorkStatusAkikoRealmProxyInterface) newObject).realmGet$skeleton_json());
        // Returns the same managed object it was given, now holding the source's values.
        return realmObject;
    }

    /**
     * Returns Invalid object for an object that is no longer valid instead of reading its row.
     * Otherwise lists every field as {name:value} pairs joined by commas inside DBWorkStatusAkiko
     * = proxy[ ... ]; null strings and a null explode_flag print as the text null. Example start:
     * DBWorkStatusAkiko = proxy[{identity_name:null},{seamless_on:false},...
     */
    @Override
    public String toString() {
        // Checked first because every getter below would otherwise fail its own validity check on
        // an invalid object.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("DBWorkStatusAkiko = proxy[");
        stringBuilder.append("{identity_name:");
        // Each nullable getter is called twice, once for the test and once for the value, and each
        // call reads the row again.
        stringBuilder.append(realmGet$identity_name() != null ? realmGet$identity_name() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{seamless_on:");
        stringBuilder.append(realmGet$seamless_on());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{hdr_on:");
        stringBuilder.append(realmGet$hdr_on());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{night_scene_on:");
        stringBuilder.append(realmGet$night_scene_on());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{protect_offset_on:");
        stringBuilder.append(realmGet$protect_offset_on());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{player_save_data_string:");
        stringBuilder.append(realmGet$player_save_data_string() != null ? realmGet$player_save_data_string() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{work_type:");
        stringBuilder.append(realmGet$work_type() != null ? realmGet$work_type() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{has_track_look_at:");
        stringBuilder.append(realmGet$has_track_look_at());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{has_handle_highlight:");
        stringBuilder.append(realmGet$has_handle_highlight());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{has_loaded_highlight_point:");
        stringBuilder.append(realmGet$has_loaded_highlight_point());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{has_optimize_protect_offset:");
        stringBuilder.append(realmGet$has_optimize_protect_offset());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{has_judge_stab_type:");
        stringBuilder.append(realmGet$has_judge_stab_type());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{direct_detect_json:");
        stringBuilder.append(realmGet$direct_detect_json() != null ? realmGet$direct_detect_json() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{export_json:");
        stringBuilder.append(realmGet$export_json() != null ? realmGet$export_json() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{target_trace_json:");
        stringBuilder.append(realmGet$target_trace_json() != null ? realmGet$target_trace_json() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{object_selected_boom_segments:");
        stringBuilder.append(realmGet$object_selected_boom_segments() != null ? realmGet$object_selected_boom_segments() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{direct_track_json:");
        stringBuilder.append(realmGet$direct_track_json() != null ? realmGet$direct_track_json() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{bullet_time_json:");
        stringBuilder.append(realmGet$bullet_time_json() != null ? realmGet$bullet_time_json() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{jump_planet_json:");
        stringBuilder.append(realmGet$jump_planet_json() != null ? realmGet$jump_planet_json() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{running_planet_json:");
        stringBuilder.append(realmGet$running_planet_json() != null ? realmGet$running_planet_json() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{rolling_json:");
        stringBuilder.append(realmGet$rolling_json() != null ? realmGet$rolling_json() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{time_shift_selected_segments:");
        stringBuilder.append(realmGet$time_shift_selected_segments() != null ? realmGet$time_shift_selected_segments() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{dolly_zoom_result:");
        stringBuilder.append(realmGet$dolly_zoom_result() != null ? realmGet$dolly_zoom_result() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{ai_export_json:");
        stringBuilder.append(realmGet$ai_export_json() != null ? realmGet$ai_export_json() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{identify_result:");
        stringBuilder.append(realmGet$identify_result() != null ? realmGet$identify_result() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{identify_version:");
        stringBuilder.append(realmGet$identify_version() != null ? realmGet$identify_version() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{explode_flag:");
        // A non-null explode_flag prints as true or false through the boxed Boolean.
        stringBuilder.append(realmGet$explode_flag() != null ? realmGet$explode_flag() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{skeleton_json:");
        stringBuilder.append(realmGet$skeleton_json() != null ? realmGet$skeleton_json() : "null");
        stringBuilder.append("}");
        // Closes the bracket opened by the builder's initial text.
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * The copy and insert helpers read this to tell which Realm, if any, an object belongs to and
     * which row it sits in.
     */
    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Hashes identity, not contents: Realm file path, table name and row index, combined with the
     * usual 17 and 31 scheme so it agrees with equals. Two proxies for the same row of the same
     * file hash alike whatever their field values.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into 32 bits by XOR-ing its high half onto its low half
        // before the cast. Example: index 5 contributes 5, since its high half is 0.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they are the same class and point at the same row index of the
     * same table in the same Realm file; field values are not compared. A plain DBWorkStatusAkiko
     * is never equal to a proxy, because getClass must match exactly.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DBWorkStatusAkikoRealmProxy aDBWorkStatusAkiko = (DBWorkStatusAkikoRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aDBWorkStatusAkiko.proxyState.getRealm$realm().getPath();
        // Null-tolerant comparison: two null paths count as equal, one null as different.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aDBWorkStatusAkiko.proxyState.getRow$realm().getTable().getName();
        // The table name is compared the same null-tolerant way.
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // With path and table already equal, the row index pins down one row.
        if (proxyState.getRow$realm().getIndex() != aDBWorkStatusAkiko.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}
