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
 * The Facebook pages the user manages. Each item keeps the page's access token as its extra: an
 * upload to a page is posted with it.
 */
public class FbSubParamsPageFragment extends FbSubParamsFragment {

    @Override
    IThirdPlatformApi.AuthType getAuthType() {
        return IThirdPlatformApi.AuthType.ParamsSelectPage;
    }

    @Override
    GraphRequest packGraphRequest(GraphRequest.Callback callback) {
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,access_token");
        return new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/accounts", parameters, HttpMethod.GET, callback);
    }

    /**
     * A page without an id or a page token can't be posted to and is left out.
     */
    @Override
    FbParamsItemItem packData(JSONObject detail) {
        String id = detail.optString("id", null);
        String token = detail.optString("access_token", null);
        if (id == null || token == null) {
            return null;
        }
        return new FbParamsItemItem(FbParamsItemItem.GroupKey.Page, id, detail.optString("name"), token);
    }

    @Override
    String getEmptyMsg(IThirdPlatformApi.Type type) {
        return FrameworksStringUtils.getInstance().getString(R.string.fb_no_pages);
    }
}
