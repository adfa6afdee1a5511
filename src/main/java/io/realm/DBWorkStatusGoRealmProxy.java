/*
 * Binds the DBWorkStatusGo model to the Realm table class_DBWorkStatusGo. The table has 21
 * columns: one string primary key, five non-null booleans, fourteen nullable strings and one
 * nullable boolean. A managed instance reads and writes its row through two things: the column
 * indexes held in DBWorkStatusGoColumnInfo, and the realm and row held in ProxyState.
 * realm$injectObjectContext fills both from BaseRealm.objectContext, so a caller must set that
 * context before constructing a proxy and clear it afterwards. The static methods do the rest:
 * register and check the schema, build rows from org.json objects or an Android JsonReader stream,
 * copy or update unmanaged objects into a Realm, bulk write through native table calls, and make
 * detached copies. Equality and hashing rest on realm path, table name and row index, never on
 * field values.
 */
package io.realm;

import android.annotation.TargetApi;
import android.util.JsonReader;
import android.util.JsonToken;

import com.melsatra.insta360.editor.single.model.dbdata.DBWorkStatusGo;

import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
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
 * Extends the model so that a managed row can be handed out wherever a DBWorkStatusGo is expected.
 * Property access goes through the realmGet$/realmSet$ pairs of DBWorkStatusGoRealmProxyInterface,
 * which read and write the backing row instead of Java fields. The static helpers further down
 * also cast plain, unmanaged instances to that interface.
 */
public class DBWorkStatusGoRealmProxy extends DBWorkStatusGo
        implements RealmObjectProxy, DBWorkStatusGoRealmProxyInterface {

    /**
     * Holds one column index per model field, so the accessors never resolve a column by name at
     * call time. The first constructor reads the indexes from a live table. The second copies them
     * from another instance, so both instances answer every lookup with the same column.
     */
    static final class DBWorkStatusGoColumnInfo extends ColumnInfo {
        /**
         * Column of the string primary key. Besides serving the accessors, validateTable compares
         * it with table.getPrimaryKey() to detect a file whose key was put on a different column.
         */
        long identity_nameIndex;
        long seamless_onIndex;
        long hdr_onIndex;
        long night_scene_onIndex;
        /**
         * Like the other string indexes below, this names a nullable STRING column. Its setters
         * map a null value to setNull, and the insert helpers skip or clear it when the value is
         * null.
         */
        long player_save_data_stringIndex;
        long work_typeIndex;
        long has_track_look_atIndex;
        long has_judge_stab_typeIndex;
        long direct_detect_jsonIndex;
        long export_jsonIndex;
        long target_trace_jsonIndex;
        long object_selected_boom_segmentsIndex;
        long direct_track_jsonIndex;
        long bullet_time_jsonIndex;
        long jump_planet_jsonIndex;
        long running_planet_jsonIndex;
        long rolling_jsonIndex;
        long ai_export_jsonIndex;
        long identify_resultIndex;
        long identify_versionIndex;
        /**
         * Index of the only boolean column that may hold null. The getter tests isNull at this
         * index before reading, and the setters route a null Boolean to setNull.
         */
        long explode_flagIndex;

        /**
         * Resolves each index by name and type through addColumnDetails. The 21 passed to super
         * must equal the number of fields added below. It is also the exact column count
         * validateTable demands, so adding a model field means changing this constructor, the copy
         * method, FIELD_NAMES, createRealmObjectSchema and validateTable together.
         */
        DBWorkStatusGoColumnInfo(SharedRealm sharedRealm, Table table) {
            super(21);
            this.identity_nameIndex = this.addColumnDetails(table, "identity_name", RealmFieldType.STRING);
            this.seamless_onIndex = this.addColumnDetails(table, "seamless_on", RealmFieldType.BOOLEAN);
            this.hdr_onIndex = this.addColumnDetails(table, "hdr_on", RealmFieldType.BOOLEAN);
            this.night_scene_onIndex = this.addColumnDetails(table, "night_scene_on", RealmFieldType.BOOLEAN);
            this.player_save_data_stringIndex = this.addColumnDetails(table, "player_save_data_string", RealmFieldType.STRING);
            this.work_typeIndex = this.addColumnDetails(table, "work_type", RealmFieldType.STRING);
            this.has_track_look_atIndex = this.addColumnDetails(table, "has_track_look_at", RealmFieldType.BOOLEAN);
            this.has_judge_stab_typeIndex = this.addColumnDetails(table, "has_judge_stab_type", RealmFieldType.BOOLEAN);
            this.direct_detect_jsonIndex = this.addColumnDetails(table, "direct_detect_json", RealmFieldType.STRING);
            this.export_jsonIndex = this.addColumnDetails(table, "export_json", RealmFieldType.STRING);
            this.target_trace_jsonIndex = this.addColumnDetails(table, "target_trace_json", RealmFieldType.STRING);
            this.object_selected_boom_segmentsIndex = this.addColumnDetails(table, "object_selected_boom_segments", RealmFieldType.STRING);
            this.direct_track_jsonIndex = this.addColumnDetails(table, "direct_track_json", RealmFieldType.STRING);
            this.bullet_time_jsonIndex = this.addColumnDetails(table, "bullet_time_json", RealmFieldType.STRING);
            this.jump_planet_jsonIndex = this.addColumnDetails(table, "jump_planet_json", RealmFieldType.STRING);
            this.running_planet_jsonIndex = this.addColumnDetails(table, "running_planet_json", RealmFieldType.STRING);
            this.rolling_jsonIndex = this.addColumnDetails(table, "rolling_json", RealmFieldType.STRING);
            this.ai_export_jsonIndex = this.addColumnDetails(table, "ai_export_json", RealmFieldType.STRING);
            this.identify_resultIndex = this.addColumnDetails(table, "identify_result", RealmFieldType.STRING);
            this.identify_versionIndex = this.addColumnDetails(table, "identify_version", RealmFieldType.STRING);
            this.explode_flagIndex = this.addColumnDetails(table, "explode_flag", RealmFieldType.BOOLEAN);
        }

        /**
         * Copy constructor reached only from copy(boolean). The super call carries the mutability
         * flag, and copy(src, this) then transfers all 21 indexes. Until that call the new
         * instance's long fields are still 0, which would point every accessor at the first
         * column.
         */
        DBWorkStatusGoColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        /**
         * Returns a new instance rather than this. A caller asking for a copy with a different
         * mutability therefore gets an independent object, and later changes to its indexes do not
         * reach the source.
         */
        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new DBWorkStatusGoColumnInfo(this, mutable);
        }

        /**
         * Both arguments are cast to DBWorkStatusGoColumnInfo, so passing column info that belongs
         * to another model class throws ClassCastException. Every index field has to be listed in
         * this method; one left out keeps whatever value dst already had.
         */
        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final DBWorkStatusGoColumnInfo src = (DBWorkStatusGoColumnInfo) rawSrc;
            final DBWorkStatusGoColumnInfo dst = (DBWorkStatusGoColumnInfo) rawDst;
            dst.identity_nameIndex = src.identity_nameIndex;
            dst.seamless_onIndex = src.seamless_onIndex;
            dst.hdr_onIndex = src.hdr_onIndex;
            dst.night_scene_onIndex = src.night_scene_onIndex;
            dst.player_save_data_stringIndex = src.player_save_data_stringIndex;
            dst.work_typeIndex = src.work_typeIndex;
            dst.has_track_look_atIndex = src.has_track_look_atIndex;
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
            dst.ai_export_jsonIndex = src.ai_export_jsonIndex;
            dst.identify_resultIndex = src.identify_resultIndex;
            dst.identify_versionIndex = src.identify_versionIndex;
            dst.explode_flagIndex = src.explode_flagIndex;
        }
    }

    /**
     * Assigned only in realm$injectObjectContext, together with proxyState. The accessors read it
     * without a null check, so a proxy whose context was never injected fails on its first
     * property access.
     */
    private DBWorkStatusGoColumnInfo columnInfo;
    /**
     * Carries the owning Realm, the backing Row, the accept-default flag, the excluded field names
     * and the construction flag. The setters branch on the construction flag to decide between the
     * table-level default write and the row-level write.
     */
    private ProxyState<DBWorkStatusGo> proxyState;
    /**
     * Field names in schema order, returned by getFieldNames. The static initializer wraps the
     * list as unmodifiable, so the single shared instance cannot be reordered or extended by any
     * caller.
     */
    private static final List<String> FIELD_NAMES;
    static {
        // Names are added in the same order as the column info constructor and
        // createRealmObjectSchema, giving 21 entries. Keeping the three orders aligned makes the
        // name list match the column layout that validateTable checks.
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("identity_name");
        fieldNames.add("seamless_on");
        fieldNames.add("hdr_on");
        fieldNames.add("night_scene_on");
        fieldNames.add("player_save_data_string");
        fieldNames.add("work_type");
        fieldNames.add("has_track_look_at");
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
        fieldNames.add("ai_export_json");
        fieldNames.add("identify_result");
        fieldNames.add("identify_version");
        fieldNames.add("explode_flag");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * proxyState must already be non-null when this body runs, since the field has no initializer;
     * realm$injectObjectContext provides it. The callers in this class put realm, row and column
     * info into BaseRealm.objectContext just before calling new and clear it in a finally block.
     * Marking construction finished here means that later setter calls take the row-level path,
     * while setter calls made before this point take the under-construction branch.
     */
    DBWorkStatusGoRealmProxy() {
        proxyState.setConstructionFinished();
    }

    /**
     * Binds this proxy to the row described by the per-thread object context. It is idempotent:
     * once proxyState exists, later calls leave the bound realm and row unchanged.
     */
    @Override
    public void realm$injectObjectContext() {
        // The early return keeps a second injection from replacing a proxyState that already
        // points at a row, which would silently rebind the object to whatever row the context
        // holds at that moment.
        if (this.proxyState != null) {
            return;
        }
        // Reads the thread-local context. copyOrUpdate and createOrUpdateUsingJsonObject fill it
        // with objectContext.set immediately before new and clear it in finally. A proxy built
        // outside such a window would take whatever the context holds at that time.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        // The cast assumes the context carries this model's column info. Both callers in this file
        // pass realm.schema.getColumnInfo(DBWorkStatusGo.class), which satisfies it.
        this.columnInfo = (DBWorkStatusGoColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<DBWorkStatusGo>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        // This flag governs setter calls made while the object is under construction: true lets
        // them write defaults into the row, false discards them. Both lookup paths in this file
        // pass false, so a found row keeps its stored values until the explicit setters run after
        // construction.
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        // Names of fields the caller asked to leave out. Both lookup paths in this file pass an
        // empty list, and createOrUpdateUsingJsonObject also passes an empty list to
        // createObjectInternal.
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    /**
     * Reads the primary key straight from the row on every call, with no Java-side copy. A value
     * read earlier can therefore differ from the current one only if the row itself changed.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$identity_name() {
        // The Realm is checked before the row is touched. Every getter and every post-construction
        // setter below starts the same way, so a closed or unusable Realm surfaces as an exception
        // instead of a read from a detached row.
        proxyState.getRealm$realm().checkIfValid();
        // validateTable requires the key column to be nullable, so this can return null.
        // copyOrUpdate and the insert helpers handle that case by searching with findFirstNull.
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.identity_nameIndex);
    }

    /**
     * Setter for the primary key. It never writes: the key is fixed when the row is created or
     * found, before this object exists.
     */
    @Override
    public void realmSet$identity_name(String value) {
        // While construction is still open, an assignment to the key is dropped without error. Any
        // value assigned to the key during construction therefore has no effect on the row.
        if (proxyState.isUnderConstruction()) {
            // default value of the primary key is always ignored.
            return;
        }

        // After construction the validity check runs first. A call on a closed Realm therefore
        // reports that condition rather than the primary-key error below. In every other case the
        // call throws, even when value equals the key already stored.
        proxyState.getRealm$realm().checkIfValid();
        // Primary Key
        throw new RealmException("Primary key field 'identity_name' cannot be changed after object was created.");
    }

    /**
     * Getter for a required boolean column. validateTable rejects the file if this column is
     * nullable, so getBoolean is read without an isNull check.
     */
    @Override
    @SuppressWarnings("cast")
    public boolean realmGet$seamless_on() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.seamless_onIndex);
    }

    /**
     * Setter for seamless_on, with two paths chosen by the construction flag. The branch taken
     * decides both how the value is written and whether a closed Realm is detected.
     */
    @Override
    public void realmSet$seamless_on(boolean value) {
        // Under construction, the value is written only when the context accepts defaults;
        // otherwise it is dropped and the row keeps the value it was created with. Both lookup
        // paths here pass false, so assignments made while constructing a proxy for a found row
        // are ignored.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            // The default write goes through the Table with the row's index and a trailing true.
            // The settled path below instead writes through the Row and has no such flag. No
            // validity check is made on this branch.
            row.getTable().setBoolean(columnInfo.seamless_onIndex, row.getIndex(), value, true);
            return;
        }
        // Settled path: the Realm is validated before the write. copy, update and the JSON loaders
        // all reach this branch, because their setter calls come after the constructor has marked
        // construction finished.
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.seamless_onIndex, value);
    }

    /**
     * Reads hdr_on, also validated as non-nullable. The explicit boolean cast changes nothing,
     * since getBoolean already returns a primitive.
     */
    @Override
    @SuppressWarnings("cast")
    public boolean realmGet$hdr_on() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.hdr_onIndex);
    }

    /**
     * Same two-path rule as seamless_on, for hdr_on. Before construction finishes, the
     * accept-default flag decides between a table write and no write at all. After it finishes,
     * the Realm is validated and the row is written directly.
     */
    @Override
    public void realmSet$hdr_on(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            // Default-value write for hdr_on, addressed by column index and row index on the row's
            // table rather than through the Row accessor.
            row.getTable().setBoolean(columnInfo.hdr_onIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.hdr_onIndex, value);
    }

    /**
     * Required boolean column. toString appends this value directly, since it cannot be null.
     */
    @Override
    @SuppressWarnings("cast")
    public boolean realmGet$night_scene_on() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.night_scene_onIndex);
    }

    /**
     * night_scene_on follows the boolean setter pattern. A primitive parameter cannot be null, so
     * unlike the string setters there is no setNull branch.
     */
    @Override
    public void realmSet$night_scene_on(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            // Default-value write for night_scene_on. It is reached only when the object is under
            // construction and the context accepts defaults.
            row.getTable().setBoolean(columnInfo.night_scene_onIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.night_scene_onIndex, value);
    }

    /**
     * Getter for a nullable string column. It returns null when the cell holds null, and
     * createDetachedCopy, copy and update pass that null on unchanged.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$player_save_data_string() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.player_save_data_stringIndex);
    }

    /**
     * String setter. In both the construction path and the settled path a null value becomes
     * setNull instead of setString, so the cell ends up null rather than holding an empty or
     * placeholder string.
     */
    @Override
    public void realmSet$player_save_data_string(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            // Null check inside the default-value path. The table-level setNull also takes the
            // trailing true that marks this write as a default.
            if (value == null) {
                row.getTable().setNull(columnInfo.player_save_data_stringIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.player_save_data_stringIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        // Settled-path null handling. The column was validated as nullable, so setNull on the Row
        // is accepted here.
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.player_save_data_stringIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.player_save_data_stringIndex, value);
    }

    /**
     * work_type is a nullable string column. The getter returns null when nothing has been stored,
     * and toString prints the text null in that case.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$work_type() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.work_typeIndex);
    }

    /**
     * Setter for work_type, using the nullable-string pattern. Under construction it honours the
     * accept-default flag; afterwards it validates the Realm and writes or clears the cell.
     */
    @Override
    public void realmSet$work_type(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            // A null work_type during construction becomes a table-level null marked as a default,
            // and a non-null one becomes a table-level string write.
            if (value == null) {
                row.getTable().setNull(columnInfo.work_typeIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.work_typeIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.work_typeIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.work_typeIndex, value);
    }

    /**
     * Getter for the required boolean has_track_look_at. The JSON loaders reject null for this
     * field, so it never needs a Boolean form.
     */
    @Override
    @SuppressWarnings("cast")
    public boolean realmGet$has_track_look_at() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.has_track_look_atIndex);
    }

    /**
     * Setter for has_track_look_at, using the primitive boolean pattern. There is no null branch,
     * and the only choice is between the default write and the row write.
     */
    @Override
    public void realmSet$has_track_look_at(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.has_track_look_atIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.has_track_look_atIndex, value);
    }

    /**
     * Required boolean read straight from the row. The insert helpers copy this value
     * unconditionally, because a primitive always has a value.
     */
    @Override
    @SuppressWarnings("cast")
    public boolean realmGet$has_judge_stab_type() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.has_judge_stab_typeIndex);
    }

    /**
     * Setter for has_judge_stab_type, with the same two-branch rule. A write before construction
     * ends is kept only when the context accepts defaults.
     */
    @Override
    public void realmSet$has_judge_stab_type(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.has_judge_stab_typeIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.has_judge_stab_typeIndex, value);
    }

    /**
     * Nullable string getter for direct_detect_json. The value comes back exactly as stored, and
     * nothing here parses or checks it.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$direct_detect_json() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.direct_detect_jsonIndex);
    }

    /**
     * Setter for direct_detect_json. null clears the cell through setNull and any other string
     * replaces it; the two construction states differ only in whether Table or Row performs the
     * write.
     */
    @Override
    public void realmSet$direct_detect_json(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.direct_detect_jsonIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.direct_detect_jsonIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.direct_detect_jsonIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.direct_detect_jsonIndex, value);
    }

    /**
     * Getter for the nullable column export_json. The validity check comes first, so reading after
     * the Realm is closed throws instead of returning stale text.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$export_json() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.export_jsonIndex);
    }

    /**
     * Setter for export_json. It writes nothing during construction unless defaults are accepted,
     * which matters because both lookup paths in this file pass false.
     */
    @Override
    public void realmSet$export_json(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.export_jsonIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.export_jsonIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.export_jsonIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.export_jsonIndex, value);
    }

    /**
     * Nullable string getter for target_trace_json. Any text the caller stored is returned
     * unchanged, with no length or format rules applied.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$target_trace_json() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.target_trace_jsonIndex);
    }

    /**
     * Setter for target_trace_json, using the same null-to-setNull mapping as the other string
     * fields.
     */
    @Override
    public void realmSet$target_trace_json(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.target_trace_jsonIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.target_trace_jsonIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.target_trace_jsonIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.target_trace_jsonIndex, value);
    }

    /**
     * Getter for object_selected_boom_segments, stored as a single nullable string rather than a
     * list column.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$object_selected_boom_segments() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.object_selected_boom_segmentsIndex);
    }

    /**
     * Setter for object_selected_boom_segments. A null value empties the cell, and any string,
     * including an empty one, is stored as given.
     */
    @Override
    public void realmSet$object_selected_boom_segments(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.object_selected_boom_segmentsIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.object_selected_boom_segmentsIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.object_selected_boom_segmentsIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.object_selected_boom_segmentsIndex, value);
    }

    /**
     * Nullable string getter for direct_track_json. Callers must handle null, because no default
     * is supplied for a row whose cell is empty.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$direct_track_json() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.direct_track_jsonIndex);
    }

    /**
     * Setter for direct_track_json. The settled branch checks validity before choosing between
     * setNull and setString.
     */
    @Override
    public void realmSet$direct_track_json(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.direct_track_jsonIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.direct_track_jsonIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.direct_track_jsonIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.direct_track_jsonIndex, value);
    }

    /**
     * Getter for bullet_time_json, read from the nullable STRING column that validateTable checks.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$bullet_time_json() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.bullet_time_jsonIndex);
    }

    /**
     * Setter for bullet_time_json. On the construction path both null and non-null values carry
     * the trailing true of a default write.
     */
    @Override
    public void realmSet$bullet_time_json(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.bullet_time_jsonIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.bullet_time_jsonIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.bullet_time_jsonIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.bullet_time_jsonIndex, value);
    }

    /**
     * Nullable string getter for jump_planet_json. The value is returned as stored, with nothing
     * parsed.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$jump_planet_json() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.jump_planet_jsonIndex);
    }

    /**
     * Setter for jump_planet_json. Once the object is constructed, every call validates the Realm
     * before it writes.
     */
    @Override
    public void realmSet$jump_planet_json(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.jump_planet_jsonIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.jump_planet_jsonIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.jump_planet_jsonIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.jump_planet_jsonIndex, value);
    }

    /**
     * Getter for running_planet_json. It can return null, which the insert helpers treat as "skip"
     * in insert and as "clear" in insertOrUpdate.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$running_planet_json() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.running_planet_jsonIndex);
    }

    /**
     * Setter for running_planet_json. It has the same structure as the other string setters,
     * addressed by running_planet_jsonIndex.
     */
    @Override
    public void realmSet$running_planet_json(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.running_planet_jsonIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.running_planet_jsonIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.running_planet_jsonIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.running_planet_jsonIndex, value);
    }

    /**
     * Getter for rolling_json, read from a nullable string column.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$rolling_json() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.rolling_jsonIndex);
    }

    /**
     * Setter for rolling_json. Passing null removes a previously stored value instead of leaving
     * it in place.
     */
    @Override
    public void realmSet$rolling_json(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.rolling_jsonIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.rolling_jsonIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.rolling_jsonIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.rolling_jsonIndex, value);
    }

    /**
     * Getter for ai_export_json. It reads the nullable column at ai_export_jsonIndex after the
     * validity check.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$ai_export_json() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.ai_export_jsonIndex);
    }

    /**
     * Setter for ai_export_json, using the nullable-string pattern: null clears the cell and
     * anything else overwrites it.
     */
    @Override
    public void realmSet$ai_export_json(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.ai_export_jsonIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.ai_export_jsonIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.ai_export_jsonIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.ai_export_jsonIndex, value);
    }

    /**
     * Nullable string getter for identify_result. It returns the text held in the row, or null.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$identify_result() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.identify_resultIndex);
    }

    /**
     * Setter for identify_result. During construction without accept-default, the value is
     * discarded and the row is left untouched.
     */
    @Override
    public void realmSet$identify_result(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.identify_resultIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.identify_resultIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.identify_resultIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.identify_resultIndex, value);
    }

    /**
     * Getter for identify_version. Its column is validated as a nullable STRING in the same way as
     * identify_result.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$identify_version() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.identify_versionIndex);
    }

    /**
     * Setter for identify_version. It writes only through the Table before construction finishes
     * and only through the Row afterwards.
     */
    @Override
    public void realmSet$identify_version(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.identify_versionIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.identify_versionIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.identify_versionIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.identify_versionIndex, value);
    }

    /**
     * Getter returning a boxed Boolean. It is the only boolean accessor that can yield null.
     */
    @Override
    @SuppressWarnings("cast")
    public Boolean realmGet$explode_flag() {
        proxyState.getRealm$realm().checkIfValid();
        // Unlike the five primitive boolean columns, explode_flag was validated as nullable. A
        // null cell is therefore reported as null rather than read as false.
        if (proxyState.getRow$realm().isNull(columnInfo.explode_flagIndex)) {
            return null;
        }
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.explode_flagIndex);
    }

    /**
     * Setter taking a boxed Boolean, so null is a legal argument. The JSON loaders pass null here
     * when the JSON value is null.
     */
    @Override
    public void realmSet$explode_flag(Boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            // The null test must come before the setBoolean call, because passing a null Boolean
            // where a primitive is expected would unbox it and throw NullPointerException.
            if (value == null) {
                row.getTable().setNull(columnInfo.explode_flagIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setBoolean(columnInfo.explode_flagIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        // Settled-path null branch for explode_flag. It clears the cell, so later reads through
        // the getter return null.
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.explode_flagIndex);
            return;
        }
        proxyState.getRow$realm().setBoolean(columnInfo.explode_flagIndex, value);
    }

    /**
     * Registers the model in the Realm schema. When DBWorkStatusGo is already present, the
     * existing entry is returned unchanged, so repeated calls never add the 21 fields twice.
     */
    public static RealmObjectSchema createRealmObjectSchema(RealmSchema realmSchema) {
        if (realmSchema.contains("DBWorkStatusGo")) {
            return realmSchema.get("DBWorkStatusGo");
        }
        RealmObjectSchema realmObjectSchema = realmSchema.create("DBWorkStatusGo");
        // The three flags mark primary key, search index and required. They are consistent with
        // validateTable, which expects identity_name to be the key, to be indexed and to be
        // nullable.
        realmObjectSchema.add("identity_name", RealmFieldType.STRING, true, true, false);
        // The five primitive booleans carry only the last flag. This matches validateTable
        // rejecting any of them when their column is nullable.
        realmObjectSchema.add("seamless_on", RealmFieldType.BOOLEAN, false, false, true);
        realmObjectSchema.add("hdr_on", RealmFieldType.BOOLEAN, false, false, true);
        realmObjectSchema.add("night_scene_on", RealmFieldType.BOOLEAN, false, false, true);
        // Strings other than the key carry no flags, leaving them optional; validateTable requires
        // these columns to be nullable.
        realmObjectSchema.add("player_save_data_string", RealmFieldType.STRING, false, false, false);
        realmObjectSchema.add("work_type", RealmFieldType.STRING, false, false, false);
        realmObjectSchema.add("has_track_look_at", RealmFieldType.BOOLEAN, false, false, true);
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
        realmObjectSchema.add("ai_export_json", RealmFieldType.STRING, false, false, false);
        realmObjectSchema.add("identify_result", RealmFieldType.STRING, false, false, false);
        realmObjectSchema.add("identify_version", RealmFieldType.STRING, false, false, false);
        // explode_flag is the only boolean with all three flags false, because its model type is a
        // boxed Boolean that may hold null.
        realmObjectSchema.add("explode_flag", RealmFieldType.BOOLEAN, false, false, false);
        return realmObjectSchema;
    }

    /**
     * Checks an existing Realm file against this model and returns the column info for it. The
     * checks run in a fixed order: table exists, column count, primary key, then each field for
     * presence, type and nullability, with a search index also required for identity_name. The
     * first mismatch throws RealmMigrationNeededException carrying the file path.
     */
    public static DBWorkStatusGoColumnInfo validateTable(SharedRealm sharedRealm, boolean allowExtraColumns) {
        // A missing table means the file has never stored this class, so the method throws before
        // trying to read column details.
        if (!sharedRealm.hasTable("class_DBWorkStatusGo")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "The 'DBWorkStatusGo' class is missing from the schema for this Realm.");
        }
        Table table = sharedRealm.getTable("class_DBWorkStatusGo");
        final long columnCount = table.getColumnCount();
        // Example: a table with 20 columns always throws. With 23 columns and allowExtraColumns
        // true, the surplus is only logged at debug level and validation continues. With 23
        // columns and the flag false, it throws.
        if (columnCount != 21) {
            if (columnCount < 21) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count is less than expected - expected 21 but was " + columnCount);
            }
            if (allowExtraColumns) {
                RealmLog.debug("Field count is more than expected - expected 21 but was %1$d", columnCount);
            } else {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count is more than expected - expected 21 but was " + columnCount);
            }
        }
        // Maps every present column name to its type, extra columns included, so that the
        // per-field checks can test presence and type by name without caring about position.
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        for (long i = 0; i < columnCount; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Built before the per-field checks, so the nullability and index tests below can address
        // columns through the indexes it resolved.
        final DBWorkStatusGoColumnInfo columnInfo = new DBWorkStatusGoColumnInfo(sharedRealm, table);

        // The primary-key checks come before any per-field check. A file with no key, or with the
        // key on another column, therefore fails here even if all 21 columns are otherwise
        // correct.
        if (!table.hasPrimaryKey()) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Primary key not defined for field 'identity_name' in existing Realm file. @PrimaryKey was added.");
        } else {
            // Compares the table's key column with the index found for identity_name. On a
            // mismatch the message names the column currently holding the key.
            if (table.getPrimaryKey() != columnInfo.identity_nameIndex) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Primary Key annotation definition was changed, from field " + table.getColumnName(table.getPrimaryKey()) + " to field identity_name");
            }
        }

        if (!columnTypes.containsKey("identity_name")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'identity_name' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        // Presence is not enough; the column must also be STRING, since the key is found with
        // findFirstString and set from String values.
        if (columnTypes.get("identity_name") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'identity_name' in existing Realm file.");
        }
        // The key column has to accept null. Several lookups in this file use findFirstNull when
        // the key value is null.
        if (!table.isColumnNullable(columnInfo.identity_nameIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "@PrimaryKey field 'identity_name' does not support null values in the existing Realm file. Migrate using RealmObjectSchema.setNullable(), or mark the field as @Required.");
        }
        // The key also needs a search index. The index is located by name through getColumnIndex
        // rather than through columnInfo.
        if (!table.hasSearchIndex(table.getColumnIndex("identity_name"))) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Index not defined for field 'identity_name' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        // Checks for seamless_on in order: the column exists, has type BOOLEAN, and is not
        // nullable. The same three checks apply to each of the other primitive boolean fields
        // below.
        if (!columnTypes.containsKey("seamless_on")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'seamless_on' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("seamless_on") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'boolean' for field 'seamless_on' in existing Realm file.");
        }
        // Rejecting a nullable column here ensures the getter's plain getBoolean never meets a
        // null cell for this field.
        if (table.isColumnNullable(columnInfo.seamless_onIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'seamless_on' does support null values in the existing Realm file. Use corresponding boxed type for field 'seamless_on' or migrate using RealmObjectSchema.setNullable().");
        }
        // hdr_on goes through the same three required-boolean checks as seamless_on.
        if (!columnTypes.containsKey("hdr_on")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'hdr_on' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("hdr_on") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'boolean' for field 'hdr_on' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.hdr_onIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'hdr_on' does support null values in the existing Realm file. Use corresponding boxed type for field 'hdr_on' or migrate using RealmObjectSchema.setNullable().");
        }
        // night_scene_on: must exist, must be BOOLEAN, and must not be nullable.
        if (!columnTypes.containsKey("night_scene_on")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'night_scene_on' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("night_scene_on") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'boolean' for field 'night_scene_on' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.night_scene_onIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'night_scene_on' does support null values in the existing Realm file. Use corresponding boxed type for field 'night_scene_on' or migrate using RealmObjectSchema.setNullable().");
        }
        // String fields are checked the other way round: the column must exist, have type STRING,
        // and be nullable, because the setters and insert helpers may write null.
        if (!columnTypes.containsKey("player_save_data_string")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'player_save_data_string' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("player_save_data_string") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'player_save_data_string' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.player_save_data_stringIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'player_save_data_string' is required. Either set @Required to field 'player_save_data_string' or migrate using RealmObjectSchema.setNullable().");
        }
        // work_type must be a nullable STRING column, like player_save_data_string above.
        if (!columnTypes.containsKey("work_type")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'work_type' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("work_type") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'work_type' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.work_typeIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'work_type' is required. Either set @Required to field 'work_type' or migrate using RealmObjectSchema.setNullable().");
        }
        // has_track_look_at is a required boolean, so a nullable column fails here.
        if (!columnTypes.containsKey("has_track_look_at")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'has_track_look_at' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("has_track_look_at") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'boolean' for field 'has_track_look_at' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.has_track_look_atIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'has_track_look_at' does support null values in the existing Realm file. Use corresponding boxed type for field 'has_track_look_at' or migrate using RealmObjectSchema.setNullable().");
        }
        // has_judge_stab_type is validated exactly like the other primitive booleans.
        if (!columnTypes.containsKey("has_judge_stab_type")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'has_judge_stab_type' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("has_judge_stab_type") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'boolean' for field 'has_judge_stab_type' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.has_judge_stab_typeIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'has_judge_stab_type' does support null values in the existing Realm file. Use corresponding boxed type for field 'has_judge_stab_type' or migrate using RealmObjectSchema.setNullable().");
        }
        // The eleven string columns from here down to identify_version each get the
        // nullable-STRING treatment.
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
        // explode_flag must be BOOLEAN like the primitives but, unlike them, must be nullable. A
        // non-nullable column would be unable to hold the null the boxed setter can write.
        if (!columnTypes.containsKey("explode_flag")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'explode_flag' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("explode_flag") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'Boolean' for field 'explode_flag' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.explode_flagIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'explode_flag' does not support null values in the existing Realm file. Either set @Required, use the primitive type for field 'explode_flag' or migrate using RealmObjectSchema.setNullable().");
        }
        // Only reached when every check passes. The returned info carries indexes resolved from
        // this file's table, so the accessors address the right columns even when extra columns
        // are present.
        return columnInfo;
    }

    /**
     * Returns the shared unmodifiable list built in the static initializer, in schema order.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Internal table name: the model's simple class name with the class_ prefix, the same string
     * validateTable looks up.
     */
    public static String getTableName() {
        return "class_DBWorkStatusGo";
    }

    /**
     * Creates a managed object from a JSONObject, or with update true reuses the row whose key
     * matches. Keys absent from the JSON leave the field unchanged, while an explicit null clears
     * a nullable field and throws for a primitive boolean. Example:
     * {"identity_name":"a","hdr_on":true} with update true and an existing row "a" changes only
     * hdr_on on that row.
     */
    @SuppressWarnings("cast")
    public static DBWorkStatusGo createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // An empty exclusion list means no field is skipped when createObjectInternal builds a new
        // row below.
        final List<String> excludeFields = Collections.emptyList();
        DBWorkStatusGoRealmProxy obj = null;
        // The lookup runs only when updating. Without update, the method always creates a new row,
        // and a duplicate key is left for createObjectInternal to handle.
        if (update) {
            Table table = realm.getTable(DBWorkStatusGo.class);
            final long pkColumnIndex = table.getPrimaryKey();
            long rowIndex = Table.NO_MATCH;
            // isNull is true both for an explicit JSON null and for an absent key. In update mode
            // an object without identity_name therefore searches for the row whose key is null,
            // and updates that row if one exists.
            if (json.isNull("identity_name")) {
                rowIndex = table.findFirstNull(pkColumnIndex);
            } else {
                rowIndex = table.findFirstString(pkColumnIndex, json.getString("identity_name"));
            }
            // A match is wrapped in a new proxy by filling the thread-local context just before
            // the constructor, which picks up row, realm and column info through
            // realm$injectObjectContext.
            if (rowIndex != Table.NO_MATCH) {
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                try {
                    // Passing false for accept-default means that any setter calls made while this
                    // proxy is constructed are dropped, so the found row's stored values survive
                    // until the explicit setters below run.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.schema.getColumnInfo(DBWorkStatusGo.class), false, Collections.<String> emptyList());
                    obj = new io.realm.DBWorkStatusGoRealmProxy();
                } finally {
                    // Clearing in finally keeps the context from leaking to the next proxy
                    // constructed on this thread, even if construction throws.
                    objectContext.clear();
                }
            }
        }
        // Reached when not updating, or when no row matched. A new row needs the key to be present
        // in the JSON, though its value may be null.
        if (obj == null) {
            if (json.has("identity_name")) {
                if (json.isNull("identity_name")) {
                    // A JSON null key creates a row whose key is null. The true argument lets
                    // setter calls made while the new proxy is constructed write their defaults.
                    obj = (io.realm.DBWorkStatusGoRealmProxy) realm.createObjectInternal(DBWorkStatusGo.class, null, true, excludeFields);
                } else {
                    obj = (io.realm.DBWorkStatusGoRealmProxy) realm.createObjectInternal(DBWorkStatusGo.class, json.getString("identity_name"), true, excludeFields);
                }
            } else {
                // With update true and no matching row, an object without the key also ends here,
                // because the null-key lookup above found nothing.
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'identity_name'.");
            }
        }
        // Primitive boolean fields accept only a real value. Setters earlier in this method have
        // already written their fields to the row when a later null throws.
        if (json.has("seamless_on")) {
            if (json.isNull("seamless_on")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'seamless_on' to null.");
            } else {
                ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$seamless_on((boolean) json.getBoolean("seamless_on"));
            }
        }
        if (json.has("hdr_on")) {
            if (json.isNull("hdr_on")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'hdr_on' to null.");
            } else {
                ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$hdr_on((boolean) json.getBoolean("hdr_on"));
            }
        }
        if (json.has("night_scene_on")) {
            if (json.isNull("night_scene_on")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'night_scene_on' to null.");
            } else {
                ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$night_scene_on((boolean) json.getBoolean("night_scene_on"));
            }
        }
        // String fields accept null, which clears the cell. getString on a non-string JSON value
        // coerces it to text, so a number 5 is stored as "5".
        if (json.has("player_save_data_string")) {
            if (json.isNull("player_save_data_string")) {
                ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$player_save_data_string(null);
            } else {
                ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$player_save_data_string((String) json.getString("player_save_data_string"));
            }
        }
        if (json.has("work_type")) {
            if (json.isNull("work_type")) {
                ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$work_type(null);
            } else {
                ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$work_type((String) json.getString("work_type"));
            }
        }
        if (json.has("has_track_look_at")) {
            if (json.isNull("has_track_look_at")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'has_track_look_at' to null.");
            } else {
                ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$has_track_look_at((boolean) json.getBoolean("has_track_look_at"));
            }
        }
        if (json.has("has_judge_stab_type")) {
            if (json.isNull("has_judge_stab_type")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'has_judge_stab_type' to null.");
            } else {
                ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$has_judge_stab_type((boolean) json.getBoolean("has_judge_stab_type"));
            }
        }
        if (json.has("direct_detect_json")) {
            if (json.isNull("direct_detect_json")) {
                ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$direct_detect_json(null);
            } else {
                ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$direct_detect_json((String) json.getString("direct_detect_json"));
            }
        }
        if (json.has("export_json")) {
            if (json.isNull("export_json")) {
                ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$export_json(null);
            } else {
                ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$export_json((String) json.getString("export_json"));
            }
        }
        if (json.has("target_trace_json")) {
            if (json.isNull("target_trace_json")) {
                ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$target_trace_json(null);
            } else {
                ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$target_trace_json((String) json.getString("target_trace_json"));
            }
        }
        if (json.has("object_selected_boom_segments")) {
            if (json.isNull("object_selected_boom_segments")) {
                ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$object_selected_boom_segments(null);
            } else {
                ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$object_selected_boom_segments((String) json.getString("object_selected_boom_segments"));
            }
        }
        if (json.has("direct_track_json")) {
            if (json.isNull("direct_track_json")) {
                ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$direct_track_json(null);
            } else {
                ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$direct_track_json((String) json.getString("direct_track_json"));
            }
        }
        if (json.has("bullet_time_json")) {
            if (json.isNull("bullet_time_json")) {
                ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$bullet_time_json(null);
            } else {
                ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$bullet_time_json((String) json.getString("bullet_time_json"));
            }
        }
        if (json.has("jump_planet_json")) {
            if (json.isNull("jump_planet_json")) {
                ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$jump_planet_json(null);
            } else {
                ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$jump_planet_json((String) json.getString("jump_planet_json"));
            }
        }
        if (json.has("running_planet_json")) {
            if (json.isNull("running_planet_json")) {
                ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$running_planet_json(null);
            } else {
                ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$running_planet_json((String) json.getString("running_planet_json"));
            }
        }
        if (json.has("rolling_json")) {
            if (json.isNull("rolling_json")) {
                ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$rolling_json(null);
            } else {
                ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$rolling_json((String) json.getString("rolling_json"));
            }
        }
        if (json.has("ai_export_json")) {
            if (json.isNull("ai_export_json")) {
                ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$ai_export_json(null);
            } else {
                ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$ai_export_json((String) json.getString("ai_export_json"));
            }
        }
        if (json.has("identify_result")) {
            if (json.isNull("identify_result")) {
                ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$identify_result(null);
            } else {
                ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$identify_result((String) json.getString("identify_result"));
            }
        }
        if (json.has("identify_version")) {
            if (json.isNull("identify_version")) {
                ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$identify_version(null);
            } else {
                ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$identify_version((String) json.getString("identify_version"));
            }
        }
        // explode_flag is the one boolean where a JSON null is allowed; it becomes a null cell
        // instead of an exception.
        if (json.has("explode_flag")) {
            if (json.isNull("explode_flag")) {
                ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$explode_flag(null);
            } else {
                ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$explode_flag((boolean) json.getBoolean("explode_flag"));
            }
        }
        // Returns the managed proxy, either the reused row or the newly created one.
        return obj;
    }

    /**
     * Streams one JSON object into an unmanaged model, then copies it into the Realm.
     * TargetApi(11) reflects that android.util.JsonReader first appeared at API level 11. Unlike
     * the JSONObject path, this one never updates an existing row; it always goes through
     * copyToRealm.
     */
    @SuppressWarnings("cast")
    @TargetApi(11)
    public static DBWorkStatusGo createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // A plain model instance, not a proxy, so the setters below act on the object's own Java
        // fields until copyToRealm runs.
        final DBWorkStatusGo obj = new DBWorkStatusGo();
        // The reader must be positioned at the start of an object; beginObject throws otherwise.
        reader.beginObject();
        boolean jsonHasPrimaryKey = false;
        // Keys are handled in the order they appear, so for a key repeated in the stream the last
        // occurrence wins.
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("identity_name")) {
                // peek shows a null without consuming it. skipValue then advances past the null
                // token; without that, the next nextName call would fail on the unread value.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$identity_name(null);
                } else {
                    ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$identity_name((String) reader.nextString());
                }
                // Set for a null key too. A stream whose key value is null still passes the
                // presence check at the end.
                jsonHasPrimaryKey = true;
            } else if (name.equals("seamless_on")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    // The null token is consumed before throwing, leaving the reader just past it.
                    // Fields set earlier exist only on the unmanaged object, so nothing has been
                    // written to the Realm yet.
                    throw new IllegalArgumentException("Trying to set non-nullable field 'seamless_on' to null.");
                } else {
                    ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$seamless_on((boolean) reader.nextBoolean());
                }
            } else if (name.equals("hdr_on")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'hdr_on' to null.");
                } else {
                    ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$hdr_on((boolean) reader.nextBoolean());
                }
            } else if (name.equals("night_scene_on")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'night_scene_on' to null.");
                } else {
                    ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$night_scene_on((boolean) reader.nextBoolean());
                }
            } else if (name.equals("player_save_data_string")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$player_save_data_string(null);
                } else {
                    ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$player_save_data_string((String) reader.nextString());
                }
            } else if (name.equals("work_type")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$work_type(null);
                } else {
                    ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$work_type((String) reader.nextString());
                }
            } else if (name.equals("has_track_look_at")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'has_track_look_at' to null.");
                } else {
                    ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$has_track_look_at((boolean) reader.nextBoolean());
                }
            } else if (name.equals("has_judge_stab_type")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'has_judge_stab_type' to null.");
                } else {
                    ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$has_judge_stab_type((boolean) reader.nextBoolean());
                }
            } else if (name.equals("direct_detect_json")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$direct_detect_json(null);
                } else {
                    ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$direct_detect_json((String) reader.nextString());
                }
            } else if (name.equals("export_json")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$export_json(null);
                } else {
                    ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$export_json((String) reader.nextString());
                }
            } else if (name.equals("target_trace_json")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$target_trace_json(null);
                } else {
                    ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$target_trace_json((String) reader.nextString());
                }
            } else if (name.equals("object_selected_boom_segments")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$object_selected_boom_segments(null);
                } else {
                    ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$object_selected_boom_segments((String) reader.nextString());
                }
            } else if (name.equals("direct_track_json")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$direct_track_json(null);
                } else {
                    ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$direct_track_json((String) reader.nextString());
                }
            } else if (name.equals("bullet_time_json")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$bullet_time_json(null);
                } else {
                    ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$bullet_time_json((String) reader.nextString());
                }
            } else if (name.equals("jump_planet_json")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$jump_planet_json(null);
                } else {
                    ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$jump_planet_json((String) reader.nextString());
                }
            } else if (name.equals("running_planet_json")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$running_planet_json(null);
                } else {
                    ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$running_planet_json((String) reader.nextString());
                }
            } else if (name.equals("rolling_json")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$rolling_json(null);
                } else {
                    ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$rolling_json((String) reader.nextString());
                }
            } else if (name.equals("ai_export_json")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$ai_export_json(null);
                } else {
                    ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$ai_export_json((String) reader.nextString());
                }
            } else if (name.equals("identify_result")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$identify_result(null);
                } else {
                    ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$identify_result((String) reader.nextString());
                }
            } else if (name.equals("identify_version")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$identify_version(null);
                } else {
                    ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$identify_version((String) reader.nextString());
                }
            } else if (name.equals("explode_flag")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$explode_flag(null);
                } else {
                    ((DBWorkStatusGoRealmProxyInterface) obj).realmSet$explode_flag((boolean) reader.nextBoolean());
                }
            } else {
                // Unknown names are skipped together with their whole value, nested objects
                // included, so extra keys in the stream do not stop parsing.
                reader.skipValue();
            }
        }
        // Closes the object. The primary-key test below runs only after the entire object has been
        // read.
        reader.endObject();
        // Missing identity_name is detected only at the end, so every other field has already been
        // parsed into the unmanaged object when this throws.
        if (!jsonHasPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'identity_name'.");
        }
        // copyToRealm turns the filled unmanaged object into a managed one, and its result is
        // returned instead of obj.
        return realm.copyToRealm(obj);
    }

    /**
     * Copies an object into realm, or updates the row that already has the same key when update is
     * true. The cache maps source objects to managed results, so an object met twice in one call
     * is copied once.
     */
    public static DBWorkStatusGo copyOrUpdate(Realm realm, DBWorkStatusGo object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // A managed source from a Realm on a different thread is refused, because its getters
        // could not be read safely from this thread.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null) {
            if (((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().threadId != realm.threadId) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
            }
        }
        // A source already managed by a Realm with the same path is returned as is, with no copy
        // and no cache entry.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return object;
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // A source already processed during this call returns the managed result recorded for it.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (DBWorkStatusGo) cachedRealmObject;
        }
        DBWorkStatusGo realmObject = null;
        boolean canUpdate = update;
        // When updating, the primary key decides which row to reuse. A null key matches the first
        // row whose key cell is null.
        if (canUpdate) {
            Table table = realm.getTable(DBWorkStatusGo.class);
            final long pkColumnIndex = table.getPrimaryKey();
            long rowIndex = Table.NO_MATCH;
            Object primaryKeyValue = ((DBWorkStatusGoRealmProxyInterface) object).realmGet$identity_name();
            if (primaryKeyValue == null) {
                rowIndex = table.findFirstNull(pkColumnIndex);
            } else {
                rowIndex = table.findFirstString(pkColumnIndex, (String) primaryKeyValue);
            }
            if (rowIndex == Table.NO_MATCH) {
                // No row has this key, so the call falls back to copy, which creates a new row.
                canUpdate = false;
            } else {
                try {
                    // The found row is wrapped through the thread-local context with
                    // accept-default false, so setter calls during construction cannot overwrite
                    // its values before update writes them.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.schema.getColumnInfo(DBWorkStatusGo.class), false, Collections.<String> emptyList());
                    realmObject = new io.realm.DBWorkStatusGoRealmProxy();
                    // The source is cached as soon as the proxy exists, before update copies
                    // fields, so the mapping is already in place while the fields are written.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    objectContext.clear();
                }
            }
        }
        // update overwrites every non-key field of the found row. copy creates a row keyed by the
        // source's identity_name and fills it.
        return (canUpdate) ? update(realm, realmObject, object, cache) : copy(realm, object, update, cache);
    }

    /**
     * Creates a new managed row from newObject and copies all non-key fields into it. A cache hit
     * returns the earlier result instead of creating a second row.
     */
    public static DBWorkStatusGo copy(Realm realm, DBWorkStatusGo newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (DBWorkStatusGo) cachedRealmObject;
        }
        // The key is supplied at creation because the key setter rejects any change after
        // construction. The false argument means setter calls during construction leave the new
        // row's defaults in place.
        DBWorkStatusGo realmObject = realm.createObjectInternal(DBWorkStatusGo.class, ((DBWorkStatusGoRealmProxyInterface) newObject).realmGet$identity_name(), false, Collections.<String>emptyList());
        // Recorded before the fields are copied, so the mapping exists even if a later setter
        // throws.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        DBWorkStatusGoRealmProxyInterface realmObjectSource = (DBWorkStatusGoRealmProxyInterface) newObject;
        DBWorkStatusGoRealmProxyInterface realmObjectCopy = (DBWorkStatusGoRealmProxyInterface) realmObject;
        // Each field is read from the source through its interface getter and written through the
        // settled setter path. Nulls in string fields and explode_flag become null cells.
        realmObjectCopy.realmSet$seamless_on(realmObjectSource.realmGet$seamless_on());
        realmObjectCopy.realmSet$hdr_on(realmObjectSource.realmGet$hdr_on());
        realmObjectCopy.realmSet$night_scene_on(realmObjectSource.realmGet$night_scene_on());
        realmObjectCopy.realmSet$player_save_data_string(realmObjectSource.realmGet$player_save_data_string());
        realmObjectCopy.realmSet$work_type(realmObjectSource.realmGet$work_type());
        realmObjectCopy.realmSet$has_track_look_at(realmObjectSource.realmGet$has_track_look_at());
        realmObjectCopy.realmSet$has_judge_stab_type(realmObjectSource.realmGet$has_judge_stab_type());
        realmObjectCopy.realmSet$direct_detect_json(realmObjectSource.realmGet$direct_detect_json());
        realmObjectCopy.realmSet$export_json(realmObjectSource.realmGet$export_json());
        realmObjectCopy.realmSet$target_trace_json(realmObjectSource.realmGet$target_trace_json());
        realmObjectCopy.realmSet$object_selected_boom_segments(realmObjectSource.realmGet$object_selected_boom_segments());
        realmObjectCopy.realmSet$direct_track_json(realmObjectSource.realmGet$direct_track_json());
        realmObjectCopy.realmSet$bullet_time_json(realmObjectSource.realmGet$bullet_time_json());
        realmObjectCopy.realmSet$jump_planet_json(realmObjectSource.realmGet$jump_planet_json());
        realmObjectCopy.realmSet$running_planet_json(realmObjectSource.realmGet$running_planet_json());
        realmObjectCopy.realmSet$rolling_json(realmObjectSource.realmGet$rolling_json());
        realmObjectCopy.realmSet$ai_export_json(realmObjectSource.realmGet$ai_export_json());
        realmObjectCopy.realmSet$identify_result(realmObjectSource.realmGet$identify_result());
        realmObjectCopy.realmSet$identify_version(realmObjectSource.realmGet$identify_version());
        realmObjectCopy.realmSet$explode_flag(realmObjectSource.realmGet$explode_flag());
        return realmObject;
    }

    /**
     * Writes one object as a new row through native table calls and returns the row index. Unlike
     * insertOrUpdate, an existing key is an error, not a match.
     */
    public static long insert(Realm realm, DBWorkStatusGo object, Map<RealmModel, Long> cache) {
        // An object already managed by a Realm with the same path is not written again; its
        // current row index is returned.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(DBWorkStatusGo.class);
        // The native pointer and column indexes are fetched once and then used by the static
        // native setters, bypassing the proxy accessors and their validity checks.
        long tableNativePtr = table.getNativePtr();
        DBWorkStatusGoColumnInfo columnInfo = (DBWorkStatusGoColumnInfo) realm.schema.getColumnInfo(DBWorkStatusGo.class);
        long pkColumnIndex = table.getPrimaryKey();
        DBWorkStatusGoRealmProxyInterface objProxy = (DBWorkStatusGoRealmProxyInterface) object;
        String primaryKeyValue = objProxy.realmGet$identity_name();
        long rowIndex = Table.NO_MATCH;
        // A null key is looked up with nativeFindFirstNull, since a string search cannot match a
        // null cell.
        if (primaryKeyValue == null) {
            rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
        } else {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
        }
        if (rowIndex == Table.NO_MATCH) {
            // createRowWithPrimaryKey produces a row whose key is already set, which the key
            // setter could not do afterwards.
            rowIndex = OsObject.createRowWithPrimaryKey(realm.sharedRealm, table, primaryKeyValue);
        } else {
            // A row with the same key already exists, so the call throws and writes no field of
            // this object.
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        // The cache maps the source object to its new row index, so the caller can resolve this
        // object afterwards without another lookup.
        cache.put(object, rowIndex);
        // Primitive booleans are always written, since they always have a value. The trailing
        // false contrasts with the true passed by the proxy setters' default-value path.
        Table.nativeSetBoolean(tableNativePtr, columnInfo.seamless_onIndex, rowIndex, objProxy.realmGet$seamless_on(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.hdr_onIndex, rowIndex, objProxy.realmGet$hdr_on(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.night_scene_onIndex, rowIndex, objProxy.realmGet$night_scene_on(), false);
        String realmGet$player_save_data_string = objProxy.realmGet$player_save_data_string();
        // A null string is left unwritten. The row was created just above, so skipping it does not
        // leave an old value behind.
        if (realmGet$player_save_data_string != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.player_save_data_stringIndex, rowIndex, realmGet$player_save_data_string, false);
        }
        String realmGet$work_type = objProxy.realmGet$work_type();
        if (realmGet$work_type != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.work_typeIndex, rowIndex, realmGet$work_type, false);
        }
        Table.nativeSetBoolean(tableNativePtr, columnInfo.has_track_look_atIndex, rowIndex, objProxy.realmGet$has_track_look_at(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.has_judge_stab_typeIndex, rowIndex, objProxy.realmGet$has_judge_stab_type(), false);
        String realmGet$direct_detect_json = objProxy.realmGet$direct_detect_json();
        if (realmGet$direct_detect_json != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.direct_detect_jsonIndex, rowIndex, realmGet$direct_detect_json, false);
        }
        String realmGet$export_json = objProxy.realmGet$export_json();
        if (realmGet$export_json != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.export_jsonIndex, rowIndex, realmGet$export_json, false);
        }
        String realmGet$target_trace_json = objProxy.realmGet$target_trace_json();
        if (realmGet$target_trace_json != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.target_trace_jsonIndex, rowIndex, realmGet$target_trace_json, false);
        }
        String realmGet$object_selected_boom_segments = objProxy.realmGet$object_selected_boom_segments();
        if (realmGet$object_selected_boom_segments != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.object_selected_boom_segmentsIndex, rowIndex, realmGet$object_selected_boom_segments, false);
        }
        String realmGet$direct_track_json = objProxy.realmGet$direct_track_json();
        if (realmGet$direct_track_json != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.direct_track_jsonIndex, rowIndex, realmGet$direct_track_json, false);
        }
        String realmGet$bullet_time_json = objProxy.realmGet$bullet_time_json();
        if (realmGet$bullet_time_json != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.bullet_time_jsonIndex, rowIndex, realmGet$bullet_time_json, false);
        }
        String realmGet$jump_planet_json = objProxy.realmGet$jump_planet_json();
        if (realmGet$jump_planet_json != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.jump_planet_jsonIndex, rowIndex, realmGet$jump_planet_json, false);
        }
        String realmGet$running_planet_json = objProxy.realmGet$running_planet_json();
        if (realmGet$running_planet_json != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.running_planet_jsonIndex, rowIndex, realmGet$running_planet_json, false);
        }
        String realmGet$rolling_json = objProxy.realmGet$rolling_json();
        if (realmGet$rolling_json != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.rolling_jsonIndex, rowIndex, realmGet$rolling_json, false);
        }
        String realmGet$ai_export_json = objProxy.realmGet$ai_export_json();
        if (realmGet$ai_export_json != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.ai_export_jsonIndex, rowIndex, realmGet$ai_export_json, false);
        }
        String realmGet$identify_result = objProxy.realmGet$identify_result();
        if (realmGet$identify_result != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.identify_resultIndex, rowIndex, realmGet$identify_result, false);
        }
        String realmGet$identify_version = objProxy.realmGet$identify_version();
        if (realmGet$identify_version != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.identify_versionIndex, rowIndex, realmGet$identify_version, false);
        }
        // explode_flag is written only when non-null, matching the string fields; a null Boolean
        // is not unboxed here.
        Boolean realmGet$explode_flag = objProxy.realmGet$explode_flag();
        if (realmGet$explode_flag != null) {
            Table.nativeSetBoolean(tableNativePtr, columnInfo.explode_flagIndex, rowIndex, realmGet$explode_flag, false);
        }
        // Returns the index of the row just created, the same value stored in the cache.
        return rowIndex;
    }

    /**
     * Batch form of insert. Table, column info and key index are resolved once for the whole
     * iterator, and objects already in the cache are skipped.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(DBWorkStatusGo.class);
        long tableNativePtr = table.getNativePtr();
        DBWorkStatusGoColumnInfo columnInfo = (DBWorkStatusGoColumnInfo) realm.schema.getColumnInfo(DBWorkStatusGo.class);
        long pkColumnIndex = table.getPrimaryKey();
        DBWorkStatusGo object = null;
        while (objects.hasNext()) {
            object = (DBWorkStatusGo) objects.next();
            // Skipping cached objects means an object that appears twice in the iterator is
            // written once.
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    // A same-path managed object is recorded with its existing row index and
                    // nothing is written for it.
                    cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                DBWorkStatusGoRealmProxyInterface objProxy = (DBWorkStatusGoRealmProxyInterface) object;
                String primaryKeyValue = objProxy.realmGet$identity_name();
                long rowIndex = Table.NO_MATCH;
                if (primaryKeyValue == null) {
                    rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
                } else {
                    rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
                }
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(realm.sharedRealm, table, primaryKeyValue);
                } else {
                    // A key already present throws in the middle of the batch. Rows written for
                    // earlier objects of the iterator are not undone by this method.
                    Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
                }
                cache.put(object, rowIndex);
                // Per-object field writes mirror the single insert: booleans are always written,
                // and strings and explode_flag only when non-null.
                Table.nativeSetBoolean(tableNativePtr, columnInfo.seamless_onIndex, rowIndex, objProxy.realmGet$seamless_on(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.hdr_onIndex, rowIndex, objProxy.realmGet$hdr_on(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.night_scene_onIndex, rowIndex, objProxy.realmGet$night_scene_on(), false);
                String realmGet$player_save_data_string = objProxy.realmGet$player_save_data_string();
                if (realmGet$player_save_data_string != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.player_save_data_stringIndex, rowIndex, realmGet$player_save_data_string, false);
                }
                String realmGet$work_type = objProxy.realmGet$work_type();
                if (realmGet$work_type != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.work_typeIndex, rowIndex, realmGet$work_type, false);
                }
                Table.nativeSetBoolean(tableNativePtr, columnInfo.has_track_look_atIndex, rowIndex, objProxy.realmGet$has_track_look_at(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.has_judge_stab_typeIndex, rowIndex, objProxy.realmGet$has_judge_stab_type(), false);
                String realmGet$direct_detect_json = objProxy.realmGet$direct_detect_json();
                if (realmGet$direct_detect_json != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.direct_detect_jsonIndex, rowIndex, realmGet$direct_detect_json, false);
                }
                String realmGet$export_json = objProxy.realmGet$export_json();
                if (realmGet$export_json != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.export_jsonIndex, rowIndex, realmGet$export_json, false);
                }
                String realmGet$target_trace_json = objProxy.realmGet$target_trace_json();
                if (realmGet$target_trace_json != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.target_trace_jsonIndex, rowIndex, realmGet$target_trace_json, false);
                }
                String realmGet$object_selected_boom_segments = objProxy.realmGet$object_selected_boom_segments();
                if (realmGet$object_selected_boom_segments != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.object_selected_boom_segmentsIndex, rowIndex, realmGet$object_selected_boom_segments, false);
                }
                String realmGet$direct_track_json = objProxy.realmGet$direct_track_json();
                if (realmGet$direct_track_json != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.direct_track_jsonIndex, rowIndex, realmGet$direct_track_json, false);
                }
                String realmGet$bullet_time_json = objProxy.realmGet$bullet_time_json();
                if (realmGet$bullet_time_json != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.bullet_time_jsonIndex, rowIndex, realmGet$bullet_time_json, false);
                }
                String realmGet$jump_planet_json = objProxy.realmGet$jump_planet_json();
                if (realmGet$jump_planet_json != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.jump_planet_jsonIndex, rowIndex, realmGet$jump_planet_json, false);
                }
                String realmGet$running_planet_json = objProxy.realmGet$running_planet_json();
                if (realmGet$running_planet_json != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.running_planet_jsonIndex, rowIndex, realmGet$running_planet_json, false);
                }
                String realmGet$rolling_json = objProxy.realmGet$rolling_json();
                if (realmGet$rolling_json != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.rolling_jsonIndex, rowIndex, realmGet$rolling_json, false);
                }
                String realmGet$ai_export_json = objProxy.realmGet$ai_export_json();
                if (realmGet$ai_export_json != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.ai_export_jsonIndex, rowIndex, realmGet$ai_export_json, false);
                }
                String realmGet$identify_result = objProxy.realmGet$identify_result();
                if (realmGet$identify_result != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.identify_resultIndex, rowIndex, realmGet$identify_result, false);
                }
                String realmGet$identify_version = objProxy.realmGet$identify_version();
                if (realmGet$identify_version != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.identify_versionIndex, rowIndex, realmGet$identify_version, false);
                }
                Boolean realmGet$explode_flag = objProxy.realmGet$explode_flag();
                if (realmGet$explode_flag != null) {
                    Table.nativeSetBoolean(tableNativePtr, columnInfo.explode_flagIndex, rowIndex, realmGet$explode_flag, false);
                }
            }
        }
    }

    /**
     * Writes one object into the row with its key, creating that row if needed, and returns the
     * row index. Every non-key field is written, nulls included.
     */
    public static long insertOrUpdate(Realm realm, DBWorkStatusGo object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(DBWorkStatusGo.class);
        long tableNativePtr = table.getNativePtr();
        DBWorkStatusGoColumnInfo columnInfo = (DBWorkStatusGoColumnInfo) realm.schema.getColumnInfo(DBWorkStatusGo.class);
        long pkColumnIndex = table.getPrimaryKey();
        DBWorkStatusGoRealmProxyInterface objProxy = (DBWorkStatusGoRealmProxyInterface) object;
        String primaryKeyValue = objProxy.realmGet$identity_name();
        long rowIndex = Table.NO_MATCH;
        if (primaryKeyValue == null) {
            rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
        } else {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
        }
        // Only a missing key creates a row. An existing row is reused, with no duplicate error as
        // in insert.
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(realm.sharedRealm, table, primaryKeyValue);
        }
        // The cache records the row whether it was found or created.
        cache.put(object, rowIndex);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.seamless_onIndex, rowIndex, objProxy.realmGet$seamless_on(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.hdr_onIndex, rowIndex, objProxy.realmGet$hdr_on(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.night_scene_onIndex, rowIndex, objProxy.realmGet$night_scene_on(), false);
        String realmGet$player_save_data_string = objProxy.realmGet$player_save_data_string();
        if (realmGet$player_save_data_string != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.player_save_data_stringIndex, rowIndex, realmGet$player_save_data_string, false);
        } else {
            // Unlike insert, a null string is written explicitly as null. A reused row may still
            // hold an old value, which would otherwise survive the update.
            Table.nativeSetNull(tableNativePtr, columnInfo.player_save_data_stringIndex, rowIndex, false);
        }
        String realmGet$work_type = objProxy.realmGet$work_type();
        if (realmGet$work_type != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.work_typeIndex, rowIndex, realmGet$work_type, false);
        } else {
            // Clears work_type when the source has none, so the updated row matches the source
            // field for field.
            Table.nativeSetNull(tableNativePtr, columnInfo.work_typeIndex, rowIndex, false);
        }
        Table.nativeSetBoolean(tableNativePtr, columnInfo.has_track_look_atIndex, rowIndex, objProxy.realmGet$has_track_look_at(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.has_judge_stab_typeIndex, rowIndex, objProxy.realmGet$has_judge_stab_type(), false);
        String realmGet$direct_detect_json = objProxy.realmGet$direct_detect_json();
        if (realmGet$direct_detect_json != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.direct_detect_jsonIndex, rowIndex, realmGet$direct_detect_json, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.direct_detect_jsonIndex, rowIndex, false);
        }
        String realmGet$export_json = objProxy.realmGet$export_json();
        if (realmGet$export_json != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.export_jsonIndex, rowIndex, realmGet$export_json, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.export_jsonIndex, rowIndex, false);
        }
        String realmGet$target_trace_json = objProxy.realmGet$target_trace_json();
        if (realmGet$target_trace_json != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.target_trace_jsonIndex, rowIndex, realmGet$target_trace_json, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.target_trace_jsonIndex, rowIndex, false);
        }
        String realmGet$object_selected_boom_segments = objProxy.realmGet$object_selected_boom_segments();
        if (realmGet$object_selected_boom_segments != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.object_selected_boom_segmentsIndex, rowIndex, realmGet$object_selected_boom_segments, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.object_selected_boom_segmentsIndex, rowIndex, false);
        }
        String realmGet$direct_track_json = objProxy.realmGet$direct_track_json();
        if (realmGet$direct_track_json != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.direct_track_jsonIndex, rowIndex, realmGet$direct_track_json, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.direct_track_jsonIndex, rowIndex, false);
        }
        String realmGet$bullet_time_json = objProxy.realmGet$bullet_time_json();
        if (realmGet$bullet_time_json != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.bullet_time_jsonIndex, rowIndex, realmGet$bullet_time_json, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.bullet_time_jsonIndex, rowIndex, false);
        }
        String realmGet$jump_planet_json = objProxy.realmGet$jump_planet_json();
        if (realmGet$jump_planet_json != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.jump_planet_jsonIndex, rowIndex, realmGet$jump_planet_json, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.jump_planet_jsonIndex, rowIndex, false);
        }
        String realmGet$running_planet_json = objProxy.realmGet$running_planet_json();
        if (realmGet$running_planet_json != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.running_planet_jsonIndex, rowIndex, realmGet$running_planet_json, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.running_planet_jsonIndex, rowIndex, false);
        }
        String realmGet$rolling_json = objProxy.realmGet$rolling_json();
        if (realmGet$rolling_json != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.rolling_jsonIndex, rowIndex, realmGet$rolling_json, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.rolling_jsonIndex, rowIndex, false);
        }
        String realmGet$ai_export_json = objProxy.realmGet$ai_export_json();
        if (realmGet$ai_export_json != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.ai_export_jsonIndex, rowIndex, realmGet$ai_export_json, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.ai_export_jsonIndex, rowIndex, false);
        }
        String realmGet$identify_result = objProxy.realmGet$identify_result();
        if (realmGet$identify_result != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.identify_resultIndex, rowIndex, realmGet$identify_result, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.identify_resultIndex, rowIndex, false);
        }
        String realmGet$identify_version = objProxy.realmGet$identify_version();
        if (realmGet$identify_version != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.identify_versionIndex, rowIndex, realmGet$identify_version, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.identify_versionIndex, rowIndex, false);
        }
        Boolean realmGet$explode_flag = objProxy.realmGet$explode_flag();
        if (realmGet$explode_flag != null) {
            Table.nativeSetBoolean(tableNativePtr, columnInfo.explode_flagIndex, rowIndex, realmGet$explode_flag, false);
        } else {
            // A null explode_flag clears the cell, so a stale true or false cannot remain on a
            // reused row.
            Table.nativeSetNull(tableNativePtr, columnInfo.explode_flagIndex, rowIndex, false);
        }
        // Returns the found or new row index.
        return rowIndex;
    }

    /**
     * Batch form of insertOrUpdate. The same per-object logic runs inside a loop that skips
     * objects already in the cache.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(DBWorkStatusGo.class);
        long tableNativePtr = table.getNativePtr();
        DBWorkStatusGoColumnInfo columnInfo = (DBWorkStatusGoColumnInfo) realm.schema.getColumnInfo(DBWorkStatusGo.class);
        long pkColumnIndex = table.getPrimaryKey();
        DBWorkStatusGo object = null;
        while (objects.hasNext()) {
            object = (DBWorkStatusGo) objects.next();
            // Distinct objects sharing a key both land on the same row. Example: A and B both
            // keyed "x" — A creates row r, B finds r and overwrites all of A's fields, so r ends
            // up holding B's values.
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    // A same-path managed object contributes only its row index and is not
                    // rewritten.
                    cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                DBWorkStatusGoRealmProxyInterface objProxy = (DBWorkStatusGoRealmProxyInterface) object;
                String primaryKeyValue = objProxy.realmGet$identity_name();
                long rowIndex = Table.NO_MATCH;
                if (primaryKeyValue == null) {
                    rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
                } else {
                    rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
                }
                if (rowIndex == Table.NO_MATCH) {
                    // Row creation happens only when no existing row has this key; otherwise the
                    // found index is reused.
                    rowIndex = OsObject.createRowWithPrimaryKey(realm.sharedRealm, table, primaryKeyValue);
                }
                cache.put(object, rowIndex);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.seamless_onIndex, rowIndex, objProxy.realmGet$seamless_on(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.hdr_onIndex, rowIndex, objProxy.realmGet$hdr_on(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.night_scene_onIndex, rowIndex, objProxy.realmGet$night_scene_on(), false);
                String realmGet$player_save_data_string = objProxy.realmGet$player_save_data_string();
                if (realmGet$player_save_data_string != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.player_save_data_stringIndex, rowIndex, realmGet$player_save_data_string, false);
                } else {
                    // Explicit null writes keep a reused row from keeping values that the source
                    // object no longer has.
                    Table.nativeSetNull(tableNativePtr, columnInfo.player_save_data_stringIndex, rowIndex, false);
                }
                String realmGet$work_type = objProxy.realmGet$work_type();
                if (realmGet$work_type != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.work_typeIndex, rowIndex, realmGet$work_type, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.work_typeIndex, rowIndex, false);
                }
                Table.nativeSetBoolean(tableNativePtr, columnInfo.has_track_look_atIndex, rowIndex, objProxy.realmGet$has_track_look_at(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.has_judge_stab_typeIndex, rowIndex, objProxy.realmGet$has_judge_stab_type(), false);
                String realmGet$direct_detect_json = objProxy.realmGet$direct_detect_json();
                if (realmGet$direct_detect_json != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.direct_detect_jsonIndex, rowIndex, realmGet$direct_detect_json, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.direct_detect_jsonIndex, rowIndex, false);
                }
                String realmGet$export_json = objProxy.realmGet$export_json();
                if (realmGet$export_json != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.export_jsonIndex, rowIndex, realmGet$export_json, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.export_jsonIndex, rowIndex, false);
                }
                String realmGet$target_trace_json = objProxy.realmGet$target_trace_json();
                if (realmGet$target_trace_json != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.target_trace_jsonIndex, rowIndex, realmGet$target_trace_json, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.target_trace_jsonIndex, rowIndex, false);
                }
                String realmGet$object_selected_boom_segments = objProxy.realmGet$object_selected_boom_segments();
                if (realmGet$object_selected_boom_segments != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.object_selected_boom_segmentsIndex, rowIndex, realmGet$object_selected_boom_segments, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.object_selected_boom_segmentsIndex, rowIndex, false);
                }
                String realmGet$direct_track_json = objProxy.realmGet$direct_track_json();
                if (realmGet$direct_track_json != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.direct_track_jsonIndex, rowIndex, realmGet$direct_track_json, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.direct_track_jsonIndex, rowIndex, false);
                }
                String realmGet$bullet_time_json = objProxy.realmGet$bullet_time_json();
                if (realmGet$bullet_time_json != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.bullet_time_jsonIndex, rowIndex, realmGet$bullet_time_json, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.bullet_time_jsonIndex, rowIndex, false);
                }
                String realmGet$jump_planet_json = objProxy.realmGet$jump_planet_json();
                if (realmGet$jump_planet_json != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.jump_planet_jsonIndex, rowIndex, realmGet$jump_planet_json, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.jump_planet_jsonIndex, rowIndex, false);
                }
                String realmGet$running_planet_json = objProxy.realmGet$running_planet_json();
                if (realmGet$running_planet_json != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.running_planet_jsonIndex, rowIndex, realmGet$running_planet_json, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.running_planet_jsonIndex, rowIndex, false);
                }
                String realmGet$rolling_json = objProxy.realmGet$rolling_json();
                if (realmGet$rolling_json != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.rolling_jsonIndex, rowIndex, realmGet$rolling_json, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.rolling_jsonIndex, rowIndex, false);
                }
                String realmGet$ai_export_json = objProxy.realmGet$ai_export_json();
                if (realmGet$ai_export_json != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.ai_export_jsonIndex, rowIndex, realmGet$ai_export_json, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.ai_export_jsonIndex, rowIndex, false);
                }
                String realmGet$identify_result = objProxy.realmGet$identify_result();
                if (realmGet$identify_result != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.identify_resultIndex, rowIndex, realmGet$identify_result, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.identify_resultIndex, rowIndex, false);
                }
                String realmGet$identify_version = objProxy.realmGet$identify_version();
                if (realmGet$identify_version != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.identify_versionIndex, rowIndex, realmGet$identify_version, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.identify_versionIndex, rowIndex, false);
                }
                Boolean realmGet$explode_flag = objProxy.realmGet$explode_flag();
                if (realmGet$explode_flag != null) {
                    Table.nativeSetBoolean(tableNativePtr, columnInfo.explode_flagIndex, rowIndex, realmGet$explode_flag, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.explode_flagIndex, rowIndex, false);
                }
            }
        }
    }

    /**
     * Builds an unmanaged copy of a managed object that stays readable without an open Realm.
     * Depth limits and a cache of CacheData entries control reuse. This model has no links, so the
     * depth only decides whether a copy is made at all.
     */
    public static DBWorkStatusGo createDetachedCopy(DBWorkStatusGo realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // Past the depth limit, or with a null source, the result is null. Example: maxDepth 0
        // with currentDepth 0 copies; currentDepth 1 returns null.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        DBWorkStatusGo unmanagedObject;
        // Example: an entry cached at minDepth 2 reached again at depth 3 returns the earlier copy
        // unchanged. Reached at depth 1, the same copy is reused, its minDepth is lowered to 1,
        // and its fields are filled again.
        if (cachedObject != null) {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (DBWorkStatusGo)cachedObject.object;
            } else {
                unmanagedObject = (DBWorkStatusGo)cachedObject.object;
                cachedObject.minDepth = currentDepth;
            }
        } else {
            // First encounter: a fresh plain model is created and cached at the current depth
            // before its fields are filled.
            unmanagedObject = new DBWorkStatusGo();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        }
        DBWorkStatusGoRealmProxyInterface unmanagedCopy = (DBWorkStatusGoRealmProxyInterface) unmanagedObject;
        DBWorkStatusGoRealmProxyInterface realmSource = (DBWorkStatusGoRealmProxyInterface) realmObject;
        // Unlike copy and update, the key is copied here too. The target is a plain model, not a
        // proxy, so the constructed-proxy key rule does not apply.
        unmanagedCopy.realmSet$identity_name(realmSource.realmGet$identity_name());
        unmanagedCopy.realmSet$seamless_on(realmSource.realmGet$seamless_on());
        unmanagedCopy.realmSet$hdr_on(realmSource.realmGet$hdr_on());
        unmanagedCopy.realmSet$night_scene_on(realmSource.realmGet$night_scene_on());
        unmanagedCopy.realmSet$player_save_data_string(realmSource.realmGet$player_save_data_string());
        unmanagedCopy.realmSet$work_type(realmSource.realmGet$work_type());
        unmanagedCopy.realmSet$has_track_look_at(realmSource.realmGet$has_track_look_at());
        unmanagedCopy.realmSet$has_judge_stab_type(realmSource.realmGet$has_judge_stab_type());
        unmanagedCopy.realmSet$direct_detect_json(realmSource.realmGet$direct_detect_json());
        unmanagedCopy.realmSet$export_json(realmSource.realmGet$export_json());
        unmanagedCopy.realmSet$target_trace_json(realmSource.realmGet$target_trace_json());
        unmanagedCopy.realmSet$object_selected_boom_segments(realmSource.realmGet$object_selected_boom_segments());
        unmanagedCopy.realmSet$direct_track_json(realmSource.realmGet$direct_track_json());
        unmanagedCopy.realmSet$bullet_time_json(realmSource.realmGet$bullet_time_json());
        unmanagedCopy.realmSet$jump_planet_json(realmSource.realmGet$jump_planet_json());
        unmanagedCopy.realmSet$running_planet_json(realmSource.realmGet$running_planet_json());
        unmanagedCopy.realmSet$rolling_json(realmSource.realmGet$rolling_json());
        unmanagedCopy.realmSet$ai_export_json(realmSource.realmGet$ai_export_json());
        unmanagedCopy.realmSet$identify_result(realmSource.realmGet$identify_result());
        unmanagedCopy.realmSet$identify_version(realmSource.realmGet$identify_version());
        unmanagedCopy.realmSet$explode_flag(realmSource.realmGet$explode_flag());

        // Returns the plain model. Later changes to it do not reach the Realm unless it is copied
        // back.
        return unmanagedObject;
    }

    /**
     * Overwrites every non-key field of realmObject with the values from newObject and returns
     * realmObject. The key stays as found, and nulls from the source replace stored values.
     */
    static DBWorkStatusGo update(Realm realm, DBWorkStatusGo realmObject, DBWorkStatusGo newObject, Map<RealmModel, RealmObjectProxy> cache) {
        DBWorkStatusGoRealmProxyInterface realmObjectTarget = (DBWorkStatusGoRealmProxyInterface) realmObject;
        DBWorkStatusGoRealmProxyInterface realmObjectSource = (DBWorkStatusGoRealmProxyInterface) newObject;
        // Target writes take the settled setter path, since realmObject was constructed before
        // this call. Each write is therefore checked for validity.
        realmObjectTarget.realmSet$seamless_on(realmObjectSource.realmGet$seamless_on());
        realmObjectTarget.realmSet$hdr_on(realmObjectSource.realmGet$hdr_on());
        realmObjectTarget.realmSet$night_scene_on(realmObjectSource.realmGet$night_scene_on());
        realmObjectTarget.realmSet$player_save_data_string(realmObjectSource.realmGet$player_save_data_string());
        realmObjectTarget.realmSet$work_type(realmObjectSource.realmGet$work_type());
        realmObjectTarget.realmSet$has_track_look_at(realmObjectSource.realmGet$has_track_look_at());
        realmObjectTarget.realmSet$has_judge_stab_type(realmObjectSource.realmGet$has_judge_stab_type());
        realmObjectTarget.realmSet$direct_detect_json(realmObjectSource.realmGet$direct_detect_json());
        realmObjectTarget.realmSet$export_json(realmObjectSource.realmGet$export_json());
        realmObjectTarget.realmSet$target_trace_json(realmObjectSource.realmGet$target_trace_json());
        realmObjectTarget.realmSet$object_selected_boom_segments(realmObjectSource.realmGet$object_selected_boom_segments());
        realmObjectTarget.realmSet$direct_track_json(realmObjectSource.realmGet$direct_track_json());
        realmObjectTarget.realmSet$bullet_time_json(realmObjectSource.realmGet$bullet_time_json());
        realmObjectTarget.realmSet$jump_planet_json(realmObjectSource.realmGet$jump_planet_json());
        realmObjectTarget.realmSet$running_planet_json(realmObjectSource.realmGet$running_planet_json());
        realmObjectTarget.realmSet$rolling_json(realmObjectSource.realmGet$rolling_json());
        realmObjectTarget.realmSet$ai_export_json(realmObjectSource.realmGet$ai_export_json());
        realmObjectTarget.realmSet$identify_result(realmObjectSource.realmGet$identify_result());
        realmObjectTarget.realmSet$identify_version(realmObjectSource.realmGet$identify_version());
        realmObjectTarget.realmSet$explode_flag(realmObjectSource.realmGet$explode_flag());
        // The cache argument is unused here; copyOrUpdate has already recorded the mapping before
        // calling.
        return realmObject;
    }

    /**
     * Renders every field in schema order for debugging. Each field appears as {name:value},
     * fields are joined by commas, and the whole is wrapped in DBWorkStatusGo = proxy[...].
     */
    @Override
    public String toString() {
        // An invalid object yields a fixed text instead of reading fields, because the getters
        // would throw through checkIfValid.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("DBWorkStatusGo = proxy[");
        stringBuilder.append("{identity_name:");
        // Null strings print as the text null; each getter is called twice here, once for the test
        // and once for the value.
        stringBuilder.append(realmGet$identity_name() != null ? realmGet$identity_name() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{seamless_on:");
        // Primitive booleans are appended directly as true or false.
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
        // explode_flag prints true, false or null, since its getter may return null.
        stringBuilder.append(realmGet$explode_flag() != null ? realmGet$explode_flag() : "null");
        stringBuilder.append("}");
        // Example result for a row with key "a" and everything else unset: DBWorkStatusGo =
        // proxy[{identity_name:a},{seamless_on:false},...,{explode_flag:null}] — the booleans
        // print whatever their cells hold.
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Exposes proxyState to the static helpers, which use it to find the owning Realm, compare
     * paths and threads, and read the row index.
     */
    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Hashes the row's identity rather than its field values, so it stays the same when fields
     * change but depends on the row index.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        // Standard 17/31 combination of path, table name and row index; a null path or name
        // contributes 0.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit index into an int. Example: index 5 gives 5 ^ 0 = 5, and index
        // 0x100000002 gives 0x100000002 ^ 0x1 = 0x100000003, whose low int is 3.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they sit on the same row of the same table in Realms with the
     * same path. The stored field values are never compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass equality excludes a plain DBWorkStatusGo, so a proxy never equals an unmanaged
        // object even when every field matches.
        if (o == null || getClass() != o.getClass()) return false;

        DBWorkStatusGoRealmProxy aDBWorkStatusGo = (DBWorkStatusGoRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aDBWorkStatusGo.proxyState.getRealm$realm().getPath();
        // Paths are compared with null handling: two null paths count as equal, while one null
        // path and one non-null path differ.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aDBWorkStatusGo.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Row index is the last test. It only separates rows once path and table name already
        // match, as in hashCode.
        if (proxyState.getRow$realm().getIndex() != aDBWorkStatusGo.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }
}
