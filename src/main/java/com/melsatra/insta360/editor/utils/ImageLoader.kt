/*
 * Loads a URL into an ImageView through Glide. Each public overload only picks the Glide request
 * scope (Context, Activity or View) and hands off to loadInternal. loadInternal builds one
 * RequestOptions, adds the placeholder and error drawables when they resolve, lets the caller's
 * option lambda adjust it, then starts the load.
 */
package com.melsatra.insta360.editor.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.melsatra.insta360.editor.utils.kotlind.function.ui.getResDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions

const val DEFAULT_THUMB_DISTANCE = 0
const val DEFAULT_THUMB_FOV = 90
const val DEFAULT_THUMB_HEIGHT = 256
const val DEFAULT_THUMB_WIDTH = 256

fun loadImage(
    context: Context?,
    url: String?,
    imageView: ImageView,
    @DrawableRes placeholderId: Int = -1,
    @DrawableRes errorId: Int = -1,
    option: (RequestOptions) -> Unit = {}
) {
    // A null context skips the load entirely, and the ImageView keeps whatever it already showed.
    context?.run {
        val requestManager = Glide.with(this)
        loadInternal(requestManager, url, imageView, placeholderId, errorId, option)
    }
}

fun loadImage(
    activity: Activity,
    url: String?,
    imageView: ImageView,
    @DrawableRes placeholderId: Int = -1,
    @DrawableRes errorId: Int = -1,
    option: (RequestOptions) -> Unit = {}
) {
    val requestManager = Glide.with(activity)
    loadInternal(requestManager, url, imageView, placeholderId, errorId, option)
}

fun loadImage(
    view: View,
    url: String?,
    imageView: ImageView,
    @DrawableRes placeholderId: Int = -1,
    @DrawableRes errorId: Int = -1,
    option: (RequestOptions) -> Unit = {}
) {
    val requestManager = Glide.with(view)
    loadInternal(requestManager, url, imageView, placeholderId, errorId, option)
}

private fun loadInternal(
    requestManager: RequestManager,
    url: String?,
    imageView: ImageView,
    @DrawableRes placeholderId: Int = -1,
    @DrawableRes errorId: Int = -1,
    option: (RequestOptions) -> Unit = {}
) {
    val requestOptions = RequestOptions()
    // The placeholder is set only when getResDrawable returns non-null for the id. The default -1
    // is passed through unchanged.
    getResDrawable(placeholderId)?.run {
        requestOptions.placeholder(this)
    }
    getResDrawable(errorId)?.run {
        requestOptions.error(this)
    }
    // This runs after placeholder and error are set, so the caller's lambda sees them and can
    // replace them.
    option.invoke(requestOptions)

    // The url may be null and is handed to load as is.
    requestManager
        .load(url)
        .apply(requestOptions)
        .into(imageView)
}
