/*
 * Shows a host-supplied view inside a fixed dialog layout, with optional title and description,
 * full width at the bottom by default. The host sets contentView and the optional fields before
 * the fragment builds its view. onStart then adjusts the window's gravity, size, padding and
 * background.
 */
package com.melsatra.insta360.frameworks.ui.view.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.melsatra.insta360.frameworks.R

/**
 * 一个空的dialog，带有一个自定义的content的view
 */
class EmptyDialog : DialogFragment() {
    lateinit var rootView: FrameLayout
    /**
     * Must be set before onCreateView runs, and must not already have a parent, or addView throws.
     */
    lateinit var contentView: View
    var title: String? = null
    var desc: String? = null
    /**
     * -1 is read as bottom in onStart.
     */
    var mGravity = Gravity.BOTTOM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // contentView lives only in a field the host sets, so a copy the system recreates closes
        // itself.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Requires an attached fragment, or activity!! throws.
        return Dialog(activity!!, R.style.dialog_confirm).apply {
            setCanceledOnTouchOutside(false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent, so layout attributes on the XML root are not applied.
        rootView = inflater.inflate(R.layout.dialog_empty, null, false) as FrameLayout
        rootView.findViewById<FrameLayout>(R.id.content_view_container).apply {
            addView(contentView)
        }
        // A null title or description keeps whatever text the layout defines.
        title?.let {
            rootView.findViewById<TextView>(R.id.tv_title).apply {
                text = it
            }
        }
        desc?.let {
            rootView.findViewById<TextView>(R.id.tv_description).apply {
                text = it
            }
        }
        return rootView
    }

    fun setGravity(gravity: Int) {
        mGravity = gravity
    }

    public override fun onStart() {
        super.onStart()
        with(dialog!!) {
            window?.run {
                val params = attributes

                // Gravity.CENTER is used as is; -1 becomes Gravity.BOTTOM.
                params.gravity = if (mGravity == -1) Gravity.BOTTOM else mGravity
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT

                // Assigning the attributes back is what makes the window apply them.
                attributes = params

                // This local rootView is the window's decor view, not the field.
                val rootView = decorView
                rootView.findViewById<View>(android.R.id.content).run {
                    rootView.setPadding(0, 0, 0, 0)
                }
                // Transparent, so only the inflated layout's own background shows.
                rootView.background = ColorDrawable(Color.TRANSPARENT)
            }
        }
    }
}
