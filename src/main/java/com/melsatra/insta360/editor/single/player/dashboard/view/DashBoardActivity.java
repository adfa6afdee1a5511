/*
 * Full-screen screen where the user turns dashboard overlays on or off for one video work while
 * previewing it. launch passes only the work's serialized key; onCreateByFrameworks rebuilds the
 * work through WorkManager and wraps it in one EditableWork that the presenter and a
 * VideoPlayerObserver share. Playback starts once, on the first window focus, when the presenter
 * calls back play. The sure button saves and returns RESULT_OK, while close and back ask for
 * confirmation and return RESULT_CANCELED.
 */
package com.melsatra.insta360.editor.single.player.dashboard.view;

import com.melsatra.insta360.editor.single.EditorManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.editor.R;
import com.melsatra.insta360.editor.abseditor.EditableWork;
import com.melsatra.insta360.editor.abseditor.data.DefaultResourceEditor;
import com.melsatra.insta360.editor.single.player.dashboard.IDashBoardContract;
import com.melsatra.insta360.editor.single.player.dashboard.model.ItemData;
import com.melsatra.insta360.editor.single.player.dashboard.presenter.DashBoardPresenter;
import com.melsatra.insta360.editor.single.player.observers.VideoPlayerObserver;
import com.melsatra.insta360.editor.widget.FeatureConfig;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.work.WorkManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.player.listener.IBasePlayerViewListener;
import com.melsatra.insta360.frameworks.ui.player.listener.IVideoPlayerViewListener;
import com.melsatra.insta360.frameworks.ui.player.params.UnitSystem;
import com.melsatra.insta360.frameworks.ui.player.video.IPlayVideoParams;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.frameworks.ui.player.video.SimplePlayVideoParams;
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;

public class DashBoardActivity extends FrameworksActivity implements IDashBoardContract.IView, View.OnClickListener {
    private static final Logger sLogger = Logger.getLogger(DashBoardActivity.class);
    /**
     * Intent extra holding the work's serialized key, read back in onCreateByFrameworks to
     * recreate the work.
     */
    private static final String WORK_SERIALIZED_KEY = "work_serialized_key";

    private TextView mItemGroupTitle;
    private GridView mItemGroup;
    private ImageView mSureBtn;
    private ImageView mCloseBtn;
    private BaseAdapter mAdapter;
    private IDashBoardContract.IPresenter mPresenter;
    private TextView mDashBoardTitleView;
    private ImageView mPlayPauseBtn;
    private ImageView mUnitChangeBtn;
    private FrameLayout mPlayerContainer;
    private VideoPlayerView mPlayerView;
    /**
     * Stays true until the first focused window, so playback setup runs once even though focus
     * changes many times.
     */
    private boolean mIsInit = true;
    private VideoPlayerObserver mPlayerObserver;
    /**
     * The editable work shared with the presenter and observer; onClick reads the unit system back
     * from it after the presenter has changed it.
     */
    private EditableWork eWork;

    public static void launch(Activity activity, IWork work) {
        // Uses request code 0.
        launch(activity, work, 0);
    }

    /** For the older players: opens the dashboard of the work they are playing (EditorManager). */
    public static void launchForResult(Activity activity, int requestCode) {
        launch(activity, EditorManager.getInstance().getPlayingWork(), requestCode);
    }

    /**
     * backCode becomes the request code, so the caller's onActivityResult sees RESULT_OK after a
     * save or RESULT_CANCELED after a confirmed close.
     */
    public static void launch(Activity activity, IWork work, int backCode) {
        Intent intent = new Intent();
        intent.setClass(activity, DashBoardActivity.class);
        intent.putExtra(WORK_SERIALIZED_KEY, work.getSerializedKey());
        activity.startActivityForResult(intent, backCode);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_dash_board);
        String serializeKey = getIntent().getStringExtra(WORK_SERIALIZED_KEY);
        // The key must resolve through WorkManager, since the intent carries nothing else about
        // the work.
        IWork work = WorkManager.getInstance().createByKey(serializeKey);
        eWork = new EditableWork(work, new DefaultResourceEditor());
        mPresenter = new DashBoardPresenter(this, eWork);
        // start has to run before initView, because initView gives the adapter the array that
        // start fills.
        mPresenter.start();
        findViewByIds();
        initView();

        // Created after findViewByIds so the player view it subscribes with is already bound.
        mPlayerObserver = new VideoPlayerObserver();
        mPlayerObserver.subscribeWork(eWork, mPlayerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Full screen and keep-awake are turned on here and cleared in onPause, so they only hold
        // while the screen is in front.
        setFullScreen(true);
        setScreenAlwaysWaked(true);
    }

    @Override
    protected void onPause() {
        setFullScreen(false);
        setScreenAlwaysWaked(false);
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Clearing the flag before the call keeps later focus gains from restarting playback.
        if (mIsInit && hasFocus) {
            mIsInit = false;
            mPresenter.onFirstWindowFocused();
        }
    }

    @Override
    protected void onDestroyByFrameworks() {
        // Listeners are detached before unsubscribing so player callbacks stop reaching this
        // activity during teardown.
        if (mPlayerView != null) {
            mPlayerView.setBasePlayerViewListener(null);
            mPlayerView.setVideoPlayerViewListener(null);
        }
        mPlayerObserver.unSubscribe(true);
        super.onDestroyByFrameworks();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void play(IVideoParams o) {
        // Gestures are enabled, with vertical, horizontal and zoom support decided per work by
        // FeatureConfig; auto play after prepare is off and GPS info loading is on.
        if (mPlayerView != null) {
            FeatureConfig cfg = new FeatureConfig();
            IPlayVideoParams videoPlayerParams = new SimplePlayVideoParams();
            videoPlayerParams.setGestureEnabled(true);
            videoPlayerParams.setGestureVerticalEnabled(cfg.isGestureVerticalEnabled(eWork));
            videoPlayerParams.setGestureHorizontalEnabled(cfg.isGestureHorizontalEnabled(eWork));
            videoPlayerParams.setGestureZoomEnabled(!cfg.disableZoom(eWork));
            videoPlayerParams.setAutoPlayAfterPrepared(false);
            videoPlayerParams.setNeedLoadGpsInfo(true);
            mPlayerView.setParams(o, videoPlayerParams);
            mPlayerView.play();
            // A metric unit system shows the km/h icon; any other value shows the mph icon.
            mUnitChangeBtn.setImageResource(o.getDashBoardUnitSystem() == UnitSystem.METRIC ?
                    R.drawable.ic_dashboard_kmph_selector : R.drawable.ic_dashboard_mph_selector);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        if (v.getId() == R.id.dash_board_close) {
            onCloseBtnClick();
        } else if (v.getId() == R.id.dash_board_sure) {
            onSureBtnClick();
        } else if (v.getId() == R.id.dash_board_player_btn) {
            onPlayPauseBtnClick();
        } else if (v.getId() == R.id.dash_board_unit_btn) {
            mPresenter.onUnitBtnClick();
            // The icon is read back from the work after the presenter toggles it, so it shows the
            // new unit: metric shows km/h, otherwise mph.
            if (eWork.getDashboardSettings().getUnitSystem() == UnitSystem.METRIC) {
                ((ImageView) v).setImageResource(R.drawable.ic_dashboard_kmph_selector);
            } else {
                ((ImageView) v).setImageResource(R.drawable.ic_dashboard_mph_selector);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same confirmation dialog as the close button instead of leaving at
        // once.
        onCloseBtnClick();
    }

    @Override
    public void finish() {
        // Both the sure path and the confirmed close path end here, so the player's resources are
        // released on either exit.
        if (mPlayerView != null) {
            mPlayerView.destroyResources();
        }
        super.finish();
    }

    private void findViewByIds() {
        mItemGroupTitle = (TextView) findViewById(R.id.dash_board_item_group_title);
        mItemGroup = (GridView) findViewById(R.id.dash_board_item_group);
        mCloseBtn = (ImageView) findViewById(R.id.dash_board_close);
        mSureBtn = (ImageView) findViewById(R.id.dash_board_sure);
        mDashBoardTitleView = (TextView) findViewById(R.id.dash_board_title);
        mPlayPauseBtn = (ImageView) findViewById(R.id.dash_board_player_btn);
        mUnitChangeBtn = (ImageView) findViewById(R.id.dash_board_unit_btn);
        mPlayerContainer = (FrameLayout) findViewById(R.id.dash_board_player_container);
        mPlayerView = (VideoPlayerView) findViewById(R.id.dash_board_new_player_view);
    }

    private void initView() {
        // The adapter holds the presenter's own item array, so notifyDataSetChanged after
        // onItemClicked redraws the flipped selection.
        mAdapter = new ItemAdapter(this, mPresenter.getItems());
        mItemGroupTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.dash_board_item_all));
        mDashBoardTitleView.setText(FrameworksStringUtils.getInstance().getString(R.string.dash_board_page_title));
        mItemGroup.setAdapter(mAdapter);
        mItemGroup.setOnItemClickListener((parent, view, position, id) -> {
            mPresenter.onItemClicked(position);
            mAdapter.notifyDataSetChanged();
        });
        // All four buttons share onClick, which dispatches on the view id.
        mCloseBtn.setOnClickListener(this::onClick);
        mSureBtn.setOnClickListener(this::onClick);
        mPlayPauseBtn.setOnClickListener(this::onClick);
        mUnitChangeBtn.setOnClickListener(this::onClick);

        mPlayerView.setLifecycle(getLifecycle());
        mPlayerView.setBasePlayerViewListener(new IBasePlayerViewListener() {
            @Override
            public void onLoadingStatusChanged() {
                if (mPlayerView.isLoading()) {
                    // While the player loads, a loading dialog is shown whose callback finishes
                    // the activity.
                    showLoading(true, dialog -> finish());
                } else {
                    hideLoading();
                }
            }

            @Override
            public void onFail(int errorCode, String domain, String desc) {
                // Show play error
                InstaToast instaToast = new InstaToast();
                // The toast text carries the domain and description reported by the player, and
                // the error code goes with it.
                instaToast.setType(InstaToast.Type.Error)
                        .setInfoText("Play Failed, domain: " + domain + ", desc: " + desc)
                        .setErrorCode(errorCode);
                showToast(instaToast);
            }
        });
        mPlayerView.setVideoPlayerViewListener(new IVideoPlayerViewListener() {
            @Override
            public void onPlayStateChanged() {
                // The icon update is posted to the UI thread because it changes a view from a
                // player callback.
                runOnUiThread(() -> {
                    mPlayPauseBtn.setImageResource(mPlayerView.isPlaying() ?
                            R.drawable.ic_player_new_pause : R.drawable.ic_player_new_play);
                });
            }

            @Override
            public void onCalculateAntiShakeDataProgress(float progress) {
                // Progress is scaled by 100 and truncated to an int, so 0.375 becomes 37 in the
                // loading text.
                updateLoadingText(FrameworksStringUtils.getInstance().getString(R.string.loading_progress, (int) (progress * 100)));
            }
        });
    }

    private void onCloseBtnClick() {
        // Confirming sets RESULT_CANCELED and finishes without saving; the secondary button leaves
        // the screen open.
        new ConfirmDialog()
                .setBtnPrimaryText(FrameworksStringUtils.getInstance().getString(R.string.confirm))
                .setButtonSecondary(FrameworksStringUtils.getInstance().getString(R.string.cancel))
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.dash_board_close_dialog_desc))
                .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        setResult(RESULT_CANCELED);
                        finish();
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                    }
                }).show(getSupportFragmentManager(), "DIALOG_DASHBOARD_CONFIRM");
    }

    private void onSureBtnClick() {
        // Edits are saved before the result is set and the activity finishes, so the caller sees
        // RESULT_OK only after saving.
        mPresenter.saveDashBoardRecord();
        setResult(RESULT_OK);
        finish();
    }

    private void onPlayPauseBtnClick() {
        if (mPlayerView == null) {
            return;
        }
        if (mPlayerView.isPlaying()) {
            mPlayerView.pause();
        } else {
            mPlayerView.resume();
        }
    }

    @Override
    public void setPresenter(IDashBoardContract.IPresenter presenter) {

    }

    /* *****************************
     *
     * Inner static class
     *
     * *************************** */

    private static class ItemAdapter extends BaseAdapter {
        /**
         * Grid adapter over the dashboard items; getItem returns null, so rows are addressed only
         * by position, which is also the item id.
         */
        private Context mContext;
        private ItemData[] mItemArray;

        public ItemAdapter(Context context, ItemData[] data) {
            mContext = context;
            mItemArray = data;
        }

        @Override
        public int getCount() {
            // A null array gives an empty grid.
            return mItemArray == null ? 0 : mItemArray.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled row is reused, and a new row is inflated only when none is given.
            if (convertView == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.view_dash_board_item, parent, false);
            }
            bindView(view, position);
            return view;
        }

        private void bindView(View view, int position) {
            // Positions beyond the array and null slots leave the row as it is.
            if (mItemArray == null || mItemArray.length <= position) {
                return;
            }
            TextView title = view.findViewById(R.id.item_title);
            ImageView icon = view.findViewById(R.id.item_icon);

            ItemData itemData = mItemArray[position];
            if (itemData == null) {
                return;
            }
            title.setText(itemData.getItemTitle());
            // Title colour and icon are taken from the item on every bind, so a changed selection
            // appears after notifyDataSetChanged.
            title.setTextColor(mContext.getResources().getColor(itemData.getTextColor()));
            icon.setImageResource(itemData.getIconResId());
        }
    }
}
