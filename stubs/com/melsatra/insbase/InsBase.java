/* Stand-in for the vendor base library's setup: keeps the log settings it is given. */
package com.melsatra.insbase;

public class InsBase {
    private static String logPath;

    public static void initLog(boolean console, boolean file, String path, boolean native1, boolean native2) {
        logPath = path;
    }
}
