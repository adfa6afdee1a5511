/* Stand-in for the app's web server (routes of module community): users, posts, likes, comments, follows,
 * tags (the "#words" of post titles), notices (listed, counted until read) and reports kept in memory, with a few users, posts and banners
 * seeded as the server's data. The acting user is the session of the request's token (an account of
 * AccountRoutes), else one guest (id 0). Feeds: hot (by likes and comments), new (newest first), follow
 * (posts, likes and comments of followed users), paged after a post id or before a time. Badges are counted from that data
 * (a campaign's badge from posts with the campaign's tag; its page is served). */
package com.melsatra.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommunityRoutes {

    static class User {
        int id;
        String nickname;
        String avatar;
        String description;
        String fbPage;
        int gender = -1;
        boolean official;
        final Set<Integer> follows = new LinkedHashSet<>();
    }

    static class Post {
        String id;
        int userId;
        String title;
        long createTime;
        boolean isPublic = true;
        boolean deleted;
        String workType;
        String coverShape;
        JSONArray works = new JSONArray();
        String serial;
        String shareSource;
        int visits;
        int shareOuts;
        final Map<Integer, Long> likes = new LinkedHashMap<>(); // user -> time
        final List<String> tags = new ArrayList<>();
    }

    static class Comment {
        int id;
        String postId;
        int userId;
        Integer toUserId;
        String content;
        long createTime;
    }

    /** A notice to a user (listed by listUserNotice, counted by getUnreadCount until setRead marks it read). */
    static class Notice {
        int id;
        int userId;
        int fromUserId;
        String type; // like_post, comment_post, follow_user
        String postId; // like_post, comment_post
        Comment comment; // comment_post
        long createTime;
        boolean read;
    }

    static final Object sLock = new Object();
    private static final Map<Integer, User> sUsers = new HashMap<>();
    private static final Map<String, Post> sPosts = new LinkedHashMap<>(); // oldest first
    private static final List<Comment> sComments = new ArrayList<>();
    private static final Map<String, Integer> sTagIds = new LinkedHashMap<>();
    private static final List<Notice> sNotices = new ArrayList<>();
    private static final List<JSONObject> sReports = new ArrayList<>();
    private static final List<JSONObject> sBanners = new ArrayList<>();
    private static final Pattern TAG = Pattern.compile("#(\\w+)");
    private static int sNextPost = 1;
    private static int sNextComment = 1;
    private static int sNextNotice = 1;

    static void register() {
        WebServer.file("/campaign/" + CAMPAIGN_TAG + ".html",
                "<html><body><p>Harbour week: post a photo tagged #harbourweek to earn its badge.</p></body></html>".getBytes());
        synchronized (sLock) {
            if (sUsers.isEmpty()) {
                seed();
            }
        }
        // ---- feeds and post lists ----
        WebServer.route("GET", "/community/content/feature", request -> {
            synchronized (sLock) {
                List<Post> posts = publicPosts(null);
                Collections.sort(posts, (a, b) -> score(b) != score(a) ? score(b) - score(a) : Long.compare(b.createTime, a.createTime));
                return postPage(request, after(posts, request.param("post_id"), intParam(request, "page_size", 20)), posts.size());
            }
        });
        WebServer.route("GET", "/community/v1/content/recent", request -> {
            synchronized (sLock) {
                List<Post> posts = newestFirst(publicPosts(null));
                JSONObject data = postPage(request, after(posts, request.param("post_id"), intParam(request, "page_size", 20)), posts.size());
                data.put("queue", "recent");
                return data;
            }
        });
        WebServer.route("GET", "/community/v1/feeds", request -> {
            synchronized (sLock) {
                User me = me(request);
                long before = request.param("feeds_time") != null ? Long.parseLong(request.param("feeds_time")) : Long.MAX_VALUE;
                List<JSONObject> feeds = new ArrayList<>();
                for (Post post : sPosts.values()) {
                    if (!visible(post, me.id)) {
                        continue;
                    }
                    if (me.follows.contains(post.userId)) {
                        feeds.add(feed("publish_post", post.createTime, post.userId, post, me));
                    }
                    for (Map.Entry<Integer, Long> like : post.likes.entrySet()) {
                        if (me.follows.contains(like.getKey())) {
                            feeds.add(feed("like_post", like.getValue(), like.getKey(), post, me));
                        }
                    }
                    for (Comment comment : comments(post.id)) {
                        if (me.follows.contains(comment.userId)) {
                            feeds.add(feed("comment_post", comment.createTime, comment.userId, post, me));
                        }
                    }
                }
                Collections.sort(feeds, (a, b) -> Long.compare(b.getLongValue("create_time"), a.getLongValue("create_time")));
                JSONArray list = new JSONArray();
                int size = intParam(request, "page_size", 20);
                for (JSONObject feed : feeds) {
                    if (feed.getLongValue("create_time") < before && list.size() < size) {
                        list.add(feed);
                    }
                }
                JSONObject data = new JSONObject();
                data.put("list", list);
                return data;
            }
        });
        WebServer.route("GET", "/share/v1/tag/posts/popular", request -> tagPosts(request, true));
        WebServer.route("GET", "/share/v1/tag/posts/recent", request -> tagPosts(request, false));
        WebServer.route("GET", "/share/v1/listMyShare", request -> {
            synchronized (sLock) {
                User me = me(request);
                return userPage(request, userPosts(me.id, me.id, null));
            }
        });
        WebServer.route("GET", "/share/v1/listUserShare", request -> {
            synchronized (sLock) {
                User user = user(intParam(request, "user_id", -1));
                List<Post> posts = userPosts(user.id, me(request).id, null);
                JSONObject data = userPage(request, posts);
                int popular = 0;
                for (Post post : posts) {
                    popular += post.likes.size() >= 3 ? 1 : 0;
                }
                data.put("popular_count", popular);
                return data;
            }
        });
        WebServer.route("GET", "/share/v1/listUserLikeShare", request -> {
            synchronized (sLock) {
                int userId = intParam(request, "user_id", me(request).id);
                List<Post> posts = new ArrayList<>();
                for (Post post : newestFirst(new ArrayList<>(sPosts.values()))) {
                    if (post.likes.containsKey(userId) && visible(post, me(request).id)) {
                        posts.add(post);
                    }
                }
                return userPage(request, posts);
            }
        });
        WebServer.route("GET", "/share/v1/info/*", request -> {
            synchronized (sLock) {
                JSONObject data = new JSONObject();
                data.put("post", describe(post(request.lastSegment(), me(request).id), me(request).id));
                return data;
            }
        });
        WebServer.route("GET", "/community/v1/banner", request -> {
            synchronized (sLock) {
                JSONArray list = new JSONArray();
                for (JSONObject banner : sBanners) {
                    JSONObject copy = new JSONObject(new LinkedHashMap<>(banner));
                    if ("share_post".equals(banner.getString("type"))) {
                        JSONObject detail = new JSONObject();
                        detail.put("share_post", describe(sPosts.get(banner.getString("target")), me(request).id));
                        copy.put("detail", detail);
                    } else if ("account".equals(banner.getString("type"))) {
                        JSONObject detail = new JSONObject();
                        detail.put("account", account(sUsers.get(banner.getIntValue("target")), me(request)));
                        copy.put("detail", detail);
                    } else if ("share_tag".equals(banner.getString("type"))) {
                        JSONObject detail = new JSONObject();
                        detail.put("tag", tag(banner.getString("target")));
                        copy.put("detail", detail);
                    }
                    copy.remove("target");
                    copy.put("cover", WebServer.url() + "/banner/" + banner.getIntValue("id") + ".jpg");
                    list.add(copy);
                }
                JSONObject data = new JSONObject();
                data.put("list", list);
                return data;
            }
        });
        WebServer.route("GET", "/community/v1/accessory/get", request -> null);

        // ---- acting on posts ----
        WebServer.route("GET", "/share/v1/like/doLike/*", request -> {
            synchronized (sLock) {
                User me = me(request);
                Post post = post(request.lastSegment(), me.id);
                if (!post.likes.containsKey(me.id)) {
                    post.likes.put(me.id, System.currentTimeMillis());
                    notice(post.userId, me.id, "like_post", post.id, null);
                }
                return likeState(post, me.id);
            }
        });
        WebServer.route("GET", "/share/v1/like/undoLike/*", request -> {
            synchronized (sLock) {
                User me = me(request);
                Post post = post(request.lastSegment(), me.id);
                post.likes.remove(me.id);
                return likeState(post, me.id);
            }
        });
        WebServer.route("POST", "/share/v1/delete", request -> {
            synchronized (sLock) {
                own(post(request.param("post_id"), me(request).id), me(request)).deleted = true;
                return null;
            }
        });
        WebServer.route("POST", "/share/v1/setPublic", request -> {
            synchronized (sLock) {
                own(post(request.param("post_id"), me(request).id), me(request)).isPublic = Boolean.parseBoolean(request.param("public"));
                return null;
            }
        });
        WebServer.route("POST", "/share/v1/recover", request -> {
            synchronized (sLock) {
                // Restores the deleted posts made with this camera to the caller.
                int count = 0;
                for (Post post : sPosts.values()) {
                    if (post.deleted && post.serial != null && post.serial.equals(request.param("serial"))) {
                        post.deleted = false;
                        post.userId = me(request).id;
                        count++;
                    }
                }
                JSONObject data = new JSONObject();
                data.put("count", count);
                return data;
            }
        });
        WebServer.route("GET", "/share/v1/comment/getComments", request -> {
            synchronized (sLock) {
                Post post = post(request.param("post_id"), me(request).id);
                List<Comment> comments = comments(post.id);
                if (Boolean.parseBoolean(request.param("desc"))) {
                    Collections.reverse(comments);
                }
                int page = Math.max(1, intParam(request, "page_number", 1));
                int size = Math.max(1, intParam(request, "page_size", 20));
                JSONArray list = new JSONArray();
                for (int i = (page - 1) * size; i < Math.min(comments.size(), page * size); i++) {
                    list.add(comment(comments.get(i), me(request)));
                }
                JSONObject data = new JSONObject();
                data.put("list", list);
                data.put("total_count", comments.size());
                return data;
            }
        });
        WebServer.route("POST", "/share/v1/comment/create", request -> {
            synchronized (sLock) {
                User me = me(request);
                Post post = post(request.param("post_id"), me.id);
                String content = request.param("content");
                if (content == null || content.trim().isEmpty()) {
                    throw new WebServer.Refusal(400, "empty comment", null);
                }
                Comment comment = new Comment();
                comment.id = sNextComment++;
                comment.postId = post.id;
                comment.userId = me.id;
                comment.content = content.trim();
                comment.createTime = System.currentTimeMillis();
                int parentId = intParam(request, "parent_id", 0);
                for (Comment parent : sComments) {
                    if (parent.id == parentId) {
                        comment.toUserId = parent.userId;
                    }
                }
                sComments.add(comment);
                notice(post.userId, me.id, "comment_post", post.id, comment);
                JSONObject data = new JSONObject();
                data.put("comment", comment(comment, me));
                return data;
            }
        });
        WebServer.route("POST", "/operation/v1/report", request -> {
            synchronized (sLock) {
                JSONObject report = new JSONObject();
                report.put("user_id", me(request).id);
                report.put("type", request.param("type"));
                report.put("target", request.param("target"));
                report.put("content", request.param("content"));
                sReports.add(report);
                return null;
            }
        });
        WebServer.route("GET", "/share/v1/peek/record/*", request -> {
            synchronized (sLock) {
                post(request.lastSegment(), me(request).id).visits++;
                return null;
            }
        });
        WebServer.route("GET", "/share/v1/click/record/*", request -> {
            synchronized (sLock) {
                post(request.lastSegment(), me(request).id).visits++;
                return null;
            }
        });
        WebServer.route("GET", "/share/v1/shareOut/record/*", request -> {
            synchronized (sLock) {
                post(request.lastSegment(), me(request).id).shareOuts++;
                return null;
            }
        });
        WebServer.route("POST", "/app/v1/common/record/enterTagResult", request -> null);

        // ---- users and follows ----
        WebServer.route("GET", "/account/v1/getProfile", request -> {
            synchronized (sLock) {
                User me = me(request);
                User user = user(intParam(request, "user_id", -1));
                JSONObject counts = new JSONObject();
                int gotLikes = 0;
                int likes = 0;
                int posts = 0;
                for (Post post : sPosts.values()) {
                    if (!post.deleted) {
                        gotLikes += post.userId == user.id ? post.likes.size() : 0;
                        likes += post.likes.containsKey(user.id) ? 1 : 0;
                        posts += post.userId == user.id && (post.isPublic || user.id == me.id) ? 1 : 0;
                    }
                }
                counts.put("got_like", gotLikes);
                counts.put("like", likes);
                counts.put("follows", user.follows.size());
                counts.put("follower", followers(user.id).size());
                counts.put("post", posts);
                JSONObject data = new JSONObject();
                data.put("account", account(user, me));
                data.put("followed", me.follows.contains(user.id));
                data.put("counts", counts);
                return data;
            }
        });
        WebServer.route("POST", "/account/v1/setProfile", request -> {
            synchronized (sLock) {
                User me = me(request);
                if (request.param("gender") != null) {
                    me.gender = intParam(request, "gender", -1);
                }
                if (request.param("nickname") != null) {
                    me.nickname = request.param("nickname");
                }
                if (request.param("description") != null) {
                    me.description = request.param("description");
                }
                if (request.param("avatar") != null) {
                    me.avatar = request.param("avatar");
                }
                return account(me, me);
            }
        });
        WebServer.route("POST", "/follow/v1/doFollow", request -> follow(request, true));
        WebServer.route("POST", "/follow/v1/undoFollow", request -> follow(request, false));
        WebServer.route("GET", "/follow/v1/followOfficial", request -> {
            synchronized (sLock) {
                User me = me(request);
                for (User user : sUsers.values()) {
                    if (user.official && user.id != me.id) {
                        me.follows.add(user.id);
                    }
                }
                return null;
            }
        });
        WebServer.route("GET", "/follow/v1/getUserFollows", request -> followList(request, intParam(request, "user_id", -1), false));
        WebServer.route("GET", "/follow/v1/getUserFollower", request -> followList(request, intParam(request, "user_id", -1), true));

        // ---- search ----
        WebServer.route("GET", "/share/v1/tag/search", request -> {
            synchronized (sLock) {
                String value = request.param("value") == null ? "" : request.param("value").toLowerCase();
                List<String> tags = new ArrayList<>();
                for (String tag : sTagIds.keySet()) {
                    if (tag.toLowerCase().contains(value)) {
                        tags.add(tag);
                    }
                }
                return tags(tags, intParam(request, "size", 20));
            }
        });
        WebServer.route("GET", "/share/v1/tag/search/getRecommend", request -> {
            synchronized (sLock) {
                return tags(popularTags(), intParam(request, "size", 20));
            }
        });
        WebServer.route("GET", "/account/v1/search", request -> {
            synchronized (sLock) {
                String value = request.param("value") == null ? "" : request.param("value").toLowerCase();
                List<User> users = new ArrayList<>();
                for (User user : sUsers.values()) {
                    if (user.nickname != null && user.nickname.toLowerCase().contains(value)) {
                        users.add(user);
                    }
                }
                return users(users, me(request), 0, intParam(request, "size", 20));
            }
        });
        WebServer.route("GET", "/account/v1/search/getRecommend", request -> {
            synchronized (sLock) {
                List<User> users = new ArrayList<>(sUsers.values());
                users.remove(me(request));
                Collections.sort(users, (a, b) -> followers(b.id).size() - followers(a.id).size());
                return users(users, me(request), 0, intParam(request, "size", 20));
            }
        });

        // ---- notices, points, badges ----
        WebServer.route("GET", "/notice/v1/getUnreadCount", request -> {
            synchronized (sLock) {
                int count = 0;
                for (Notice notice : sNotices) {
                    count += notice.userId == me(request).id && !notice.read ? 1 : 0;
                }
                JSONObject data = new JSONObject();
                data.put("count", count);
                return data;
            }
        });
        WebServer.route("GET", "/notice/v1/listUserNotice", request -> {
            synchronized (sLock) {
                // the caller's notices, newest first, older than timestamp when given
                User me = me(request);
                long before = request.param("timestamp") != null ? Long.parseLong(request.param("timestamp")) : Long.MAX_VALUE;
                int size = intParam(request, "page_size", 20);
                JSONArray list = new JSONArray();
                for (int i = sNotices.size() - 1; i >= 0 && list.size() < size; i--) {
                    Notice notice = sNotices.get(i);
                    if (notice.userId == me.id && notice.createTime < before) {
                        list.add(notice(notice, me));
                    }
                }
                JSONObject data = new JSONObject();
                data.put("list", list);
                return data;
            }
        });
        WebServer.route("POST", "/notice/v1/setRead", request -> {
            synchronized (sLock) {
                Set<String> ids = new HashSet<>(Arrays.asList(String.valueOf(request.param("notice_ids")).split(",")));
                for (Notice notice : sNotices) {
                    if (notice.userId == me(request).id && ids.contains(String.valueOf(notice.id))) {
                        notice.read = true;
                    }
                }
                return null;
            }
        });
        WebServer.route("GET", "/credit/account/getTotalPoints", request -> {
            synchronized (sLock) {
                // 10 points per public post, 1 per like it got.
                int points = 0;
                for (Post post : sPosts.values()) {
                    if (post.userId == me(request).id && post.isPublic && !post.deleted) {
                        points += 10 + post.likes.size();
                    }
                }
                JSONObject data = new JSONObject();
                data.put("total_points", points);
                return data;
            }
        });
        WebServer.route("GET", "/badge/getBadgeInfos", request -> {
            synchronized (sLock) {
                User user = user(intParam(request, "user_id", -1));
                int[] counts = badgeCounts(user.id);
                Map<String, JSONArray> categories = new LinkedHashMap<>();
                for (int i = 0; i < BADGES.length; i++) {
                    JSONObject item = badge(i, counts[i]);
                    item.put("category", BADGES[i][0]);
                    item.put("type", "creation".equals(BADGES[i][0]) ? "common" : "achievement"); // common: levels shown in detail
                    if ("campaign".equals(BADGES[i][0])) {
                        item.put("type", "campaign");
                        item.put("campaign_url", WebServer.url() + "/campaign/" + CAMPAIGN_TAG + ".html");
                    }
                    item.put("description", BADGES[i][2]);
                    item.put("incomplete_desc", BADGES[i][2] + " (" + counts[i] + "/" + BADGES[i][3] + ")");
                    if (!categories.containsKey(BADGES[i][0])) {
                        categories.put(BADGES[i][0], new JSONArray());
                    }
                    categories.get(BADGES[i][0]).add(item);
                }
                JSONArray list = new JSONArray();
                for (Map.Entry<String, JSONArray> category : categories.entrySet()) {
                    JSONObject entry = new JSONObject();
                    entry.put("category", category.getKey());
                    entry.put("mine", user.id == me(request).id);
                    entry.put("item_list", category.getValue());
                    list.add(entry);
                }
                JSONObject data = new JSONObject();
                data.put("categories", list);
                return data;
            }
        });
        WebServer.route("GET", "/badge/getBadgeDetail", request -> {
            synchronized (sLock) {
                int[] counts = badgeCounts(user(intParam(request, "user_id", -1)).id);
                int itemId = intParam(request, "item_id", -1);
                if (itemId < 1 || itemId > BADGES.length) {
                    throw new WebServer.Refusal(404, "no such badge", null);
                }
                JSONArray items = new JSONArray();
                for (int i = 0; i < BADGES.length; i++) {
                    if (BADGES[i][0].equals(BADGES[itemId - 1][0])) {
                        JSONObject item = badge(i, counts[i]);
                        item.put("times", counts[i]);
                        item.put("top", i == itemId - 1);
                        item.put("own_time", counts[i] >= Integer.parseInt(BADGES[i][3]) ? System.currentTimeMillis() : 0);
                        items.add(item);
                    }
                }
                JSONObject data = new JSONObject();
                data.put("items", items);
                return data;
            }
        });
    }

    /** category, name, description, count needed. */
    private static final String[][] BADGES = {
            {"creation", "First post", "Share a post", "1"},
            {"creation", "Liked", "Get 10 likes", "10"},
            {"social", "Commenter", "Write 5 comments", "5"},
            {"social", "Follower", "Follow 5 users", "5"},
            {"campaign", "Harbour week", "Post a photo tagged #harbourweek", "1"},
    };

    /** The tag of the campaign whose badge a post with it earns; the campaign's page is served. */
    private static final String CAMPAIGN_TAG = "harbourweek";

    private static int[] badgeCounts(int userId) {
        int[] counts = new int[BADGES.length];
        for (Post post : sPosts.values()) {
            if (post.userId == userId && !post.deleted) {
                counts[0]++;
                counts[1] += post.likes.size();
                counts[4] += post.tags.contains(CAMPAIGN_TAG) ? 1 : 0;
            }
        }
        for (Comment comment : sComments) {
            counts[2] += comment.userId == userId ? 1 : 0;
        }
        counts[3] = sUsers.get(userId).follows.size();
        return counts;
    }

    private static JSONObject badge(int index, int count) {
        JSONObject item = new JSONObject();
        item.put("id", index + 1);
        item.put("name", BADGES[index][1]);
        item.put("icon", WebServer.url() + "/badge/" + (index + 1) + ".png");
        item.put("enabled", true);
        item.put("language", "en_us");
        item.put("order_index", index);
        item.put("own", count >= Integer.parseInt(BADGES[index][3]));
        return item;
    }

    // ---- store (ShareRoutes adds posts here) ----

    /** Adds a post by userId; tags are the "#words" of the title. Returns it as the app reads a post. */
    static JSONObject addPost(int userId, String title, boolean isPublic, String workType, String coverShape,
                              JSONArray works, String serial, String shareSource) {
        synchronized (sLock) {
            Post post = new Post();
            post.id = "p" + sNextPost++;
            post.userId = userId;
            post.title = title == null ? "" : title;
            post.createTime = System.currentTimeMillis();
            post.isPublic = isPublic;
            post.workType = workType;
            post.coverShape = coverShape;
            post.works = works;
            post.serial = serial;
            post.shareSource = shareSource;
            Matcher matcher = TAG.matcher(post.title);
            while (matcher.find()) {
                post.tags.add(matcher.group(1));
                if (!sTagIds.containsKey(matcher.group(1))) {
                    sTagIds.put(matcher.group(1), sTagIds.size() + 1);
                }
            }
            sPosts.put(post.id, post);
            return describe(post, userId);
        }
    }

    /** The acting user's id: the session of the request's token, else the guest (0). */
    static int userId(WebServer.Request request) {
        synchronized (sLock) {
            return me(request).id;
        }
    }

    /** Tag values by the number of posts carrying them, most first. */
    static List<String> popularTags() {
        synchronized (sLock) {
            List<String> tags = new ArrayList<>(sTagIds.keySet());
            Collections.sort(tags, (a, b) -> tagCount(b) - tagCount(a));
            return tags;
        }
    }

    /** {"list": [tag...], "tags": [tag...]} (the community and share screens read one key each). */
    static JSONObject tags(List<String> values, int size) {
        synchronized (sLock) {
            JSONArray list = new JSONArray();
            for (int i = 0; i < Math.min(size, values.size()); i++) {
                list.add(tag(values.get(i)));
            }
            JSONObject data = new JSONObject();
            data.put("list", list);
            data.put("tags", list);
            return data;
        }
    }

    private static void seed() {
        long now = System.currentTimeMillis();
        User guest = seedUser(0, "Guest", false, null);
        seedUser(9001, "Melsatra Official", true, "News and picks from the team");
        seedUser(9002, "Ari", false, "Bikes and mountains");
        seedUser(9003, "Bo", false, "Cats, mostly");
        seedUser(9004, "Chen", false, null);
        String[][] posts = {
                {"9001", "Welcome to the community #welcome", "video"},
                {"9002", "Morning ride #bike #outdoor", "video2d"},
                {"9003", "Window cat #pets", "photo2d"},
                {"9004", "Harbour at night #night #city", "photo"},
                {"9002", "Summit at last #outdoor #hiking", "photo"},
                {"9001", "Weekly pick: best #pets shots", "photo2d"},
        };
        for (int i = 0; i < posts.length; i++) {
            JSONArray works = new JSONArray(); // seeded posts: one work under the server (see describe)
            JSONObject added = addPost(Integer.parseInt(posts[i][0]), posts[i][1], true, posts[i][2], "1:1", works, null, "app");
            sPosts.get(added.getString("id")).createTime = now - (posts.length - i) * 3600_000L;
        }
        // Likes, a comment and follows among the seeded users.
        int[][] likes = {{9002, 1}, {9003, 1}, {9004, 1}, {9001, 2}, {9004, 2}, {9002, 3}, {9001, 4}, {9003, 5}};
        for (int[] like : likes) {
            sPosts.get("p" + like[1]).likes.put(like[0], now - 600_000L);
        }
        Comment comment = new Comment();
        comment.id = sNextComment++;
        comment.postId = "p2";
        comment.userId = 9003;
        comment.content = "Great view!";
        comment.createTime = now - 300_000L;
        sComments.add(comment);
        sUsers.get(9002).follows.add(9003);
        sUsers.get(9003).follows.add(9001);
        sUsers.get(9003).fbPage = "https://facebook.example/bo";
        guest.follows.add(9001);
        sBanners.add(banner(1, "browser_open", "Community guide", "url", "https://community.example/guide"));
        sBanners.add(banner(2, "share_post", "Post of the week", "target", "p4"));
        sBanners.add(banner(3, "account", "Follow the team", "target", "9001"));
        sBanners.add(banner(4, "share_tag", "Outdoor week", "target", "outdoor"));
    }

    private static User seedUser(int id, String nickname, boolean official, String description) {
        User user = new User();
        user.id = id;
        user.nickname = nickname;
        user.official = official;
        user.description = description;
        sUsers.put(id, user);
        return user;
    }

    private static JSONObject banner(int id, String type, String title, String key, String value) {
        JSONObject banner = new JSONObject();
        banner.put("id", id);
        banner.put("type", type);
        banner.put("title_cn", title);
        banner.put("title_en", title);
        if ("url".equals(key)) {
            JSONObject detail = new JSONObject();
            detail.put("url", value);
            banner.put("detail", detail);
        } else {
            banner.put("target", value);
        }
        return banner;
    }

    // ---- helpers (callers hold sLock) ----

    private static User me(WebServer.Request request) {
        Integer id = AccountRoutes.userIdFor(request.token());
        return id == null ? sUsers.get(0) : userOrAccount(id);
    }

    /** A community user; an AccountRoutes account gets one on first use (nickname = its e-mail's name). */
    private static User userOrAccount(int id) {
        User user = sUsers.get(id);
        String[] account = user == null ? AccountRoutes.accountById(id) : null;
        if (account != null) {
            user = seedUser(id, account[0].substring(0, account[0].indexOf('@')), false, null);
            user.avatar = account[1];
        }
        return user;
    }

    private static User user(int id) throws WebServer.Refusal {
        User user = userOrAccount(id);
        if (user == null) {
            throw new WebServer.Refusal(1001, "unknown user", null);
        }
        return user;
    }

    private static Post post(String id, int me) throws WebServer.Refusal {
        Post post = id == null ? null : sPosts.get(id);
        if (post == null || !visible(post, me)) {
            throw new WebServer.Refusal(404, "no such post", null);
        }
        return post;
    }

    private static Post own(Post post, User me) throws WebServer.Refusal {
        if (post.userId != me.id) {
            throw new WebServer.Refusal(403, "not your post", null);
        }
        return post;
    }

    private static boolean visible(Post post, int me) {
        return !post.deleted && (post.isPublic || post.userId == me);
    }

    private static int score(Post post) {
        int comments = 0;
        for (Comment comment : sComments) {
            comments += comment.postId.equals(post.id) ? 1 : 0;
        }
        return post.likes.size() * 2 + comments;
    }

    private static List<Post> publicPosts(String tag) {
        List<Post> posts = new ArrayList<>();
        for (Post post : sPosts.values()) {
            if (!post.deleted && post.isPublic && (tag == null || post.tags.contains(tag))) {
                posts.add(post);
            }
        }
        return posts;
    }

    private static List<Post> newestFirst(List<Post> posts) {
        Collections.sort(posts, (a, b) -> Long.compare(b.createTime, a.createTime));
        return posts;
    }

    /** Owner's posts, newest first; onlyPublic null: public ones, plus private ones for the owner. */
    private static List<Post> userPosts(int userId, int me, Boolean onlyPublic) {
        List<Post> posts = new ArrayList<>();
        for (Post post : sPosts.values()) {
            if (post.userId == userId && !post.deleted
                    && (onlyPublic == null ? post.isPublic || userId == me : post.isPublic == onlyPublic)) {
                posts.add(post);
            }
        }
        return newestFirst(posts);
    }

    /** The page of posts after the one with id afterId (from the start when null). */
    private static List<Post> after(List<Post> posts, String afterId, int size) {
        int start = 0;
        for (int i = 0; afterId != null && i < posts.size(); i++) {
            if (posts.get(i).id.equals(afterId)) {
                start = i + 1;
            }
        }
        return posts.subList(Math.min(start, posts.size()), Math.min(start + Math.max(1, size), posts.size()));
    }

    private static JSONObject postPage(WebServer.Request request, List<Post> page, int total) {
        int me = me(request).id;
        JSONArray list = new JSONArray();
        for (Post post : page) {
            list.add(describe(post, me));
        }
        JSONObject data = new JSONObject();
        data.put("list", list);
        data.put("total_count", total);
        return data;
    }

    private static JSONObject userPage(WebServer.Request request, List<Post> posts) throws WebServer.Refusal {
        int page = Math.max(1, intParam(request, "page_number", 1));
        int size = Math.max(1, intParam(request, "page_size", 20));
        return postPage(request, posts.subList(Math.min((page - 1) * size, posts.size()), Math.min(page * size, posts.size())), posts.size());
    }

    private static JSONObject tagPosts(WebServer.Request request, boolean popular) throws WebServer.Refusal {
        synchronized (sLock) {
            List<Post> posts = newestFirst(publicPosts(request.param("tag")));
            if (popular) {
                Collections.sort(posts, (a, b) -> score(b) - score(a));
            }
            JSONObject data = postPage(request, after(posts, request.param("post_id"), intParam(request, "page_size", 20)), posts.size());
            data.put("popular_count", posts.size());
            return data;
        }
    }

    private static JSONObject feed(String action, long time, int subject, Post post, User me) {
        JSONObject feed = new JSONObject();
        feed.put("action", action);
        feed.put("create_time", time);
        JSONArray subjects = new JSONArray();
        subjects.add(account(sUsers.get(subject), me));
        feed.put("subjects", subjects);
        feed.put("target", describe(post, me.id));
        return feed;
    }

    private static List<Comment> comments(String postId) {
        List<Comment> comments = new ArrayList<>();
        for (Comment comment : sComments) {
            if (comment.postId.equals(postId)) {
                comments.add(comment);
            }
        }
        return comments;
    }

    private static JSONObject describe(Post post, int me) {
        User viewer = sUsers.get(me);
        List<Comment> comments = comments(post.id);
        String base = WebServer.url() + "/media/" + post.id;
        JSONObject dto = new JSONObject();
        dto.put("id", post.id);
        dto.put("title", post.title);
        dto.put("title_en", post.title);
        dto.put("create_time", post.createTime);
        dto.put("like_count", post.likes.size());
        dto.put("comment_count", comments.size());
        dto.put("like", post.likes.containsKey(me));
        dto.put("public", post.isPublic);
        dto.put("recommend", score(post) >= 6);
        dto.put("self_share", post.userId == me);
        dto.put("account", account(sUsers.get(post.userId), viewer));
        dto.put("work_type", post.workType);
        JSONArray works = post.works;
        if (works.isEmpty()) {
            JSONObject work = new JSONObject();
            work.put("resolution", "1920x1080");
            JSONObject urls = new JSONObject();
            urls.put("source", base + "/source");
            urls.put("video_preview", base + "/preview.mp4");
            work.put("app_urls", urls);
            works = new JSONArray();
            works.add(work);
        }
        dto.put("works", works);
        dto.put("cover", base + "/cover.jpg");
        dto.put("app_cover_shape", post.coverShape);
        JSONObject thumb = new JSONObject();
        thumb.put("star_image", base + "/star.jpg");
        thumb.put("ball_image", base + "/ball.jpg");
        thumb.put("thumb2d_image", base + "/thumb2d.jpg");
        dto.put("thumb", thumb);
        JSONArray latest = new JSONArray();
        for (int i = Math.max(0, comments.size() - 3); i < comments.size(); i++) {
            latest.add(comment(comments.get(i), viewer));
        }
        dto.put("comments", latest);
        dto.put("url", WebServer.url() + "/post/" + post.id);
        dto.put("share_source", post.shareSource);
        dto.put("visit_count", post.visits);
        return dto;
    }

    private static JSONObject comment(Comment comment, User me) {
        JSONObject dto = new JSONObject();
        dto.put("id", comment.id);
        dto.put("content", comment.content);
        dto.put("create_time", comment.createTime);
        dto.put("account", account(sUsers.get(comment.userId), me));
        if (comment.toUserId != null) {
            dto.put("to_account", account(sUsers.get(comment.toUserId), me));
        }
        return dto;
    }

    private static JSONObject account(User user, User me) {
        int posts = 0;
        int publicPosts = 0;
        for (Post post : sPosts.values()) {
            if (post.userId == user.id && !post.deleted) {
                posts++;
                publicPosts += post.isPublic ? 1 : 0;
            }
        }
        JSONObject counts = new JSONObject();
        counts.put("follower", followers(user.id).size());
        counts.put("post", posts);
        counts.put("public_post", publicPosts);
        JSONObject dto = new JSONObject();
        dto.put("id", user.id);
        dto.put("nickname", user.nickname);
        dto.put("username", user.nickname);
        dto.put("avatar", user.avatar != null || user.id == 0 ? user.avatar : WebServer.url() + "/avatar/" + user.id + ".jpg");
        dto.put("description", user.description);
        dto.put("fb_page", user.fbPage);
        dto.put("gender", user.gender);
        dto.put("is_official", user.official);
        dto.put("follow_state", me.follows.contains(user.id) ? 1 : 0);
        dto.put("followed", me.follows.contains(user.id));
        dto.put("counts", counts);
        return dto;
    }

    private static List<User> followers(int userId) {
        List<User> users = new ArrayList<>();
        for (User user : sUsers.values()) {
            if (user.follows.contains(userId)) {
                users.add(user);
            }
        }
        return users;
    }

    private static JSONObject users(List<User> users, User me, int from, int size) {
        JSONArray list = new JSONArray();
        for (int i = from; i < Math.min(users.size(), from + size); i++) {
            list.add(account(users.get(i), me));
        }
        JSONObject data = new JSONObject();
        data.put("list", list);
        return data;
    }

    private static JSONObject follow(WebServer.Request request, boolean follow) throws WebServer.Refusal {
        synchronized (sLock) {
            User me = me(request);
            User user = user(intParam(request, "user_id", -1));
            if (user.id == me.id) {
                throw new WebServer.Refusal(400, "cannot follow yourself", null);
            }
            if (follow && me.follows.add(user.id)) {
                notice(user.id, me.id, "follow_user", null, null);
            } else if (!follow) {
                me.follows.remove(user.id);
            }
            JSONObject data = new JSONObject();
            data.put("follow_state", follow ? 1 : 0);
            return data;
        }
    }

    private static JSONObject followList(WebServer.Request request, int userId, boolean followers) throws WebServer.Refusal {
        synchronized (sLock) {
            User user = user(userId);
            List<User> users = new ArrayList<>();
            if (followers) {
                users.addAll(followers(user.id));
            } else {
                for (int id : user.follows) {
                    users.add(sUsers.get(id));
                }
            }
            int page = Math.max(1, intParam(request, "page_number", 1));
            int size = Math.max(1, intParam(request, "page_size", 20));
            return users(users, me(request), (page - 1) * size, size);
        }
    }

    private static JSONObject likeState(Post post, int me) {
        JSONObject data = new JSONObject();
        data.put("like", post.likes.containsKey(me));
        data.put("like_count", post.likes.size());
        return data;
    }

    private static void notice(int userId, int fromUserId, String type, String postId, Comment comment) {
        if (userId == fromUserId) {
            return;
        }
        Notice notice = new Notice();
        notice.id = sNextNotice++;
        notice.userId = userId;
        notice.fromUserId = fromUserId;
        notice.type = type;
        notice.postId = postId;
        notice.comment = comment;
        notice.createTime = System.currentTimeMillis();
        sNotices.add(notice);
    }

    /** {"id", "action", "target", "data": {"account", "share", "comment"}, "create_time"} as the app reads a notice. */
    private static JSONObject notice(Notice notice, User me) {
        JSONObject data = new JSONObject();
        data.put("account", account(userOrAccount(notice.fromUserId), me));
        Post post = notice.postId == null ? null : sPosts.get(notice.postId);
        if (post != null) {
            data.put("share", describe(post, me.id));
        }
        if (notice.comment != null) {
            data.put("comment", comment(notice.comment, me));
        }
        JSONObject dto = new JSONObject();
        dto.put("id", notice.id);
        dto.put("action", notice.type);
        dto.put("target", notice.postId != null ? notice.postId : String.valueOf(notice.fromUserId));
        dto.put("data", data);
        dto.put("create_time", notice.createTime);
        return dto;
    }

    private static int tagCount(String tag) {
        return publicPosts(tag).size();
    }

    private static JSONObject tag(String value) {
        JSONObject tag = new JSONObject();
        Integer id = sTagIds.get(value);
        tag.put("id", id == null ? 0 : id);
        tag.put("value", value);
        tag.put("post_count", value == null ? 0 : tagCount(value));
        Set<Integer> users = new LinkedHashSet<>();
        for (Post post : publicPosts(value)) {
            users.add(post.userId);
        }
        tag.put("user_count", users.size());
        return tag;
    }

    static int intParam(WebServer.Request request, String name, int fallback) throws WebServer.Refusal {
        String value = request.param(name);
        try {
            return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new WebServer.Refusal(400, "bad " + name, null);
        }
    }
}
