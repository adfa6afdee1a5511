/*
 * Hosts the smart template file choice screen. startActivity packs the template JSON and the
 * server JSON into the intent. onCreateByFrameworks reads them back and closes at once if the
 * template JSON is empty; otherwise it puts a SmartTemplateChooseFileFragment into R.id.container.
 * Back presses go to that fragment first.
 */
package com.melsatra.insta360.editor.smart.choose

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.FragmentManager
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast

class SmartTemplateChooseFileActivity : FrameworksActivity() {

    private lateinit var mSmartTemplateChooseFileFragment: SmartTemplateChooseFileFragment

    override fun onCreateByFrameworks(savedInstanceState: Bundle?) {
        super.onCreateByFrameworks(savedInstanceState)
        setContentView(R.layout.editor_activity_smart_choose_file)
        setFullScreen(false)
        val templateJson = intent.getStringExtra(KEY_TEMPLATE)
        // The server JSON may be absent; it is then passed on as an empty string and does not
        // close the screen.
        val serverJson = intent.getStringExtra(KEY_TEMPLATE_SERVER_JSON)
        if (TextUtils.isEmpty(templateJson)) {
            finish()
            return
        }
        val fragmentManager: FragmentManager = supportFragmentManager
        // After recreation the framework restores the earlier fragment into the container, so it
        // is reused and no second one is added. templateJson is known to be non-empty here because
        // of the check above.
        mSmartTemplateChooseFileFragment = (fragmentManager.findFragmentById(R.id.container) as? SmartTemplateChooseFileFragment)
            ?: SmartTemplateChooseFileFragment.showChooseFileFragment(
            fragmentManager,
            R.id.container,
            templateJson!!,
            serverJson.orEmpty()
        )
    }

    override fun onBackPressed() {
        // The fragment gets the first chance to consume back; the default handling runs only when
        // it returns false.
        if (mSmartTemplateChooseFileFragment.onBackPressed()) return
        super.onBackPressed()
    }

    override fun getAirToastTheme(): InstaToast.ToastTheme {
        return InstaToast.ToastTheme.light
    }

    companion object {

        private const val KEY_TEMPLATE = "key_template_json"
        private const val KEY_TEMPLATE_SERVER_JSON = "key_template_server_json"

        fun startActivity(activity: Activity?, templateJson: String, serverJson: String) {
            if (activity == null) return
            val intent = Intent(activity, SmartTemplateChooseFileActivity::class.java)
            intent.putExtra(KEY_TEMPLATE, templateJson)
            intent.putExtra(KEY_TEMPLATE_SERVER_JSON, serverJson)
            activity.startActivity(intent)
        }
    }
}
