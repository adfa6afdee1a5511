package com.melsatra.insta360.community.ui.community.data;

/** The "content published" entry row of the own home. */
public class ContentPublishedEntryData extends BaseData<ContentPublishedEntryData.EntryInfo> {

    public static class EntryInfo implements ICommunityDataInfo {
    }

    public ContentPublishedEntryData() {
        super(true, -1);
        add(new EntryInfo());
    }

    @Override
    public int getType() {
        return CommunityDataType.CONTENT_PUBLISHED_ENTRY;
    }
}
