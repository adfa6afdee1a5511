/*
 * Converts between Java primitives and little-endian byte arrays, in which the byte at the lowest
 * index is the least significant. The int-array helpers are built on the single int helpers. The
 * double helpers are built on the long helpers through the IEEE 754 bit pattern, so each write
 * method mirrors a read method. Read methods return 0, false or null instead of throwing when the
 * input is null or too short.
 */
package com.melsatra.insta360.frameworks.asset;

import android.util.Log;

public class ByteConvertUtils {

    private static final String TAG = "ByteConvertUtils";

    public static long bytes2Long(byte[] buffer) {
        return bytes2Long(buffer, 0);
    }

    public static long bytes2Long(byte[] buffer, int offset) {
        long out = 0;
        // A null buffer, or one with fewer than eight bytes from offset, yields 0 rather than an
        // exception, so callers cannot tell a missing value from a stored zero.
        if (buffer == null || buffer.length < offset + 8) {
            return out;
        }
        // Walks from the highest byte down and shifts the earlier ones left, so buffer[offset]
        // lands in the lowest 8 bits: bytes 01 02 00 00 00 00 00 00 give 0x0201, which is 513.
        for (int j = offset + 7 ; j >= offset; j--) {
            out <<= 8;
            // Masking with 0xFF stops a negative byte from sign-extending and setting every higher
            // bit.
            out |= buffer[j] & 0xFF;
        }
        return out;
    }

    public static byte[] long2Bytes(long src) {
        byte[] output = new byte[8];
        for (int i = 0; i < 8; i++) {
            // Byte i holds bits 8i to 8i+7, the same order bytes2Long reads back.
            output[i] = (byte) (src >> (i * 8) & 0xFF);
        }
        return output;
    }

    public static int bytes2Int(byte[] buffer) {
        return bytes2Int(buffer, 0);
    }

    public static int bytes2Int(byte[] buffer, int offset) {
        int values = 0;
        // The same null-or-short rule as bytes2Long, but four bytes are needed.
        if (buffer == null || buffer.length < offset + 4) {
            return values;
        }

        for (int j = offset + 3 ; j >= offset; j--) {
            values <<= 8;
            values |= buffer[j] & 0xFF;
        }
        return values;
    }

    public static byte[] int2Bytes(int values) {
        byte[] result = new byte[4];
        for (int i = 0; i < 4; i++) {
            result[i] = (byte) ((values >> (i * 8)) & 0xff);
        }
        return result;
    }

    public static int[] bytes2IntArray(byte[] buffer) {
        if (buffer == null || buffer.length == 0) {
            return null;
        }
        // Integer division drops any remainder: a 10-byte buffer gives two ints, and its last two
        // bytes are ignored.
        int[] intArray = new int[buffer.length / 4];
        for (int i = 0; i < intArray.length; i++) {
            intArray[i] = bytes2Int(buffer, i * 4);
        }
        return intArray;
    }

    public static byte[] intArray2Bytes(int[] ints) {
        // Null or empty input returns null, not an empty array.
        if (ints == null || ints.length == 0) {
            return null;
        }
        byte[] buffer = new byte[ints.length * 4];
        for (int i = 0; i < ints.length; i++) {
            byte[] intBytes = int2Bytes(ints[i]);
            System.arraycopy(intBytes, 0, buffer, i * 4, 4);
        }
        return buffer;
    }

    public static boolean byte2Bool(byte[] data) {
        boolean returnValues = false;
        if (data == null || data.length == 0) {
            Log.e(TAG, "byte[] is null : no this key");
            return false;
        }
        // Any nonzero first byte counts as true, and later bytes are never read.
        returnValues = ((data[0] != 0) ? true : false);
        return returnValues;
    }

    public static byte[] bool2Bytes(boolean data) {
        byte[] returnValues = new byte[1];
        returnValues[0] = (byte) (data ? 1 : 0);
        return returnValues;
    }

    public static double bytes2Double(byte[] byteData) {
        return bytes2Double(byteData, 0);
    }

    public static double bytes2Double(byte[] byteData, int offset) {
        // Only null or empty input is checked here; a buffer shorter than offset plus 8 reaches
        // bytes2Long, which returns 0, and bit pattern 0 decodes to 0.0.
        if (byteData == null || byteData.length == 0) {
            return 0;
        }
        return Double.longBitsToDouble(bytes2Long(byteData, offset));
    }

    public static byte[] double2Bytes(double value) {
        return long2Bytes(Double.doubleToLongBits(value));
    }

}
