/*
 * Decodes a little-endian buffer into exposure records, each a long timestamp followed by a double
 * shutter value.
 */
package com.melsatra.insta360.frameworks.model.exposure;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class ExposureData {

    public long timestamp;
    public double shutterSpeeds;

    public static List<ExposureData> ByteArray2ExposureData(byte[] bytes, int exposurePerDataLength) {
        if (bytes == null) {
            return new ArrayList<>();
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        List<ExposureData> datas = new ArrayList<>();

        // Integer division sets the record count, so a trailing partial record is ignored; a
        // length of zero throws ArithmeticException.
        int exposureDataCount = bytes.length / exposurePerDataLength;
        for (int i = 0; i < exposureDataCount; i++) {
            ExposureData data = new ExposureData();

            data.timestamp = buffer.getLong();
            data.shutterSpeeds = buffer.getDouble();

            datas.add(data);
        }
        return datas;
    }
}
