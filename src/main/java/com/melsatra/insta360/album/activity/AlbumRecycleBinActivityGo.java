/*
 * Opens the album on the phone's recycle bin and closes itself as soon as the album reports a
 * finished or cancelled selection. launchActivity only starts the activity. onCreateByFrameworks
 * builds the selection and enable parameters and a location map whose only key is PHONE, with
 * RECYCLE_BIN as its only type. It then adds an AlbumFragment to the container, with a callback
 * whose two outcomes both just call finish.
 */
package com.melsatra.insta360.album.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melsatra.insta360.album.IAlbumApi;
import com.melsatra.insta360.album.R;
import com.melsatra.insta360.album.mvp.group.AlbumFragment;
import com.melsatra.insta360.album.mvp.group.model.EnableParams;
import com.melsatra.insta360.album.mvp.group.model.SelectParams;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.repository.IWorkRepository;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlbumRecycleBinActivityGo extends FrameworksActivity {


    /**
     * Carries no extras, because every value the screen needs is fixed in onCreateByFrameworks.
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
        // The layout must contain album_vset_fragment_contianer, the container the fragment is
        // added to below.
        setContentView(R.layout.activity_album_vest);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        SelectParams selectParams = new SelectParams(9, 2, false, new ArrayList<>());
        List<IWorkRepository.Type> types = new ArrayList<>();
        types.add(IWorkRepository.Type.RECYCLE_BIN);
        HashMap<IWorkRepository.Location, List<IWorkRepository.Type>> supportLocationTypes = new HashMap<>();
        // Because this map has a single entry, the fragment is given no location or type other
        // than the phone recycle bin.
        supportLocationTypes.put(IWorkRepository.Location.PHONE, types);
        EnableParams enableParams = new EnableParams(false, false, true);

        AlbumFragment albumFragment = AlbumFragment.newInstance(AlbumFragment.AlbumModule.Album, selectParams, enableParams, true,
                supportLocationTypes, null, new IAlbumApi.IAlbumSelectedCallback() {
                    @Override
                    public void onAlbumFinishSelected(List<IWork> selectedWorkList) {
                        // The selected list is ignored here, so finishing and cancelling have the
                        // same effect: the activity closes.
                        finish();
                    }

                    @Override
                    public void onAlbumCancelSelect() {
                        finish();
                    }

                    @Override
                    public boolean isSupportTrim() {
                        return true;
                    }
                }
        );
        transaction.add(R.id.album_vset_fragment_contianer, albumFragment);
        // commit only schedules the transaction, so the fragment is attached after this method
        // returns, not during it.
        transaction.commit();
    }

}
