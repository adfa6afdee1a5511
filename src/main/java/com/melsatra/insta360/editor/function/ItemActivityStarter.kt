/*
 * Builds an Intent to a given activity class carrying a project data id and a string id under two
 * shared keys, then launches it from an Activity or a Fragment, with or without asking for a
 * result. ItemEditorActivity reads both keys back when it creates its fragment. The Fragment
 * variants do nothing when the fragment has no host activity. The Activity result variant always
 * uses ITEM_START_REQUEST_CODE, while the Fragment result variant takes the caller's code.
 */
package com.melsatra.insta360.editor.function

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment

object ItemActivityStarter {
    const val ITEM_START_REQUEST_CODE = 1001
    /**
     * Key for the Long project id, which ItemEditorActivity reads with a default of -1 when
     * absent.
     */
    const val DATA_PROJECT_DATA_ID = "project_data_id"
    /**
     * Key for the projectNodeDataId string passed to every start method.
     */
    const val DATA_PROJECT_NOTE_DATA_ID = "project_note_data_id"
    fun startActivity(
        activity: Activity,
        clazz: Class<*>,
        projectDataId: Long,
        projectNodeDataId: String
    ) {
        val intent = Intent(activity, clazz)
        intent.putExtra(DATA_PROJECT_DATA_ID, projectDataId)
        intent.putExtra(DATA_PROJECT_NOTE_DATA_ID, projectNodeDataId)
        activity.startActivity(intent)
    }

    fun startActivity(
        fragment: Fragment,
        clazz: Class<*>,
        projectDataId: Long,
        projectNodeDataId: String
    ) {
        // When the fragment is not attached, no Intent is built and nothing starts.
        if (fragment.activity != null) {
            val intent = Intent(fragment.activity, clazz)
            intent.putExtra(DATA_PROJECT_DATA_ID, projectDataId)
            intent.putExtra(DATA_PROJECT_NOTE_DATA_ID, projectNodeDataId)
            fragment.startActivity(intent)
        }
    }

    fun startActivityForResult(
        fragment: Fragment,
        clazz: Class<*>,
        projectDataId: Long,
        projectNodeDataId: String,
        requestCode: Int
    ) {
        if (fragment.activity != null) {
            val intent = Intent(fragment.activity, clazz)
            intent.putExtra(DATA_PROJECT_DATA_ID, projectDataId)
            intent.putExtra(DATA_PROJECT_NOTE_DATA_ID, projectNodeDataId)
            // The result comes back to this fragment with the caller's requestCode.
            fragment.startActivityForResult(intent, requestCode)
        }
    }

    fun startActivityForResult(
        activity: Activity,
        clazz: Class<*>,
        projectDataId: Long,
        projectNodeDataId: String
    ) {
        val intent = Intent(activity, clazz)
        intent.putExtra(DATA_PROJECT_DATA_ID, projectDataId)
        intent.putExtra(DATA_PROJECT_NOTE_DATA_ID, projectNodeDataId)
        // The request code is fixed at 1001, so callers match results against
        // ITEM_START_REQUEST_CODE.
        activity.startActivityForResult(intent, ITEM_START_REQUEST_CODE)
    }
}
