/*
 * Shows one tiny-program entry as a card with its title, cover image and animated demo, loaded
 * through Glide. updateData stores the entry and draws it; attaching to a window or becoming
 * visible redraws it, while detaching or being hidden drops the stored entry, so after that only a
 * new updateData call shows content again.
 */
package com.melsatra.insta360.editor.tinyprogram

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.single.utils.EditorPathUtils
import com.melsatra.insta360.editor.tinyprogram.module.TinyProgramData
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import java.io.File

class TinyProgramItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Looked up lazily because the children exist only after init inflates the layout into this
     * view.
     */
    private val mWebpIV: ImageView by lazy { findViewById<ImageView>(R.id.item_tiny_program_webp) }
    private val mTitleTV: TextView by lazy { findViewById<TextView>(R.id.item_tiny_program_title) }
    private val mCoverIV: ImageView by lazy { findViewById<ImageView>(R.id.item_tiny_program_cover) }

    private var mData: TinyProgramData? = null
    /**
     * Cache path for the preview video, or an empty string when no entry is set or its preview
     * path is null or empty.
     */
    private val mPreviewVideoCachePath
        get() = mData?.previewVideoPath?.takeIf { it.isNotEmpty() }?.let {
            EditorPathUtils.getTinyProgramPreviewVideoCachePath(it)
        } ?: ""

    private val mIsPreviewVideoDownloaded
        get() = File(mPreviewVideoCachePath).exists()

    init {
        LayoutInflater.from(context).inflate(R.layout.view_tiny_program_item, this, true)
    }

    fun updateData(data: TinyProgramData) {
        mData = data
        update()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        update()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        release()
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (visibility == View.VISIBLE) {
            update()
        } else {
            release()
        }
    }

    /**
     * Does nothing while no entry is stored; the demo image shows transparent while loading or on
     * failure.
     */
    private fun update() {
        mData?.let { data ->
            mTitleTV.text = data.title
            mWebpIV.visibility = View.VISIBLE
            Glide.with(this).load(data.coverPath).into(mCoverIV)
            Glide.with(this).load(data.demoWebpPath)
                .apply(RequestOptions.placeholderOf(R.color.transparent).error(R.color.transparent))
                .into(mWebpIV)
        }
    }

    private fun release() {
        mData = null
    }

}
