/* Stand-in for the app's web server (routes of module editor): the music library (/app/music/all by
 * category, /app/music/getItem by id), each track a file the server serves: a WAV tone made at start
 * (8 kHz mono 16-bit, the track's note and length). Template and effect routes are not written. */
package com.melsatra.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class EditorRoutes {

    /** category id, category name, then {track id, name, author, frequency Hz, seconds} per track. */
    private static final Object[][] MUSIC = {
            {1L, "Calm", new Object[][]{{101L, "Low hum", "Server", 220, 8}, {102L, "Still water", "Server", 262, 10}}},
            {2L, "Upbeat", new Object[][]{{201L, "Bright", "Server", 440, 6}, {202L, "Sprint", "Server", 523, 5}}},
    };

    static void register() {
        for (Object[] category : MUSIC) {
            for (Object[] track : (Object[][]) category[2]) {
                WebServer.file(path(track), tone((Integer) track[3], (Integer) track[4]));
            }
        }
        WebServer.route("GET", "/app/music/all", request -> {
            JSONArray musics = new JSONArray();
            for (int i = 0; i < MUSIC.length; i++) {
                JSONObject category = new JSONObject();
                category.put("id", MUSIC[i][0]);
                category.put("name", MUSIC[i][1]);
                category.put("cover", WebServer.url() + "/music/category_" + MUSIC[i][0] + ".jpg");
                category.put("order_index", i);
                category.put("language", "en_us");
                JSONArray items = new JSONArray();
                Object[][] tracks = (Object[][]) MUSIC[i][2];
                for (int j = 0; j < tracks.length; j++) {
                    items.add(item(MUSIC[i], tracks[j], j));
                }
                category.put("items", items);
                musics.add(category);
            }
            JSONObject data = new JSONObject();
            data.put("musics", musics);
            return data;
        });
        WebServer.route("GET", "/app/music/getItem", request -> {
            String id = request.param("item_id");
            for (Object[] category : MUSIC) {
                Object[][] tracks = (Object[][]) category[2];
                for (int j = 0; j < tracks.length; j++) {
                    if (String.valueOf(tracks[j][0]).equals(id)) {
                        JSONObject data = new JSONObject();
                        data.put("item", item(category, tracks[j], j));
                        return data;
                    }
                }
            }
            throw new WebServer.Refusal(404, "no such music", null);
        });
    }

    private static JSONObject item(Object[] category, Object[] track, int index) {
        JSONObject item = new JSONObject();
        item.put("id", track[0]);
        item.put("name", track[1]);
        item.put("author", track[2]);
        item.put("url", WebServer.url() + path(track));
        item.put("duration", (Integer) track[4] * 1000L); // milliseconds
        item.put("category_id", category[0]);
        item.put("cover", WebServer.url() + "/music/" + track[0] + ".jpg");
        item.put("order_index", index);
        return item;
    }

    private static String path(Object[] track) {
        return "/music/" + track[0] + ".wav";
    }

    /** A WAV file of a sine tone: 8 kHz, mono, 16-bit. */
    private static byte[] tone(int frequency, int seconds) {
        int rate = 8000;
        int samples = rate * seconds;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        wav.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16);
        wav.put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            wav.putShort((short) (Math.sin(2 * Math.PI * frequency * i / rate) * 8000));
        }
        return wav.array();
    }
}
