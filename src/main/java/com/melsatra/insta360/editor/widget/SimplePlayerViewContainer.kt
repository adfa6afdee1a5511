/*
 * A CardView that hosts a video player child, a project player child, or both, lays a centered
 * play icon and a loading spinner over them, and can lock its own width/height ratio. Player
 * children are recorded as they are added, and later state callbacks query the visible
 * VideoPlayerView first, otherwise the ProjectPlayerView. The overlays are created only on the
 * first loading callback, so until then play-icon visibility changes have nothing to act on.
 * Tapping the icon resumes the same player that the state queries read.
 */
package com.melsatra.insta360.editor.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.cardview.widget.CardView

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.utils.VideoPlayControl
import com.melsatra.insta360.frameworks.ui.player.project.ProjectPlayerView
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView
import com.melsatra.insta360.frameworks.ui.view.CircularProgress
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils

class SimplePlayerViewContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    CardView(context, attrs, defStyle), VideoPlayControl.OnPlayStateChangeListener,
    VideoPlayControl.OnLoadingChangeListener {
    private var playerView: VideoPlayerView? = null
    private var projectPlayerView: ProjectPlayerView? = null
    private var playIconView: ImageView? = null
    private var loadingView: CircularProgress? = null
    // Width / height ratio; a non-positive value keeps the normal measuring.
    private var ratio = -1f
    private var playIcon: Drawable? = null
    /**
     * Turning this off hides the icon at once; turning it on shows the icon only while nothing is
     * playing, and does nothing visible before the icon view exists.
     */
    var showPlayIcon = false
        set(value) {
            field = value
            if (!value) {
                playIconView?.visibility = View.GONE
            } else if (!isPlaying) {
                playIconView?.visibility = View.VISIBLE
            }
        }

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.SimplePlayerViewContainer)
        playIcon = array.getDrawable(R.styleable.SimplePlayerViewContainer_playIcon)
        ratio = array.getFloat(R.styleable.SimplePlayerViewContainer_ratio, -1f)
        array.recycle()
        // At this point the icon view is still null, so the setter only stores the flag.
        showPlayIcon = true
    }

    /**
     * Every child is added normally, but only the two player types are remembered; a later child
     * of the same type replaces the earlier reference, and other children, the overlays included,
     * are not recorded.
     */
    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        super.addView(child, index, params)
        if (child is VideoPlayerView || child is ProjectPlayerView) {
            if (child is VideoPlayerView) {
                playerView = child
            } else {
                projectPlayerView = child as ProjectPlayerView?
            }

        }
    }

    /**
     * Built once, hidden, wrap-content and centered; added after the players, it is drawn above
     * them.
     */
    private fun addPlayIconView() {
        if (playIconView == null) {
            playIconView = ImageView(context).apply {
                adjustViewBounds = true
                setImageDrawable(playIcon)
                visibility = View.GONE
            }

            super.addView(
                playIconView,
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    gravity = Gravity.CENTER
                })

            playIconView?.setOnClickListener {
                resumePlayer()
            }
        }
    }

    /**
     * A visible VideoPlayerView wins; otherwise the project player is resumed; with neither
     * present nothing happens.
     */
    private fun resumePlayer() {
        if (playerView != null && playerView!!.visibility == View.VISIBLE) {
            playerView!!.resume();
        } else if (projectPlayerView != null) {
            projectPlayerView!!.resume()
        }
    }

    /**
     * Uses the same priority as resumePlayer: a video player that is present but not visible is
     * skipped for the project player, and with no player at all the result is false.
     */
    private val isPlaying: Boolean
        get() {
            return if (playerView != null && playerView!!.visibility == View.VISIBLE) {
                playerView!!.isPlaying
            } else projectPlayerView?.isPlaying ?: false
        }

    private val isLoading: Boolean
        get() {
            return if (playerView != null && playerView!!.visibility == View.VISIBLE) {
                playerView!!.isLoading
            } else projectPlayerView?.isLoading ?: false
        }

    /**
     * A 25dp square spinner with a 2dp border, centered and hidden until loading is reported.
     */
    private fun addLoadingView() {
        if (loadingView == null) {
            loadingView = CircularProgress(context).apply {
                visibility = View.GONE
                setBorderWidth(FrameworksSystemUtils.dp2px(2f))
            }

            super.addView(
                loadingView,
                FrameLayout.LayoutParams(
                    FrameworksSystemUtils.dp2px(25f),
                    FrameworksSystemUtils.dp2px(25f)
                ).apply {
                    gravity = Gravity.CENTER
                })
        }
    }

    /**
     * The player argument is ignored; the state is re-read through isPlaying, so the icon follows
     * whichever player has priority.
     */
    override fun onPlayStateChanged(player: Any) {
        if (showPlayIcon) {
            if (isPlaying) {
                playIconView?.visibility = View.GONE
            } else {
                playIconView?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Creates both overlays on first call; the icon starts hidden and appears only on a later
     * play-state change or showPlayIcon assignment.
     */
    override fun onLoadingChanged(player: Any) {
        addLoadingView()
        addPlayIconView()

        if (isLoading) {
            loadingView?.visibility = View.VISIBLE
        } else {
            loadingView?.visibility = View.GONE
        }
    }

    /**
     * Example with ratio 1.5: width EXACTLY 300 and height AT_MOST 1000 give height 300 / 1.5 =
     * 200; width UNSPECIFIED and height AT_MOST 400 give width 400 * 1.5 = 600. Results are
     * truncated by toInt, and when both modes are EXACTLY the given sizes pass through unchanged;
     * either way both specs are then forced to EXACTLY.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (ratio > 0) {
            var widthSize = MeasureSpec.getSize(widthMeasureSpec)
            val widthMode = MeasureSpec.getMode(widthMeasureSpec)
            var heightSize = MeasureSpec.getSize(heightMeasureSpec)
            val heightMode = MeasureSpec.getMode(heightMeasureSpec)
            if (widthMode != MeasureSpec.UNSPECIFIED &&
                heightMode != MeasureSpec.EXACTLY
            ) {
                heightSize = (widthSize / ratio).toInt()
            } else if (heightMode != MeasureSpec.UNSPECIFIED
                && widthMode != MeasureSpec.EXACTLY
            ) {
                widthSize = (heightSize * ratio).toInt()
            }

            super.onMeasure(
                MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY)
            )
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
