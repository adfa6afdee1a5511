/*
 * Opens the album in selection mode for a caller and passes the result back to that caller's
 * callback. launchActivity puts only the isWhite flag in the intent and stores the selection
 * parameters, locations, filter and caller callback in the AlbumSelectUtil singleton, so those
 * values must be set before the activity is created. onCreateByFrameworks reads them back, wraps
 * the caller callback in one that also finishes the activity, after an optional community share,
 * and adds the AlbumFragment. mIsInit stays true from fragment creation until the window first
 * gains focus, and activity results reach the fragment only after that.
 */
package com.melsatra.insta360.album.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melsatra.insta360.album.Album;
import com.melsatra.insta360.album.IAlbumApi;
import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.album.R;
import com.melsatra.insta360.album.mvp.group.AlbumFragment;
import com.melsatra.insta360.album.mvp.group.model.EnableParams;
import com.melsatra.insta360.album.mvp.group.model.SelectParams;
import com.melsatra.insta360.album.util.AlbumSelectUtil;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.repository.IWorkRepository;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;

import java.util.HashMap;
import java.util.List;

public class AlbumSelectActivityGo extends FrameworksActivity {
    /**
     * Intent extra key for the isWhite flag, the one value carried by the intent rather than by
     * the singleton.
     */
    private static String KEY_IS_WHITE = "KEY_IS_WHITE";

    public static void launchActivity(FrameworksActivity activity, SelectParams selectParams, boolean isWhite,
                                      HashMap<IWorkRepository.Location, List<IWorkRepository.Type>> supportLocationTypes,
                                      IAlbumApi.IAlbumFilterCallback filterCallback
            , IAlbumApi.IAlbumSelectedCallback selectedCallback) {
        Intent intent = new Intent();
        intent.setClass(activity, AlbumSelectActivityGo.class);
        intent.putExtra(KEY_IS_WHITE, isWhite);
        // Callers cannot choose these flags: every launch through this method fixes all three at
        // false.
        EnableParams enableParams = new EnableParams(false, false, false);
        // Stored on the shared singleton rather than in the intent; onCreateByFrameworks reads
        // each of these back from the same instance.
        AlbumSelectUtil.getInstance()
                .setSupportAlbumTypes(supportLocationTypes)
                .setSelectParams(selectParams)
                .setEnableParams(enableParams)
                .setAlbumSelectedCallback(selectedCallback)
                .setAlbumFilterCallback(filterCallback);

        activity.startActivity(intent);
    }

    private AlbumFragment mAlbumFragment;
    private boolean mIsInit = false;

    @Override
    protected void onCreateBefore(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        super.onCreateBefore(savedInstanceState);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        // With no stored callback there is nothing to report to, so the screen closes before any
        // layout or fragment is built, and mIsInit stays false.
        if (AlbumSelectUtil.getInstance().getAlbumSelectedCallback() == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_album_vest);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        mAlbumFragment = AlbumFragment.newInstance(AlbumFragment.AlbumModule.AlbumSelect,
                AlbumSelectUtil.getInstance().getSelectParams(),
                AlbumSelectUtil.getInstance().getEnableParams(),
                getIntent().getBooleanExtra(KEY_IS_WHITE, true),
                AlbumSelectUtil.getInstance().getSupportAlbumTypes(),
                AlbumSelectUtil.getInstance().getAlbumFilterCallback(), new IAlbumApi.IAlbumSelectedCallback() {
                    @Override
                    public boolean isSupportTrim() {
                        // Each wrapper method reads the caller callback from the singleton at call
                        // time instead of capturing it when the wrapper is created.
                        return AlbumSelectUtil.getInstance().getAlbumSelectedCallback().isSupportTrim();
                    }

                    @Override
                    public void onAlbumFinishSelected(List<IWork> iScanWorkList) {
                        AlbumSelectUtil.getInstance().getAlbumSelectedCallback().onAlbumFinishSelected(iScanWorkList);
                        // With auto-share, finishing waits for the share listener's onFinish. Only
                        // the first selected work is shared, so on this path the list must not be
                        // empty.
                        if (AlbumSelectUtil.getInstance().getAlbumSelectedCallback().needAutoShare()) {
                            Album.getInstance().getDependency().shareToCommunity(AlbumSelectActivityGo.this,
                                    iScanWorkList.get(0), AlbumSelectUtil.getInstance().getAlbumSelectedCallback().getShareTag(),
                                    new IAlbumDependency.IOnShareListener() {
                                        @Override
                                        public void onFinish() {
                                            finish();
                                        }
                                    });
                        } else {
                            finish();

                        }
                    }

                    @Override
                    public void onAlbumCancelSelect() {
                        // The caller is notified before the screen closes.
                        AlbumSelectUtil.getInstance().getAlbumSelectedCallback().onAlbumCancelSelect();
                        finish();
                    }
                }
        );
        transaction.add(R.id.album_vset_fragment_contianer, mAlbumFragment);
        transaction.commit();
        // Marks the span between fragment creation and the first focus gain; onActivityResult
        // checks it.
        mIsInit = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only the first focus gain after creation clears the flag; later focus changes leave it
        // false.
        if (mIsInit && hasFocus) {
            mIsInit = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        sLogger.d("onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive before the first focus gain are not passed on, and nothing is
        // forwarded if creation ended early with no fragment.
        if (!mIsInit && mAlbumFragment != null) {
            mAlbumFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
