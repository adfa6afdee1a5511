/* Stand-in for the Realm database's DynamicRealmObject: a stored object read and written by field name (reflection), as migrations do. */
package io.realm;

import java.lang.reflect.Field;

public class DynamicRealmObject {

    private final RealmStore store;
    private final Object target;

    DynamicRealmObject(RealmStore store, Object target) {
        this.store = store;
        this.target = target;
    }

    public boolean hasField(String fieldName) {
        synchronized (store) {
            java.util.Set<String> names = store.columns.get(target.getClass().getSimpleName());
            return names != null ? names.contains(fieldName) : RealmStore.findField(target.getClass(), fieldName) != null;
        }
    }

    public int getInt(String fieldName) {
        Object value = RealmStore.get(target, field(fieldName));
        if (value == null) {
            throw new IllegalStateException("Field " + fieldName + " is null");
        }
        return ((Number) value).intValue();
    }

    public String getString(String fieldName) {
        return (String) RealmStore.get(target, field(fieldName));
    }

    public RealmList<DynamicRealmObject> getList(String fieldName) {
        RealmList<?> list = (RealmList<?>) RealmStore.get(target, field(fieldName));
        if (list == null) {
            return null;
        }
        RealmList<DynamicRealmObject> objects = new RealmList<>();
        for (Object element : list) {
            objects.add(new DynamicRealmObject(store, element));
        }
        return objects;
    }

    public void setString(String fieldName, String value) {
        RealmStore.set(target, field(fieldName), value);
    }

    public void setBoolean(String fieldName, boolean value) {
        RealmStore.set(target, field(fieldName), value);
    }

    /**
     * A field added by RealmObjectSchema.addField but absent from the Java class throws here, and
     * a removed one still reads, whereas Realm's dynamic objects follow the migrated schema.
     */
    private Field field(String fieldName) {
        Field field = RealmStore.findField(target.getClass(), fieldName);
        if (field == null) {
            throw new IllegalArgumentException("Field name '" + fieldName + "' does not exist on " + target.getClass().getSimpleName());
        }
        return field;
    }
}
