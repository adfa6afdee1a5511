/*
 * Opens a selection screen that hosts an AlbumFragment in select mode and hands the user's choice
 * back to a caller-supplied callback. launchActivity stores every option in the AlbumSelectManager
 * singleton instead of the Intent, and onCreateByFrameworks reads them back, so launchActivity
 * must run first. The fragment reports finish or cancel through a wrapper that forwards to the
 * stored callback and then closes the activity. mIsInit covers the span from fragment creation to
 * the first window focus, during which results are not passed to the fragment.
 */
package com.melsatra.insta360.album.mvp.view.normal;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import com.melsatra.insta360.album.IAlbumApi;
import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.album.R;
import com.melsatra.insta360.album.mvp.model.AlbumSelectManager;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;

import java.util.List;

public class AlbumSelectActivity extends FrameworksActivity {

    private boolean mIsInit = false;
    private AlbumFragment mAlbumFragment;
    private FrameLayout mFlContainer;

    public static void launchActivity(FrameworksActivity activity, List<IWork> selectedWorkList, int maxSelectSize, int minSelectedSize, boolean showSelectedIndex, List<IAlbumDependency.AlbumType> supportAlbumTypes, IAlbumApi.IAlbumSelectedCallback callback) {
        Intent intent = new Intent();
        intent.setClass(activity, AlbumSelectActivity.class);
        // The Intent carries no extras, and the callback is read from the singleton again when the
        // user finishes or cancels, so a later launchActivity call replaces the callback an
        // already open screen reports to.
        AlbumSelectManager.getInstance()
                .setSelectedWorkList(selectedWorkList)
                .setMaxSelectSize(maxSelectSize)
                .setMinSelectedSize(minSelectedSize)
                .setSupportAlbumTypes(supportAlbumTypes)
                .setShowSelectedIndex(showSelectedIndex)
                .setAlbumSelectedCallback(callback);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreateBefore(Bundle savedInstanceState) {
        // Emptying the bundle before the base class sees it means nothing saved by an earlier
        // instance is handed on, so the screen is rebuilt from the manager's current values.
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        super.onCreateBefore(savedInstanceState);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_album_vest);
        mFlContainer = (FrameLayout) findViewById(R.id.album_vset_fragment_contianer);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        mAlbumFragment = AlbumFragment.newInstance(
                AlbumFragment.AlbumModule.AlbumSelect,
                AlbumSelectManager.getInstance().getSelectedWorkList(),
                AlbumSelectManager.getInstance().getMaxSelectSize(),
                AlbumSelectManager.getInstance().getMinSelectedSize(),
                AlbumSelectManager.getInstance().isShowSelectedIndex(),
                AlbumSelectManager.getInstance().getSupportAlbumTypes(),
                new IAlbumApi.IAlbumSelectedCallback() {
                    @Override
                    public void onAlbumFinishSelected(List<IWork> multiSelectedWorks) {
                        // The caller is notified before finish(), while this activity is still
                        // alive.
                        AlbumSelectManager.getInstance().getAlbumSelectedCallback().onAlbumFinishSelected(multiSelectedWorks);
                        AlbumSelectActivity.this.finish();
                    }

                    @Override
                    public void onAlbumCancelSelect() {
                        AlbumSelectManager.getInstance().getAlbumSelectedCallback().onAlbumCancelSelect();
                        AlbumSelectActivity.this.finish();
                    }
                });
        transaction.add(R.id.album_vset_fragment_contianer, mAlbumFragment);
        transaction.commit();
        mIsInit = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Nothing outside onCreateByFrameworks sets mIsInit back to true, so after the first focus
        // gain it stays false.
        if (mIsInit && hasFocus) {
            mIsInit = false;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        sLogger.d("onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // 首次获得焦点之前不向fragment转发结果
        if (!mIsInit && mAlbumFragment != null) {
            // The base class still gets every result; a result arriving while mIsInit is true is
            // dropped for the fragment, not queued.
            mAlbumFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
