/*
 * Shows a dialog for starting a new project, where the user chooses between the system picker and
 * the app's own pano file source, or cancels. Callers go through showFragment, which closes any
 * dialog already shown under the same tag, attaches the callback and then shows a new instance.
 * onCreateView inflates the layout, sets the button texts and hands off to initView to wire the
 * clicks. Each choice calls the matching callback first and then closes the dialog.
 */
package com.melsatra.insta360.editor.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.melsatra.insta360.editor.Editor
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils

class ProjectChooseFileFragment : DialogFragment() {

    /**
     * Assigned only by showFragment, and it is not saved in any Bundle; while it is null, the
     * choice buttons just close the dialog.
     */
    private var onChooseFileAction: OnChooseFileAction? = null

    private lateinit var mSystemButton: Button
    private lateinit var mAppButton: Button
    private lateinit var mCancelButton: AppCompatImageButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Style 0 is STYLE_NORMAL. It is set here because setStyle must run before the dialog is
        // created.
        setStyle(0, R.style.ProjectChooseFileDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.editor_fragment_choose_file, container, false)
        mAppButton = view.findViewById(R.id.app_picture_button)
        mCancelButton = view.findViewById(R.id.cancel_image_button)
        mSystemButton = view.findViewById(R.id.system_picture_button)
        view.findViewById<TextView>(R.id.title_tv).text =
            FrameworksStringUtils.getInstance().getString(R.string.editor_create_project_str)
        mSystemButton.text = FrameworksStringUtils.getInstance().getString(R.string.editor_choose_file_system_str)
        // This label comes from the Editor's dependency rather than from a string resource.
        mAppButton.text = Editor.getInstance().getDependency().choosePanoFileTitle
        initView()
        return view
    }

    private fun initView() {
        mAppButton.setOnClickListener {
            onChooseFileAction?.onAppAction()
            this@ProjectChooseFileFragment.dismiss()
        }
        mSystemButton.setOnClickListener {
            onChooseFileAction?.onSystemAction()
            this@ProjectChooseFileFragment.dismiss()
        }
        // Cancel only closes the dialog and calls neither callback.
        mCancelButton.setOnClickListener {
            this@ProjectChooseFileFragment.dismiss()
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
    }

    /**
     * Allows state loss, so closing the dialog after onSaveInstanceState does not throw.
     */
    override fun dismiss() {
       dismissAllowingStateLoss()
    }

    companion object {

        private const val TAG = "ProjectChooseFileFragment"

        fun showFragment(
            fragmentManager: FragmentManager?,
            onChooseFileAction: OnChooseFileAction?
        ) {
            // A null manager means nothing is shown and the callback is dropped.
            fragmentManager?.apply {
                // Close a dialog that is still showing before opening a new one
                (this.findFragmentByTag(TAG) as? DialogFragment)?.dismiss()
                ProjectChooseFileFragment().also {
                    it.onChooseFileAction = onChooseFileAction
                }.show(this@apply, TAG)
            }
        }

    }
}
