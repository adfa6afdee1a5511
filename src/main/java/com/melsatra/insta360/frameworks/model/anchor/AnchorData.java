/*
 * Parses a little-endian byte stream of tagged timestamp records into anchor objects, one per
 * record. Each record is a one-byte type, a four-byte entry count, then that many entries of one
 * long each, or two longs each for the HIGH_LIGHT_DURATION type. Parsed anchors always start with
 * camera timestamps.
 */
package com.melsatra.insta360.frameworks.model.anchor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class AnchorData {

    public static final int HIGH_LIGHT_POINT = 0x01;

    public static final int HIGH_LIGHT_DURATION = 0x02;

    public static final int LOOK_AT_TYPE_1 = 0x03;

    public static final int LOOK_AT_TYPE_2 = 0x04;

    // 最小序列化数据长度
    // [type(1), timestamp_length(4)]
    private static final int MIN_DATA_SIZE = 5;

    /* 时间戳类型 */
    public static final int TIMESTAMP_TYPE_CAMERA = 0x00; // 机内时间戳
    public static final int TIMESTAMP_TYPE_VIDEO = 0x01; // 视频时间戳

    /* 标签类型 */
    private int mType;                  // 类型
    private int mTimestampType;         // 时间戳类型
    /**
     * Each array holds one value, or two for HIGH_LIGHT_DURATION records.
     */
    private List<Long[]> mTimestampList;// 时间戳列表

    public int getType() {
        return mType;
    }

    public int getTimestampType() {
        return mTimestampType;
    }

    public void setTimestampType(int timestampType) {
        mTimestampType = timestampType;
    }

    public List<Long[]> getTimestampList() {
        return mTimestampList;
    }

    public void setTimestampList(List<Long[]> timestampList) {
        mTimestampList = timestampList;
    }

    public static ArrayList<AnchorData> ByteArray2AnchorData(byte[] bytes) {
        if (bytes == null) {
            return new ArrayList<AnchorData>();
        }
        ArrayList<AnchorData> anchors = new ArrayList<AnchorData>();
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        int remaining = buffer.limit();
        // Parsing continues while a full header still fits, so fewer than five trailing bytes are
        // ignored.
        while (buffer.position() + MIN_DATA_SIZE <= remaining) {
            byte type = buffer.get();

            int timeAtSize = buffer.getInt();
            int entrySize = type != AnchorData.HIGH_LIGHT_DURATION ? 8 : 16;
            // A negative count, or one whose entries would run past the buffer, stops parsing and
            // keeps the anchors parsed so far. For example, a duration record with count 3 needs
            // 48 bytes after its header.
            if (timeAtSize < 0 || timeAtSize > buffer.remaining() / entrySize) {
                break;
            }
            ArrayList<Long[]> timeAtList = new ArrayList<Long[]>(timeAtSize);
            for (int i = 0; i < timeAtSize; i++) {
                if (type != AnchorData.HIGH_LIGHT_DURATION) {
                    Long[] tsa = {buffer.getLong()};
                    timeAtList.add(tsa);
                } else {
                    Long[] tsa = {buffer.getLong(), buffer.getLong()};
                    timeAtList.add(tsa);
                }
            }

            AnchorData anchorData = new AnchorData();
            anchorData.mType = type;
            // Timestamps read from the stream stay marked as camera-based until AnchorDataUtils
            // converts them.
            anchorData.mTimestampType = TIMESTAMP_TYPE_CAMERA;
            anchorData.mTimestampList = timeAtList;
            anchors.add(anchorData);
        }
        return anchors;
    }
}
