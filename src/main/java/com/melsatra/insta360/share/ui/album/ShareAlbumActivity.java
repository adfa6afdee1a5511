/*
 * Runs the album-sharing screen: the user assembles a list of works, reorders them by long-press
 * drag, picks music, types a title and sets the recommend and upload options, then creates a post
 * and shares its link. On start the work list comes from ShareManager, and works without a local
 * file are downloaded one at a time; once every work is local, the list goes to a
 * ShareAlbumController, which reports progress, errors and success through its listener. The share
 * button is enabled only when every element has reached Success status. Sharing runs through an
 * optional service-agreement dialog and a target popup, then createPost; two event ids tie the
 * create-post reply and the link-share result back to this screen. One element list object is
 * shared by the adapter, the controller and this activity.
 */
package com.melsatra.insta360.share.ui.album;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.asset.Gps;
import com.melsatra.insta360.frameworks.download.IWorkDownloadDelegate;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.manager.LocationManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.KeyboardUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.Share;
import com.melsatra.insta360.share.analytics.umeng.ShareUmengAnalytics;
import com.melsatra.insta360.share.event.ShareCreatePostEvent;
import com.melsatra.insta360.share.event.ShareResultEvent;
import com.melsatra.insta360.share.model.GpsInfo;
import com.melsatra.insta360.share.model.ServiceAgreement;
import com.melsatra.insta360.share.model.ShareManager;
import com.melsatra.insta360.share.model.album.ShareAlbumUtils;
import com.melsatra.insta360.share.model.album.ShareMusic;
import com.melsatra.insta360.share.model.network.result.CreatePostResultData;
import com.melsatra.insta360.share.model.network.result.struct.ApiSharePost;
import com.melsatra.insta360.share.model.network.result.struct.ApiShareWork;
import com.melsatra.insta360.share.model.target.ShareTarget;
import com.melsatra.insta360.share.ui.view.ShareAlbumScrollView;
import com.melsatra.insta360.share.util.ShareSystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 图集分享界面
 */
public class ShareAlbumActivity extends FrameworksActivity {

    private static final Logger sLogger = Logger.getLogger(ShareAlbumActivity.class);

    private View mRootView;
    /**
     * Pool of works loaded in onStart from ShareManager.getWorkList2 and handed to the reselect
     * flow in onAddMoreClicked alongside the current selection.
     */
    private List<IWork> mCategoryWorkList;
    /**
     * Created once in initData and handed to the adapter; it is only cleared and refilled, never
     * reassigned, so the adapter and the controller always hold the same list object as this
     * activity.
     */
    private List<ShareAlbumElement> mShareAlbumElementList;
    private ShareAlbumController mShareAlbumController;
    private ShareAlbumElementAdapter mShareAlbumElementAdapter;
    private EditText mTitleEditText;
    private CheckBox mRecommendCheckBox;
    private TextView mWordLimitTextView;
    private CheckBox mUploadToServerCheckBox;
    private RecyclerView mRecyclerView;
    private TextView mShareButton;
    private LinearLayout mMusicLayout;
    private TextView mMusicNameTextView;
    /**
     * Starts as ShareMusic.None and is replaced by the music picker's result; its name labels the
     * music row and its post index is sent as bgm.
     */
    private ShareMusic mShareMusic = ShareMusic.None;
    private TextView mUploadToServerTextView;
    private TextView mRecommendTextView;

    private static final int START_MUSIC = 2000;
    /**
     * -1 means no create-post request is pending; shareAlbum refuses to start another while it
     * holds a real id, and onShareCreatePostEvent resets it.
     */
    private int mCreatePostEventId = -1;
    private String mShareTargetId;
    /**
     * Id passed to shareLink; onShareResultEvent acts only on results carrying this id.
     */
    private int mShareEventId;

    private TextView mTitleTextView;
    private static final String TAG_BACK_DIALOG = "tag_back_dialog";
    private static final String TAG_DIALOG_VIEW_COMMUNITY = "tag_dialog_view_community";
    private static final String TAG_DOWNLOAD_CAMERA_WORK_FAIL = "tag_download_camera_work_fail";
    /**
     * Title length cap, applied by TitleTextWatcher and shown in the "n/15" counter.
     */
    private static final int TITLE_TEXT_MAX_NUMBER = 15;

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_share_album);
        // Registered for the activity's whole lifetime and unregistered in onDestroyByFrameworks,
        // so download callbacks can drive the sequential download loop.
        IWorkDownloadDelegate.getInstance().registerListener(mDownloadWorksListener);

        ((TextView) findViewById(R.id.share_album_post_title)).setHint(FrameworksStringUtils.getInstance().getString(R.string.default_album_text));
        ((TextView) findViewById(R.id.share_album_upload_server_pre_text)).setText(FrameworksStringUtils.getInstance().getString(R.string.upload_to_server_pre));
        ((TextView) findViewById(R.id.share_album_share_btn)).setText(FrameworksStringUtils.getInstance().getString(R.string.upload_all));
        ((TextView) findViewById(R.id.activity_share_album_tv2)).setText(FrameworksStringUtils.getInstance().getString(R.string.share_atlas_lv_title));
        ((TextView) findViewById(R.id.share_album_recommend_sub_text)).setText(FrameworksStringUtils.getInstance().getString(R.string.day_select_subfix));
        ((TextView) findViewById(R.id.share_album_upload_server_sub_text)).setText(FrameworksStringUtils.getInstance().getString(R.string.upload_to_server_subfix));
        ((TextView) findViewById(R.id.activity_share_album_tv1)).setText(FrameworksStringUtils.getInstance().getString(R.string.music));
        ((TextView) findViewById(R.id.share_album_recommend_pre_text)).setText(FrameworksStringUtils.getInstance().getString(R.string.day_select_pre));

        // Order matters: initUI creates the adapter that initData hands the list to, and updateUI
        // reads that list, so it must run after initData.
        initUI();
        initData();
        updateUI();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loads only when the list is empty, so coming back from the music picker or the reselect
        // screen keeps existing elements and their upload state instead of rebuilding them.
        if (mShareAlbumElementList.isEmpty()) {
            mCategoryWorkList = ShareManager.getInstance().getWorkList2();
            // getWorkList supplies the selected works; setAdapterData wraps each one in an
            // element, and downloadWorksIfNeeded then fetches any that are not stored locally.
            setAdapterData(ShareManager.getInstance().getWorkList());
            downloadWorksIfNeeded();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case START_MUSIC:
                if (resultCode == RESULT_OK) {
                    // Applied only on RESULT_OK, where the picker is expected to return the chosen
                    // music under "selected_music"; a cancelled pick keeps the previous choice.
                    mShareMusic = (ShareMusic) data.getSerializableExtra("selected_music");
                    updateUI();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Location updates run only while the screen is resumed; buildCreatePostParams reads the
        // current location and sends no share GPS when none is available.
        LocationManager.getInstance().registerLocation();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Checked on every focus gain, so the hint toast reappears each time the user returns
            // to the window while the camera AP is connected.
            if (ShareAlbumUtils.isCameraApConnect()) {
                showToast(new InstaToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.share_ap_connect_title)));
            }
        }
    }

    @Override
    protected void onPause() {
        LocationManager.getInstance().unregisterLocation();
        super.onPause();
    }

    @Override
    protected void onDestroyByFrameworks() {
        // Teardown mirrors setup: the work-valid listener and the download listener registered in
        // initData and onCreateByFrameworks are removed here.
        Share.getInstance().getShareDependency().unregisterWorkValidChangeListener(mWorkValidChangeListener);
        // The controller may already be destroyed and nulled by finish(); the null check keeps
        // destroy from running twice.
        if (mShareAlbumController != null) {
            mShareAlbumController.destroy();
            mShareAlbumController = null;
        }
        IWorkDownloadDelegate.getInstance().unregisterListener(mDownloadWorksListener);
        super.onDestroyByFrameworks();
    }

    @Override
    public void finish() {
        // Destroying the controller on finish stops its work before the activity is torn down;
        // nulling it makes the retry handler and downloadWorksIfNeeded skip it afterwards.
        if (mShareAlbumController != null) {
            mShareAlbumController.destroy();
            mShareAlbumController = null;
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; it asks for confirmation first.
        onBackClicked();
    }

    private void initUI() {

        mTitleTextView = findViewById(R.id.headerBar_title);
        HeaderBar headerBar = findViewById(R.id.share_album_header_bar);
        mRootView = findViewById(R.id.share_album_root);
        mTitleEditText = findViewById(R.id.share_album_post_title);
        mRecommendCheckBox = findViewById(R.id.share_album_recommend_checkbox);
        mWordLimitTextView = findViewById(R.id.share_album_title_word_limit);
        mRecommendTextView = findViewById(R.id.share_album_recommend_text);
        mUploadToServerCheckBox = findViewById(R.id.share_album_upload_server_checkbox);
        mUploadToServerTextView = findViewById(R.id.share_album_upload_server_text);
        mRecyclerView = findViewById(R.id.share_album_recyclerView);
        mShareButton = findViewById(R.id.share_album_share_btn);
        mMusicLayout = findViewById(R.id.share_album_music_layout);
        mMusicNameTextView = findViewById(R.id.share_album_music_name);

        headerBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.share_atlas));
        // Stays disabled until updateUI finds every element in Success status.
        mShareButton.setEnabled(false);

        // 日推
        mRecommendCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Recommend implies upload: checking it forces upload on, while unchecking upload
            // leaves recommend as it is.
            if (isChecked) {
                mUploadToServerCheckBox.setChecked(true);
            }
        });

        // 继续添加作品
        findViewById(R.id.share_album_add_works).setOnClickListener(v -> {
            onAddMoreClicked();
        });

        // 立即上传
        mShareButton.setOnClickListener(v -> {
            onShareClicked();
        });

        // 音乐
        mMusicLayout.setOnClickListener(v -> {
            ShareMusicActivity.launchActivityForResult(this, mShareMusic, START_MUSIC);
        });

        // 返回
        findViewById(R.id.headerBar_back).setOnClickListener(v -> {
            onBackPressed();
        });

        mTitleTextView.setOnClickListener(v -> {
            onBackPressed();
        });
        // Both boxes default to checked and are written back only in shareAlbum, so a blocked
        // attempt does not persist the current state.
        mUploadToServerCheckBox.setChecked(SharedPreferenceUtils.getBoolean("is_upload_to_server_checkbox_checked", true));
        mRecommendCheckBox.setChecked(SharedPreferenceUtils.getBoolean("recommend_checkbox", true));

        // 作品图集
        mShareAlbumElementAdapter = new ShareAlbumElementAdapter(mRecyclerView);
        mShareAlbumElementAdapter.setRetryClickListener(new ShareAlbumElementAdapter.IOnRetryClickListener() {
            @Override
            public void onRetryClick(ShareAlbumElement shareAlbumElement) {
                // Retry is ignored once the controller is gone; otherwise the controller restarts
                // that element and the list redraws to show its new state.
                if (mShareAlbumController != null) {
                    mShareAlbumController.retry(shareAlbumElement);
                    mShareAlbumElementAdapter.notifyDataSetChangedWrapper();
                }
            }
        });
        mRecyclerView.setAdapter(mShareAlbumElementAdapter);

        // The list itself never scrolls vertically; the enclosing ShareAlbumScrollView scrolls the
        // whole page.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mRecyclerView.setLayoutManager(linearLayoutManager);

        ((ShareAlbumScrollView) findViewById(R.id.share_album_scroll_view)).setOnScrollListener(new ShareAlbumScrollView.OnScrollListener() {
            @Override
            public void onScrollChanged() {
                // When the page scrolls, the row holding focus, such as a description being
                // edited, loses it.
                View focusView = linearLayoutManager.getFocusedChild();
                if (focusView != null) {
                    focusView.clearFocus();
                }
            }
        });

        // Enables long-press drag-to-reorder; the callback allows up/down drags only and no swipe.
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(new MyItemTouchHelperCallback());
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);

        // 标题
        mWordLimitTextView.setText(String.format("%d/%d", 0, TITLE_TEXT_MAX_NUMBER));
        mTitleEditText.addTextChangedListener(new TitleTextWatcher());

        // 监听软键盘关闭
        mRootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A root height change larger than a third of the display counts as the keyboard
                // opening or closing. Example: display 1920 gives a threshold of 640; bottom
                // growing from 1100 to 1900 (800 > 640) is read as a close and redraws the list.
                // Zero heights, as on the first layout, are skipped.
                int mMaxDistance = getWindowManager().getDefaultDisplay().getHeight() / 3;
                int mRootViewHeight = bottom;
                int mOldRootViewHeight = oldBottom;
                if (mOldRootViewHeight != 0 && mRootViewHeight != 0 && (mOldRootViewHeight - mRootViewHeight) > mMaxDistance) {
                    // 软键盘弹出
                } else {
                    if (mOldRootViewHeight != 0 && mRootViewHeight != 0 && (mRootViewHeight - mOldRootViewHeight) > mMaxDistance) {
                        // 软键盘关闭
                        mShareAlbumElementAdapter.notifyDataSetChangedWrapper();
                    }
                }
            }
        });

        initExplanation();
    }

    private void initData() {
        // The listener keeps the list current: errors redraw it and toast the error code, progress
        // and thumbnail events only redraw, and a work's success runs updateUI so the success
        // count and button state update.
        mShareAlbumController = new ShareAlbumController();
        mShareAlbumController.setShareAlbumListener(new ShareAlbumController.IShareAlbumListener() {

            @Override
            public void onShareElementError(ShareAlbumElement shareAlbumElement, int errorCode) {
                mShareAlbumElementAdapter.notifyDataSetChangedWrapper();
                showToast(new InstaToast().setType(InstaToast.Type.Error).setInfoText("Error").setErrorCode(errorCode));
            }

            @Override
            public void onNotifyProgress(ShareAlbumElement shareAlbumElement) {
                mShareAlbumElementAdapter.notifyDataSetChangedWrapper();
            }

            @Override
            public void onWorkThumbnailExportSuccess(ShareAlbumElement shareAlbumElement) {
                mShareAlbumElementAdapter.notifyDataSetChangedWrapper();
            }

            @Override
            public void onWorkSuccess(ShareAlbumElement shareAlbumElement) {
                updateUI();
            }

        });
        mShareAlbumElementList = new ArrayList<>();
        // The adapter gets the empty list now; onStart fills this same object later.
        mShareAlbumElementAdapter.setData(mShareAlbumElementList);
        // Lets the screen close if one of its works becomes invalid; removed in
        // onDestroyByFrameworks.
        Share.getInstance().getShareDependency().registerWorkValidChangeListener(mWorkValidChangeListener);
    }

    private void updateUI() {
        // Counts elements in Success status for the button label and its enabled state.
        int successCount = 0;
        for (ShareAlbumElement element : mShareAlbumElementList) {
            if (element.mStatus == ShareAlbumElement.Status.Success) {
                successCount++;
            }
        }

        mShareButton.setText(FrameworksStringUtils.getInstance().getString(R.string.upload_all, successCount, mShareAlbumElementList.size()));
        // Sharing is allowed only when every element succeeded. Example: 3 of 4 done shows 3 and 4
        // in the label and stays disabled; with an empty list 0 equals 0, so the button is
        // enabled.
        mShareButton.setEnabled(successCount == mShareAlbumElementList.size());
        mMusicNameTextView.setText(mShareMusic.getName());
        mShareAlbumElementAdapter.notifyDataSetChangedWrapper();
    }

    private void onAddMoreClicked() {
        // Sends the current works, in on-screen order, as the starting selection for reselection.
        ArrayList<IWork> userSelectedLocalWorks = new ArrayList<>();

        for (ShareAlbumElement element : mShareAlbumElementList) {
            userSelectedLocalWorks.add(element.mWork);
        }

        Share.getInstance().getShareDependency().shareAlbumReselectWorks(this, userSelectedLocalWorks, mCategoryWorkList, new IShareDependency.IShareAlbumReselectWorksCallBack() {
            @Override
            public void onSuccess(List<IWork> successUserSelectedLocalWorks) {
                // The new selection is stored in ShareManager as well, then the elements are
                // rebuilt and any missing local files are downloaded; cancelling leaves everything
                // unchanged.
                ShareManager.getInstance().setWorkList(successUserSelectedLocalWorks);
                setAdapterData(successUserSelectedLocalWorks);
                downloadWorksIfNeeded();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void onShareClicked() {
        // Analytics records the music name and whether a title was typed before any check, so
        // blocked attempts are counted too.
        ShareUmengAnalytics.countShareAlbumShare(mShareMusic.getName(), !mTitleEditText.getText().toString().equals(""));
        KeyboardUtils.hideKeyboard(this);
        // Upload is required; with it unchecked, only a hint toast is shown.
        if (!mUploadToServerCheckBox.isChecked()) {
            showToast(new InstaToast().setInfoText(R.string.check_upload));
            return;
        }
        // When the agreement has changed, only its confirm button continues to shareAlbum; cancel
        // and back abandon this attempt.
        if (ServiceAgreement.isServiceAgreementUpdated()) {
            ServiceAgreement.showServiceAgreementDialog(this, Share.getInstance().getShareDependency().getCameraSerial(), new ServiceAgreement.OnServiceAgreementClickListener() {

                @Override
                public void onConfirmClick() {
                    shareAlbum();
                }

                @Override
                public void onCancelClick() {
                }

                @Override
                public void onBackClick() {
                }

            });
        } else {
            shareAlbum();
        }
    }

    private void shareAlbum() {
        // Blocks a second post while a create-post reply is still pending.
        if (mCreatePostEventId != -1) {
            return;
        }

        SharedPreferenceUtils.setBoolean("is_upload_to_server_checkbox_checked", mUploadToServerCheckBox.isChecked());
        SharedPreferenceUtils.setBoolean("recommend_checkbox", mRecommendCheckBox.isChecked());

        ShareManager.getInstance().showSharePopupWindow(ShareAlbumActivity.this, IShareApi.ShareTargetType.ALBUM, null, new IShareApi.IOnShareTargetSelectListener() {
            @Override
            public void onShareTargetSelected(String targetId, String targetName) {
                mShareTargetId = targetId;
                // Sharing to "community" needs a logged-in user; without one, the login screen
                // opens and no post is created, so the user must press share again.
                if (Share.getInstance().getShareDependency().isLoginUserNull() && mShareTargetId.equals("community")) {
                    Share.getInstance().getShareDependency().startUserLogin(ShareAlbumActivity.this);
                } else {
                    ApiSharePost sharePara = buildCreatePostParams(ShareManager.getInstance().getShareTargetById(mShareTargetId));
                    sLogger.d("create post share params: " + sharePara.toString());
                    // The id is stored before createPost so that onShareCreatePostEvent can match
                    // the reply to this request.
                    mCreatePostEventId = FrameworksApplication.getInstance().getEventId();
                    ShareManager.getInstance().createPost(mCreatePostEventId, sharePara);
                }
            }
        });
    }

    private void onBackClicked() {
        new ConfirmDialog()
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.exit_atlas_share))
                .setIcon(R.drawable.dialog_ic_problem)
                .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {

                    @Override
                    public void onBtnPrimaryClicked() {
                        // Only the primary button leaves; the secondary button does nothing here.
                        finish();
                    }

                    @Override
                    public void onBtnSecondaryClicked() {

                    }

                }).show(getSupportFragmentManager(), TAG_BACK_DIALOG);
    }

    /**
     * Rebuilds the element list in the order of the given works. An existing element is reused
     * when its mWork is the same instance (==), which keeps its upload state; new works get fresh
     * elements, and elements for works no longer listed are dropped.
     */
    private void setAdapterData(List<IWork> list) {
        List<ShareAlbumElement> newShareAlbumElementList = new ArrayList<>();

        for (IWork iWork : list) {
            ShareAlbumElement found = null;
            for (ShareAlbumElement shareAlbumElement : mShareAlbumElementList) {
                if (shareAlbumElement.mWork == iWork) {
                    found = shareAlbumElement;
                }
            }
            if (found == null) {
                found = new ShareAlbumElement(iWork);
            }
            newShareAlbumElementList.add(found);
        }
        // Refilled in place rather than replaced, so the adapter and controller references stay
        // valid.
        mShareAlbumElementList.clear();
        mShareAlbumElementList.addAll(newShareAlbumElementList);
        mShareAlbumElementAdapter.notifyDataSetChanged();
        updateUI();
    }

    /**
     * Downloads at most one work per call: it starts the first missing one and returns, and the
     * download listener's onNext calls back here to continue. Only when every work has a local
     * file does the controller receive the list.
     */
    private void downloadWorksIfNeeded() {
        // 检查是否所有的 work 都有本地文件
        for (ShareAlbumElement shareAlbumElement : mShareAlbumElementList) {
            if (!shareAlbumElement.mWork.containLocalWork()) {
                // 有的没有，下载
                showLoading();
                IWorkDownloadDelegate.DownloadConfig downloadConfig = new IWorkDownloadDelegate.DownloadConfig.Builder()
                        .setPriority(1)
                        .build();
                IWorkDownloadDelegate.getInstance().startDownloadWork(shareAlbumElement.mWork, downloadConfig);
                return;
            }
        }
        // Reached after finish() has destroyed the controller; there is nothing left to hand the
        // list to.
        if (mShareAlbumController == null) {
            return;
        }
        mShareAlbumController.setShareAlbumElementList(mShareAlbumElementList);
    }

    /**
     * Builds the create-post request. Items follow the current list order, so the drag order
     * becomes the post order. Identifier, MD5 and storage name are read from each element, and GPS
     * is sent only when the work has one.
     */
    private ApiSharePost buildCreatePostParams(ShareTarget shareTarget) {
        ArrayList<ApiShareWork> itemList = new ArrayList<>();
        for (ShareAlbumElement element : mShareAlbumElementList) {
            Gps assetGps = element.mWork.getGps();
            GpsInfo gpsInfo;
            if (assetGps == null) {
                gpsInfo = null;
            } else {
                // GpsInfo takes altitude, longitude and latitude in that order.
                gpsInfo = new GpsInfo(assetGps.getAltitude(), assetGps.getLongitude(), assetGps.getLatitude());
            }
            ApiShareWork item = new ApiShareWork();
            item.type = "photo";
            item.identifier = element.mIdentifier;
            item.md5 = element.mMd5;
            item.device_type = FrameworksApplication.getInstance().getFrameworksConfig().getAppNameForRequest();
            item.device_serial = element.mWork.getSerial();
            item.gps = gpsInfo;
            item.storage = element.mUploadStorage.storageName;
            item.capture_time = element.mWork.getCreationTime();

            // Size comes from the target path of the element's second share item; File.length
            // returns 0 when no file exists there, and the value is cast to int.
            File shareAlbumFile = new File(element.mShareItemAlbumsList.get(1).getShareItemParams().mTargetPath);
            item.size = (int) (shareAlbumFile).length();

            item.duration = 0;
            item.description = element.getDescription();
            itemList.add(item);
        }

        ApiSharePost sharePara = new ApiSharePost();
        sharePara.share_source = FrameworksApplication.getInstance().getFrameworksConfig().getAppNameForRequest();
        // Public visibility follows the recommend checkbox; the title may be an empty string.
        sharePara.isPublic = mRecommendCheckBox.isChecked();
        sharePara.title = mTitleEditText.getText().toString();
        sharePara.platform = shareTarget.getName();
        sharePara.bgm = mShareMusic.getPostIndex();
        // activity and cover_flag are fixed at -1 and 0 for every album post.
        sharePara.activity = -1;
        Location location = LocationManager.getInstance().getCurrentLocation();
        // Share GPS is the device location at post time, or null if the location manager has none
        // yet.
        sharePara.share_gps = location != null ? new GpsInfo(location.getAltitude(), location.getLongitude(), location.getLatitude()) : null;
        sharePara.items = itemList;
        sharePara.cover_flag = 0;

        return sharePara;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareCreatePostEvent(ShareCreatePostEvent event) {
        // Replies to other requests are ignored; a matching reply clears the pending id whether it
        // succeeded or failed, so share can be pressed again.
        if (event.getEventId() != mCreatePostEventId) {
            return;
        }
        mCreatePostEventId = -1;
        if (event.getErrorCode() == 0) {
            sLogger.d("create post success");
            CreatePostResultData resultData = event.mCreatePostResultData;
            // The first element's local thumbnail becomes the link thumbnail, next to the remote
            // ball image and the post URL.
            ShareAlbumElement element = mShareAlbumElementList.get(0);
            IShareDependency.ShareLinkParams linkParams = new IShareDependency.ShareLinkParams();
            linkParams.mThumbnailPath = element.mThumbnailPath;
            linkParams.mThumbnailUrl = resultData.share.thumb.ball_image;
            linkParams.mUrl = resultData.share.url;
            // Title and text use the same value, built by getShareLinkTitle from the post's title
            // and title_en.
            linkParams.mTitle = ShareSystemUtils.getShareLinkTitle(resultData.share.title, resultData.share.title_en);
            linkParams.mText = ShareSystemUtils.getShareLinkTitle(resultData.share.title, resultData.share.title_en);
            // A fresh event id lets onShareResultEvent pick out this link share's result.
            mShareEventId = FrameworksApplication.getInstance().getEventId();
            ShareManager.getInstance().getShareTargetById(mShareTargetId).shareLink(mShareEventId, this, linkParams);
        } else {
            sLogger.d("create post fail, errorCode : " + event.getError());
            showToast(new InstaToast().setType(InstaToast.Type.Error).setInfoText("Error").setErrorCode(event.getErrorCode()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareResultEvent(ShareResultEvent event) {
        // Only a successful result for this share acts: community shares offer a view-community
        // dialog, other targets close the screen, and failures leave it open.
        if (mShareEventId == event.getEventId()) {
            if (event.getErrorCode() == 0) {
                if (mShareTargetId.equals("community")) {
                    showViewCommunityDialog();
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * Both buttons close the screen; the primary one first opens the user's home page, tagged with
     * this screen's name.
     */
    private void showViewCommunityDialog() {
        new ConfirmDialog().setIcon(R.drawable.dialog_ic_success).setTitle(FrameworksStringUtils.getInstance().getString(R.string.share_insta_community_success_title))
                .setBtnPrimaryText(FrameworksStringUtils.getInstance().getString(R.string.check))
                .setButtonSecondary(FrameworksStringUtils.getInstance().getString(R.string.sure))
                .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {

                    @Override
                    public void onBtnPrimaryClicked() {
                        Share.getInstance().getShareDependency().launchUserHomeActivity(ShareAlbumActivity.this, "ShareAlbumActivity");
                        finish();
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                        finish();
                    }

                }).show(getSupportFragmentManager(), TAG_DIALOG_VIEW_COMMUNITY);
    }

    /**
     * Appends a tappable explanation link to each option label; the span covers the whole appended
     * string, and the LinkMovementMethod is what makes span clicks register.
     */
    private void initExplanation() {
        // 上传至服务器
        String text1 = FrameworksStringUtils.getInstance().getString(R.string.upload_to_server_target);
        mUploadToServerTextView.setHighlightColor(getResources().getColor(R.color.white_a10));
        SpannableString ss1 = new SpannableString(text1);
        String link1 = Share.getInstance().getShareDependency().getWebLink(IShareDependency.WebLink.ABOUT_UPLOAD_TO_SERVER);
        ss1.setSpan(new MyClickableSpan(text1, link1), 0, text1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mUploadToServerTextView.append(ss1);
        mUploadToServerTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // 日常推荐
        String text2 = FrameworksStringUtils.getInstance().getString(R.string.day_select_target);
        mRecommendTextView.setHighlightColor(getResources().getColor(R.color.white_a10));
        SpannableString ss2 = new SpannableString(text2);
        String link2 = Share.getInstance().getShareDependency().getWebLink(IShareDependency.WebLink.ABOUT_DAILY_RECOMMEND);
        ss2.setSpan(new MyClickableSpan(text2, link2), 0, text2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mRecommendTextView.append(ss2);
        mRecommendTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Opens the given URL through the share dependency, passing the span text as the page title.
     */
    private class MyClickableSpan extends ClickableSpan {

        private String mTitle;
        private String mUrl;

        private MyClickableSpan(String title, String url) {
            mTitle = title;
            mUrl = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Sets its own grey, underlined style without calling super, so the default link
            // colour is never applied.
            ds.setColor(Color.parseColor("#FF4D4D4D"));
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(View widget) {
            Share.getInstance().getShareDependency().openWebLink(ShareAlbumActivity.this, mTitle, mUrl, true);
        }

    }

    /**
     * Supports vertical drag reordering only; the order is pushed to the controller once a drag
     * ends.
     */
    private class MyItemTouchHelperCallback extends ItemTouchHelper.Callback {

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Called for each step of a drag, so analytics counts every position change, not whole
            // drags.
            ShareUmengAnalytics.countShareAlbumSequence();
            // Swaps in the shared list first, so the adapter, the controller and
            // buildCreatePostParams all see the new order.
            Collections.swap(mShareAlbumElementList, viewHolder.getAdapterPosition(), target.getAdapterPosition());
            mShareAlbumElementAdapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            mShareAlbumElementAdapter.notifyDataSetChangedWrapper();
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Runs when the drag ends, handing the reordered list to the controller once instead
            // of on every step.
            mShareAlbumController.setShareAlbumElementList(mShareAlbumElementList);
        }

    }

    /**
     * Caps the title at TITLE_TEXT_MAX_NUMBER by removing the character just typed before the
     * cursor, then updates the counter.
     */
    private class TitleTextWatcher implements TextWatcher {

        private int mSelectionStart;
        private int mSelectionEnd;
        private CharSequence mText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Keeps the new text so afterTextChanged can check its length.
            mText = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            mSelectionStart = mTitleEditText.getSelectionStart();
            mSelectionEnd = mTitleEditText.getSelectionEnd();
            // Example: 15 characters with the cursor at the end, typing one more gives length 16
            // and cursor 16; delete(15, 16) restores 15 characters and the cursor moves to 15.
            // setText runs this watcher again, and that pass only refreshes the counter.
            if (mText.length() > TITLE_TEXT_MAX_NUMBER) {
                s.delete(mSelectionStart - 1, mSelectionEnd);
                int selection = mSelectionStart - 1;

                mTitleEditText.setText(s);
                mTitleEditText.setSelection(selection);
            }

            mWordLimitTextView.setText(String.format("%d/%d", s.toString().length(), TITLE_TEXT_MAX_NUMBER));
        }

    }

    /**
     * If a work shown here turns invalid, the screen closes, since the album can no longer be
     * posted as built. Works are matched by instance.
     */
    private IShareDependency.IWorkValidChangeListener mWorkValidChangeListener = new IShareDependency.IWorkValidChangeListener() {
        @Override
        public void onWorkValidChange(IWork work) {
            for (int i = 0; i < mShareAlbumElementList.size(); i++) {
                IWork iWork = mShareAlbumElementList.get(i).mWork;
                if (iWork == work && !iWork.isValid()) {
                    finish();
                    return;
                }
            }
        }
    };

    private IWorkDownloadDelegate.IDownloadWorksListener mDownloadWorksListener = new IWorkDownloadDelegate.IDownloadWorksListener() {
        @Override
        public void onProgress(IWork work, int type, int progress, long remainingTime, int source) {

        }

        // Handles each finished download for works in this list; downloads of other works are
        // ignored.
        @Override
        public void onNext(IWork work, int downloadCount, int totalCount, long size, int errorCode, String[] filePaths) {
            for (int i = 0; i < mShareAlbumElementList.size(); i++) {
                if (mShareAlbumElementList.get(i).mWork != work) {
                    continue;
                }
                // On success it continues with the next work that has no local file; on failure a
                // dialog offers to retry the loop or close the screen.
                if (errorCode == 0) {
                    hideLoading();
                    downloadWorksIfNeeded();
                } else {
                    hideLoading();
                    new ConfirmDialog().setIcon(R.drawable.dialog_ic_problem)
                            .setTitle(getString(R.string.download_camera_work_fail_title))
                            .setBtnPrimaryText(getString(R.string.retry))
                            .setSecondaryBtnVisible(true)
                            .setButtonSecondary(getString(R.string.download_camera_work_fail_close))
                            .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                                @Override
                                public void onBtnPrimaryClicked() {
                                    // 重试
                                    downloadWorksIfNeeded();
                                }

                                @Override
                                public void onBtnSecondaryClicked() {
                                    // 关闭
                                    finish();
                                }
                            }).show(getSupportFragmentManager(), TAG_DOWNLOAD_CAMERA_WORK_FAIL);
                }
            }
        }

        @Override
        public void onComplete(List<IWork> succeedList, List<IWork> failedList) {
        }
    };

}
