/*
 * Holds the list of banners exactly as given, with no copy and no null check.
 */
package com.melsatra.insta360.community.ui.community.bean;

import com.melsatra.insta360.community.model.struct.Banner;

import java.util.List;

/** The banners of the hot tab. */
public class BannersBean {

    private List<Banner> mBanners;

    public BannersBean(List<Banner> banners) {
        mBanners = banners;
    }

    public List<Banner> getBanners() {
        return mBanners;
    }
}
