/*
 * Lets the user pick a gender in a GenderAdapter list and save it to the profile. The first choice
 * comes from the "gender" extra. The header's confirm button sends the adapter's selected gender
 * through CommunityController with a fresh event id. The CommunityEvent with that id closes the
 * screen on success, or shows an error toast and leaves the screen open for another try.
 */
package com.melsatra.insta360.community.ui.user;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.event.CommunityEvent;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.user.adapter.GenderAdapter;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/** Picks the gender (extra "gender": 0 male, 1 female, other not set) and saves it to the profile. */
public class GenderActivity extends FrameworksActivity {

    private GenderAdapter mAdapter;
    /**
     * Id of the latest save request; events with any other id are ignored.
     */
    private int mEventId;

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_user_home);
        HeaderBar headerBar = (HeaderBar) findViewById(R.id.user_home_headerBar);
        headerBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.gender));
        headerBar.setExtraBtnText(FrameworksStringUtils.getInstance().getString(R.string.confirm));
        headerBar.setOnClickTextExtraListener(v -> {
            // A new id on every tap, so only the reply to the latest confirm closes the screen or
            // shows a toast.
            mEventId = FrameworksApplication.getInstance().getEventId();
            CommunityController.getInstance().setGender(mEventId, mAdapter.getSelectedGender());
        });
        ((BGARefreshLayout) findViewById(R.id.user_home_refresh)).setPullDownRefreshEnable(false);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.user_home_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new GenderAdapter(this, recyclerView);
        // -1 when the extra is missing, passed to the adapter as it is.
        mAdapter.setSelectedGender(getIntent().getIntExtra("gender", -1));
        recyclerView.setAdapter(mAdapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityEvent(CommunityEvent event) {
        if (event.getEventId() != mEventId) {
            return;
        }
        if (event.getErrorCode() == 0) {
            // ProfileActivity reloads the user's info in onResume, so the saved gender shows there
            // once this screen closes.
            finish();
        } else {
            CommunityUtils.showErrorToast(this, event);
        }
    }
}
