/*
 * Hosts the album screen for the Go variant: it shows a phone album view and a camera album view,
 * switches between them with a radio group, and turns user actions into presenter calls. The
 * static factory picks a normal or a selection presenter from the AlbumModule. It hands that
 * presenter this fragment and its refresh callback, and attaches it through setPresenter before
 * any view exists. The presenter calls back into the view methods here to redraw the header and
 * bottom bar, run selection mode, and show delete, storage, download and export dialogs or toasts.
 * The listener fields are shared by both single views, and one export dialog instance is reused
 * through its progress, success and failure states until clearExportView drops it. The lifecycle
 * methods pause and resume downloads and the shared task delegate.
 */
package com.melsatra.insta360.album.mvp.view.go;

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
import androidx.constraintlayout.widget.Group;

import com.melsatra.insta360.album.Album;
import com.melsatra.insta360.album.IAlbumApi;
import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.album.R;
import com.melsatra.insta360.album.analytics.umeng.AlbumUmengAnalytics;
import com.melsatra.insta360.album.mvp.AlbumContract;
import com.melsatra.insta360.album.mvp.AlbumTypeContract;
import com.melsatra.insta360.album.mvp.presenter.go.AlbumNormalPresenterGo;
import com.melsatra.insta360.album.mvp.presenter.go.AlbumPresenterGo;
import com.melsatra.insta360.album.mvp.presenter.go.AlbumSelectPresenterGo;
import com.melsatra.insta360.album.mvp.presenter.normal.AlbumPresenterOneX;
import com.melsatra.insta360.album.util.AlbumTaskDelegate;
import com.melsatra.insta360.album.widget.AutoDownloadView;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;
import com.melsatra.insta360.frameworks.ui.view.InstaPicker;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import java.util.List;
import java.util.Map;

/**
 * View half of the album MVP pair. Every view field is bound in onCreateView, and mAlbumPresenter
 * must be set before that, because onCreateView immediately runs initUI and presenter.start().
 */
public class AlbumFragmentGo extends FrameworksFragment implements AlbumContract.GoView {

    private static final Logger sLogger = Logger.getLogger(AlbumFragmentGo.class);

    /**
     * Tags under which dialogs are shown in the activity's fragment manager. The
     * recycling-storage-full dialog and the remove-from-recycle-bin dialog both use
     * DIALOG_DELETE_WORK_ADD_TO_RECYCLE_BIN.
     */
    private static final String DIALOG_EXPORT_ASPECT = "dialog_export_aspect";
    private static final String DIALOG_DELETE_WORK_ADD_TO_RECYCLE_BIN = "dialog_delete_add_to_recycle_bin_files";
    private static final String DIALOG_EXPORTING = "dialog_exporting";
    private static final String DIALOG_STORAGE_NOT_ENOUGH = "dialog_storage_not_enough";
    private static final String DIALOG_SAMPLE_DOWNLOAD = "dialog_sample_download";
    private static final String DIALOG_DELETE_FILES = "dialog_delete_files";
    private static final String DIALOG_CLEAR_RECYCLE_BIN = "dialog_clear_files";
    private static final String DIALOG_AUTO_DOWNLOAD_CANCEL = "dialog_auto_download_cancel";

    private RadioGroup mRgAlbumLocation;
    private RadioButton mRbPhoneAlbum;
    private RadioButton mRbCameraAlbum;
    private Group mHeaderGroupSelect;
    private TextView mTvSelectFinish;
    private TextView mTvAllSelect;
    private ImageView mMoreOption;
    /**
     * One single view per album location. Only one is visible at a time: initSingleViews hides the
     * camera one, and updateAlbumTypeFragmentAlbumLocation toggles them.
     */
    private AlbumFragmentSingleView mAlbumSingleViewPhone;
    private AlbumFragmentSingleView mAlbumSingleViewCamera;
    private TextView mTvHasSelect;
    private TextView mTvCancel;
    private Group mBottomBarGroup;
    private ImageView mIvOperationLeft;
    private ImageView mIvOperationCenter;
    private ImageView mIvOperationRight;
    private TextView mTvDownloadCenter;
    private TextView mTvOperationLeft;
    private TextView mTvOperationRight;
    /**
     * Single export dialog reused across every export state. It is created lazily by
     * showExportDialog or showExportNoSpaceDialog and set back to null by clearExportView. The
     * success and failure methods only update it when it is non-null.
     */
    private ConfirmDialog mExportingDialog;
    /**
     * Non-null while the low-storage toast is on screen. showStorageNotEnoughToast uses it to
     * avoid stacking toasts, and dismissStorageNotEnoughToast clears it.
     */
    private InstaToast mAutoDownloadSpaceToast;
    private LinearLayout mCameraConnectView;
    private ImageView mIvSelectCancel;

    /**
     * Assigned only through setPresenter, which newInstance calls right after building the
     * presenter.
     */
    AlbumPresenterGo mAlbumPresenter;

    /**
     * True from onPause until the next onResume. Reported to the presenter through isPause().
     */
    private boolean isPause;

    /**
     * Selects which presenter class newInstance builds: Album for normal browsing, AlbumSelect for
     * a picker seeded with a work list.
     */
    public enum AlbumModule {
        Album,
        AlbumSelect
    }

    /**
     * Convenience overload for callers without a default location or type. It passes null for both
     * and false for isSystemAlbumEnable to the full factory.
     */
    public static AlbumFragmentGo newInstance(AlbumModule albumModule, List<IWork> workList,
                                                       int currentPosition, int maxCount,
                                                       boolean showSelectedIndex,
                                                       List<IAlbumDependency.AlbumType> overallInBottomAlbumTypes,
                                                       List<IAlbumDependency.AlbumType> defaultAlbumType,
                                                       boolean showCameraConnectView,
                                                       IAlbumApi.IAlbumSelectedCallback selectedCallback) {
        return newInstance(albumModule, null, null, workList, currentPosition, maxCount, showSelectedIndex,
                overallInBottomAlbumTypes, defaultAlbumType, false, showCameraConnectView, selectedCallback);
    }

    /**
     * Builds the fragment and its presenter together. The fragment is created first because both
     * presenter constructors take the fragment and its refreshDataCallback field, which field
     * initialisation has already filled by the time the constructor returns.
     */
    public static AlbumFragmentGo newInstance(AlbumModule albumModule,
                                                       IAlbumDependency.AlbumLocation defaultLocation,
                                                       IAlbumDependency.AlbumType defaultType,
                                                       List<IWork> workList,
                                                       int currentPosition, int maxCount,
                                                       boolean showSelectedIndex,
                                                       List<IAlbumDependency.AlbumType> overallInBottomAlbumTypes,
                                                       List<IAlbumDependency.AlbumType> defaultAlbumType,
                                                       boolean isSystemAlbumEnable, boolean showCameraConnectView,
                                                       IAlbumApi.IAlbumSelectedCallback selectedCallback) {
        AlbumFragmentGo fragment = new AlbumFragmentGo();
        AlbumPresenterGo presenter = null;
        switch (albumModule) {
            case Album:
                // Normal mode uses defaultLocation, defaultType and isSystemAlbumEnable. It does
                // not receive workList.
                presenter = new AlbumNormalPresenterGo(fragment, defaultLocation, defaultType,
                        showSelectedIndex, currentPosition, maxCount, overallInBottomAlbumTypes
                        , defaultAlbumType, selectedCallback, isSystemAlbumEnable, fragment.refreshDataCallback);
                break;
            case AlbumSelect:
                // Selection mode is seeded with workList. It ignores defaultLocation, defaultType
                // and isSystemAlbumEnable.
                presenter = new AlbumSelectPresenterGo(fragment, workList, showSelectedIndex, currentPosition, maxCount, overallInBottomAlbumTypes
                        , defaultAlbumType, selectedCallback, fragment.refreshDataCallback);
                break;
            default:
                sLogger.d("album dose not include this model: " + albumModule);
        }

        // The camera-connect flag is set before the fragment gets its presenter, and so before
        // onCreateView, because initUI reads showCameraConnectView() to decide whether to add the
        // camera state view.
        presenter.setShowCameraConnectView(showCameraConnectView);
        fragment.setPresenter(presenter);
        return fragment;
    }

    /**
     * Passed to both single views in initSingleViews. Selection state lives in the presenter: each
     * selection change in a type fragment is forwarded here so the presenter's selected list stays
     * the single source.
     */
    private AlbumTypeContract.Presenter.IDataItemSelectedListener dataItemSelectedListener = new AlbumTypeContract.Presenter.IDataItemSelectedListener() {
        @Override
        public int getDataItemSelectedIndex(IWork work) {
            // Gives the type fragment the position of a work within the presenter's selection,
            // used when selected items show an index.
            return mAlbumPresenter.getSelectedWorkIndex(work);
        }

        @Override
        public void onDataItemSelected(List<IWork> works) {
            mAlbumPresenter.addSelectedWorks(works);
        }

        @Override
        public void onDataItemUnSelected(List<IWork> works) {
            mAlbumPresenter.removeSelectedWorks(works);
        }

        @Override
        public void onAllDataItemsUnSelected() {
            mAlbumPresenter.clearAllSelectedWorks();
        }

        @Override
        public void onDataUpdated(List<IWork> allWorkList, List<IWork> selectedWorkList,
                                  IAlbumDependency.AlbumType albumType) {
            // Lets the presenter reconcile its selected list with the lists a type fragment
            // currently holds for the given album type.
            mAlbumPresenter.updateSelectedWorkList(allWorkList, selectedWorkList, albumType);
        }
    };

    /**
     * Item and refresh events from the album type views. updateSelectedUI is also reached from
     * updateTabSelectedUI, so the presenter and the views redraw the header through the same path.
     */
    private AlbumTypeViewGo.IAlbumActionListener albumActionListener = new AlbumTypeViewGo.IAlbumActionListener() {
        @Override
        public void updateSelectedUI() {
            updateUI();
        }

        @Override
        public void onItemClickListener(int position, IWork work) {
            mAlbumPresenter.clickItem(position, work);
        }

        @Override
        public void onItemLongClickListener(int position, IWork work) {
            mAlbumPresenter.longClickItem(position, work);
        }

        @Override
        public void onItemIndexClickListener(int selectedIndex, IWork work) {
            mAlbumPresenter.clickIndexItem(selectedIndex, work);
        }

        @Override
        public void onAlbumBeginRefreshing() {
            // Pull-to-refresh start. The presenter reloads and reports back through
            // refreshDataCallback.onRefreshResult.
            mAlbumPresenter.refreshData();
        }
    };

    /**
     * A tab change inside a single view changes the current album type. updateUI depends on that
     * type's lists and operations, so it runs again.
     */
    private AlbumFragmentSingleView.IOnAlbumFragmentSingleViewActionListener
            mAlbumFragmentSingleViewActionListener = new AlbumFragmentSingleView
            .IOnAlbumFragmentSingleViewActionListener() {
        @Override
        public void onTabSelect(int currentIndex) {
            updateUI();
        }

    };

    /**
     * Given to the presenter in newInstance. Both single views are notified whether or not they
     * are visible. After the new data is in, an auto download attempt runs. These calls use the
     * bound view fields, so they expect onCreateView to have run.
     */
    private AlbumContract.Presenter.IRefreshDataCallback refreshDataCallback = new AlbumContract
            .Presenter.IRefreshDataCallback() {
        @Override
        public void onWorkUpdated() {
            mAlbumSingleViewPhone.onWorkUpdated();
            mAlbumSingleViewCamera.onWorkUpdated();
            mAlbumPresenter.tryStartAutoDownload();
        }

        @Override
        public void onRefreshResult() {
            mAlbumSingleViewPhone.onRefreshResult();
            mAlbumSingleViewCamera.onRefreshResult();
            mAlbumPresenter.tryStartAutoDownload();
        }

        @Override
        public void onSampleUpdated() {
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated and every field bound before initUI, which sets text and
        // listeners on them.
        View v = inflater.inflate(R.layout.fragment_album_go, container, false);
        mHeaderGroupSelect = v.findViewById(R.id.album_fragment_header_group_select);
        mBottomBarGroup = v.findViewById(R.id.album_fragment_group_bottom_bar);
        mIvSelectCancel = v.findViewById(R.id.album_fragment_group_iv_select_cancel);
        mRgAlbumLocation = v.findViewById(R.id.album_fragment_group_radio_group_container);
        mRbPhoneAlbum = v.findViewById(R.id.album_fragment_rb_phone_album);
        mRbCameraAlbum = v.findViewById(R.id.album_fragment_rb_camera_album);
        mTvSelectFinish = v.findViewById(R.id.album_fragment_group_tv_select_finish);
        mTvAllSelect = v.findViewById(R.id.album_fragment_group_select_tv_all_select);
        mMoreOption = v.findViewById(R.id.album_fragment_group_iv_more_select);
        mAlbumSingleViewPhone = v.findViewById(R.id.album_fragment_single_view_phone);
        mAlbumSingleViewCamera = v.findViewById(R.id.album_fragment_single_view_camera);
        mTvHasSelect = v.findViewById(R.id.album_fragment_group_select_tv_has_select);
        mTvCancel = v.findViewById(R.id.album_fragment_group_select_tv_cancel);
        mCameraConnectView = v.findViewById(R.id.album_fragment_camera_connect_container);
        mIvOperationLeft = v.findViewById(R.id.album_fragment_group_bottom_bar_left_operation);
        mIvOperationCenter = v.findViewById(R.id.album_fragment_group_bottom_bar_center_operation);
        mIvOperationRight = v.findViewById(R.id.album_fragment_group_bottom_bar_right_operation);
        mTvDownloadCenter = v.findViewById(R.id.album_fragment_group_bottom_bar_center_download);
        mTvOperationLeft = v.findViewById(R.id.album_fragment_group_bottom_bar_left_operation_tv);
        mTvOperationRight = v.findViewById(R.id.album_fragment_group_bottom_bar_right_operation_tv);
        initUI();
        // The presenter starts last, so any view method it calls finds every field bound and every
        // listener attached.
        mAlbumPresenter.start();
        return v;
    }

    /**
     * When the fragment is shown again, the adapter cache of the visible type fragment is cleared
     * so it rebuilds from current data.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            getAlbumSingleView(getCurrentAlbumLocation()).getCurrentAlbumTypeFragment().clearAdapterCache();
        }
    }

    /**
     * The pause flag is cleared before the presenter runs, so an isPause() query made during these
     * calls already reads false. Auto download is retried, paused downloads resume, and then the
     * shared task delegate resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        isPause = false;
        mAlbumPresenter.tryStartAutoDownload();
        mAlbumPresenter.tryResumeAllDownload();
        AlbumTaskDelegate.INSTANCE.resumeTask();
    }

    /**
     * Mirror of onResume in reverse order: the task delegate and downloads pause first, and the
     * flag is set before super.onPause().
     */
    @Override
    public void onPause() {
        AlbumTaskDelegate.INSTANCE.pauseTask();
        mAlbumPresenter.tryPauseAllDownload();
        isPause = true;
        super.onPause();
    }

    /**
     * Selection mode is switched off while the views are still bound. Then the presenter and both
     * single views are destroyed before the superclass tears the view down.
     */
    @Override
    public void onDestroyView() {
        mAlbumPresenter.setSelectedMode(false);
        mAlbumPresenter.destroy();
        mAlbumSingleViewPhone.destroy();
        mAlbumSingleViewCamera.destroy();
        super.onDestroyView();
    }

    /**
     * Stops every download through the presenter. It does nothing when no presenter has been set.
     */
    public void tryStopAutoDownload() {
        if (mAlbumPresenter != null) {
            mAlbumPresenter.tryStopAllDownload();
        }
    }

    /**
     * Back-press hook. It returns true and leaves selection mode only when the presenter is an
     * AlbumPresenterOneX.AlbumNormalOperation that is currently selecting. Otherwise it returns
     * false and the caller handles back itself.
     */
    public boolean isBackCancelSelectMode() {
        if (mAlbumPresenter instanceof AlbumPresenterOneX.AlbumNormalOperation && mAlbumPresenter.isSelectedMode()) {
            mAlbumPresenter.setSelectedMode(false);
            return true;
        } else {
            return false;
        }
    }

    /**
     * PHONE maps to the phone view. CAMERA and any other value map to the camera view.
     */
    @NonNull
    private AlbumFragmentSingleView getAlbumSingleView(IAlbumDependency.AlbumLocation
                                                               albumLocation) {
        switch (albumLocation) {
            case PHONE:
                return mAlbumSingleViewPhone;
            case CAMERA:
                return mAlbumSingleViewCamera;
            default:
                return mAlbumSingleViewCamera;
        }
    }

    /**
     * One-time view setup from onCreateView: localised labels, click handlers, and the optional
     * camera-connect view. The radio states set here are provisional; initView later sets them
     * from the presenter's default location.
     */
    private void initUI() {
        mRbPhoneAlbum.setText(FrameworksStringUtils.getInstance().getString(R.string.album_phone_album));
        mRbPhoneAlbum.setChecked(true);
        mRbCameraAlbum.setText(FrameworksStringUtils.getInstance().getString(R.string.album_camera_album));
        mRbCameraAlbum.setChecked(false);
        mTvAllSelect.setText(FrameworksStringUtils.getInstance().getString(R.string.album_header_bar_all_select));
        mTvCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.album_header_bar_cancel));
        mTvSelectFinish.setText(FrameworksStringUtils.getInstance().getString(R.string.album_header_select_finish));
        mTvDownloadCenter.setText(FrameworksStringUtils.getInstance().getString(R.string.save_to_app));
        // Cancel leaves selection mode and also empties the presenter's selection, so the next
        // selection starts from nothing.
        mTvCancel.setOnClickListener(v -> {
            mAlbumPresenter.setSelectedMode(false);
            mAlbumPresenter.clearAllSelectedWorks();
        });
        // Select-all acts only on the album type currently shown in the visible location.
        mTvAllSelect.setOnClickListener(v -> {
            getAlbumSingleView(getCurrentAlbumLocation()).getCurrentAlbumTypeFragment().allSelect();
            AlbumUmengAnalytics.countSelectPagAll();
        });
        // All three icon buttons share onClickOperation, which reads the Operation that updateUI
        // stored in each view's tag.
        mIvOperationLeft.setOnClickListener(this::onClickOperation);
        mIvOperationCenter.setOnClickListener(this::onClickOperation);
        mIvOperationRight.setOnClickListener(this::onClickOperation);
        // The text buttons have fixed operations and do not use tags.
        mTvDownloadCenter.setOnClickListener(v -> mAlbumPresenter.operate(AlbumPresenterGo.Operation.DOWNLOAD));
        mTvOperationLeft.setOnClickListener(v -> mAlbumPresenter.operate(AlbumPresenterGo.Operation.DELETE));
        // The right text button, which holds the recover label in the recycle bin, goes through
        // the confirmation dialog instead of operating directly.
        mTvOperationRight.setOnClickListener(v -> {
            showRemoveRecycleBinDialog();
        });

        // The more-options icon enters selection mode.
        mMoreOption.setOnClickListener(v -> {
            mAlbumPresenter.setSelectedMode(true);
            AlbumUmengAnalytics.countAlbumPageSelect();
        });
        mIvSelectCancel.setOnClickListener(v -> {
            mAlbumPresenter.operate(AlbumPresenterGo.Operation.CANCEL_SELECT);
        });
        mTvSelectFinish.setOnClickListener(v -> {
            mAlbumPresenter.operate(AlbumPresenterGo.Operation.FINISH_SELECT);
        });
        // The camera state view comes from the dependency and is added only when the presenter was
        // built with showCameraConnectView true.
        if (mAlbumPresenter.showCameraConnectView()) {
            mCameraConnectView.addView(Album.getInstance().getDependency().getAlbumCameraStateView(getContext()));
        }
    }

    @Override
    public void updateCameraStatusChangeUI(boolean cameraReady) {

    }

    @Override
    public void updateIvWifiConnectVisible(boolean visible) {

    }

    @Override
    public void updateIvSelectCancelVisible(boolean visible) {

    }

    @Override
    public void updateMoreOptionVisible(boolean visible) {

    }

    /**
     * Recomputes header, bottom bar and top views from presenter state. Normal mode switches
     * between browsing and selecting; any other mode, such as the album picker, hides the
     * selection chrome and only tints the finish text.
     */
    @Override
    public void updateUI() {
        if (mAlbumPresenter.isNormalMode()) {
            if (mAlbumPresenter.isSelectedMode()) {
                mMoreOption.setVisibility(View.GONE);
            } else {
                // Outside selection mode, the more-options icon appears only when the visible
                // album type has at least one work.
                if (getAlbumSingleView(getCurrentAlbumLocation()).getCurrentAlbumTypeFragment().getAllWorkList().size() == 0) {
                    mMoreOption.setVisibility(View.GONE);
                } else {
                    mMoreOption.setVisibility(View.VISIBLE);
                }
            }
            // In selection mode the selection header replaces the location switcher and the
            // camera-connect view.
            mHeaderGroupSelect.setVisibility(mAlbumPresenter.isSelectedMode() ? View.VISIBLE : View.GONE);
            mRgAlbumLocation.setVisibility(mAlbumPresenter.isSelectedMode() ? View.GONE : View.VISIBLE);
            mCameraConnectView.setVisibility(mAlbumPresenter.isSelectedMode() ? View.GONE : View.VISIBLE);
            int size = getAlbumSingleView(getCurrentAlbumLocation()).getCurrentAlbumTypeFragment().getAllWorkList().size();
            int selectSize = getAlbumSingleView(getCurrentAlbumLocation()).getCurrentAlbumTypeFragment().getSelectedWorkList().size();
            // Select-all is disabled when the visible type is empty.
            mTvAllSelect.setEnabled(size != 0);
            // The label becomes cancel-all only when every work is selected, selection mode is on,
            // and the list is non-empty. For example, 5 of 5 selected shows cancel-all, 4 of 5
            // shows select-all, and 0 of 0 shows select-all with the button disabled.
            mTvAllSelect.setText(size == selectSize && mAlbumPresenter.isSelectedMode() && size != 0 ?
                    FrameworksStringUtils.getInstance().getString(R.string.album_header_bar_cancel_all_select) :
                    FrameworksStringUtils.getInstance().getString(R.string.album_header_bar_all_select));
            if (mAlbumPresenter.isSelectedMode()) {
                // 显示已经选择的信息：个数 + 总文件大小
                long fileTotalSize = 0;
                // Sums getSize() over the presenter's selected list, which may be empty and then
                // gives 0.
                for (int i = 0; i < mAlbumPresenter.getSelectedWorkList().size(); i++) {
                    fileTotalSize += mAlbumPresenter.getSelectedWorkList().get(i).getSize();
                }
                // The second argument chooses decimal places from the total in GB. A total under 1
                // GB gets 0 places and anything larger gets 2. For example, 0.5 GB uses 0 and 3 GB
                // uses 2.
                String fileSizeText = FrameworksSystemUtils.getFormattedSize(fileTotalSize,
                        FrameworksSystemUtils.convertStorageUnit(fileTotalSize, FrameworksSystemUtils.StorageUnit.GB) < 1
                                ? 0 : 2);
                // The count shown comes from the presenter's selected list, the same list whose
                // sizes were summed above.
                mTvHasSelect.setText(String.format(FrameworksStringUtils.getInstance().getString(R.string.album_header_bar_has_select), mAlbumPresenter.getSelectedWorkList().size(), fileSizeText));
                // 显示该相册能支持的操作
                List<AlbumPresenterGo.Operation> operations = mAlbumPresenter.getSupportOperations(getCurrentAlbumLocation(), getAlbumSingleView(getCurrentAlbumLocation()).getCurrentAlbumType());
                // The bottom bar needs exactly three operations, one per slot. A null list or any
                // other count hides both the bar and the download text.
                if (operations == null || operations.size() != 3) {
                    mBottomBarGroup.setVisibility(View.GONE);
                    mTvDownloadCenter.setVisibility(View.GONE);
                } else {
                    mBottomBarGroup.setVisibility(View.VISIBLE);
                    // The download text is shown only when DOWNLOAD is among the three operations.
                    if (operations.contains(AlbumPresenterGo.Operation.DOWNLOAD)) {
                        mTvDownloadCenter.setVisibility(View.VISIBLE);
                    } else {
                        mTvDownloadCenter.setVisibility(View.GONE);
                    }
                    // The recycle bin uses the two text buttons instead of the icon buttons. With
                    // nothing selected their labels switch to delete-all and recover-all; with one
                    // or more selected they show the single-item wording.
                    if (getAlbumSingleView(getCurrentAlbumLocation()).getCurrentAlbumType() == IAlbumDependency.AlbumType.RECYCLE_BIN) {
                        mIvOperationLeft.setVisibility(View.GONE);
                        mIvOperationCenter.setVisibility(View.GONE);
                        mIvOperationRight.setVisibility(View.GONE);

                        mTvOperationLeft.setVisibility(View.VISIBLE);
                        mTvOperationRight.setVisibility(View.VISIBLE);
                        boolean hasSelected = mAlbumPresenter.getSelectedWorkList().size() > 0;
                        mTvOperationLeft.setText(FrameworksStringUtils.getInstance().getString(hasSelected ? R.string.album_delete_single : R.string.album_delete_all));
                        mTvOperationRight.setText(FrameworksStringUtils.getInstance().getString(hasSelected ? R.string.album_recover_single : R.string.album_recover_all));
                    } else {
                        mIvOperationLeft.setVisibility(View.VISIBLE);
                        mIvOperationCenter.setVisibility(View.VISIBLE);
                        mIvOperationRight.setVisibility(View.VISIBLE);

                        mTvOperationLeft.setVisibility(View.GONE);
                        mTvOperationRight.setVisibility(View.GONE);
                        // List positions 0, 1 and 2 map to the left, center and right icons. The
                        // tag is what onClickOperation later dispatches.
                        mIvOperationLeft.setTag(operations.get(0));
                        mIvOperationCenter.setTag(operations.get(1));
                        mIvOperationRight.setTag(operations.get(2));
                        setOperationIcon(operations.get(0), mIvOperationLeft);
                        setOperationIcon(operations.get(1), mIvOperationCenter);
                        setOperationIcon(operations.get(2), mIvOperationRight);

                        // The icon buttons stay visible but are disabled until at least one work
                        // is selected.
                        boolean hasSelected = mAlbumPresenter.getSelectedWorkList().size()
                                > 0;
                        mIvOperationLeft.setEnabled(hasSelected);
                        mIvOperationCenter.setEnabled(hasSelected);
                        mIvOperationRight.setEnabled(hasSelected);
                    }
                }
            } else {
                // Browsing in normal mode shows no bottom bar.
                mBottomBarGroup.setVisibility(View.GONE);
                mTvDownloadCenter.setVisibility(View.GONE);
            }
        } else {
            // Picker mode keeps the location switcher and hides the normal-mode chrome. The finish
            // text is tinted one colour when something is selected and grey when nothing is.
            mRgAlbumLocation.setVisibility(View.VISIBLE);
            mMoreOption.setVisibility(View.GONE);
            mHeaderGroupSelect.setVisibility(View.GONE);
            mBottomBarGroup.setVisibility(View.GONE);
            mTvDownloadCenter.setVisibility(View.GONE);
            mCameraConnectView.setVisibility(View.GONE);
            mTvSelectFinish.setTextColor(mAlbumPresenter.getSelectedWorkList().size() > 0 ?
                    Color.parseColor("#B2000000") : Color.GRAY);
        }

        // This runs after both branches and overrides them. If the presenter supports album types
        // for only one location, the location switcher is hidden even when the branches above made
        // it visible.
        if (mAlbumPresenter.getSupportAlbumTypesMap().get(IAlbumDependency.AlbumLocation.PHONE) == null
                || mAlbumPresenter.getSupportAlbumTypesMap().get(IAlbumDependency.AlbumLocation.CAMERA) == null) {
            mRgAlbumLocation.setVisibility(View.GONE);
        }

        // Visibility of the select-cancel icon is decided entirely by the presenter.
        mIvSelectCancel.setVisibility(mAlbumPresenter.isShowIvCancel() ? View.VISIBLE : View.GONE);

        // The first argument is VISIBLE only while downloading outside selection mode. The camera
        // view's second argument is VISIBLE in neither branch. The phone view's second argument is
        // GONE only when selecting in normal mode. For example, when not downloading and not
        // selecting, the phone view gets (GONE, VISIBLE) and the camera view gets (GONE, GONE).
        if (!mAlbumPresenter.isDownloading() || mAlbumPresenter.isSelectedMode()) {
            mAlbumSingleViewPhone.updateTopViewVisibility(View.GONE, mAlbumPresenter.isSelectedMode() ? mAlbumPresenter.isNormalMode() ? View.GONE : View.VISIBLE : View.VISIBLE);
            mAlbumSingleViewCamera.updateTopViewVisibility(View.GONE, View.GONE);
        } else {
            mAlbumSingleViewPhone.updateTopViewVisibility(View.VISIBLE, View.VISIBLE);
            mAlbumSingleViewCamera.updateTopViewVisibility(View.VISIBLE, View.GONE);
        }
    }

    /**
     * The same auto-download progress is pushed to both single views so whichever is visible stays
     * current.
     */
    @Override
    public void updateAutoDownloadUI(int state, int downloadedNum, int totalNum, long speed) {
        mAlbumSingleViewPhone.updateAutoDownloadUI(state, downloadedNum, totalNum, speed);
        mAlbumSingleViewCamera.updateAutoDownloadUI(state, downloadedNum, totalNum, speed);
    }

    /**
     * Download lists go only to the phone view's first type fragment, index 0.
     */
    @Override
    public void updateDownloadWorksUI(List<IWork> downloadWorks) {
        mAlbumSingleViewPhone.getAlbumTypeFragment(0).updateDownloadWorksData(downloadWorks);
    }

    @Override
    public void updateDownloadingWorkUI(IWork downloadingWork) {
        mAlbumSingleViewPhone.getAlbumTypeFragment(0).setDownloadingWorkFlag(downloadingWork);
    }

    /**
     * Views without a tag are ignored; icon buttons only get a tag once updateUI has filled the
     * bottom bar. REMOVE_FROM_TRASH needs confirmation first. Any other tag is cast and sent to
     * the presenter.
     */
    @Override
    public void onClickOperation(View view) {
        if (view.getTag() != null) {
            if (view.getTag() == AlbumPresenterGo.Operation.REMOVE_FROM_TRASH) {
                showRemoveRecycleBinDialog();
            } else {
                mAlbumPresenter.operate((AlbumPresenterGo.Operation) view.getTag());
            }
        }
    }

    /**
     * Maps an Operation to its drawable, with -1 meaning no icon. Null, or an operation not
     * listed, hides the view and sets a transparent image. All delete variants and MOVE_TO_TRASH
     * share the delete icon, and SHARE and EXPORT share the export icon.
     */
    @Override
    public void setOperationIcon(AlbumPresenterGo.Operation operation, ImageView imageView) {
        int operationIcon = -1;
        if (operation != null) {
            switch (operation) {
                case STAR:
                    operationIcon = R.drawable.album_collect_selector;
                    break;
                case CANCEL_STAR:
                    operationIcon = R.drawable.album_discollect_selector;
                    break;
                case DELETE_LOCAL:
                case DELETE:
                case DELETE_LOCAL_REMOTE:
                case DELETE_REMOTE:
                    operationIcon = R.drawable.album_delete_selector;
                    break;
                case SHARE:
                case EXPORT:
                    operationIcon = R.drawable.album_export_selector;
                    break;
                case MOVE_TO_TRASH:
                    operationIcon = R.drawable.album_delete_selector;
                    break;
                case REMOVE_FROM_TRASH:
                    operationIcon = R.drawable.album_recover;
                    break;
            }
        }
        if (operationIcon == -1) {
            imageView.setVisibility(View.GONE);
            imageView.setImageResource(R.color.transparent);
        } else {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(operationIcon);
        }
    }

    /**
     * Offers three choices when the recycle bin is full. Primary runs DELETE_LOCAL, secondary
     * opens the recycle bin activity, and cancel only closes the dialog. The host activity must be
     * a FrameworksActivity for the secondary action.
     */
    @Override
    public void showRecycleBinStorageFullDialog() {
        ConfirmDialog dialog = new ConfirmDialog()
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.album_clear_recycle_tip_title))
                .setDescription(FrameworksStringUtils.getInstance().getString(R.string.album_clear_recycle_tip_description))
                .setCancelBtnVisible(true)
                .setBtnPrimaryText(R.string.album_delete)
                .setButtonSecondary(R.string.album_check_recycle_bin)
                .setBtnCancelText(R.string.cancel)
                .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        mAlbumPresenter.operate(AlbumPresenterGo.Operation.DELETE_LOCAL);
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                        AlbumRecycleBinActivityGo.launchActivity((FrameworksActivity) getActivity());
                    }
                })
                .setConfirmDialogCancelButtonClickListener(new IConfirmDialog.ConfirmDialogCancelButtonClickListener() {
                    @Override
                    public void onBtnCancelClicked() {}
                });
        dialog.show(getActivity().getSupportFragmentManager(), DIALOG_CLEAR_RECYCLE_BIN);
    }

    /**
     * Same prompt with the error description and no secondary action. Only DELETE_LOCAL or cancel
     * is offered.
     */
    @Override
    public void showRecyclingStorageFullDialog() {
        ConfirmDialog dialog = new ConfirmDialog()
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.album_clear_recycle_tip_title))
                .setDescription(FrameworksStringUtils.getInstance().getString(R.string.album_clear_recycle_tip_description_error))
                .setBtnPrimaryText(R.string.album_delete)
                .setBtnCancelText(R.string.cancel)
                .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        mAlbumPresenter.operate(AlbumPresenterGo.Operation.DELETE_LOCAL);
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                    }
                })
                .setConfirmDialogCancelButtonClickListener(() -> {
                });
        dialog.show(getActivity().getSupportFragmentManager(), DIALOG_DELETE_WORK_ADD_TO_RECYCLE_BIN);
    }

    /**
     * Confirmation before REMOVE_FROM_TRASH. Both the right text button and a tagged icon button
     * reach the presenter only through here.
     */
    @Override
    public void showRemoveRecycleBinDialog() {
        ConfirmDialog dialog = new ConfirmDialog()
                .setTitle(R.string.album_remove_recycle_bin_dialog_title)
                .setBtnPrimaryText(R.string.album_remove_recycle_bin_dialog_btn)
                .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        mAlbumPresenter.operate(AlbumPresenterGo.Operation.REMOVE_FROM_TRASH);
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                    }
                })
                .setConfirmDialogCancelButtonClickListener(() -> {

                });
        dialog.show(getActivity().getSupportFragmentManager(), DIALOG_DELETE_WORK_ADD_TO_RECYCLE_BIN);
    }

    /**
     * One dialog instance moves through three stages: offer, working, and result. Because the
     * primary button does not dismiss, the same dialog can be reconfigured in place instead of
     * being replaced.
     */
    @Override
    public void showStorageNotEnoughDialog(List<IWork> manualDownloadWorks) {
        ConfirmDialog dialog = new ConfirmDialog();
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
                    @Override
                    public void onBtnPrimaryClicked() {
                        // Second stage: the dialog is rebuilt as a progress notice whose only
                        // button dismisses it. updateUI is needed to apply the changes to the
                        // dialog already on screen.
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
                        dialog.updateUI();
                        // Clearing the recycle bin and the app cache runs off the main thread. The
                        // activity is checked afterwards because the fragment may have detached
                        // while the work ran; the result is only applied on the UI thread.
                        new Thread(() -> {
                            mAlbumPresenter.deleteAllRecycleBin();
                            // 清除 dependency 业务端缓存的文件
                            Album.getInstance().getDependency().clearAppCache();
                            Activity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            activity.runOnUiThread(() -> {
                                // Space is checked again for the works that triggered the dialog.
                                // If enough space is now free, the dialog closes and auto download
                                // restarts. If not, the final stage reports how many works are
                                // still waiting.
                                if (mAlbumPresenter.isWorksSpaceEnough(manualDownloadWorks)) {
                                    dialog.dismiss();
                                    mAlbumPresenter.tryStartAutoDownload();
                                } else {
                                    dialog.setTitle(R.string.album_save_storage_deleted_title)
                                            .setDescription(FrameworksStringUtils.getInstance().getString(R.string.album_save_storage_deleted_description, manualDownloadWorks.size()))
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
        dialog.show(getActivity().getSupportFragmentManager(), DIALOG_STORAGE_NOT_ENOUGH);
    }

    /**
     * Does nothing while the fragment is hidden. Only one toast exists at a time; it never
     * disappears on its own, and calls made while it is showing are ignored. The list captured is
     * from the call that created the toast. Tapping its operation opens the storage dialog with
     * that list, then hides the toast.
     */
    @Override
    public void showStorageNotEnoughToast(final List<IWork> downloadWorks) {
        if (isHidden()) {
            return;
        }

        if (mAutoDownloadSpaceToast == null) {
            mAutoDownloadSpaceToast = new InstaToast()
                    .setType(InstaToast.Type.Close)
                    .setInfoText(R.string.album_not_enough_storage_for_download)
                    .setOperationText(R.string.save_storage)
                    .setOnOperationClicked(new InstaToast.IOnOperationClickedListener() {
                        @Override
                        public void onOperationClicked() {
                            showStorageNotEnoughDialog(downloadWorks);
                            dismissStorageNotEnoughToast();
                        }
                    })
                    .setDisappearType(InstaToast.DisappearType.Never);
            ((FrameworksActivity) getActivity()).showToast(mAutoDownloadSpaceToast);
        }
    }

    /**
     * Nothing is shown when no manual downloads took place. The failure count is manual minus
     * successful; for example, 10 manual and 7 successful gives 3 failed. In delete-after-download
     * mode the message has no counts and the button only hides the toast. Otherwise the button
     * hides the toast and, if anything succeeded, deletes the downloaded works while a loading
     * indicator shows until the completion callback.
     */
    @Override
    public void showDownloadCompleteToast(final List<IWork> downloadSuccessWorks, List<IWork> manualDownloadWorks) {
        if (manualDownloadWorks.size() == 0) {
            return;
        }
        final int downloadFail = manualDownloadWorks.size() - downloadSuccessWorks.size();
        final boolean deleteAfterDownload = Album.getInstance().getDependency().isDeleteAfterDownload();
        final InstaToast toast = new InstaToast();
        toast.setInfoText(deleteAfterDownload ? FrameworksStringUtils.getInstance().getString(R.string.album_download_complete_tip_with_delete_file)
                : FrameworksStringUtils.getInstance().getString(R.string.album_download_complete_tip_without_delete_file,
                downloadSuccessWorks.size(), downloadFail))
                .setDisappearType(InstaToast.DisappearType.Never)
                .setType(InstaToast.Type.Close)
                .setOperationText(deleteAfterDownload ? R.string.sure : R.string.save_storage);
        toast.setOnOperationClicked(new InstaToast.IOnOperationClickedListener() {
            @Override
            public void onOperationClicked() {
                if (deleteAfterDownload) {
                    ((FrameworksActivity) getActivity()).hideToast(toast);
                } else {
                    ((FrameworksActivity) getActivity()).hideToast(toast);
                    if (downloadSuccessWorks.size() != 0) {
                        showLoading();
                        Album.getInstance().getDependency().deleteWorkList(downloadSuccessWorks, false, true, () -> hideLoading());
                    }
                }
            }
        });
        ((FrameworksActivity) getActivity()).showToast(toast);
    }

    /**
     * Clearing the field lets the next showStorageNotEnoughToast build a fresh toast.
     */
    @Override
    public void dismissStorageNotEnoughToast() {
        if (mAutoDownloadSpaceToast != null) {
            ((FrameworksActivity) getActivity()).hideToast(mAutoDownloadSpaceToast);
            mAutoDownloadSpaceToast = null;
        }
    }

    /**
     * Empty-trash wording needs the recycle bin type and a connected camera. The camera tip and
     * checkbox appear whenever the location is not PHONE. The empty-trash description is used only
     * for the phone recycle bin with a connected camera.
     */
    @Override
    public void showDeleteFilesDialog(boolean cameraConnected) {
        ConfirmDialog dialog = new ConfirmDialog();
        boolean emptyTrash = getAlbumSingleView(getCurrentAlbumLocation()).getCurrentAlbumType() == IAlbumDependency.AlbumType.RECYCLE_BIN && cameraConnected;
        boolean showCameraTip = getCurrentAlbumLocation() != IAlbumDependency.AlbumLocation.PHONE; // 相机相册始终显示
        dialog.setTitle(emptyTrash ? R.string.album_delete_dialog_empty_trash_title : R.string.album_delete_dialog_title);
        int desRes = emptyTrash && !showCameraTip ? R.string.album_delete_dialog_empty_trash_description : R.string.album_delete_dialog_description;
        dialog.setDescription(desRes)
                .setCheckBoxVisible(showCameraTip)
                .setCheckBoxText(R.string.album_delete_local_work)
                .setCheckBoxChecked(false);

        // Confirming picks the delete variant. On camera, a checked box gives DELETE_LOCAL_REMOTE
        // and an unchecked box gives DELETE_REMOTE; on the phone it is always DELETE_LOCAL.
        // Selection mode is left afterwards either way.
        dialog.setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
            @Override
            public void onBtnPrimaryClicked() {
                AlbumUmengAnalytics.countAlbumPageDelete(mRbPhoneAlbum.isChecked(), mAlbumPresenter.getSelectedWorkList(), dialog.isCheckBoxChecked());
                if (showCameraTip) {
                    if (dialog.isCheckBoxChecked()) {
                        mAlbumPresenter.operate(AlbumPresenterGo.Operation.DELETE_LOCAL_REMOTE);
                    } else {
                        mAlbumPresenter.operate(AlbumPresenterGo.Operation.DELETE_REMOTE);
                    }
                } else {
                    mAlbumPresenter.operate(AlbumPresenterGo.Operation.DELETE_LOCAL);
                }
                mAlbumPresenter.setSelectedMode(false);
            }

            @Override
            public void onBtnSecondaryClicked() {
            }
        }).show(getActivity().getSupportFragmentManager(), DIALOG_DELETE_FILES);
    }

    /**
     * Aspect picker shown before export. Index 0 shows the current-aspect description and every
     * other index shows the alternate one. Confirming exports the selected works using the chosen
     * aspect string and a flag saying whether the current location is the phone.
     */
    @Override
    public void showPreExportDialog(List<IWork> selectedWorkList, List<String> aspectList, int currentSelectAspectIndex) {
        final InstaPicker picker = new InstaPicker();
        picker.setCancelable(true);
        picker.setDescriptionText(FrameworksStringUtils.getInstance().getString(R.string.album_export_current_description));
        picker.setFullScreen(true);
        picker.setConfirmText(FrameworksStringUtils.getInstance().getString(R.string.album_export));
        picker.setDataList(aspectList);
        picker.setInitializePosition(currentSelectAspectIndex);
        picker.setPickerListener(new InstaPicker.IPickerListener() {
            @Override
            public void onSelectedConfirm(int index) {
                mAlbumPresenter.startExport(selectedWorkList, getCurrentAlbumLocation() == IAlbumDependency.AlbumLocation.PHONE, aspectList.get(index));
            }

            @Override
            public void onPick(int index) {
                if (index == 0) {
                    picker.setDescriptionText(FrameworksStringUtils.getInstance().getString(R.string.album_export_current_description));
                } else {
                    picker.setDescriptionText(FrameworksStringUtils.getInstance().getString(R.string.album_export_not_current_description));
                }
            }
        });
        picker.show(getActivity().getSupportFragmentManager(), DIALOG_EXPORT_ASPECT);
    }

    @Override
    public void showDeleteLocalFailByProjectToast() {
        final InstaToast toast = new InstaToast().setInfoText(R.string.album_delete_files_failed_by_project);
        ((FrameworksActivity) getActivity()).showToast(toast);
    }

    /**
     * Read straight from the album dependency; this view keeps no copy.
     */
    @Override
    public List<IWork> getAutoDownloadWorkList() {
        return Album.getInstance().getDependency().getAutoDownloadWorkList();
    }

    @Override
    public void updateSelectedWorks() {
        getAlbumSingleView(getCurrentAlbumLocation()).updateSelectedWorks();
    }

    /**
     * Called back by the presenter during setup. The single views are initialised before the radio
     * buttons are checked. The change listener is attached after setChecked, so those initial
     * checks do not trigger changeAlbumLocation.
     */
    @Override
    public void initView() {
        initSingleViews();
        mRbPhoneAlbum.setChecked(mAlbumPresenter.getDefaultAlbumLocation() == IAlbumDependency.AlbumLocation.PHONE ? true : false);
        mRbCameraAlbum.setChecked(mAlbumPresenter.getDefaultAlbumLocation() == IAlbumDependency.AlbumLocation.CAMERA ? true : false);
        mRgAlbumLocation.setOnCheckedChangeListener((group, checkedId) -> {
            // Any checked id other than the phone button's counts as CAMERA. The presenter is told
            // about the change before the UI is redrawn.
            IAlbumDependency.AlbumLocation albumLocation = checkedId == mRbPhoneAlbum.getId() ?
                    IAlbumDependency.AlbumLocation.PHONE : IAlbumDependency.AlbumLocation.CAMERA;
            mAlbumPresenter.changeAlbumLocation(albumLocation);
            AlbumUmengAnalytics.countAlbumLocation(checkedId == mRbPhoneAlbum.getId() ? IAlbumDependency.AlbumLocation.PHONE : IAlbumDependency.AlbumLocation.CAMERA);
            updateUI();
        });
        // 选择相册一开始就进入多选模式
        if (mAlbumPresenter instanceof AlbumSelectPresenterGo) {
            mAlbumPresenter.setSelectedMode(true);
        }
        updateCameraStatusChangeUI(Album.getInstance().getDependency().isCameraReady());
    }

    /**
     * Each single view is initialised only when the presenter supports album types for its
     * location. Both views share the same three listeners and a cancel callback that cancels every
     * download. The camera view starts hidden whether or not it was initialised.
     */
    private void initSingleViews() {
        Map<IAlbumDependency.AlbumLocation, List<IAlbumDependency.AlbumType>> supportAlbumTypesMap = mAlbumPresenter.getSupportAlbumTypesMap();
        List<IAlbumDependency.AlbumType> phoneOverallInBottomAlbumTypes = supportAlbumTypesMap.get(IAlbumDependency.AlbumLocation.PHONE);
        List<IAlbumDependency.AlbumType> cameraOverallInBottomAlbumTypes = supportAlbumTypesMap.get(IAlbumDependency.AlbumLocation.CAMERA);

        AutoDownloadView.IAutoDownloadClickCallback cancelClickCallback = () -> mAlbumPresenter.tryCancelAllDownload();

        if (phoneOverallInBottomAlbumTypes != null) {
            mAlbumSingleViewPhone.initData(IAlbumDependency.AlbumLocation.PHONE, phoneOverallInBottomAlbumTypes,
                    mAlbumPresenter.isShowSelectedIndex(),
                    mAlbumFragmentSingleViewActionListener,
                    albumActionListener,
                    dataItemSelectedListener,
                    cancelClickCallback);
        }
        if (cameraOverallInBottomAlbumTypes != null) {
            mAlbumSingleViewCamera.initData(IAlbumDependency.AlbumLocation.CAMERA, cameraOverallInBottomAlbumTypes,
                    mAlbumPresenter.isShowSelectedIndex(),
                    mAlbumFragmentSingleViewActionListener,
                    albumActionListener,
                    dataItemSelectedListener,
                    cancelClickCallback);

        }
        // 初始时隐藏相机相册
        mAlbumSingleViewCamera.setVisibility(View.GONE);
    }


    @Override
    public void showToast(String msg) {
        ((FrameworksActivity) getActivity()).showToast(new InstaToast().
                setInfoText(msg));
    }

    @Override
    public List<IWork> getAllWorkList() {
        return getAlbumSingleView(getCurrentAlbumLocation())
                .getAllWorkList();
    }

    @Override
    public List<IWork> getSelectedWorkList() {
        return getAlbumSingleView(getCurrentAlbumLocation())
                .getSelectedWorkList();
    }

    /**
     * Routed through the action listener so tab and item changes share one redraw path.
     */
    @Override
    public void updateTabSelectedUI() {
        albumActionListener.updateSelectedUI();
    }

    /**
     * Shows only the view for the given location and forces its current type fragment, if it has
     * one, to rebind its data.
     */
    @Override
    public void updateAlbumTypeFragmentAlbumLocation(IAlbumDependency.AlbumLocation albumLocation) {
        if (IAlbumDependency.AlbumLocation.PHONE == albumLocation) {
            mAlbumSingleViewPhone.setVisibility(View.VISIBLE);
            mAlbumSingleViewCamera.setVisibility(View.GONE);
        } else {
            mAlbumSingleViewPhone.setVisibility(View.GONE);
            mAlbumSingleViewCamera.setVisibility(View.VISIBLE);
        }
        if (getAlbumSingleView(albumLocation).getCurrentAlbumTypeFragment() != null) {
            getAlbumSingleView(albumLocation).getCurrentAlbumTypeFragment()
                    .forceNotifyDataSetChange();
        }
    }

    /**
     * The current view's items switch selection mode first. While selecting, paging between album
     * types and pull-to-refresh are off; leaving selection mode turns both back on. updateUI then
     * redraws the chrome. Full-screen enter and leave notices go to Album only in normal mode, so
     * the picker never changes full-screen state.
     */
    @Override
    public void updateSelectedModeUI() {
        getAlbumSingleView(getCurrentAlbumLocation()).updateSelectModes(mAlbumPresenter.isSelectedMode());
        if (mAlbumPresenter.isSelectedMode()) {
            getAlbumSingleView(getCurrentAlbumLocation()).setViewPagerScrollEnable(false);
            getAlbumSingleView(getCurrentAlbumLocation()).setPullToRefreshEnable(false);
        } else {
            getAlbumSingleView(getCurrentAlbumLocation()).setViewPagerScrollEnable(true);
            getAlbumSingleView(getCurrentAlbumLocation()).setPullToRefreshEnable(true);
        }
        updateUI();
        if (!mAlbumPresenter.isSelectedMode()) {
            // 退出多选模式时离开全屏
            if (mAlbumPresenter.isNormalMode()) {
                Album.getInstance().notifyLeaveFullScreen(this);
            }
        } else {
            // 进入多选模式时进入全屏
            if (mAlbumPresenter.isNormalMode()) {
                Album.getInstance().notifyEnterFullScreen(this);
            }
        }
    }

    /**
     * Marks the item at dataPosition as selected in the visible location's view.
     */
    @Override
    public void addSelectedDataItem(int dataPosition) {
        getAlbumSingleView(getCurrentAlbumLocation()).addSelectedDataItem(dataPosition);
    }

    @Override
    public void showPlayRawDialog() {
        new ConfirmDialog()
                .setTitle(R.string.gallery_raw_photo_tip_title)
                .setDescription(R.string.gallery_view_raw_not_supported)
                .setIcon(R.drawable.dialog_ic_problem)
                .setPrimaryBtnVisible(true)
                .setSecondaryBtnVisible(false)
                .show(getActivity().getSupportFragmentManager(), "RAW_TIP");
    }

    /**
     * Must be called before onCreateView, because view creation and every listener dereference
     * mAlbumPresenter.
     */
    @Override
    public void setPresenter(AlbumPresenterGo presenter) {
        mAlbumPresenter = presenter;
    }

    /**
     * The result is forwarded to the presenter after the superclass has handled it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        sLogger.d("onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        mAlbumPresenter.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A null type is logged and ignored. Otherwise the matching tab is selected in the visible
     * location's view.
     */
    @Override
    public void updateAlbumTypeUI(IAlbumDependency.AlbumType albumType) {
        if (albumType == null) {
            sLogger.e("albumType is null!");
            return;
        }
        getAlbumSingleView(getCurrentAlbumLocation()).selectAlbumType(albumType);
    }

    /**
     * Checking a radio button inside the group fires the listener set in initView when that
     * listener is registered, which calls changeAlbumLocation and updateUI. A button that is
     * already checked fires nothing. An unknown value is only logged.
     */
    @Override
    public void updateAlbumLocationUI(IAlbumDependency.AlbumLocation mAlbumLocation) {
        if (mAlbumLocation == null) {
            sLogger.e("albumLocation is null!");
            return;
        }
        switch (mAlbumLocation) {
            case PHONE:
                mRbPhoneAlbum.setChecked(true);
                break;
            case CAMERA:
                mRbCameraAlbum.setChecked(true);
                break;
            default:
                sLogger.e("albumLocation does not match anyone defined!");
        }
    }

    /**
     * Derived from the radio group alone. It returns null when neither button is checked.
     */
    @Override
    public IAlbumDependency.AlbumLocation getCurrentAlbumLocation() {
        if (mRgAlbumLocation.getCheckedRadioButtonId() == mRbPhoneAlbum.getId()) {
            return IAlbumDependency.AlbumLocation.PHONE;
        } else if (mRgAlbumLocation.getCheckedRadioButtonId() == mRbCameraAlbum.getId()) {
            return IAlbumDependency.AlbumLocation.CAMERA;
        }
        return null;
    }

    @Override
    public void scrollToIdentifyWork(IAlbumDependency.AlbumType albumType, IWork work) {
        getAlbumSingleView(getCurrentAlbumLocation()).scrollToIdentifyWork(albumType, work);
    }

    @Override
    public void setSingleSelectedWork(IWork work) {
        getAlbumSingleView(getCurrentAlbumLocation()).setSingleSelectedWork(work);
    }

    @Override
    public void setScreenAlwaysWaked(boolean enable) {
        ((FrameworksActivity) getActivity()).setScreenAlwaysWaked(enable);
    }

    @Override
    public void updateTvSelectFinishVisible(boolean visible) {
        mTvSelectFinish.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The checkbox for deleting already-downloaded works is offered only when the dependency does
     * not already delete after download. Both buttons clear originData, which empties the caller's
     * list, and dismiss the dialog. Primary stops only this run. Secondary also disables auto
     * download in the dependency. With the box checked and a non-empty list, both also delete
     * those works; primary shows a loading indicator first.
     */
    @Override
    public void showAutoDownloadCancelDialog(List<IWork> originData) {
        boolean isNeedDeleteHasDownloaded = !Album.getInstance().getDependency().isDeleteAfterDownload();
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(R.string.album_auto_download_cancel_title)
                .setDescription(FrameworksStringUtils.getInstance().getString(R.string.album_auto_download_cancel_description, originData.size()))
                .setCheckBoxVisible(isNeedDeleteHasDownloaded)
                .setCheckBoxChecked(false)
                .setCheckBoxText(R.string.album_auto_download_delete_has_download_work)
                .setBtnPrimaryText(R.string.album_auto_download_only_stop_this_time)
                .setButtonSecondary(R.string.album_auto_download_stop_all_the_time)
                .setSecondaryBtnEnable(true)
                .setBtnSecondaryBg(IConfirmDialog.BtnBgStyle.Gray)
                .setCancelBtnVisible(false)
                .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        if (isNeedDeleteHasDownloaded && dialog.isCheckBoxChecked()) {
                            if (originData.size() != 0) {
                                showLoading();
                                Album.getInstance().getDependency().deleteWorkList(originData, false, true, () -> hideLoading());
                            }
                        }
                        originData.clear();
                        dialog.dismiss();
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                        Album.getInstance().getDependency().setAutoDownloadEnable(false);
                        if (isNeedDeleteHasDownloaded && dialog.isCheckBoxChecked()) {
                            if (originData.size() != 0) {
                                Album.getInstance().getDependency().deleteWorkList(originData, false, true, () -> hideLoading());
                            }
                        }
                        originData.clear();
                        dialog.dismiss();
                    }
                });
        dialog.show(getActivity().getSupportFragmentManager(), DIALOG_AUTO_DOWNLOAD_CANCEL);
    }

    /**
     * Creates the export dialog if needed and resets it to zero progress with a cancel button that
     * asks the presenter to stop exporting. The screen is kept awake until clearExportView
     * releases it.
     */
    @Override
    public void showExportDialog(int current, int total) {
        if (mExportingDialog == null) {
            mExportingDialog = new ConfirmDialog();
        }
        mExportingDialog.setIcon(R.drawable.album_export_normal)
                .setTitle(R.string.album_exporting_title)
                .setProgressBarVisible(true)
                .setProgress(0)
                .setDescription(FrameworksStringUtils.getInstance().getString(R.string.album_exporting_description, current, total))
                .setPrimaryBtnVisible(true)
                .setSecondaryBtnVisible(false)
                .setCancelBtnVisible(false)
                .setBtnPrimaryText(R.string.cancel)
                .setBtnPrimaryBg(IConfirmDialog.BtnBgStyle.Gray)
                .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        mAlbumPresenter.stopExport();
                    }

                    @Override
                    public void onBtnSecondaryClicked() {

                    }
                });
        mExportingDialog.show(getActivity().getSupportFragmentManager(), DIALOG_EXPORTING);
        setScreenAlwaysWaked(true);
    }

    /**
     * Updates only while the dialog exists and the presenter still reports an export. The title
     * appends progress and counts to the base title; for example, progress 40, current 2 and total
     * 5 append "40%(2/5)".
     */
    @Override
    public void updateExportingDialog(int current, int total, int progress) {
        if (mExportingDialog != null && mAlbumPresenter.isExporting()) {
            mExportingDialog.setTitle(FrameworksStringUtils.getInstance().getString(R.string.album_exporting_title) + progress + "%(" + current + "/" + total + ")")
                    .setProgress(progress)
                    .setDescription(FrameworksStringUtils.getInstance().getString(R.string.album_exporting_description, current, total));
            mExportingDialog.updateUI();
        }
    }

    /**
     * Turns the running dialog into the success state. Confirming goes through clearExportView,
     * which dismisses it and releases the screen wake.
     */
    @Override
    public void showExportSuccessDialog() {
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
     * Unlike the success and failure states, this can create the dialog and shows it itself. The
     * description is blanked and the progress bar hidden.
     */
    @Override
    public void showExportNoSpaceDialog() {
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
        mExportingDialog.show(getActivity().getSupportFragmentManager(), DIALOG_EXPORTING);
    }

    /**
     * The title depends on successCount: 0 uses the full-failure title, and anything higher uses
     * the partial-failure title with originData.size(). Retry clears the old dialog before
     * starting the export again with the same works, location flag and aspect. Sure only clears
     * it.
     */
    @Override
    public void showExportFailedDialog(List<IWork> originData, int successCount, String aspect, String reason) {
        if (mExportingDialog != null) {
            mExportingDialog.setIcon(R.drawable.album_export_error)
                    .setTitle(successCount == 0 ? FrameworksStringUtils.getInstance().getString(R.string.album_export_failed_title) :
                            FrameworksStringUtils.getInstance().getString(R.string.album_part_export_failed_title, originData.size()))
                    .setDescription(FrameworksStringUtils.getInstance().getString(R.string.album_export_failed_description, reason))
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
                            clearExportView();
                            mAlbumPresenter.startExport(originData, getCurrentAlbumLocation() == IAlbumDependency.AlbumLocation.PHONE, aspect);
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
     * Camera-absent failure hides the description. Either button clears the export dialog.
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

    @Override
    public boolean isPause() {
        return isPause;
    }

    /**
     * Loading indicators are delegated to the host, which must be a FrameworksActivity.
     */
    @Override
    public void showLoading() {
        ((FrameworksActivity) getActivity()).showLoading();
    }

    @Override
    public void hideLoading() {
        ((FrameworksActivity) getActivity()).hideLoading();
    }

    /**
     * Expects mExportingDialog to be non-null; it is only called from that dialog's own button
     * handlers. Dropping the reference makes the next export build a new dialog, and screen wake
     * is released last.
     */
    private void clearExportView() {
        mExportingDialog.dismiss();
        mExportingDialog = null;
        setScreenAlwaysWaked(false);
    }
}
