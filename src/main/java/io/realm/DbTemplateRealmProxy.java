/*
 * Maps the DbTemplate model onto a 12-column Realm table named class_DbTemplate, so that each
 * property read or write on a managed object goes straight to the stored row. The nested
 * column-info class finds each column's index by name, and validateTable checks an existing file
 * against the expected schema before those indices are used. The accessor pairs read and write the
 * row through a ProxyState that realm$injectObjectContext fills from BaseRealm's object context;
 * that call must come before any accessor runs. The static helpers bring data in from JSON
 * objects, JSON streams, unmanaged objects and iterators. createDetachedCopy and the identity
 * methods work from the other side, turning rows into plain objects, text and hash keys.
 */
package io.realm;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.JsonReader;
import android.util.JsonToken;

import com.melsatra.insta360.editor.smart.module.db.data.DbTemplate;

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
 * Managed subclass of DbTemplate: each realmGet$/realmSet$ override reads or writes the row held
 * in proxyState rather than a Java field, and columnInfo supplies the column index for each
 * property.
 */
public class DbTemplateRealmProxy extends DbTemplate
    implements RealmObjectProxy, DbTemplateRealmProxyInterface {

    /**
     * Holds the native column index of each of the 12 DbTemplate properties, so accessors and bulk
     * inserts can address a column by a stored long instead of looking up its name on every call.
     */
    static final class DbTemplateColumnInfo extends ColumnInfo {
        /**
         * One long per property, each set once by the table-reading constructor and copied
         * unchanged by the copy helpers; a stale index would make accessors read or write the
         * wrong column.
         */
        long mIdIndex;
        long mCategoryIdIndex;
        long mNameIndex;
        long mOrderIndexIndex;
        long mCoverIndex;
        long mDemoVideoUrlIndex;
        long mDemoWebpUrlIndex;
        long mPreviewVideoUrlIndex;
        long mTemplateFileUrlIndex;
        long mPreviewVideoFilePathIndex;
        long mTemplateFilePathIndex;
        long mTemplateMaterialCountIndex;

        /**
         * Looks up each named column in the given table through addColumnDetails together with its
         * expected field type, storing the index it returns; the realm parameter is not read here.
         */
        DbTemplateColumnInfo(SharedRealm realm, Table table) {
            // Sizes the base ColumnInfo for exactly 12 columns, matching the 12 addColumnDetails
            // calls below and the 12 names in FIELD_NAMES.
            super(12);
            this.mIdIndex = addColumnDetails(table, "mId", RealmFieldType.INTEGER);
            this.mCategoryIdIndex = addColumnDetails(table, "mCategoryId", RealmFieldType.INTEGER);
            this.mNameIndex = addColumnDetails(table, "mName", RealmFieldType.STRING);
            this.mOrderIndexIndex = addColumnDetails(table, "mOrderIndex", RealmFieldType.INTEGER);
            this.mCoverIndex = addColumnDetails(table, "mCover", RealmFieldType.STRING);
            this.mDemoVideoUrlIndex = addColumnDetails(table, "mDemoVideoUrl", RealmFieldType.STRING);
            this.mDemoWebpUrlIndex = addColumnDetails(table, "mDemoWebpUrl", RealmFieldType.STRING);
            this.mPreviewVideoUrlIndex = addColumnDetails(table, "mPreviewVideoUrl", RealmFieldType.STRING);
            this.mTemplateFileUrlIndex = addColumnDetails(table, "mTemplateFileUrl", RealmFieldType.STRING);
            this.mPreviewVideoFilePathIndex = addColumnDetails(table, "mPreviewVideoFilePath", RealmFieldType.STRING);
            this.mTemplateFilePathIndex = addColumnDetails(table, "mTemplateFilePath", RealmFieldType.STRING);
            this.mTemplateMaterialCountIndex = addColumnDetails(table, "mTemplateMaterialCount", RealmFieldType.INTEGER);
        }

        /**
         * Builds a copy of another column-info object with the requested mutability, then pulls
         * every index across through copy(src, this) so both objects point at the same columns.
         */
        DbTemplateColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new DbTemplateColumnInfo(this, mutable);
        }

        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final DbTemplateColumnInfo src = (DbTemplateColumnInfo) rawSrc;
            final DbTemplateColumnInfo dst = (DbTemplateColumnInfo) rawDst;
            dst.mIdIndex = src.mIdIndex;
            dst.mCategoryIdIndex = src.mCategoryIdIndex;
            dst.mNameIndex = src.mNameIndex;
            dst.mOrderIndexIndex = src.mOrderIndexIndex;
            dst.mCoverIndex = src.mCoverIndex;
            dst.mDemoVideoUrlIndex = src.mDemoVideoUrlIndex;
            dst.mDemoWebpUrlIndex = src.mDemoWebpUrlIndex;
            dst.mPreviewVideoUrlIndex = src.mPreviewVideoUrlIndex;
            dst.mTemplateFileUrlIndex = src.mTemplateFileUrlIndex;
            dst.mPreviewVideoFilePathIndex = src.mPreviewVideoFilePathIndex;
            dst.mTemplateFilePathIndex = src.mTemplateFilePathIndex;
            dst.mTemplateMaterialCountIndex = src.mTemplateMaterialCountIndex;
        }
    }

    /**
     * Set only in realm$injectObjectContext from the context's column info; every accessor
     * dereferences it, so it must be set before the first get or set.
     */
    private DbTemplateColumnInfo columnInfo;
    /**
     * Links this proxy to its Realm, its Row, the accept-default-value flag and the excluded
     * fields; it stays null until realm$injectObjectContext runs.
     */
    private ProxyState<DbTemplate> proxyState;
    /**
     * Property names in the same order as the columns declared in createRealmObjectSchema and
     * DbTemplateColumnInfo; returned as is by getFieldNames.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("mId");
        fieldNames.add("mCategoryId");
        fieldNames.add("mName");
        fieldNames.add("mOrderIndex");
        fieldNames.add("mCover");
        fieldNames.add("mDemoVideoUrl");
        fieldNames.add("mDemoWebpUrl");
        fieldNames.add("mPreviewVideoUrl");
        fieldNames.add("mTemplateFileUrl");
        fieldNames.add("mPreviewVideoFilePath");
        fieldNames.add("mTemplateFilePath");
        fieldNames.add("mTemplateMaterialCount");
        // Wrapped read-only, so callers of getFieldNames can share this one list without being
        // able to add or remove names.
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Package-private: managed instances come from Realm's object creation path, not from
     * application code.
     */
    DbTemplateRealmProxy() {
        // Ends the construction phase; from here on the setters take their checked path
        // (checkIfValid, then write to the row) instead of the default-value path used while the
        // object is being built.
        proxyState.setConstructionFinished();
    }

    /**
     * Connects this proxy to its row using the context Realm prepared just before creating the
     * object; the early return makes a second call a no-op so an already bound proxy is never
     * rebound to another row.
     */
    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }
        // The context carries the Realm, the Row, the column info and the default-value and
        // exclude-field settings for the object now being created; all four are copied into the
        // new ProxyState below.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (DbTemplateColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<DbTemplate>(this);
        // Order matters only in that every value is set before the accessors run; the Realm is
        // needed for checkIfValid and the Row for every read and write.
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    /**
     * Every getter first calls checkIfValid on the owning Realm, so reading after that Realm has
     * become invalid fails before the row is touched; the long comes straight from the mId column.
     */
    @SuppressWarnings("cast")
    public long realmGet$mId() {
        proxyState.getRealm$realm().checkIfValid();
        return (long) proxyState.getRow$realm().getLong(columnInfo.mIdIndex);
    }

    /**
     * Two paths: while the object is still under construction the write goes through the Table
     * with the default flag set, and only if the context accepts default values; afterwards it
     * checks the Realm and writes to the row.
     */
    public void realmSet$mId(long value) {
        if (proxyState.isUnderConstruction()) {
            // When default values are not accepted, the value passed during construction is
            // dropped and the row keeps what it already holds; copy uses this mode, so only its
            // explicit setter calls after construction reach the row.
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            // The final true marks this write as a default value; the Table call takes the row
            // index explicitly because the Row accessor is not used in this phase.
            row.getTable().setLong(columnInfo.mIdIndex, row.getIndex(), value, true);
            return;
        }
        // Outside construction the write is refused if the Realm is no longer valid, so setters
        // fail in the same way the getters do.
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.mIdIndex, value);
    }

    /**
     * Same pattern as mId: a checked read of the mCategoryId integer column, returned as a long
     * with no narrowing.
     */
    @SuppressWarnings("cast")
    public long realmGet$mCategoryId() {
        proxyState.getRealm$realm().checkIfValid();
        return (long) proxyState.getRow$realm().getLong(columnInfo.mCategoryIdIndex);
    }

    /**
     * mCategoryId is a required integer column, so there is no null branch; a default-phase write
     * is dropped unless the context accepts default values.
     */
    public void realmSet$mCategoryId(long value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.mCategoryIdIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.mCategoryIdIndex, value);
    }

    /**
     * Returns null when the mName cell holds null, since this column is nullable in the schema
     * (required is false in createRealmObjectSchema).
     */
    @SuppressWarnings("cast")
    public String realmGet$mName() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.mNameIndex);
    }

    /**
     * String setters add a null branch to the two-path pattern: null becomes setNull on the
     * column, anything else setString, in both the construction phase and the normal phase.
     */
    public void realmSet$mName(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            // A null name during construction is stored as a default null rather than skipped, so
            // an explicit null still overwrites the cell when defaults are accepted.
            if (value == null) {
                row.getTable().setNull(columnInfo.mNameIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.mNameIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        // After construction, null is written with Row.setNull; validateTable ensures the mName
        // column is nullable, which is what lets this call store it.
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.mNameIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.mNameIndex, value);
    }

    /**
     * The column holds a 64-bit integer and the getter narrows it with an int cast; a stored value
     * of 4294967301 (2 to the 32nd plus 5) would come back as 5.
     */
    @SuppressWarnings("cast")
    public int realmGet$mOrderIndex() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.mOrderIndexIndex);
    }

    /**
     * The int argument widens to long for setLong, so every int from -2147483648 to 2147483647 is
     * stored exactly, and reading it back through the int getter returns the same value.
     */
    public void realmSet$mOrderIndex(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.mOrderIndexIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.mOrderIndexIndex, value);
    }

    /**
     * Checked read of the nullable mCover string column; null in the cell comes back as null.
     */
    @SuppressWarnings("cast")
    public String realmGet$mCover() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.mCoverIndex);
    }

    /**
     * Same null-aware two-path write as mName, aimed at the mCover column index.
     */
    public void realmSet$mCover(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.mCoverIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.mCoverIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.mCoverIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.mCoverIndex, value);
    }

    /**
     * Checked read of the nullable mDemoVideoUrl column; no format check is done on the stored
     * text.
     */
    @SuppressWarnings("cast")
    public String realmGet$mDemoVideoUrl() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.mDemoVideoUrlIndex);
    }

    /**
     * Null-aware write to mDemoVideoUrl; during construction it depends on the
     * accept-default-value flag like every other setter.
     */
    public void realmSet$mDemoVideoUrl(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.mDemoVideoUrlIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.mDemoVideoUrlIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.mDemoVideoUrlIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.mDemoVideoUrlIndex, value);
    }

    /**
     * Checked read of the nullable mDemoWebpUrl column.
     */
    @SuppressWarnings("cast")
    public String realmGet$mDemoWebpUrl() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.mDemoWebpUrlIndex);
    }

    /**
     * Null-aware write to mDemoWebpUrl following the same default-phase and checked-phase split.
     */
    public void realmSet$mDemoWebpUrl(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.mDemoWebpUrlIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.mDemoWebpUrlIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.mDemoWebpUrlIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.mDemoWebpUrlIndex, value);
    }

    /**
     * Checked read of the nullable mPreviewVideoUrl column.
     */
    @SuppressWarnings("cast")
    public String realmGet$mPreviewVideoUrl() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.mPreviewVideoUrlIndex);
    }

    /**
     * Null-aware write to mPreviewVideoUrl; null maps to setNull, anything else to setString.
     */
    public void realmSet$mPreviewVideoUrl(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.mPreviewVideoUrlIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.mPreviewVideoUrlIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.mPreviewVideoUrlIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.mPreviewVideoUrlIndex, value);
    }

    /**
     * Checked read of the nullable mTemplateFileUrl column.
     */
    @SuppressWarnings("cast")
    public String realmGet$mTemplateFileUrl() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.mTemplateFileUrlIndex);
    }

    /**
     * Null-aware write to mTemplateFileUrl using its own column index from columnInfo.
     */
    public void realmSet$mTemplateFileUrl(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.mTemplateFileUrlIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.mTemplateFileUrlIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.mTemplateFileUrlIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.mTemplateFileUrlIndex, value);
    }

    /**
     * Checked read of the nullable mPreviewVideoFilePath column; the text is returned as stored,
     * with no check that the path exists.
     */
    @SuppressWarnings("cast")
    public String realmGet$mPreviewVideoFilePath() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.mPreviewVideoFilePathIndex);
    }

    /**
     * Null-aware write to mPreviewVideoFilePath following the shared setter pattern.
     */
    public void realmSet$mPreviewVideoFilePath(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.mPreviewVideoFilePathIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.mPreviewVideoFilePathIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.mPreviewVideoFilePathIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.mPreviewVideoFilePathIndex, value);
    }

    /**
     * Checked read of the nullable mTemplateFilePath column.
     */
    @SuppressWarnings("cast")
    public String realmGet$mTemplateFilePath() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.mTemplateFilePathIndex);
    }

    /**
     * Null-aware write to mTemplateFilePath following the shared setter pattern.
     */
    public void realmSet$mTemplateFilePath(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.mTemplateFilePathIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.mTemplateFilePathIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.mTemplateFilePathIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.mTemplateFilePathIndex, value);
    }

    /**
     * Same narrowing as mOrderIndex: the long cell is cast to int, so only values stored through
     * the int setter round-trip unchanged.
     */
    @SuppressWarnings("cast")
    public int realmGet$mTemplateMaterialCount() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.mTemplateMaterialCountIndex);
    }

    /**
     * Required integer column; the int value widens to long for storage and there is no null case.
     */
    public void realmSet$mTemplateMaterialCount(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.mTemplateMaterialCountIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.mTemplateMaterialCountIndex, value);
    }

    /**
     * Declares the DbTemplate class in the given schema the first time, or returns the existing
     * declaration unchanged, so calling it twice does not add duplicate fields.
     */
    public static RealmObjectSchema createRealmObjectSchema(RealmSchema realmSchema) {
        if (!realmSchema.contains("DbTemplate")) {
            RealmObjectSchema realmObjectSchema = realmSchema.create("DbTemplate");
            // The three flags are primary key, indexed and required: no field is a primary key or
            // indexed, the four integer fields are required (non-null), and the eight strings are
            // not.
            realmObjectSchema.add("mId", RealmFieldType.INTEGER, false, false, true);
            realmObjectSchema.add("mCategoryId", RealmFieldType.INTEGER, false, false, true);
            realmObjectSchema.add("mName", RealmFieldType.STRING, false, false, false);
            realmObjectSchema.add("mOrderIndex", RealmFieldType.INTEGER, false, false, true);
            realmObjectSchema.add("mCover", RealmFieldType.STRING, false, false, false);
            realmObjectSchema.add("mDemoVideoUrl", RealmFieldType.STRING, false, false, false);
            realmObjectSchema.add("mDemoWebpUrl", RealmFieldType.STRING, false, false, false);
            realmObjectSchema.add("mPreviewVideoUrl", RealmFieldType.STRING, false, false, false);
            realmObjectSchema.add("mTemplateFileUrl", RealmFieldType.STRING, false, false, false);
            realmObjectSchema.add("mPreviewVideoFilePath", RealmFieldType.STRING, false, false, false);
            realmObjectSchema.add("mTemplateFilePath", RealmFieldType.STRING, false, false, false);
            realmObjectSchema.add("mTemplateMaterialCount", RealmFieldType.INTEGER, false, false, true);
            return realmObjectSchema;
        }
        // An existing DbTemplate entry is returned as is; this method does not compare its fields
        // with the ones listed above.
        return realmSchema.get("DbTemplate");
    }

    /**
     * Checks an existing file's class_DbTemplate table against the 12 expected fields and throws
     * RealmMigrationNeededException on the first mismatch; on success the returned column info
     * holds the real index of each column in that file.
     */
    public static DbTemplateColumnInfo validateTable(SharedRealm sharedRealm, boolean allowExtraColumns) {
        // A missing table is reported before anything else, since every later check reads from it.
        if (!sharedRealm.hasTable("class_DbTemplate")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "The 'DbTemplate' class is missing from the schema for this Realm.");
        }
        Table table = sharedRealm.getTable("class_DbTemplate");
        final long columnCount = table.getColumnCount();
        // Column count rule: fewer than 12 always throws, more than 12 passes only when
        // allowExtraColumns is true. For example 13 columns with the flag set logs a debug line
        // and continues, while 13 without it throws.
        if (columnCount != 12) {
            if (columnCount < 12) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count is less than expected - expected 12 but was " + columnCount);
            }
            if (allowExtraColumns) {
                RealmLog.debug("Field count is more than expected - expected 12 but was %1$d", columnCount);
            } else {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count is more than expected - expected 12 but was " + columnCount);
            }
        }
        // Collects name-to-type pairs for every column, extra ones included, so the per-field
        // checks below look up by name and do not depend on column order.
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        for (long i = 0; i < columnCount; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Column indices are looked up before the presence checks, and the nullability checks
        // below read them from this object.
        final DbTemplateColumnInfo columnInfo = new DbTemplateColumnInfo(sharedRealm, table);

        // DbTemplate declares no primary key, so a file whose table has one is rejected and the
        // message names the key column.
        if (table.hasPrimaryKey()) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Primary Key defined for field " + table.getColumnName(table.getPrimaryKey()) + " was removed.");
        }

        // Each field runs three checks in the same order: the column exists, it has the expected
        // type, and its nullability matches. The first failure throws.
        if (!columnTypes.containsKey("mId")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'mId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("mId") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'long' for field 'mId' in existing Realm file.");
        }
        // Primitive Java types cannot hold null, so the mId column must be non-nullable; a
        // nullable column asks for a migration.
        if (table.isColumnNullable(columnInfo.mIdIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'mId' does support null values in the existing Realm file. Use corresponding boxed type for field 'mId' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("mCategoryId")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'mCategoryId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("mCategoryId") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'long' for field 'mCategoryId' in existing Realm file.");
        }
        // Same non-null rule for mCategoryId, since the model type is a primitive long.
        if (table.isColumnNullable(columnInfo.mCategoryIdIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'mCategoryId' does support null values in the existing Realm file. Use corresponding boxed type for field 'mCategoryId' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("mName")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'mName' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("mName") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'mName' in existing Realm file.");
        }
        // String fields are the reverse case: the column must be nullable, and a non-nullable
        // column means the file marks the field as required.
        if (!table.isColumnNullable(columnInfo.mNameIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'mName' is required. Either set @Required to field 'mName' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("mOrderIndex")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'mOrderIndex' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("mOrderIndex") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'int' for field 'mOrderIndex' in existing Realm file.");
        }
        // mOrderIndex is read into an int, so its column must be an INTEGER that does not accept
        // null.
        if (table.isColumnNullable(columnInfo.mOrderIndexIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'mOrderIndex' does support null values in the existing Realm file. Use corresponding boxed type for field 'mOrderIndex' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("mCover")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'mCover' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("mCover") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'mCover' in existing Realm file.");
        }
        // mCover, like every string field here, has to allow null to match the model.
        if (!table.isColumnNullable(columnInfo.mCoverIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'mCover' is required. Either set @Required to field 'mCover' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("mDemoVideoUrl")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'mDemoVideoUrl' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("mDemoVideoUrl") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'mDemoVideoUrl' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.mDemoVideoUrlIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'mDemoVideoUrl' is required. Either set @Required to field 'mDemoVideoUrl' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("mDemoWebpUrl")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'mDemoWebpUrl' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("mDemoWebpUrl") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'mDemoWebpUrl' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.mDemoWebpUrlIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'mDemoWebpUrl' is required. Either set @Required to field 'mDemoWebpUrl' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("mPreviewVideoUrl")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'mPreviewVideoUrl' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("mPreviewVideoUrl") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'mPreviewVideoUrl' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.mPreviewVideoUrlIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'mPreviewVideoUrl' is required. Either set @Required to field 'mPreviewVideoUrl' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("mTemplateFileUrl")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'mTemplateFileUrl' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("mTemplateFileUrl") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'mTemplateFileUrl' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.mTemplateFileUrlIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'mTemplateFileUrl' is required. Either set @Required to field 'mTemplateFileUrl' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("mPreviewVideoFilePath")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'mPreviewVideoFilePath' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("mPreviewVideoFilePath") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'mPreviewVideoFilePath' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.mPreviewVideoFilePathIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'mPreviewVideoFilePath' is required. Either set @Required to field 'mPreviewVideoFilePath' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("mTemplateFilePath")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'mTemplateFilePath' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("mTemplateFilePath") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'mTemplateFilePath' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.mTemplateFilePathIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'mTemplateFilePath' is required. Either set @Required to field 'mTemplateFilePath' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("mTemplateMaterialCount")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'mTemplateMaterialCount' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("mTemplateMaterialCount") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'int' for field 'mTemplateMaterialCount' in existing Realm file.");
        }
        // Last of the four non-null integer checks; after it every expected field has passed all
        // three tests.
        if (table.isColumnNullable(columnInfo.mTemplateMaterialCountIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'mTemplateMaterialCount' does support null values in the existing Realm file. Use corresponding boxed type for field 'mTemplateMaterialCount' or migrate using RealmObjectSchema.setNullable().");
        }

        // Only reached when all 12 fields are present with matching types and nullability.
        return columnInfo;
    }

    /**
     * Shared read-only list; the names follow the column order used throughout this class.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * The class name with the class_ prefix, the same string validateTable looks up.
     */
    public static String getTableName() {
        return "class_DbTemplate";
    }

    @SuppressWarnings("cast")
    public static DbTemplate createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // No field is excluded, so every setter call below reaches the row.
        final List<String> excludeFields = Collections.<String> emptyList();
        // The true argument asks for default values to be accepted while the object is created.
        DbTemplate obj = realm.createObjectInternal(DbTemplate.class, true, excludeFields);

        final DbTemplateRealmProxyInterface objProxy = (DbTemplateRealmProxyInterface) obj;
        // has() is checked before isNull(), so a key that is missing and a key that is present but
        // JSON null are handled differently: the first is skipped, the second either throws or
        // stores null.
        if (json.has("mId")) {
            if (json.isNull("mId")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'mId' to null.");
            } else {
                // getLong converts the JSON value to a long and throws JSONException if it cannot.
                objProxy.realmSet$mId((long) json.getLong("mId"));
            }
        }
        if (json.has("mCategoryId")) {
            if (json.isNull("mCategoryId")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'mCategoryId' to null.");
            } else {
                objProxy.realmSet$mCategoryId((long) json.getLong("mCategoryId"));
            }
        }
        // For strings JSON null is allowed and stored as a null cell, matching the nullable
        // column.
        if (json.has("mName")) {
            if (json.isNull("mName")) {
                objProxy.realmSet$mName(null);
            } else {
                objProxy.realmSet$mName((java.lang.String) json.getString("mName"));
            }
        }
        if (json.has("mOrderIndex")) {
            if (json.isNull("mOrderIndex")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'mOrderIndex' to null.");
            } else {
                // getInt gives an int, so the value goes through the int setter and widens back to
                // long in the column.
                objProxy.realmSet$mOrderIndex((int) json.getInt("mOrderIndex"));
            }
        }
        if (json.has("mCover")) {
            if (json.isNull("mCover")) {
                objProxy.realmSet$mCover(null);
            } else {
                objProxy.realmSet$mCover((java.lang.String) json.getString("mCover"));
            }
        }
        if (json.has("mDemoVideoUrl")) {
            if (json.isNull("mDemoVideoUrl")) {
                objProxy.realmSet$mDemoVideoUrl(null);
            } else {
                objProxy.realmSet$mDemoVideoUrl((java.lang.String) json.getString("mDemoVideoUrl"));
            }
        }
        if (json.has("mDemoWebpUrl")) {
            if (json.isNull("mDemoWebpUrl")) {
                objProxy.realmSet$mDemoWebpUrl(null);
            } else {
                objProxy.realmSet$mDemoWebpUrl((java.lang.String) json.getString("mDemoWebpUrl"));
            }
        }
        if (json.has("mPreviewVideoUrl")) {
            if (json.isNull("mPreviewVideoUrl")) {
                objProxy.realmSet$mPreviewVideoUrl(null);
            } else {
                objProxy.realmSet$mPreviewVideoUrl((java.lang.String) json.getString("mPreviewVideoUrl"));
            }
        }
        if (json.has("mTemplateFileUrl")) {
            if (json.isNull("mTemplateFileUrl")) {
                objProxy.realmSet$mTemplateFileUrl(null);
            } else {
                objProxy.realmSet$mTemplateFileUrl((java.lang.String) json.getString("mTemplateFileUrl"));
            }
        }
        if (json.has("mPreviewVideoFilePath")) {
            if (json.isNull("mPreviewVideoFilePath")) {
                objProxy.realmSet$mPreviewVideoFilePath(null);
            } else {
                objProxy.realmSet$mPreviewVideoFilePath((java.lang.String) json.getString("mPreviewVideoFilePath"));
            }
        }
        if (json.has("mTemplateFilePath")) {
            if (json.isNull("mTemplateFilePath")) {
                objProxy.realmSet$mTemplateFilePath(null);
            } else {
                objProxy.realmSet$mTemplateFilePath((java.lang.String) json.getString("mTemplateFilePath"));
            }
        }
        if (json.has("mTemplateMaterialCount")) {
            if (json.isNull("mTemplateMaterialCount")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'mTemplateMaterialCount' to null.");
            } else {
                objProxy.realmSet$mTemplateMaterialCount((int) json.getInt("mTemplateMaterialCount"));
            }
        }
        // The object is already managed and written, so it is returned without a copy.
        return obj;
    }

    @SuppressWarnings("cast")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static DbTemplate createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // A plain, unmanaged instance: the setters below go to the model's own fields, not to a
        // row.
        DbTemplate obj = new DbTemplate();
        final DbTemplateRealmProxyInterface objProxy = (DbTemplateRealmProxyInterface) obj;
        // The stream must be positioned at the start of an object; beginObject fails otherwise.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("mId")) {
                // peek is used so the null token can be told apart before the value is consumed.
                if (reader.peek() == JsonToken.NULL) {
                    // The null is consumed before throwing so the reader stays in step, even
                    // though parsing stops here.
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'mId' to null.");
                } else {
                    objProxy.realmSet$mId((long) reader.nextLong());
                }
            } else if (name.equals("mCategoryId")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'mCategoryId' to null.");
                } else {
                    objProxy.realmSet$mCategoryId((long) reader.nextLong());
                }
            } else if (name.equals("mName")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    // The null token was consumed by skipValue just above, so the setter receives
                    // a plain Java null.
                    objProxy.realmSet$mName(null);
                } else {
                    // nextString reads the token as text; a different token type makes it throw.
                    objProxy.realmSet$mName((java.lang.String) reader.nextString());
                }
            } else if (name.equals("mOrderIndex")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'mOrderIndex' to null.");
                } else {
                    objProxy.realmSet$mOrderIndex((int) reader.nextInt());
                }
            } else if (name.equals("mCover")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$mCover(null);
                } else {
                    objProxy.realmSet$mCover((java.lang.String) reader.nextString());
                }
            } else if (name.equals("mDemoVideoUrl")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$mDemoVideoUrl(null);
                } else {
                    objProxy.realmSet$mDemoVideoUrl((java.lang.String) reader.nextString());
                }
            } else if (name.equals("mDemoWebpUrl")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$mDemoWebpUrl(null);
                } else {
                    objProxy.realmSet$mDemoWebpUrl((java.lang.String) reader.nextString());
                }
            } else if (name.equals("mPreviewVideoUrl")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$mPreviewVideoUrl(null);
                } else {
                    objProxy.realmSet$mPreviewVideoUrl((java.lang.String) reader.nextString());
                }
            } else if (name.equals("mTemplateFileUrl")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$mTemplateFileUrl(null);
                } else {
                    objProxy.realmSet$mTemplateFileUrl((java.lang.String) reader.nextString());
                }
            } else if (name.equals("mPreviewVideoFilePath")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$mPreviewVideoFilePath(null);
                } else {
                    objProxy.realmSet$mPreviewVideoFilePath((java.lang.String) reader.nextString());
                }
            } else if (name.equals("mTemplateFilePath")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$mTemplateFilePath(null);
                } else {
                    objProxy.realmSet$mTemplateFilePath((java.lang.String) reader.nextString());
                }
            } else if (name.equals("mTemplateMaterialCount")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'mTemplateMaterialCount' to null.");
                } else {
                    objProxy.realmSet$mTemplateMaterialCount((int) reader.nextInt());
                }
            } else {
                // Unknown keys are skipped whole, nested values included, so extra fields in the
                // input are ignored.
                reader.skipValue();
            }
        }
        // Closes the object; the reader then sits after it, ready for whatever follows.
        reader.endObject();
        // copyToRealm turns the filled unmanaged object into a managed one; its return value, not
        // obj, is the object held in the Realm.
        return realm.copyToRealm(obj);
    }

    /**
     * Returns a managed DbTemplate for the given object: the same instance when it already belongs
     * to a Realm at the same path, a cached copy from this call's cache, or a new copy.
     */
    public static DbTemplate copyOrUpdate(Realm realm, DbTemplate object, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            // A proxy with no Realm attached falls through and is copied like an unmanaged object.
            if (proxy.realmGet$proxyState().getRealm$realm() != null) {
                BaseRealm otherRealm = proxy.realmGet$proxyState().getRealm$realm();
                // A managed object from a Realm opened on another thread is refused before any
                // copy is made.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other" +
                            " threads cannot be copied into this Realm instance.");
                }
                // Same thread and same path means the object already lives in this Realm, so it is
                // returned without copying.
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The cache maps source objects to their copies made during this call, so the same source
        // copied twice gives one row.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (DbTemplate) cachedRealmObject;
        } else {
            return copy(realm, object, update, cache);
        }
    }

    public static DbTemplate copy(Realm realm, DbTemplate newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        // Checked again here because copy can also be called without going through copyOrUpdate.
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (DbTemplate) cachedRealmObject;
        } else {
            // rejected default values are always rejected here
            DbTemplate realmObject = realm.createObjectInternal(DbTemplate.class, false, Collections.<String>emptyList());
            // Recorded before the fields are copied, so a later lookup of the same source during
            // this call finds this row instead of making another.
            cache.put(newObject, (RealmObjectProxy) realmObject);
            DbTemplateRealmProxyInterface realmObjectSource = (DbTemplateRealmProxyInterface) newObject;
            DbTemplateRealmProxyInterface realmObjectCopy = (DbTemplateRealmProxyInterface) realmObject;
            // Each value is read from the source and written through the managed setter; getters
            // on an unmanaged source return its plain fields.
            realmObjectCopy.realmSet$mId(realmObjectSource.realmGet$mId());
            realmObjectCopy.realmSet$mCategoryId(realmObjectSource.realmGet$mCategoryId());
            realmObjectCopy.realmSet$mName(realmObjectSource.realmGet$mName());
            realmObjectCopy.realmSet$mOrderIndex(realmObjectSource.realmGet$mOrderIndex());
            realmObjectCopy.realmSet$mCover(realmObjectSource.realmGet$mCover());
            realmObjectCopy.realmSet$mDemoVideoUrl(realmObjectSource.realmGet$mDemoVideoUrl());
            realmObjectCopy.realmSet$mDemoWebpUrl(realmObjectSource.realmGet$mDemoWebpUrl());
            realmObjectCopy.realmSet$mPreviewVideoUrl(realmObjectSource.realmGet$mPreviewVideoUrl());
            realmObjectCopy.realmSet$mTemplateFileUrl(realmObjectSource.realmGet$mTemplateFileUrl());
            realmObjectCopy.realmSet$mPreviewVideoFilePath(realmObjectSource.realmGet$mPreviewVideoFilePath());
            realmObjectCopy.realmSet$mTemplateFilePath(realmObjectSource.realmGet$mTemplateFilePath());
            realmObjectCopy.realmSet$mTemplateMaterialCount(realmObjectSource.realmGet$mTemplateMaterialCount());
            return realmObject;
        }
    }

    /**
     * Writes one object as a new row through the native table calls and returns its row index; an
     * object already managed by a Realm at the same path is not written again, and only its
     * current index is returned.
     */
    public static long insert(Realm realm, DbTemplate object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex();
        }
        // Table, native pointer and column info are fetched once; the native setters below address
        // columns by the indices in that column info.
        Table table = realm.getTable(DbTemplate.class);
        long tableNativePtr = table.getNativePtr();
        DbTemplateColumnInfo columnInfo = (DbTemplateColumnInfo) realm.schema.getColumnInfo(DbTemplate.class);
        // Creates an empty row; its index is the handle for every write that follows.
        long rowIndex = OsObject.createRow(realm.sharedRealm, table);
        // The cache maps each written object to its row index, so the iterator form can skip
        // objects it has already written.
        cache.put(object, rowIndex);
        DbTemplateRealmProxyInterface objectProxy = (DbTemplateRealmProxyInterface) object;
        // The final false marks a normal write rather than a default value.
        Table.nativeSetLong(tableNativePtr, columnInfo.mIdIndex, rowIndex, objectProxy.realmGet$mId(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.mCategoryIdIndex, rowIndex, objectProxy.realmGet$mCategoryId(), false);
        String realmGet$mName = objectProxy.realmGet$mName();
        // A null string is not written at all, so that column stays as the new row left it.
        if (realmGet$mName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mNameIndex, rowIndex, realmGet$mName, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.mOrderIndexIndex, rowIndex, objectProxy.realmGet$mOrderIndex(), false);
        String realmGet$mCover = objectProxy.realmGet$mCover();
        if (realmGet$mCover != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mCoverIndex, rowIndex, realmGet$mCover, false);
        }
        String realmGet$mDemoVideoUrl = objectProxy.realmGet$mDemoVideoUrl();
        if (realmGet$mDemoVideoUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mDemoVideoUrlIndex, rowIndex, realmGet$mDemoVideoUrl, false);
        }
        String realmGet$mDemoWebpUrl = objectProxy.realmGet$mDemoWebpUrl();
        if (realmGet$mDemoWebpUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mDemoWebpUrlIndex, rowIndex, realmGet$mDemoWebpUrl, false);
        }
        String realmGet$mPreviewVideoUrl = objectProxy.realmGet$mPreviewVideoUrl();
        if (realmGet$mPreviewVideoUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mPreviewVideoUrlIndex, rowIndex, realmGet$mPreviewVideoUrl, false);
        }
        String realmGet$mTemplateFileUrl = objectProxy.realmGet$mTemplateFileUrl();
        if (realmGet$mTemplateFileUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mTemplateFileUrlIndex, rowIndex, realmGet$mTemplateFileUrl, false);
        }
        String realmGet$mPreviewVideoFilePath = objectProxy.realmGet$mPreviewVideoFilePath();
        if (realmGet$mPreviewVideoFilePath != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mPreviewVideoFilePathIndex, rowIndex, realmGet$mPreviewVideoFilePath, false);
        }
        String realmGet$mTemplateFilePath = objectProxy.realmGet$mTemplateFilePath();
        if (realmGet$mTemplateFilePath != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mTemplateFilePathIndex, rowIndex, realmGet$mTemplateFilePath, false);
        }
        // Last of the 12 fields; the returned index is the same value stored in the cache.
        Table.nativeSetLong(tableNativePtr, columnInfo.mTemplateMaterialCountIndex, rowIndex, objectProxy.realmGet$mTemplateMaterialCount(), false);
        return rowIndex;
    }

    /**
     * Batch form of insert: fetches the table and column info once, then walks the iterator
     * writing one row per object not yet in the cache.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(DbTemplate.class);
        long tableNativePtr = table.getNativePtr();
        DbTemplateColumnInfo columnInfo = (DbTemplateColumnInfo) realm.schema.getColumnInfo(DbTemplate.class);
        // Every element is cast to DbTemplate, so an iterator carrying another model type throws
        // ClassCastException.
        DbTemplate object = null;
        while (objects.hasNext()) {
            object = (DbTemplate) objects.next();
            // Objects already in the cache are skipped, so a repeated entry in the iterator
            // produces only one row.
            if(!cache.containsKey(object)) {
                // A managed object from the same path is recorded with its existing row index and
                // skipped, without creating a row.
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                // Each uncached, unmanaged object gets its own new row, written field by field
                // below in the same way as the single-object insert.
                long rowIndex = OsObject.createRow(realm.sharedRealm, table);
                cache.put(object, rowIndex);
                DbTemplateRealmProxyInterface objectProxy = (DbTemplateRealmProxyInterface) object;
                Table.nativeSetLong(tableNativePtr, columnInfo.mIdIndex, rowIndex, objectProxy.realmGet$mId(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.mCategoryIdIndex, rowIndex, objectProxy.realmGet$mCategoryId(), false);
                String realmGet$mName = objectProxy.realmGet$mName();
                if (realmGet$mName != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.mNameIndex, rowIndex, realmGet$mName, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.mOrderIndexIndex, rowIndex, objectProxy.realmGet$mOrderIndex(), false);
                String realmGet$mCover = objectProxy.realmGet$mCover();
                if (realmGet$mCover != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.mCoverIndex, rowIndex, realmGet$mCover, false);
                }
                String realmGet$mDemoVideoUrl = objectProxy.realmGet$mDemoVideoUrl();
                if (realmGet$mDemoVideoUrl != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.mDemoVideoUrlIndex, rowIndex, realmGet$mDemoVideoUrl, false);
                }
                String realmGet$mDemoWebpUrl = objectProxy.realmGet$mDemoWebpUrl();
                if (realmGet$mDemoWebpUrl != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.mDemoWebpUrlIndex, rowIndex, realmGet$mDemoWebpUrl, false);
                }
                String realmGet$mPreviewVideoUrl = objectProxy.realmGet$mPreviewVideoUrl();
                if (realmGet$mPreviewVideoUrl != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.mPreviewVideoUrlIndex, rowIndex, realmGet$mPreviewVideoUrl, false);
                }
                String realmGet$mTemplateFileUrl = objectProxy.realmGet$mTemplateFileUrl();
                if (realmGet$mTemplateFileUrl != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.mTemplateFileUrlIndex, rowIndex, realmGet$mTemplateFileUrl, false);
                }
                String realmGet$mPreviewVideoFilePath = objectProxy.realmGet$mPreviewVideoFilePath();
                if (realmGet$mPreviewVideoFilePath != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.mPreviewVideoFilePathIndex, rowIndex, realmGet$mPreviewVideoFilePath, false);
                }
                String realmGet$mTemplateFilePath = objectProxy.realmGet$mTemplateFilePath();
                if (realmGet$mTemplateFilePath != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.mTemplateFilePathIndex, rowIndex, realmGet$mTemplateFilePath, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.mTemplateMaterialCountIndex, rowIndex, objectProxy.realmGet$mTemplateMaterialCount(), false);
            }
        }
    }

    /**
     * Writes one object to a new row and returns its index; unlike insert, null strings are
     * written as explicit nulls. The row is always made with createRow, so there is no lookup of
     * an existing row.
     */
    public static long insertOrUpdate(Realm realm, DbTemplate object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(DbTemplate.class);
        long tableNativePtr = table.getNativePtr();
        DbTemplateColumnInfo columnInfo = (DbTemplateColumnInfo) realm.schema.getColumnInfo(DbTemplate.class);
        // The row is created and cached before any field is written, the same order insert uses.
        long rowIndex = OsObject.createRow(realm.sharedRealm, table);
        cache.put(object, rowIndex);
        DbTemplateRealmProxyInterface objectProxy = (DbTemplateRealmProxyInterface) object;
        Table.nativeSetLong(tableNativePtr, columnInfo.mIdIndex, rowIndex, objectProxy.realmGet$mId(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.mCategoryIdIndex, rowIndex, objectProxy.realmGet$mCategoryId(), false);
        // Each string column is always written: the value when present, otherwise setNull, so
        // every cell ends up holding what the object held.
        String realmGet$mName = objectProxy.realmGet$mName();
        if (realmGet$mName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mNameIndex, rowIndex, realmGet$mName, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.mNameIndex, rowIndex, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.mOrderIndexIndex, rowIndex, objectProxy.realmGet$mOrderIndex(), false);
        String realmGet$mCover = objectProxy.realmGet$mCover();
        if (realmGet$mCover != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mCoverIndex, rowIndex, realmGet$mCover, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.mCoverIndex, rowIndex, false);
        }
        String realmGet$mDemoVideoUrl = objectProxy.realmGet$mDemoVideoUrl();
        if (realmGet$mDemoVideoUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mDemoVideoUrlIndex, rowIndex, realmGet$mDemoVideoUrl, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.mDemoVideoUrlIndex, rowIndex, false);
        }
        String realmGet$mDemoWebpUrl = objectProxy.realmGet$mDemoWebpUrl();
        if (realmGet$mDemoWebpUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mDemoWebpUrlIndex, rowIndex, realmGet$mDemoWebpUrl, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.mDemoWebpUrlIndex, rowIndex, false);
        }
        String realmGet$mPreviewVideoUrl = objectProxy.realmGet$mPreviewVideoUrl();
        if (realmGet$mPreviewVideoUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mPreviewVideoUrlIndex, rowIndex, realmGet$mPreviewVideoUrl, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.mPreviewVideoUrlIndex, rowIndex, false);
        }
        String realmGet$mTemplateFileUrl = objectProxy.realmGet$mTemplateFileUrl();
        if (realmGet$mTemplateFileUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mTemplateFileUrlIndex, rowIndex, realmGet$mTemplateFileUrl, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.mTemplateFileUrlIndex, rowIndex, false);
        }
        String realmGet$mPreviewVideoFilePath = objectProxy.realmGet$mPreviewVideoFilePath();
        if (realmGet$mPreviewVideoFilePath != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mPreviewVideoFilePathIndex, rowIndex, realmGet$mPreviewVideoFilePath, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.mPreviewVideoFilePathIndex, rowIndex, false);
        }
        String realmGet$mTemplateFilePath = objectProxy.realmGet$mTemplateFilePath();
        if (realmGet$mTemplateFilePath != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mTemplateFilePathIndex, rowIndex, realmGet$mTemplateFilePath, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.mTemplateFilePathIndex, rowIndex, false);
        }
        // The integer fields are always written, since primitives have no null case.
        Table.nativeSetLong(tableNativePtr, columnInfo.mTemplateMaterialCountIndex, rowIndex, objectProxy.realmGet$mTemplateMaterialCount(), false);
        return rowIndex;
    }

    /**
     * Batch form of insertOrUpdate: skips objects already in the cache, records the row of
     * same-path managed objects, and writes every other one to a new row with explicit nulls.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(DbTemplate.class);
        long tableNativePtr = table.getNativePtr();
        DbTemplateColumnInfo columnInfo = (DbTemplateColumnInfo) realm.schema.getColumnInfo(DbTemplate.class);
        DbTemplate object = null;
        while (objects.hasNext()) {
            object = (DbTemplate) objects.next();
            if(!cache.containsKey(object)) {
                // Same-path managed objects keep their row, and only its index is cached.
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                // A new row for each remaining object; later objects equal to this one are skipped
                // through the cache check above.
                long rowIndex = OsObject.createRow(realm.sharedRealm, table);
                cache.put(object, rowIndex);
                DbTemplateRealmProxyInterface objectProxy = (DbTemplateRealmProxyInterface) object;
                Table.nativeSetLong(tableNativePtr, columnInfo.mIdIndex, rowIndex, objectProxy.realmGet$mId(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.mCategoryIdIndex, rowIndex, objectProxy.realmGet$mCategoryId(), false);
                // Null strings become explicit nulls here, the one point where this loop differs
                // from the insert loop.
                String realmGet$mName = objectProxy.realmGet$mName();
                if (realmGet$mName != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.mNameIndex, rowIndex, realmGet$mName, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.mNameIndex, rowIndex, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.mOrderIndexIndex, rowIndex, objectProxy.realmGet$mOrderIndex(), false);
                String realmGet$mCover = objectProxy.realmGet$mCover();
                if (realmGet$mCover != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.mCoverIndex, rowIndex, realmGet$mCover, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.mCoverIndex, rowIndex, false);
                }
                String realmGet$mDemoVideoUrl = objectProxy.realmGet$mDemoVideoUrl();
                if (realmGet$mDemoVideoUrl != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.mDemoVideoUrlIndex, rowIndex, realmGet$mDemoVideoUrl, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.mDemoVideoUrlIndex, rowIndex, false);
                }
                String realmGet$mDemoWebpUrl = objectProxy.realmGet$mDemoWebpUrl();
                if (realmGet$mDemoWebpUrl != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.mDemoWebpUrlIndex, rowIndex, realmGet$mDemoWebpUrl, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.mDemoWebpUrlIndex, rowIndex, false);
                }
                String realmGet$mPreviewVideoUrl = objectProxy.realmGet$mPreviewVideoUrl();
                if (realmGet$mPreviewVideoUrl != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.mPreviewVideoUrlIndex, rowIndex, realmGet$mPreviewVideoUrl, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.mPreviewVideoUrlIndex, rowIndex, false);
                }
                String realmGet$mTemplateFileUrl = objectProxy.realmGet$mTemplateFileUrl();
                if (realmGet$mTemplateFileUrl != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.mTemplateFileUrlIndex, rowIndex, realmGet$mTemplateFileUrl, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.mTemplateFileUrlIndex, rowIndex, false);
                }
                String realmGet$mPreviewVideoFilePath = objectProxy.realmGet$mPreviewVideoFilePath();
                if (realmGet$mPreviewVideoFilePath != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.mPreviewVideoFilePathIndex, rowIndex, realmGet$mPreviewVideoFilePath, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.mPreviewVideoFilePathIndex, rowIndex, false);
                }
                String realmGet$mTemplateFilePath = objectProxy.realmGet$mTemplateFilePath();
                if (realmGet$mTemplateFilePath != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.mTemplateFilePathIndex, rowIndex, realmGet$mTemplateFilePath, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.mTemplateFilePathIndex, rowIndex, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.mTemplateMaterialCountIndex, rowIndex, objectProxy.realmGet$mTemplateMaterialCount(), false);
            }
        }
    }

    /**
     * Copies a managed object into a plain DbTemplate, reusing copies through a cache keyed by the
     * source object and tracking the shallowest depth each copy was made at.
     */
    public static DbTemplate createDetachedCopy(DbTemplate realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        // Past the depth limit or for a null source the result is null; for example currentDepth 2
        // with maxDepth 1 returns null.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        // Each cache entry holds the copy together with the smallest depth at which it was filled.
        CacheData<RealmModel> cachedObject = (CacheData) cache.get(realmObject);
        DbTemplate unmanagedObject;
        // First visit: a new plain object is created and cached at the current depth before its
        // fields are filled.
        if (cachedObject == null) {
            unmanagedObject = new DbTemplate();
            cache.put(realmObject, new RealmObjectProxy.CacheData(currentDepth, unmanagedObject));
        } else {
            // A cached copy made at the same or a shallower depth is returned untouched; for
            // example minDepth 1 and currentDepth 2 returns the cached object.
            if (currentDepth >= cachedObject.minDepth) {
                return (DbTemplate) cachedObject.object;
            }
            // A visit at a shallower depth reuses the same instance and refills it; with minDepth
            // 3 and currentDepth 1, minDepth becomes 1 and the fields are written again.
            unmanagedObject = (DbTemplate) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        DbTemplateRealmProxyInterface unmanagedCopy = (DbTemplateRealmProxyInterface) unmanagedObject;
        DbTemplateRealmProxyInterface realmSource = (DbTemplateRealmProxyInterface) realmObject;
        // Each managed getter reads from the row and each setter writes to the plain object's
        // field, so the copy no longer depends on the Realm.
        unmanagedCopy.realmSet$mId(realmSource.realmGet$mId());
        unmanagedCopy.realmSet$mCategoryId(realmSource.realmGet$mCategoryId());
        unmanagedCopy.realmSet$mName(realmSource.realmGet$mName());
        unmanagedCopy.realmSet$mOrderIndex(realmSource.realmGet$mOrderIndex());
        unmanagedCopy.realmSet$mCover(realmSource.realmGet$mCover());
        unmanagedCopy.realmSet$mDemoVideoUrl(realmSource.realmGet$mDemoVideoUrl());
        unmanagedCopy.realmSet$mDemoWebpUrl(realmSource.realmGet$mDemoWebpUrl());
        unmanagedCopy.realmSet$mPreviewVideoUrl(realmSource.realmGet$mPreviewVideoUrl());
        unmanagedCopy.realmSet$mTemplateFileUrl(realmSource.realmGet$mTemplateFileUrl());
        unmanagedCopy.realmSet$mPreviewVideoFilePath(realmSource.realmGet$mPreviewVideoFilePath());
        unmanagedCopy.realmSet$mTemplateFilePath(realmSource.realmGet$mTemplateFilePath());
        unmanagedCopy.realmSet$mTemplateMaterialCount(realmSource.realmGet$mTemplateMaterialCount());
        return unmanagedObject;
    }

    /**
     * Lists all 12 fields in column order, for example DbTemplate =
     * proxy[{mId:1},{mCategoryId:2},{mName:null},...]; null strings are printed as the text null.
     */
    @Override
    public String toString() {
        // An object whose row is no longer valid is described without reading any field, so the
        // getters' validity check never runs.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("DbTemplate = proxy[");
        stringBuilder.append("{mId:");
        stringBuilder.append(realmGet$mId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mCategoryId:");
        stringBuilder.append(realmGet$mCategoryId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mName:");
        // Getters are called twice per string, once for the null check and once for the value, so
        // each string column is read twice.
        stringBuilder.append(realmGet$mName() != null ? realmGet$mName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mOrderIndex:");
        stringBuilder.append(realmGet$mOrderIndex());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mCover:");
        stringBuilder.append(realmGet$mCover() != null ? realmGet$mCover() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mDemoVideoUrl:");
        stringBuilder.append(realmGet$mDemoVideoUrl() != null ? realmGet$mDemoVideoUrl() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mDemoWebpUrl:");
        stringBuilder.append(realmGet$mDemoWebpUrl() != null ? realmGet$mDemoWebpUrl() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mPreviewVideoUrl:");
        stringBuilder.append(realmGet$mPreviewVideoUrl() != null ? realmGet$mPreviewVideoUrl() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mTemplateFileUrl:");
        stringBuilder.append(realmGet$mTemplateFileUrl() != null ? realmGet$mTemplateFileUrl() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mPreviewVideoFilePath:");
        stringBuilder.append(realmGet$mPreviewVideoFilePath() != null ? realmGet$mPreviewVideoFilePath() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mTemplateFilePath:");
        stringBuilder.append(realmGet$mTemplateFilePath() != null ? realmGet$mTemplateFilePath() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mTemplateMaterialCount:");
        stringBuilder.append(realmGet$mTemplateMaterialCount());
        stringBuilder.append("}");
        // The closing bracket comes after the final field, which has no trailing comma.
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Exposes the ProxyState to library code such as copyOrUpdate and insert, which read its Realm
     * and Row.
     */
    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Hashes by Realm path, table name and row index, the same three values equals compares, so
     * equal proxies give equal hashes.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        // Starts at 17 and multiplies by 31 before adding each part; a null path or table name
        // adds 0.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit index into 32 bits: index 3 gives 3, while index 4294967303 (2 to the
        // 32nd plus 7) gives 7 XOR 1, which is 6.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they point at the same row index of the same table in a Realm at
     * the same path; field values are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The classes must match exactly, so a plain DbTemplate never equals a proxy even if every
        // field holds the same value.
        if (o == null || getClass() != o.getClass()) return false;

        DbTemplateRealmProxy aDbTemplate = (DbTemplateRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aDbTemplate.proxyState.getRealm$realm().getPath();
        // Null-aware path comparison: two null paths count as equal, a null against a non-null
        // path does not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aDbTemplate.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // The row index is compared last, once path and table name already match.
        if (proxyState.getRow$realm().getIndex() != aDbTemplate.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}
