/*
 * Turns a raw byte array into a list of timestamps, reading one little-endian 64-bit value per
 * entry.
 */
package com.melsatra.insta360.frameworks.model.timelapse;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class TimeLapseData {

    private long mTimestamp;

    public long getTimestamp() {
        return mTimestamp;
    }

    public static ArrayList<TimeLapseData> ByteArray2TimelapseData(byte[] timelapseBase64Data) {
        // A null array gives an empty list, not null.
        if (timelapseBase64Data == null) {
            return new ArrayList<>();
        }
        ArrayList<TimeLapseData> timelapseList = new ArrayList<>();
        ByteBuffer byteBuffer = ByteBuffer.wrap(timelapseBase64Data).order(ByteOrder.LITTLE_ENDIAN);
        int limit = byteBuffer.limit();
        while (true) {
            // Stops once fewer than eight bytes are left, so 20 bytes give two entries and the
            // last four bytes are ignored.
            if (byteBuffer.position() + 8 > limit) break;
            TimeLapseData timelapseData = new TimeLapseData();
            timelapseData.mTimestamp = byteBuffer.getLong();
            timelapseList.add(timelapseData);
        }
        return timelapseList;
    }

}
