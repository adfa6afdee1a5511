/*
 * Acts as a picker: it hosts a GalleryFragment in choose mode, and confirming copies the selected
 * works into the companion list, sets RESULT_OK and closes the screen.
 */
package com.melsatra.insta360.editor.gallery

import android.app.Activity
import android.os.Bundle
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.smart.choose.data.SmartGalleryItemData
import com.melsatra.insta360.editor.utils.kotlind.utils.getS
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity

class GalleryActivity : FrameworksActivity() {

    override fun onCreateByFrameworks(savedInstanceState: Bundle?) {
        super.onCreateByFrameworks(savedInstanceState)
        // Cleared first so that a caller reading the list after a cancel sees null rather than an
        // earlier pick.
        sCurSelectWorkList = null
        setContentView(R.layout.activity_gallery)
        supportFragmentManager.beginTransaction()
            .add(R.id.activity_gallery_layout, GalleryFragment({
                isChooseModel = true
            }, {
                confirmEnable = false
                onConfirmClick {
                    sCurSelectWorkList = getCurSelectedWorks()
                    // The result is set before onBackPressed so that it is already in place when
                    // the screen closes.
                    this@GalleryActivity.setResult(Activity.RESULT_OK)
                    this@GalleryActivity.onBackPressed()
                }
                onSelectedWorksChanged = { list ->
                    confirmEnable = list.isNotEmpty()
                    // at most 30 works can be chosen
                    enableChoose = list.size != 30
                    if (list.size == 30) {
                        this@GalleryActivity.showToast(getS(R.string.one_most_selected_num))
                    }
                }
            })).commitAllowingStateLoss()
    }

    companion object {
        /**
         * Holds the picked works for the caller to read after RESULT_OK, and stays null until
         * confirm is pressed.
         */
        var sCurSelectWorkList: ArrayList<SmartGalleryItemData>?  = null
    }
}
