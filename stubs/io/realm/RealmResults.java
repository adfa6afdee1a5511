/* Stand-in for the Realm database's RealmResults: the stored objects a query found, in store order or sorted by a field. */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RealmResults<E extends RealmModel> extends AbstractList<E> {

    private final Realm realm;
    private final List<E> items;

    RealmResults(Realm realm, List<E> items) {
        this.realm = realm;
        this.items = items;
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    public RealmResults<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        if (!items.isEmpty()) {
            RealmStore.checkPath(items.get(0).getClass(), fieldName);
        }
        List<E> sorted = new ArrayList<>(items);
        final int sign = sortOrder == Sort.DESCENDING ? -1 : 1;
        Collections.sort(sorted, (a, b) -> sign * RealmStore.compareValues(RealmStore.read(a, fieldName), RealmStore.read(b, fieldName)));
        return new RealmResults<>(realm, sorted);
    }

    /** Deletes every object of these results from the store; true if there was any. */
    public boolean deleteAllFromRealm() {
        realm.checkInTransaction();
        boolean any = !items.isEmpty();
        for (E item : items) {
            realm.getStore().remove(item);
        }
        items.clear();
        return any;
    }
}
