/*
 * Shows developer settings in a vertical RecyclerView. onCreateByFrameworks inflates the layout,
 * sets the title, builds a two-item list, hands it to SettingAdapter and attaches the adapter. One
 * item is a log entry that opens LogActivity when clicked; the other is a fixed version row.
 * onResume calls notifyUserChanged on the adapter on every return to the foreground.
 */
package com.melsatra.insta360go.setting.developer

import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360go.R
import com.melsatra.insta360go.setting.LogActivity
import com.melsatra.insta360go.setting.SettingAdapter
import com.melsatra.insta360go.setting.item.CommonSettingItem
import com.melsatra.insta360go.setting.item.SettingItem

class DeveloperActivity : FrameworksActivity() {

    private var mRecyclerView: RecyclerView? = null
    private var mSettingAdapter: SettingAdapter? = null
    /**
     * Assigned in onCreateByFrameworks; reading it before then throws.
     */
    private lateinit var mDataList: MutableList<SettingItem>

    override fun onCreateByFrameworks(savedInstanceState: Bundle?) {
        super.onCreateByFrameworks(savedInstanceState)
        setContentView(R.layout.activity_developer)
        findViewById<TextView>(R.id.developer_activity_title_tv).also {
            it.text = FrameworksStringUtils.getInstance().getString(R.string.developer_options)
        }
        mRecyclerView = findViewById(R.id.developer_recycle)
        mSettingAdapter = SettingAdapter(this)
        mRecyclerView?.layoutManager = LinearLayoutManager(this)
        mDataList = getItemList()
        // The data is handed over before the adapter is attached, so the first bind already sees
        // both items.
        mSettingAdapter?.setDataList(mDataList)
        mRecyclerView?.adapter = mSettingAdapter
        mSettingAdapter?.notifyDataSetChanged()
    }

    /**
     * List order is display order: the log row comes first and the version row last.
     */
    private fun getItemList(): MutableList<SettingItem> = arrayListOf(
            getLogItem(),
            getVersionItem()
    )

    private fun getLogItem(): CommonSettingItem = CommonSettingItem(FrameworksStringUtils.getInstance().getString(R.string.log_options))
            .setShowArrow(true)
            .setShowLine(true)
            .setOnItemClickListener(object : SettingItem.OnItemClickListener {
                override fun onItemClick(position: Int) {
                    startActivity(Intent(this@DeveloperActivity, LogActivity::class.java))
                }
            })

    /**
     * The version text is a literal string; this row has no arrow, no divider and no click
     * listener.
     */
    private fun getVersionItem(): CommonSettingItem = CommonSettingItem("version")
            .setShowArrow(false)
            .setShowLine(false)
            .setDesc("1.3.4")

    override fun onResume() {
        super.onResume()
        // Also runs right after the first onCreateByFrameworks, not only on later returns.
        mSettingAdapter?.notifyUserChanged()
    }
}
