/*
 * Renders one tutorial list row: a Glide-loaded cover, title, optional subtitle, a "new" tag, the
 * like state and, for video items, a looping cover video played from a local cache file. display
 * binds a view model, resets the download flag and calls displayVideo. displayVideo maps the video
 * URL to a cache path and either plays that file or starts a download, whose completion plays it
 * only if the same model is still bound. Clicks on the row and on the like icon go to the model's
 * action listener. Window visibility changes play or release a downloaded video and report how
 * long it was shown.
 */
package com.melsatra.insta360.tutorial.mvp.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.manager.DownloadManager2;
import com.melsatra.insta360.frameworks.model.manager.params.DownloadParams;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.MD5Util;
import com.melsatra.insta360.tutorial.Constants;
import com.melsatra.insta360.tutorial.R;
import com.melsatra.insta360.tutorial.mvp.model.ITutorialViewModel;
import com.melsatra.insta360.tutorial.mvp.view.widget.TutorialCoverVideoView;
import com.bumptech.glide.Glide;

import java.io.File;

public class TutorialAdapterItemView extends RelativeLayout implements View.OnClickListener {

    private static final Logger sLogger = Logger.getLogger(TutorialAdapterItemView.class);

    private ITutorialViewModel mViewModel;

    private ImageView mImageView;
    private ImageView mTagIv;
    private TextView mTitleTv;
    private TextView mSubTitleTv;
    private ImageView mLikeIv;
    private TutorialCoverVideoView mVideoView;

    /**
     * Id returned by the latest startDownload; completions carrying any other id are ignored.
     */
    private int mDownloadId;
    /**
     * True only once the bound model's video file exists on disk; onWindowVisibilityChanged does
     * nothing for the video until then.
     */
    private boolean mDownloaded = false;
    /**
     * Wall-clock millis when playback began on becoming visible; 0 means no dismissal is pending,
     * so each visible period is reported at most once.
     */
    private long mStartTime;

    public TutorialAdapterItemView(Context context) {
        this(context, null);
    }

    public TutorialAdapterItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TutorialAdapterItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createView();
    }

    public void display(ITutorialViewModel viewModel) {
        if (viewModel == null || mImageView == null) {
            sLogger.e("param is null");
            return;
        }
        // Cleared before rebinding, so a recycled row cannot play or report the previous item's
        // video.
        mDownloaded = false;
        mViewModel = viewModel;
        // With a null cover URL Glide is not called and the image view keeps whatever it showed
        // before.
        if (viewModel.getCoverImageUrl() != null) {
            Glide.with(getContext())
                    .load(viewModel.getCoverImageUrl())
                    .into(mImageView);
        }
        mTitleTv.setText(viewModel.getTitle());
        // TextUtils.isEmpty also covers null, so a missing subtitle collapses the line instead of
        // leaving a blank gap.
        if (TextUtils.isEmpty(viewModel.getSubTitle())) {
            mSubTitleTv.setVisibility(GONE);
        } else {
            mSubTitleTv.setVisibility(VISIBLE);
            mSubTitleTv.setText(viewModel.getSubTitle());
        }
        mTagIv.setVisibility(viewModel.isNew() ? VISIBLE : GONE);
        mLikeIv.setSelected(viewModel.isLike());
        displayVideo();
    }

    @Override
    public void onClick(View v) {
        if (mViewModel == null || v == null || mViewModel.getActionListener() == null) {
            sLogger.e("onClick Error: param is null");
            return;
        }
        // The row registers this listener itself, so v == this is a row tap; any other view, in
        // practice the like icon, counts as a like tap.
        if (v == this) {
            mViewModel.getActionListener().onItemClicked();
        } else {
            // The icon flips from the model's current like value before the listener runs; the
            // model itself is not changed here.
            mLikeIv.setSelected(!mViewModel.isLike());
            mViewModel.getActionListener().onLikeBtnClicked();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (mViewModel != null && mViewModel.isVideo() && mVideoView != null && mDownloaded) {
            if (visibility == VISIBLE) {
                mVideoView.play();
                mStartTime = System.currentTimeMillis();
            } else {
                mVideoView.release();
                // Release always happens, but the dismissal is reported only if play set a start
                // time since the last report.
                if (mStartTime > 0) {
                    mViewModel.getActionListener().onItemDismiss(mStartTime);
                    mStartTime = 0;
                }
            }
        }
    }

    private void createView() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_tutorial_view, this);
        mImageView = findViewById(R.id.item_image);
        mTagIv = findViewById(R.id.item_tag_new);
        mTitleTv = findViewById(R.id.item_title);
        mSubTitleTv = findViewById(R.id.item_sub_title);
        mLikeIv = findViewById(R.id.item_like);
        mVideoView = findViewById(R.id.item_video_view);
        mLikeIv.setOnClickListener(this::onClick);
        setOnClickListener(this);
    }

    private void displayVideo() {
        // Non-video items and items without a URL hide the video view and skip caching entirely.
        if (!mViewModel.isVideo() || TextUtils.isEmpty(mViewModel.getVideoPath())) {
            mVideoView.setVisibility(View.GONE);
            return;
        }
        String path = getVideoPath(mViewModel.getVideoPath());
        File file = new File(path);
        // The cache directory is created up front so the download has a folder to write the file
        // into.
        if ((file.getParentFile() != null) && (!file.getParentFile().exists())) {
            file.getParentFile().mkdirs();
        }
        // A cached file plays at once; otherwise any earlier playback is released and hidden until
        // the download completes.
        if (file.exists()) {
            mDownloaded = true;
            mVideoView.setVisibility(View.VISIBLE);
            mVideoView.setVideoPath(path);
            mVideoView.play();
        } else {
            mVideoView.setVisibility(View.GONE);
            mVideoView.release();
            downloadVideo(path);
        }
    }

    private void downloadVideo(final String path) {
        DownloadParams params = new DownloadParams();
        params.mFilePath = path;
        params.mUri = Uri.parse(mViewModel.getVideoPath());
        params.mOnlyDownloadWithWifi = false;
        // Captured so the callback can tell whether display bound another model while this
        // download ran.
        final ITutorialViewModel model = mViewModel;

        mDownloadId = DownloadManager2.getInstance().startDownload(params, new DownloadManager2.OnDownloadListener() {
            @Override
            public void completed(int id) {
                // Only a completion for the most recent request of the bound item marks it as
                // downloaded and plays it.
                if (id == mDownloadId && model == mViewModel) {
                    mDownloaded = true;
                    // Checks the row's own visibility, not the window's; a hidden row keeps
                    // mDownloaded set and starts playback on the next visible window change.
                    if (getVisibility() == VISIBLE) {
                        mVideoView.setVisibility(View.VISIBLE);
                        mVideoView.setVideoPath(path);
                        mVideoView.play();
                    }
                }
            }

            @Override
            public void progress(int id, long downloadedBytes, long totalBytes) {

            }

            @Override
            public void error(int id, int errCode) {

            }
        });
    }

    /**
     * Builds storage root + cache folder + MD5 of the URL + ".mp4", so one URL always maps to one
     * file and repeat binds reuse the download.
     */
    private String getVideoPath(String url) {
        String filePath;
        filePath = FrameworksSystemUtils.getCurrentStoragePath();
        filePath += Constants.ITEM_VIDEO_CACHE;
        filePath += MD5Util.getMD5String(url);
        filePath += ".mp4";
        return filePath;
    }
}
