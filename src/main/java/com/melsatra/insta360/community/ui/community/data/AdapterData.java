package com.melsatra.insta360.community.ui.community.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The groups of a community list in display order, by key, plus the paging cursor (the last
 * post id or the page number). Positions count the rows of visible groups only.
 */
public class AdapterData {

    private LinkedHashMap<String, ICommunityData> mGroups = new LinkedHashMap<>();
    private String mCurrentId;
    private int mCurrentPage;

    /** A row: its group key, its index in the group and its content. */
    public static class AdapterItem {
        public String mKey;
        public int mIndex;
        public int mType;
        public ICommunityDataInfo mContent;
        /** Position of the row inside its group (same as mIndex). */
        public int mSubPosition;

        AdapterItem(String key, int index, int type, ICommunityDataInfo content) {
            mKey = key;
            mIndex = index;
            mSubPosition = index;
            mType = type;
            mContent = content;
        }
    }

    public void addAtLast(String key, ICommunityData data) {
        mGroups.remove(key);
        mGroups.put(key, data);
    }

    public ICommunityData get(String key) {
        return mGroups.get(key);
    }

    /** Puts data under newKey in the place of oldKey. */
    public void replace(String oldKey, String newKey, ICommunityData data) {
        LinkedHashMap<String, ICommunityData> groups = new LinkedHashMap<>();
        for (Map.Entry<String, ICommunityData> entry : mGroups.entrySet()) {
            if (entry.getKey().equals(oldKey)) {
                groups.put(newKey, data);
            } else {
                groups.put(entry.getKey(), entry.getValue());
            }
        }
        mGroups = groups;
    }

    public List<String> keys() {
        return new ArrayList<>(mGroups.keySet());
    }

    public int getItemCount() {
        int count = 0;
        for (ICommunityData data : mGroups.values()) {
            count += data.isVisible() ? data.size() : 0;
        }
        return count;
    }

    public AdapterItem getItem(int position) {
        for (Map.Entry<String, ICommunityData> entry : mGroups.entrySet()) {
            ICommunityData data = entry.getValue();
            int size = data.isVisible() ? data.size() : 0;
            if (position < size) {
                return new AdapterItem(entry.getKey(), position, data.getType(), data.get(position));
            }
            position -= size;
        }
        return null;
    }

    /** Adapter position of the first row of a group (also when it has no rows). */
    public int getStartPosition(String key) {
        int position = 0;
        for (Map.Entry<String, ICommunityData> entry : mGroups.entrySet()) {
            if (entry.getKey().equals(key)) {
                return position;
            }
            ICommunityData data = entry.getValue();
            position += data.isVisible() ? data.size() : 0;
        }
        return -1;
    }

    public String getCurrentId() {
        return mCurrentId;
    }

    public void setCurrentId(String currentId) {
        mCurrentId = currentId;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public void setCurrentPage(int currentPage) {
        mCurrentPage = currentPage;
    }
}
