/*
 * Lets the user pick share tags, up to a cap, from a wrapping grid of recommended tags or from a
 * separate search screen, and hands the picked tags back to the caller. The caller starts it
 * through launchForResult with the current tags under the single_share_tag_list extra, and
 * pressing back returns the updated list under the same key with RESULT_OK. Recommended tags come
 * from the share_tags preference cache when it is filled, and otherwise from the network, which
 * then writes that cache. The selection lives in mSelectedTags, and updateSelectedTagsUI copies it
 * into the row of SimpleTagSelectedView slots after every change.
 */
package com.melsatra.insta360.share.ui.view.simpleTag;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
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
import com.melsatra.insta360.share.ui.view.simpleTag.adapter.ShareSimpleTagAdapter;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.material.internal.FlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareSimpleTagActivity extends FrameworksActivity {


    private HeaderBar mHeaderBar;
    private TextView mEtTagSearch;
    private TextView mTvTagSelectedTitle;
    private TextView mTvTagSelectedDesc;
    private FlowLayout mFlTagSelected;
    private TextView mTvHotTagTitle;
    private RecyclerView mRvTags;
    /**
     * Request code that lets onActivityResult recognise the reply from the search screen.
     */
    private static final int REQUEST_CODE_FOR_SHARE_SIMPLE_SEARCH_TAGS_ACTIVITY = 100;
    /**
     * The adapter holds this same list by reference, so tags that initTagData appends show up in
     * the grid after notifyDataSetChanged.
     */
    private ArrayList<String> mAllTagList;
    private ArrayList<String> mSelectedTags;
    private ShareSimpleTagAdapter mSimpleTagAdapter;
    /**
     * Sets both the number of selected-tag slots created and the cap that isUpToLimit checks; with
     * the value 1, only one tag can be chosen.
     */
    private static final int SELECTED_TAG_MAX_INDEX = 1;
    /**
     * One slot per allowed tag; slot i shows mSelectedTags at index i.
     */
    private List<SimpleTagSelectedView> mSelectedTextViews;

    /**
     * tags may be null, in which case onCreate starts with an empty selection.
     */
    public static void launchForResult(Activity activity, ArrayList<String> tags, int requestCode) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("single_share_tag_list", tags);
        intent.setClass(activity, ShareSimpleTagActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_share_simple_tag);

        //findView
        mHeaderBar = (HeaderBar) findViewById(R.id.share_simple_tag_header_bar);
        mEtTagSearch = (TextView) findViewById(R.id.share_simple_tag_search_et);
        mTvTagSelectedTitle = (TextView) findViewById(R.id.share_simple_tag_selected_title_tv);
        mTvTagSelectedDesc = (TextView) findViewById(R.id.share_simple_tag_selected_desc_tv);
        mFlTagSelected = (FlowLayout) findViewById(R.id.share_simple_tag_selected_tag_fl);
        mTvHotTagTitle = (TextView) findViewById(R.id.share_simple_tag_hot_tag_title_tv);
        mRvTags = (RecyclerView) findViewById(R.id.share_simple_tag_tags_rv);

        //set text of title and description
        mEtTagSearch.setHint(FrameworksStringUtils.getInstance().getString(R.string.share_simple_tag_search_hint));
        mTvTagSelectedTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.share_simple_tag_selected_title));
        mTvTagSelectedDesc.setText(FrameworksStringUtils.getInstance().getString(R.string.share_simple_tag_selected_desc));
        mTvHotTagTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.share_simple_tag_hot_tag_title));
        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.share_simple_tag_headbar_title));

        //init selected tags
        mSelectedTextViews = new ArrayList<>();
        // Builds SELECTED_TAG_MAX_INDEX empty slots in the flow layout; updateSelectedTagsUI later
        // fills them or hides them.
        for (int i = 0; i < SELECTED_TAG_MAX_INDEX; i++) {
            SimpleTagSelectedView simpleTagSelectedView = new SimpleTagSelectedView(this);
            mSelectedTextViews.add(simpleTagSelectedView);
            mFlTagSelected.addView(simpleTagSelectedView);
        }

        //read selected tags in intent
        ArrayList<String> intentTagLit = getIntent().getStringArrayListExtra("single_share_tag_list");
        mSelectedTags = new ArrayList<>();
        if (intentTagLit != null) {
            mSelectedTags.addAll(intentTagLit);
        }

        //initRecyclerView
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        mRvTags.setLayoutManager(layoutManager);

        //set listener
        mEtTagSearch.setOnClickListener(v -> {
            ShareSimpleSearchTagsActivity.launchForResult(ShareSimpleTagActivity.this, REQUEST_CODE_FOR_SHARE_SIMPLE_SEARCH_TAGS_ACTIVITY);
        });

        //fetch tags
        mAllTagList = new ArrayList<>();
        String taglistStr = SharedPreferenceUtils.getString("share_tags", "");
        // An empty cache starts a network fetch whose callback fills the list later; otherwise the
        // cached JSON is parsed at once, so the grid already has data when the adapter is
        // attached.
        if (taglistStr == null || TextUtils.isEmpty(taglistStr)) {
            showLoading();
            getTags();
        } else {
            JSONObject jsonObject = JSONObject.parseObject(taglistStr);
            GetRecommendTagsResultData tagsResultData = new GetRecommendTagsResultData(jsonObject);
            initTagData(tagsResultData);
        }

        //init adapter and listener
        mSimpleTagAdapter = new ShareSimpleTagAdapter(this, mAllTagList);
        // The cap is checked before the duplicate check, so with one tag selected, tapping that
        // same tag shows the limit toast, not the already-selected toast.
        mSimpleTagAdapter.setOnItemClickLitener(tagString -> {
            if (isUpToLimit()) return;
            if (mSelectedTags.contains(tagString)) {
                showAlreadySelectedToast();
            } else {
                this.mSelectedTags.add(tagString);
                updateSelectedTagsUI();
            }
        });
        mRvTags.setAdapter(mSimpleTagAdapter);
        mSimpleTagAdapter.notifyDataSetChanged();
        // Tapping slot i removes the tag at index i (remove by value drops its first occurrence)
        // and then rebuilds the slots from the list.
        for (int i = 0; i < mSelectedTextViews.size(); i++) {
            final int finalI = i;
            mSelectedTextViews.get(i).setOnClickListener((v -> {
                mSelectedTextViews.get(finalI).setVisibility(View.GONE);
                String text = mSelectedTags.get(finalI);
                mSelectedTags.remove(text);
                updateSelectedTagsUI();
            }));
        }

        // Must run after the adapter exists, because updateSelectedTagsUI calls
        // notifyDataSetChanged on it; this call displays the tags passed in the intent.
        updateSelectedTagsUI();

    }

    private boolean isUpToLimit() {
        // Example: with one tag selected, 1 >= 1, so every further add is refused with the
        // max-count toast.
        if (mSelectedTags.size() >= SELECTED_TAG_MAX_INDEX) {
            showToast((new InstaToast())
                    .setInfoText(FrameworksStringUtils.getInstance().getString(R.string.share_simple_tag_max_index_toast))
            );
            return true;
        } else {
            return false;
        }
    }

    private void initTagData(GetRecommendTagsResultData tagsResultData) {
        mAllTagList.addAll(Arrays.asList(tagsResultData.tags));
    }

    /**
     * Slot i shows "#" plus the tag when a tag exists at that index and is hidden otherwise; for
     * example, the selection [travel] gives slot 0 the text #travel.
     */
    private void updateSelectedTagsUI() {
        for (int i = 0; i < mSelectedTextViews.size(); i++) {
            if (i < mSelectedTags.size()) {
                mSelectedTextViews.get(i).setVisibility(View.VISIBLE);
                mSelectedTextViews.get(i).setText("#" + mSelectedTags.get(i));
            } else {
                mSelectedTextViews.get(i).setVisibility(View.GONE);
            }
        }
        mSimpleTagAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("single_share_tag_list", mSelectedTags);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Fetches the recommended tags and caches them.
     */
    public void getTags() {
        RxNetworkHelper.pack(ShareApi.getRecommendTags(), GetRecommendTagsResultData.class)
                .subscribe(new InstaApiSubscriber<GetRecommendTagsResultData>() {

                    @Override
                    public void onApiSuccess(GetRecommendTagsResultData data) {
                        // Appends the fetched tags and caches the response data as JSON for later
                        // launches; the null check covers the case where the adapter has not been
                        // created yet.
                        initTagData(data);
                        hideLoading();
                        SharedPreferenceUtils.setString("share_tags", data.getData().toJSONString());
                        if (mSimpleTagAdapter != null) {
                            mSimpleTagAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError e) {
                        // Hides the loading indicator and shows the failure toast with the
                        // server's error code.
                        hideLoading();
                        showToast(new InstaToast()
                                .setInfoText(R.string.get_tag_fail)
                                .setErrorCode(e.errorCode)
                        );
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        // Failures outside the API get the same toast but a fixed code, -9998.
                        hideLoading();
                        showToast(new InstaToast()
                                .setInfoText(R.string.get_tag_fail)
                                .setErrorCode(-9998)
                        );
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_FOR_SHARE_SIMPLE_SEARCH_TAGS_ACTIVITY) {
            if (resultCode == RESULT_OK) {
                // The search screen returns a single tag under the tag extra, and it goes through
                // the same cap and duplicate rules as a tap in the grid.
                if (isUpToLimit()) return;
                String resultTag = data.getStringExtra("tag");
                if (!mSelectedTags.contains(resultTag)) {
                    mSelectedTags.add(resultTag);
                    updateSelectedTagsUI();
                }else {
                    showAlreadySelectedToast();
                }

            }
        }
    }

    /**
     * Shared by the grid tap handler and the search-result handler.
     */
    private void showAlreadySelectedToast() {
        showToast((new InstaToast())
                .setInfoText(R.string.share_simple_tag_already_contain_tag)
                .setErrorCode(-9998)
        );
    }
}
