/*
 * Picks the edit-item content factory for a media type and passes supportPov through unchanged.
 * Each call builds a fresh factory, so one factory's cached entry lists are never shared with
 * another.
 */
package com.melsatra.insta360.editor.fragment.factory

object EditItemContentFactoryCreator{
    internal fun getEditItemContentFactory(mediaType: MediaType, supportPov: Boolean): EditItemContentFactory{
        // The when has no else branch, so adding a MediaType value fails to compile until that
        // value gets a factory here.
        return when(mediaType){
            MediaType.SlowMoVideo -> SlowVideoEditItemContentFactory(supportPov)
            MediaType.SingleFishEyeVideo -> SingleFishEyeVideoEditItemContentFactory(supportPov)
            MediaType.SingleFishEyePhoto -> SingleFishEyePictureEditItemContentFactory(supportPov)
            MediaType.PanoramaVideo -> PanoramaVideoEditItemContentFactory(supportPov)
            MediaType.PanoramaPhoto -> PanoramaPictureEditItemContentFactory(supportPov)
            MediaType.BulletTimeVideo -> BulletTimeVideoEditItemContentFactory(supportPov)
            MediaType.PlaneVideo -> PlaneVideoEditItemContentFactory(supportPov)
            MediaType.PlanePhoto -> PlanePictureEditItemContentFactory(supportPov)
            MediaType.SubTitleVideo -> SubTitleVideoEditItemContentFactory(supportPov)
            MediaType.UnKnown -> UnKnownEditItemContentFactory(supportPov)
        }
    }
}
