/*
 * Supplies the group tab of the Facebook share picker through four hooks: the auth type to
 * request, a GET of /me/groups, a mapping from each returned entry to a Group item with no extra,
 * and the text shown when the list is empty.
 */
package com.melsatra.insta360.frameworks.thirdplatform.platform.facebook.ui;

import android.os.Bundle;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.platform.facebook.FbParamsItemItem;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;

import org.json.JSONObject;

/**
 * The user's Facebook groups, read from the Graph API once the group permission is granted.
 */
public class FbSubParamsGroupFragment extends FbSubParamsFragment {

    @Override
    IThirdPlatformApi.AuthType getAuthType() {
        return IThirdPlatformApi.AuthType.ParamsSelectGroup;
    }

    @Override
    GraphRequest packGraphRequest(GraphRequest.Callback callback) {
        Bundle parameters = new Bundle();
        // Only id and name are requested, and packData reads nothing else.
        parameters.putString("fields", "id,name");
        return new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/groups", parameters, HttpMethod.GET, callback);
    }

    /**
     * An entry without an id can't be shared to and is left out.
     */
    @Override
    FbParamsItemItem packData(JSONObject detail) {
        String id = detail.optString("id", null);
        if (id == null) {
            return null;
        }
        // A missing name becomes the empty string, optString's default, so the item is still
        // built.
        return new FbParamsItemItem(FbParamsItemItem.GroupKey.Group, id, detail.optString("name"), null);
    }

    @Override
    String getEmptyMsg(IThirdPlatformApi.Type type) {
        // The type argument is ignored, so every type gets the same message.
        return FrameworksStringUtils.getInstance().getString(R.string.fb_no_groups);
    }
}
