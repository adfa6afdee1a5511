/*
 * Hosts the template preview fragment. The companion's startActivity packs one template JSON and
 * the list JSON into intent extras. onCreateByFrameworks closes the screen unless both extras are
 * present, and otherwise passes them on as fragment arguments under the same keys. Back presses go
 * to the fragment first.
 */
package com.melsatra.insta360.editor.smart.preview

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.melsatra.insta360.editor.Editor
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity

class SmartTemplatePreviewActivity : FrameworksActivity() {

    private var mSmartTemplatePreviewFragment: SmartTemplatePreviewFragment? = null

    override fun onCreateByFrameworks(savedInstanceState: Bundle?) {
        super.onCreateByFrameworks(savedInstanceState)
        setContentView(R.layout.editor_activity_smart)
        val templateData: String? = intent.getStringExtra(DATA_TEMPLATE)
        val templateDataList: String? = intent.getStringExtra(DATA_TEMPLATE_LIST)
        // Both JSON strings are required, and an empty or missing extra ends the activity at once.
        if (TextUtils.isEmpty(templateData) || TextUtils.isEmpty(templateDataList)) {
            finish()
            return
        }
        // After the activity is recreated, the fragment manager has already restored the fragment
        // in the container, so it is reused rather than added a second time.
        val restoredFragment = supportFragmentManager
            .findFragmentById(R.id.smart_fragment_container) as? SmartTemplatePreviewFragment
        if (restoredFragment != null) {
            mSmartTemplatePreviewFragment = restoredFragment
            return
        }
        val transaction = supportFragmentManager.beginTransaction()
        mSmartTemplatePreviewFragment = SmartTemplatePreviewFragment()
        val bundle = Bundle()
        bundle.putString(DATA_TEMPLATE, templateData)
        bundle.putString(DATA_TEMPLATE_LIST, templateDataList)
        mSmartTemplatePreviewFragment?.arguments = bundle
        transaction.add(R.id.smart_fragment_container, mSmartTemplatePreviewFragment!!)
        // The fragment is added even if the activity state has already been saved.
        transaction.commitAllowingStateLoss()
    }

    override fun onBackPressed() {
        // Only an explicit true from the fragment consumes the press; false or a missing fragment
        // falls through to the default handling.
        if (mSmartTemplatePreviewFragment?.onBackPressed() == true) {
            return
        }
        super.onBackPressed()
    }

    companion object {

        const val DATA_TEMPLATE = "data_template"
        const val DATA_TEMPLATE_LIST = "data_template_list"

        fun startActivity(activity: Activity?, data: String, dataList: String) {
            // A null activity is ignored silently.
            if (activity == null) return
            val intent = Intent(activity, SmartTemplatePreviewActivity::class.java)
            intent.putExtra(DATA_TEMPLATE, data)
            intent.putExtra(DATA_TEMPLATE_LIST, dataList)
            activity.startActivity(intent)
            // All downloads are paused once the preview screen has been launched.
            Editor.getInstance().dependency.pauseAllDownload()
        }

    }

}
