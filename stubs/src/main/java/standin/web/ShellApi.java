/*
 * Stand-in of the school web server's sign-in part (convert-name, login, version check): answers from the users,
 * convertName and version records of stubs/data/users.json, checking each password against the store.
 */
package standin.web;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

public final class ShellApi implements WebServer.Api {

    @Override
    public void register(WebServer server) {
        server.on("/cloud/index.php", req -> convertName(server, req.param("login")));
        server.on("/EduSNS/login", req -> login(server, req.param("account"), req.param("password")));
        server.on("/configure/getVersion", req -> server.data.getAsJsonObject("version"));
    }

    /**
     * The password that the running web server's store holds now for this account (the site's accounts are one,
     * so the XMPP stand-in checks against it), or null where no web server runs here or the account isn't its.
     */
    public static String password(String account) {
        WebServer server = WebServer.running();
        JsonObject u = server == null ? null : userByLogin(server, account);
        return u == null ? null : text(u, "password");
    }

    /** The user named by a login, whichever of the two login names ("account" or "login") it is, or null. */
    static JsonObject userByLogin(WebServer server, String login) {
        JsonObject u = user(server, "account", login);
        return u != null ? u : user(server, "login", login);
    }

    /** The user whose value under {@code key} is {@code value}, or null. */
    public static JsonObject user(WebServer server, String key, String value) {
        if (value == null) return null;
        for (JsonElement e : server.data.getAsJsonArray("users")) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && !v.isJsonNull() && value.equals(v.getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    /** S1: status 1 with the cloud account for a known name, status 0 for an unknown one. */
    static JsonObject convertName(WebServer server, String login) {
        JsonObject reply = new JsonObject();
        JsonObject table = server.data.getAsJsonObject("convertName");
        JsonElement account = login == null ? null : table.get(login.trim());
        reply.addProperty("status", account == null ? 0 : 1);
        reply.addProperty("data", account == null ? "" : account.getAsString());
        return reply;
    }

    /** S2: status 200 and msg "success" with the user object when account and password match. */
    static JsonObject login(WebServer server, String account, String password) {
        JsonObject reply = new JsonObject();
        JsonObject u = user(server, "account", account);
        if (u == null) {
            reply.addProperty("status", 404);
            reply.addProperty("msg", "账号不存在");
        } else if (password == null || !password.equals(u.get("password").getAsString())) {
            reply.addProperty("status", 401);
            reply.addProperty("msg", "密码错误");
        } else {
            reply.addProperty("status", 200);
            reply.addProperty("msg", "success");
            reply.add("data", profile(u));
        }
        return reply;
    }

    /** The user object of the login reply, built from the stored user. */
    static JsonObject profile(JsonObject u) {
        JsonObject d = new JsonObject();
        d.addProperty("uid", text(u, "uid"));
        d.addProperty("login", text(u, "account"));
        d.addProperty("uname", text(u, "name"));
        d.addProperty("role", text(u, "role"));
        for (String k : new String[]{"cyuid", "sex", "email", "school_id", "school", "location", "province", "city", "area",
                "grade", "subject", "intro", "space_name"}) {
            d.addProperty(k, text(u, k));
        }
        String avatar = text(u, "avatar");
        for (String size : new String[]{"original", "big", "middle", "small", "tiny"}) d.addProperty("avatar_" + size, avatar);
        d.addProperty("is_active", "1");
        JsonObject ext = new JsonObject();
        ext.add("position", u.has("user_position") ? u.get("user_position") : JsonNull.INSTANCE);
        ext.add("job_title", u.has("user_title") ? u.get("user_title") : JsonNull.INSTANCE);
        JsonObject cyuser = new JsonObject();
        cyuser.add("userExt1", ext);
        d.add("cyuser", cyuser);
        return d;
    }

    static String text(JsonObject o, String key) {
        JsonElement v = o.get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }
}
