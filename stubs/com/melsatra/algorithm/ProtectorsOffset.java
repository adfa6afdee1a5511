/* Stand-in for the vendor algorithm library's lens-protector offset tool. No lens model here: the
 * protector conversion leaves the offset as it is, and the optimal offset is the first candidate
 * (the crop offset), i.e. no protector correction. */
package com.melsatra.algorithm;

import com.melsatra.arvbmg.exporter.FrameExporterSample;

import java.util.List;

public class ProtectorsOffset {
    public String convertOffset(String cameraType, String offset) {
        return offset;
    }

    public String getOptimalOffset(List<String> offsets, List<String> framePaths) {
        return offsets.isEmpty() ? "" : offsets.get(0);
    }

    public static String getOptimalOffset2(String[] offsets, FrameExporterSample[] samples) {
        return offsets.length == 0 ? "" : offsets[0];
    }
}
