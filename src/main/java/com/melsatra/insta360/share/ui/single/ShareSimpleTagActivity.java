/*
 * Runs a tag picker that lets the user hold at most SELECTED_TAG_MAX_INDEX selected tags. The user
 * adds tags by tapping the recommended list or by picking one in the search screen, and removes a
 * tag by tapping its slot. Recommended tags come from the "share_tags" preference cache when it is
 * non-empty; otherwise they come from a network request whose success also fills that cache. The
 * selection arrives and leaves under the "tag" extra: it is read from the launching intent and
 * returned with RESULT_OK when back is pressed.
 */
package com.melsatra.insta360.share.ui.single;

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
import com.melsatra.insta360.share.ui.single.simple.SimpleTagSelectedView;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.material.internal.FlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareSimpleTagActivity extends FrameworksActivity {

    /**
     * Matches the search screen's result in onActivityResult; results with any other request code
     * are ignored there.
     */
    private static final int REQUEST_CODE_FOR_SHARE_SIMPLE_SEARCH_TAGS_ACTIVITY = 100;
    /**
     * Serves both as the number of selection slots built in onCreateByFrameworks and as the cap
     * checked by isUpToLimit, so with 1 only a single tag can be selected at a time.
     */
    private static final int SELECTED_TAG_MAX_INDEX = 1;

    /**
     * Passes the preselected tags under the same "tag" key that onCreateByFrameworks reads and
     * onBackPressed writes back.
     */
    public static void launchForResult(Activity activity, ArrayList<String> strings, int requestCode) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("tag", strings);
        intent.setClass(activity, ShareSimpleTagActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    private HeaderBar mHeaderBar;

    private TextView mEtTagSearch;
    private TextView mTvTagSelectedTitle;
    private TextView mTvTagSelectedDesc;
    private FlowLayout mFlTagSelected;
    private TextView mTvHotTagTitle;
    private RecyclerView mRvTags;

    private ShareSimpleTagAdapter mSimpleTagAdapter;
    private ArrayList<String> mAllTagList;
    private ArrayList<String> mSelectedTags;
    private List<SimpleTagSelectedView> mSelectedTextViews;

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_share_simple_tag);

        mHeaderBar = findViewById(R.id.share_simple_tag_header_bar);

        mEtTagSearch = findViewById(R.id.share_simple_tag_search_et);
        mTvTagSelectedTitle = findViewById(R.id.share_simple_tag_selected_title_tv);
        mTvTagSelectedDesc = findViewById(R.id.share_simple_tag_selected_desc_tv);
        mFlTagSelected = findViewById(R.id.share_simple_tag_selected_tag_fl);
        mTvHotTagTitle = findViewById(R.id.share_simple_tag_hot_tag_title_tv);
        mRvTags = findViewById(R.id.share_simple_tag_tags_rv);

        mEtTagSearch.setHint(FrameworksStringUtils.getInstance().getString(R.string.share_simple_tag_search_hint));
        mTvTagSelectedTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.share_simple_tag_selected_title));
        mTvTagSelectedDesc.setText(FrameworksStringUtils.getInstance().getString(R.string.share_simple_tag_selected_desc));
        mTvHotTagTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.share_simple_tag_hot_tag_title));

        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.share_simple_tag_headbar_title));

        // Slot i displays mSelectedTags.get(i), so the number of slots is the number of tags that
        // can be shown.
        mSelectedTextViews = new ArrayList<>();
        for (int i = 0; i < SELECTED_TAG_MAX_INDEX; i++) {
            SimpleTagSelectedView simpleTagSelectedView = new SimpleTagSelectedView(this);
            mSelectedTextViews.add(simpleTagSelectedView);
            mFlTagSelected.addView(simpleTagSelectedView);
        }

        // A missing extra leaves the selection empty rather than null, which the later size and
        // contains checks rely on.
        ArrayList<String> tags = getIntent().getStringArrayListExtra("tag");
        mSelectedTags = new ArrayList<>();
        if (null != tags) {
            mSelectedTags.addAll(tags);
        }

        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(this);
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        mRvTags.setLayoutManager(flexboxLayoutManager);

        mEtTagSearch.setOnClickListener(v -> ShareSimpleSearchTagsActivity.launchForResult(ShareSimpleTagActivity.this, REQUEST_CODE_FOR_SHARE_SIMPLE_SEARCH_TAGS_ACTIVITY));

        mAllTagList = new ArrayList<>();
        // The cache is shared with ShareTagActivity and written by getTags. When it holds data, no
        // request is made. The adapter is still null here, which is why onApiSuccess null-checks
        // it.
        String cacheTagsData = SharedPreferenceUtils.getString("share_tags", "");
        if (cacheTagsData != null && !TextUtils.isEmpty(cacheTagsData)) {
            JSONObject jsonObject = JSONObject.parseObject(cacheTagsData);
            initTagData(new GetRecommendTagsResultData(jsonObject));
        } else {
            showLoading();
            getTags();
        }

        // The adapter keeps a reference to mAllTagList, so tags that initTagData appends later
        // show up once notifyDataSetChanged runs.
        mSimpleTagAdapter = new ShareSimpleTagAdapter(this, mAllTagList);
        // The limit is checked before the duplicate check. For example, with "a" selected and a
        // cap of 1, tapping "a" shows the limit toast, not the already-selected toast.
        mSimpleTagAdapter.setOnItemClickLitener(tag -> {
            // 达到上限则不再添加 Tag
            if (isUpToLimit()) {
                return;
            }
            // 判断 Tag 是否已经选中
            if (mSelectedTags.contains(tag)) {
                showAlreadySelectedToast();
                return;
            }
            mSelectedTags.add(tag);
            updateSelectedTagsUI();
        });
        mRvTags.setAdapter(mSimpleTagAdapter);
        mSimpleTagAdapter.notifyDataSetChanged();

        // Each slot removes the tag at its own index. The list is re-rendered afterwards because
        // the remaining tags shift down one index.
        for (int i = 0; i < mSelectedTextViews.size(); i++) {
            int finalI = i;
            mSelectedTextViews.get(i).setOnClickListener(v -> {
                mSelectedTextViews.get(finalI).setVisibility(View.GONE);
                String tag = mSelectedTags.get(finalI);
                mSelectedTags.remove(tag);
                updateSelectedTagsUI();
            });
        }

        // Renders any preselected tags. This must come after the adapter is created, because
        // updateSelectedTagsUI notifies it.
        updateSelectedTagsUI();
    }

    /**
     * Shows the limit toast as a side effect whenever it returns true, so callers only need to
     * return.
     */
    private boolean isUpToLimit() {
        if (mSelectedTags.size() >= SELECTED_TAG_MAX_INDEX) {
            showToast(new InstaToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.share_simple_tag_max_index_toast)));
            return true;
        }
        return false;
    }

    /**
     * Appends without clearing. Each onCreateByFrameworks path calls it once: either from the
     * cache or from getTags' success.
     */
    private void initTagData(GetRecommendTagsResultData tagsData) {
        mAllTagList.addAll(Arrays.asList(tagsData.tags));
    }

    /**
     * Slots whose index is within the list show "#" plus the tag; the rest are hidden. With one
     * slot and ["sky"], the slot shows "#sky"; with an empty list, it is hidden.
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
        intent.putStringArrayListExtra("tag", mSelectedTags);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * On success it fills the list, stores the response's data JSON under "share_tags" so later
     * opens skip the request, and refreshes the adapter. Both error paths hide the loading view
     * and show a failure toast.
     */
    public void getTags() {
        RxNetworkHelper.pack(ShareApi.getRecommendTags(), GetRecommendTagsResultData.class).subscribe(new InstaApiSubscriber<GetRecommendTagsResultData>() {

            @Override
            public void onApiSuccess(final GetRecommendTagsResultData getRecommendTagsResultData) {
                initTagData(getRecommendTagsResultData);
                hideLoading();
                SharedPreferenceUtils.setString("share_tags", getRecommendTagsResultData.getData().toJSONString());
                if (mSimpleTagAdapter != null) {
                    mSimpleTagAdapter.notifyDataSetChanged();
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

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_FOR_SHARE_SIMPLE_SEARCH_TAGS_ACTIVITY
                && resultCode == Activity.RESULT_OK) {
            // 达到上限则不再添加 Tag
            if (isUpToLimit()) {
                return;
            }
            String tag = data.getStringExtra("tag");
            // 判断 Tag 是否已经选中
            if (!mSelectedTags.contains(tag)) {
                mSelectedTags.add(tag);
                updateSelectedTagsUI();
            } else {
                showAlreadySelectedToast();
            }
        }
    }

    /**
     * Shown when the tapped or searched tag is already in mSelectedTags.
     */
    private void showAlreadySelectedToast() {
        showToast(new InstaToast().setInfoText(R.string.share_simple_tag_already_contain_tag).setErrorCode(-9998));
    }
}
