/*
 * Builds FilterInfo arrays, either by appending one filter to a copy or by wrapping a single
 * filter.
 */
package com.melsatra.insta360.frameworks.ui.player.utils;

import com.melsatra.arvbmg.previewer.ClipRenderInfo.FilterInfo;

import java.util.Arrays;

/**
 * 滤镜信息计算工具集
 */
public class FilterInfoUtils {

	/**
	 * A null filterInfo returns the input array itself; otherwise filterInfoArr must be non-null,
	 * because Arrays.copyOf reads its length.
	 */
	public static FilterInfo[] mergeFilterInfos(FilterInfo[] filterInfoArr, FilterInfo filterInfo) {
		if (filterInfo != null) {
			filterInfoArr = Arrays.copyOf(filterInfoArr, filterInfoArr.length + 1);
			filterInfoArr[filterInfoArr.length - 1] = filterInfo;
		}
		return filterInfoArr;
	}

	public static FilterInfo[] getFilterInfos(FilterInfo filterInfo) {
		if (filterInfo != null) {
			return new FilterInfo[]{filterInfo};
		} else {
			return null;
		}
	}
}
