/*
 * Dialog that offers choosing media from the app album or the system album, adding a title, or
 * cancelling. show removes any instance already registered under TAG, creates a new fragment and
 * wires its actions to the mediator view's launch methods. The actions live only in the fields set
 * by show; when they are null, the buttons just dismiss.
 */
package com.melsatra.insta360.editor.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.fragment.view.IProjectEditorMediatorView
import com.melsatra.insta360.editor.utils.kotlind.function.ui.click
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils

/**
 * add material dialog
 */
class AddMaterialDialogFragment : DialogFragment() {

    private lateinit var mChooseMediaBtn: Button
    private lateinit var mAddTitleBtn: Button
    private lateinit var mCancelBtn: Button

    /**
     * Set by show; the two album buttons call its methods before dismissing.
     */
    var onChooseFileAction: OnChooseFileAction? = null

    var addTitleMaterialAction: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies the dialog's own style resource before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.ProjectEditorAddMaterialDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.editor_add_material_dialog_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mChooseMediaBtn = view.findViewById(R.id.picture_video_btn)
        mAddTitleBtn = view.findViewById(R.id.add_title_btn)
        mCancelBtn = view.findViewById(R.id.add_cancel_btn)
        // All labels are set at runtime through FrameworksStringUtils, overriding whatever text
        // the layout holds.
        requireView().findViewById<TextView>(R.id.add_title_tv).setText(FrameworksStringUtils.getInstance().getString(R.string.editor_project_editor_add_material_dialog_title))
        mChooseMediaBtn.setText(FrameworksStringUtils.getInstance().getString(R.string.editor_project_editor_add_material_dialog_media_name))
        mAddTitleBtn.setText(FrameworksStringUtils.getInstance().getString(R.string.editor_project_editor_add_material_dialog_add_title))
        mCancelBtn.setText(FrameworksStringUtils.getInstance().getString(R.string.cancel))

        //use app album to choose media
        mChooseMediaBtn.setOnClickListener {
            // The action runs first, so the album launch is requested while the dialog is still
            // attached.
            onChooseFileAction?.onAppAction()
            dismiss()
        }
        //use system album to choose media
        requireView().findViewById<Button>(R.id.picture_sys_video_btn).click {
            // The system album button is looked up here rather than held in a field, and uses the
            // click helper instead of setOnClickListener.
            onChooseFileAction?.onSystemAction()
            dismiss()
        }
        //add title
        mAddTitleBtn.setOnClickListener {
            // Unlike the album buttons, this one dismisses before invoking the title action.
            dismiss()
            addTitleMaterialAction?.invoke()
        }
        //cancel
        mCancelBtn.setOnClickListener {
            // Cancel only dismisses and triggers no callback.
            dismiss()
        }
    }

    companion object {
        private const val TAG = "AddMaterialDialogFragment"

        /**
         * Does nothing when fragmentManager is null.
         */
        fun show(fragmentManager: FragmentManager?, mediatorView: IProjectEditorMediatorView) {
            // An earlier dialog found under TAG is dismissed first, before a new one is shown.
            fragmentManager?.let { _fragmentManager ->
                val dialogFragment = fragmentManager.findFragmentByTag(TAG)
                (dialogFragment as? DialogFragment)?.dismiss()
                // The dialog label lets this@dialog refer to the new fragment inside nested
                // scopes.
                AddMaterialDialogFragment().run dialog@{
                    onChooseFileAction = object : OnChooseFileAction {
                        override fun onAppAction() {
                            mediatorView.launchAppAlbum()
                        }

                        override fun onSystemAction() {
                            mediatorView.launchSystemAlbum()
                        }
                    }
                    addTitleMaterialAction = {
                        mediatorView.launchAddTitleMaterial()
                    }
                    // Shown under TAG so that hide and later show calls can find it.
                    this@dialog.show(_fragmentManager, TAG)
                }
            }
        }

        /**
         * No-op if the manager is null or no fragment is registered under TAG.
         */
        fun hide(fragmentManager: FragmentManager?) {
            val dialogFragment = fragmentManager?.findFragmentByTag(TAG)
            (dialogFragment as? DialogFragment)?.dismiss()
        }
    }
}
