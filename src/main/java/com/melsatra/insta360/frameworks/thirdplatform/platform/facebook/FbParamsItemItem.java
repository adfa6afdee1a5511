package com.melsatra.insta360.frameworks.thirdplatform.platform.facebook;

import com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.model.ISelectParamsItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Facebook share target: an audience of the user's timeline, a group or a page. For a page,
 * extra holds the page's access token.
 */
public class FbParamsItemItem implements ISelectParamsItem {

    /**
     * In the order of the picker's tabs: the ordinal is the tab index.
     */
    public enum GroupKey {TimeLine, Group, Page}

    private final GroupKey mGroupKey;
    private final String mId;
    private final String mName;
    private final String mExtra;

    public FbParamsItemItem(GroupKey groupKey, String id, String name, String extra) {
        mGroupKey = groupKey;
        mId = id;
        mName = name;
        mExtra = extra;
    }

    public FbParamsItemItem(JSONObject jsonObject) throws JSONException {
        this(GroupKey.valueOf(jsonObject.getString("group_key")), jsonObject.getString("id"),
                jsonObject.getString("name"), jsonObject.optString("extra", null));
    }

    public GroupKey getGroupKey() {
        return mGroupKey;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public String getName() {
        return mName;
    }

    public String getExtra() {
        return mExtra;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("group_key", mGroupKey.name());
            jsonObject.put("id", mId);
            jsonObject.put("name", mName);
            jsonObject.put("extra", mExtra);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return jsonObject;
    }
}
