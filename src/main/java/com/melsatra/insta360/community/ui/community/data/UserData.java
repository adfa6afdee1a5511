/*
 * The profile group has one UserInfo row, created with a null UserHomeInfoBean.
 * AdapterUtils.setUserData fills the bean in later. The row's height is a fixed 260 dp, turned
 * into pixels.
 */
package com.melsatra.insta360.community.ui.community.data;

import com.melsatra.insta360.community.ui.community.bean.UserHomeInfoBean;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

/** The profile row at the top of a user home. */
public class UserData extends BaseData<UserData.UserInfo> {

    private static final int HEIGHT_DP = 260;

    public static class UserInfo implements ICommunityDataInfo {
        /**
         * This stays null until setUserHomeInfoBean is called, so readers must handle the empty
         * profile.
         */
        private UserHomeInfoBean mUserHomeInfoBean;

        public UserHomeInfoBean getUserHomeInfoBean() {
            return mUserHomeInfoBean;
        }

        public void setUserHomeInfoBean(UserHomeInfoBean userHomeInfoBean) {
            mUserHomeInfoBean = userHomeInfoBean;
        }

        /** Height of the profile row in pixels. */
        public int getHeight() {
            // The conversion runs on each call, so the pixel value follows the display density.
            return FrameworksSystemUtils.dp2px(HEIGHT_DP);
        }
    }

    public UserData(boolean visible) {
        super(visible, -1);
        add(new UserInfo());
    }

    @Override
    public int getType() {
        return CommunityDataType.USER;
    }
}
