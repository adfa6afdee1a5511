/* Stand-in for the face SDK's return-code table: maps a native result code to an error message (null = success). */
package com.megvii.facepp.sdk;

public class RetureCode {
    public static String getErrorType(int code) {
        switch (code) {
            case 0: return null;
            case 1: return "MG_RETCODE_INVALID_ARGUMENT";
            case 2: return "MG_RETCODE_INVALID_HANDLE";
            case 3: return "MG_RETCODE_INDEX_OUT_OF_RANGE";
            case 101: return "MG_RETCODE_EXPIRE";
            case 102: return "MG_RETCODE_INVALID_BUNDLEID";
            case 103: return "MG_RETCODE_INVALID_LICENSE";
            case 104: return "MG_RETCODE_INVALID_MODEL";
            default:
                // Any other value is a handle returned by a successful init.
                return code < 0 ? "MG_RETCODE_FAILED" : null;
        }
    }
}
