/*
 * Lists recommended tags vertically and, when one is tapped, returns it as the string extra "tag"
 * with RESULT_OK and finishes. The tags come from the "share_tags" preference cache if present;
 * otherwise getTags fetches them, shows loading until done, and writes the cache on success. The
 * tap handler indexes the same array that was given to the adapter, which keeps row positions and
 * tags aligned.
 */
package com.melsatra.insta360.share.ui.single;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.network.InstaApiError;
import com.melsatra.insta360.frameworks.model.network.InstaApiSubscriber;
import com.melsatra.insta360.frameworks.model.network.RxNetworkHelper;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.network.api.ShareApi;
import com.melsatra.insta360.share.model.network.result.GetRecommendTagsResultData;

public class ShareTagActivity extends FrameworksActivity {

    HeaderBar mHeaderBar;
    RecyclerView mRecyclerView;

    private ShareTagAdapter mAdapter;
    /**
     * Source of the array both displayed and indexed on tap. It is set from the cache or by
     * onApiSuccess and stays null while a request is pending.
     */
    private GetRecommendTagsResultData mGetRecommendTagsResultData;

    @Override
    protected void onCreateByFrameworks(final Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);

        setContentView(R.layout.activity_share_tag);

        TextView tvDes = findViewById(R.id.activity_share_tag_tv1);
        tvDes.setText(FrameworksStringUtils.getInstance().getString(R.string.share_tag_description));
        mHeaderBar = findViewById(R.id.share_tag_header_bar);
        mRecyclerView = findViewById(R.id.share_tag_list);

        initData();
    }

    private void initData() {
        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.hot_topic));
        mHeaderBar.setTitleTextColor(getResources().getColor(R.color.white));
        String cacheTagsData = SharedPreferenceUtils.getString("share_tags", "");
        mAdapter = new ShareTagAdapter();
        // With no cache, the adapter gets null, which ShareTagAdapter turns into an empty array,
        // so zero rows show until the request succeeds.
        if (cacheTagsData == null || cacheTagsData.equals("")) {
            // 显示等待
            showLoading();
            // 获取数据
            getTags();
            mAdapter.setData(null);
        } else {
            JSONObject jsonObject = JSONObject.parseObject(cacheTagsData);
            mGetRecommendTagsResultData = new GetRecommendTagsResultData(jsonObject);
            mAdapter.setData(mGetRecommendTagsResultData.tags);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setItemClickListener(new ShareTagAdapter.ItemClickListener() {
            @Override
            public void onItemClickListener(int position) {
                Intent intent = new Intent();
                // Because the adapter was given this same tags array, row position N maps to
                // tags[N].
                intent.putExtra("tag", mGetRecommendTagsResultData.tags[position]);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    public void getTags() {

        RxNetworkHelper.pack(ShareApi.getRecommendTags(), GetRecommendTagsResultData.class).subscribe(new InstaApiSubscriber<GetRecommendTagsResultData>() {

            @Override
            public void onApiSuccess(final GetRecommendTagsResultData getRecommendTagsResultData) {
                // Stored before the adapter receives the array, so taps on the new rows index the
                // array they display.
                mGetRecommendTagsResultData = getRecommendTagsResultData;
                hideLoading();
                // Caches the raw data JSON that initData parses on later opens.
                SharedPreferenceUtils.setString("share_tags", getRecommendTagsResultData.getData().toJSONString());
                if (mAdapter != null) {
                    mAdapter.setData(getRecommendTagsResultData.tags);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onApiError(final InstaApiError instaApiError) {
                hideLoading();
                showToast(new InstaToast().setInfoText(R.string.get_tag_fail).setErrorCode(instaApiError.errorCode));
            }

            @Override
            public void onPlainError(final Throwable throwable) {
                hideLoading();
                showToast(new InstaToast().setInfoText(R.string.get_tag_fail).setErrorCode(-9998));
            }
        });
    }

}
