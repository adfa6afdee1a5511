/*
 * Runs a full-screen editor that places up to five image stickers on the photo currently playing
 * in the editor, through an embedded ImagePlayerView. A bottom panel pairs a horizontal tab strip
 * with a paged grid of stickers; picking a tab jumps the pager, and swiping the pager moves the
 * tab highlight back. Player callbacks keep a frame view drawn around the selected sticker, and a
 * touch handle on that frame scales and rotates the sticker. Playback starts on the first window
 * focus rather than in onCreateByFrameworks, and finish() releases player resources on every exit
 * path.
 */
package com.melsatra.insta360.editor.single.player.sticker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melsatra.graphicpath.render.engine.Transform;
import com.melsatra.insta360.editor.Editor;
import com.melsatra.insta360.editor.R;
import com.melsatra.insta360.editor.single.EditorManager;
import com.melsatra.insta360.editor.single.player.newPlayer.RecordUtils;
import com.melsatra.insta360.editor.single.utils.EditorParamUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.player.image.IImageParams;
import com.melsatra.insta360.frameworks.ui.player.image.ImagePlayerView;
import com.melsatra.insta360.frameworks.ui.player.image.SimplePlayImageParams;
import com.melsatra.insta360.frameworks.ui.player.listener.IBasePlayerViewListener;
import com.melsatra.insta360.frameworks.ui.player.listener.IGestureListener;
import com.melsatra.insta360.frameworks.ui.player.listener.IStickerListener;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Callers start it with launchForResult and read the RESULT_CODE_* value on return; the sticker
 * catalogue lists at the bottom are plain field initializers, so they are filled in before
 * onCreateByFrameworks reads them.
 */
public class StickerActivity extends FrameworksActivity {

    /**
     * Fragment tag for the leave-without-saving confirmation shown from onBackPressed.
     */
    private static final String DIALOG_STICKER_QUIT = "dialog_sticker_quit";

    public static final String KEY_STICKERED_ID = "key_stickered_id";

    /**
     * Intent extra keys set by launchForResult; the four restore keys carry the view transform
     * that onWindowFocusChanged reads back.
     */
    private static final String KEY_REQUEST_CODE = "key_request_code";
    private static final String KEY_RESTORE_FOV = "key_restore_fov";
    private static final String KEY_RESTORE_DISTANCE = "key_restore_distance";
    private static final String KEY_RESTORE_YAW = "key_restore_yaw";
    private static final String KEY_RESTORE_PITCH = "key_restore_pitch";

    /**
     * Public grid dimensions for a sticker page, 2 rows by 4 columns, which is 8 cells per page.
     */
    public static final int STICKER_GRID_ROW_COUNT_IN_PAGE = 2;
    public static final int STICKER_GRID_COLUMN_COUNT_IN_PAGE = 4;
    /**
     * Caps how many stickers can be attached at once; replacing the selected sticker does not
     * count against it.
     */
    private static final int MAX_STICKER_NUMBER = 5;

    /**
     * Result codes handed back to the launching activity; this screen itself sets only the cancel
     * code, from the quit dialog.
     */
    public static final int RESULT_CODE_STICKER_SAVE_OK = 1004;
    public static final int RESULT_CODE_STICKER_SAVE_CANCEL = 1003;
    public static final int RESULT_CODE_STICKER_SAVE_FAILED = 1005;
    public static final int RESULT_CODE_STICKER_LOAD_FAILED = 1006;

    private TabAdapter mTabAdapter;
    private RecyclerView mTab;
    private LinearLayout mStickerLayout;
    private ImagePlayerView mPlayer;
    private LinearLayout mStickerPageIndicator;
    private ViewPager mStickerViewPager;
    private StickerAdapter mStickerAdapter;
    private ImageView mStickerSave;
    private FrameLayout mStickerFrameView;
    private FrameLayout mStickerPlayerContainer;
    private ImageView mStickerZoomRotation;
    private IWork mWork;
    /**
     * Stays true until the first window focus so that the player is configured and started exactly
     * once.
     */
    private boolean mIsInit = true;

    /**
     * Passes the request code both to startActivityForResult and as an extra; a null transform
     * adds no restore extras, so every angle later reads as 0f.
     */
    public static void launchForResult(Activity activity, Transform transform, int requestCode) {
        Intent intent = new Intent(activity, StickerActivity.class);
        intent.putExtra(StickerActivity.KEY_REQUEST_CODE, requestCode);
        if (transform != null) {
            intent.putExtra(StickerActivity.KEY_RESTORE_FOV, transform.getFov());
            intent.putExtra(StickerActivity.KEY_RESTORE_DISTANCE, transform.getDistance());
            intent.putExtra(StickerActivity.KEY_RESTORE_YAW, transform.getYaw());
            intent.putExtra(StickerActivity.KEY_RESTORE_PITCH, transform.getPitch());
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Inflates the layout, wires the buttons, creates the player and its listeners, then builds
     * the sticker pager and the tab strip; playback itself waits for onWindowFocusChanged.
     */
    @Override
    public void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);

        // mWork is read right after this and is dereferenced later without a null check when
        // parameters are built and when saving.
        setContentView(R.layout.activity_sticker);
        // The photo player sets the work it plays before launching this screen.
        mWork = EditorManager.getInstance().getPlayingWork();

        ((TextView) findViewById(R.id.sticker_title)).setText(FrameworksStringUtils.getInstance().getString(R.string.sticker_page_title));

        //view
        mStickerLayout = findViewById(R.id.sticker_layout);

        mTab = findViewById(R.id.sticker_tab_recyclerview);
        mStickerFrameView = findViewById(R.id.sticker_sticker_frame_view);
        mStickerPlayerContainer = findViewById(R.id.sticker_player_container);
        mStickerZoomRotation = findViewById(R.id.sticker_sticker_zoom_rotation);
        mStickerPageIndicator = findViewById(R.id.sticker_page_indicator);
        mStickerSave = findViewById(R.id.sticker_save);
        mStickerViewPager = findViewById(R.id.sticker_sticker_viewpager);

        // Header close button: hides the sticker panel, and passing -1 clears both the grid
        // selection and the tab highlight, the same state the tab listener sets for a negative
        // index.
        findViewById(R.id.sticker_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStickerLayout.setVisibility(View.GONE);

                // tab page sticker按钮
                mStickerAdapter.setSelected(-1, -1);
                mTabAdapter.setPosition(-1);

            }
        });

        // Removes the selected sticker from the player and hides its frame, because no sticker is
        // left to outline.
        findViewById(R.id.sticker_sticker_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer != null) {
                    mPlayer.removeSticker();
                    mStickerFrameView.setVisibility(View.GONE);
                }
            }
        });

        // Mirrors the selected sticker horizontally; the frame needs no update because its size
        // and position stay the same.
        findViewById(R.id.sticker_sticker_flip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer != null) {
                    mPlayer.setStickerHorizontalMirror();
                }
            }
        });

        // Routed through onBackPressed so the header back button gets the same unsaved-sticker
        // confirmation as the system back key.
        findViewById(R.id.sticker_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.sticker_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStickerSaveClicked();
            }
        });

        // The player is created in code and added to the container; tying it to the activity
        // lifecycle lets it follow pause and resume without calls from this class.
        mPlayer = new ImagePlayerView(this);
        mPlayer.setLifecycle(getLifecycle());
        mStickerPlayerContainer.addView(mPlayer);
        mPlayer.setBasePlayerViewListener(new IBasePlayerViewListener() {
            // Face detection is attempted only once loading is reported finished and the player no
            // longer says it is loading.
            @Override
            public void onLoadingFinish() {
                if (!mPlayer.isLoading()) {
                    mPlayer.tryFaceDetect();
                }
            }

            // Playback errors appear only as an error toast carrying the module, description and
            // code; the screen stays open.
            @Override
            public void onFail(int errorCode, String module, String description) {
                showToast(new InstaToast()
                        .setType(InstaToast.Type.Error)
                        .setInfoText("Play Failed, domain: " + module + ", desc: " + description)
                        .setErrorCode(errorCode));
            }
        });
        // Any touch-down on the player hides the sticker frame; returning true consumes the down
        // event so the rest of the gesture keeps coming to this listener.
        mPlayer.setGestureListener(new IGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mStickerFrameView.setVisibility(View.GONE);
                return true;
            }
        });
        // Every callback that changes the selected sticker's size, position, angle or rotation
        // funnels into updateStickerFrameView, so the frame always follows the sticker.
        mPlayer.setStickerListener(new IStickerListener() {
            @Override
            public void onFaceDetectTakeLicenseFinish(List<Integer> resIdList, boolean isSuccess) {
                // Shown only when a resource list came back and the license step failed; the Retry
                // action reattaches the same list by face, so one tap repeats the whole request.
                if (resIdList != null && !isSuccess) {
                    showToast(new InstaToast()
                            .setInfoText(R.string.face_take_license_fail)
                            .setOperationText(R.string.retry)
                            .setType(InstaToast.Type.Snackbar)
                            .setOnOperationClicked(new InstaToast.IOnOperationClickedListener() {
                                @Override
                                public void onOperationClicked() {
                                    mPlayer.attachStickerByFace(resIdList);
                                }
                            }));

                }
            }

            @Override
            public void onFaceDetectFinish(List<Integer> notFoundResIds, int failCount) {
                // The no-face toast requires both a non-null list of unplaced resources and a fail
                // count of zero or less.
                if (notFoundResIds != null && failCount <= 0) {
                    showToast(new InstaToast().setInfoText(R.string.face_no_result));
                }
            }

            @Override
            public void onStickerRectCalculated() {
                // This callback is posted to the UI thread and checks that the activity is still
                // alive before touching layout params, so a rect that arrives late after finish is
                // dropped; the other callbacks update the frame directly.
                runOnUiThread(() -> {
                    if (!isFinishing() && !isDestroyed()) {
                        updateStickerFrameView();
                    }
                });
            }

            @Override
            public void onStickerSelected() {
                updateStickerFrameView();
            }

            @Override
            public void onStickerCenterChanged() {
                updateStickerFrameView();
            }

            @Override
            public void onStickerAngleChanged() {
                updateStickerFrameView();
            }

            @Override
            public void onStickerRotationChanged() {
                updateStickerFrameView();
            }
        });

        // sticker
        mStickerAdapter = new StickerAdapter(mStickerAll);
        // Grid taps carry the page's resource list and the tapped index, so data.get(itemIndex) is
        // the sticker drawable id.
        mStickerAdapter.setOnItemClickListener(new GridAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int pageIndex, int itemIndex, List<Integer> data) {
                if (mPlayer != null) {
                    // With a sticker selected, the tap swaps its image in place, so the count is
                    // unchanged and no limit check is needed.
                    if (mPlayer.isHasCurrentSticker()) {
                        mPlayer.replaceSticker(data.get(itemIndex));
                    } else {
                        // Otherwise a new sticker is added only below MAX_STICKER_NUMBER; with
                        // five already placed, a sixth tap just shows the limit toast, formatted
                        // with 5.
                        if (mPlayer.getStickerNumber() >= MAX_STICKER_NUMBER) {
                            showToast(new InstaToast()
                                    .setType(InstaToast.Type.Info)
                                    .setInfoText(FrameworksStringUtils.getInstance().getString(R.string.sticker_max_limited, MAX_STICKER_NUMBER)));
                        } else {
                            mPlayer.attachSticker(data.get(itemIndex));
                        }
                    }
                }
            }
        });
        mStickerViewPager.setAdapter(mStickerAdapter);
        // Only onPageSelected does work; it rebuilds the page dots and syncs the tab highlight for
        // each page change.
        final ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // pageLocation[0] is the index of the dot to enable and pageLocation[1] is how
                // many dots to draw, so the dots always show the page within the current tab, not
                // within the whole pager.
                int[] pageLocation = mStickerAdapter.getPageLocationByPosition(position);
                mStickerPageIndicator.removeAllViews();
                // Dots are recreated from scratch on each selection; each is 6dp square with 4dp
                // on both sides, so neighbouring dots sit 8dp apart.
                for (int i = 0; i < pageLocation[1]; i++) {
                    ImageView indicator = new ImageView(StickerActivity.this);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(FrameworksSystemUtils.dp2px(6), FrameworksSystemUtils.dp2px(6));
                    lp.leftMargin = FrameworksSystemUtils.dp2px(4);
                    lp.rightMargin = lp.leftMargin;
                    indicator.setLayoutParams(lp);
                    indicator.setBackgroundResource(R.drawable.bg_sticker_page_indicator_dot);
                    // The enabled state picks the look from the dot background drawable, so
                    // exactly one dot stands out.
                    if (i == pageLocation[0]) {
                        indicator.setEnabled(true);
                    } else {
                        indicator.setEnabled(false);
                    }
                    mStickerPageIndicator.addView(indicator);
                }
                // Moves the tab highlight to the tab that owns this page, so swiping across a tab
                // boundary changes the active tab.
                mTabAdapter.setPosition(mStickerAdapter.getTabIndexByPositon(position));

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        mStickerViewPager.addOnPageChangeListener(onPageChangeListener);
        //tab
        mTab.setLayoutManager(new LinearLayoutManager(FrameworksApplication.getInstance(), RecyclerView.HORIZONTAL, false));
        // mStickerTab and mStickerAll are parallel lists of twelve entries, so tab index i names
        // catalogue i.
        mTabAdapter = new TabAdapter(mStickerTab);
        mTabAdapter.setOnItemClickListener(new TabAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int tabIndex) {
                // A negative index closes the panel and clears the grid selection; any other index
                // opens the panel at that tab's first page.
                if (tabIndex < 0) {
                    mStickerLayout.setVisibility(View.GONE);
                    mStickerAdapter.setSelected(-1, -1);
                } else {
                    // setCurrentItem is called without animation, and the listener is then called
                    // directly so the dots and tab highlight refresh even if the pager reports no
                    // page change.
                    int positon = mStickerAdapter.getPositonByTabIndex(tabIndex);
                    mStickerViewPager.setCurrentItem(positon, false);
                    onPageChangeListener.onPageSelected(positon);
                    mStickerLayout.setVisibility(View.VISIBLE);
                    // Scrolls the tab strip so the chosen tab is brought into view.
                    mTab.smoothScrollToPosition(tabIndex);
                }
            }
        });
        mTab.setAdapter(mTabAdapter);

        // The zoom/rotate handle gets its own touch listener, separate from the player's gesture
        // listener, so dragging it changes the sticker instead of panning the photo.
        mStickerZoomRotation.setOnTouchListener(new StickerTouchZoomListener());

        // Highlights the first tab at start-up; the panel itself is made visible once the player
        // starts.
        mTabAdapter.setPosition(0);
    }

    /**
     * Deferring setup to the first focus means the window and player container are laid out before
     * the photo starts playing.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus && mIsInit) {
            mIsInit = false;
            // Parameters start from the work with any saved editor record restored on top of the
            // unedited defaults.
            IImageParams params = EditorParamUtils.buildImageParams(mWork,
                    RecordUtils.resumeRecord(mWork, EditorParamUtils.createPlayerSaveDataWithoutAnyEdit(mWork)));
            Intent intent = getIntent();
            // Restores the caller's view angles from the extras; extras that were never set give
            // 0f for field of view, distance, yaw and pitch.
            Transform transform = new Transform();
            transform.setFov(intent.getFloatExtra(KEY_RESTORE_FOV, 0f));
            transform.setDistance(intent.getFloatExtra(KEY_RESTORE_DISTANCE, 0f));
            transform.setYaw(intent.getFloatExtra(KEY_RESTORE_YAW, 0f));
            transform.setPitch(intent.getFloatExtra(KEY_RESTORE_PITCH, 0f));
            params.setTransform(transform);

            // Playback starts here, and the panel appears with it so stickers cannot be tapped
            // before the player has parameters.
            mPlayer.setParams(params, new SimplePlayImageParams());
            mPlayer.play();

            mStickerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Listeners are detached before the framework teardown so player callbacks cannot reach this
     * destroyed activity.
     */
    @Override
    protected void onDestroyByFrameworks() {
        if (mPlayer != null) {
            mPlayer.setStickerListener(null);
            mPlayer.setBasePlayerViewListener(null);
        }
        super.onDestroyByFrameworks();
    }

    /**
     * Every exit that goes through finish releases the player's resources first, including back,
     * the quit dialog and save with no stickers.
     */
    @Override
    public void finish() {
        if (mPlayer != null) {
            mPlayer.destroyResources();
        }
        super.finish();
    }

    /**
     * Leaving with at least one sticker placed asks for confirmation; with none, the default back
     * handling runs and this method sets no result code.
     */
    @Override
    public void onBackPressed() {

        if (mPlayer.isHasSticker()) {
            new ConfirmDialog()
                    .setIcon(R.drawable.dialog_ic_problem)
                    .setTitle(R.string.sticker_dialog_des)
                    .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                        @Override
                        public void onBtnPrimaryClicked() {
                            // The primary button reports cancel to the caller before closing; the
                            // secondary button does nothing here, so the user stays on the screen.
                            setResult(RESULT_CODE_STICKER_SAVE_CANCEL);
                            finish();
                        }

                        @Override
                        public void onBtnSecondaryClicked() {

                        }
                    })
                    .show(getSupportFragmentManager(), DIALOG_STICKER_QUIT);
        } else {
            super.onBackPressed();
        }

    }


    /**
     * With no stickers, save just closes the screen; otherwise the button is disabled against
     * repeat taps and a stickered file path is computed in the sticker photo folder.
     */
    private void onStickerSaveClicked() {
        if (mPlayer != null) {
            if (!mPlayer.isHasSticker()) {
                finish();
                return;
            }

            mStickerSave.setEnabled(false);

            String urlForParse = mWork.getUrlForParse();
            String stickeredFolder = Editor.getInstance().getDependency().getStickerPhotoFolder();
            // 判重
            String name = FrameworksSystemUtils.getIncreasingFileName(urlForParse, stickeredFolder, ".jpg");
            // The folder string is joined directly to the generated name, so it must already end
            // with a path separator.
            String stickeredImagePath = stickeredFolder + name;
            File stickeredImgFile = new File(stickeredImagePath);
            // Any file already at the computed path is deleted before loading is shown.
            if (stickeredImgFile.exists()) {
                stickeredImgFile.delete();
            }

            showLoading();
        }
    }

    /**
     * Sizes and places the frame view to outline the selected sticker with a 15dp margin on every
     * side, then turns it by the sticker's rotation.
     */
    private void updateStickerFrameView() {
        int stickerWidth = mPlayer.getCurrentStickerWidth();
        int stickerHeight = mPlayer.getCurrentStickerHeight();
        float centerX = mPlayer.getCurrentStickerCenterX();
        float centerY = mPlayer.getCurrentStickerCenterY();
        float angle = mPlayer.getCurrentStickerRotation();

        int extra = FrameworksSystemUtils.dp2px(15);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mStickerFrameView.getLayoutParams();
        // Worked example with a 200x100 sticker centred at (500, 400) and a margin of 45 px: the
        // frame is 290x190 with left margin 355 and top margin 305.
        lp.width = stickerWidth + 2 * extra;
        lp.height = stickerHeight + 2 * extra;
        // The margins place the frame's top-left corner, so the sticker's centre sits at the
        // frame's centre; the centre coordinates are truncated to int before half the size is
        // subtracted.
        lp.leftMargin = (int) centerX - stickerWidth / 2 - extra;
        lp.topMargin = (int) centerY - stickerHeight / 2 - extra;
        mStickerFrameView.setVisibility(View.VISIBLE);
        // View rotation turns around the pivot, the view's centre by default, so the frame turns
        // in place around the sticker.
        mStickerFrameView.setRotation(angle);
        mStickerFrameView.requestLayout();
    }

    /**
     * Handles one-finger drags on the handle, measuring the touch point against the selected
     * sticker's centre; the distance drives scaling and the direction drives rotation.
     */
    private class StickerTouchZoomListener implements View.OnTouchListener {

        /**
         * Baselines captured on ACTION_DOWN; each move is computed against these, not against the
         * previous move, so rounding does not build up during a drag.
         */
        private int mAngle;
        private int mRotation;
        private double mPrevDist;
        private double mPrevSlope;

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                // Records the starting distance, direction and the sticker's angle and rotation so
                // that each later move can be expressed as a change from this touch-down.
                case MotionEvent.ACTION_DOWN: {
                    // 两点之间的距离
                    mPrevDist = spacing(event);

                    // 斜率
                    mPrevSlope = getSlope(event);

                    // 记录按下时的初始值
                    mAngle = (int) mPlayer.getCurrentStickerAngle();
                    mRotation = (int) mPlayer.getCurrentStickerRotation();
                }
                break;

                // Each move applies both transforms, so a diagonal drag can scale and rotate at
                // once.
                case MotionEvent.ACTION_MOVE: {
                    zoom(event);

                    rotation(event);
                }
                break;

            }

            // Consuming every event keeps the handle receiving the rest of the gesture.
            return true;
        }

        /**
         * 计算2点距离
         */
        private double spacing(MotionEvent event) {
            // If reading the centre or raw position throws IllegalArgumentException, the exception
            // is printed and whatever parts were already read are used in the distance.
            double x = 0;
            double y = 0;
            try {
                x = mPlayer.getCurrentStickerCenterX() - event.getRawX();
                y = mPlayer.getCurrentStickerCenterY() - event.getRawY();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            // Euclidean distance; for example an offset of (30, 40) gives 50.
            return Math.sqrt(x * x + y * y);
        }


        /**
         * 放大缩小
         */
        private void zoom(MotionEvent event) {
            // Scales the angle value recorded at touch-down by the ratio of current to starting
            // distance, capped at 180: with an angle of 60 and a distance grown from 100 to 150
            // the result is 90, while growing to 400 would give 240, clamped to 180.
            double curDist = spacing(event);
            double scale = curDist / mPrevDist;
            double newAngle = mAngle * scale;
            if (newAngle > 180) {
                newAngle = 180;
            }

            // The int cast drops the fraction before the value reaches the player.
            mPlayer.setStickerAngle((int) newAngle);
        }


        /**
         * 计算斜率
         */
        private double getSlope(MotionEvent event) {
            // atan2 gives the touch point's direction from the sticker centre in radians, from -pi
            // to pi, which allows full-turn rotation.
            return Math.atan2(event.getRawY() - mPlayer.getCurrentStickerCenterY(), event.getRawX() - mPlayer.getCurrentStickerCenterX());
        }

        /**
         * 旋转
         */
        private void rotation(MotionEvent event) {
            // Adds the change in direction since touch-down to the rotation recorded then: from 10
            // degrees at touch-down to 55 degrees now adds 45.
            double slope = Math.toDegrees(getSlope(event));
            double mPrevSlope1 = Math.toDegrees(mPrevSlope);
            // The difference is not wrapped, so crossing the -180/180 boundary gives a jump of
            // about 360 degrees in delSlope.
            double delSlope = slope - mPrevSlope1;

            double newRotation = mRotation + delSlope;
            mPlayer.setStickerRotation((int) newRotation);
        }


    }


    /* drawable res */

    private List<Integer> mStickerHappyLover = Arrays.asList(
            R.drawable.sticker_img_happy_valentize01,
            R.drawable.sticker_img_happy_valentize02,
            R.drawable.sticker_img_happy_valentize03,
            R.drawable.sticker_img_happy_valentize04,
            R.drawable.sticker_img_happy_valentize05,
            R.drawable.sticker_img_happy_valentize06,
            R.drawable.sticker_img_happy_valentize07
    );

    /**
     * Each catalogue list holds the drawable ids for one sticker category; Arrays.asList lists are
     * fixed-size, so adding a sticker means editing the initializer.
     */
    private List<Integer> mStickerLover = Arrays.asList(
            R.drawable.sticker_img_valentize01,
            R.drawable.sticker_img_valentize02,
            R.drawable.sticker_img_valentize03,
            R.drawable.sticker_img_valentize04,
            R.drawable.sticker_img_valentize05,
            R.drawable.sticker_img_valentize06,
            R.drawable.sticker_img_valentize07
    );

    private List<Integer> mStickerActive = Arrays.asList(
            R.drawable.sticker_img_active01,
            R.drawable.sticker_img_active02,
            R.drawable.sticker_img_active03,
            R.drawable.sticker_img_active04,
            R.drawable.sticker_img_active05,
            R.drawable.sticker_img_active06,
            R.drawable.sticker_img_active07,
            R.drawable.sticker_img_active08,
            R.drawable.sticker_img_active09,
            R.drawable.sticker_img_active10,
            R.drawable.sticker_img_active11,
            R.drawable.sticker_img_active12,
            R.drawable.sticker_img_active13,
            R.drawable.sticker_img_active14,
            R.drawable.sticker_img_active15
    );

    private List<Integer> mStickerBear = Arrays.asList(
            R.drawable.sticker_img_bear01,
            R.drawable.sticker_img_bear02,
            R.drawable.sticker_img_bear03,
            R.drawable.sticker_img_bear04,
            R.drawable.sticker_img_bear05,
            R.drawable.sticker_img_bear06,
            R.drawable.sticker_img_bear07,
            R.drawable.sticker_img_bear08
    );

    private List<Integer> mStickerCat = Arrays.asList(
            R.drawable.sticker_img_cat01,
            R.drawable.sticker_img_cat02,
            R.drawable.sticker_img_cat03,
            R.drawable.sticker_img_cat04,
            R.drawable.sticker_img_cat05,
            R.drawable.sticker_img_cat06,
            R.drawable.sticker_img_cat07,
            R.drawable.sticker_img_cat08,
            R.drawable.sticker_img_cat09,
            R.drawable.sticker_img_cat10,
            R.drawable.sticker_img_cat11,
            R.drawable.sticker_img_cat12,
            R.drawable.sticker_img_cat13,
            R.drawable.sticker_img_cat14,
            R.drawable.sticker_img_cat15,
            R.drawable.sticker_img_cat16
    );

    private List<Integer> mStickerDog = Arrays.asList(
            R.drawable.sticker_img_doge01,
            R.drawable.sticker_img_doge02,
            R.drawable.sticker_img_doge03,
            R.drawable.sticker_img_doge04,
            R.drawable.sticker_img_doge05,
            R.drawable.sticker_img_doge06
    );

    private List<Integer> mStickerEgg = Arrays.asList(
            R.drawable.sticker_img_egg01,
            R.drawable.sticker_img_egg02,
            R.drawable.sticker_img_egg03,
            R.drawable.sticker_img_egg04,
            R.drawable.sticker_img_egg05,
            R.drawable.sticker_img_egg06,
            R.drawable.sticker_img_egg07,
            R.drawable.sticker_img_egg08,
            R.drawable.sticker_img_egg09
    );

    private List<Integer> mStickerEmoji = Arrays.asList(
            R.drawable.sticker_img_emoji01,
            R.drawable.sticker_img_emoji02,
            R.drawable.sticker_img_emoji03,
            R.drawable.sticker_img_emoji04,
            R.drawable.sticker_img_emoji05,
            R.drawable.sticker_img_emoji06,
            R.drawable.sticker_img_emoji07,
            R.drawable.sticker_img_emoji08,
            R.drawable.sticker_img_emoji09,
            R.drawable.sticker_img_emoji10,
            R.drawable.sticker_img_emoji11,
            R.drawable.sticker_img_emoji12,
            R.drawable.sticker_img_emoji13,
            R.drawable.sticker_img_emoji14,
            R.drawable.sticker_img_emoji15,
            R.drawable.sticker_img_emoji16,
            R.drawable.sticker_img_emoji17,
            R.drawable.sticker_img_emoji18,
            R.drawable.sticker_img_emoji19,
            R.drawable.sticker_img_emoji20,
            R.drawable.sticker_img_emoji21,
            R.drawable.sticker_img_emoji22,
            R.drawable.sticker_img_emoji23,
            R.drawable.sticker_img_emoji24,
            R.drawable.sticker_img_emoji25,
            R.drawable.sticker_img_emoji26,
            R.drawable.sticker_img_emoji27,
            R.drawable.sticker_img_emoji28,
            R.drawable.sticker_img_emoji29,
            R.drawable.sticker_img_emoji30,
            R.drawable.sticker_img_emoji31,
            R.drawable.sticker_img_emoji32,
            R.drawable.sticker_img_emoji33,
            R.drawable.sticker_img_emoji34,
            R.drawable.sticker_img_emoji35,
            R.drawable.sticker_img_emoji36
    );

    private List<Integer> mStickerMonster = Arrays.asList(
            R.drawable.sticker_img_monster01,
            R.drawable.sticker_img_monster02,
            R.drawable.sticker_img_monster03,
            R.drawable.sticker_img_monster04,
            R.drawable.sticker_img_monster05,
            R.drawable.sticker_img_monster06,
            R.drawable.sticker_img_monster07,
            R.drawable.sticker_img_monster08,
            R.drawable.sticker_img_monster09,
            R.drawable.sticker_img_monster10,
            R.drawable.sticker_img_monster11,
            R.drawable.sticker_img_monster12,
            R.drawable.sticker_img_monster13,
            R.drawable.sticker_img_monster14,
            R.drawable.sticker_img_monster15,
            R.drawable.sticker_img_monster16
    );

    private List<Integer> mStickerPop = Arrays.asList(
            R.drawable.sticker_img_pop01,
            R.drawable.sticker_img_pop02,
            R.drawable.sticker_img_pop03,
            R.drawable.sticker_img_pop04,
            R.drawable.sticker_img_pop05,
            R.drawable.sticker_img_pop06,
            R.drawable.sticker_img_pop07,
            R.drawable.sticker_img_pop08,
            R.drawable.sticker_img_pop09,
            R.drawable.sticker_img_pop10,
            R.drawable.sticker_img_pop11,
            R.drawable.sticker_img_pop12,
            R.drawable.sticker_img_pop13,
            R.drawable.sticker_img_pop14,
            R.drawable.sticker_img_pop15,
            R.drawable.sticker_img_pop16
    );

    private List<Integer> mStickerRock = Arrays.asList(
            R.drawable.sticker_img_rock01,
            R.drawable.sticker_img_rock02,
            R.drawable.sticker_img_rock03,
            R.drawable.sticker_img_rock04,
            R.drawable.sticker_img_rock05,
            R.drawable.sticker_img_rock06,
            R.drawable.sticker_img_rock07,
            R.drawable.sticker_img_rock08,
            R.drawable.sticker_img_rock09
    );

    private List<Integer> mStickerVaporwave = Arrays.asList(
            R.drawable.sticker_img_vaporwave01,
            R.drawable.sticker_img_vaporwave02,
            R.drawable.sticker_img_vaporwave03,
            R.drawable.sticker_img_vaporwave04,
            R.drawable.sticker_img_vaporwave05,
            R.drawable.sticker_img_vaporwave06,
            R.drawable.sticker_img_vaporwave07,
            R.drawable.sticker_img_vaporwave08,
            R.drawable.sticker_img_vaporwave09,
            R.drawable.sticker_img_vaporwave10,
            R.drawable.sticker_img_vaporwave11,
            R.drawable.sticker_img_vaporwave12
    );

    /**
     * Category order sets tab order and must match mStickerTab entry by entry; these lists are
     * declared above this one so they are already assigned when it is built.
     */
    private List<List<Integer>> mStickerAll = Arrays.asList(
            mStickerPop ,
            mStickerMonster ,
            mStickerEmoji ,
            mStickerEgg ,
            mStickerCat ,
            mStickerDog ,
            mStickerVaporwave ,
            mStickerRock ,
            mStickerBear ,
            mStickerActive ,
            mStickerHappyLover ,
            mStickerLover
    );

    /**
     * Tab icons, one per catalogue in mStickerAll and in the same order; the tab adapter's index i
     * selects catalogue i through the sticker adapter.
     */
    private List<Integer> mStickerTab = Arrays.asList(
            R.drawable.ic_sticker_tab_pop01,
            R.drawable.ic_sticker_tab_monster01,
            R.drawable.ic_sticker_tab_emoji01,
            R.drawable.ic_sticker_tab_egg01,
            R.drawable.ic_sticker_tab_cat01,
            R.drawable.ic_sticker_tab_doge01,
            R.drawable.ic_sticker_tab_vaporwave01,
            R.drawable.ic_sticker_tab_rock01,
            R.drawable.ic_sticker_tab_bear01,
            R.drawable.ic_sticker_tab_active01,
            R.drawable.ic_sticker_tab_happy_valentize01,
            R.drawable.ic_sticker_tab_valentize01
    );

}
