/* Stand-in for the app's web server (routes of module editor): the music library (/app/music/all by
 * category, /app/music/getItem by id), each track a file the server serves: a WAV tone made at start
 * (8 kHz mono 16-bit, the track's note and length); smart templates (/app/project/template/listCategories,
 * /getItems by category, paged) and effect programs (category 47), each with its template file and demo video. */
package com.melsatra.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class EditorRoutes {

    /** category id, category name, then {track id, name, author, frequency Hz, seconds} per track. */
    private static final Object[][] MUSIC = {
            {1L, "Calm", new Object[][]{{101L, "Low hum", "Server", 220, 8}, {102L, "Still water", "Server", 262, 10}}},
            {2L, "Upbeat", new Object[][]{{201L, "Bright", "Server", 440, 6}, {202L, "Sprint", "Server", 523, 5}}},
    };

    /** Smart template categories: id, name, then {template id, name, slot count} per template. */
    private static final Object[][] TEMPLATES = {
            {11L, "Travel", new Object[][]{{1101L, "Road trip", 2}, {1102L, "Beach day", 3}}},
            {12L, "Sport", new Object[][]{{1201L, "Jump", 2}}},
    };
    /** Effect programs (category 47): id, name (the program type), description. */
    private static final Object[][] PROGRAMS = {{4701L, "jumpPlanet", "Jump into a tiny planet"},
            {4702L, "bulletTime", "Bullet time mix"}, {4703L, "runningPlanet", "Run around a tiny planet"}};

    static void register() {
        WebServer.route("GET", "/app/project/template/listCategories", request -> {
            JSONArray categories = new JSONArray();
            for (int i = 0; i < TEMPLATES.length; i++) {
                JSONObject category = new JSONObject();
                category.put("id", TEMPLATES[i][0]);
                category.put("name", TEMPLATES[i][1]);
                category.put("icon", WebServer.url() + "/template/category_" + TEMPLATES[i][0] + ".png");
                category.put("order_index", i);
                categories.add(category);
            }
            JSONObject data = new JSONObject();
            data.put("categories", categories);
            return data;
        });
        for (Object[] category : TEMPLATES) {
            for (Object[] template : (Object[][]) category[2]) {
                WebServer.file("/template/" + template[0] + ".json", mediaTemplate((Integer) template[2]).getBytes());
                WebServer.file("/template/" + template[0] + ".mp4", new byte[64]);
            }
        }
        for (Object[] program : PROGRAMS) {
            JSONObject file = new JSONObject();
            file.put("version", "1.0");
            file.put("templateType", program[1]);
            WebServer.file("/template/" + program[0] + ".json", file.toJSONString().getBytes());
            WebServer.file("/template/" + program[0] + ".mp4", new byte[64]);
        }
        WebServer.Route getItems = request -> {
            long categoryId = Long.parseLong(request.param("category_id"));
            int page = Integer.parseInt(request.params.getOrDefault("page_number", "1"));
            int size = Integer.parseInt(request.params.getOrDefault("page_size", "10"));
            List<JSONObject> all = new ArrayList<>();
            if (categoryId == 47) {
                for (int i = 0; i < PROGRAMS.length; i++) {
                    JSONObject item = template(47L, PROGRAMS[i][0], PROGRAMS[i][1], i);
                    item.put("description", PROGRAMS[i][2]);
                    all.add(item);
                }
            }
            for (Object[] category : TEMPLATES) {
                Object[][] templates = (Object[][]) category[2];
                for (int i = 0; category[0].equals(categoryId) && i < templates.length; i++) {
                    JSONObject item = template(categoryId, templates[i][0], templates[i][1], i);
                    item.put("template_material_count", templates[i][2]);
                    all.add(item);
                }
            }
            JSONObject data = new JSONObject();
            data.put("page_number", page);
            data.put("page_size", size);
            data.put("total_count", all.size());
            data.put("total_page", Math.max(1, (all.size() + size - 1) / size));
            data.put("list", all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size)));
            return data;
        };
        WebServer.route("GET", "/app/project/template/getItems", getItems);
        WebServer.route("GET", "/app/encrypt/project/template/getItems", getItems); // the list pages ask this one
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

    private static JSONObject template(long categoryId, Object id, Object name, int index) {
        JSONObject item = new JSONObject();
        item.put("id", id);
        item.put("category_id", categoryId);
        item.put("name", name);
        item.put("order_index", index);
        item.put("cover", WebServer.url() + "/template/" + id + ".jpg");
        item.put("demo_video_url", WebServer.url() + "/template/" + id + ".mp4");
        item.put("preview_video_url", WebServer.url() + "/template/" + id + ".mp4");
        item.put("template_file_url", WebServer.url() + "/template/" + id + ".json");
        return item;
    }

    /** A smart template's file: one slot of 2 s per material, the first music track as its BGM. */
    private static String mediaTemplate(int slots) {
        JSONArray media = new JSONArray();
        for (int i = 0; i < slots; i++) {
            JSONObject slot = new JSONObject();
            slot.put("startTimeInMS", i * 2000L);
            slot.put("endTimeInMS", (i + 1) * 2000L);
            media.add(slot);
        }
        JSONObject bgm = new JSONObject();
        bgm.put("musicID", 101L);
        bgm.put("ratio", 1f);
        bgm.put("startTimeInMs", 0L);
        JSONObject params = new JSONObject();
        for (String key : new String[]{"detector_thresh", "match_coef", "pov_thresh", "quality_coef", "scarace_coef",
                "scene_classifier_thresh"}) {
            params.put(key, 0.5);
        }
        JSONObject template = new JSONObject();
        template.put("version", "1.0");
        template.put("templateType", "normal");
        template.put("cropType", "16x9");
        template.put("bgm", bgm);
        template.put("mediaArray", media);
        template.put("composeRuleArray", new JSONArray());
        template.put("config_params", params);
        return template.toJSONString();
    }

    private static JSONObject item(Object[] category, Object[] track, int index) {
        JSONObject item = new JSONObject();
        item.put("id", track[0]);
        item.put("name", track[1]);
        item.put("author", track[2]);
        item.put("url", WebServer.url() + path(track));
        item.put("duration", track[4]); // seconds, as the app reads it (it multiplies by 1000)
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
