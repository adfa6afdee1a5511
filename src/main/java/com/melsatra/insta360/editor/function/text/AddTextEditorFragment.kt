/*
 * Edits one block of text of at most three lines and returns it to the caller. The starting text
 * comes from the arguments and fills the EditText. OK puts the text (or "" when it is only
 * whitespace) into a RESULT_OK Intent and finishes the activity. Cancel and back both pass through
 * onBackPressed, which asks for confirmation only when the text differs from the starting text. A
 * TextWatcher reverts any edit that makes a fourth line and keeps OK enabled only for non-blank
 * text, unless mApplyEmpty allows any text.
 */
package com.melsatra.insta360.editor.function.text

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog

class AddTextEditorFragment : FrameworksFragment() {

    private lateinit var mTextEditorCancelView: TextView
    private lateinit var mTextEditorOkView: TextView
    private lateinit var mTextEditorTitle: EditText

    /**
     * Comes from the APPLY_EMPTY argument. When true, OK stays enabled for empty or
     * whitespace-only text, and that text is returned as "".
     */
    private var mApplyEmpty: Boolean = false

    override fun onCreateByFrameworks(savedInstanceState: Bundle?) {
        super.onCreateByFrameworks(savedInstanceState)
        mApplyEmpty = arguments?.getBoolean(AddTextEditorActivity.APPLY_EMPTY, false) ?: false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.editor_fragment_text_item_editor, container, false)
    }

    fun onBackPressed(): Boolean {
        // For example, a starting text "Hi" edited to "Hi!" shows the dialog, while editing it
        // back to "Hi" lets back close the screen directly.
        if (!TextUtils.equals(getTitle(), mTextEditorTitle.text.toString())) {
            showConfirmDialog {
                // Confirming finishes without calling setResult, so the caller receives a
                // cancelled result.
                finish()
            }
            // Tells the activity the back press was consumed.
            return true
        }
        return false
    }

    private fun showConfirmDialog(onBtnConfirmClick: () -> Unit) {
        val confirmDialog = ConfirmDialog()
            .setTitle(FrameworksStringUtils.getInstance().getString(R.string.exit_edit))
            .setBtnPrimaryText(FrameworksStringUtils.getInstance().getString(R.string.sure))
            .setButtonSecondary(FrameworksStringUtils.getInstance().getString(R.string.cancel))
            .setConfirmDialogButtonClickListener(object : IConfirmDialog.ConfirmDialogButtonClickListener {
                override fun onBtnPrimaryClicked() {
                    onBtnConfirmClick.invoke()
                }

                // The secondary button runs no action, so the user stays in the editor with the
                // text unchanged.
                override fun onBtnSecondaryClicked() {
                }
            })
        confirmDialog.show(activity!!.supportFragmentManager!!, "AddText")
    }

    /**
     * Falls back to "" when the argument is missing, so both the comparison and setText get a
     * non-null string.
     */
    private fun getTitle() = arguments?.getString(AddTextEditorActivity.TITLE_DATA) ?: ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mTextEditorCancelView = view.findViewById(R.id.cancel_tv)
        mTextEditorCancelView.text = FrameworksStringUtils.getInstance().getString(R.string.cancel)
        view.findViewById<TextView>(R.id.header_tv).text =
            FrameworksStringUtils.getInstance().getString(R.string.editor_add_text_title)
        mTextEditorCancelView.setOnClickListener {
            // Routes through the activity's back handling, so cancel gets the same unsaved-changes
            // check as the back key.
            activity?.onBackPressed()
        }
        mTextEditorOkView = view.findViewById(R.id.ok_tv)
        mTextEditorOkView.text = FrameworksStringUtils.getInstance().getString(R.string.sure)
        mTextEditorOkView.setOnClickListener {
            // mTextEditorTitle is assigned further down in this method, before any click can
            // arrive.
            val text = mTextEditorTitle.text ?: return@setOnClickListener
            val data = Intent()
            // Whitespace-only input is returned as "". Any other text is returned as typed,
            // surrounding whitespace included.
            if (TextUtils.isEmpty(text.trim())) {
                data.putExtra(AddTextEditorActivity.TITLE_DATA, "")
            } else {
                data.putExtra(AddTextEditorActivity.TITLE_DATA, text.toString())
            }
            activity?.setResult(Activity.RESULT_OK, data)
            finish()
        }
        mTextEditorTitle = view.findViewById(R.id.add_title_et)
        mTextEditorTitle.setText(getTitle())
        // Puts the cursor after the preloaded text.
        mTextEditorTitle.setSelection(mTextEditorTitle.text.length)
        mTextEditorTitle.addTextChangedListener(object : TextWatcher {

            // Holds the text and cursor position captured before each user edit, so an edit over
            // the limit can be undone.
            private var textBeforeChange: String? = null
            private var selectStartBefore: Int = 0
            // Set while the watcher calls setText itself, so the callbacks that call triggers
            // return early and do not overwrite the saved state.
            private var innerChange: Boolean = false

            override fun afterTextChanged(s: Editable?) {
                if (innerChange) {
                    return
                }
                s ?: return
                // More than three lines: restore the text from before the change
                if (s.split("\n").size > 3) {
                    innerChange = true
                    mTextEditorTitle.setText(textBeforeChange)
                    innerChange = false
                    // Puts the cursor back where it was before the rejected edit.
                    mTextEditorTitle.setSelection(selectStartBefore)
                }
                // Recomputed after every change, including after a revert.
                mTextEditorOkView.isEnabled = if (mApplyEmpty) {
                    true
                } else {
                    val text = mTextEditorTitle.text
                    !TextUtils.isEmpty(text.trim())
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                if (innerChange) {
                    return
                }
                textBeforeChange = s?.toString()
                selectStartBefore = mTextEditorTitle.selectionStart
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        // Sets the state before any typing with the same rule. For example, an empty starting text
        // with mApplyEmpty false leaves OK disabled.
        mTextEditorOkView.isEnabled = if (mApplyEmpty) {
            true
        } else {
            val text = mTextEditorTitle.text
            !TextUtils.isEmpty(text.trim())
        }
        mTextEditorTitle.requestFocus()
    }

    private fun finish() {
        activity?.finish()
    }

}
