/*
 * Builds the list of style filters on offer as a new ArrayList on every call. Entry 0 is the
 * StyleFilterOriginal instance. It is followed by 24 StyleFilterCommon entries, each made from a
 * drawable resource, a string resource, a short code and an asset path under styleFilter/ ending
 * in .cube.binary. Callers receive the entries in exactly the order they are added here.
 */
package com.melsatra.insta360go.utils

import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterCommon
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterOriginal
import com.melsatra.insta360go.R

class GoFilterUtils {
    companion object{
        /**
         * Lets Java call GoFilterUtils.getSupportFilterList() directly, without going through
         * Companion.
         */
        @JvmStatic
        fun getSupportFilterList(): List<StyleFilter> {
            // Each call allocates a new list and new StyleFilterCommon objects, so results from
            // separate calls share only the getInstance() entry.
            return ArrayList<StyleFilter>().also {
                // Always at index 0, ahead of every named filter.
                it.add(StyleFilterOriginal.getInstance())
                // In each row the code and the asset file name match; for example, "A1" pairs with
                // styleFilter/A1.cube.binary. Adding a filter takes a drawable, a string and an
                // asset whose names follow that pattern.
                it.add(StyleFilterCommon(R.drawable.filter_a1, R.string.style_filter_A1, "A1", "styleFilter/A1.cube.binary"))
                it.add(StyleFilterCommon(R.drawable.filter_a2, R.string.style_filter_A2, "A2", "styleFilter/A2.cube.binary"))
                it.add(StyleFilterCommon(R.drawable.filter_a3, R.string.style_filter_A3, "A3", "styleFilter/A3.cube.binary"))
                it.add(StyleFilterCommon(R.drawable.filter_a4, R.string.style_filter_A4, "A4", "styleFilter/A4.cube.binary"))
                // Group sizes vary: A has four entries, CT two, N four, P four, UD three, UN four
                // and WT three, which gives 24 in total.
                it.add(StyleFilterCommon(R.drawable.filter_ct1, R.string.style_filter_CT1, "CT1", "styleFilter/CT1.cube.binary"))
                it.add(StyleFilterCommon(R.drawable.filter_ct2, R.string.style_filter_CT2, "CT2", "styleFilter/CT2.cube.binary"))
                it.add(StyleFilterCommon(R.drawable.filter_n1, R.string.style_filter_N1, "N1", "styleFilter/N1.cube.binary"))
                it.add(StyleFilterCommon(R.drawable.filter_n2, R.string.style_filter_N2, "N2", "styleFilter/N2.cube.binary"))
                it.add(StyleFilterCommon(R.drawable.filter_n3, R.string.style_filter_N3, "N3", "styleFilter/N3.cube.binary"))
                it.add(StyleFilterCommon(R.drawable.filter_n4, R.string.style_filter_N4, "N4", "styleFilter/N4.cube.binary"))
                it.add(StyleFilterCommon(R.drawable.filter_p1, R.string.style_filter_P1, "P1", "styleFilter/P1.cube.binary"))
                it.add(StyleFilterCommon(R.drawable.filter_p2, R.string.style_filter_P2, "P2", "styleFilter/P2.cube.binary"))
                it.add(StyleFilterCommon(R.drawable.filter_p3, R.string.style_filter_P3, "P3", "styleFilter/P3.cube.binary"))
                it.add(StyleFilterCommon(R.drawable.filter_p4, R.string.style_filter_P4, "P4", "styleFilter/P4.cube.binary"))
                it.add(StyleFilterCommon(R.drawable.filter_ud1, R.string.style_filter_UD1, "UD1", "styleFilter/UD1.cube.binary"))
                it.add(StyleFilterCommon(R.drawable.filter_ud2, R.string.style_filter_UD2, "UD2", "styleFilter/UD2.cube.binary"))
                it.add(StyleFilterCommon(R.drawable.filter_ud3, R.string.style_filter_UD3, "UD3", "styleFilter/UD3.cube.binary"))
                it.add(StyleFilterCommon(R.drawable.filter_un1, R.string.style_filter_UN1, "UN1", "styleFilter/UN1.cube.binary"))
                it.add(StyleFilterCommon(R.drawable.filter_un2, R.string.style_filter_UN2, "UN2", "styleFilter/UN2.cube.binary"))
                it.add(StyleFilterCommon(R.drawable.filter_un3, R.string.style_filter_UN3, "UN3", "styleFilter/UN3.cube.binary"))
                it.add(StyleFilterCommon(R.drawable.filter_un4, R.string.style_filter_UN4, "UN4", "styleFilter/UN4.cube.binary"))
                // The WT rows close the list, so a filter added after WT3 appears last to callers.
                it.add(StyleFilterCommon(R.drawable.filter_wt1, R.string.style_filter_WT1, "WT1", "styleFilter/WT1.cube.binary"))
                it.add(StyleFilterCommon(R.drawable.filter_wt2, R.string.style_filter_WT2, "WT2", "styleFilter/WT2.cube.binary"))
                it.add(StyleFilterCommon(R.drawable.filter_wt3, R.string.style_filter_WT3, "WT3", "styleFilter/WT3.cube.binary"))
            }
        }
    }
}
