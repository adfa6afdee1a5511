/*
 * Shows a full-screen sheet where the user picks the source of a community post. The sources are
 * one row per album from the community dependency, an optional capture entry and the system file
 * picker. Once the view is laid out, the background opens with a circular reveal from near the
 * bottom-right corner, and the same reveal runs in reverse before the activity finishes. A file
 * chosen in the system picker comes back through onActivityResult, where its path is checked and
 * handed to the dependency's shareToCommunity with a callback that plays the dismiss animation.
 * Default transitions are switched off in launch, in onCreateByFrameworks and in finish, so the
 * reveal is the only visible transition.
 */
package com.melsatra.insta360.community.ui.community;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.community.ICommunityDependency;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.analytics.CommunityUmengAnalytics;
import com.melsatra.insta360.community.ui.community.view.PostShareItemView;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.work.WorkManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class PostShareActivity extends FrameworksActivity {

    /**
     * Intent extra naming where the sheet was opened from; it is only passed to analytics calls,
     * and the album click handler skips analytics when it is absent.
     */
    private static final String KEY_ENTRY = "KEY_ENTRY";

    /**
     * Request code that onActivityResult matches to recognise the system picker's reply.
     */
    private final int SYSTEM_GALLERY_REQUEST = 1;

    /**
     * Panel that both animations show or hide; it is assigned in onCreateByFrameworks before
     * showAnimation posts work to it.
     */
    private ConstraintLayout mBackground;

    /**
     * Read from the "share_tag" extra; passed to the dependency both to get the album rows and
     * with each share request.
     */
    private String mShareTag;

    /**
     * The context must be an Activity, because it is cast to suppress the default open transition;
     * any other context throws ClassCastException after the activity has been started.
     */
    public static void launch(Context context, String tag, String entry) {
        Intent intent = new Intent(context, PostShareActivity.class);
        intent.putExtra("share_tag", tag);
        intent.putExtra(KEY_ENTRY, entry);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreateByFrameworks(@Nullable Bundle savedInstanceState) {

        // Window features must be requested before content is set, so this block runs ahead of the
        // framework's onCreate and setContentView; a transparent, undimmed window with no window
        // animations leaves the reveal as the only visible effect.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(null);
        getWindow().setDimAmount(0);
        getWindow().setWindowAnimations(-1);

        // The transitions API exists from Lollipop on; clearing the enter and exit transitions
        // keeps them from playing alongside the reveal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setEnterTransition(null);
            getWindow().setExitTransition(null);
        }

        super.onCreateByFrameworks(savedInstanceState);

        Intent intent = getIntent();

        mShareTag = intent.getStringExtra("share_tag");

        setContentView(R.layout.activity_post_share);

        TextView titleView = findViewById(R.id.post_share_title);
        titleView.setText(FrameworksStringUtils.getInstance().getString(R.string.post_work));

        LinearLayout albumLayout = findViewById(R.id.post_share_album_layout);
        // Each album info supplies a label, an icon resource and a callback that produces the work
        // to post.
        ICommunityDependency.PostShareAlbumInfo[] postShareAlbumInfos = Community.getInstance()
                .getCommunityDependency()
                .getPostShareAlbumInfos(this, mShareTag);
        for (int i = 0; i < postShareAlbumInfos.length; i++) {
            PostShareItemView itemView = new PostShareItemView(this);
            ICommunityDependency.PostShareAlbumInfo postShareAlbumInfo = postShareAlbumInfos[i];
            itemView.setText(postShareAlbumInfo.mText);
            itemView.setRes(postShareAlbumInfo.mResourceId);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label is compared with the 360 gallery string to choose which analytics
                    // event to log, so any album whose label differs from that string is logged as
                    // the animation album.
                    if (getIntent().getStringExtra(KEY_ENTRY) != null) {
                        if (postShareAlbumInfo.mText.equals(FrameworksStringUtils.getInstance().getString(R.string.gallery_360))) {
                            CommunityUmengAnalytics.Community_Click360Album(getIntent().getStringExtra(KEY_ENTRY));
                        } else {
                            CommunityUmengAnalytics.Community_ClickAnimationAlbum(getIntent().getStringExtra(KEY_ENTRY));
                        }
                    }
                    // The callback receives null, and the sheet then closes at once without the
                    // dismiss animation.
                    postShareAlbumInfo.mGetPostShareWorkCallback.getPostShareWork(null);
                    finish();
                }
            });
            // Index i + 1 places each row after the layout's first child, in the order returned;
            // three albums land at indexes 1, 2 and 3.
            albumLayout.addView(itemView, i + 1);
        }

        // camera
        TextView cameraTitle = findViewById(R.id.post_share_title_camera);
        LinearLayout cameraLayout = findViewById(R.id.post_share_camera_layout);
        // The capture title and row are shown only when the dependency asks for them; otherwise
        // both are GONE and take no space.
        if (Community.getInstance().getCommunityDependency().needPostShareCaptureEntry()) {
            cameraTitle.setVisibility(View.VISIBLE);
            cameraTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.from_capture));
            cameraLayout.setVisibility(View.VISIBLE);
            cameraLayout.setOnClickListener(v -> {
                // Capture is launched from this activity, which stays open afterwards, unlike the
                // album rows, which call finish.
                Community.getInstance().getCommunityDependency().launchCapture(PostShareActivity.this);
                CommunityUmengAnalytics.Community_ClickCapture(getIntent().getStringExtra(KEY_ENTRY));
            });
            TextView cameraText = findViewById(R.id.post_share_camera_text);
            cameraText.setText(FrameworksStringUtils.getInstance().getString(R.string.capture));
            // The icon goes in the start (left) slot of the text's compound drawables.
            cameraText.setCompoundDrawablesWithIntrinsicBounds(getDrawable(Community.getInstance().getCommunityDependency().getPostShareCameraIconResId()), null, null, null);
        } else {
            cameraTitle.setVisibility(View.GONE);
            cameraLayout.setVisibility(View.GONE);
        }

        // system album
        TextView textView = findViewById(R.id.post_share_system_album_text);
        textView.setText(FrameworksStringUtils.getInstance().getString(R.string.gallery_local));
        titleView = findViewById(R.id.post_share_title_album);
        titleView.setText(FrameworksStringUtils.getInstance().getString(R.string.from_gallery));

        mBackground = findViewById(R.id.post_share_background);
        // Opens a content picker limited to images and videos: the wildcard type is narrowed by
        // EXTRA_MIME_TYPES, and CATEGORY_OPENABLE asks only for items that can be opened as a
        // stream. The reply arrives in onActivityResult under SYSTEM_GALLERY_REQUEST.
        findViewById(R.id.post_share_system_album_layout).setOnClickListener((v) -> {
            Intent i = new Intent();
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            String[] mimetypes = {"video/*", "image/*"};
            i.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
            i.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(i, SYSTEM_GALLERY_REQUEST);
            CommunityUmengAnalytics.Community_ClickiPhoneAlbum(getIntent().getStringExtra(KEY_ENTRY));
        });
        findViewById(R.id.post_share_close_button).setOnClickListener(v -> {
            // Closing goes through dismissAnimation, which calls finish only when the animation
            // ends.
            dismissAnimation();
            CommunityUmengAnalytics.Community_ClickQuitUpload(getIntent().getStringExtra(KEY_ENTRY));
        });

        showAnimation();
    }

    private void showWorkInvalidToast(int state) {
        showToast(new InstaToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.post_share_work_invalid) + "(" + state + ")"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or another request code is ignored, and a null Uri is dropped without
        // any toast.
        if (requestCode == SYSTEM_GALLERY_REQUEST && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            if (uri != null) {
                // The Uri is turned into a file path because the work is built from a path.
                String path = CommunityUtils.getPathFormUri(this, uri);
                // The pick is accepted only if the path is non-empty, exists on disk and has an
                // accepted extension. Jpg, jpeg, png and mp4 match in any case, but insp and insv
                // must be lower case, so "CLIP.INSV" gets the not-found toast.
                if (TextUtils.isEmpty(path)
                        || !new File(path).exists()
                        || path == null
                        || !(path.toLowerCase().endsWith(".jpg") || path.toLowerCase().endsWith(".jpeg")
                        || path.toLowerCase().endsWith(".png") || path.toLowerCase().endsWith(".mp4") || path.endsWith(".insp") ||path.endsWith(".insv"))) {
                    showToast(new InstaToast().setInfoText(R.string.share_resource_not_found).setType(InstaToast.Type.Error));
                } else {
                    // The sheet finishes right after the share request is made.
                    share(path);
                    finish();
                }
            }
        }
    }

    @Override
    public void onDestroyByFrameworks() {
        super.onDestroyByFrameworks();
        EventBus.getDefault().unregister(this);
    }

    private void share(IWork work) {
        Community.getInstance().getCommunityDependency().shareToCommunity(true, this, work, mShareTag,
                getOnShareListener());
    }

    /**
     * Builds a work from the local path with an empty first argument and loads its extra data
     * before sharing; unlike share(IWork), it passes false as the first argument.
     */
    private void share(String path) {
        IWork work = WorkManager.getInstance().createByUrl("", path);
        work.loadExtraData();
        Community.getInstance().getCommunityDependency().shareToCommunity(false, this, work, mShareTag,
                getOnShareListener());
    }

    /**
     * The returned callback plays the dismiss animation, which ends in finish.
     */
    private ICommunityDependency.onShareLaunchCallback getOnShareListener() {
        return () -> PostShareActivity.this.dismissAnimation();
    }

    private void showAnimation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, the reveal is posted so it runs after layout, once the view
            // is attached, which createCircularReveal needs.
            mBackground.post(new Runnable() {
                @Override
                public void run() {
                    mBackground.setVisibility(View.VISIBLE);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // The centre is 44 dp left of the right edge and 100 dp above the bottom
                        // of the screen. On a 1080 x 2340 pixel screen at density 3, that gives x
                        // = 1080 - 132 = 948 and y = 2340 - 300 = 2040.
                        int x = FrameworksSystemUtils.getScreenSize(PostShareActivity.this)[0] - FrameworksSystemUtils.dp2px(44);
                        int y = FrameworksSystemUtils.getScreenSize(PostShareActivity.this)[1] - FrameworksSystemUtils.dp2px(100);
                        // The radius grows from 0 to a fixed 2000 pixels around that centre.
                        Animator animator = ViewAnimationUtils.createCircularReveal(mBackground, x, y, 0, 2000);
                        animator.setDuration(250);//毫秒
                        animator.setInterpolator(new AccelerateDecelerateInterpolator());
                        animator.start();
                    }
                }
            });
        } else {
            mBackground.setVisibility(View.VISIBLE);
            TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, CommunityUtils.getScreenSize()[1] * 1.0f, 0.0f);
            animation.setDuration(250);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.start();
        }
    }

    /**
     * Reverses the reveal from the same centre, shrinking the radius from 2000 to 0. The panel is
     * hidden and the activity finished only in onAnimationEnd, so finish waits for the 250 ms
     * animation.
     */
    private void dismissAnimation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int x = FrameworksSystemUtils.getScreenSize(PostShareActivity.this)[0] - FrameworksSystemUtils.dp2px(44);
            int y = FrameworksSystemUtils.getScreenSize(PostShareActivity.this)[1] - FrameworksSystemUtils.dp2px(100);
            Animator animator = ViewAnimationUtils.createCircularReveal(mBackground, x, y, 2000, 0);
            animator.setDuration(250);//毫秒
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mBackground.setVisibility(View.GONE);
                    finish();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        } else {
            // Before Lollipop, the panel slides down by one screen height instead, and the
            // activity finishes when the slide ends.
            TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, FrameworksSystemUtils.getScreenSize(PostShareActivity.this)[1] * 1.0f);
            animation.setDuration(250);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setAnimationListener(new TranslateAnimation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    finish();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mBackground.startAnimation(animation);
        }
    }

    @Override
    public void finish() {
        // Every finish, including those from click handlers and animation ends, also suppresses
        // the system exit transition.
        super.finish();
        overridePendingTransition(0, 0);
    }
}
