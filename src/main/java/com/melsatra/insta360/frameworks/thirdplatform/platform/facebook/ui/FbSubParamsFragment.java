/*
 * Base for one Facebook target page: a RecyclerView backed by ThirdPlatformParamsAdapter, filled
 * the first time the page is selected. Subclasses supply four hooks: the auth type that gates the
 * page (null means none), the Graph request, the mapping from one JSON entry to an item, and the
 * empty-list message. The parent tab fragment calls hasPermission or requirePermission first and
 * onSelect after. loadData then runs the request and turns its "data" array into items, marking
 * the cached earlier selection when one came in the arguments.
 */
package com.melsatra.insta360.frameworks.thirdplatform.platform.facebook.ui;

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
import com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.model.SelectParamsItemCache;
import com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.ui.ThirdPlatformParamsAdapter;
import com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.ui.ThirdPlatformParamsSelectActivity;
import com.melsatra.insta360.frameworks.thirdplatform.platform.ThirdPlatformManager;
import com.melsatra.insta360.frameworks.thirdplatform.platform.facebook.FacebookManager;
import com.melsatra.insta360.frameworks.thirdplatform.platform.facebook.FbParamsItemItem;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class FbSubParamsFragment extends FrameworksFragment {
    /**
     * Earlier selection parsed from the arguments. It stays null when none was passed and is given
     * to the adapter so it can mark the matching item.
     */
    protected FbParamsItemItem mCacheFbSelectParamsItem;
    protected ThirdPlatformParamsAdapter mAdapter;
    protected RecyclerView mRecyclerView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_third_platform_params_select, container, false);
        mRecyclerView = view.findViewById(R.id.third_party_params_select_recycler_view);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mAdapter = new ThirdPlatformParamsAdapter();
        mRecyclerView.setAdapter(mAdapter);

        if (getArguments() != null) {
            mCacheFbSelectParamsItem = (FbParamsItemItem) SelectParamsItemCache.createGetPermissionsParams(IThirdPlatformApi.Platform.FACEBOOK, getArguments().getString("third_platform_param"));
        }

        return view;
    }

    ISelectParamsItem getCurrentSelectParamsItem() {
        return mAdapter.getSelectedParamsItem();
    }

    public boolean hasPermission() {
        // A null auth type means the page needs no extra permission, so it counts as granted.
        if (getAuthType() == null) {
            return true;
        }
        // Without any Facebook access token, the host activity shows an unbind toast and closes;
        // the permission check below still runs and its result is returned.
        if (AccessToken.getCurrentAccessToken() == null) {
            if (getActivity() != null) {
                ((FrameworksActivity) getActivity()).showToast(new InstaToast().setInfoText(R.string.fb_unbind));
                getActivity().finish();
            }
        }
        return FacebookManager.getInstance().hasPermission(getAuthType());
    }

    public void requirePermission(final IRequirePermissionListener listener) {
        // This follows the same rule as hasPermission: with no auth type, success is reported at
        // once without any auth flow.
        if (getAuthType() == null) {
            if (listener != null) {
                listener.onSuccess();
            }
        } else {
            ThirdPlatformManager.getInstance().authWithPermission(getActivity(), IThirdPlatformApi.Platform.FACEBOOK, getAuthType(), new IThirdPlatformApi.IAuthResultListener() {
                @Override
                public void onSuccess() {
                    if (listener != null) {
                        listener.onSuccess();
                    }
                }

                @Override
                public void onFail(int errorType, int errorCode, String detailMsg) {
                    if (listener != null) {
                        listener.onError(errorType);
                    }

                }

                @Override
                public void onCancel() {
                    if (listener != null) {
                        listener.onCancel();
                    }

                }
            });
        }

    }

    public void onSelect() {
        // Loads only while the adapter is empty, so switching back to a loaded tab does not query
        // again.
        if (mAdapter.getDataSize() == 0) {
            mAdapter.setLoading(true);
            loadData();
        }
    }

    protected void loadData() {
        // Subclasses returning null here must override loadData, since executeAsync is called on
        // the result.
        packGraphRequest(new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                // The response comes back asynchronously, so if the activity has gone, the adapter
                // and toasts are left alone.
                if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                    return;
                }
                mAdapter.setLoading(false);
                if (response.getError() == null) {
                    List<ISelectParamsItem> selectParamsItems = new ArrayList<>();
                    try {
                        JSONArray data = response.getJSONObject().getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject dataDetail = data.getJSONObject(i);
                            // packData may return null to skip an entry. Example: three entries,
                            // one mapping to null, give a list of two; if all map to null, the
                            // empty message for the activity's share type is shown instead.
                            FbParamsItemItem fbParamsItemItem = packData(dataDetail);
                            if (fbParamsItemItem != null) {
                                selectParamsItems.add(fbParamsItemItem);
                            }
                        }
                        if (selectParamsItems.size() == 0) {
                            mAdapter.setEmptyMsg(getEmptyMsg(((ThirdPlatformParamsSelectActivity) getActivity()).getType()));
                        } else {
                            mAdapter.setParamsItems(selectParamsItems, mCacheFbSelectParamsItem);
                        }

                    } catch (JSONException e) {
                        ((FrameworksActivity) getActivity()).showToast(new InstaToast().setInfoText(R.string.network_error).setErrorCode(-9998));
                        // A malformed body is handled like a Graph error, but its toast carries a
                        // fixed code because no Graph error code exists.
                        mAdapter.setEmptyMsg(FrameworksStringUtils.getInstance().getString(R.string.network_error));
                    }

                } else {
                    ((FrameworksActivity) getActivity()).showToast(new InstaToast().setInfoText(R.string.network_error).setErrorCode(response.getError().getErrorCode()));
                    // The toast carries the Graph error code, and the list shows the network-error
                    // text instead of staying blank.
                    mAdapter.setEmptyMsg(FrameworksStringUtils.getInstance().getString(R.string.network_error));
                }

            }
        }).executeAsync();
    }

    /**
     * Permission this page needs; null means none.
     */
    abstract IThirdPlatformApi.AuthType getAuthType();

    abstract GraphRequest packGraphRequest(GraphRequest.Callback callback);

    /**
     * Maps one entry of the response "data" array to an item, or returns null to leave it out.
     */
    abstract FbParamsItemItem packData(JSONObject detail);

    /**
     * Message for an empty result, chosen by the host activity's share type.
     */
    abstract String getEmptyMsg(IThirdPlatformApi.Type type);

    /**
     * Outcome of requirePermission; onError receives only the auth error type.
     */
    interface IRequirePermissionListener {
        void onSuccess();

        void onError(int error);

        void onCancel();
    }
}
