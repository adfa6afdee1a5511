/* Stand-in for the app's web server (routes of module account): accounts kept in memory, with sign up,
 * sign in, third-party login binds, reset-password captchas, device-serial and location checks. Replies are
 * sessions {"token", "account": {...}}; refusals use the codes the app maps (1000 exists, 1001 unknown,
 * 1002 password, 1004 illegal e-mail, 1009 already bound, 2000 unknown, 2001 bad captcha). */
package com.melsatra.server;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class AccountRoutes {

    static class Account {
        int id;
        String username;
        String passwordHash; // null: made by a third-party bind, no password yet
        String passwordTag;
        String avatar;
        String source;
        long createTime;
        final Map<String, String[]> binds = new HashMap<>(); // platform -> {token, bind name}
    }

    private static final Object sLock = new Object();
    private static final Map<String, Account> sAccounts = new HashMap<>(); // by e-mail
    private static final Map<String, Account> sSessions = new HashMap<>(); // by token
    private static final Map<String, String> sCaptchas = new HashMap<>(); // e-mail -> captcha
    private static final Set<String> sDeviceSerials = new HashSet<>();
    private static final SecureRandom sRandom = new SecureRandom();
    private static int sNextId = 1;

    static void register() {
        // The devices the server knows: the camera stand-in's serial.
        sDeviceSerials.add(System.getProperty("camera.serial", "GOSTANDIN0001"));

        WebServer.route("POST", "/account/v1/signup", request -> {
            String username = email(request);
            String password = request.param("password");
            synchronized (sLock) {
                if (sAccounts.containsKey(username)) {
                    throw new WebServer.Refusal(1000, "account exists", null);
                }
                if (password == null || password.isEmpty()) {
                    throw new WebServer.Refusal(1002, "password missing", null);
                }
                Account account = create(username, request.param("source"), null);
                setPassword(account, password);
                return session(account);
            }
        });
        WebServer.route("POST", "/account/v1/signin", request -> {
            synchronized (sLock) {
                Account account = known(request.param("username"), 1001);
                if (account.passwordHash == null || !matches(account, request.param("password"))) {
                    throw new WebServer.Refusal(1002, "wrong password", null);
                }
                return session(account);
            }
        });
        WebServer.route("GET", "/account/v1/checkType", request -> {
            synchronized (sLock) {
                Account account = known(request.param("username"), 1001);
                JSONObject data = new JSONObject();
                data.put("type", account.passwordHash != null ? "signup" : "bind");
                for (Map.Entry<String, String[]> bind : account.binds.entrySet()) {
                    data.put("platform", bind.getKey());
                    data.put("bind_name", bind.getValue()[1]);
                }
                return data;
            }
        });
        WebServer.route("POST", "/account/v1/bind/signin", request -> {
            synchronized (sLock) {
                Account account = boundTo(request.param("platform"), request.param("token"));
                if (account == null) {
                    throw new WebServer.Refusal(1001, "no e-mail bound to this login", null);
                }
                return session(account);
            }
        });
        WebServer.route("POST", "/account/v1/bind/doBind", request -> {
            String platform = request.param("platform");
            String token = request.param("token");
            String username = email(request);
            synchronized (sLock) {
                Account account = sAccounts.get(username);
                if (account == null) {
                    account = create(username, request.param("source"), request.param("avatar"));
                } else {
                    String[] bound = account.binds.get(platform);
                    if (bound != null) {
                        JSONObject data = new JSONObject();
                        data.put("platform", platform);
                        data.put("bind_name", bound[1]);
                        throw new WebServer.Refusal(1009, "e-mail already bound", data);
                    }
                    String password = request.param("password");
                    if (account.passwordHash != null && !matches(account, password)) {
                        throw new WebServer.Refusal(1002, password == null ? "e-mail exists, password needed" : "wrong password", null);
                    }
                }
                account.binds.put(platform, new String[]{token, request.param("bind_name")});
                return session(account);
            }
        });
        WebServer.route("POST", "/auth/v1/captcha/send", request -> {
            synchronized (sLock) {
                Account account = known(request.param("email"), 2000);
                sCaptchas.put(account.username, String.format("%06d", sRandom.nextInt(1000000)));
                return null;
            }
        });
        WebServer.route("POST", "/account/v1/resetPassword", request -> {
            synchronized (sLock) {
                Account account = known(request.param("username"), 2000);
                String captcha = sCaptchas.get(account.username);
                if (captcha == null || !captcha.equals(request.param("captcha"))) {
                    throw new WebServer.Refusal(2001, "bad captcha", null);
                }
                String password = request.param("password");
                if (password == null || password.isEmpty()) {
                    throw new WebServer.Refusal(1002, "password missing", null);
                }
                sCaptchas.remove(account.username);
                setPassword(account, password);
                return session(account);
            }
        });
        WebServer.route("GET", "/user/account/checkSignupDeviceSerial", request -> {
            JSONObject data = new JSONObject();
            data.put("ok", sDeviceSerials.contains(request.param("device_serial")));
            return data;
        });
        WebServer.route("GET", "/user/v1/checkLocation", request -> {
            // The caller is on this machine's loopback, not in the mainland network.
            JSONObject data = new JSONObject();
            data.put("is_mainland", false);
            return data;
        });
    }

    /** The reset-password captcha last sent to this e-mail, or null (test support). */
    public static String captchaFor(String email) {
        synchronized (sLock) {
            return sCaptchas.get(email == null ? null : email.trim().toLowerCase());
        }
    }

    private static String email(WebServer.Request request) throws WebServer.Refusal {
        String username = request.param("username");
        username = username == null ? "" : username.trim().toLowerCase();
        if (!username.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new WebServer.Refusal(1004, "illegal e-mail", null);
        }
        return username;
    }

    private static Account known(String username, int code) throws WebServer.Refusal {
        Account account = username == null ? null : sAccounts.get(username.trim().toLowerCase());
        if (account == null) {
            throw new WebServer.Refusal(code, "unknown account", null);
        }
        return account;
    }

    private static Account boundTo(String platform, String token) {
        for (Account account : sAccounts.values()) {
            String[] bind = account.binds.get(platform);
            if (bind != null && bind[0] != null && bind[0].equals(token)) {
                return account;
            }
        }
        return null;
    }

    private static Account create(String username, String source, String avatar) {
        Account account = new Account();
        account.id = sNextId++;
        account.username = username;
        account.source = source;
        account.avatar = avatar;
        account.createTime = System.currentTimeMillis();
        sAccounts.put(username, account);
        return account;
    }

    private static void setPassword(Account account, String password) {
        account.passwordHash = hash(account, password);
        account.passwordTag = UUID.randomUUID().toString().replace("-", "");
    }

    private static boolean matches(Account account, String password) {
        return password != null && account.passwordHash.equals(hash(account, password));
    }

    /** The id of the account whose session this token is, or null. */
    static Integer userIdFor(String token) {
        synchronized (sLock) {
            Account account = token == null ? null : sSessions.get(token);
            return account == null ? null : account.id;
        }
    }

    /** {e-mail, avatar} of the account with this id, or null. */
    static String[] accountById(int id) {
        synchronized (sLock) {
            for (Account account : sAccounts.values()) {
                if (account.id == id) {
                    return new String[]{account.username, account.avatar};
                }
            }
            return null;
        }
    }

    private static String hash(Account account, String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((account.id + ":" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens a session: {"token", "account": {id, username, email, avatar, source, password_tag, create_time}}. */
    private static JSONObject session(Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sSessions.put(token, account);
        JSONObject user = new JSONObject();
        user.put("id", account.id);
        user.put("username", account.username);
        user.put("email", account.username);
        user.put("avatar", account.avatar);
        user.put("source", account.source);
        user.put("password_tag", account.passwordTag);
        user.put("create_time", account.createTime);
        JSONObject data = new JSONObject();
        data.put("token", token);
        data.put("account", user);
        return data;
    }
}
