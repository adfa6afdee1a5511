/*
 * Builds and parses text keys for a work's media. A work key wraps a prefix, a URL list and an
 * optional LRV URL list in one string. A pair key puts a local and a camera work key into a JSON
 * array and gzip-compresses the result into an ISO-8859-1 string. parsePairWorkKey decompresses
 * and reads what generatePairWorkKey writes, and parseWorkKey slices the inner strings it yields.
 * WorkInfo and PairWorkInfo carry the parts.
 */
package com.melsatra.insta360.frameworks.model.work.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class WorkKeyParseUtil {
    private static final String PROPERTY_LOCAL = "local";
    private static final String PROPERTY_CAMERA = "camera";
    private static final String PROPERTY_PAIR_WORK = "work";


    /**
     * In each array object a camera entry takes precedence over a local one. A later element
     * replaces an earlier one of the same kind.
     */
    public static PairWorkInfo parsePairWorkKey(String pairWorkKey) {
        String workKey = unCompress(pairWorkKey);
        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObject = jsonParser.parse(workKey).getAsJsonObject();
        JsonArray work = jsonObject.get(PROPERTY_PAIR_WORK).getAsJsonArray();
        JsonElement localFiles = null;
        JsonElement cameraFiles = null;
        for (JsonElement element : work) {
            JsonObject key = element.getAsJsonObject();
            if (key.has(PROPERTY_CAMERA)) {
                cameraFiles = key.get(PROPERTY_CAMERA);
            } else if (key.has(PROPERTY_LOCAL)) {
                localFiles = key.get(PROPERTY_LOCAL);
            }
        }
        // A kind missing from the array becomes an empty string rather than null.
        return new PairWorkInfo(localFiles != null ? localFiles.getAsString() : "", cameraFiles != null ? cameraFiles.getAsString() : "");
    }

    /**
     * Each field holds the inner string of one work key, e.g. cam_[a, b]_._.
     */
    public static class PairWorkInfo {
        public String mLocalKey;
        public String mCameraKey;

        public PairWorkInfo(String localKey, String cameraKey) {
            mLocalKey = localKey;
            mCameraKey = cameraKey;
        }
    }

    /**
     * Expects the inner string, e.g. cam_[a, b]_._[c] gives prefix cam, URLs a and b, LRV URL c.
     */
    public static WorkInfo parseWorkKey(String workKey) {
        // {"camera":"_._"}
        if (TextUtils.isEmpty(workKey)) {
            return null;
        }
        // The first underscore ends the prefix, and the last "_._" separates the URL list from the
        // LRV list.
        int keyIndex = workKey.indexOf("_");
        int divisionIndex = workKey.lastIndexOf("_._");
        String mPrefix = workKey.substring(0, keyIndex);
        // Skipping "_[" and dropping "]" strips the brackets that Arrays.toString added before
        // splitting on ", ".
        String[] mUrls = workKey.substring(keyIndex + 2, divisionIndex - 1).split(", ");
        String[] mLrvUrls = null;
        // When nothing follows "_._", divisionIndex + 3 equals the length, so the test fails and
        // the LRV list stays null.
        if (divisionIndex + 2 < workKey.length() - 1) {
            mLrvUrls = workKey.substring(divisionIndex + 4, workKey.length() - 1).split(", ");
        }
        return new WorkInfo(mPrefix, mUrls, mLrvUrls);
    }

    public static String generateWorkKey(@NonNull WorkInfo workInfo) {
        // An empty prefix marks a local work, e.g. prefix cam with URLs a, b and no LRV list gives
        // {"camera":"cam_[a, b]_._"}.
        String mId = TextUtils.isEmpty(workInfo.mPrefix) ? PROPERTY_LOCAL : PROPERTY_CAMERA;
        String key = TextUtils.isEmpty(workInfo.mPrefix) ? "" : workInfo.mPrefix;
        String urls = workInfo.mUrls == null ? "" : Arrays.toString(workInfo.mUrls);
        String lrvUrls = workInfo.mLrvUrls != null ? Arrays.toString(workInfo.mLrvUrls) : "";
        StringBuilder sb = new StringBuilder().append("{").append("\"").append(mId).append("\":").append("\"")
                .append(key).append("_").append(urls).append("_._").append(lrvUrls).append("\"").append("}");
        return sb.toString();
    }

    public static String generatePairWorkKey(@NonNull PairWorkInfo pairWorkInfo) {
        // The comma is added only when both keys are non-empty, so a single key gives a
        // one-element array.
        boolean middle = !TextUtils.isEmpty(pairWorkInfo.mLocalKey) && !TextUtils.isEmpty(pairWorkInfo.mCameraKey);
        StringBuilder sb = new StringBuilder();
        sb.append("{").append("\"").append(PROPERTY_PAIR_WORK).append("\"").append(":");
        // Keys are appended as raw text, so each must already be a JSON object such as
        // generateWorkKey output.
        sb.append("[").append(pairWorkInfo.mLocalKey);
        sb.append(middle ? "," : "").append(pairWorkInfo.mCameraKey);
        sb.append("]").append("}");
        return compress(sb.toString());
    }

    /**
     * Gzip bytes map one-to-one onto chars through ISO-8859-1, so unCompress can recover them
     * exactly. The input text uses the default charset. On IOException the input is returned
     * uncompressed.
     */
    public static String compress(String originString) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzipOuputStream = null;
        try {
            gzipOuputStream = new GZIPOutputStream(out);
            gzipOuputStream.write(originString.getBytes());
            gzipOuputStream.close();
            return out.toString("ISO-8859-1");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return originString;
    }

    public static String unCompress(String compressed) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = null;
        GZIPInputStream gzipInputStream = null;
        try {
            in = new ByteArrayInputStream(compressed.getBytes(StandardCharsets.ISO_8859_1));
            gzipInputStream = new GZIPInputStream(in);
            byte[] buffer = new byte[1024];
            int offset = -1;
            // Reads in 1 KB chunks until the stream signals end with -1.
            while ((offset = gzipInputStream.read(buffer)) != -1) {
                out.write(buffer, 0, offset);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On a non-gzip input, whatever was decoded so far is returned, possibly empty, decoded
        // with the same default charset compress used for encoding.
        return out.toString();
    }


    /**
     * An empty prefix denotes a local work in generateWorkKey; otherwise it is a camera work.
     */
    public static class WorkInfo {
        public String mPrefix;
        public String[] mUrls;
        public String[] mLrvUrls;

        public WorkInfo(String prefix, String[] urls, String[] lrvUrls) {
            mPrefix = prefix;
            mUrls = urls;
            mLrvUrls = lrvUrls;
        }
    }
}
