/*
 * Lists program choices for one editable work and lets the user open a program on it. launch puts
 * the work in a static slot, starts the screen and pauses all downloads. On creation the screen
 * takes the work from the slot and empties it, or closes if the slot is empty. initData builds the
 * list items, whose apply callbacks read mWork, and initView attaches the list and the cancel
 * button.
 */
package com.melsatra.insta360.editor.single.player.program

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melsatra.insta360.editor.Editor
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.tinyprogram.time_shift.TimeShiftProgramActivity
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity

class TinyProgramActivity : FrameworksActivity() {

    companion object {

        /**
         * Holds a work only from launch until the next screen is created; a second launch before
         * that replaces it.
         */
        private var sWork: EditableWork? = null

        fun launch(context: Context, work: EditableWork) {
            sWork = work
            context.startActivity(Intent(context, TinyProgramActivity::class.java))
            // Downloads are paused when the screen is requested, before it is created.
            Editor.getInstance().dependency.pauseAllDownload()
        }

    }


    private val mCancelBtn by lazy { findViewById<TextView>(R.id.program_cancel_btn) }
    private val mProgramRV by lazy { findViewById<RecyclerView>(R.id.program_rv) }

    /**
     * Starts empty and is filled by initData.
     */
    private var mProgramItemAdapter = TinyProgramItemAdapter()

    private lateinit var mWork: EditableWork


    override fun onCreateByFrameworks(savedInstanceState: Bundle?) {
        super.onCreateByFrameworks(savedInstanceState)

        setContentView(R.layout.activity_tiny_program)
        mCancelBtn.text = FrameworksStringUtils.getInstance().getString(R.string.cancel)

        // Emptying the slot means a screen recreated later finds nothing and closes, and the
        // return skips setup so the lateinit mWork is never read unset.
        sWork?.apply {
            mWork = this
            sWork = null
        } ?: run {
            finish()
            return
        }

        // 初始化数据
        initData()
        // 初始化UI
        initView()
    }


    private fun initView() {
        mProgramRV.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mProgramRV.adapter = mProgramItemAdapter

        // Cancel behaves the same as the back key.
        mCancelBtn.setOnClickListener {
            onBackPressed()
        }
    }

    private fun initData() {
        val coverId = R.drawable.bga_banner_point_enabled
        val previewVideoPath = ""
        val timeShiftTitle = FrameworksStringUtils.getInstance().getString(R.string.program_time_shift_title)
        val timeShiftDescription = FrameworksStringUtils.getInstance().getString(R.string.program_time_shift_description)
        // The callback reads mWork at tap time and uses this activity as the launch context.
        val timeShiftData = TinyProgramItemAdapter.TinyProgramItemData(coverId, previewVideoPath, timeShiftTitle, timeShiftDescription, applyCB = {
            TimeShiftProgramActivity.launch(this, mWork)
        })

        val bulletMixTitle = FrameworksStringUtils.getInstance().getString(R.string.program_bullet_mix_title)
        val bulletMixDesc = FrameworksStringUtils.getInstance().getString(R.string.program_bullet_mix_desc)
        val bulletMixData = TinyProgramItemAdapter.TinyProgramItemData(coverId, previewVideoPath, bulletMixTitle, bulletMixDesc, applyCB = {

        })

        // List order is screen order, so the time-shift entry is shown first.
        val dataList = arrayListOf(timeShiftData, bulletMixData)
        mProgramItemAdapter.updateData(dataList)
    }


}
