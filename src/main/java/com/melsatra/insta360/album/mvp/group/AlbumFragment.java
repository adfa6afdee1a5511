/*
 * Runs the album screen. Three AlbumFragmentSingleView panes (all, phone and camera) are switched
 * by a radio group, with a multi-select header, a bottom operation bar, and the dialogs and toasts
 * for deleting, exporting, storage and downloads. The fragment is the passive view of an MVP pair:
 * newInstance binds it to either AlbumNormalPresenter or AlbumSelectPresenter. The presenter
 * drives it through the AlbumContract.AlbumView methods, and clicks and selections from the panes
 * flow back through the listener fields. The current location is never stored; it is read from the
 * checked radio button on each call. updateUI rebuilds header, tab and footer visibility from
 * presenter state every time it runs.
 */
package com.melsatra.insta360.album.mvp.group;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.melsatra.insta360.album.Album;
import com.melsatra.insta360.album.IAlbumApi;
import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.album.R;
import com.melsatra.insta360.album.activity.AlbumRecycleBinActivityGo;
import com.melsatra.insta360.album.analytics.umeng.AlbumUmengAnalytics;
import com.melsatra.insta360.album.mvp.group.model.AlbumOperation;
import com.melsatra.insta360.album.mvp.group.model.EnableParams;
import com.melsatra.insta360.album.mvp.group.model.SelectParams;
import com.melsatra.insta360.album.mvp.type.AlbumTypeView;
import com.melsatra.insta360.album.util.AlbumSystemUtils;
import com.melsatra.insta360.album.util.IWorkDataItemHelper;
import com.melsatra.insta360.album.widget.AlbumFragmentSingleView;
import com.melsatra.insta360.album.widget.AlbumOperationView;
import com.melsatra.insta360.album.widget.AutoDownloadView;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.camera.BaseCamera;
import com.melsatra.insta360.frameworks.camera.CameraManager;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.repository.IWorkRepository;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;
import com.melsatra.insta360.frameworks.ui.view.InstaPicker;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements AlbumContract.AlbumView, so every public override here is called by the presenter.
 * The listener fields hand user input from the panes back to that presenter.
 */
public class AlbumFragment extends FrameworksFragment implements AlbumContract.AlbumView {

    /**
     * Static logger shared by all instances; used for the unknown-module case in newInstance and
     * for tracing onActivityResult.
     */
    private static final Logger sLogger = Logger.getLogger(AlbumFragment.class);
    /**
     * Fragment-manager tags passed to show() so each dialog is registered under a known name.
     * DIALOG_DELETE_WORK_ADD_TO_RECYCLE_BIN is passed by two different dialogs, and
     * DIALOG_EXPORTING by both the progress and the no-space export dialogs.
     */
    private static final String DIALOG_CLEAR_RECYCLE_BIN = "dialog_clear_files";
    private static final String DIALOG_DELETE_WORK_ADD_TO_RECYCLE_BIN = "dialog_delete_add_to_recycle_bin_files";
    private static final String DIALOG_DELETE_FILES_WITHOUT_MATCH = "dialog_delete_files_without_match";
    private static final String DIALOG_EXPORT_ASPECT = "dialog_export_aspect";
    private static final String DIALOG_STORAGE_NOT_ENOUGH = "dialog_storage_not_enough";
    private static final String DIALOG_AUTO_DOWNLOAD_CANCEL = "dialog_auto_download_cancel";
    private static final String DIALOG_EXPORTING = "dialog_exporting";
    private static final String DIALOG_DELETE_FILES = "dialog_delete_files";
    private static final String DIALOG_SAMPLE_DOWNLOAD = "dialog_sample_download";

    /**
     * Root container; initUI paints its background white or black and looks up the divider line
     * inside it.
     */
    private ConstraintLayout mViewContianer;
    /**
     * Non-null only while the not-enough-storage toast is on screen, which keeps
     * showStorageNotEnoughToast from stacking a second copy. It is reset by the toast's cancel
     * listener or by dismissStorageNotEnoughToast.
     */
    private InstaToast mAutoDownloadSpaceToast;
    /**
     * Header shown only in select mode; it replaces the location radio group and the
     * camera-connect area.
     */
    private Group mHeaderGroupSelect;
    private ImageView mIvSelectCancel;
    /**
     * Its checked button id is the single source of truth for the current location (see
     * getCurrentAlbumLocation), and its change listener from initView forwards switches to the
     * presenter.
     */
    private RadioGroup mRgAlbumLocation;
    private RadioButton mRbPhoneAlbum;
    private RadioButton mRbAllAlbum;
    private RadioButton mRbCameraAlbum;
    private TextView mTvSelectFinish;
    private TextView mTvConfirm;
    private TextView mTvAllSelect;
    private ImageView mMoreOption;
    /**
     * One pane per location. updateAlbumTypeFragmentAlbumLocation keeps exactly one visible, while
     * progress, pause state and refresh calls are sent to all three.
     */
    private AlbumFragmentSingleView mAlbumSingleViewAll;
    private AlbumFragmentSingleView mAlbumSingleViewPhone;
    private AlbumFragmentSingleView mAlbumSingleViewCamera;
    private LinearLayout mCameraConnectView;
    private TextView mTvHasSelect;
    private TextView mTvCancel;
    /**
     * Bottom bar of operations for the current selection; updateUI hides it outside select mode or
     * when the presenter offers no operations.
     */
    private AlbumOperationView mBottomBarGroup;
    /**
     * One dialog object reused across the whole export flow (progress, success, failure, no
     * space). It is created lazily by showExportDialog or showExportNoSpaceDialog and set back to
     * null by clearExportView. The success and failure methods do nothing while it is null.
     */
    private ConfirmDialog mExportingDialog;
    /**
     * Flipped in onResume and onPause and exposed through isPause() so the presenter can query the
     * lifecycle state.
     */
    private boolean isPause;
    /**
     * Change listener for the shared work-item helper. It may fire off the main thread, so it
     * first checks that the host activity is neither destroyed nor finishing and then posts to the
     * UI thread. There it redraws the page of the currently shown type. It is registered in
     * onResume and removed in onPause.
     */
    private IWorkDataItemHelper.IUpdateListener mUpdateListener = () -> {
        if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(() -> {
                // getCurrentAlbumLocation returns null when no radio button is checked, and
                // getAlbumSingleView cannot take null, so the redraw is skipped in that case.
                if (null != getCurrentAlbumLocation()) {
                    AlbumTypeView viewFragment = getAlbumSingleView(getCurrentAlbumLocation()).getCurrentAlbumTypeFragment();
                    if (null != viewFragment) {
                        viewFragment.forceNotifyDataSetChange();
                    }
                }
            });
        }
    };

    /**
     * Picks which presenter newInstance builds: Album for the normal browsing presenter,
     * AlbumSelect for the picking presenter.
     */
    public enum AlbumModule {
        Album,
        AlbumSelect
    }

    /**
     * Factory that wires the MVP pair. The fragment is constructed first so it can be handed to
     * the presenter, together with its own refreshDataCallback. That field is set by its
     * initializer during construction, so it is already non-null here.
     */
    public static AlbumFragment newInstance(AlbumModule albumModule, SelectParams selectParams, EnableParams enableParams,
                                            boolean needVerticalStickyHeader,
                                            HashMap<IWorkRepository.Location, List<IWorkRepository.Type>> albumLocationAndTypesMap,
                                            IAlbumApi.IAlbumFilterCallback filterCallback,
                                            IAlbumApi.IAlbumSelectedCallback selectedCallback) {
        AlbumFragment fragment = new AlbumFragment();
        AbstractAlbumPresenter presenter = null;
        // Both presenter kinds receive the same arguments; only the class differs. The default
        // branch logs the module and leaves the presenter null.
        switch (albumModule) {
            case Album:
                presenter = new AlbumNormalPresenter(fragment, selectParams, enableParams, needVerticalStickyHeader, albumLocationAndTypesMap,
                        filterCallback, selectedCallback, fragment.refreshDataCallback);
                break;
            case AlbumSelect:
                presenter = new AlbumSelectPresenter(fragment, selectParams, enableParams, needVerticalStickyHeader, albumLocationAndTypesMap,
                        filterCallback, selectedCallback, fragment.refreshDataCallback);
                break;
            default:
                sLogger.d("album dose not include this model: " + albumModule);
                break;
        }
        // Stores the presenter before any lifecycle callback, because onCreateView and initUI call
        // it right away.
        fragment.setPresenter(presenter);
        return fragment;
    }

    @Override
    public void setPresenter(AlbumContract.AlbumPresenter presenter) {
        mAlbumPresenter = presenter;
    }

    /**
     * Set once through setPresenter from newInstance. Almost every method dereferences it without
     * a null check; onResume is the one place that guards it.
     */
    AlbumContract.AlbumPresenter mAlbumPresenter;

    /**
     * Looks up every view, then initUI wires listeners and theme, and only after that is the
     * presenter started, so whatever start() triggers finds the views ready.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned root itself.
        View rootView = inflater.inflate(R.layout.fragment_album, container, false);
        mViewContianer = rootView.findViewById(R.id.album_fragment_contianer);
        mHeaderGroupSelect = rootView.findViewById(R.id.album_fragment_header_group_select);
        mIvSelectCancel = rootView.findViewById(R.id.album_fragment_group_iv_select_cancel);
        mRgAlbumLocation = rootView.findViewById(R.id.album_fragment_group_radio_group_container);
        mRbAllAlbum = rootView.findViewById(R.id.album_fragment_rb_all_album);
        mRbPhoneAlbum = rootView.findViewById(R.id.album_fragment_rb_phone_album);
        mRbCameraAlbum = rootView.findViewById(R.id.album_fragment_rb_camera_album);

        mTvSelectFinish = rootView.findViewById(R.id.album_fragment_group_tv_select_finish);
        mTvConfirm = rootView.findViewById(R.id.album_fragment_tv_confirm);
        mTvAllSelect = rootView.findViewById(R.id.album_fragment_group_select_tv_all_select);
        mMoreOption = rootView.findViewById(R.id.album_fragment_group_iv_more_select);
        mAlbumSingleViewAll = rootView.findViewById(R.id.album_fragment_single_view_all);
        mAlbumSingleViewPhone = rootView.findViewById(R.id.album_fragment_single_view_phone);
        mAlbumSingleViewCamera = rootView.findViewById(R.id.album_fragment_single_view_camera);
        mTvHasSelect = rootView.findViewById(R.id.album_fragment_group_select_tv_has_select);
        mTvCancel = rootView.findViewById(R.id.album_fragment_group_select_tv_cancel);
        mCameraConnectView = rootView.findViewById(R.id.album_fragment_camera_connect_container);
        mBottomBarGroup = rootView.findViewById(R.id.album_fragment_operation_view);
        // initUI must run before start(): it reads isWhite() and showCameraConnectView() from the
        // presenter and installs the click handlers that start-time state changes rely on.
        initUI();
        mAlbumPresenter.start();
        // Passes the host activity to the album dependency's check265Support; what the check does
        // lives in the dependency.
        Album.getInstance().getDependency().check265Support(getActivity());
        // Puts all three panes into their refreshing state; refreshDataCallback.onRefreshResult
        // later ends it on each pane.
        showRefreshView();

        return rootView;
    }

    /**
     * Runs when the fragment is shown or hidden through a fragment transaction, as opposed to a
     * pause or resume.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {//页面隐藏的时候不刷新
            // When the fragment becomes visible again, the current pane is redrawn so changes made
            // while it was hidden appear.
            getAlbumSingleView(getCurrentAlbumLocation()).forceNotifyDataSetChange();
        }
    }

    /**
     * Clears the pause flag before updateUI so the presenter sees the resumed state during the
     * refresh. The listener is registered and then called once directly to catch updates missed
     * while paused, and pending downloads are resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        isPause = false;
        updateUI();
        IWorkDataItemHelper.INSTANCE.register(mUpdateListener);
        mUpdateListener.onUpdate();
        // The only place the presenter is null-checked before use.
        if (mAlbumPresenter != null) {
            mAlbumPresenter.tryResumeAllDownload();
        }
    }

    /**
     * The flag is raised and the listener removed before super.onPause, so no update posted after
     * this point is handled while paused.
     */
    @Override
    public void onPause() {
        isPause = true;
        IWorkDataItemHelper.INSTANCE.unRegister(mUpdateListener);
        super.onPause();
    }

    /**
     * Selection mode is switched off first while the views still exist. Then the presenter and
     * each pane are torn down, and super.onDestroyView runs last.
     */
    @Override
    public void onDestroyView() {
        mAlbumPresenter.setSelectedMode(false);
        mAlbumPresenter.destroy();
        mAlbumSingleViewAll.destroy();
        mAlbumSingleViewPhone.destroy();
        mAlbumSingleViewCamera.destroy();

        super.onDestroyView();
    }

    /**
     * Maps a location to its pane. The location must not be null, because switching on a null enum
     * throws NullPointerException.
     */
    @NonNull
    private AlbumFragmentSingleView getAlbumSingleView(IWorkRepository.Location location) {
        switch (location) {
            case ALL:
                return mAlbumSingleViewAll;
            case PHONE:
                return mAlbumSingleViewPhone;
            case CAMERA:
                return mAlbumSingleViewCamera;
        }
        // Reached only for a location outside ALL, PHONE and CAMERA; it falls back to the camera
        // pane.
        return mAlbumSingleViewCamera;
    }

    /**
     * Sets tab labels and the default selection with the phone tab checked. It also hooks up
     * header and bottom-bar clicks and applies the light or dark theme chosen by isWhite().
     */
    private void initUI() {
        mRbAllAlbum.setText(FrameworksStringUtils.getInstance().getString(R.string.album_all_album));
        mRbAllAlbum.setChecked(false);
        mRbPhoneAlbum.setText(FrameworksStringUtils.getInstance().getString(R.string.album_phone_album));
        // Phone is the default location; initView checks it again before attaching the radio-group
        // listener.
        mRbPhoneAlbum.setChecked(true);
        mRbCameraAlbum.setText(FrameworksStringUtils.getInstance().getString(R.string.album_camera_album));
        mRbCameraAlbum.setChecked(false);

        mTvAllSelect.setText(FrameworksStringUtils.getInstance().getString(R.string.album_header_bar_all_select));
        mTvCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.album_header_bar_cancel));
        mTvSelectFinish.setText(FrameworksStringUtils.getInstance().getString(R.string.album_header_select_finish));

        // Cancel leaves select mode and empties the presenter's selection; both calls are needed
        // because leaving the mode alone does not clear the list.
        mTvCancel.setOnClickListener((View v) -> {
            mAlbumPresenter.setSelectedMode(false);
            mAlbumPresenter.clearAllSelectedWorks();
        });
        // Select-all works on the visible pane only, followed by an analytics count.
        mTvAllSelect.setOnClickListener((View v) -> {
            getAlbumSingleView(getCurrentAlbumLocation()).allSelect();
            AlbumUmengAnalytics.countSelectPagAll();
        });
        // Bottom-bar taps go through onClickOperation rather than straight to the presenter, so
        // REMOVE_FROM_TRASH can ask for confirmation first.
        mBottomBarGroup.setOnClickListener(new AlbumOperationView.IOnClickListener() {
            @Override
            public void onClickOperation(AlbumOperation operation) {
                AlbumFragment.this.onClickOperation(operation);
            }
        });
        // The more-options icon is the way into select mode on the normal album page.
        mMoreOption.setOnClickListener(v -> {
            mAlbumPresenter.setSelectedMode(true);
            AlbumUmengAnalytics.countAlbumPageSelect();
        });
        // Both header actions go through operate() so the presenter decides what cancelling or
        // finishing a selection means.
        mIvSelectCancel.setOnClickListener(v ->
                mAlbumPresenter.operate(AlbumOperation.CANCEL_SELECT));
        mTvSelectFinish.setOnClickListener(v ->
                mAlbumPresenter.operate(AlbumOperation.FINISH_SELECT));

        // The camera state view comes from the album dependency and is added only when the
        // presenter asks for it.
        if (mAlbumPresenter.showCameraConnectView()) {
            mCameraConnectView.addView(Album.getInstance().getDependency().getAlbumCameraStateView(getContext()));
        }

        // The confirm button shown in the dark theme triggers the same FINISH_SELECT operation as
        // the header finish text.
        mTvConfirm.setOnClickListener(v -> mAlbumPresenter.operate(AlbumOperation.FINISH_SELECT));

        // The light theme uses a white background and dark cancel icon and hides the confirm
        // button. The dark theme uses a black background, white tab text and cancel icon, and
        // shows a confirm button labelled with the "sure" string.
        if (mAlbumPresenter.isWhite()) {
            mViewContianer.setBackgroundColor(Color.WHITE);
            mIvSelectCancel.setImageResource(R.drawable.album_cancel_select_icon);
            mViewContianer.findViewById(R.id.album_fragment_line).setVisibility(View.VISIBLE);
            mTvConfirm.setVisibility(View.GONE);
            mViewContianer.findViewById(R.id.album_fragment_line).setVisibility(View.GONE);
        } else {
            mRbPhoneAlbum.setTextColor(Color.WHITE);
            mRbAllAlbum.setTextColor(Color.WHITE);
            mRbCameraAlbum.setTextColor(Color.WHITE);
            mViewContianer.setBackgroundColor(Color.BLACK);
            mIvSelectCancel.setImageResource(R.drawable.album_cancel_select_white_icon);
            mViewContianer.findViewById(R.id.album_fragment_line).setVisibility(View.GONE);
            mTvConfirm.setVisibility(View.VISIBLE);
            mTvConfirm.setText(FrameworksStringUtils.getInstance().getString(R.string.sure));
        }
    }

    /**
     * Recomputes all header, tab, footer and top-view visibility from presenter state and the
     * current pane. It is called on resume, tab switches, location changes, selection changes and
     * mode changes, so it must not depend on any earlier call.
     */
    @Override
    public void updateUI() {
        // The isNormalMode branch drives the header menu, select header and bottom bar. The other
        // branch shows only the location tabs and colours the finish text.
        if (mAlbumPresenter.isNormalMode()) {
            if (mAlbumPresenter.isSelectedMode()) {
                mMoreOption.setVisibility(View.GONE);
            } else {
                // Outside select mode the more-options icon is hidden when the pane has no works,
                // since there is nothing to select.
                if (getAlbumSingleView(getCurrentAlbumLocation()).getAllWorkList().size() == 0)
                    mMoreOption.setVisibility(View.GONE);
                else
                    mMoreOption.setVisibility(View.VISIBLE);
            }

            // In select mode the select header takes the place of both the location radio group
            // and the camera-connect area.
            mHeaderGroupSelect.setVisibility(mAlbumPresenter.isSelectedMode() ? View.VISIBLE : View.GONE);
            mRgAlbumLocation.setVisibility(mAlbumPresenter.isSelectedMode() ? View.GONE : View.VISIBLE);
            mCameraConnectView.setVisibility(mAlbumPresenter.isSelectedMode() ? View.GONE : View.VISIBLE);

            // Counts come from the current pane. Example: 5 works with 5 selected in select mode
            // shows "cancel all select"; 5 with 4 selected shows "all select"; 0 works shows "all
            // select" and disables the button.
            int indexCount = getAlbumSingleView(getCurrentAlbumLocation()).getAllWorkList().size();
            int selectedTotalCount = getAlbumSingleView(getCurrentAlbumLocation()).getSelectedWorkList().size();
            mTvAllSelect.setEnabled(indexCount != 0);
            mTvAllSelect.setText(indexCount == selectedTotalCount && mAlbumPresenter.isSelectedMode() && indexCount != 0 ?
                    FrameworksStringUtils.getInstance().getString(R.string.album_header_bar_cancel_all_select) :
                    FrameworksStringUtils.getInstance().getString(R.string.album_header_bar_all_select));
            if (mAlbumPresenter.isSelectedMode()) {
                // Sums sizes over the presenter's selected list, which is the list the count label
                // also uses, not the pane's own list.
                long totalSize = 0;
                for (int i = 0; i < mAlbumPresenter.getSelectedWorkList().size(); i++) {
                    totalSize += mAlbumPresenter.getSelectedWorkList().get(i).getTotalSize();
                }

                // Converts the byte total to GB only to choose the precision of the label.
                float sizeFormat = FrameworksSystemUtils.convertStorageUnit(totalSize, FrameworksSystemUtils.StorageUnit.GB);

                // Passes 0 to getFormattedSize when the total is under 1 GB and 2 otherwise; for
                // example 0.4 GB passes 0 and 3.5 GB passes 2.
                String totalSizeFormat = FrameworksSystemUtils.getFormattedSize(totalSize, (sizeFormat < 1) ? 0 : 2);

                // Fills the "has selected" format string with the selection count and the
                // formatted size.
                mTvHasSelect.setText(String.format(FrameworksStringUtils.getInstance().getString(R.string.album_header_bar_has_select),
                        mAlbumPresenter.getSelectedWorkList().size(), totalSizeFormat));

                // The operations depend on both location and album type. A null list hides the
                // bar, while a non-null list is passed to the bar with the current selection.
                List<AlbumOperation> albumOperations = mAlbumPresenter.getSupportOperations(getCurrentAlbumLocation(),
                        getAlbumSingleView(getCurrentAlbumLocation()).getCurrentAlbumType());
                // A null operation list means the presenter offers nothing for this location and
                // type, so the bar is hidden instead of shown empty.
                if (albumOperations == null) {
                    mBottomBarGroup.setVisibility(View.GONE);
                } else {
                    mBottomBarGroup.setVisibility(View.VISIBLE);
                    mBottomBarGroup.update(getCurrentAlbumLocation(), getAlbumSingleView(getCurrentAlbumLocation()).getCurrentAlbumType(),
                            albumOperations, mAlbumPresenter.getSelectedWorkList());
                }
            } else {
                mBottomBarGroup.setVisibility(View.GONE);
            }
        } else {
            // In the picking branch only the location tabs stay visible. The finish text turns
            // black once at least one work is selected and gray while none are.
            mRgAlbumLocation.setVisibility(View.VISIBLE);
            mMoreOption.setVisibility(View.GONE);
            mHeaderGroupSelect.setVisibility(View.GONE);
            mBottomBarGroup.setVisibility(View.GONE);
            mCameraConnectView.setVisibility(View.GONE);
            mTvSelectFinish.setTextColor(mAlbumPresenter.getSelectedWorkList().size() > 0 ? Color.parseColor("#000000") : Color.GRAY);
        }

        // The camera counts as connected only when a primary active camera exists and reports
        // ready.
        BaseCamera camera = CameraManager.getInstance().getPrimaryActiveCamera(false);
        boolean isCameraConnect = camera != null && camera.isReady();
        boolean supportShowAllTabWithCameraDis = Album.getInstance().getDependency().supportShowAllTabWithoutCameraConnect();
        // With one location or none configured the whole tab group is hidden, which overrides the
        // visibility set above.
        if (mAlbumPresenter.getSupportAlbumTypesMap().size() <= 1) {
            mRgAlbumLocation.setVisibility(View.GONE);
        } else {
            Set<IWorkRepository.Location> albumLocationsSet = mAlbumPresenter.getSupportAlbumTypesMap().keySet();
            if (albumLocationsSet.contains(IWorkRepository.Location.ALL)) {
                // The ALL tab needs ALL in the map plus either the dependency allowing it without
                // a camera or a ready camera. For example, with ALL configured, no permission and
                // no camera it is hidden, and connecting a camera shows it on the next updateUI.
                mRbAllAlbum.setVisibility(supportShowAllTabWithCameraDis || isCameraConnect ? View.VISIBLE : View.GONE);
            } else {
                mRbAllAlbum.setVisibility(View.GONE);
            }
            mRbPhoneAlbum.setVisibility(albumLocationsSet.contains(IWorkRepository.Location.PHONE) ? View.VISIBLE : View.GONE);
            if (albumLocationsSet.contains(IWorkRepository.Location.CAMERA)) {
                mRbCameraAlbum.setVisibility(View.VISIBLE);
            } else {
                mRbCameraAlbum.setVisibility(View.GONE);
            }
        }
        // The header cancel icon is controlled only by the presenter's isShowIvCancel.
        mIvSelectCancel.setVisibility(mAlbumPresenter.isShowIvCancel() ? View.VISIBLE : View.GONE);

        // The first argument to updateTopViewVisibility is VISIBLE only while a download runs
        // outside select mode. The second argument is each location's type-tab visibility from
        // getTabVisiable.
        if (mAlbumPresenter.isDownloading() && !mAlbumPresenter.isSelectedMode()) {
            mAlbumSingleViewAll.updateTopViewVisibility(View.VISIBLE, getTabVisiable(IWorkRepository.Location.ALL));
            mAlbumSingleViewPhone.updateTopViewVisibility(View.VISIBLE, getTabVisiable(IWorkRepository.Location.PHONE));
            mAlbumSingleViewCamera.updateTopViewVisibility(View.VISIBLE, getTabVisiable(IWorkRepository.Location.CAMERA));
        } else {
            // In select mode on the normal page the type tabs are forced GONE so the user cannot
            // switch type mid-selection. On the picking page they keep their usual visibility.
            if (mAlbumPresenter.isSelectedMode()) {
                mAlbumSingleViewAll.updateTopViewVisibility(View.GONE, mAlbumPresenter.isNormalMode() ? View.GONE : getTabVisiable(IWorkRepository.Location.ALL));
            } else {
                mAlbumSingleViewAll.updateTopViewVisibility(View.GONE, getTabVisiable(IWorkRepository.Location.ALL));
            }
            if (mAlbumPresenter.isSelectedMode()) {
                mAlbumSingleViewPhone.updateTopViewVisibility(View.GONE, mAlbumPresenter.isNormalMode() ? View.GONE : getTabVisiable(IWorkRepository.Location.PHONE));
            } else {
                mAlbumSingleViewPhone.updateTopViewVisibility(View.GONE, getTabVisiable(IWorkRepository.Location.PHONE));
            }
            if (mAlbumPresenter.isSelectedMode()) {
                mAlbumSingleViewCamera.updateTopViewVisibility(View.GONE, mAlbumPresenter.isNormalMode() ? View.GONE : getTabVisiable(IWorkRepository.Location.CAMERA));
            } else {
                mAlbumSingleViewCamera.updateTopViewVisibility(View.GONE, getTabVisiable(IWorkRepository.Location.CAMERA));
            }

        }
    }

    /**
     * 该位置支持多于一个AlbumType时Tab可见，否则隐藏
     */
    private int getTabVisiable(IWorkRepository.Location location) {
        // A location has a type tab only if more than one album type is configured for it: none or
        // one gives GONE, two or more give VISIBLE, and an absent entry gives GONE.
        List<IWorkRepository.Type> albumtypes = mAlbumPresenter.getSupportAlbumTypesMap().get(location);
        if (albumtypes == null) {
            return View.GONE;
        } else {
            if (albumtypes.size() <= 1) {
                return View.GONE;
            } else {
                return View.VISIBLE;
            }
        }
    }

    /**
     * Progress is pushed to all three panes, not just the visible one, so a pane shown later is
     * already current.
     */
    @Override
    public void updateAutoDownloadUI(int totalCount, int downloadingIndexFromZero, int totalProgress, long speed) {
        mAlbumSingleViewAll.updateAutoDownloadUI(totalCount, downloadingIndexFromZero, totalProgress, speed);
        mAlbumSingleViewPhone.updateAutoDownloadUI(totalCount, downloadingIndexFromZero, totalProgress, speed);
        mAlbumSingleViewCamera.updateAutoDownloadUI(totalCount, downloadingIndexFromZero, totalProgress, speed);
    }

    /**
     * The pause state is mirrored to every pane for the same reason as the progress update.
     */
    @Override
    public void updateAutoDownloadUIPauseState(boolean forecePause) {
        mAlbumSingleViewAll.updateAutoDownloadUIPauseState(forecePause);
        mAlbumSingleViewPhone.updateAutoDownloadUIPauseState(forecePause);
        mAlbumSingleViewCamera.updateAutoDownloadUIPauseState(forecePause);
    }

    /**
     * Entry point for bottom-bar operations. A null operation is ignored.
     */
    @Override
    public void onClickOperation(AlbumOperation operation) {
        if (operation != null) {
            // Removing from the trash first shows a confirmation dialog; its primary button later
            // sends the same operation to the presenter.
            if (operation == AlbumOperation.REMOVE_FROM_TRASH) {
                showRemoveRecycleBinDialog();
            } else {
                mAlbumPresenter.operate(operation);
            }
        }
    }

    /**
     * Pane-facing callback bundle passed to every pane through initData. It forwards item taps and
     * refresh requests to the presenter and asks for a full updateUI when a pane's selection
     * changes.
     */
    private AlbumTypeView.IAlbumTypeViewDependency albumActionListener = new AlbumTypeView.IAlbumTypeViewDependency() {
        @Override
        public void updateSelectedUI() {
            updateUI();
        }

        // Taps on the selection index and on the item body go to separate presenter handlers, as
        // do trim taps and long presses.
        @Override
        public void onIndexClick(int position, IWork work) {
            mAlbumPresenter.clickIndexItem(position, work);
        }

        @Override
        public void onItemClick(int position, IWork work) {
            mAlbumPresenter.clickItem(position, work);
        }

        @Override
        public void onItemTrimClick(int position, IWork work) {
            mAlbumPresenter.clickTrimItem(position, work);
        }

        @Override
        public void onItemLongClick(int position, IWork work) {
            mAlbumPresenter.longClickItem(position, work);

        }

        // Panes can start refreshing pages that are not on screen.
        @Override
        public void onAlbumBeginRefreshing(IWorkRepository.Location location, IWorkRepository.Type type) {
            // Only a refresh of the exactly visible location and type reaches the presenter;
            // refreshes of other pages are dropped.
            if (getCurrentAlbumLocation() == location && getAlbumSingleView(getCurrentAlbumLocation()).getCurrentAlbumType() == type) {
                mAlbumPresenter.refreshData();
            }
        }

        @Override
        public boolean isWorkFilter(IWork work) {
            return mAlbumPresenter.isWorkFilterOut(work);
        }

        // Sticky headers follow the light theme flag, not the needVerticalStickyHeader argument
        // given to newInstance.
        @Override
        public boolean needStickyHeader() {
            return mAlbumPresenter.isWhite();
        }

    };

    /**
     * The presenter owns the selection list; panes ask it for a work's selected index and report
     * selection and deselection changes back to it.
     */
    private AlbumTypeView.IDataItemSelectedListener dataItemSelectedListener = new AlbumTypeView.IDataItemSelectedListener() {
        @Override
        public int getDataItemSelectedIndex(IWork work) {
            return mAlbumPresenter.getSelectedWorkIndex(work);
        }

        @Override
        public void onDataItemSelected(List<IWork> selectedWorksList) {
            mAlbumPresenter.addSelectedWorks(selectedWorksList);
        }

        @Override
        public void onDataItemUnSelected(List<IWork> unSelectedWorks) {
            mAlbumPresenter.removeSelectedWorks(unSelectedWorks);
        }

        @Override
        public void onAllDataItemsUnSelected() {
            mAlbumPresenter.clearAllSelectedWorks();
        }
    };

    /**
     * Shown when the recycle bin is full. The primary button deletes the current selection,
     * secondary opens the recycle bin screen, and cancel does nothing beyond the dialog's own
     * handling.
     */
    @Override
    public void showRecycleBinStorageFullDialog() {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(FrameworksStringUtils.getInstance().getString(R.string.album_clear_recycle_tip_title))
                .setDescription(FrameworksStringUtils.getInstance().getString(R.string.album_clear_recycle_tip_description))
                .setCancelBtnVisible(true)
                .setBtnPrimaryText(R.string.album_delete)
                .setButtonSecondary(R.string.album_check_recycle_bin)
                .setBtnCancelText(R.string.cancel)
                .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        // Uses the (true, false) flag pair, the same pair
                        // showDeleteFilesDialogWithoutMatchLocalCamera uses for app-only deletion.
                        mAlbumPresenter.delete(mAlbumPresenter.getSelectedWorkList(), true, false);
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                        // The host activity must be a FrameworksActivity for this cast to work.
                        AlbumRecycleBinActivityGo.launchActivity((FrameworksActivity) getActivity());
                    }
                }).setConfirmDialogCancelButtonClickListener(new IConfirmDialog.ConfirmDialogCancelButtonClickListener() {
            @Override
            public void onBtnCancelClicked() {

            }
        }).show(getActivity().getSupportFragmentManager(), DIALOG_CLEAR_RECYCLE_BIN);

    }


    /**
     * Variant of the full-bin prompt with the error description and no secondary button; the
     * primary button deletes the selection the same way.
     */
    @Override
    public void showRecyclingStorageFullDialog() {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(FrameworksStringUtils.getInstance().getString(R.string.album_clear_recycle_tip_title))
                .setDescription(FrameworksStringUtils.getInstance().getString(R.string.album_clear_recycle_tip_description_error))
                .setBtnPrimaryText(R.string.album_delete)
                .setBtnCancelText(R.string.cancel)
                .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        // Same delete call and flag pair as the primary button of
                        // showRecycleBinStorageFullDialog.
                        mAlbumPresenter.delete(mAlbumPresenter.getSelectedWorkList(), true, false);
                    }

                    @Override
                    public void onBtnSecondaryClicked() {

                    }
                }).setConfirmDialogCancelButtonClickListener(() -> {
        }).show(getActivity().getSupportFragmentManager(), DIALOG_DELETE_WORK_ADD_TO_RECYCLE_BIN);
    }

    /**
     * Confirmation for moving works out of the trash; only the primary button acts.
     */
    @Override
    public void showRemoveRecycleBinDialog() {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(R.string.album_remove_recycle_bin_dialog_title)
                .setBtnPrimaryText(R.string.album_remove_recycle_bin_dialog_btn)
                .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        // Sends the confirmed operation to the presenter; onClickOperation kept it
                        // back until this point.
                        mAlbumPresenter.operate(AlbumOperation.REMOVE_FROM_TRASH);
                    }

                    @Override
                    public void onBtnSecondaryClicked() {

                    }
                }).setConfirmDialogCancelButtonClickListener(() -> {
        }).show(getActivity().getSupportFragmentManager(), DIALOG_DELETE_WORK_ADD_TO_RECYCLE_BIN);
    }


    /**
     * A three-stage dialog reused in place. It first asks to free space, then shows a deleting
     * stage while the recycle bin and app cache are cleared on a worker thread, then either closes
     * and starts auto-download or shows how many works still do not fit.
     */
    @Override
    public void showStorageNotEnoughDialog(List<IWork> downloadWorks) {
        ConfirmDialog dialog = new ConfirmDialog();
        // setClickPrimaryBtnDismisDialog(false) keeps the dialog open after the first primary tap
        // so the same instance can be rewritten into the next stage.
        dialog.setTitle(R.string.album_save_storage_title)
                .setDescription(R.string.album_save_storage_description)
                .setClickPrimaryBtnDismisDialog(false)
                .setPrimaryBtnVisible(true)
                .setSecondaryBtnVisible(true)
                .setCancelBtnVisible(false)
                .setBtnPrimaryText(R.string.album_save_storage_confirm_btn)
                .setBtnPrimaryBg(IConfirmDialog.BtnBgStyle.GradientYellow)
                .setButtonSecondary(R.string.cancel)
                .setBtnSecondaryBg(IConfirmDialog.BtnBgStyle.Gray)
                .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                    // Switches to the deleting stage. Its only button dismisses the dialog, and
                    // the background work keeps running after that.
                    @Override
                    public void onBtnPrimaryClicked() {
                        // Every setter is re-applied because the same dialog object carries the
                        // first stage's settings.
                        dialog.setTitle(R.string.album_save_storage_deleting_title)
                                .setDescription(R.string.album_save_storage_deleting_description)
                                .setPrimaryBtnVisible(true)
                                .setSecondaryBtnVisible(false)
                                .setCancelBtnVisible(false)
                                .setBtnPrimaryText(R.string.cancel)
                                .setBtnPrimaryBg(IConfirmDialog.BtnBgStyle.Gray)
                                .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                                    @Override
                                    public void onBtnPrimaryClicked() {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onBtnSecondaryClicked() {

                                    }
                                });
                        // updateUI redraws the already shown dialog with the new stage settings.
                        dialog.updateUI();
                        // Deleting the recycle bin and clearing the cache run on a new thread so
                        // the main thread is not blocked.
                        new Thread(() -> {
                            mAlbumPresenter.deleteAllRecycleBin();
                            Album.getInstance().getDependency().clearAppCache();
                            // If the fragment has been detached by the time clearing ends, no UI
                            // work is done.
                            Activity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            // Results are applied on the UI thread because the dialog and
                            // presenter calls touch views.
                            activity.runOnUiThread(() -> {
                                // The free space is checked again against the pending downloads.
                                // If they fit now, auto-download starts; otherwise the dialog
                                // moves to the final stage with the count of those downloads.
                                if (AlbumSystemUtils.isWorksSpaceEnough(downloadWorks)) {
                                    dialog.dismiss();
                                    mAlbumPresenter.tryStartAutoDownload();
                                } else {
                                    // Final stage: one "sure" button that just closes the dialog.
                                    dialog.setTitle(R.string.album_save_storage_deleted_title)
                                            .setDescription(FrameworksStringUtils.getInstance().getString(R.string.album_save_storage_deleted_description, downloadWorks.size()))
                                            .setPrimaryBtnVisible(true)
                                            .setSecondaryBtnVisible(false)
                                            .setCancelBtnVisible(false)
                                            .setBtnPrimaryBg(IConfirmDialog.BtnBgStyle.GradientYellow)
                                            .setBtnPrimaryText(R.string.sure)
                                            .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                                                @Override
                                                public void onBtnPrimaryClicked() {
                                                    dialog.dismiss();
                                                }

                                                @Override
                                                public void onBtnSecondaryClicked() {

                                                }
                                            });
                                    dialog.updateUI();
                                }
                            });
                        }).start();

                    }

                    @Override
                    public void onBtnSecondaryClicked() {

                    }
                });
        // The dialog is shown once; later stages only call updateUI on it.
        dialog.show(getActivity().getSupportFragmentManager(), DIALOG_STORAGE_NOT_ENOUGH);
    }

    /**
     * Persistent not-enough-storage toast for auto-download. It is skipped while the fragment is
     * hidden and never stacked.
     */
    @Override
    public void showStorageNotEnoughToast(List<IWork> downloadWorks) {
        // A hidden fragment shows no toast; the next call while visible can show it.
        if (isHidden()) {
            return;
        }
        // The field acts as an on-screen flag: a second call while the toast is up does nothing.
        if (mAutoDownloadSpaceToast == null) {
            // The AKIKO style labels the action "sure"; every other style labels it "save
            // storage".
            String operationText = Album.getInstance().getDependency().getStyle() == IAlbumDependency.Style.AKIKO
                    ? FrameworksStringUtils.getInstance().getString(R.string.sure)
                    : FrameworksStringUtils.getInstance().getString(R.string.save_storage);
            // The toast never disappears on its own. The cancel listener clears the field so a
            // later call can show a fresh toast.
            mAutoDownloadSpaceToast = new InstaToast().setType(InstaToast.Type.Close)
                    .setInfoText(R.string.album_not_enough_storage_for_download)
                    .setOperationText(operationText)
                    .setOnOperationClicked(new InstaToast.IOnOperationClickedListener() {
                        @Override
                        public void onOperationClicked() {
                            // Only the GO style opens the free-space dialog; for all styles the
                            // toast is then dismissed.
                            if (Album.getInstance().getDependency().getStyle() == IAlbumDependency.Style.GO) {
                                showStorageNotEnoughDialog(downloadWorks);
                            }
                            // Clears the field after hiding, so the guard in
                            // showStorageNotEnoughToast opens again.
                            dismissStorageNotEnoughToast();
                        }
                    })
                    .setOnCancelListener(() -> mAutoDownloadSpaceToast = null)
                    .setDisappearType(InstaToast.DisappearType.Never);
            ((FrameworksActivity) getActivity()).showToast(mAutoDownloadSpaceToast);
        }
    }

    /**
     * Download summary for the AKIKO style. Nothing is shown when nothing was downloaded or
     * nothing succeeded.
     */
    @Override
    public void showDownloadCompleteToastAkiko(List<IWork> downloadSuccessWorks, List<IWork> downloadWorks) {
        // Returns early when either list is empty, so the failure count below is only computed
        // when at least one work succeeded.
        if (downloadWorks.size() == 0 || downloadSuccessWorks.size() == 0) {
            return;
        }
        String strFormat;
        // Full success uses the single-count message. Otherwise the failure count is total minus
        // successes; for example 10 downloads with 7 successes pass 7 and 3.
        if (downloadSuccessWorks.size() == downloadWorks.size()) {
            strFormat = FrameworksStringUtils.getInstance().getString(R.string.album_download_complete_tip_without_delete_file_without_fail, downloadSuccessWorks.size());
        } else {
            strFormat = FrameworksStringUtils.getInstance().getString(R.string.album_download_complete_tip_without_delete_file, downloadSuccessWorks.size(), downloadWorks.size() - downloadSuccessWorks.size());
        }
        InstaToast toast = new InstaToast()
                .setInfoText(strFormat);
        ((FrameworksActivity) getActivity()).showToast(toast);
    }

    /**
     * Download summary for the other styles. Its action either just closes the toast or offers to
     * free camera space by deleting the works that were downloaded.
     */
    @Override
    public void showDownloadCompleteToast(List<IWork> downloadSuccessWorks, List<IWork> downloadWorks) {
        // Unlike the AKIKO variant this checks only the total, so zero successes still produce a
        // toast.
        if (downloadWorks.size() == 0) {
            return;
        }
        // With delete-after-download on and every download successful, the short "deleted" message
        // is shown. Any failure, or the setting being off, falls back to the success and failure
        // counts.
        boolean isDeleteAfterDownload = Album.getInstance().getDependency().isDeleteAfterDownload();
        final InstaToast toast = new InstaToast()
                .setInfoText(isDeleteAfterDownload && downloadSuccessWorks.size() == downloadWorks.size() ?
                        FrameworksStringUtils.getInstance().getString(R.string.album_download_complete_tip_with_delete_file) :
                        FrameworksStringUtils.getInstance().getString(R.string.album_download_complete_tip_without_delete_file, downloadSuccessWorks.size(), downloadWorks.size() - downloadSuccessWorks.size()));
        toast.setDisappearType(InstaToast.DisappearType.Never)
                .setType(InstaToast.Type.Close)
                .setOperationText(isDeleteAfterDownload ? R.string.sure : R.string.save_storage)
                .setOnOperationClicked(new InstaToast.IOnOperationClickedListener() {
                    @Override
                    public void onOperationClicked() {
                        // When files are already deleted after download, the action only closes
                        // the toast.
                        if (isDeleteAfterDownload) {
                            ((FrameworksActivity) getActivity()).hideToast(toast);
                            return;
                        }
                        ((FrameworksActivity) getActivity()).hideToast(toast);
                        // Freeing space needs at least one successful download and a ready primary
                        // camera; otherwise the toast just closes.
                        BaseCamera primaryCamera = CameraManager.getInstance().getPrimaryActiveCamera(false);
                        if (downloadSuccessWorks.size() == 0 || null == primaryCamera || !primaryCamera.isReady()) {
                            return;
                        }
                        // Loading stays up until the repository reports the deletion finished
                        // through the listener.
                        showLoading();
                        // Calls the repository directly with flags (false, true) on the
                        // successfully downloaded works.
                        IWorkRepository.INSTANCE.deleteWorkList(downloadSuccessWorks, false, true, new IWorkRepository.IWorksDeleteListener() {
                            @Override
                            public void onIWorksDeleteFinish() {
                                hideLoading();
                            }
                        });
                    }
                });
        ((FrameworksActivity) getActivity()).showToast(toast);

    }


    /**
     * Hides the toast only if one is recorded, then clears the field so showStorageNotEnoughToast
     * can show again.
     */
    @Override
    public void dismissStorageNotEnoughToast() {
        if (mAutoDownloadSpaceToast != null) {
            ((FrameworksActivity) getActivity()).hideToast(mAutoDownloadSpaceToast);
            mAutoDownloadSpaceToast = null;
        }
    }

    /**
     * Delete confirmation used when local and camera copies are matched. The argument, together
     * with the recycle-bin type, turns it into an "empty trash" dialog that deletes every work in
     * the pane instead of the selection.
     */
    @Override
    public void showDeleteFilesDialogMatchLocalCamera(boolean isExportAfterDelete) {

        ConfirmDialog dialog = new ConfirmDialog();
        // True only on the RECYCLE_BIN type with the argument set; only then is the pane's full
        // work list deleted.
        boolean emptyTrashAll = getAlbumSingleView(getCurrentAlbumLocation()).getCurrentAlbumType() == IWorkRepository.Type.RECYCLE_BIN && isExportAfterDelete;
        // True for every location except CAMERA, and the checkbox is made visible only when it is
        // false, so the checkbox appears only on the camera location.
        boolean shouldShowCheckBox = getCurrentAlbumLocation() != IWorkRepository.Location.CAMERA;
        // The empty-trash description needs both emptyTrashAll and a non-camera location; all
        // other cases use the generic delete description.
        dialog.setTitle(emptyTrashAll ? R.string.album_delete_dialog_empty_trash_title : R.string.album_delete_dialog_title)
                .setDescription(emptyTrashAll && shouldShowCheckBox ? R.string.album_delete_dialog_empty_trash_description : R.string.album_delete_dialog_description)
                .setCheckBoxVisible(!shouldShowCheckBox)
                .setCheckBoxText(R.string.album_delete_local_work)
                .setCheckBoxChecked(false)
                .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        // The works are chosen at tap time, so the selection is read after any
                        // changes made while the dialog was open.
                        List<IWork> works = emptyTrashAll ? getAllWorkList() : mAlbumPresenter.getSelectedWorkList();
                        AlbumUmengAnalytics.countAlbumPageDelete(mRbPhoneAlbum.isChecked(), works, dialog.isCheckBoxChecked());
                        // On the camera location the checkbox picks between (true, true) and
                        // (false, true). Elsewhere the call always uses (true, false).
                        if (!shouldShowCheckBox) {
                            if (dialog.isCheckBoxChecked()) {
                                mAlbumPresenter.delete(works, true, true);
                            } else {
                                mAlbumPresenter.delete(works, false, true);
                            }
                        } else {
                            mAlbumPresenter.delete(works, true, false);
                        }
                        // Select mode ends after the delete request, whichever branch ran.
                        mAlbumPresenter.setSelectedMode(false);
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                    }
                })
                .show(getActivity().getSupportFragmentManager(), DIALOG_DELETE_FILES);
    }

    /**
     * Delete confirmation used when local and camera copies are not matched. Location decides the
     * behaviour: ALL offers a "delete both" checkbox, PHONE deletes from the app only, and CAMERA
     * deletes from the camera only.
     */
    @Override
    public void showDeleteFilesDialogWithoutMatchLocalCamera(boolean currentAlbumIsCamera) {
        {
            ConfirmDialog dialog = new ConfirmDialog();

            // On ALL the description is empty and the checkbox carries the choice; PHONE and
            // CAMERA get a one-line tip instead.
            boolean multiDeleteFlag = getCurrentAlbumLocation() == IWorkRepository.Location.ALL;
            boolean deleteLocalFlag = getCurrentAlbumLocation() == IWorkRepository.Location.PHONE;

            // Tip text is chosen only for the two single-location cases.
            String tip = multiDeleteFlag ? "" :
                    (deleteLocalFlag ? FrameworksStringUtils.getInstance().getString(R.string.album_delete_only_app) :
                            FrameworksStringUtils.getInstance().getString(R.string.album_delete_only_camera));
            dialog.setTitle(FrameworksStringUtils.getInstance().getString(R.string.album_delete_dialog_title))
                    .setDescription(tip)
                    .setPrimaryBtnVisible(true)
                    .setPrimaryBtnEnable(true)
                    .setBtnPrimaryText(R.string.album_delete)
                    .setSecondaryBtnVisible(false)
                    .setCancelBtnVisible(true)
                    .setCancelBtnEnable(true)
                    .setBtnCancelText(R.string.cancel)
                    .setCheckBoxVisible(multiDeleteFlag)
                    .setCheckBoxChecked(false)
                    .setCheckBoxText(R.string.delete_tip_both)
                    .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                        @Override
                        public void onBtnPrimaryClicked() {
                            if (multiDeleteFlag) {
                                if (dialog.isCheckBoxChecked()) {
                                    mAlbumPresenter.delete(mAlbumPresenter.getSelectedWorkList(), true, true);
                                } else {
                                    //如果不勾选，区分本地和相机
                                    List<IWork> localWorks = new ArrayList<>();
                                    // Without "both" checked, each selected work goes by
                                    // containLocalWork. For example, 3 selected works with 2 local
                                    // call delete(2 works, true, false) and delete(1 work, false,
                                    // true). An empty group is skipped.
                                    List<IWork> cloudWorks = new ArrayList<>();
                                    for (IWork work : mAlbumPresenter.getSelectedWorkList()) {
                                        if (work.containLocalWork()) {
                                            localWorks.add(work);
                                        } else {
                                            cloudWorks.add(work);
                                        }
                                    }
                                    if (!localWorks.isEmpty()) {
                                        mAlbumPresenter.delete(localWorks, true, false);
                                    }
                                    if (!cloudWorks.isEmpty()) {
                                        mAlbumPresenter.delete(cloudWorks, false, true);
                                    }
                                }
                            } else if (deleteLocalFlag) {
                                // The phone location uses the app-only pair; the camera location,
                                // in the last branch, uses (false, true).
                                mAlbumPresenter.delete(mAlbumPresenter.getSelectedWorkList(), true, false);
                            } else {
                                mAlbumPresenter.delete(mAlbumPresenter.getSelectedWorkList(), false, true);
                            }
                        }

                        @Override
                        public void onBtnSecondaryClicked() {

                        }
                    })
                    .show(getActivity().getSupportFragmentManager(), DIALOG_DELETE_FILES_WITHOUT_MATCH);
        }
    }

    /**
     * Two-column export picker: the first column holds the display aspect labels and the second
     * the aspect types. Both start at index 0, and confirming starts the export with the chosen
     * pair.
     */
    @Override
    public void showPreExportDialog(List<IWork> workList, List<String> showAspectList, List<String> aspectTypeList) {
        // Stops at the first video. One video in the list is enough to show the denoise checkbox.
        boolean isVideo = false;
        for (IWork work : workList) {
            if (work.isVideo()) {
                isVideo = true;
                break;
            }
        }
        InstaPicker aspectSelectPicker = new InstaPicker();
        aspectSelectPicker.setCancelable(true);
        aspectSelectPicker.setDescriptionText(FrameworksStringUtils.getInstance().getString(R.string.album_export_current_description));
        aspectSelectPicker.setFullScreen(true);
        aspectSelectPicker.setConfirmText(FrameworksStringUtils.getInstance().getString(R.string.album_export));
        // showAspectList feeds the first column and aspectTypeList the second; onSelectedConfirm
        // indexes them with the matching option.
        aspectSelectPicker.setDataList(showAspectList);

        aspectSelectPicker.setDataList2(aspectTypeList);
        aspectSelectPicker.setInitializePosition(0);
        aspectSelectPicker.setInitializePosition2(0);

        // The denoise checkbox is offered only for exports that include video, and it starts from
        // the stored preference.
        if (isVideo) {
            aspectSelectPicker.setCheckBoxText(FrameworksStringUtils.getInstance().getString(R.string.album_export_sharpen_video_checkbox));
            aspectSelectPicker.setDefaultCheckBoxCheck(Album.getInstance().getDependency().isExportWithDenoise());
        }
        // The single-argument onSelectedConfirm and onPick2 are left empty; only the two-argument
        // confirm starts the export.
        aspectSelectPicker.setPickerListener(new InstaPicker.IPickerListener() {
            @Override
            public void onSelectedConfirm(int p) {

            }

            @Override
            public void onPick(int position) {
                // Index 0 of the first column gets the "current" description and every other index
                // the alternative one.
                if (position == 0) {
                    aspectSelectPicker.setDescriptionText(FrameworksStringUtils.getInstance().getString(R.string.album_export_current_description));
                } else {
                    aspectSelectPicker.setDescriptionText(FrameworksStringUtils.getInstance().getString(R.string.album_export_not_current_description));
                }
            }

            @Override
            public void onCheckboxChanged(boolean checked) {
                // The checkbox writes the preference at once, so it sticks even if the picker is
                // cancelled.
                Album.getInstance().getDependency().setExportWithDenoise(checked);
            }

            @Override
            public void onPick2(int position) {

            }

            // Runs when the user confirms both columns.
            @Override
            public void onSelectedConfirm(int options1, int options2) {
                // The type is passed before the label (aspectTypeList then showAspectList), the
                // same order that retry in showExportFailedDialog uses. The boolean is true only
                // on the phone location.
                mAlbumPresenter.startExport(workList, getCurrentAlbumLocation() == IWorkRepository.Location.PHONE,
                        aspectTypeList.get(options2), showAspectList.get(options1));
            }
        });
        // Shown under DIALOG_EXPORT_ASPECT.
        aspectSelectPicker.show(getActivity().getSupportFragmentManager(), DIALOG_EXPORT_ASPECT);
    }

    @Override
    public void showDeleteLocalFailByProjectToast() {
        InstaToast instaToast = new InstaToast().setInfoText(R.string.album_delete_files_failed_by_project);
        ((FrameworksActivity) getActivity()).showToast(instaToast);
    }

    /**
     * Comes straight from the repository singleton, not from any pane.
     */
    @Override
    public List<IWork> getAutoDownloadWorkList() {
        return IWorkRepository.INSTANCE.getAutoDownloadWorkList();
    }

    /**
     * Called back through the view interface to build the panes and the location tabs. In select
     * mode it also turns on multi-select, and it may switch to ALL when a camera is already
     * connected.
     */
    @Override
    public void initView() {

        // The panes must be initialized before any tab switch can make one of them visible.
        initSingleViews();
        mRbAllAlbum.setChecked(false);
        mRbPhoneAlbum.setChecked(true);
        mRbCameraAlbum.setChecked(false);

        // The checked-change listener is attached after the default check, so setting the phone
        // tab above does not trigger a presenter location change. Later calls to RadioGroup.check,
        // as in selectAlbumLocation, do trigger it.
        mRgAlbumLocation.setOnCheckedChangeListener((RadioGroup group, int checkedId) -> {
            // Any id other than the ALL and phone buttons is treated as CAMERA.
            IWorkRepository.Location albumLocation = checkedId == mRbAllAlbum.getId() ? IWorkRepository.Location.ALL
                    : (checkedId == mRbPhoneAlbum.getId() ? IWorkRepository.Location.PHONE : IWorkRepository.Location.CAMERA);

            mAlbumPresenter.changeAlbumLocation(albumLocation);
            AlbumUmengAnalytics.countAlbumLocation(checkedId == mRbPhoneAlbum.getId() ? IWorkRepository.Location.PHONE : IWorkRepository.Location.CAMERA);
            updateUI();
        });

        // The picking presenter starts directly in multi-select mode.
        if (mAlbumPresenter instanceof AlbumSelectPresenter) {
            //如果是AlbumSelect模式，设置成多选模式
            mAlbumPresenter.setSelectedMode(true);
        }

        //不支持未连接相机显示All时，相机已连接则切换到All
        if (!Album.getInstance().getDependency().supportShowAllTabWithoutCameraConnect()) {
            // Only when the dependency forbids showing ALL without a camera does a ready camera
            // push the initial tab to ALL.
            BaseCamera camera = CameraManager.getInstance().getPrimaryActiveCamera(false);
            // Nothing changes if ALL is already the current tab.
            if (getCurrentAlbumLocation() != IWorkRepository.Location.ALL) {
                boolean isCameraConnect = camera != null && camera.isReady();
                if (isCameraConnect) {
                    //如果有all tab
                    HashMap<IWorkRepository.Location, List<IWorkRepository.Type>> map =
                            (HashMap<IWorkRepository.Location, List<IWorkRepository.Type>>) mAlbumPresenter.getSupportAlbumTypesMap();
                    // Needs ALL as a key with a non-null type list. The cast above assumes the
                    // presenter's map is a HashMap.
                    if (map.keySet().contains(IWorkRepository.Location.ALL)) {
                        //如果包含全部的配置，并且有全部的内容
                        if (map.get(IWorkRepository.Location.ALL) != null) {
                            // Checking the ALL button fires the radio-group listener, which tells
                            // the presenter about the change and refreshes the UI.
                            selectAlbumLocation(IWorkRepository.Location.ALL);
                        }
                    }
                }
            }
        }
    }

    /**
     * A pane is initialized only if its location appears in the presenter's type map. All panes
     * share the same listeners and auto-download callback. Camera and ALL start hidden, so the
     * phone pane matches the default tab.
     */
    private void initSingleViews() {
        // Absent locations return null here and their panes are left uninitialized.
        Map<IWorkRepository.Location, List<IWorkRepository.Type>> typeMap = mAlbumPresenter.getSupportAlbumTypesMap();
        List<IWorkRepository.Type> allTypes = typeMap.get(IWorkRepository.Location.ALL);
        List<IWorkRepository.Type> phoneTypes = typeMap.get(IWorkRepository.Location.PHONE);
        List<IWorkRepository.Type> cameraTypes = typeMap.get(IWorkRepository.Location.CAMERA);

        // A single callback serves all three panes, so cancelling or toggling download from any
        // pane reaches the presenter the same way.
        AutoDownloadView.IAutoDownloadClickCallback autoDownloadCallback = new AutoDownloadView.IAutoDownloadClickCallback() {
            @Override
            public void onCancel() {
                mAlbumPresenter.tryCancelAllDownload();
            }

            @Override
            public void onToggle(boolean isChecked) {
                mAlbumPresenter.onDownloadToggle(isChecked);
            }
        };

        // Every pane gets the same select limit, index display, download and trim flags from the
        // presenter.
        if (allTypes != null) {
            mAlbumSingleViewAll.initData(IWorkRepository.Location.ALL, allTypes, mAlbumPresenter.getMaxSelectSize(),
                    mAlbumPresenter.isShowSelectedIndex(), mAlbumPresenter.isEnableDownloadUI(), mAlbumPresenter.isEnableTrim(),
                    mAlbumFragmentSingleViewActionListener, albumActionListener, dataItemSelectedListener, autoDownloadCallback);
        }

        if (phoneTypes != null) {
            mAlbumSingleViewPhone.initData(IWorkRepository.Location.PHONE, phoneTypes, mAlbumPresenter.getMaxSelectSize(),
                    mAlbumPresenter.isShowSelectedIndex(), mAlbumPresenter.isEnableDownloadUI(), mAlbumPresenter.isEnableTrim(),
                    mAlbumFragmentSingleViewActionListener, albumActionListener, dataItemSelectedListener, autoDownloadCallback);

        }

        if (cameraTypes != null) {
            mAlbumSingleViewCamera.initData(IWorkRepository.Location.CAMERA, cameraTypes, mAlbumPresenter.getMaxSelectSize(),
                    mAlbumPresenter.isShowSelectedIndex(), mAlbumPresenter.isEnableDownloadUI(), mAlbumPresenter.isEnableTrim(),
                    mAlbumFragmentSingleViewActionListener, albumActionListener, dataItemSelectedListener, autoDownloadCallback);
        }
        // The phone pane's visibility is left as it is; it is the visible default.
        mAlbumSingleViewCamera.setVisibility(View.GONE);
        mAlbumSingleViewAll.setVisibility(View.GONE);

    }

    @Override
    public void showToast(String text) {
        InstaToast toast = new InstaToast().setInfoText(text);
        ((FrameworksActivity) getActivity()).showToast(toast);
    }

    /**
     * Reads from the visible pane, so the answer changes with the checked tab.
     */
    @Override
    public List<IWork> getAllWorkList() {
        return getAlbumSingleView(getCurrentAlbumLocation()).getAllWorkList();
    }

    /**
     * The pane's own selection, which can differ from the presenter's list that updateUI uses for
     * sizes.
     */
    @Override
    public List<IWork> getSelectedWorkList() {
        return getAlbumSingleView(getCurrentAlbumLocation()).getSelectedWorkList();
    }

    /**
     * Shows exactly one pane for the given location, hides the other two, and redraws the one now
     * shown. Any location other than ALL or PHONE selects the camera pane.
     */
    @Override
    public void updateAlbumTypeFragmentAlbumLocation(IWorkRepository.Location location) {
        if (location == IWorkRepository.Location.ALL) {
            mAlbumSingleViewAll.setVisibility(View.VISIBLE);
            mAlbumSingleViewPhone.setVisibility(View.GONE);
            mAlbumSingleViewCamera.setVisibility(View.GONE);
        } else if (location == IWorkRepository.Location.PHONE) {
            mAlbumSingleViewAll.setVisibility(View.GONE);
            mAlbumSingleViewPhone.setVisibility(View.VISIBLE);
            mAlbumSingleViewCamera.setVisibility(View.GONE);
        } else {
            mAlbumSingleViewAll.setVisibility(View.GONE);
            mAlbumSingleViewPhone.setVisibility(View.GONE);
            mAlbumSingleViewCamera.setVisibility(View.VISIBLE);
        }
        // The shown pane is forced to redraw because it may have missed updates while hidden.
        getAlbumSingleView(location).forceNotifyDataSetChange();
    }

    /**
     * Applies a select-mode change to the visible pane: in select mode, page swiping and
     * pull-to-refresh are switched off. Afterwards the fragment re-runs updateUI and, on the
     * normal page only, tells Album to enter or leave full screen.
     */
    @Override
    public void updateSelectedModeUI() {
        //在进行多选的时候页面滑动要受到限制
        getAlbumSingleView(getCurrentAlbumLocation()).updateSelectModes(mAlbumPresenter.isSelectedMode());
        // Both pager swiping and pull-to-refresh follow the select-mode flag, off while selecting
        // and on otherwise.
        if (mAlbumPresenter.isSelectedMode()) {
            getAlbumSingleView(getCurrentAlbumLocation()).setViewPagerScrollEnable(false);
            getAlbumSingleView(getCurrentAlbumLocation()).setPullToRefreshEnable(false);
        } else {
            getAlbumSingleView(getCurrentAlbumLocation()).setViewPagerScrollEnable(true);
            getAlbumSingleView(getCurrentAlbumLocation()).setPullToRefreshEnable(true);
        }

        // updateUI runs after the pane change so header counts and the bottom bar reflect the new
        // mode.
        updateUI();
        // The full-screen notices are sent only in normal mode; the picking page never sends them.
        if (!mAlbumPresenter.isSelectedMode()) {
            if (mAlbumPresenter.isNormalMode()) {
                Album.getInstance().notifyLeaveFullScreen(AlbumFragment.this);
            }
        } else {
            if (mAlbumPresenter.isNormalMode()) {
                Album.getInstance().notifyEnterFullScreen(AlbumFragment.this);
            }
        }
    }

    /**
     * Forwards a selection index from the presenter to the visible pane.
     */
    @Override
    public void addSelectedDataItem(int newIndex) {
        getAlbumSingleView(getCurrentAlbumLocation()).addSelectedDataItem(newIndex);
    }

    /**
     * One-button notice that viewing RAW photos is not supported, shown under the literal tag
     * "RAW_TIP".
     */
    @Override
    public void showPlayRawDialog() {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(R.string.gallery_raw_photo_tip_title)
                .setDescription(R.string.gallery_view_raw_not_supported)
                .setIcon(R.drawable.dialog_ic_problem)
                .setPrimaryBtnVisible(true)
                .setSecondaryBtnVisible(false)
                .show(getActivity().getSupportFragmentManager(), "RAW_TIP");
    }

    /**
     * Results reach the fragment, then the presenter; super runs first.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        sLogger.d("onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // The presenter handles every request code; the fragment adds only the log line.
        mAlbumPresenter.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Derives the location from the checked radio button each time instead of caching it.
     */
    @Override
    public IWorkRepository.Location getCurrentAlbumLocation() {
        if (mRgAlbumLocation.getCheckedRadioButtonId() == mRbPhoneAlbum.getId()) {
            return IWorkRepository.Location.PHONE;
        } else if (mRgAlbumLocation.getCheckedRadioButtonId() == mRbCameraAlbum.getId()) {
            return IWorkRepository.Location.CAMERA;
        } else if (mRgAlbumLocation.getCheckedRadioButtonId() == mRbAllAlbum.getId()) {
            return IWorkRepository.Location.ALL;
        }
        // No button is checked; callers that pass this result to getAlbumSingleView must handle
        // null first, as mUpdateListener does.
        return null;
    }

    /**
     * Keeps or releases the screen wake state through the host activity; showExportDialog turns it
     * on and clearExportView turns it off.
     */
    @Override
    public void setScreenAlwaysWaked(boolean alwaysWaked) {
        ((FrameworksActivity) getActivity()).setScreenAlwaysWaked(alwaysWaked);
    }

    /**
     * The finish text is shown only when the presenter reports the tag flag.
     */
    @Override
    public void updateTvSelectFinishVisible(boolean hasAClientTag) {
        mTvSelectFinish.setVisibility(hasAClientTag ? View.VISIBLE : View.GONE);
    }

    /**
     * Starts the export progress dialog at 0 percent, reusing an existing instance if there is
     * one. Its button stops the export, and the screen is kept on until clearExportView releases
     * it.
     */
    @Override
    public void showExportDialog(int exportAspectRatioSize, int selectWorkListSize) {
        // Reuses the dialog when it already exists; clearExportView normally leaves the field null
        // before a new export starts.
        if (mExportingDialog == null) {
            mExportingDialog = new ConfirmDialog();
        }
        mExportingDialog.setIcon(R.drawable.album_export_normal)
                .setTitle(R.string.album_exporting_title)
                .setProgressBarVisible(true)
                .setProgress(0)
                .setDescription(FrameworksStringUtils.getInstance().getString(R.string.album_exporting_description, exportAspectRatioSize, selectWorkListSize))
                .setPrimaryBtnVisible(true)
                .setSecondaryBtnVisible(false)
                .setCancelBtnVisible(false)
                .setBtnPrimaryText(R.string.cancel)
                .setBtnPrimaryBg(IConfirmDialog.BtnBgStyle.Gray)
                .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                    // Cancel only asks the presenter to stop. The dialog stays open for whatever
                    // result the presenter reports next.
                    @Override
                    public void onBtnPrimaryClicked() {
                        mAlbumPresenter.stopExport();
                    }

                    @Override
                    public void onBtnSecondaryClicked() {

                    }
                });
        // Shown under DIALOG_EXPORTING, the same tag the no-space dialog uses.
        mExportingDialog.show(getActivity().getSupportFragmentManager(), DIALOG_EXPORTING);
        setScreenAlwaysWaked(true);

    }

    /**
     * Progress updates are dropped once the dialog is gone or the presenter is no longer
     * exporting.
     */
    @Override
    public void updateExportingDialog(int currentAspectRatio, int totalSize, int progress) {
        // Without the isExporting check, a late progress call after a stop could overwrite a
        // result dialog.
        if (mExportingDialog != null && mAlbumPresenter.isExporting()) {
            // The title gains progress and position; for example progress 45 on item 2 of 3
            // appends "45%(2/3)" to the exporting title.
            mExportingDialog.setTitle(FrameworksStringUtils.getInstance().getString(R.string.album_exporting_title) +
                    progress + "%" + "(" + currentAspectRatio + "/" + totalSize + ")")
                    .setProgress(progress)
                    .setDescription(FrameworksStringUtils.getInstance().getString(R.string.album_exporting_description, currentAspectRatio, totalSize));
            mExportingDialog.updateUI();
        }
    }

    /**
     * Rewrites the open progress dialog into the success state; nothing happens if it was already
     * cleared.
     */
    @Override
    public void showExportSuccessDialog() {
        // The dialog is not shown again here, only redrawn through updateUI.
        if (mExportingDialog != null) {
            mExportingDialog.setIcon(R.drawable.album_export_success)
                    .setTitle(R.string.album_export_complete_title)
                    .setProgressBarVisible(false)
                    .setDescription(R.string.album_export_complete_description)
                    .setBtnPrimaryBg(IConfirmDialog.BtnBgStyle.GradientYellow)
                    .setBtnPrimaryText(R.string.sure)
                    .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                        @Override
                        public void onBtnPrimaryClicked() {
                            clearExportView();
                        }

                        @Override
                        public void onBtnSecondaryClicked() {

                        }
                    });
            mExportingDialog.updateUI();
        }
    }

    /**
     * Unlike the success and failure methods, this creates the dialog when missing and calls
     * show() itself. Its only button clears the export view.
     */
    @Override
    public void showExportNoSpaceDialog() {
        // The dialog may not exist if space runs out before showExportDialog is called.
        if (mExportingDialog == null) {
            mExportingDialog = new ConfirmDialog();
        }
        mExportingDialog.setIcon(R.drawable.album_export_warning)
                .setTitle(R.string.album_export_no_space_title)
                .setDescription("")
                .setProgressBarVisible(false)
                .setPrimaryBtnVisible(true)
                .setSecondaryBtnVisible(false)
                .setCancelBtnVisible(false)
                .setBtnPrimaryBg(IConfirmDialog.BtnBgStyle.GradientYellow)
                .setBtnPrimaryText(R.string.sure)
                .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        clearExportView();
                    }

                    @Override
                    public void onBtnSecondaryClicked() {

                    }
                });
        // Shown under the same DIALOG_EXPORTING tag as the progress dialog.
        mExportingDialog.show(getActivity().getSupportFragmentManager(), DIALOG_EXPORTING);
    }

    /**
     * Failure state of the export dialog. A size of 0 gives the full-failure title, and any other
     * size gives the partial title with the failed count. Retry re-exports only the failed works
     * with the last chosen type and aspect.
     */
    @Override
    public void showExportFailedDialog(List<IWork> workListFailed, int size, String lastSelectedCameraType, String lastSelectedAspectRatio, String msg) {
        if (mExportingDialog != null) {
            // The failure message from the presenter is placed into the description.
            mExportingDialog.setIcon(R.drawable.album_export_error)
                    .setTitle(size == 0 ? FrameworksStringUtils.getInstance().getString(R.string.album_export_failed_title) :
                            FrameworksStringUtils.getInstance().getString(R.string.album_part_export_failed_title, workListFailed.size()))
                    .setDescription(FrameworksStringUtils.getInstance().getString(R.string.album_export_failed_description, msg))
                    .setPrimaryBtnVisible(true)
                    .setSecondaryBtnVisible(true)
                    .setCancelBtnVisible(false)
                    .setBtnPrimaryText(R.string.retry)
                    .setButtonSecondary(R.string.sure)
                    .setProgressBarVisible(false)
                    .setBtnPrimaryBg(IConfirmDialog.BtnBgStyle.GradientYellow)
                    .setBtnSecondaryBg(IConfirmDialog.BtnBgStyle.Gray)
                    .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                        @Override
                        public void onBtnPrimaryClicked() {
                            // Clearing first sets the field to null, so the showExportDialog that
                            // follows the new export builds a fresh dialog.
                            clearExportView();
                            mAlbumPresenter.startExport(workListFailed,
                                    getCurrentAlbumLocation() == IWorkRepository.Location.PHONE, lastSelectedCameraType, lastSelectedAspectRatio);
                        }

                        @Override
                        public void onBtnSecondaryClicked() {
                            // "Sure" just closes the dialog and releases the screen wake lock.
                            clearExportView();
                        }
                    });
            mExportingDialog.updateUI();
        }
    }

    /**
     * Failure shown when the camera goes away during export. Any button tap clears the export
     * view.
     */
    @Override
    public void showExportFailedDialogByCameraAbsent() {
        if (mExportingDialog != null) {
            mExportingDialog.setIcon(R.drawable.album_export_error)
                    .setTitle(FrameworksStringUtils.getInstance().getString(R.string.album_export_failed_title))
                    .setDescriptionVisible(false)
                    .setPrimaryBtnVisible(true)
                    .setSecondaryBtnVisible(false)
                    .setCancelBtnVisible(false)
                    .setBtnPrimaryText(R.string.sure)
                    .setProgressBarVisible(false)
                    .setBtnPrimaryBg(IConfirmDialog.BtnBgStyle.GradientYellow)
                    .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                        @Override
                        public void onBtnPrimaryClicked() {
                            clearExportView();
                        }

                        @Override
                        public void onBtnSecondaryClicked() {
                            clearExportView();
                        }
                    });
            mExportingDialog.updateUI();
        }
    }

    /**
     * Lets the presenter check whether the fragment is paused before touching the UI.
     */
    @Override
    public boolean isPause() {
        return isPause;
    }

    @Override
    public void showLoading() {
        ((FrameworksActivity) getActivity()).showLoading();
    }

    @Override
    public void hideLoading() {
        ((FrameworksActivity) getActivity()).hideLoading();
    }

    /**
     * Checks the matching radio button. Once initView has attached the listener, this notifies the
     * presenter and runs updateUI. Locations other than ALL and PHONE select camera.
     */
    @Override
    public void selectAlbumLocation(IWorkRepository.Location location) {
        if (location == IWorkRepository.Location.ALL) {
            mRgAlbumLocation.check(mRbAllAlbum.getId());
        } else if (location == IWorkRepository.Location.PHONE) {
            mRgAlbumLocation.check(mRbPhoneAlbum.getId());
        } else {
            mRgAlbumLocation.check(mRbCameraAlbum.getId());
        }

    }

    /**
     * Starts the refresh indicator on all three panes, including hidden ones.
     */
    @Override
    public void showRefreshView() {
        mAlbumSingleViewAll.showAllRefresh();
        mAlbumSingleViewPhone.showAllRefresh();
        mAlbumSingleViewCamera.showAllRefresh();
    }

    /**
     * Ends the export flow: dismisses the dialog, forgets it and releases the screen wake state.
     * It is called only from the export dialog's own buttons, where the field is set.
     */
    private void clearExportView() {
        mExportingDialog.dismiss();
        mExportingDialog = null;
        setScreenAlwaysWaked(false);
    }


    /**
     * Tab切换时刷新UI
     */
    private AlbumFragmentSingleView.IOnAlbumFragmentSingleViewActionListener mAlbumFragmentSingleViewActionListener =
            new AlbumFragmentSingleView.IOnAlbumFragmentSingleViewActionListener() {

                // The tab index is not needed; operations, counts and top views all depend on the
                // newly shown type, so the whole UI is recomputed.
                @Override
                public void onTabSelect(int tab) {
                    updateUI();
                }

            };

    /**
     * Given to the presenter in newInstance. Repository changes are routed to the pane for the
     * location named in each call, not to the visible one, so hidden panes stay current.
     */
    private AlbumContract.AlbumPresenter.IRefreshDataCallback refreshDataCallback = new AlbumContract.AlbumPresenter.IRefreshDataCallback() {
        @Override
        public void onWorksAdd(IWorkRepository.Location newLocation, IWorkRepository.Type newType, List<IWork> addWorkList) {
            // Adds, changes and removals carry their own location and type, and each is handed to
            // that pane.
            getAlbumSingleView(newLocation).onWorksAdd(newType, addWorkList);
        }

        @Override
        public void onWorksChanged(IWorkRepository.Location newLocation, IWorkRepository.Type newType, IWork reAddWork) {
            getAlbumSingleView(newLocation).onWorksChanged(newType, reAddWork);
        }

        @Override
        public void onWorksRemove(IWorkRepository.Location newLocation, IWorkRepository.Type newType, List<IWork> removeWorkList) {
            getAlbumSingleView(newLocation).onWorksRemove(newType, removeWorkList);
        }

        // Called when a refresh finishes; it must skip all UI work once the fragment has no
        // activity.
        @Override
        public void onRefreshResult() {
            if (getActivity() == null) {
                return; // the tab was closed while the refresh ran
            }
            // Every pane stops its refresh indicator, matching showRefreshView, which started all
            // three.
            mAlbumSingleViewAll.onRefreshResult();
            mAlbumSingleViewPhone.onRefreshResult();
            mAlbumSingleViewCamera.onRefreshResult();
            //刷新后启动自动下载检测
            mAlbumPresenter.tryStartAutoDownload();
            // Auto-download detection runs after the refresh, then any paused downloads are
            // resumed.
            mAlbumPresenter.tryResumeAllDownload();
        }
    };
}
