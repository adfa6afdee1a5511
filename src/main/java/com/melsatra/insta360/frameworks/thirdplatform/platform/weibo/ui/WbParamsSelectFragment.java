/*
 * Builds the Weibo privacy-choice screen for third-party sharing. onCreateView inflates the shared
 * params-select layout and fills a ThirdPlatformParamsAdapter with the two fixed options from
 * initSelectParamsItem plus the selection cached by the base class in mCacheSelectParamsItem. It
 * then shows them in a vertical list. getCurrentSelectParamsItem reads the user's choice back from
 * that adapter, so it depends on onCreateView having run first. getPlatform marks the fragment as
 * the Weibo variant for the base class.
 */
package com.melsatra.insta360.frameworks.thirdplatform.platform.weibo.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.model.ISelectParamsItem;
import com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.ui.ThirdPlatformParamsAdapter;
import com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.ui.ThirdPlatformParamsSelectFragment;
import com.melsatra.insta360.frameworks.thirdplatform.platform.weibo.WbParamsItemItem;

import java.util.ArrayList;
import java.util.List;

public class WbParamsSelectFragment extends ThirdPlatformParamsSelectFragment {

    /**
     * Created only in onCreateView; it stays null until the view exists, and
     * getCurrentSelectParamsItem dereferences it.
     */
    private ThirdPlatformParamsAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base class's returned view is discarded; the call is kept so the base class still
        // does its own view-creation work.
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_third_platform_params_select, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.third_party_params_select_recycler_view);

        mAdapter = new ThirdPlatformParamsAdapter();
        // Passes the fixed options together with the previously cached selection, so the adapter
        // can mark the earlier choice when the view is rebuilt.
        mAdapter.setParamsItems(initSelectParamsItem(), mCacheSelectParamsItem);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(mAdapter);

        return view;
    }

    @Override
    public IThirdPlatformApi.Platform getPlatform() {
        return IThirdPlatformApi.Platform.WEIBO;
    }

    @Override
    public ISelectParamsItem getCurrentSelectParamsItem() {
        // Whatever the adapter currently marks as selected, possibly the cached item passed in at
        // creation.
        return mAdapter.getSelectedParamsItem();
    }

    /**
     * Returns a new list on each call with two entries in a fixed order: the "everyone" key
     * labelled with the privacy_world string, then the "self" key labelled with privacy_self.
     */
    public List<ISelectParamsItem> initSelectParamsItem() {
        List<ISelectParamsItem> itemList = new ArrayList<>();
        itemList.add(new WbParamsItemItem(
                "everyone",
                FrameworksStringUtils.getInstance().getString(R.string.privacy_world)));
        itemList.add(new WbParamsItemItem(
                "self",
                FrameworksStringUtils.getInstance().getString(R.string.privacy_self)));

        return itemList;
    }

}
