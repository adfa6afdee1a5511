/* Stand-in for the app's web server (routes of module share): upload keys per file MD5 (a file counts as
 * stored once a post used it), post creation into CommunityRoutes' store (so a shared post shows in the
 * feeds), object-storage appends of the uploaded files (kept in memory, served under /media/<key>), recommended tags (the most used ones), and the service agreement with the agreements recorded.
 * Tag search (share/v1/tag/search) and the share-out record are CommunityRoutes' (same paths). */
package com.melsatra.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ShareRoutes {

    private static final Object sLock = new Object();
    private static final Map<String, String> sIdentifiers = new HashMap<>(); // md5 -> identifier handed out
    private static final Map<String, String> sStored = new HashMap<>(); // md5 -> identifier of a posted work
    private static final List<JSONObject> sAgreements = new ArrayList<>();
    private static final Map<String, byte[]> sObjects = new HashMap<>(); // object key -> bytes appended so far
    /** Object storage append (path style, bucket "community"): POST /community/<key>?append&position=N. */
    private static final WebServer.Route APPEND = request -> {
        String key = request.path.substring("/community/".length());
        synchronized (sLock) {
            byte[] old = sObjects.containsKey(key) ? sObjects.get(key) : new byte[0];
            if (request.param("append") == null || !String.valueOf(old.length).equals(request.param("position"))) {
                throw new WebServer.Refusal(409, "position does not match the object's length " + old.length, null);
            }
            byte[] all = java.util.Arrays.copyOf(old, old.length + request.body.length);
            System.arraycopy(request.body, 0, all, old.length, request.body.length);
            sObjects.put(key, all);
            WebServer.file("/media/" + key, all);
        }
        return null;
    };
    /** The server's current service agreement: its refresh code and time. */
    private static final int AGREEMENT_CODE = 1;
    private static final long AGREEMENT_TIME = 1700000000000L;

    static void register() {
        WebServer.route("POST", "/community/covers/*", APPEND);
        WebServer.route("POST", "/share/v1/creation/generateUploadKey", request -> {
            JSONArray md5s = request.json == null ? null : request.json.getJSONArray("md5");
            if (md5s == null || md5s.isEmpty()) {
                throw new WebServer.Refusal(400, "md5 missing", null);
            }
            JSONObject storage = new JSONObject();
            storage.put("region", "oss-local");
            storage.put("app_key", "local-key");
            storage.put("secret_key", "local-secret");
            storage.put("bucket", "community");
            storage.put("security_token", UUID.randomUUID().toString());
            storage.put("name", "oss");
            JSONArray items = new JSONArray();
            synchronized (sLock) {
                for (int i = 0; i < md5s.size(); i++) {
                    String md5 = md5s.getString(i);
                    String identifier = sStored.get(md5);
                    JSONObject item = new JSONObject();
                    item.put("md5", md5);
                    item.put("exist", identifier != null);
                    if (identifier == null) {
                        identifier = UUID.randomUUID().toString().replace("-", "");
                        sIdentifiers.put(md5, identifier);
                    }
                    WebServer.route("POST", "/community/works/" + identifier + "/*", APPEND);
                    item.put("identifier", identifier);
                    JSONObject keys = new JSONObject();
                    for (String key : new String[]{"origin_image", "origin_video", "video_preview", "thumb2d_image", "ball_image", "star_image"}) {
                        keys.put(key, "works/" + identifier + "/" + key);
                    }
                    item.put("keys", keys);
                    items.add(item);
                }
            }
            String coverKey = "covers/" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
            JSONObject cover = new JSONObject();
            cover.put("key", coverKey);
            cover.put("url", WebServer.url() + "/media/" + coverKey);
            JSONObject data = new JSONObject();
            data.put("storage", storage);
            data.put("items", items);
            data.put("cover", cover);
            return data;
        });
        WebServer.route("POST", "/share/v1/create", request -> {
            JSONObject body = request.json;
            JSONArray items = body == null ? null : body.getJSONArray("items");
            if (items == null || items.isEmpty()) {
                throw new WebServer.Refusal(400, "no works", null);
            }
            JSONArray works = new JSONArray();
            String serial = null;
            synchronized (sLock) {
                for (int i = 0; i < items.size(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    String md5 = item.getString("md5");
                    String identifier = item.getString("identifier");
                    if (md5 != null && identifier != null && identifier.equals(sIdentifiers.get(md5))) {
                        sStored.put(md5, identifier);
                    }
                    serial = serial != null ? serial : item.getString("device_serial");
                    JSONObject work = new JSONObject();
                    work.put("size", item.getIntValue("size"));
                    JSONObject urls = new JSONObject();
                    // the original as uploaded: origin_image for photo types, origin_video for videos
                    String kind = item.getString("type");
                    urls.put("source", WebServer.url() + "/media/works/" + identifier
                            + (kind != null && kind.startsWith("photo") ? "/origin_image" : "/origin_video"));
                    urls.put("video_preview", WebServer.url() + "/media/works/" + identifier + "/video_preview");
                    work.put("app_urls", urls);
                    works.add(work);
                }
            }
            JSONObject post = CommunityRoutes.addPost(CommunityRoutes.userId(request), body.getString("title"),
                    body.getBooleanValue("public"), items.getJSONObject(0).getString("type"), body.getString("cover_shape"),
                    works, serial, body.getString("share_source"));
            JSONObject data = new JSONObject();
            data.put("share", post);
            return data;
        });
        WebServer.route("GET", "/share/v1/meta/getRecommendTags", request -> {
            List<String> tags = CommunityRoutes.popularTags();
            JSONObject data = new JSONObject();
            data.put("tags", new JSONArray(new ArrayList<>(tags.subList(0, Math.min(10, tags.size())))));
            return data;
        });
        WebServer.route("POST", "/dev/v1/webPage/getLatestServiceAgreement", request -> {
            JSONObject data = new JSONObject();
            data.put("refresh_code", AGREEMENT_CODE);
            data.put("service_agreement", "By sharing you agree that your posts are shown in the community.");
            data.put("service_agreement_url", WebServer.url() + "/agreement/service.html");
            data.put("timestamp", AGREEMENT_TIME);
            return data;
        });
        WebServer.route("POST", "/dev/v1/webPage/recordServiceAgreement", request -> {
            if (request.json == null || request.json.getString("serial") == null) {
                throw new WebServer.Refusal(400, "serial missing", null);
            }
            synchronized (sLock) {
                sAgreements.add(request.json);
            }
            return null;
        });
        WebServer.file("/agreement/service.html",
                "<html><body><p>By sharing you agree that your posts are shown in the community.</p></body></html>".getBytes());
    }

    /** The bytes stored under an object key, or null (test support). */
    public static byte[] storedObject(String key) {
        synchronized (sLock) {
            return sObjects.get(key);
        }
    }

    /** The service agreements recorded (test support). */
    public static List<JSONObject> recordedAgreements() {
        synchronized (sLock) {
            return new ArrayList<>(sAgreements);
        }
    }
}
