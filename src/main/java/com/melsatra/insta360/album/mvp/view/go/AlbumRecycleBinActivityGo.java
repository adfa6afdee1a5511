/*
 * Opens a screen that shows the phone album limited to the recycle-bin type. The single static
 * launcher starts it. On creation it adds one AlbumFragmentGo with a selection callback that
 * finishes the activity when selection ends or is cancelled.
 */
package com.melsatra.insta360.album.mvp.view.go;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.melsatra.insta360.album.IAlbumApi;
import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.album.R;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 简介：回收站
 */
public class AlbumRecycleBinActivityGo extends FrameworksActivity {

    /**
     * Starts the screen from another activity with an explicit intent and no extras.
     */
    public static void launchActivity(FrameworksActivity activity) {
        Intent intent = new Intent(activity, AlbumRecycleBinActivityGo.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreateBefore(Bundle savedInstanceState) {
        // The bundle is emptied before the framework sees it, so no fragment is restored without
        // its callback and only the one built in onCreateByFrameworks is shown.
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        super.onCreateBefore(savedInstanceState);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_album_vest);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        List<IAlbumDependency.AlbumType> albumTypes = new ArrayList<>();
        // The fragment receives only the recycle-bin type, so it has a single album type.
        albumTypes.add(IAlbumDependency.AlbumType.RECYCLE_BIN);
        final AlbumFragmentGo fragment = AlbumFragmentGo.newInstance(
                AlbumFragmentGo.AlbumModule.Album,
                IAlbumDependency.AlbumLocation.PHONE,
                IAlbumDependency.AlbumType.RECYCLE_BIN,
                null,
                9,
                2,
                false,
                albumTypes,
                null,
                false,
                false,
                new IAlbumApi.IAlbumSelectedCallback() {

                    @Override
                    public void onAlbumFinishSelected(List<IWork> pickedWorks) {
                        // Both finishing a selection and cancelling close this screen; the picked
                        // works are not used here.
                        finish();
                    }

                    @Override
                    public void onAlbumCancelSelect() {
                        finish();
                    }
                });
        // The fragment is added on every creation, including recreation, since onCreateBefore
        // clears any saved state.
        transaction.add(R.id.album_vset_fragment_contianer, fragment);
        transaction.commit();
    }

}
