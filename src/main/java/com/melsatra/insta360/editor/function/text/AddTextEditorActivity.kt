/*
 * Hosts the text editor screen. The two startActivity helpers put the starting text and the
 * allow-empty flag into an Intent and start this activity for a result under REQUEST_CODE.
 * onCreateByFrameworks copies both extras into the arguments of a new AddTextEditorFragment and
 * adds it to R.id.container. Back presses reach the fragment first, and it may consume them.
 */
package com.melsatra.insta360.editor.function.text

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity

class AddTextEditorActivity : FrameworksActivity() {

    private var mTextItemEditorFragment: AddTextEditorFragment? = null

    override fun onCreateByFrameworks(savedInstanceState: Bundle?) {
        super.onCreateByFrameworks(savedInstanceState)
        // Asks for the soft keyboard to be shown when the window gets focus, so typing can start
        // at once.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        setContentView(R.layout.editor_activity_item_editor)
        // After recreation the fragment manager has already restored the fragment in the
        // container, so it is reused rather than adding a second copy on top.
        mTextItemEditorFragment =
            supportFragmentManager.findFragmentById(R.id.container) as? AddTextEditorFragment
        if (mTextItemEditorFragment != null) {
            return
        }
        val fragmentTransaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        mTextItemEditorFragment = AddTextEditorFragment().also {
            it.arguments = Bundle().apply {
                putString(TITLE_DATA, intent.getStringExtra(TITLE_DATA))
                putBoolean(APPLY_EMPTY, intent.getBooleanExtra(APPLY_EMPTY, false))
            }
        }
        fragmentTransaction.add(R.id.container, mTextItemEditorFragment!!)
        // The add still goes through if state was already saved, at the cost that it may be lost
        // on restore.
        fragmentTransaction.commitAllowingStateLoss()
    }

    override fun onBackPressed() {
        // True means the fragment has shown its discard dialog, so the default back behaviour is
        // skipped.
        if (mTextItemEditorFragment?.onBackPressed() == true) {
            return
        }
        super.onBackPressed()
    }

    companion object {

        const val TITLE_DATA: String = "title_data"
        const val APPLY_EMPTY: String = "apply_empty"

        const val REQUEST_CODE: Int = 11

        fun startActivity(activity: Activity, text: String, applyEmpty: Boolean = false) {
            val intent = Intent(activity, AddTextEditorActivity::class.java)
            intent.putExtra(TITLE_DATA, text)
            intent.putExtra(APPLY_EMPTY, applyEmpty)
            activity.startActivityForResult(intent, REQUEST_CODE)
        }

        fun startActivity(fragment: Fragment, text: String, applyEmpty: Boolean = false) {
            // Without an attached activity there is no context for the Intent, so the call does
            // nothing.
            fragment.activity ?: return
            val intent = Intent(fragment.activity, AddTextEditorActivity::class.java)
            intent.putExtra(TITLE_DATA, text)
            intent.putExtra(APPLY_EMPTY, applyEmpty)
            // Starting through the fragment sends the result to the fragment's onActivityResult
            // rather than the activity's.
            fragment.startActivityForResult(intent, REQUEST_CODE)
        }
    }

}
