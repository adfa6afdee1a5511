package com.melsatra.insta360.frameworks.util;

import com.melsatra.insta360.frameworks.model.lutfilter.LutFilter;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilterLut;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilterOriginal;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterOriginal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Converts filters to and from the text stored with a work. A style filter value is
 * "<key>:<intensity>" (e.g. "A1:0.8"; a bare key means intensity 1), a beauty value is the level
 * as text, a lut value is the lut filter's name.
 */
public class FilterUtils {

    private static final List<Integer> BEAUTY_LEVELS = Arrays.asList(0, 1, 2, 3, 4, 5);
    private static final List<StyleFilter> sStyleFilters = new ArrayList<>();

    /**
     * The style filters the app offers, the original one first.
     */
    public static void initSupportList(List<StyleFilter> styleFilters) {
        sStyleFilters.clear();
        sStyleFilters.addAll(styleFilters);
    }

    public static List<StyleFilter> getSupportedStyleFilterList() {
        return new ArrayList<>(sStyleFilters);
    }

    public static List<StyleFilter> getSupportedStyleFilterListNew() {
        return new ArrayList<>(sStyleFilters);
    }

    public static List<Integer> getSupportedBeautyFilterLevelList() {
        return BEAUTY_LEVELS;
    }

    public static String getStyleFilterValueFromFilterAndIntensity(StyleFilter filter, float intensity) {
        return (filter == null ? StyleFilterOriginal.getInstance() : filter).getKey() + ":" + intensity;
    }

    /**
     * The offered filter with the value's key; the original filter when none matches.
     */
    public static StyleFilter getStyleFilterFromValue(String value) {
        String key = value == null ? "" : value.split(":")[0];
        for (StyleFilter filter : sStyleFilters) {
            if (key.equals(filter.getKey())) {
                return filter;
            }
        }
        return StyleFilterOriginal.getInstance();
    }

    public static float getStyleFilterIntensityFromValue(String value) {
        int colon = value == null ? -1 : value.indexOf(':');
        if (colon < 0) {
            return 1f;
        }
        try {
            return Float.parseFloat(value.substring(colon + 1));
        } catch (NumberFormatException e) {
            return 1f;
        }
    }

    public static String getBeautyFilterValueFromLevel(int level) {
        return String.valueOf(level);
    }

    /**
     * 0 for an empty or unreadable value.
     */
    public static int getBeautyFilterLevelFromValue(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static LutFilter getLutFilterFromValue(String value) {
        return LutFilterLut.getInstance().getFilterName().equals(value) ? LutFilterLut.getInstance() : LutFilterOriginal.getInstance();
    }
}
