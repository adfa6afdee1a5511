/*
 * Scans /proc/cpuinfo once and caches whether any lowercased line contains both marker substrings.
 * Later calls return the cached Boolean.
 */
package com.melsatra.insta360.frameworks.util;

import com.melsatra.insbase.arlog.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class PhoneStateUtils {
    /**
     * Null means the scan has not run yet.
     */
    private static Boolean isQualComm845;
    public static boolean isQualComm845() {
        if (isQualComm845 == null) {
            try (BufferedReader in = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
                String line;
                while ((line = in.readLine()) != null) {
                    line = line.toLowerCase();
                    if (line.contains("qualcomm") && line.contains("sdm845")) {
                        isQualComm845 = true;
                        break;
                    }
                }
            } catch (IOException e) {
                Log.e("PhoneStateUtils", "isQualComm845 exception " + e);
            }
            // Both a read error and the absence of a match cache false, so the file is not read
            // again.
            if (isQualComm845 == null) {
                isQualComm845 = false;
            }
        }
        return isQualComm845;
    }
}
