/*
 * Screen that hosts the template list: it inflates a layout with a fragment container and adds a
 * SmartTemplateListFragment there on first creation only. Other screens open it through the
 * companion's startActivity.
 */
package com.melsatra.insta360.editor.smart.templatelist

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity

/**
 * 模板列表Activity
 */
class SmartTemplateListActivity : FrameworksActivity(){

    companion object{
        fun startActivity(activity: Activity) {
            activity.startActivity(Intent(activity, SmartTemplateListActivity::class.java))
        }
    }

    override fun onCreateByFrameworks(savedInstanceState: Bundle?) {
        super.onCreateByFrameworks(savedInstanceState)
        setContentView(R.layout.editor_activity_smart)
        val supportFragmentManager = supportFragmentManager
        // A recreated activity already holds the restored list fragment.
        if (supportFragmentManager.findFragmentById(R.id.smart_fragment_container) != null) {
            return
        }
        val beginTransaction = supportFragmentManager.beginTransaction()
        beginTransaction.add(R.id.smart_fragment_container, SmartTemplateListFragment())
        // Commits without throwing even if the activity state was already saved, though in that
        // case this add can be lost.
        beginTransaction.commitAllowingStateLoss()
    }
}
