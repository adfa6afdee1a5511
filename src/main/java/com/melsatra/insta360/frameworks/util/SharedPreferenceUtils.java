/*
 * Static wrappers over one app-wide SharedPreferences store, opened in private mode and named by
 * the app name in the FrameworksApplication config. Each setter opens a fresh editor, writes or
 * removes one key and calls apply. Getters read with a caller-given default. Serializable values
 * are Java-serialized to bytes, stored as an uppercase hex string, and decoded back on read, with
 * any decode failure giving the default. Every call goes through
 * FrameworksApplication.getInstance, so the application object must exist first.
 */
package com.melsatra.insta360.frameworks.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SharedPreferenceUtils {

    private static final Logger sLogger = Logger.getLogger(SharedPreferenceUtils.class);

    /**
     * The default is unboxed to call SharedPreferences.getInt, so a null defaultValue throws
     * NullPointerException; getLong behaves the same.
     */
    public static Integer getInt(String key, Integer defaultValue) {
        return getSharedPreferences().getInt(key, defaultValue);
    }

    public static void setInt(String key, int value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putInt(key, value);
        // apply updates the in-memory store at once and writes to disk in the background, so a get
        // right after sees the new value.
        editor.apply();
    }

    public static Long getLong(String key, Long defaultValue) {
        return getSharedPreferences().getLong(key, defaultValue);
    }

    public static void setLong(String key, long value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static float getFloat(String key, float defValue) {
        return getSharedPreferences().getFloat(key, defValue);
    }

    public static void setFloat(String key, float value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getSharedPreferences().getBoolean(key, defaultValue);
    }

    public static void setBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static String getString(String key, String defaultValue) {
        return getSharedPreferences().getString(key, defaultValue);
    }

    public static void setString(String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static Serializable getSerializable(String key, Serializable defaultValue) {
        // The value is kept as a plain string, so a missing key gives null here and the default is
        // returned.
        String wordBase64 = getSharedPreferences().getString(key, null);
        if (wordBase64 == null) {
            return defaultValue;
        }
        byte[] base64 = null;
        try {
            // Returns null for odd-length or non-hex text, which is treated like a missing value.
            base64 = StringToBytes(wordBase64);
            if (base64 == null) {
                return defaultValue;
            }
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(base64));
            return (Serializable) ois.readObject();
        } catch (IOException | ClassNotFoundException e) {
            sLogger.e("read serializable to SharePreferences fail!");
            e.printStackTrace();
        }
        // Reached only after a logged read or deserialize failure.
        return defaultValue;
    }

    public static void setSerializable(String key, Serializable value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            // If serialization throws, the method returns before putString, so any value already
            // stored under the key is left unchanged.
            oos.writeObject(value);
        } catch (IOException e) {
            sLogger.e("write serializable to SharePreferences fail!");
            e.printStackTrace();
            return;
        }
        byte[] wordBase64 = baos.toByteArray();
        // Hex encoding uses two characters per byte, so the stored string is twice the serialized
        // size.
        editor.putString(key, bytesToString(wordBase64));
        editor.apply();
    }

    public static void remove(String key) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * A new lookup on every call; the store name is the configured app name, so each app gets its
     * own file.
     */
    private static SharedPreferences getSharedPreferences() {
        FrameworksApplication context = FrameworksApplication.getInstance();
        return context.getSharedPreferences(context.getFrameworksConfig().getAppName(), Context.MODE_PRIVATE);
    }

    private static String bytesToString(byte[] src) {
        if (src == null)
            return null;
        if (src.length == 0)
            return "";

        StringBuffer stringBuilder = new StringBuffer(src.length);
        String hv;
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF turns a signed byte into 0 to 255: byte -1 becomes 255, giving
            // "ff", stored as "FF".
            hv = Integer.toHexString(src[i] & 0xFF);
            // Single-digit values get a leading zero, so byte 10 gives "0A" and every byte takes
            // exactly two characters.
            if (hv.length() < 2)
                stringBuilder.append(0);
            stringBuilder.append(hv.toUpperCase());
        }
        return stringBuilder.toString();
    }

    /**
     * Inverse of bytesToString; input is upper-cased and trimmed first, so lowercase hex is
     * accepted too.
     */
    private static byte[] StringToBytes(String hexString) {
        hexString = hexString.toUpperCase().trim();

        if (hexString.length() % 2 != 0)
            return null;

        byte[] bytes = new byte[hexString.length() / 2];
        for (int i = 0; i < hexString.length(); i++) {
            int h = hexString.charAt(i);
            if (h >= '0' && h <= '9')
                h = h - '0';
            else if (h >= 'A' && h <= 'F')
                h = h - 'A' + 10;
            else
                return null;
            h *= 16;

            // The index moves forward here and in the loop header, so each pass reads one pair of
            // characters.
            i++;
            int l = hexString.charAt(i);
            if (l >= '0' && l <= '9')
                l = l - '0';
            else if (l >= 'A' && l <= 'F')
                l = l - 'A' + 10;
            else
                return null;

            // After the inner increment i is odd, so i / 2 is the byte index: characters 2 and 3
            // fill bytes[1]. For "1F", h = 1 * 16 and l = 15, giving 31.
            bytes[i / 2] = (byte) (h + l);
        }

        return bytes;
    }
}
