/*
 * The banner group holds at most one BannerInfo row, which carries the whole banner list.
 * setBanners rebuilds it, so the row disappears when there are no banners. It has no sticky
 * header, because the header id is -1.
 */
package com.melsatra.insta360.community.ui.community.data;

import com.melsatra.insta360.community.model.struct.Banner;

import java.util.ArrayList;
import java.util.List;

/** The banner row: one row holding all banners, none while there are no banners. */
public class BannerData extends BaseData<BannerData.BannerInfo> {

    public static class BannerInfo implements ICommunityDataInfo {
        private final List<Banner> mBanners;

        BannerInfo(List<Banner> banners) {
            mBanners = banners;
        }

        public List<Banner> getBanners() {
            return mBanners;
        }
    }

    public BannerData(boolean visible) {
        super(visible, -1);
    }

    /**
     * Clearing first keeps repeated calls from stacking rows. The ArrayList copy means later
     * changes to the caller's list do not alter the row. Null and empty input both leave size 0.
     */
    public void setBanners(List<Banner> banners) {
        clear();
        if (banners != null && !banners.isEmpty()) {
            add(new BannerInfo(new ArrayList<>(banners)));
        }
    }

    @Override
    public int getType() {
        return CommunityDataType.BANNER;
    }
}
