/*
 * Lets the user pick one tag and returns its value to the caller as a RESULT_OK extra under "tag".
 * On start it lists recommended tags cached as JSON in shared preferences. After that, every edit
 * of the search box sends a server search for up to ten tags and replaces the list with the
 * results. Only one search request is live at a time, because each new search and destruction of
 * the activity cancel the pending one. The adapter's empty state shows loading, no result or error
 * while the list is empty.
 */
package com.melsatra.insta360.share.ui.single;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.network.InstaApiError;
import com.melsatra.insta360.frameworks.model.network.InstaApiSubscriber;
import com.melsatra.insta360.frameworks.model.network.RxNetworkHelper;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.util.KeyboardUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.network.api.ShareApi;
import com.melsatra.insta360.share.model.network.result.GetRecommendTagsResultData;
import com.melsatra.insta360.share.model.network.result.GetSearchTagsResultData;
import com.melsatra.insta360.share.model.network.result.struct.ApiTag;
import com.melsatra.insta360.share.model.single.simpleTag.Tag;
import com.melsatra.insta360.share.model.single.simpleTag.TagsBean;

import java.util.ArrayList;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class ShareSimpleSearchTagsActivity extends FrameworksActivity {
    private static final Logger sLogger = Logger.getLogger(ShareSimpleSearchTagsActivity.class);

    /**
     * Extra key under which the chosen tag's value is returned.
     */
    public static final String KEY_TAG = "tag";

    private SearchTagAdapter mAdapter;

    /**
     * Maximum number of tags requested per search.
     */
    private static final int REQUEST_ITEM_SIZE = 10;
    RecyclerView mRecyclerView;
    private EditText mEdSearch;
    private HeaderBar mHeaderBar;
    /**
     * The pending search request, kept so the next search or onDestroy can cancel it.
     */
    private Subscription mSearchSubscription;

    /**
     * The caller receives the picked tag in its onActivityResult under requestCode.
     */
    public static void launchForResult(Activity context, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, ShareSimpleSearchTagsActivity.class);
        context.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_share_simple_search_tags);
        mRecyclerView = findViewById(R.id.share_simple_search_tags_recycler_view);
        mEdSearch = findViewById(R.id.share_simple_tag_search_et);
        mHeaderBar = findViewById(R.id.activity_share_simple_search_headerBar);
        mEdSearch.setHint(FrameworksStringUtils.getInstance().getString(R.string.share_simple_search_tag_hint));
        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.share_simple_search_tag_title));
        mHeaderBar.setExtraBtnText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
        mHeaderBar.setOnClickTextExtraListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mAdapter = new SearchTagAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        // Hides the keyboard as soon as the user starts dragging the list.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull final RecyclerView recyclerView, final int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING: {
                        KeyboardUtils.hideKeyboard(
                                ShareSimpleSearchTagsActivity.this
                        );
                        break;
                    }
                }
            }
        });


        // Tapping a tag returns its value as RESULT_OK and closes the screen.
        mAdapter.setItemClickListener((pos, contentResourceEntity) -> {
            Intent data = new Intent();
            data.putExtra(KEY_TAG, contentResourceEntity.getValue());
            setResult(RESULT_OK, data);
            finish();
        });
        mEdSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                startSearch(mEdSearch.getText().toString());
            }
        });


        initTagData();
    }

    /**
     * Reads the recommended tags cached under "share_tags" and wraps each string in an ApiTag and
     * then a Tag, so the adapter gets the same item type it gets from search results.
     */
    private void initTagData() {
        String shareTagsJson = SharedPreferenceUtils.getString("share_tags", "");
        GetRecommendTagsResultData getRecommendTagsResultData = new GetRecommendTagsResultData(JSON.parseObject(shareTagsJson));
        ArrayList<Tag> recommedTagList = new ArrayList<>();
        for (int i = 0; i < getRecommendTagsResultData.tags.length; i++) {
            ApiTag tagCache = new ApiTag();
            tagCache.value = getRecommendTagsResultData.tags[i];
            Tag tag = new Tag(tagCache);
            recommedTagList.add(tag);
        }
        mAdapter.setTagList(recommedTagList);
    }


    @Override
    protected void onDestroy() {
        if (mSearchSubscription != null) {
            mSearchSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Shows loading and clears the list before the request, then cancels the previous request so
     * only the latest query's response fills the list. Results are observed on the main thread
     * because they update the adapter.
     */
    public void startSearch(String
                                    inputTagValue) {
        mAdapter.setEmptyState(SearchTagAdapter.EmptyState.LOADING);
        mAdapter.clear();
        if (mSearchSubscription != null) {
            mSearchSubscription.unsubscribe();
        }
        mSearchSubscription = RxNetworkHelper.pack(
                        ShareApi.getSearchTags(inputTagValue, REQUEST_ITEM_SIZE), GetSearchTagsResultData.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new InstaApiSubscriber<GetSearchTagsResultData>() {
                    @Override
                    public void onApiSuccess(GetSearchTagsResultData getSearchTagResultData) {
                        sLogger.d("onApiSuccess");
                        TagsBean tagsBean = new TagsBean(getSearchTagResultData);
                        mAdapter.setTagList(tagsBean.getTagList());
                        if (tagsBean.getTagList().size() == 0) {
                            mAdapter.setEmptyState(SearchTagAdapter.EmptyState.NO_RESULT);
                            sLogger.i("tags size:" + tagsBean.getTagList().size());
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError
                                                   apiError) {
                        sLogger.d("onApiSuccess");
                        mAdapter.setEmptyState(SearchTagAdapter.EmptyState.ERROR);

                    }

                    @Override
                    public void onPlainError(Throwable
                                                     throwable) {
                        sLogger.d("onApiSuccess");
                        throwable.printStackTrace();
                        mAdapter.setEmptyState(SearchTagAdapter.EmptyState.ERROR);

                    }
                });

    }
}
