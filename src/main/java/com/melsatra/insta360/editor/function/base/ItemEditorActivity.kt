/*
 * Hosts one ItemEditorFragment in R.id.container. It reuses a restored fragment or asks the
 * subclass for a new one, and hands a new fragment the two ids from the launching Intent as
 * arguments. It then looks up the project by id. If found, it registers a RemoteDelegate for it,
 * which onDestroy unregisters. If not found, the activity finishes. Back presses go to the
 * fragment first.
 */
package com.melsatra.insta360.editor.function.base

import android.os.Bundle
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.fragment.utils.remote.RemoteDelegate
import com.melsatra.insta360.editor.function.ItemActivityStarter
import com.melsatra.insta360.editor.model.ProjectRepository
import com.melsatra.insta360.editor.model.data.ProjectData
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity

abstract class ItemEditorActivity : FrameworksActivity() {

    protected lateinit var mRemoteDelegate: RemoteDelegate
    protected var mItemEditorFragment: ItemEditorFragment? = null

    override fun onCreateByFrameworks(savedInstanceState: Bundle?) {
        super.onCreateByFrameworks(savedInstanceState)
        setContentView(R.layout.editor_activity_item_editor)

        val transaction = supportFragmentManager.beginTransaction()
        // 创建Fragment
        val restoredFragment = supportFragmentManager.findFragmentById(R.id.container) as? ItemEditorFragment
        // After recreation the restored fragment is reused, so a second copy is not added to the
        // container.
        val itemEditorFragment = restoredFragment ?: newFragment()
        mItemEditorFragment = itemEditorFragment
        // info extra to bundle, and use bundle to initialize fragment
        val dataIdExtra = intent.getLongExtra(ItemActivityStarter.DATA_PROJECT_DATA_ID, ID_INSERT)
        val dataNodeIdExtra = intent.getStringExtra(ItemActivityStarter.DATA_PROJECT_NOTE_DATA_ID)
        val bundle = Bundle()
        bundle.putLong(ItemActivityStarter.DATA_PROJECT_DATA_ID, dataIdExtra)
        bundle.putString(ItemActivityStarter.DATA_PROJECT_NOTE_DATA_ID, dataNodeIdExtra)
        // Only a new fragment gets arguments and is added; a restored one keeps the arguments it
        // already had.
        if (restoredFragment == null) {
            itemEditorFragment.arguments = bundle
            transaction.add(R.id.container, itemEditorFragment)
        }
        // Commits even when state has been saved; on a restore the transaction is empty.
        transaction.commitAllowingStateLoss()

        //init data.
        val projectData: ProjectData? = ProjectRepository.query(dataIdExtra)
        // The fragment is already added before this check, so a missing project still finishes the
        // activity after the fragment transaction.
        if (projectData != null) {
            mRemoteDelegate = RemoteDelegate(projectData, this)
            mRemoteDelegate.register()
        } else {
            finish()
        }
    }

    abstract fun newFragment(): ItemEditorFragment

    override fun onDestroyByFrameworks() {
        super.onDestroyByFrameworks()
        // not set when the project data could not be found
        if (::mRemoteDelegate.isInitialized) {
            mRemoteDelegate.unRegister()
        }
    }

    override fun onBackPressed() {
        // A fragment returning true consumes the press and the activity's default back handling is
        // skipped.
        mItemEditorFragment?.run {
            if (onBackPressed()) {
                return
            }
        }
        super.onBackPressed()
    }

    companion object {
        private const val ID_INSERT: Long = -1L
    }
}
