/*
 * Builds in code a vertical panel of two horizontal lists: one entry per TextFontEnum value above
 * six fixed text colours. Each tap goes to its own listener, and the starting font and colour are
 * read from the init listener when the view is created. show and hide add and remove the panel
 * under a tag of its own, apart from the background panel's tag, so removing one leaves the other
 * in place.
 */
package com.melsatra.insta360.editor.function.text

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.IdRes
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment
import com.melsatra.insta360.frameworks.ui.player.widget.text.font.TextFontEnum

/**
 * Text panel of the title/subtitle editors: a row of fonts and a row of text colours. Picks go to
 * the listeners; the starting selection comes from GetInitTextInfoListener.
 */
class TextMaterialTextFragment : FrameworksFragment() {

    interface ChangeTextFontListener {
        fun onChangeTextFont(textFontData: TextFontData)
    }

    interface ChangeTextColorListener {
        fun onChangeTextColor(textColor: Int)
    }

    interface GetInitTextInfoListener {
        fun getInitTextFont(): TextFontData
        fun getInitTextColor(): Int
    }

    /**
     * Set only by show; after the system recreates the fragment these are null, so picks are not
     * reported and no starting font or colour is found.
     */
    private var mFontListener: ChangeTextFontListener? = null
    private var mColorListener: ChangeTextColorListener? = null
    private var mInitListener: GetInitTextInfoListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        // One pixel size shared by every font sample.
        val size = resources.getDimensionPixelOffset(R.dimen.editor_add_title_material_center_text_size)
        // Every entry is centred and has the same sample string and size; only the font differs.
        val fonts = TextFontEnum.values().map {
            TextFontData(Gravity.CENTER, null, it, size, R.string.editor_text_font_text_center)
        }.toMutableList()
        val initFont = mInitListener?.getInitTextFont()
        // Matches on the font alone, so an init font with other gravity or size still selects its
        // entry; -1 when there is no init listener or no match.
        val fontAdapter = TextFontAdapter(fonts, fonts.indexOfFirst { it.textFontEnum == initFont?.textFontEnum })
        fontAdapter.setOnItemClickListener(object : TextFontAdapter.OnItemClickListener {
            override fun onItemClick(textFontData: TextFontData) {
                mFontListener?.onChangeTextFont(textFontData)
            }
        })
        val colors = TEXT_COLORS.toMutableList()
        // As with fonts, -1 when the starting colour is missing or not among the six.
        val colorAdapter = TextColorAdapter(colors, colors.indexOf(mInitListener?.getInitTextColor()))
        colorAdapter.setOnItemClickListener(object : TextColorAdapter.OnItemClickListener {
            override fun onItemClick(color: Int) {
                mColorListener?.onChangeTextColor(color)
            }
        })
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        // The order of this list sets the rows: fonts above colours, each as wide as the panel and
        // as tall as its items.
        for (adapter in listOf<RecyclerView.Adapter<*>>(fontAdapter, colorAdapter)) {
            val rv = RecyclerView(context)
            rv.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            rv.adapter = adapter
            root.addView(rv, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        return root
    }

    companion object {
        private const val TAG = "text_fragment"
        private val TEXT_COLORS = listOf(Color.WHITE, Color.BLACK, Color.YELLOW, Color.RED, Color.GREEN, Color.BLUE)

        fun show(
            fragmentManager: FragmentManager?, @IdRes containerViewId: Int,
            fontListener: ChangeTextFontListener, colorListener: ChangeTextColorListener,
            initListener: GetInitTextInfoListener
        ) {
            fragmentManager ?: return
            val fragment = TextMaterialTextFragment()
            fragment.mFontListener = fontListener
            fragment.mColorListener = colorListener
            fragment.mInitListener = initListener
            // Added synchronously, so the panel is in place when show returns; no exception when
            // the activity has already saved its state.
            fragmentManager.beginTransaction().add(containerViewId, fragment, TAG).commitNowAllowingStateLoss()
        }

        fun hide(fragmentManager: FragmentManager?) {
            val fragment = fragmentManager?.findFragmentByTag(TAG) ?: return
            fragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss()
        }
    }
}
