/*
 * Shows a horizontal RecyclerView of six fixed colours as a fragment under a tag, marks the
 * starting colour as selected and reports each tapped colour to a callback. show creates the
 * fragment, hands it the callback and the source of the starting colour, and adds it
 * synchronously; hide removes the fragment found under the tag.
 */
package com.melsatra.insta360.editor.function.text

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment

/**
 * Background panel of the title card editor: a row of background colours.
 */
class TextMaterialBackgroundFragment : FrameworksFragment() {

    interface ChangeBackgroundCallback {
        fun onChangeBackground(data: Int)
    }

    interface GetInitBackgroundInfoListener {
        fun getInitBackgroundColor(): Int
    }

    /**
     * Both are set only by show and are not kept in arguments; a fragment the system recreates has
     * them null, so taps are not reported and the starting index is -1.
     */
    private var mCallback: ChangeBackgroundCallback? = null
    private var mInitListener: GetInitBackgroundInfoListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // indexOf gives -1 when there is no init listener or its colour is not one of the six.
        val adapter = BackgroundColorAdapter(BACKGROUND_COLORS, BACKGROUND_COLORS.indexOf(mInitListener?.getInitBackgroundColor()))
        adapter.setOnItemClick { color -> mCallback?.onChangeBackground(color) }
        val rv = RecyclerView(inflater.context)
        rv.layoutManager = LinearLayoutManager(inflater.context, RecyclerView.HORIZONTAL, false)
        rv.adapter = adapter
        return rv
    }

    companion object {
        private const val TAG = "background_fragment"
        private val BACKGROUND_COLORS = listOf(Color.BLACK, Color.WHITE, Color.GRAY, Color.RED, Color.YELLOW, Color.BLUE)

        fun show(
            fragmentManager: FragmentManager?, @IdRes containerViewId: Int,
            callback: ChangeBackgroundCallback, initListener: GetInitBackgroundInfoListener
        ) {
            fragmentManager ?: return
            val fragment = TextMaterialBackgroundFragment()
            fragment.mCallback = callback
            fragment.mInitListener = initListener
            // commitNowAllowingStateLoss runs the transaction before returning and does not throw
            // when the activity state has already been saved.
            fragmentManager.beginTransaction().add(containerViewId, fragment, TAG).commitNowAllowingStateLoss()
        }

        fun hide(fragmentManager: FragmentManager?) {
            // Does nothing when no fragment with the tag is attached.
            val fragment = fragmentManager?.findFragmentByTag(TAG) ?: return
            fragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss()
        }
    }
}
