/*
 * Timeline page that offers three fixed privacy choices with no Graph call and no extra
 * permission, loading them as soon as its view exists.
 */
package com.melsatra.insta360.frameworks.thirdplatform.platform.facebook.ui;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.model.ISelectParamsItem;
import com.melsatra.insta360.frameworks.thirdplatform.platform.facebook.FbParamsItemItem;
import com.facebook.GraphRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FbSubParamsTimelineFragment extends FbSubParamsFragment {
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // It loads at once instead of waiting for a tab event, since it is the first tab and needs
        // no permission.
        onSelect();
    }

    @Override
    protected void loadData() {
        List<ISelectParamsItem> selectParamsItems = new ArrayList<>();
        // Each item pairs a privacy value with its display text, and the cached selection lets the
        // adapter mark the one chosen before.
        FbParamsItemItem itemItem = new FbParamsItemItem(FbParamsItemItem.GroupKey.TimeLine, "everyone", FrameworksStringUtils.getInstance().getString(R.string.privacy_world), null);
        selectParamsItems.add(itemItem);

        itemItem = new FbParamsItemItem(FbParamsItemItem.GroupKey.TimeLine, "friend", FrameworksStringUtils.getInstance().getString(R.string.privacy_friends), null);
        selectParamsItems.add(itemItem);

        itemItem = new FbParamsItemItem(FbParamsItemItem.GroupKey.TimeLine, "self", FrameworksStringUtils.getInstance().getString(R.string.privacy_self), null);
        selectParamsItems.add(itemItem);

        mAdapter.setParamsItems(selectParamsItems, mCacheFbSelectParamsItem);
    }

    /**
     * Since loadData is overridden, neither the request nor the JSON mapping is ever reached.
     */
    @Override
    GraphRequest packGraphRequest(GraphRequest.Callback callback) {
        return null;
    }

    @Override
    FbParamsItemItem packData(JSONObject detail) {
        return null;
    }

    @Override
    String getEmptyMsg(IThirdPlatformApi.Type type) {
        return null;
    }

    /**
     * A null auth type makes hasPermission and requirePermission succeed at once.
     */
    @Override
    IThirdPlatformApi.AuthType getAuthType() {
        return null;
    }
}
