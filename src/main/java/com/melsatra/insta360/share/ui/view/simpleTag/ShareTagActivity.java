/*
 * Shows the recommended tags as a vertical list and returns the one the user taps. The list comes
 * from the share_tags preference cache when it is filled, and otherwise from the network, which
 * then writes that cache. A tap sets RESULT_OK with the chosen tag as a single string under
 * single_share_tag_list and closes the screen.
 */
package com.melsatra.insta360.share.ui.view.simpleTag;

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
import com.melsatra.insta360.share.ui.view.simpleTag.adapter.ShareTagAdapter;


public class ShareTagActivity extends FrameworksActivity {

    private ShareTagAdapter mAdapter;
    /**
     * Holds the tag array that click positions index into; it is set from the cache in initData or
     * from the fetch result.
     */
    private GetRecommendTagsResultData mGetRecommendTagsResultData;

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_share_tag);
        TextView tv1 = (TextView) findViewById(R.id.activity_share_tag_tv1);
        tv1.setText(FrameworksStringUtils.getInstance().getString(R.string.share_tag_description));
        mHeaderBar = (HeaderBar) findViewById(R.id.share_tag_header_bar);
        mRecyclerView = (RecyclerView) findViewById(R.id.share_tag_list);
        // Must come after the findViewById calls, because initData uses mHeaderBar and
        // mRecyclerView.
        initData();
    }

    HeaderBar mHeaderBar;
    RecyclerView mRecyclerView;

    private void initData() {
        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.hot_topic));
        mHeaderBar.setTitleTextColor(getResources().getColor(R.color.white));

        String taglistStr = SharedPreferenceUtils.getString("share_tags","");
        mAdapter = new ShareTagAdapter();
        // With no cache, the adapter starts with null data and is filled when the fetch succeeds;
        // otherwise the cached JSON is parsed and shown at once.
        if (taglistStr ==null || taglistStr.equals("")){
            showLoading();
            getTags();
            mAdapter.setData(null);
        }else {
            JSONObject jsonObject = JSONObject.parseObject(taglistStr);
            mGetRecommendTagsResultData =new GetRecommendTagsResultData(jsonObject);
            mAdapter.setData(mGetRecommendTagsResultData.tags);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);

              // The position indexes straight into mGetRecommendTagsResultData.tags, the same
              // array given to the adapter. The extra is a plain String here, while
              // ShareSimpleTagActivity stores an ArrayList under this key.
              mAdapter.setItemClickListener(new ShareTagAdapter.ItemClickListener() {
            @Override
            public void onItemClickListener(int position) {
                Intent intent = new Intent();
                intent.putExtra("single_share_tag_list", mGetRecommendTagsResultData.tags[position]);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }


    /**
     * 获取Tag
     */
    public void getTags() {
        RxNetworkHelper.pack(ShareApi.getRecommendTags(), GetRecommendTagsResultData.class)
                .subscribe(new InstaApiSubscriber<GetRecommendTagsResultData>() {

                    @Override
                    public void onApiSuccess(GetRecommendTagsResultData data) {
                        // Stores the result so clicks can index it, caches its data as JSON for
                        // later launches, and passes the tags to the adapter if it exists.
                        mGetRecommendTagsResultData=data;
                        hideLoading();
                        SharedPreferenceUtils.setString("share_tags",data.getData().toJSONString());
                        if (mAdapter != null) {
                            mAdapter.setData(data.tags);
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError e) {
                        // Both error paths hide the loading indicator and show the same failure
                        // toast; only the error code differs.
                        hideLoading();
                        showToast(new InstaToast()
                                .setInfoText(R.string.get_tag_fail)
                                .setErrorCode(e.errorCode)
                        );
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        hideLoading();
                        showToast(new InstaToast()
                                .setInfoText(R.string.get_tag_fail)
                                .setErrorCode(-9998)
                        );
                    }
                });
    }

}
