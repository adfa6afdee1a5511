/*
 * Base for the platform-specific selection screens: it parses the JSON item that the host activity
 * put in its arguments back into an item, and leaves the view and the current pick to subclasses.
 */
package com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.model.ISelectParamsItem;
import com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.model.SelectParamsItemCache;

public abstract class ThirdPlatformParamsSelectFragment extends Fragment {

    protected ISelectParamsItem mCacheSelectParamsItem;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without arguments, mCacheSelectParamsItem stays null. Parsing calls getPlatform, so
        // subclasses must answer it before the view is created.
        if (getArguments() != null) {
            mCacheSelectParamsItem = SelectParamsItemCache.createGetPermissionsParams(getPlatform(), getArguments().getString("third_platform_param"));
        }
        // This base class builds no view of its own.
        return null;
    }

    public abstract IThirdPlatformApi.Platform getPlatform();

    public abstract ISelectParamsItem getCurrentSelectParamsItem();

}
