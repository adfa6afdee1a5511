/*
 * Rewrites camera-timed anchors to video time in place and returns the same list. For time-lapse
 * footage, each timestamp is replaced by the index of the nearest TimeLapseData entry, scaled by
 * the speed. Otherwise the given offset is subtracted. Entries with no positive timestamp are then
 * dropped, negatives are clamped to zero, and the anchor is marked as video-timed so later calls
 * skip it.
 */
package com.melsatra.insta360.frameworks.model.anchor;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.timelapse.TimeLapseData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AnchorDataUtils {

    private static final Logger sLogger = Logger.getLogger(AnchorDataUtils.class);

    public static List<AnchorData> convertAnchorDataList(List<AnchorData> datas, long offsetTimestampUs, boolean isTimeLapse, double timeLapseSpeed, List<TimeLapseData> timeLapseTimestamps) {
        for (AnchorData anchor : datas) {
            if (anchor.getTimestampType() == AnchorData.TIMESTAMP_TYPE_CAMERA) {
                List<Long[]> list = new ArrayList<>();
                if (isTimeLapse) {
                    if (timeLapseTimestamps == null || timeLapseTimestamps.size() == 0) {
                        sLogger.e("can't convertAnchorDataList for time lapse video because timelapseDataList is empty");
                        // Returning here leaves this anchor and any later ones in camera time,
                        // while earlier anchors stay converted.
                        return datas;
                    }

                    for (Long[] timestamps : anchor.getTimestampList()) {
                        Long[] timestampsList = new Long[timestamps.length];
                        for (int i = 0; i < timestamps.length; i++) {
                            int index = findNearestTimestampIndex(timestamps[i], timeLapseTimestamps);
                            // Scales the frame index by 1000 and divides by the speed. For
                            // example, index 30 at speed 2.0 yields 15000; the long cast truncates
                            // any fraction toward zero.
                            long videoTimestampUs = (long) (index * 1000 / timeLapseSpeed);
                            timestampsList[i] = videoTimestampUs;
                        }
                        list.add(timestampsList);
                    }

                } else {
                    for (Long[] timestamps : anchor.getTimestampList()) {
                        Long[] timestampsList = new Long[timestamps.length];
                        for (int i = 0; i < timestamps.length; i++) {
                            // This is a plain shift by the recording offset. Results can go
                            // negative and are handled below.
                            timestampsList[i] = timestamps[i] - offsetTimestampUs;
                        }
                        list.add(timestampsList);
                    }
                }

                // remove invalid anchor
                Iterator<Long[]> iterator = list.iterator();
                while (iterator.hasNext()) {
                    Long[] timestamps = iterator.next();

                    boolean invalid = true;
                    for (long timestamp : timestamps) {
                        if (timestamp > 0) { // keep anchor if any of timestamps is valid
                            invalid = false;
                            break;
                        }
                    }
                    if (invalid) {
                        // format timestamp string
                        String timestampStr;
                        timestampStr = Arrays.toString(timestamps);
                        sLogger.d("remove anchorData, type: " + anchor.getType() + ", time at: " + timestampStr);
                        iterator.remove();

                        continue;
                    }

                    // In a kept entry, negatives become zero, so [-5, 10] becomes [0, 10], while
                    // [-5, 0] was already removed above.
                    for (int i = 0; i < timestamps.length; i++) {
                        if (timestamps[i] < 0) {
                            // format timestamp string
                            String timestampStr;
                            timestampStr = Arrays.toString(timestamps);
                            sLogger.d("format anchorData, type: " + anchor.getType() + ", time at: " + timestampStr + ", from " + timestamps[i] +" to 0");
                            timestamps[i] = 0L;
                        }
                    }
                }

                anchor.setTimestampList(list);
                // Marking the anchor as video time makes the camera-type check skip it on any
                // later call.
                anchor.setTimestampType(AnchorData.TIMESTAMP_TYPE_VIDEO);
            }
        }
        return datas;
    }

    /**
     * Requires a non-empty list, which the caller checks. Distances are map keys, so when two
     * entries tie, the later index overwrites the earlier one. Entries 100, 200, 300 queried with
     * 250 give distances 150, 50, 50 and return index 2.
     */
    private static int findNearestTimestampIndex(long timestamp, List<TimeLapseData> timeLapseDataList) {
        Map<Long, Integer> delta2Index = new HashMap<>();
        for (int i = 0; i < timeLapseDataList.size(); i++) {
            TimeLapseData data = timeLapseDataList.get(i);
            delta2Index.put(Math.abs(timestamp - data.getTimestamp()), i);
        }
        Object[] deltas = delta2Index.keySet().toArray();
        Arrays.sort(deltas);

        return delta2Index.get(deltas[0]);
    }

}
