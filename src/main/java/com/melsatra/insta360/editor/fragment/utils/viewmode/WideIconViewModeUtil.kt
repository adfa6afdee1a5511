/*
 * Maps a view-mode name to the drawable resource id of its wide-angle icon, called through the
 * companion object without an instance. Names are matched exactly and case-sensitively, so a null
 * name or any unlisted name gets the default wide icon.
 */
package com.melsatra.insta360.editor.fragment.utils.viewmode

import com.melsatra.insta360.editor.R

class WideIconViewModeUtil {

    companion object {
        /**
         * Fallback icon, the same drawable that the plain WIDE modes return.
         */
        private val DEFAULT_WIDE_ICON = R.drawable.editor_edit_item_edit_content_wide_icon

        fun getWideIcon(viewModeName: String?): Int {
            // Null is handled before the when, so every branch below is matched against a non-null
            // string.
            if (viewModeName == null) {
                return DEFAULT_WIDE_ICON
            }
            // GO_ names share three icons across aspect ratios, for example "GO_9X16_LINEAR" gives
            // the same linear drawable as "GO_1X1_LINEAR", while each capitalised name has its own
            // constraint icon.
            return when (viewModeName) {
                "GO_1X1_WIDE" -> R.drawable.editor_edit_item_edit_content_wide_icon
                "GO_1X1_LINEAR" -> R.drawable.editor_edit_item_edit_content_wide_liner_icon

                "GO_16X9_WIDE" -> R.drawable.editor_edit_item_edit_content_wide_icon
                "GO_16X9_SUPER" -> R.drawable.editor_edit_item_edit_content_wide_super_icon
                "GO_16X9_LINEAR" -> R.drawable.editor_edit_item_edit_content_wide_liner_icon

                "GO_9X16_WIDE" -> R.drawable.editor_edit_item_edit_content_wide_icon
                "GO_9X16_LINEAR" -> R.drawable.editor_edit_item_edit_content_wide_liner_icon

                "Wide" -> R.drawable.ic_constraint_wide
                "Super" -> R.drawable.ic_constraint_super
                "SuperPlus" -> R.drawable.ic_constraint_super_plus
                "Linear" -> R.drawable.ic_constraint_linear
                "Narrow" -> R.drawable.ic_constraint_narrow
                else -> DEFAULT_WIDE_ICON
            }
        }
    }
}
