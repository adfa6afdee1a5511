/*
 * Reads back from the local web server. latest fetches the recent-content listing and returns the
 * first entry of data.list, and get downloads any URL whole into a byte array.
 */
package com.melsatra.insta360.share;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.server.WebServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** What the web-server stand-in holds after a share: the newest community post, and files it serves. */
public final class CommunityPosts {

    private CommunityPosts() { }

    public static JSONObject latest() throws Exception {
        return JSONObject.parseObject(new String(get(WebServer.url() + "/community/v1/content/recent"), StandardCharsets.UTF_8))
                .getJSONObject("data").getJSONArray("list").getJSONObject(0);
    }

    public static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8 KiB chunks until read stops returning bytes.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
