/*
 * Stand-in of the school web server's settings part (app list, profile save, subject and grade list,
 * password change, the packages to download): answers from the apps, subjects, grades and packages records of stubs/data/settings.json and from the users of stubs/data/users.json, which the
 * profile and password calls change in the store.
 */
package standin.web;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class SettingsApi implements WebServer.Api {

    private static final String[] PROFILE_FIELDS = {"space_name", "user_position", "user_title", "sex", "intro"};

    @Override
    public void register(WebServer server) {
        server.on("/EduSNS/getAppList", req -> server.data.getAsJsonArray("apps"));
        server.on("/EduSNS/doSaveProfile", req -> saveProfile(server, req));
        server.on("/EduSNS/getGradeSubjectList", req -> {
            JsonObject o = new JsonObject();
            o.add("subjects", server.data.get("subjects"));
            o.add("grades", server.data.get("grades"));
            return o;
        });
        server.on("/EduSNS/doModifyPassword", req -> modifyPassword(server, req));
        for (Map.Entry<String, JsonElement> p : server.data.getAsJsonObject("packages").entrySet()) {
            server.on(p.getKey(), req -> server.data.getAsJsonObject("packages").get(req.path).getAsString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** S8: stores the one field sent (subject and grade come as codes and are stored as names). */
    static JsonObject saveProfile(WebServer server, WebServer.Request req) {
        JsonObject u = ShellApi.user(server, "uid", req.param("uid"));
        if (u == null) return result(false, "msg", "用户不存在");
        if (req.param("subject") != null || req.param("grade") != null) {
            String subject = name(server, "subjects", req.param("subject"));
            String grade = name(server, "grades", req.param("grade"));
            if (subject == null || grade == null) return result(false, "msg", "学科或年级不存在");
            u.addProperty("subject", subject);
            u.addProperty("grade", grade);
            return result(true, "msg", "保存成功");
        }
        for (String f : PROFILE_FIELDS) {
            String v = req.param(f);
            if (v == null) continue;
            if (v.trim().isEmpty()) return result(false, "msg", "内容不能为空");
            if (f.equals("sex") && !v.equals("1") && !v.equals("2")) return result(false, "msg", "性别不正确");
            u.addProperty(f, v);
            return result(true, "msg", "保存成功");
        }
        return result(false, "msg", "没有要保存的内容");
    }

    /** The name of the entry of {@code list} with this code, or null. */
    static String name(WebServer server, String list, String code) {
        for (JsonElement e : server.data.getAsJsonArray(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("code").getAsString().equals(code)) return o.get("name").getAsString();
        }
        return null;
    }

    /** S10: checks the old password and the repeat, then changes the stored password. */
    static JsonObject modifyPassword(WebServer server, WebServer.Request req) {
        JsonObject u = ShellApi.user(server, "uid", req.param("mid"));
        String password = req.param("password", "");
        if (u == null) return result(false, "message", "用户不存在");
        if (!ShellApi.text(u, "password").equals(req.param("oldpassword"))) return result(false, "message", "原始密码错误");
        if (password.length() < 6) return result(false, "message", "密码最少为6位");
        if (!password.equals(req.param("repassword"))) return result(false, "message", "两次输入的密码不匹配");
        u.addProperty("password", password);
        return result(true, "message", "密码修改成功");
    }

    private static JsonObject result(boolean status, String msgKey, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty(msgKey, msg);
        return o;
    }
}
