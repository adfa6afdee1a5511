/*
 * Keeps at most one gallery fragment in the container, under a fixed tag. show builds a new
 * fragment for the chosen source and gives it the duration limits, the current selection and a
 * click callback that forwards items to the mediator. It then replaces whatever the container
 * held. updateSelection and updateLimitParams find that fragment again by tag and push new values
 * into it. They do nothing when the manager is null, no fragment is found, or it is not an
 * AbsSmartGalleryPartFragment.
 */
package com.melsatra.insta360.editor.smart.choose.view

import android.view.View

import androidx.fragment.app.FragmentManager

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.smart.choose.GalleryEnum
import com.melsatra.insta360.editor.smart.choose.data.SmartGalleryItemData
import com.melsatra.insta360.editor.smart.choose.part.AbsSmartGalleryPartFragment
import com.melsatra.insta360.editor.smart.choose.part.OnItemClickCallback
import com.melsatra.insta360.editor.smart.choose.part.SmartCameraRollGalleryPartFragment
import com.melsatra.insta360.editor.smart.choose.part.SmartFavoriteGalleryPartFragment
import com.melsatra.insta360.editor.smart.choose.part.SmartGoGalleryPartFragment
import com.melsatra.insta360.frameworks.log.PrefixLog
import com.melsatra.insta360.frameworks.model.IWork

class IGalleryPartViewImp(view: View, private val mIMediatorView: IMediatorView) : IGalleryPartView {

    companion object {
        private val mPrefixLog = PrefixLog(false, PrefixLog.PrefixEnum.PROJECT, IGalleryPartViewImp::class.java.simpleName)

        /**
         * show and both update methods share this tag. Because replace reuses it, a lookup finds
         * the most recently shown fragment.
         */
        private const val TAG_GALLERY = "gallery"

    }

    private val mGalleryContainer: View = view.findViewById(R.id.gallery_container)

    override fun show(fragmentManager: FragmentManager, galleryEnum: GalleryEnum, selectedIWork: IWork?, minDuration: Long, hasSlowDownSpeed: Boolean) {
        // The settings are given to the new instance before the transaction commits, so they are
        // already set when the fragment is attached.
        fragmentManager.beginTransaction().let { fragmentTransaction ->
            getFragment(galleryEnum).let { fragment ->
                fragment.updateLimitDuration(minDuration, hasSlowDownSpeed)
                fragment.updateSelection(selectedIWork)
                fragment.setOnItemClickCallback(object : OnItemClickCallback {
                    override fun onItemClick(smartGalleryItemData: SmartGalleryItemData) {
                        mIMediatorView.dealGalleryItemSelected(smartGalleryItemData)
                    }
                })
                fragmentTransaction.replace(mGalleryContainer.id, fragment, TAG_GALLERY)
                // This commit also runs after the state has been saved, so the change can be lost
                // if the activity is later restored. The commit is not immediate, so an update
                // call made right after show may not find the new fragment yet.
                fragmentTransaction.commitAllowingStateLoss()
            }
        }
    }

    override fun updateSelection(fragmentManager: FragmentManager?, iWork: IWork?) {
        // A null manager makes this a no-op. The same check guards updateLimitParams.
        if (fragmentManager == null) {
            return
        }

        (fragmentManager.findFragmentByTag(TAG_GALLERY) as? AbsSmartGalleryPartFragment)?.let { fragment ->
            mPrefixLog.d("updateSelection fragment:${fragment} iWork${iWork}")
            fragment.updateSelection(iWork)
        }
    }

    override fun updateLimitParams(fragmentManager: FragmentManager?, minDuration: Long, hasSlowDownSpeed: Boolean) {
        if (fragmentManager == null) {
            return
        }

        (fragmentManager.findFragmentByTag(TAG_GALLERY) as? AbsSmartGalleryPartFragment)?.let { fragment ->
            fragment.updateLimitDuration(minDuration, hasSlowDownSpeed)
        }
    }

    /**
     * Each call creates a new instance. The when covers all three GalleryEnum values, so it needs
     * no else branch.
     */
    private fun getFragment(galleryEnum: GalleryEnum): AbsSmartGalleryPartFragment {
        return when (galleryEnum) {
            GalleryEnum.GO -> {
                SmartGoGalleryPartFragment()
            }
            GalleryEnum.CameraRoll -> {
                SmartCameraRollGalleryPartFragment()
            }
            GalleryEnum.Favorite -> {
                SmartFavoriteGalleryPartFragment()
            }
        }
    }


}
