package com.melsatra.insta360.frameworks.model.gps;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * One GPS sample of a work. The work's GPS block (IWork.loadGps) is a run of 48-byte records,
 * little-endian: UTC time in ms (long), latitude, longitude, ground speed (m/s), ground course
 * (degrees) and geoid undulation (m), each a double.
 */
public class GpsData {

    public static final int RECORD_SIZE = 48;

    public long mUTCTime;
    public double mLatitude;
    public double mLongitude;
    public double mGroundSpeed;
    public double mGroundCrouse;
    public double mGeoidUndulation;

    public long getUTCTimeMs() {
        return mUTCTime;
    }

    /**
     * All whole records of the block, in order; an incomplete last record is dropped.
     */
    public static List<GpsData> ByteArray2GpsData(byte[] bytes) {
        List<GpsData> list = new ArrayList<>();
        if (bytes == null) {
            return list;
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.remaining() >= RECORD_SIZE) {
            GpsData data = new GpsData();
            data.mUTCTime = buffer.getLong();
            data.mLatitude = buffer.getDouble();
            data.mLongitude = buffer.getDouble();
            data.mGroundSpeed = buffer.getDouble();
            data.mGroundCrouse = buffer.getDouble();
            data.mGeoidUndulation = buffer.getDouble();
            list.add(data);
        }
        return list;
    }

    /**
     * The samples whose UTC time lies in [startMs, endMs].
     */
    public static List<GpsData> getGpsDataListFormatted(byte[] bytes, long startMs, long endMs) {
        List<GpsData> result = new ArrayList<>();
        for (GpsData data : ByteArray2GpsData(bytes)) {
            if (data.mUTCTime >= startMs && data.mUTCTime <= endMs) {
                result.add(data);
            }
        }
        return result;
    }
}
