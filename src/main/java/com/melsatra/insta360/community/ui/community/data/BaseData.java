/*
 * Base for the list's row groups. Rows are kept in insertion order in mList, along with a
 * visibility flag and a fixed header id. Subclasses add rows and report their type. size and get
 * ignore visibility; AdapterData is what skips hidden groups.
 */
package com.melsatra.insta360.community.ui.community.data;

import java.util.ArrayList;
import java.util.List;

/** A group holding its rows in a list. */
public abstract class BaseData<T extends ICommunityDataInfo> implements ICommunityData {

    protected final List<T> mList = new ArrayList<>();
    private boolean mVisible;
    private final int mHeaderId;

    protected BaseData(boolean visible, int headerId) {
        mVisible = visible;
        mHeaderId = headerId;
    }

    @Override
    public int getHeaderId() {
        return mHeaderId;
    }

    @Override
    public int size() {
        return mList.size();
    }

    @Override
    public T get(int pos) {
        // An out-of-range pos throws IndexOutOfBoundsException from the list.
        return mList.get(pos);
    }

    @Override
    public void remove(int pos) {
        mList.remove(pos);
    }

    @Override
    public boolean isVisible() {
        return mVisible;
    }

    @Override
    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    /**
     * Only the rows are removed; visibility and header id stay.
     */
    public void clear() {
        mList.clear();
    }

    public void add(T info) {
        mList.add(info);
    }
}
