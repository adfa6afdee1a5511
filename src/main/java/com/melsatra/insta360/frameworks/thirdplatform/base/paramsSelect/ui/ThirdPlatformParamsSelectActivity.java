/*
 * Hosts the platform-specific selection fragment and stores the user's confirmed choice. launch
 * passes the platform and type as enum names in the intent; on creation they are parsed back, the
 * matching fragment is built, and the cached item for that platform and type is handed to the
 * fragment as a JSON argument. Tapping the header's extra button asks the fragment for its current
 * item, saves it to the cache and finishes with RESULT_OK. The result intent carries no data,
 * because the choice is stored only in the cache.
 */
package com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.model.ISelectParamsItem;
import com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.model.SelectParamsItemCache;
import com.melsatra.insta360.frameworks.thirdplatform.platform.facebook.ui.FbParamsSelectFragment;
import com.melsatra.insta360.frameworks.thirdplatform.platform.weibo.ui.WbParamsSelectFragment;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;

public class ThirdPlatformParamsSelectActivity extends FrameworksActivity {

    private ThirdPlatformParamsSelectFragment mThirdPlatformParamsSelectFragment;
    private IThirdPlatformApi.Platform mPlatform;
    private IThirdPlatformApi.Type mType;

    /**
     * The enums travel as name strings that onCreateByFrameworks turns back with valueOf, so the
     * extra keys used here and there must match.
     */
    public static void launch(FrameworksActivity activity, IThirdPlatformApi.Platform platform, IThirdPlatformApi.Type type, int requestCode) {
        Intent intent = new Intent(activity, ThirdPlatformParamsSelectActivity.class);
        intent.putExtra("third_platform_param_platform", platform.name());
        intent.putExtra("third_platform_param_type", type.name());
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_third_platform_params_select);
        HeaderBar headerBar = findViewById(R.id.third_party_params_select_headerbar);
        headerBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.share_to));
        headerBar.setExtraBtnText(FrameworksStringUtils.getInstance().getString(R.string.sure));

        // valueOf throws IllegalArgumentException for a string that is not a constant name, and
        // NullPointerException when the extra is absent.
        mPlatform = IThirdPlatformApi.Platform.valueOf(getIntent().getStringExtra("third_platform_param_platform"));
        mType = IThirdPlatformApi.Type.valueOf(getIntent().getStringExtra("third_platform_param_type"));
        // Only WEIBO and FACEBOOK map to a fragment subclass.
        switch (mPlatform) {
            case WEIBO:
                mThirdPlatformParamsSelectFragment = new WbParamsSelectFragment();
                break;
            case FACEBOOK:
                mThirdPlatformParamsSelectFragment = new FbParamsSelectFragment();
                break;
        }
        Bundle bundle = new Bundle();
        ISelectParamsItem GetPermissionsParamsItem = SelectParamsItemCache.loadSelectParamsItemCache(mPlatform, mType);
        // Arguments are set only when the cache returned an item, stored or default; the fragment
        // rebuilds the item from this JSON string.
        if (GetPermissionsParamsItem != null) {
            bundle.putString("third_platform_param", GetPermissionsParamsItem.toJson().toString());
            mThirdPlatformParamsSelectFragment.setArguments(bundle);
        }

        headerBar.setOnClickTextExtraListener(view -> {
            ISelectParamsItem currentSelectParamsItem = mThirdPlatformParamsSelectFragment.getCurrentSelectParamsItem();
            // Without a current selection the tap does nothing, and the screen stays open.
            if (currentSelectParamsItem != null) {
                SelectParamsItemCache.saveSelectParamsItemCache(mPlatform, mType, currentSelectParamsItem);
                setResult(RESULT_OK);
                finish();
            }
        });

        // After a configuration change, the fragment manager has already restored the earlier
        // fragment into the container. Reusing it keeps the button listener, which reads
        // mThirdPlatformParamsSelectFragment at click time, pointed at the visible fragment
        // instead of the newly built one.
        ThirdPlatformParamsSelectFragment restoredFragment = savedInstanceState != null
                ? (ThirdPlatformParamsSelectFragment) getSupportFragmentManager().findFragmentById(R.id.third_party_params_select_fragment_container)
                : null;
        if (restoredFragment != null) {
            mThirdPlatformParamsSelectFragment = restoredFragment;
        } else {
            // commitNow adds the fragment synchronously, so it is attached before this method
            // returns.
            getSupportFragmentManager().beginTransaction().add(R.id.third_party_params_select_fragment_container, mThirdPlatformParamsSelectFragment).commitNow();
        }

    }


    /**
     * The share type parsed from the launch intent.
     */
    public IThirdPlatformApi.Type getType() {
        return mType;
    }


}
