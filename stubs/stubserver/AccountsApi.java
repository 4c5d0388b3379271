/*
 * Part of the stand-in API server (see StubServer): phone codes (written to the log instead of
 * an SMS), registration, login and sessions, the user's own record and roles.
 */
package stubserver;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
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
