/*
 * Runs an album picker screen, using the AlbumSelectManagerGo singleton to carry settings between
 * the launch call and the new activity. launchActivity stores the caller's selection limits, album
 * types and callback on the singleton, then starts the activity. onCreateByFrameworks reads them
 * back to build an AlbumFragmentGo in select mode. The fragment's finish or cancel is passed to
 * the stored callback and the screen closes. mIsInit holds back activity results from the fragment
 * until the window first gains focus after creation.
 */
package com.melsatra.insta360.album.mvp.view.go;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melsatra.insta360.album.IAlbumApi;
import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.album.R;
import com.melsatra.insta360.album.mvp.model.AlbumSelectManagerGo;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;

import java.util.List;

public class AlbumSelectActivityGo extends FrameworksActivity {

    private AlbumFragmentGo mAlbumFragment;
    private boolean mIsInit = false;

    /**
     * The settings go on the shared singleton, not into the Intent, and are read back in
     * onCreateByFrameworks.
     */
    public static void launchActivity(FrameworksActivity activity, List<IWork> selectedWorkList, int maxSelectSize, int minSeletedSize, boolean showSelectedIndex, List<IAlbumDependency.AlbumType> supportAlbumTypesPhone, List<IAlbumDependency.AlbumType> supportAlbumTypesCamera, IAlbumApi.IAlbumSelectedCallback callback) {
        Intent intent = new Intent();
        intent.setClass(activity, AlbumSelectActivityGo.class);
        AlbumSelectManagerGo.getInstance()
                .setSelectedWorkList(selectedWorkList)
                .setMaxSelectSize(maxSelectSize)
                .setMinSelectedSize(minSeletedSize)
                .setSupportAlbumTypes(supportAlbumTypesPhone, supportAlbumTypesCamera)
                .setShowSelectedIndex(showSelectedIndex)
                .setAlbumSelectedCallback(callback);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreateBefore(Bundle savedInstanceState) {
        // Emptying the bundle means super.onCreateBefore receives no saved state. Nothing from an
        // earlier instance is restored through it, and the fragment is always rebuilt from the
        // singleton's values.
        if (null != savedInstanceState) {
            savedInstanceState.clear();
        }
        super.onCreateBefore(savedInstanceState);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_album_vest);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        mAlbumFragment = AlbumFragmentGo.newInstance(AlbumFragmentGo.AlbumModule.AlbumSelect,
                AlbumSelectManagerGo.getInstance().getSelectedWorkList(),
                AlbumSelectManagerGo.getInstance().getMaxSelectSize(),
                AlbumSelectManagerGo.getInstance().getMinSelectedSize(),
                AlbumSelectManagerGo.getInstance().isShowSelectedIndex(),
                AlbumSelectManagerGo.getInstance().getSupportAlbumTypesPhone(),
                AlbumSelectManagerGo.getInstance().getSupportAlbumTypesCamera(),
                false,
                new IAlbumApi.IAlbumSelectedCallback() {
                    @Override
                    public void onAlbumFinishSelected(List<IWork> workList) {
                        // The stored callback is told first and the activity is then closed.
                        // Cancel below follows the same order.
                        AlbumSelectManagerGo.getInstance().getAlbumSelectedCallback().onAlbumFinishSelected(workList);
                        finish();
                    }

                    @Override
                    public void onAlbumCancelSelect() {
                        AlbumSelectManagerGo.getInstance().getAlbumSelectedCallback().onAlbumCancelSelect();
                        finish();
                    }
                });
        fragmentTransaction.add(R.id.album_vset_fragment_contianer, mAlbumFragment);
        fragmentTransaction.commit();
        // Stays true until the window first gains focus, so results arriving during start-up are
        // not forwarded.
        mIsInit = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Cleared only on the first focus gain after creation. Later focus changes leave it false.
        if (mIsInit && hasFocus) {
            mIsInit = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        sLogger.d("onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // The activity's own handling in super always runs. The fragment gets the result only
        // after the first focus gain and once the fragment exists.
        if (!mIsInit && mAlbumFragment != null) {
            mAlbumFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
