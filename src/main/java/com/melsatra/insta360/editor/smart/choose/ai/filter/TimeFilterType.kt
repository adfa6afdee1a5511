/*
 * Time filter choices: computeAiFilterData maps THREE to 3 days, SEVEN to 7 and ALL to the whole
 * list.
 */
package com.melsatra.insta360.editor.smart.choose.ai.filter

import androidx.annotation.StringRes

import com.melsatra.insta360.editor.R

enum class TimeFilterType(@StringRes val id: Int) {
    ALL(R.string.fast_choose_all),
    THREE(R.string.fast_choose_three_days),
    SEVEN(R.string.fast_choose_seven_days)
}
