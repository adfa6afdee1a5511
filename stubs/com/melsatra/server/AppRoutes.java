/* Stand-in for the app's web server (routes of module app): the server's releases (app, camera firmware,
 * BLE-remote firmware; images served as files with their MD5), the splash page (a zip holding
 * splash/index.html), web page addresses, translation tables, location, camera activation (first activation
 * kept per serial; again: code 3002 with the first one) and the record of posts made on third platforms. */
package com.melsatra.server;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AppRoutes {

    // The server's releases: {version, version code}.
    private static final String APP_VERSION = "1.3.5";
    private static final int APP_VERSION_CODE = 74;
    private static final String FIRMWARE_VERSION = "1.0.1";
    private static final String BLE_REMOTE_VERSION = "1.0.1";

    private static final Object sLock = new Object();
    private static final Map<String, JSONObject> sActivations = new HashMap<>(); // serial -> activation
    private static final List<JSONObject> sThirdPlatformRecords = new ArrayList<>();
    private static final Map<String, String> sMd5 = new HashMap<>(); // served file path -> MD5
    private static final Map<String, Integer> sSizes = new HashMap<>(); // served file path -> size

    static void register() {
        serve("/files/firmware/go_" + FIRMWARE_VERSION + ".bin", image("GO CAMERA FIRMWARE " + FIRMWARE_VERSION));
        serve("/files/ble_remote/remote_" + BLE_REMOTE_VERSION + ".bin", image("GO BLE REMOTE FIRMWARE " + BLE_REMOTE_VERSION));
        serve("/files/splash/splash_1.zip", splashZip());

        WebServer.route("GET", "/app/v1/common/upgrade/app", request -> {
            JSONObject data = new JSONObject();
            if (CommunityRoutes.intParam(request, "version_code", 0) < APP_VERSION_CODE) {
                JSONObject version = release(APP_VERSION, null);
                version.put("version_code", APP_VERSION_CODE);
                version.put("download_url", "https://apps.example/go/" + APP_VERSION + ".apk");
                data.put("appVersion", version);
            }
            return data;
        });
        WebServer.route("GET", "/app/v1/common/upgrade/bleRemote", request ->
                release(BLE_REMOTE_VERSION, "/files/ble_remote/remote_" + BLE_REMOTE_VERSION + ".bin"));
        WebServer.route("GET", "/app/v1/common/upgrade/*", request -> {
            // Camera firmware for the serial in the path.
            JSONObject version = release(FIRMWARE_VERSION, "/files/firmware/go_" + FIRMWARE_VERSION + ".bin");
            version.put("app", "go");
            version.put("id", 1);
            version.put("version_code", 101);
            version.put("create_time", "2024-01-01 00:00:00");
            JSONObject data = new JSONObject();
            data.put("appVersion", version);
            return data;
        });
        WebServer.route("GET", "/app/v1/common/splash", request -> {
            JSONObject data = new JSONObject();
            data.put("url", WebServer.url() + "/files/splash/splash_1.zip");
            data.put("md5", sMd5.get("/files/splash/splash_1.zip"));
            data.put("version", 1);
            data.put("handle_type", "none");
            return data;
        });
        WebServer.route("GET", "/app/v1/common/webPages", request -> {
            JSONObject pages = new JSONObject();
            for (String page : new String[]{"service_agreement", "privacy_policy"}) {
                pages.put(page, WebServer.url() + "/pages/" + page + "_zh.html");
                pages.put(page + "_en", WebServer.url() + "/pages/" + page + "_en.html");
            }
            JSONObject data = new JSONObject();
            data.put("pages", pages);
            return data;
        });
        WebServer.route("GET", "/app/v1/common/translation", request -> {
            String language = request.param("language") == null ? "en" : request.param("language");
            boolean zh = language.toLowerCase().startsWith("zh");
            JSONObject strings = new JSONObject();
            strings.put("community", zh ? "社区" : "Community");
            strings.put("share", zh ? "分享" : "Share");
            strings.put("settings", zh ? "设置" : "Settings");
            JSONObject data = new JSONObject();
            data.put("language", language);
            data.put("strings", strings);
            return data;
        });
        WebServer.route("GET", "/app/v1/common/location", request -> {
            // The caller is on this machine: its country is this machine's.
            JSONObject data = new JSONObject();
            data.put("country", Locale.getDefault().getCountry());
            return data;
        });
        WebServer.route("POST", "/device/v1/common/activate", request -> {
            String serial = request.param("serial");
            if (serial == null || serial.isEmpty()) {
                throw new WebServer.Refusal(400, "serial missing", null);
            }
            synchronized (sLock) {
                JSONObject first = sActivations.get(serial);
                if (first != null) {
                    JSONObject again = new JSONObject();
                    again.put("activation", first);
                    throw new WebServer.Refusal(3002, "already activated", again);
                }
                long now = System.currentTimeMillis();
                JSONObject activation = new JSONObject();
                activation.put("serial", serial);
                activation.put("device_type", request.param("device_type"));
                activation.put("create_time", now);
                activation.put("create_timestamp", now);
                activation.put("ip", request.header("Host") == null ? "127.0.0.1" : request.header("Host").split(":")[0]);
                activation.put("equipment_code", Integer.toHexString(serial.hashCode()));
                activation.put("location", Locale.getDefault().getCountry());
                sActivations.put(serial, activation);
                JSONObject data = new JSONObject();
                data.put("activation", activation);
                return data;
            }
        });
        WebServer.route("POST", "/app/v1/thirdplatform/record", request -> {
            if (request.json == null || request.json.getString("platform") == null) {
                throw new WebServer.Refusal(400, "platform missing", null);
            }
            synchronized (sLock) {
                sThirdPlatformRecords.add(request.json);
            }
            return null;
        });
    }

    /** Posts recorded as made on third platforms (test support). */
    public static List<JSONObject> thirdPlatformRecords() {
        synchronized (sLock) {
            return new ArrayList<>(sThirdPlatformRecords);
        }
    }

    /** {version, download_url, file_md5, file_size, forced, important_tag, descriptions} of a release. */
    private static JSONObject release(String version, String path) {
        JSONObject release = new JSONObject();
        release.put("version", version);
        if (path != null) {
            release.put("download_url", WebServer.url() + path);
            release.put("file_md5", sMd5.get(path));
            release.put("file_size", sSizes.get(path));
        }
        release.put("forced", false);
        release.put("important_tag", false);
        JSONObject descriptions = new JSONObject();
        for (String language : new String[]{"zh_cn", "en_us"}) {
            JSONObject note = new JSONObject();
            note.put("note", "Version " + version);
            descriptions.put(language, note);
        }
        release.put("descriptions", descriptions);
        return release;
    }

    private static void serve(String path, byte[] bytes) {
        WebServer.file(path, bytes);
        sSizes.put(path, bytes.length);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            sMd5.put(path, hex.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A firmware image: its name line, then padding to 64 KiB. */
    private static byte[] image(String name) {
        byte[] image = new byte[64 * 1024];
        byte[] head = (name + "\n").getBytes(StandardCharsets.UTF_8);
        System.arraycopy(head, 0, image, 0, head.length);
        return image;
    }

    private static byte[] splashZip() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("splash/index.html"));
            zip.write("<html><body><h1>Go</h1></body></html>".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }
}
