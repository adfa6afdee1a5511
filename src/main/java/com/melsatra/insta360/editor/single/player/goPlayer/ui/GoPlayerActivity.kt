/*
 * Hosts the Go player's list of works: it finds the ViewPager2 in the layout and builds a
 * GoPlayerAdapter from the work list. It also tells the adapter whether the location is LOCAL and
 * whether the list came from the recycle bin, then sets vertical paging.
 */
package com.melsatra.insta360.editor.single.player.goPlayer.ui

import androidx.viewpager2.widget.ViewPager2

import com.melsatra.insta360.editor.IEditorApi
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.single.player.base.BaseWorkListActivity
import com.melsatra.insta360.editor.single.player.goPlayer.adapter.GoPlayerAdapter

class GoPlayerActivity : BaseWorkListActivity() {

    override fun configAdapter(isFromRecycleBin: Boolean) {
        val viewPager2: ViewPager2 = findViewById(R.id.go_player_view_pager)
        adapter = GoPlayerAdapter(this, viewPager2, workList, loc == IEditorApi.WorkLocation.LOCAL, isFromRecycleBin)
        viewPager.orientation = ViewPager2.ORIENTATION_VERTICAL
    }
}
