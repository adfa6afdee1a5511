/*
 * Long-press menu offering three actions, each shown as a text button, plus a rotating wheel
 * image. Building the view inflates the menu layout into itself, sets the button labels from
 * FrameworksStringUtils, and wires each click to a nullable callback; a click does nothing until
 * setListener or the matching property supplies one. The wheel's rotation starts whenever this
 * view becomes visible and is cleared whenever it becomes hidden.
 */
package com.melsatra.insta360.editor.single.player.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils

class FreeCaptureMenuLayout(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {

    val viewFinderBtn by lazy { findViewById<TextView>(R.id.new_player_viewfinder) }
    val lookHereBtn by lazy { findViewById<TextView>(R.id.new_player_lookhere) }
    val smartTrackBtn by lazy { findViewById<TextView>(R.id.new_player_followthis) }
    var onViewFinder: (() -> Unit)? = null
    var onLookHere: (() -> Unit)? = null
    var onFollowThis: (() -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.include_player_long_press_menu, this, true)
        viewFinderBtn.text = FrameworksStringUtils.getInstance().getString(R.string.view_finder_text)
        viewFinderBtn.setOnClickListener {
            onViewFinder?.invoke()
        }
        lookHereBtn.text = FrameworksStringUtils.getInstance().getString(R.string.pivot_point_text)
        lookHereBtn.setOnClickListener {
            onLookHere?.invoke()
        }
        smartTrackBtn.text =
            FrameworksStringUtils.getInstance().getString(R.string.smart_track_text)
        smartTrackBtn.setOnClickListener {
            onFollowThis?.invoke()
        }
    }

    /**
     * Property initializers and init blocks run in declaration order, so these two properties are
     * only set after the first init has inflated the layout. Moving them above it would make
     * findViewById return null and fail the non-null ImageView assignment.
     */
    val rotateAnim: Animation =
        AnimationUtils.loadAnimation(context, R.anim.anim_player_rotate_wheel)
    val rotateWheelIv: ImageView = findViewById<ImageView>(R.id.new_player_rotate_wheel)

    init {
        rotateWheelIv.animation = rotateAnim
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility == View.VISIBLE) {
            rotateWheelIv.startAnimation(rotateAnim)
        } else {
            rotateWheelIv.clearAnimation()
        }
    }

    /**
     * The parameter order does not match the button order: pivot controls lookHereBtn, and
     * smartTrack controls smartTrackBtn.
     */
    fun setFunctionEnable(viewFinder: Boolean, smartTrack: Boolean, pivot: Boolean) {
        viewFinderBtn.isEnabled = viewFinder
        lookHereBtn.isEnabled = pivot
        smartTrackBtn.isEnabled = smartTrack
    }

    fun setListener(onViewFinder: () -> Unit, onLookHere: () -> Unit, onFollowThis: () -> Unit) {
        this.onViewFinder = onViewFinder
        this.onLookHere = onLookHere
        this.onFollowThis = onFollowThis
    }
}
