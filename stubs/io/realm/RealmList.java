/* Stand-in for the Realm database's RealmList: a plain list, also the to-many link of a stored object (its elements then are stored objects). */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmList<E> extends AbstractList<E> {

    private final List<E> items = new ArrayList<>();

    public RealmList() {
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public E set(int index, E element) {
        return items.set(index, element);
    }

    @Override
    public void add(int index, E element) {
        items.add(index, element);
    }

    @Override
    public E remove(int index) {
        return items.remove(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    /** Deletes the stored objects of this list from their store and empties the list; true if there was any. */
    public boolean deleteAllFromRealm() {
        boolean any = !items.isEmpty();
        for (E item : items) {
            if (item instanceof RealmObject && ((RealmObject) item).store != null) {
                ((RealmObject) item).store.remove(item);
            }
        }
        items.clear();
        return any;
    }
}
