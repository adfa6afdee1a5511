package com.melsatra.insta360.editor.fragment

import android.content.Intent
import androidx.fragment.app.Fragment

/**
 * Opens the system picker for photos and videos (several at once) on behalf of the fragment.
 */
fun dealSystemChooseFile(fragment: Fragment) {
    val intent = Intent(Intent.ACTION_GET_CONTENT)
        .setType("*/*")
        .putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
        .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
    // Request code 1: ProjectEditorFragment.onActivityResult hands that result to dealSystemChooseFileResult.
    fragment.startActivityForResult(intent, 1)
}
