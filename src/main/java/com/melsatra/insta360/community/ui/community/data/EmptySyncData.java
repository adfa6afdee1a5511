package com.melsatra.insta360.community.ui.community.data;

/** The own home's empty row that offers to restore earlier posts. */
public class EmptySyncData extends BaseData<EmptyData.EmptyInfo> {

    public EmptySyncData(boolean visible, int height) {
        super(visible, -1);
        add(new EmptyData(true, height).get(0));
    }

    @Override
    public int getType() {
        return CommunityDataType.EMPTY_SYNC;
    }
}
