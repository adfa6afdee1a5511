/*
 * Holds a Weibo audience as an id and a name and converts it to and from JSON under the keys "id"
 * and "name", so a chosen audience can be stored and rebuilt.
 */
package com.melsatra.insta360.frameworks.thirdplatform.platform.weibo;

import com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.model.ISelectParamsItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Weibo share audience ("everyone" or "self").
 */
public class WbParamsItemItem implements ISelectParamsItem {

    private final String mId;
    private final String mName;

    public WbParamsItemItem(String id, String name) {
        mId = id;
        mName = name;
    }

    public WbParamsItemItem(JSONObject jsonObject) throws JSONException {
        // getString throws JSONException when either key is missing, so an incomplete record fails
        // instead of yielding a null field.
        this(jsonObject.getString("id"), jsonObject.getString("name"));
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", mId);
            jsonObject.put("name", mName);
        } catch (JSONException e) {
            // Both keys are fixed non-null strings, so the checked exception is rethrown unchecked
            // rather than declared.
            throw new IllegalStateException(e);
        }
        return jsonObject;
    }
}
