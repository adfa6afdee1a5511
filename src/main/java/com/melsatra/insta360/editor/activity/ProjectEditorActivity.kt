/*
 * Hosts the project editing screen. A static starter puts a project id and flags into the intent,
 * and on creation that id goes to ProjectEditorFragment. The activity then passes add-text
 * results, music-pick results and back presses to that fragment. A per-activity DimenAdapter
 * applies a custom density between resume and pause, and a result for the item-start request can
 * close the screen.
 */
package com.melsatra.insta360.editor.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.melsatra.insta360.editor.Editor
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.fragment.ProjectEditorFragment
import com.melsatra.insta360.editor.function.ItemActivityStarter
import com.melsatra.insta360.editor.function.text.AddTextEditorActivity
import com.melsatra.insta360.editor.single.utils.EditorAppConstants
import com.melsatra.insta360.editor.utils.DimenAdapter
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast

/**
 * 剪辑Activity
 */
class ProjectEditorActivity : FrameworksActivity() {
    companion object {
        // Key Activity写入剪辑ID
        const val DATA_EDITOR = "data_editor"
        // 默认无效ID
        const val DEFAULT_PROJECT_DATA_ID = -1L
        const val REQUEST_CODE_CHOOSE_MUSIC = 1000
        // Key 是否提示断开连接的Toast
        const val SHOW_DISCONNECT_TOAST = "show_disconnect_toast"

        /**
         * Launches the editor for projectDataId. With clearTop, the intent's flags are set to
         * FLAG_ACTIVITY_CLEAR_TOP alone. The download pause at the end runs on every call, after
         * the launch is requested.
         */
        fun startActivity(
            activity: Activity?, projectDataId: Long,
            showDisconnectToast: Boolean = false, clearTop: Boolean = false
        ) {
            val intent =
                Intent(activity, ProjectEditorActivity::class.java)
            intent.putExtra(DATA_EDITOR, projectDataId)
            if (clearTop) {
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            intent.putExtra(SHOW_DISCONNECT_TOAST, showDisconnectToast)
            activity?.startActivity(intent)
            // 暂停所有下载
            Editor.getInstance().dependency.pauseAllDownload()
        }
    }

    override fun onCreateByFrameworks(savedInstanceState: Bundle?) {
        super.onCreateByFrameworks(savedInstanceState)
        setContentView(R.layout.editor_activity_project_editor)
        // A missing extra yields -1 (DEFAULT_PROJECT_DATA_ID), which is passed to the fragment
        // unchanged.
        val projectDataId = intent.getLongExtra(DATA_EDITOR, DEFAULT_PROJECT_DATA_ID)
        ProjectEditorFragment.addFragment(R.id.container, supportFragmentManager, projectDataId)
        if (intent.getBooleanExtra(SHOW_DISCONNECT_TOAST, false)) {
            showToast(InstaToast().setInfoText(R.string.project_disconnect_error)
                .setType(InstaToast.Type.Error))
        }
    }

    override fun onResume() {
        // The custom density is set before the base resume and cleared in onPause only after the
        // base pause, so it covers the whole resumed span.
        resumeDimensAdapter()
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        pauseDimensAdapter()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Canceled results return here without reaching super, and the two handled codes below
        // also return early, so only other request codes reach super.
        if (resultCode == Activity.RESULT_CANCELED) return
        when (requestCode) {
            // 添加文字
            AddTextEditorActivity.REQUEST_CODE -> {
                ProjectEditorFragment.dealAddTextCommand(
                    supportFragmentManager,
                    data?.getStringExtra("title_data") ?: ""
                )
                return
            }
            // 选择音乐
            REQUEST_CODE_CHOOSE_MUSIC -> {
                // A null intent or a missing extra falls back to "" or 0, so the fragment always
                // receives non-null values.
                ProjectEditorFragment.dealChooseMusic(
                    supportFragmentManager,
                    data?.getStringExtra("key_music_url") ?: "",
                    data?.getLongExtra("key_music_duration", 0) ?: 0,
                    data?.getLongExtra("key_music_offset", 0) ?: 0,
                    data?.getFloatExtra("key_music_weight", 0F) ?: 0F,
                    data?.getStringExtra("key_music_name") ?: ""
                )
                return
            }
        }


        when (requestCode) {
            // 返回失败码时关闭页面
            ItemActivityStarter.ITEM_START_REQUEST_CODE -> {
                // Any other result code for this request leaves the activity open, and both cases
                // then fall through to super.
                if(resultCode == EditorAppConstants.ErrorCode.EDITOR_FINISH) {
                    finish()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
    private val dimenAdapter: DimenAdapter = DimenAdapter()
    fun pauseDimensAdapter() {
        dimenAdapter.cancelCustomDensity(this)
    }

    /**
     * dp自动计算框架
     */
    fun resumeDimensAdapter() {
        dimenAdapter.setCustomDensity(this)
    }
    override fun onBackPressed() {
        // The fragment is told first and super always runs afterwards, so the back press is never
        // stopped here.
        ProjectEditorFragment.onBackPressed(supportFragmentManager)
        super.onBackPressed()
    }
}
