/*
 * Holds the callbacks a gallery part uses to report item clicks and selection changes; each setter
 * replaces any earlier callback instead of adding one.
 */
package com.melsatra.insta360.editor.gallery

import android.widget.ImageView

import com.melsatra.insta360.editor.smart.choose.data.SmartGalleryItemData
import com.melsatra.insta360.frameworks.repository.IWorkRepository

class PartFragmentObserver {
    var partItemClickCallback : (( ImageView, SmartGalleryItemData, Pair<IWorkRepository.Location, IWorkRepository.Type>)-> Unit)? = null

    /**
     * Defaults to a no-op, so callers can invoke it without a null check, unlike
     * partItemClickCallback.
     */
    var onChooseWorkSelectedChanged: (( Int, Boolean, SmartGalleryItemData) -> Unit) = {_, _, _ ->}


    fun onItemClick(click: (ImageView, SmartGalleryItemData, Pair<IWorkRepository.Location, IWorkRepository.Type>) -> Unit){
            partItemClickCallback = click
    }

    fun onPartChooseWorkSelectedChanged(cc: ( Int, Boolean, SmartGalleryItemData) -> Unit ){
        this.onChooseWorkSelectedChanged = cc
    }
}
