/*
 * A group with one GroupHeaderInfo row, created by the constructor. The title can be changed
 * later, as AdapterUtils.setGroupHeaderTitle does, while the extra-button flag is fixed when the
 * group is built. It has no sticky header (-1).
 */
package com.melsatra.insta360.community.ui.community.data;

/** A group title row, with an optional extra button at its end. */
public class GroupHeaderData extends BaseData<GroupHeaderData.GroupHeaderInfo> {

    public static class GroupHeaderInfo implements ICommunityDataInfo {
        private String mTitle;
        private final boolean mShowExtraBtn;

        GroupHeaderInfo(String title, boolean showExtraBtn) {
            mTitle = title;
            mShowExtraBtn = showExtraBtn;
        }

        public String getTitle() {
            return mTitle;
        }

        /**
         * The title is changed in place, so the adapter must be told afterwards for it to show.
         */
        public void setTitle(String title) {
            mTitle = title;
        }

        public boolean isShowExtraBtn() {
            return mShowExtraBtn;
        }
    }

    public GroupHeaderData(boolean visible, String title, boolean showExtraBtn) {
        super(visible, -1);
        add(new GroupHeaderInfo(title, showExtraBtn));
    }

    @Override
    public int getType() {
        return CommunityDataType.GROUP_HEADER;
    }
}
