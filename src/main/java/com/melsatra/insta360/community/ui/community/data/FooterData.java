/*
 * The footer group always holds exactly one FooterInfo row, added in its constructor. Its status
 * starts as EMPTY and is changed in place through AdapterUtils.setFooterStatus, which reads row 0.
 */
package com.melsatra.insta360.community.ui.community.data;

import com.melsatra.insta360.community.ui.community.view.FooterView;

/** The footer row: loading more, no more, error or idle (EMPTY). */
public class FooterData extends BaseData<FooterData.FooterInfo> {

    public static class FooterInfo implements ICommunityDataInfo {
        private FooterView.Status mStatus = FooterView.Status.EMPTY;

        public FooterView.Status getStatus() {
            return mStatus;
        }

        public void setStatus(FooterView.Status status) {
            mStatus = status;
        }
    }

    public FooterData(boolean visible) {
        // A header id of -1 means the footer has no sticky header group.
        this(visible, -1);
    }

    public FooterData(boolean visible, int headerId) {
        super(visible, headerId);
        add(new FooterInfo());
    }

    @Override
    public int getType() {
        return CommunityDataType.FOOTER;
    }
}
