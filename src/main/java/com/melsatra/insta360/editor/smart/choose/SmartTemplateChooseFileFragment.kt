/*
 * Shows the file choice view for one smart template. showChooseFileFragment puts the template JSON
 * and the server JSON in the arguments. onViewCreated parses the template with Gson and gives it,
 * the root view and the server JSON to an IMediatorViewImp. Back presses and destruction are then
 * forwarded to that mediator, and both paths first check that it exists.
 */
package com.melsatra.insta360.editor.smart.choose

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.fragment.app.FragmentManager
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.smart.choose.data.MediaTemplate
import com.melsatra.insta360.editor.smart.choose.view.IMediatorView
import com.melsatra.insta360.editor.smart.choose.view.IMediatorViewImp
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment
import com.google.gson.Gson

class SmartTemplateChooseFileFragment : FrameworksFragment() {

    /**
     * Set only once, in onViewCreated, and only after a successful parse.
     */
    private lateinit var mIMediatorView: IMediatorView

    // The view is not set up for blank template JSON or before onViewCreated; back is then left to the activity
    fun onBackPressed() = ::mIMediatorView.isInitialized && mIMediatorView.onBackPressed()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.editor_fragment_smart_choose_file, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val jsonStr = getJsonStr()
        val serverJson = arguments?.getString(KEY_TEMPLATE_SERVER_JSON).orEmpty()
        // Blank JSON leaves the inflated layout with no mediator and does not close the activity,
        // unlike a null parse result.
        if (jsonStr.isNullOrBlank()) return
        val template = Gson().fromJson(jsonStr, MediaTemplate::class.java)
        // Gson returns null for input such as the literal null, which gives no template to show,
        // so the host activity is closed.
        if (template == null) {
            activity?.finish()
            return
        }
        mIMediatorView = IMediatorViewImp(this, view, template, serverJson)
    }

    private fun getJsonStr(): String? {
        return arguments?.getString(KEY_TEMPLATE)
    }

    override fun onDestroyByFrameworks() {
        super.onDestroyByFrameworks()
        // The view is not set up when the template could not be parsed
        if (::mIMediatorView.isInitialized) {
            mIMediatorView.onDestroy()
        }
    }

    companion object {

        private const val KEY_TEMPLATE = "key_template_json"
        private const val KEY_TEMPLATE_SERVER_JSON = "key_template_server_json"

        fun showChooseFileFragment(
            fragmentManager: FragmentManager,
            @IdRes containerId: Int,
            templateJson: String,
            serverJson: String
        ): SmartTemplateChooseFileFragment {
            val fragment = SmartTemplateChooseFileFragment()
            val bundle = Bundle()
            bundle.putString(KEY_TEMPLATE, templateJson)
            bundle.putString(KEY_TEMPLATE_SERVER_JSON, serverJson)
            fragment.arguments = bundle
            val transaction = fragmentManager.beginTransaction()
            // commitAllowingStateLoss lets the add go through even after state is saved. The
            // transaction runs later, so the returned fragment is not attached yet.
            transaction.add(containerId, fragment).commitAllowingStateLoss()
            return fragment
        }
    }
}
