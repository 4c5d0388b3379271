/*
 * Part of the stand-in API server (see StubServer): phone codes (written to the log instead of
 * an SMS), registration, login and sessions, password reset, the user's own record, roles and
 * bindings, and other users' profiles with their topics and replies.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class AccountsApi {

    private final Store store;
    private final Map<String, String> codes = new HashMap<>();
    private final Set<String> verified = new HashSet<>();
    private final Random random = new Random();

    AccountsApi(final StubServer server) {
        this.store = server.store;
        server.route("POST", "verification_codes", call -> {
            String phone = call.require("phone_number");
            String reason = call.require("reason");
            boolean registered = store.accountByPhone(phone) != null;
            if (reason.equals("reset_password") ? !registered : registered) {
                throw new StubServer.Fail(422, registered ? "phone_taken" : "phone_not_registered");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(phone + "|" + reason, code);
            StubServer.log("SMS code for " + phone + " (" + reason + "): " + code);
            return Collections.emptyMap();
        });
        server.route("POST", "verification_codes/verify", call -> {
            String key = call.require("phone_number") + "|" + call.require("reason");
            if (!call.require("code").equals(codes.get(key))) {
                throw new StubServer.Fail(422, "invalid_code");
            }
            codes.remove(key);
            verified.add(key);
            return Collections.emptyMap();
        });
        server.route("POST", "registrations", call -> {
            String wechat = call.param("wechat[uid]");
            String weibo = call.param("weibo[uid]");
            // A WeChat or Weibo user without a phone number gets an account bound to that uid.
            if (call.param("phone_number") == null && (wechat != null || weibo != null)) {
                Store.Account account = store.addAccount(null, checkUsername(call.require("username"), null), null);
                account.wechatUid = wechat;
                account.weiboUid = weibo;
                saveAvatar(server, account, call.files.get("avatar"));
                return store.sessionJson(account, store.newToken(account));
            }
            String phone = call.require("phone_number");
            requireVerified(phone, "registration");
            String username = checkUsername(call.require("username"), null);
            String password = call.require("password");
            if (store.accountByPhone(phone) != null) {
                throw new StubServer.Fail(422, "phone_taken");
            }
            verified.remove(phone + "|registration");
            Store.Account account = store.addAccount(phone, username, password);
            saveAvatar(server, account, call.files.get("avatar"));
            return store.sessionJson(account, store.newToken(account));
        });
        server.route("POST", "sessions/mobile", call -> {
            Store.Account account = store.accountByPhone(call.require("phone_number"));
            if (account == null) {
                throw new StubServer.Fail(422, "phone_not_registered");
            }
            if (!account.password.equals(call.require("password"))) {
                throw new StubServer.Fail(422, "wrong_password");
            }
            return store.sessionJson(account, store.newToken(account));
        });
        server.route("POST", "sessions", call -> {
            String wechat = call.param("wechat[uid]");
            String weibo = call.param("weibo[uid]");
            for (Store.Account account : store.accounts.values()) {
                if (wechat != null && wechat.equals(account.wechatUid) || weibo != null && weibo.equals(account.weiboUid)) {
                    return store.sessionJson(account, store.newToken(account));
                }
            }
            throw new StubServer.Fail(422, "unbound_account");
        });
        server.route("DELETE", "sessions", call -> {
            call.login();
            store.tokens.remove(call.token);
            return Collections.emptyMap();
        });
        server.route("GET", "user", call -> store.sessionJson(call.login(), call.token));
        server.route("GET", "user/roles", call -> {
            Map<String, Object> roles = new LinkedHashMap<>();
            roles.put("ban_user", false);
            for (String role : Store.ROLES) {
                roles.put(role, store.boardsWithRole(call.login(), role));
            }
            return roles;
        });
        server.route("POST", "passwords/reset", call -> {
            String phone = call.require("phone_number");
            Store.Account account = store.accountByPhone(phone);
            if (account == null) {
                throw new StubServer.Fail(422, "phone_not_registered");
            }
            requireVerified(phone, "reset_password");
            account.password = call.require("new_password");
            verified.remove(phone + "|reset_password");
            return Collections.emptyMap();
        });
        // The name is free when nobody, or the signed-in user, holds it.
        server.route("GET", "validates/nickname", call -> {
            Store.Account holder = store.accountByName(call.require("username").trim());
            boolean free = holder == null || holder == call.user;
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("validate", free);
            json.put("code", free ? null : "username_taken");
            return json;
        });
        server.route("PUT", "user", call -> {
            Store.Account account = call.login();
            if (call.param("username") != null) {
                account.username = checkUsername(call.param("username"), account);
            }
            if (call.param("bio") != null) {
                account.bio = call.param("bio");
            }
            return store.sessionJson(account, call.token);
        });
        server.route("POST", "user/avatar", call -> {
            Store.Account account = call.login();
            if (call.files.get("avatar") == null) {
                throw new StubServer.Fail(422, "invalid_params");
            }
            saveAvatar(server, account, call.files.get("avatar"));
            return Collections.singletonMap("url", account.avatarUrl);
        });
        server.route("POST", "user/mobile", call -> {
            Store.Account account = call.login();
            account.phone = newPhone(call, "bind_mobile");
            account.password = call.require("password");
            return Collections.emptyMap();
        });
        server.route("PUT", "user/mobile", call -> {
            Store.Account account = call.login();
            account.phone = newPhone(call, "change_phone_number");
            return Collections.emptyMap();
        });
        server.route("DELETE", "user/mobile", call -> {
            call.login().phone = null;
            return Collections.emptyMap();
        });
        server.route("POST", "user/wechat", call -> {
            call.login().wechatUid = call.require("uid");
            return Collections.emptyMap();
        });
        server.route("DELETE", "user/wechat", call -> {
            call.login().wechatUid = null;
            return Collections.emptyMap();
        });
        server.route("POST", "user/weibo", call -> {
            call.login().weiboUid = call.require("uid");
            return Collections.emptyMap();
        });
        server.route("DELETE", "user/weibo", call -> {
            call.login().weiboUid = null;
            return Collections.emptyMap();
        });
        // Another user's public record: the session shape without token, phone and bindings.
        server.route("GET", "users/:id", call -> {
            Map<String, Object> json = store.sessionJson(user(call), null);
            json.remove("access_token");
            json.remove("phone_number");
            json.remove("login_methods");
            return json;
        });
        server.route("GET", "users/:id/topics", call -> {
            String id = user(call).id;
            List<Map<String, Object>> topics = new ArrayList<>();
            for (Store.Topic t : store.topics.values()) {
                if (t.userId.equals(id)) {
                    topics.add(0, store.topicJson(t, call.user));
                }
            }
            return after("topics", topics, call);
        });
        server.route("GET", "users/:id/replies", call -> {
            String id = user(call).id;
            List<Map<String, Object>> replies = new ArrayList<>();
            for (Store.Reply r : store.replies.values()) {
                if (r.userId.equals(id)) {
                    replies.add(0, store.replyJson(r, call.user));
                }
            }
            return after("replies", replies, call);
        });
    }

    /** The user named by the path's :id, else 404 "user_not_found". */
    private Store.Account user(StubServer.Call call) {
        Store.Account account = store.accounts.get(call.param("id"));
        if (account == null) {
            throw new StubServer.Fail(404, "user_not_found");
        }
        return account;
    }

    /** A free phone number whose code for this reason was verified; the code is used up. */
    private String newPhone(StubServer.Call call, String reason) {
        String phone = call.require("phone_number");
        requireVerified(phone, reason);
        if (store.accountByPhone(phone) != null) {
            throw new StubServer.Fail(422, "phone_taken");
        }
        verified.remove(phone + "|" + reason);
        return phone;
    }

    /** The "size" items (default 20) that follow the one whose id is "after", newest first. */
    private Map<String, Object> after(String name, List<Map<String, Object>> all, StubServer.Call call) {
        int from = 0;
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).get("id").equals(call.param("after"))) {
                from = i + 1;
            }
        }
        int to = Math.min(from + call.intParam("size", 20), all.size());
        Map<String, Object> json = new LinkedHashMap<>();
        json.put(name, all.subList(from, to));
        json.put("meta", Collections.singletonMap("more", to < all.size()));
        return json;
    }

    /** Fails with "unverified_phone" unless the phone's code for this reason was verified. */
    void requireVerified(String phone, String reason) {
        if (!verified.contains(phone + "|" + reason)) {
            throw new StubServer.Fail(422, "unverified_phone");
        }
    }

    /** A free, non-blank user name; owner may already hold it. */
    String checkUsername(String username, Store.Account owner) {
        Store.Account holder = store.accountByName(username.trim());
        if (username.trim().isEmpty() || holder != null && holder != owner) {
            throw new StubServer.Fail(422, "username_taken");
        }
        return username.trim();
    }

    /** Keeps an uploaded avatar as a file this server serves. */
    void saveAvatar(StubServer server, Store.Account account, byte[] bytes) {
        if (bytes != null) {
            String name = "avatar-" + account.id + "-" + store.newId() + ".jpg";
            store.files.put(name, bytes);
            account.avatarUrl = server.fileUrl(name);
        }
    }
}
