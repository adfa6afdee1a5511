package com.melsatra.insta360.community.ui.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;

/** A tab of the search screen: a result list searched again on each edit of the query. */
public abstract class BaseSearchFragment extends Fragment {

    protected RecyclerView mRecyclerView;
    /** The last query, kept until the view exists. */
    protected String mKeyword = "";

    public abstract String getTabName();

    public abstract String getHintName();

    protected abstract RecyclerView.Adapter<?> createAdapter();

    /** Runs the query (the view exists). */
    protected abstract void search(String keyword);

    public void startSearch(String keyword) {
        mKeyword = keyword == null ? "" : keyword.trim();
        if (mRecyclerView != null) {
            search(mKeyword);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRecyclerView = new RecyclerView(inflater.getContext());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        mRecyclerView.setAdapter(createAdapter());
        EventBus.getDefault().register(this);
        search(mKeyword);
        return mRecyclerView;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        mRecyclerView = null;
        super.onDestroyView();
    }
}
