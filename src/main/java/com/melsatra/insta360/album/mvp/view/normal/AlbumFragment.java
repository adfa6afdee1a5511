/*
 * Hosts the album screen: a phone/camera location switch, a tab strip over a ViewPager holding one
 * AlbumTypeFragment per supported album type, and header and bottom bars for select mode. The
 * static factory builds a presenter that fits the requested module and injects it before any view
 * exists, because onCreateView binds the views, wires the click handlers and then calls the
 * presenter's start. Afterwards the presenter drives the screen through the AlbumContract view
 * methods, while clicks and child-fragment events are passed back to it. The shared mSelectedTab
 * decides which child fragment answers select-all, work-list and selection-bar queries. Tab
 * positions follow mAlbumTypeFragmentList, while lookups by type use indexes in the presenter's
 * supported-type list, so both must list the types in the same order.
 */
package com.melsatra.insta360.album.mvp.view.normal;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melsatra.insta360.album.Album;
import com.melsatra.insta360.album.IAlbumApi;
import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.album.R;
import com.melsatra.insta360.album.analytics.umeng.AlbumUmengAnalytics;
import com.melsatra.insta360.album.mvp.AlbumContract;
import com.melsatra.insta360.album.mvp.AlbumTypeContract;
import com.melsatra.insta360.album.mvp.presenter.normal.AlbumNormalPresenterOneX;
import com.melsatra.insta360.album.mvp.presenter.normal.AlbumPresenterOneX;
import com.melsatra.insta360.album.mvp.presenter.normal.AlbumSelectPresenterOneX;
import com.melsatra.insta360.album.widget.AlbumDownloadDialog;
import com.melsatra.insta360.album.widget.AlbumMenu;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays four roles at once: it receives item events from each child AlbumTypeFragment, reports
 * selection changes from those children to the presenter, serves as the presenter's view, and
 * receives the presenter's refresh results.
 */
public class AlbumFragment extends FrameworksFragment implements
        AlbumTypeFragment.IAlbumActionListener,
        AlbumTypeContract.Presenter.IDataItemSelectedListener,
        AlbumContract.OneXView,
        AlbumContract.Presenter.IRefreshDataCallback {

    private static final Logger sLogger = Logger.getLogger(AlbumFragment.class);

    /**
     * 距离View Pager顶部的距离，单位dp
     */
    private static final int VIEW_PAGER_TOP_MARGIN_DP = 56;
    /**
     * Tab的平移距离，单位dp
     */
    private static final int TAB_LAYOUT_TRANSLATE_DISTANCE_DP = 52;
    /**
     * Fragment Container顶部应有的Padding，单位dp
     */
    private static final int ALBUM_FRAGMENT_VP_CONTAINER_TOP_PADDING_DP = 52;
    /**
     * Fragment Container底部应有的Padding，单位dp
     */
    private static final int ALBUM_FRAGMENT_VP_CONTAINER_BOTTOM_PADDING_DP = 48;

    /**
     * Fragment-manager tags used when showing the delete and sample-download confirm dialogs.
     */
    private static final String DIALOG_DELETE_FILES = "dialog_delete_files";
    private static final String DIALOG_SAMPLE_DOWNLOAD = "dialog_sample_download";

    // headerBar
    private FrameLayout mFlHeaderContainer;
    private RadioGroup mRgAlbumLocation;
    private RadioButton mRbPhoneAlbum;
    private RadioButton mRbCameraAlbum;
    private ImageView mMoreOption;
    private ImageView mIvWifiConnect;
    // tab container
    private TabLayout mTabLayoutTabs;
    // view pager
    private ViewPager mVpContainer;
    /**
     * Filled once in initView, in the fixed order PHOTO, VIDEO, BULLET_TIME, skipping unsupported
     * types. The same instances are handed to the pager adapter, so a list index is also a page
     * index.
     */
    private List<AlbumTypeFragment> mAlbumTypeFragmentList = new ArrayList<>();
    // selected header bar
    private TextView mTvAllSelect;
    private TextView mTvHasSelect;
    private TextView mTvCancel;
    // selected bottom bar
    private ImageView mIvShare;
    private LinearLayout mLlDownload;
    private TextView mTvDownload;
    private ImageView mIvDelete;
    // 选择模式headerBar
    private ImageView mIvSelectCancel;
    private TextView mTvSelectFinish;

    private AlbumMenu mAlbumMenu;
    /**
     * Created on the first progress update and reused after that, so repeated updates change one
     * dialog instead of stacking new ones.
     */
    private AlbumDownloadDialog mDownloadDialog;//下载相机文件dialog
    private AlbumPresenterOneX mAlbumPresenter;
    private int mCurrentPosition;
    // 记录当前选择的tab对应view页
    private TabLayout.Tab mSelectedTab;
    // 选择模式底部栏
    private FrameLayout mFlSelectBottomBar;
    // 选择模式顶部栏
    private FrameLayout mFlSelectHeaderBar;

    /**
     * Convenience overload that passes null for both the album location and the album type and
     * forwards every other argument unchanged.
     */
    public static AlbumFragment newInstance(AlbumModule module,
                                            List<IWork> selectedWorks,
                                            int maxSelectedSize,
                                            int selectMode,
                                            boolean isShowSelectedIndex,
                                            List<IAlbumDependency.AlbumType> albumTypeList,
                                            IAlbumApi.IAlbumSelectedCallback selectedCallback) {
        return newInstance(module, null, null,
                selectedWorks, maxSelectedSize, selectMode, isShowSelectedIndex,
                albumTypeList, selectedCallback);
    }


    /**
     * Chooses the presenter from the module. Album gets a normal presenter seeded with location
     * and type. AlbumSelect gets a select presenter seeded with the preselected works and the
     * result callback.
     */
    public static AlbumFragment newInstance(AlbumModule module,
                                            IAlbumDependency.AlbumLocation albumLocation,
                                            IAlbumDependency.AlbumType albumType,
                                            List<IWork> selectedWorks,
                                            int maxSelectedSize,
                                            int selectMode,
                                            boolean isShowSelectedIndex,
                                            List<IAlbumDependency.AlbumType> albumTypeList,
                                            IAlbumApi.IAlbumSelectedCallback selectedCallback) {

        AlbumFragment albumFragment = new AlbumFragment();
        AlbumPresenterOneX albumPresenterOneX = null;
        switch (module) {
            case Album:
                // The fragment is passed twice, once as the presenter's view and once as its
                // refresh callback (onWorkUpdated, onSampleUpdated, onRefreshResult).
                albumPresenterOneX = new AlbumNormalPresenterOneX(albumFragment,
                        albumLocation, albumType, isShowSelectedIndex, maxSelectedSize, selectMode, albumTypeList, albumFragment);
                break;

            case AlbumSelect:
                albumPresenterOneX = new AlbumSelectPresenterOneX(albumFragment,
                        selectedWorks, isShowSelectedIndex, maxSelectedSize, selectMode, albumTypeList, selectedCallback, albumFragment);
                break;

            default:
                sLogger.d("album dose not include this model: " + module);
                break;
        }
        // The presenter has to be set before the fragment builds its view, because onCreateView
        // calls start and onDestroyView calls destroy on it.
        albumFragment.setPresenter(albumPresenterOneX);
        return albumFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_album, container, false);
        mFlHeaderContainer = (FrameLayout) view.findViewById(R.id.album_fragment_fl_header_container);
        mRgAlbumLocation = (RadioGroup) view.findViewById(R.id.album_fragment_radio_group_container);
        mRbPhoneAlbum = (RadioButton) view.findViewById(R.id.album_fragment_rb_phone_album);
        mRbCameraAlbum = (RadioButton) view.findViewById(R.id.album_fragment_rb_camera_album);
        mMoreOption = (ImageView) view.findViewById(R.id.album_fragment_iv_more_select);
        mIvWifiConnect = (ImageView) view.findViewById(R.id.album_fragment_iv_wifi_connect);
        mTabLayoutTabs = (TabLayout) view.findViewById(R.id.album_fragment_tab_layout_tabs);
        mVpContainer = (ViewPager) view.findViewById(R.id.album_fragment_vp_container);
        mTvAllSelect = (TextView) view.findViewById(R.id.album_fragment_tv_all_select);
        mTvHasSelect = (TextView) view.findViewById(R.id.album_fragment_tv_has_select);
        mTvCancel = (TextView) view.findViewById(R.id.album_fragment_tv_cancel);
        mIvShare = (ImageView) view.findViewById(R.id.album_fragment_iv_share);
        mLlDownload = (LinearLayout) view.findViewById(R.id.album_fragment_ll_download);
        mTvDownload = (TextView) view.findViewById(R.id.album_fragment_tv_download);
        mIvDelete = (ImageView) view.findViewById(R.id.album_fragment_iv_delete);
        mFlSelectHeaderBar = (FrameLayout) view.findViewById(R.id.album_fragment_fl_select_header_bar);
        mFlSelectBottomBar = (FrameLayout) view.findViewById(R.id.album_fragment_fl_select_bottom_bar);
        mIvSelectCancel = (ImageView) view.findViewById(R.id.album_fragment_iv_select_cancel);
        mTvSelectFinish = (TextView) view.findViewById(R.id.album_fragment_tv_select_finish);

        // Texts and click handlers are set up before start, so they are in place before the
        // presenter begins calling back into the view.
        initUI();
        mAlbumPresenter.start();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Select mode is switched off while the presenter is still alive, and only then does
        // destroy release it.
        mAlbumPresenter.setSelectedMode(false);
        mAlbumPresenter.destroy();
        super.onDestroyView();
    }

    /**
     * Back-key hook for the host: it returns true when the press was used up by leaving select
     * mode, so the caller should skip its default back handling. Outside select mode it changes
     * nothing and returns false.
     */
    public boolean isBackCancelSelectMode() {
        if (mAlbumPresenter.isSelectedMode()) {
            mAlbumPresenter.setSelectedMode(false);
            return true;
        }
        return false;
    }

    /**
     * Sets localised texts and starts with the phone album checked. initView later overrides this
     * with the presenter's default location.
     */
    private void initUI() {
        mRbPhoneAlbum.setText(FrameworksStringUtils.getInstance().getString(R.string.album_phone_album));
        mRbPhoneAlbum.setChecked(true);
        mRbCameraAlbum.setText(FrameworksStringUtils.getInstance().getString(R.string.album_camera_album));
        mRbCameraAlbum.setChecked(false);
        mTvAllSelect.setText(FrameworksStringUtils.getInstance().getString(R.string.album_header_bar_all_select));
        mTvCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.album_header_bar_cancel));
        mTvDownload.setText(FrameworksStringUtils.getInstance().getString(R.string.album_bottom_bar_app_download));
        mTvSelectFinish.setText(FrameworksStringUtils.getInstance().getString(R.string.album_header_select_finish));

        // Cancel in the select header leaves select mode and also drops every selected work, so
        // the next selection starts empty.
        mTvCancel.setOnClickListener(v -> {
            mAlbumPresenter.setSelectedMode(false);
            mAlbumPresenter.clearAllSelectedWorks();
        });
        // Select-all acts only on the fragment behind the current tab, so works under the other
        // album types stay as they are.
        mTvAllSelect.setOnClickListener(v -> {
            getFragmentByTab(mSelectedTab).allSelect();
            AlbumUmengAnalytics.countSelectPagAll();
        });
        // The analytics count takes the selection as it is before the download starts.
        mLlDownload.setOnClickListener(v -> {
            AlbumUmengAnalytics.countAlbumPageSaveToLocal(mAlbumPresenter.getSelectedWorkList());
            getNormalOperation().clickDownload();
        });
        // Share, download and delete go through getNormalOperation, which returns the presenter
        // only when it implements AlbumNormalOperation.
        mIvShare.setOnClickListener(v -> getNormalOperation().share(mAlbumPresenter.getSelectedWorkList()));
        mIvDelete.setOnClickListener(v -> getNormalOperation().clickDelete());
        // The more-option icon is the entry point into select mode in the normal album.
        mMoreOption.setOnClickListener(v -> {
            mAlbumPresenter.setSelectedMode(true);
            AlbumUmengAnalytics.countAlbumPageSelect();
        });
        // Cancel and finish in select-module mode go through getSelectOperation, which returns the
        // presenter only when it implements AlbumSelectOperation.
        mIvSelectCancel.setOnClickListener(v -> {
            getSelectOperation().cancelSelect();
        });
        mTvSelectFinish.setOnClickListener(v -> {
            getSelectOperation().finishSelect();
        });
        // Asks the album dependency to connect the camera, passing the host cast to
        // FrameworksActivity.
        mIvWifiConnect.setOnClickListener(v -> {
            Album.getInstance().getDependency().tryConnectCamera((FrameworksActivity) getActivity());
        });
    }

    /**
     * Builds the delete text from one part per non-zero count, in the order photo, video, bullet
     * time. For example, 3 photos, 0 videos and 1 bullet time give the photo part followed by the
     * bullet-time part. otherFileName is added through the outer description string. The title
     * count is the presenter's selected-list size, not the sum of the three counts.
     */
    @Override
    public void showDeleteFilesDialog(int photoCount, int videoCount, int bulletTime, String otherFileName) {
        StringBuilder workDescriptionText = new StringBuilder();
        if (photoCount != 0) {
            workDescriptionText.append(FrameworksStringUtils.getInstance().getString(R.string.album_delete_description_photo, photoCount));
        }
        if (videoCount != 0) {
            workDescriptionText.append(FrameworksStringUtils.getInstance().getString(R.string.album_delete_description_video, videoCount));
        }
        if (bulletTime != 0) {
            workDescriptionText.append(FrameworksStringUtils.getInstance().getString(R.string.album_delete_description_bulletTime, bulletTime));
        }
        ConfirmDialog confirmDialog = new ConfirmDialog();
        // The checkbox offers the copy in the other location: camera files while viewing the phone
        // album, local files while viewing the camera album. The presenter decides whether the
        // checkbox is shown at all.
        confirmDialog.setIcon(R.drawable.dialog_ic_problem)
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.album_delete_title, mAlbumPresenter.getSelectedWorkList().size()))
                .setDescription(FrameworksStringUtils.getInstance().getString(R.string.album_delete_description,
                        workDescriptionText.toString(), otherFileName))
                .setCheckBoxVisible(mAlbumPresenter.isShowDeleteCheckbox(mRgAlbumLocation.getCheckedRadioButtonId() == mRbPhoneAlbum.getId()))
                .setCheckBoxChecked(false)
                .setCheckBoxText(mRgAlbumLocation.getCheckedRadioButtonId() == mRbPhoneAlbum.getId() ? R.string.album_delete_camera_work
                        : R.string.album_delete_local_work)
                .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        AlbumUmengAnalytics.countAlbumPageDelete(
                                mRbPhoneAlbum.isChecked(), mAlbumPresenter.getSelectedWorkList(), confirmDialog.isCheckBoxChecked());
                        // In both branches the flag for the location being viewed is fixed to true
                        // and the checkbox fills in the other one, matching the checkbox text
                        // chosen above.
                        if (mRgAlbumLocation.getCheckedRadioButtonId() == mRbPhoneAlbum.getId()) {
                            // 当前处于本地模式，删除本地文件，勾选时同时删除相机中的文件
                            getNormalOperation().delete(mAlbumPresenter.getSelectedWorkList(),
                                    true, confirmDialog.isCheckBoxChecked());
                        } else {
                            // 当前处于相机模式，删除相机中的文件，勾选时同时删除本地文件
                            getNormalOperation().delete(mAlbumPresenter.getSelectedWorkList(),
                                    confirmDialog.isCheckBoxChecked(), true);
                        }
                        // Select mode ends as soon as deletion is requested, whatever the delete
                        // call does next.
                        mAlbumPresenter.setSelectedMode(false);
                    }

                    @Override
                    public void onBtnSecondaryClicked() {

                    }
                })
                .show(getActivity().getSupportFragmentManager(), DIALOG_DELETE_FILES);
    }

    /**
     * Each call resets the description, the cancel callback and the progress; the float progress
     * is cut to an int, so 42.9 shows as 42. The dialog is shown only if it is not already
     * showing.
     */
    @Override
    public void updateCameraWorkDownloadingDialog(int worksSize, int downLoadingFileNumber, boolean isNoWork, float progress) {
        if (null == mDownloadDialog) {
            mDownloadDialog = new AlbumDownloadDialog(getActivity());
        }
        mDownloadDialog.setDescription(downLoadingFileNumber, worksSize, isNoWork)
                .setonCancelCallback(new AlbumDownloadDialog.IOnCancelCallback() {
                    @Override
                    public void onCancelCallback() {
                        // Cancelling the dialog stops the presenter's current download run.
                        mAlbumPresenter.stopDownloadWorks();
                    }
                }).setProgress((int) progress);
        if (!mDownloadDialog.isShowing()) {
            mDownloadDialog.show();
        }

        // A file counter past the total closes the dialog. For example, 4 against 3 works
        // dismisses it, while 3 against 3 keeps it open.
        if (downLoadingFileNumber > worksSize) {
            mDownloadDialog.dismiss();
        }
    }

    @Override
    public void dismissCameraWorkDownloadingDialog() {
        // Handles the case where no download dialog was ever created, as well as one that is
        // already hidden.
        if (null != mDownloadDialog && mDownloadDialog.isShowing()) {
            mDownloadDialog.dismiss();
        }
    }

    /**
     * Every child is notified, including pages that are off screen, so each keeps its selection
     * marks in step with the presenter.
     */
    @Override
    public void updateSelectedWorks() {
        for (int i = 0; i < mAlbumTypeFragmentList.size(); i++) {
            mAlbumTypeFragmentList.get(i).notifyUpdateSelectedWorks();
        }
    }

    /**
     * Builds the pages from the presenter's supported types. Each child gets the default location,
     * its type and the current select mode, with this fragment as both its action and selection
     * listener.
     */
    @Override
    public void initView() {
        List<IAlbumDependency.AlbumType> supportAlbumTypes = mAlbumPresenter.getSupportAlbumTypes();
        if (supportAlbumTypes.contains(IAlbumDependency.AlbumType.PHOTO)) {
            mAlbumTypeFragmentList.add(AlbumTypeFragment.newInstance(
                    mAlbumPresenter.getDefaultAlbumLocation(), IAlbumDependency.AlbumType.PHOTO,
                    mAlbumPresenter.isSelectedMode(), this, AlbumFragment.this));
        }
        if (supportAlbumTypes.contains(IAlbumDependency.AlbumType.VIDEO)) {
            mAlbumTypeFragmentList.add(AlbumTypeFragment.newInstance(
                    mAlbumPresenter.getDefaultAlbumLocation(), IAlbumDependency.AlbumType.VIDEO,
                    mAlbumPresenter.isSelectedMode(), this, AlbumFragment.this));
        }
        if (supportAlbumTypes.contains(IAlbumDependency.AlbumType.BULLET_TIME)) {
            mAlbumTypeFragmentList.add(AlbumTypeFragment.newInstance(
                    mAlbumPresenter.getDefaultAlbumLocation(), IAlbumDependency.AlbumType.BULLET_TIME,
                    mAlbumPresenter.isSelectedMode(), this, AlbumFragment.this));
        }

        // Keeps every page alive so the children never need rebuilding on swipe. For example, 3
        // supported types give a limit of 2.
        mVpContainer.setOffscreenPageLimit(supportAlbumTypes.size() - 1);
        // The adapter hands back the prebuilt instances instead of creating fragments. Titles are
        // null because the tabs show icons set below.
        mVpContainer.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                sLogger.d("ViewPager getItem: " + position);
                return mAlbumTypeFragmentList.get(position);
            }

            @Override
            public int getCount() {
                return mAlbumTypeFragmentList.size();
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return null;
            }
        });
        // mCurrentPosition is updated only through onPageSelected; scroll progress and state
        // changes are ignored.
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        mVpContainer.addOnPageChangeListener(pageChangeListener);
        // Called by hand because adding a listener does not report the page that is already
        // showing, which is 0 at this point.
        pageChangeListener.onPageSelected(0);
        // Creates one tab per adapter page, so it must run before any getTabAt call below.
        mTabLayoutTabs.setupWithViewPager(mVpContainer);
        // The default tab is found by the default type's index in the supported list. For example,
        // with [PHOTO, VIDEO] and default VIDEO, tab 1 is selected, and selecting it also moves
        // the ViewPager to that page.
        mSelectedTab = mTabLayoutTabs.getTabAt(
                mAlbumPresenter.getSupportAlbumTypes().indexOf(mAlbumPresenter.getDefaultAlbumType()));
        // Selected before the listener below is added, so the start-up selection does not trigger
        // onAlbumTypeChange or an analytics count.
        mSelectedTab.select();
        mTabLayoutTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // mSelectedTab is updated before the presenter is notified, so any work-list query
                // the presenter makes during onAlbumTypeChange already reads the new tab.
                mSelectedTab = tab;
                // 回调通知tab切换
                mAlbumPresenter.onAlbumTypeChange();
                // The tab tag holds the album type set further down; getFragmentByTab depends on
                // the same tag.
                AlbumUmengAnalytics.countAlbumPageSegment(mRbPhoneAlbum.isChecked(), (IAlbumDependency.AlbumType) tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                sLogger.d("TabLayout onTabUnselected: " + tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                sLogger.d("TabLayout onTabReselected: " + tab.getPosition());
            }
        });
        // Each supported type's tab gets its icon and an AlbumType tag. Without the tag,
        // getFragmentByTab finds no fragment for that tab.
        if (supportAlbumTypes.contains(IAlbumDependency.AlbumType.PHOTO)) {
            mTabLayoutTabs.getTabAt(supportAlbumTypes.indexOf(IAlbumDependency.AlbumType.PHOTO))
                    .setIcon(R.drawable.album_type_tab_photo_icon_selector)
                    .setTag(IAlbumDependency.AlbumType.PHOTO);
        }
        if (supportAlbumTypes.contains(IAlbumDependency.AlbumType.VIDEO)) {
            mTabLayoutTabs.getTabAt(supportAlbumTypes.indexOf(IAlbumDependency.AlbumType.VIDEO))
                    .setIcon(R.drawable.album_type_tab_video_icon_selector)
                    .setTag(IAlbumDependency.AlbumType.VIDEO);
        }
        if (supportAlbumTypes.contains(IAlbumDependency.AlbumType.BULLET_TIME)) {
            mTabLayoutTabs.getTabAt(supportAlbumTypes.indexOf(IAlbumDependency.AlbumType.BULLET_TIME))
                    .setIcon(R.drawable.album_type_tab_bullet_time_icon_selector)
                    .setTag(IAlbumDependency.AlbumType.BULLET_TIME);
        }
        // With only one album type there is nothing to switch between, so the tab strip is removed
        // from the layout.
        mTabLayoutTabs.setVisibility(supportAlbumTypes.size() > 1 ? View.VISIBLE : View.GONE);
        // For example, two types in normal mode give each child 52dp of top padding and 48dp of
        // bottom padding. One type in select-module mode gives 0 for both.
        for (int i = 0; i < mAlbumTypeFragmentList.size(); i++) {
            mAlbumTypeFragmentList.get(i).setContainerTopPadding(
                    supportAlbumTypes.size() > 1 ? FrameworksSystemUtils.dp2px(ALBUM_FRAGMENT_VP_CONTAINER_TOP_PADDING_DP) : 0);
            mAlbumTypeFragmentList.get(i).setContainerBottomPadding(
                    mAlbumPresenter.isNormalMode() ? FrameworksSystemUtils.dp2px(ALBUM_FRAGMENT_VP_CONTAINER_BOTTOM_PADDING_DP) : 0);
            mAlbumTypeFragmentList.get(i).setShowSelectedIndex(mAlbumPresenter.isShowSelectedIndex());
            mAlbumTypeFragmentList.get(i).setShowRawResource(mAlbumPresenter.isShowRawResource());
            mAlbumTypeFragmentList.get(i).setShowSampleWithoutDownload(mAlbumPresenter.isShowSampleWithoutDownload());
        }
        // Radio buttons are set to the default location before the change listener is attached, so
        // this initial state does not call changeAlbumLocation.
        mRbPhoneAlbum.setChecked(mAlbumPresenter.getDefaultAlbumLocation() == IAlbumDependency.AlbumLocation.PHONE);
        mRbCameraAlbum.setChecked(mAlbumPresenter.getDefaultAlbumLocation() == IAlbumDependency.AlbumLocation.CAMERA);
        mRgAlbumLocation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the phone button is treated as the camera location.
                mAlbumPresenter.changeAlbumLocation((checkedId == mRbPhoneAlbum.getId() ? IAlbumDependency.AlbumLocation.PHONE : IAlbumDependency.AlbumLocation.CAMERA));
                AlbumUmengAnalytics.countAlbumLocation((checkedId == mRbPhoneAlbum.getId() ? IAlbumDependency.AlbumLocation.PHONE : IAlbumDependency.AlbumLocation.CAMERA));
            }
        });
        // Only the fragment for the default type is asked to refresh here; the other pages are
        // left to load by their own means.
        mAlbumTypeFragmentList.get(mAlbumPresenter.getSupportAlbumTypes().indexOf(mAlbumPresenter.getDefaultAlbumType())).refreshData();
        // A presenter in select-module mode starts in select mode right away.
        if (mAlbumPresenter instanceof AlbumPresenterOneX.AlbumSelectOperation) {
            mAlbumPresenter.setSelectedMode(true);
        }
        // 根据相机状态设置wifi连接图标
        updateCameraStatusChangeUI(Album.getInstance().getDependency().isCameraReady());
    }

    /**
     * The host activity is cast to FrameworksActivity, so this fragment must be hosted by one.
     */
    @Override
    public void showToast(String message) {
        ((FrameworksActivity) getActivity()).showToast(new InstaToast().setInfoText(message));
    }

    /**
     * Returns only the works of the current tab's album type, not of every page.
     */
    @Override
    public List<IWork> getAllWorkList() {
        return getFragmentByTab(mSelectedTab).getAllWorkList();
    }

    /**
     * Reads the current child's selection, which can differ from the presenter's own
     * getSelectedWorkList used elsewhere in this class.
     */
    @Override
    public List<IWork> getSelectedWorkList() {
        return getFragmentByTab(mSelectedTab).getSelectedWorkList();
    }

    @Override
    public void updateTabSelectedUI() {
        updateSelectedUI();
    }

    /**
     * Each child gets the new location and reloads, so pages that are off screen are already
     * current when the user swipes to them.
     */
    @Override
    public void updateAlbumTypeFragmentAlbumLocation(IAlbumDependency.AlbumLocation albumLocation) {
        for (int i = 0; i < mAlbumTypeFragmentList.size(); i++) {
            mAlbumTypeFragmentList.get(i).setAlbumLocation(albumLocation);
            mAlbumTypeFragmentList.get(i).updateData();
        }
    }

    /**
     * Every child switches its select mode. Only in normal mode does entering or leaving select
     * mode also ask Album to enter or leave full screen; the select module never changes full
     * screen.
     */
    @Override
    public void updateSelectedModeUI() {
        for (int i = 0; i < mAlbumTypeFragmentList.size(); i++) {
            mAlbumTypeFragmentList.get(i).updateSelectMode(mAlbumPresenter.isSelectedMode());
        }
        if (!mAlbumPresenter.isSelectedMode()) {
            if (mAlbumPresenter.isNormalMode()) {
                Album.getInstance().notifyLeaveFullScreen(this);
            }
        } else {
            if (mAlbumPresenter.isNormalMode()) {
                Album.getInstance().notifyEnterFullScreen(AlbumFragment.this);
            }
        }
    }

    /**
     * Forwards the position to the current tab's fragment only.
     */
    @Override
    public void addSelectedDataItem(int position) {
        getFragmentByTab(mSelectedTab).addSelectedDataItem(position);
    }

    /**
     * Shows a single primary button, so the dialog can only be acknowledged.
     */
    @Override
    public void showPlayRawDialog() {
        new ConfirmDialog().setTitle(R.string.gallery_raw_photo_tip_title)
                .setDescription(R.string.gallery_view_raw_not_supported)
                .setIcon(R.drawable.dialog_ic_problem)
                .setPrimaryBtnVisible(true)
                .setSecondaryBtnVisible(false)
                .show(getActivity().getSupportFragmentManager(), "RAW_TIP");
    }

    /**
     * 根据tab返回对应的AlbumTypeFragment
     */
    private AlbumTypeFragment getFragmentByTab(TabLayout.Tab tab) {
        // Matches a child by the tab's AlbumType tag and returns the first match, or null if no
        // child has that type.
        for (int i = 0; i < mAlbumTypeFragmentList.size(); i++) {
            AlbumTypeFragment albumTypeFragment = mAlbumTypeFragmentList.get(i);
            IAlbumDependency.AlbumType albumType = (IAlbumDependency.AlbumType) tab.getTag();
            if (albumTypeFragment.getAlbumType() == albumType) {
                return albumTypeFragment;
            }
        }
        return null;
    }

    /**
     * In normal mode the plain header and the select bars swap visibility. In select-module mode
     * both select bars stay hidden.
     */
    @Override
    public void updateSelectedUI() {
        if (mAlbumPresenter.isNormalMode()) {
            // header部分
            mFlSelectHeaderBar.setVisibility(mAlbumPresenter.isSelectedMode() ? View.VISIBLE : View.GONE);
            mFlSelectBottomBar.setVisibility(mAlbumPresenter.isSelectedMode() ? View.VISIBLE : View.GONE);
            mFlHeaderContainer.setVisibility(mAlbumPresenter.isSelectedMode() ? View.GONE : View.VISIBLE);
            int allItemCount = getFragmentByTab(mSelectedTab).getAllWorkList().size();
            int selectedItemCount = getFragmentByTab(mSelectedTab).getSelectedWorkList().size();
            mTvAllSelect.setEnabled(allItemCount == 0 ? false : true);
            // The label reads "cancel all select" only when the list is non-empty, every item is
            // selected and select mode is on. For example, 5 of 5 selected switches it, while 0 of
            // 0 keeps "all select" on a disabled button.
            mTvAllSelect.setText((allItemCount == selectedItemCount
                    && mAlbumPresenter.isSelectedMode()
                    && allItemCount != 0)
                    ? FrameworksStringUtils.getInstance().getString(R.string.album_header_bar_cancel_all_select)
                    : FrameworksStringUtils.getInstance().getString(R.string.album_header_bar_all_select));
            // Sums the size of every selected work and marks whether any of them lacks a local
            // copy, which is the only case where the download button appears.
            if (mAlbumPresenter.isSelectedMode()) {
                long totalFileSize = 0;
                boolean isHasNetResource = false;
                for (int i = 0; i < mAlbumPresenter.getSelectedWorkList().size(); i++) {
                    if (!mAlbumPresenter.getSelectedWorkList().get(i).containLocalWork()) {
                        isHasNetResource = true;
                    }
                    totalFileSize += (mAlbumPresenter.getSelectedWorkList().get(i).getSize());
                }
                // Totals under 1 GB are shown with 0 decimals and larger totals with 2. For
                // example, 512 MB gives no decimals and 3 GB gives two.
                String workSize = FrameworksSystemUtils.getFormattedSize(totalFileSize,
                        FrameworksSystemUtils.convertStorageUnit(totalFileSize, FrameworksSystemUtils.StorageUnit.GB) < 1 ? 0 : 2);
                mTvHasSelect.setText(String.format(FrameworksStringUtils.getInstance().getString(R.string.album_header_bar_has_select),
                        mAlbumPresenter.getSelectedWorkList().size(), workSize));
                mLlDownload.setVisibility(isHasNetResource ? View.VISIBLE : View.GONE);
            }
            // Share and delete are enabled only while the presenter holds at least one selected
            // work.
            mIvShare.setEnabled(mAlbumPresenter.getSelectedWorkList().size() > 0 ? true : false);
            mIvDelete.setEnabled(mAlbumPresenter.getSelectedWorkList().size() > 0 ? true : false);
        } else {
            mFlSelectHeaderBar.setVisibility(View.GONE);
            mFlSelectBottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * Item clicks, long clicks and index clicks from the children are passed straight to the
     * presenter, which decides how to handle them.
     */
    @Override
    public void onItemClickListener(int position, IWork work) {
        mAlbumPresenter.clickItem(position, work);
    }

    @Override
    public void onItemLongClickListener(int position, IWork work) {
        mAlbumPresenter.longClickItem(position, work);
    }

    @Override
    public void onItemIndexClickListener(int position, IWork work) {
        mAlbumPresenter.clickIndexItem(position, work);
    }

    /**
     * A refresh started in a child is passed to the presenter; the result comes back through
     * onRefreshResult to every child.
     */
    @Override
    public void onAlbumBeginRefreshing() {
        mAlbumPresenter.refreshData();
    }

    @Override
    public void onScrollUpListener() {

    }

    @Override
    public void onScrollDownListener() {

    }

    /**
     * Wraps the single work in a one-element list and passes it with its seek times to
     * launchTrimPlayer. The result returns through onActivityResult.
     */
    @Override
    public void onItemTrimClickListener(int position, IWork work, long[] seekTime) {
        ArrayList<IWork> dataList = new ArrayList<>();
        dataList.add(work);
        mAlbumPresenter.launchTrimPlayer(dataList, seekTime, 301);
    }

    /**
     * Selection order is kept by the presenter, so the index comes from its list rather than from
     * the child.
     */
    @Override
    public int getDataItemSelectedIndex(IWork work) {
        return mAlbumPresenter.getSelectedWorkIndex(work);
    }

    /**
     * Selection changes reported by the children update the presenter's list, which is the one
     * used for delete, share and the header count.
     */
    @Override
    public void onDataItemSelected(List<IWork> data) {
        mAlbumPresenter.addSelectedWorks(data);
    }

    @Override
    public void onDataItemUnSelected(List<IWork> data) {
        mAlbumPresenter.removeSelectedWorks(data);
    }

    @Override
    public void onAllDataItemsUnSelected() {
        mAlbumPresenter.clearAllSelectedWorks();
    }

    /**
     * Lets the presenter reconcile its selection with a child's refreshed data for the given album
     * type.
     */
    @Override
    public void onDataUpdated(List<IWork> dataList, List<IWork> updateDataList, IAlbumDependency.AlbumType albumType) {
        mAlbumPresenter.updateSelectedWorkList(dataList, updateDataList, albumType);
    }

    /**
     * With one work, the text includes its size with 2 decimals and the wording depends on Wi-Fi.
     * With several works, a general text is used, also chosen by Wi-Fi.
     */
    @Override
    public void showSampleDownloadDialog(List<IWork> selectedWorks) {
        String descriptionContent = selectedWorks.size() == 1 ?
                FrameworksSystemUtils.isWifiNetWorkAvailable() ?
                        FrameworksStringUtils.getInstance().getString(R.string.album_download_sample_description,
                                FrameworksSystemUtils.getFormattedSize(selectedWorks.get(0).getSize(), 2)) :
                        FrameworksStringUtils.getInstance().getString(R.string.album_download_sample_description_without_wifi,
                                FrameworksSystemUtils.getFormattedSize(selectedWorks.get(0).getSize(), 2)) :
                FrameworksSystemUtils.isWifiNetWorkAvailable() ?
                        FrameworksStringUtils.getInstance().getString(R.string.album_download_samples_description) :
                        FrameworksStringUtils.getInstance().getString(R.string.album_download_samples_description_without_wifi);

        new ConfirmDialog()
                .setIcon(R.drawable.dialog_ic_problem)
                .setTitle(selectedWorks.size() == 1 ? R.string.album_download_sample_title : R.string.album_download_samples_title)
                .setDescription(descriptionContent)
                .setDescriptionCenter(true)
                .setBtnPrimaryText(R.string.album_download_sample_btn_confirm)
                .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        // Network access is checked again at confirm time. With neither Wi-Fi nor
                        // mobile data, an error toast is shown and no download starts.
                        if (!FrameworksSystemUtils.isWifiNetWorkAvailable() && !FrameworksSystemUtils.isMobileNetWorkAvailable(getActivity())) {
                            ((FrameworksActivity) getActivity()).showToast(new InstaToast()
                                    .setInfoText(R.string.network_error)
                                    .setType(InstaToast.Type.Error));
                            return;
                        }
                        // Downloads start only if the normal operation confirms there is enough
                        // storage for these samples; otherwise a warning toast is shown.
                        if (getNormalOperation().checkSamplesDownloadStorageEnabled(selectedWorks)) {
                            mAlbumPresenter.startDownloadWorks(selectedWorks);
                        } else {
                            ((FrameworksActivity) getActivity()).showToast(new InstaToast()
                                    .setInfoText(R.string.album_not_enough_storage_for_download_sample)
                                    .setType(InstaToast.Type.Warn));
                        }
                    }

                    @Override
                    public void onBtnSecondaryClicked() {

                    }
                })
                .show(getActivity().getSupportFragmentManager(), DIALOG_SAMPLE_DOWNLOAD);
    }

    /**
     * Work, sample and refresh notifications from the presenter are passed on to every child, not
     * only the visible one.
     */
    @Override
    public void onWorkUpdated() {
        sLogger.d("onWorkUpdated");
        for (int i = 0; i < mAlbumTypeFragmentList.size(); i++) {
            mAlbumTypeFragmentList.get(i).updateWorkData();
        }

    }

    @Override
    public void onSampleUpdated() {
        sLogger.d("onSampleUpdated");
        for (int i = 0; i < mAlbumTypeFragmentList.size(); i++) {
            mAlbumTypeFragmentList.get(i).updateSampleWorkData();
        }
    }

    @Override
    public void onRefreshResult() {
        sLogger.d("onRefreshResult");
        for (int i = 0; i < mAlbumTypeFragmentList.size(); i++) {
            mAlbumTypeFragmentList.get(i).updateRefreshResult();
        }
    }

    /**
     * The result is passed to the presenter after the framework's own handling, which is how the
     * trim player started above reports back.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        sLogger.d("onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        mAlbumPresenter.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called by newInstance before the fragment is attached; the presenter must not be replaced
     * after onCreateView has run.
     */
    @Override
    public void setPresenter(AlbumPresenterOneX presenter) {
        this.mAlbumPresenter = presenter;
    }

    /**
     * Selects the tab at the type's index in the supported list. Changing the selection fires
     * onTabSelected, which tells the presenter the type has changed; a null type is only logged.
     */
    @Override
    public void updateAlbumTypeUI(IAlbumDependency.AlbumType albumType) {
        if (albumType == null) {
            sLogger.e("albumType is null!");
            return;
        }
        switch (albumType) {
            case PHOTO:
                mTabLayoutTabs.getTabAt(mAlbumPresenter.getSupportAlbumTypes().indexOf(IAlbumDependency.AlbumType.PHOTO))
                        .select();
                break;
            case VIDEO:
                mTabLayoutTabs.getTabAt(mAlbumPresenter.getSupportAlbumTypes().indexOf(IAlbumDependency.AlbumType.VIDEO))
                        .select();
                break;
            case BULLET_TIME:
                mTabLayoutTabs.getTabAt(mAlbumPresenter.getSupportAlbumTypes().indexOf(IAlbumDependency.AlbumType.BULLET_TIME))
                        .select();
                break;
            default:
                sLogger.e("albumType does not match anyone defined!");
                break;
        }
    }

    /**
     * Checking a button changes the radio group, which fires its listener and so calls
     * changeAlbumLocation and the analytics count. A null location is only logged.
     */
    @Override
    public void updateAlbumLocationUI(IAlbumDependency.AlbumLocation albumLocation) {
        if (albumLocation == null) {
            sLogger.e("albumLocation is null!");
            return;
        }
        switch (albumLocation) {
            case PHONE:
                mRbPhoneAlbum.setChecked(true);
                break;
            case CAMERA:
                mRbCameraAlbum.setChecked(true);
                break;
            default:
                sLogger.e("albumLocation does not match anyone defined!");
                break;
        }
    }

    /**
     * Every child receives the trim range; each applies it only if it holds the work.
     */
    @Override
    public void updateTrimWork(IWork work, long startPosition, long endPosition) {
        for (int i = 0; i < mAlbumTypeFragmentList.size(); i++) {
            mAlbumTypeFragmentList.get(i).updateTrimWork(work, startPosition, endPosition);
        }
    }

    /**
     * Returns the trim data from the first child whose work list contains the work, or null if
     * none does.
     */
    @Override
    public long[] getTrimData(IWork work) {
        for (int i = 0; i < mAlbumTypeFragmentList.size(); i++) {
            if (mAlbumTypeFragmentList.get(i).getAllWorkList().contains(work)) {
                return mAlbumTypeFragmentList.get(i).getTrimData(work);
            }
        }
        return null;
    }

    @Override
    public void clearTrimData() {
        for (int i = 0; i < mAlbumTypeFragmentList.size(); i++) {
            mAlbumTypeFragmentList.get(i).clearTrimData();
        }
    }

    /**
     * Read straight from the radio group; it returns null when neither button is checked.
     */
    @Override
    public IAlbumDependency.AlbumLocation getCurrentAlbumLocation() {
        if (mRgAlbumLocation.getCheckedRadioButtonId() == mRbPhoneAlbum.getId()) {
            return IAlbumDependency.AlbumLocation.PHONE;
        } else if (mRgAlbumLocation.getCheckedRadioButtonId() == mRbCameraAlbum.getId()) {
            return IAlbumDependency.AlbumLocation.CAMERA;
        } else {
            return null;
        }
    }

    /**
     * Does nothing when no child was built for that album type.
     */
    @Override
    public void scrollToIdentifyWork(IAlbumDependency.AlbumType albumType, IWork work) {
        AlbumTypeFragment albumTypeFragment = getAlbumTypeFragment(albumType);
        if (albumTypeFragment == null) {
            return;
        }
        albumTypeFragment.scrollToIdentifyWork(work);
    }

    /**
     * Every child receives the same single selected work, whatever its album type.
     */
    @Override
    public void setSingleSelectedWork(IWork work) {
        for (int i = 0; i < mAlbumTypeFragmentList.size(); i++) {
            mAlbumTypeFragmentList.get(i).setAlbumSingleSelectedWork(work);
        }
    }

    /**
     * Only the icon changes here; whether it is shown at all is set by updateIvWifiConnectVisible.
     */
    @Override
    public void updateCameraStatusChangeUI(boolean isCameraConnected) {
        mIvWifiConnect.setImageResource(isCameraConnected ?
                R.drawable.album_wifi_connect_icon : R.drawable.album_wifi_disconnect_icon);
    }

    /**
     * Returns the fragment whose album type matches, or null when none is added for that type.
     */
    private AlbumTypeFragment getAlbumTypeFragment(IAlbumDependency.AlbumType albumType) {
        for (int i = 0; i < mAlbumTypeFragmentList.size(); i++) {
            if (mAlbumTypeFragmentList.get(i).getAlbumType() == albumType) {
                return mAlbumTypeFragmentList.get(i);
            }
        }
        return null;
    }

    /**
     * Passed to the host activity, which must be a FrameworksActivity.
     */
    @Override
    public void setScreenAlwaysWaked(boolean alwaysWaked) {
        ((FrameworksActivity) getActivity()).setScreenAlwaysWaked(alwaysWaked);
    }

    /**
     * The visibility toggles use GONE rather than INVISIBLE, so hidden controls take up no space
     * in the header layout.
     */
    @Override
    public void updateIvWifiConnectVisible(boolean needShow) {
        mIvWifiConnect.setVisibility(needShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateMoreOptionVisible(boolean needShow) {
        mMoreOption.setVisibility(needShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateIvSelectCancelVisible(boolean needShow) {
        mIvSelectCancel.setVisibility(needShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateTvSelectFinishVisible(boolean needShow) {
        mTvSelectFinish.setVisibility(needShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Chooses which presenter newInstance creates: the normal album or the selection flow.
     */
    public enum AlbumModule {
        Album, AlbumSelect
    }

    /**
     * 获取AlbumNormalOperation接口
     */
    private AlbumPresenterOneX.AlbumNormalOperation getNormalOperation() {
        // Returns null when the presenter does not implement AlbumNormalOperation.
        return mAlbumPresenter instanceof AlbumPresenterOneX.AlbumNormalOperation
                ? ((AlbumPresenterOneX.AlbumNormalOperation) mAlbumPresenter) : null;
    }

    /**
     * 获取AlbumSelectOperation接口
     */
    private AlbumPresenterOneX.AlbumSelectOperation getSelectOperation() {
        // Returns null when the presenter does not implement AlbumSelectOperation.
        return mAlbumPresenter instanceof AlbumPresenterOneX.AlbumSelectOperation
                ? ((AlbumPresenterOneX.AlbumSelectOperation) mAlbumPresenter) : null;
    }
}
