/* Stand-in for the app's web server (routes of module tutorial): tutorial categories and items kept in
 * memory (a few seeded at start), listed by page, and liked or unliked per user (the session of the
 * request's token, else one guest). */
package com.melsatra.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TutorialRoutes {

    static class Item {
        long id;
        String title;
        String subtitle;
        String type; // "video" or "web"
        boolean isNew;
    }

    private static final Object sLock = new Object();
    private static final Map<Long, String> sCategories = new LinkedHashMap<>();
    private static final Map<Long, Long> sCategoryModified = new HashMap<>();
    private static final Map<Long, List<Item>> sItems = new HashMap<>();
    private static final Map<String, Set<Long>> sLikes = new HashMap<>(); // user -> liked item ids

    static void register() {
        synchronized (sLock) {
            if (sCategories.isEmpty()) {
                long now = System.currentTimeMillis() / 1000;
                seed(1, "Getting started", now, "Unbox and charge", "Pair the camera", "First shot");
                seed(2, "Shooting", now, "Video modes", "Photo modes", "Time lapse", "Hyperlapse", "Slow motion",
                        "Night shots", "Mounts", "Underwater", "Hands free", "Voice control", "Timer", "Burst");
                seed(3, "Editing", now, "Trim a clip", "Add music", "Export");
            }
        }
        WebServer.route("GET", "/community/v1/tutorial/getTutorialCategory", request -> {
            synchronized (sLock) {
                JSONArray tabs = new JSONArray();
                long modified = 0;
                for (Map.Entry<Long, String> category : sCategories.entrySet()) {
                    JSONObject tab = new JSONObject();
                    tab.put("id", category.getKey());
                    tab.put("category", category.getValue());
                    tab.put("enable", true);
                    tab.put("modified_time", sCategoryModified.get(category.getKey()));
                    tabs.add(tab);
                    modified = Math.max(modified, sCategoryModified.get(category.getKey()));
                }
                JSONObject data = new JSONObject();
                data.put("modified_time", modified);
                data.put("tab_list", tabs);
                return data;
            }
        });
        WebServer.route("GET", "/community/v1/tutorial/getTutorialItems", request -> {
            int page = Math.max(1, intParam(request, "page_number", 1));
            int size = Math.max(1, intParam(request, "page_size", 10));
            synchronized (sLock) {
                List<Item> items = items(request);
                Set<Long> liked = likes(request);
                JSONArray list = new JSONArray();
                for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++) {
                    list.add(describe(items.get(i), liked.contains(items.get(i).id)));
                }
                JSONObject data = new JSONObject();
                data.put("total_page", (items.size() + size - 1) / size);
                data.put("list", list);
                return data;
            }
        });
        WebServer.route("GET", "/community/v1/tutorial/like", request -> {
            synchronized (sLock) {
                Item item = item(request);
                likes(request).add(item.id);
                return null;
            }
        });
        WebServer.route("GET", "/community/v1/tutorial/undoLike", request -> {
            synchronized (sLock) {
                Item item = item(request);
                likes(request).remove(item.id);
                return null;
            }
        });
    }

    private static void seed(long categoryId, String name, long modified, String... titles) {
        sCategories.put(categoryId, name);
        sCategoryModified.put(categoryId, modified);
        List<Item> items = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            Item item = new Item();
            item.id = categoryId * 100 + i + 1;
            item.title = titles[i];
            item.subtitle = name + ": " + titles[i].toLowerCase();
            item.type = i % 2 == 0 ? "video" : "web";
            item.isNew = i == titles.length - 1;
            items.add(item);
        }
        sItems.put(categoryId, items);
    }

    private static JSONObject describe(Item item, boolean liked) {
        String base = WebServer.url() + "/tutorial/" + item.id;
        JSONObject dto = new JSONObject();
        dto.put("id", item.id);
        dto.put("title", item.title);
        dto.put("subtitle", item.subtitle);
        dto.put("cover", base + "/cover.jpg");
        dto.put("type", item.type);
        dto.put("url", "video".equals(item.type) ? base + "/video.mp4" : base + "/page.html");
        dto.put("webview", base + "/page.html");
        dto.put("new", item.isNew);
        dto.put("like", liked);
        return dto;
    }

    private static List<Item> items(WebServer.Request request) throws WebServer.Refusal {
        List<Item> items = sItems.get((long) intParam(request, "category_id", -1));
        if (items == null) {
            throw new WebServer.Refusal(404, "no such category", null);
        }
        return items;
    }

    private static Item item(WebServer.Request request) throws WebServer.Refusal {
        long itemId = intParam(request, "item_id", -1);
        for (Item item : items(request)) {
            if (item.id == itemId) {
                return item;
            }
        }
        throw new WebServer.Refusal(404, "no such tutorial", null);
    }

    private static Set<Long> likes(WebServer.Request request) {
        Integer userId = AccountRoutes.userIdFor(request.token());
        String user = userId != null ? "user " + userId : "guest";
        Set<Long> liked = sLikes.get(user);
        if (liked == null) {
            liked = new HashSet<>();
            sLikes.put(user, liked);
        }
        return liked;
    }

    private static int intParam(WebServer.Request request, String name, int fallback) throws WebServer.Refusal {
        String value = request.param(name);
        try {
            return value == null ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new WebServer.Refusal(400, "bad " + name, null);
        }
    }
}
