/*
 * Lets the user choose a tag and returns its value to the calling activity. On creation it shows
 * recommended tags read from shared preferences. Every edit of the search field starts a server
 * search. Each search sets the adapter to LOADING, clears it, and numbers the request from
 * mSearchSeq. Only the response to the newest request may change the list or its empty state.
 * Tapping a tag sets RESULT_OK with the value under KEY_TAG and finishes; the cancel button
 * finishes with no result set.
 */
package com.melsatra.insta360.share.ui.view.simpleTag;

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
import com.melsatra.insta360.share.ui.view.simpleTag.adapter.SearchTagAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;

public class ShareSimpleSearchTagsActivity extends FrameworksActivity {

    /**
     * Result extra key holding the chosen tag's value.
     */
    public static final String KEY_TAG = "tag";

    /**
     * Maximum number of tags asked for per search.
     */
    private static final int REQUEST_ITEM_SIZE = 10;
    private static final Logger sLogger = Logger.getLogger(ShareSimpleSearchTagsActivity.class);

    RecyclerView mRecyclerView;
    private SearchTagAdapter mAdapter;
    private EditText mEdSearch;
    private HeaderBar mHeaderBar;
    /**
     * Number of the latest search; a response carrying an older number is ignored.
     */
    private int mSearchSeq;

    /**
     * Starts the activity for a result; the caller reads KEY_TAG from the returned intent in
     * onActivityResult.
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

        mRecyclerView = (RecyclerView) findViewById(R.id.share_simple_search_tags_recycler_view);
        mEdSearch = (EditText) findViewById(R.id.share_simple_tag_search_et);
        mHeaderBar = (HeaderBar) findViewById(R.id.activity_share_simple_search_headerBar);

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
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        KeyboardUtils.hideKeyboard(ShareSimpleSearchTagsActivity.this);
                        break;
                }
            }
        });

        mAdapter.setItemClickListener(
                (position, tag) -> {
                    Intent intent = new Intent();
                    intent.putExtra(KEY_TAG, tag.getValue());
                    setResult(RESULT_OK, intent);
                    finish();
                }
        );


        // Every edit, including one that empties the field, starts a new search with the full
        // current text.
        mEdSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                startSearch(mEdSearch.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });

        initTagData();
    }

    /**
     * Fills the list with recommended tags from the JSON stored under "share_tags", wrapping each
     * value in an ApiTag and then a Tag.
     */
    private void initTagData() {
        String share_tags = SharedPreferenceUtils.getString("share_tags", "");
        GetRecommendTagsResultData getRecommendTagsResultData = new GetRecommendTagsResultData(JSON.parseObject(share_tags));
        ArrayList<Tag> list = new ArrayList<>();
        for (int i = 0; i < getRecommendTagsResultData.tags.length; i++) {
            ApiTag tag = new ApiTag();
            tag.value = getRecommendTagsResultData.tags[i];
            list.add(new Tag(tag));
        }
        mAdapter.setTagList(list);
    }

    public void startSearch(String value) {
        mAdapter.setEmptyState(SearchTagAdapter.EmptyState.LOADING);
        mAdapter.clear();
        // Captured per request: after typing "a" then "ab", requests 1 and 2 are in flight, and if
        // response 1 arrives after mSearchSeq became 2 it is dropped.
        final int seq = ++mSearchSeq;
        RxNetworkHelper.pack(ShareApi.getSearchTags(value, REQUEST_ITEM_SIZE), GetSearchTagsResultData.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new InstaApiSubscriber<GetSearchTagsResultData>() {
                    @Override
                    public void onApiSuccess(GetSearchTagsResultData data) {
                        sLogger.d("onApiSuccess");
                        if (seq != mSearchSeq) {
                            return;
                        }
                        TagsBean tagsBean = new TagsBean(data);
                        mAdapter.setTagList(tagsBean.getTagList());
                        // An empty result sets NO_RESULT so the empty view shows a "no tags" state
                        // instead of staying in LOADING.
                        if (tagsBean.getTagList().size() == 0) {
                            mAdapter.setEmptyState(SearchTagAdapter.EmptyState.NO_RESULT);
                            sLogger.i("tags size:" + tagsBean.getTagList().size());
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        sLogger.d("onApiSuccess");
                        if (seq != mSearchSeq) {
                            return;
                        }
                        mAdapter.setEmptyState(SearchTagAdapter.EmptyState.ERROR);
                    }

                    @Override
                    public void onPlainError(Throwable t) {
                        sLogger.d("onApiSuccess");
                        // The stack trace is printed before the staleness check, so failures of
                        // outdated requests are still logged.
                        t.printStackTrace();
                        if (seq != mSearchSeq) {
                            return;
                        }
                        mAdapter.setEmptyState(SearchTagAdapter.EmptyState.ERROR);
                    }
                });
    }
}
