/*
 * Stand-in of the school web server's SNS part (feeds with attachments, comments and likes, follows,
 * avatar upload, the user space counts): answers from the feeds, feedAttachments, feedComments, feedDiggs, follows,
 * userCredits and unreadInformation records of stubs/data/feed.json and the users of users.json; writes change the store.
 */
package standin.web;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public final class FeedApi implements WebServer.Api {
    static final String HOST = "http://sns.example:9101/EduSNS/";
    private WebServer server;

    @Override
    public void register(WebServer s) {
        server = s;
        s.on("/EduSNS/getUserInfo", req -> userInfo(req.param("uid")));
        s.on("/EduSNS/getFeedList", req -> feedList(req));
        s.on("/EduSNS/shareFeed", req -> status(share(req)));
        s.on("/EduSNS/sendFeed", req -> status(send(req)));
        s.on("/EduSNS/save", req -> saveAttach(req));
        s.on("/EduSNS/attach", req -> attachBytes(req.intParam("id", 0)));
        s.on("/EduSNS/addComment", req -> status(comment(req)));
        s.on("/EduSNS/addDigg", req -> status(digg(req.intParam("feed_id", 0), req.param("mid"))));
        s.on("/EduSNS/getCommentList", req -> comments(req.intParam("rowId", 0)));
        s.on("/EduSNS/getMyFollowing", req -> followList(req, true));
        s.on("/EduSNS/getFollower", req -> followList(req, false));
        s.on("/EduSNS/doFollow", req -> follow(req.param("uid"), req.param("fid"), true));
        s.on("/EduSNS/unFollow", req -> follow(req.param("uid"), req.param("fid"), false));
        s.on("/EduSNS/doSaveAvatar", req -> saveAvatar(req));
        s.on("/EduSNS/avatarImage", req -> {
            JsonObject u = ShellApi.user(server, "uid", req.param("uid"));
            return u == null || !u.has("avatarData") ? WebServer.Reply.status(404, "no avatar")
                    : Base64.getDecoder().decode(u.get("avatarData").getAsString());
        });
    }

    private JsonArray arr(String key) {
        return server.data.getAsJsonArray(key);
    }

    private static JsonObject status(boolean ok) {
        JsonObject o = new JsonObject();
        o.addProperty("status", ok ? 1 : 0);
        return o;
    }

    private int nextId(String key, String idKey) {
        int max = 0;
        for (JsonElement e : arr(key)) max = Math.max(max, e.getAsJsonObject().get(idKey).getAsInt());
        return max + 1;
    }

    private JsonObject feed(int id) {
        for (JsonElement e : arr("feeds")) if (e.getAsJsonObject().get("feed_id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    private List<String> follows(String uid, boolean following) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : arr("follows")) {
            JsonObject f = e.getAsJsonObject();
            if (f.get(following ? "uid" : "fid").getAsString().equals(uid)) out.add(f.get(following ? "fid" : "uid").getAsString());
        }
        return out;
    }

    private int count(String key, String field, int value) {
        int n = 0;
        for (JsonElement e : arr(key)) if (e.getAsJsonObject().get(field).getAsInt() == value) n++;
        return n;
    }

    private String avatar(JsonObject u) {
        return u == null ? "" : ShellApi.text(u, "avatar");
    }

    /** 12: the user's counts and avatar; statusCode "-1" for an unknown user. */
    private JsonObject userInfo(String uid) {
        JsonObject o = new JsonObject();
        JsonObject u = ShellApi.user(server, "uid", uid);
        if (u == null) {
            o.addProperty("statusCode", "-1");
            return o;
        }
        int feeds = 0;
        for (JsonElement e : arr("feeds")) if (e.getAsJsonObject().get("uid").getAsString().equals(uid)) feeds++;
        o.addProperty("feed_count", feeds);
        o.addProperty("follower_count", follows(uid, false).size());
        o.addProperty("following_count", follows(uid, true).size());
        JsonElement credit = server.data.getAsJsonObject("userCredits").get(uid);
        o.addProperty("userCredit", credit == null ? 0 : credit.getAsInt());
        JsonElement unread = server.data.getAsJsonObject("unreadInformation").get(uid);
        o.addProperty("unread_information_total", unread == null ? 0 : unread.getAsInt());
        o.addProperty("share", 0);
        for (String size : new String[]{"original", "big", "middle", "small", "tiny"}) o.addProperty("avatar_" + size, avatar(u));
        return o;
    }

    private JsonArray attachments(JsonArray ids) {
        JsonArray out = new JsonArray();
        for (JsonElement id : ids) {
            for (JsonElement e : arr("feedAttachments")) {
                JsonObject a = e.getAsJsonObject();
                if (a.get("attach_id").getAsInt() != id.getAsInt()) continue;
                JsonObject o = new JsonObject();
                o.addProperty("attach_id", a.get("attach_id").getAsString());
                o.addProperty("attach_name", a.get("attach_name").getAsString());
                o.addProperty("attach_url", HOST + "attach?id=" + a.get("attach_id").getAsInt());
                o.addProperty("extension", a.get("extension").getAsString());
                o.addProperty("size", a.get("size").getAsString());
                out.add(o);
            }
        }
        return out;
    }

    /** A feed as getFeedList sends it; a repost carries its source, recursively, in api_source. */
    private JsonObject feedJson(JsonObject f) {
        int id = f.get("feed_id").getAsInt();
        JsonObject u = ShellApi.user(server, "uid", f.get("uid").getAsString());
        JsonObject o = new JsonObject();
        String comments = String.valueOf(count("feedComments", "row_id", id));
        o.addProperty("feed_id", String.valueOf(id));
        o.addProperty("uid", f.get("uid").getAsString());
        o.addProperty("type", f.get("sid").getAsInt() > 0 ? "repost" : f.get("attach").getAsJsonArray().size() > 0 ? "postimage" : "post");
        o.addProperty("app", "public");
        o.addProperty("publish_time", f.get("publish_time").getAsLong());
        o.addProperty("from", "0");
        o.addProperty("comment_count", comments);
        o.addProperty("repost_count", String.valueOf(count("feeds", "sid", id)));
        o.addProperty("comment_all_count", comments);
        o.addProperty("digg_count", String.valueOf(count("feedDiggs", "feed_id", id)));
        o.addProperty("is_repost", f.get("sid").getAsInt() > 0 ? "1" : "0");
        o.addProperty("gid", "0");
        o.addProperty("client_ip", "127.0.0.1");
        o.addProperty("feed_content", f.get("body").getAsString());
        o.addProperty("description", "");
        o.addProperty("other", "");
        o.addProperty("ctime", f.get("publish_time").getAsString());
        o.addProperty("uname", u == null ? "" : ShellApi.text(u, "name"));
        o.addProperty("user_group", "");
        for (String size : new String[]{"big", "middle", "small"}) o.addProperty("avatar_" + size, avatar(u));
        o.addProperty("record_id", "");
        JsonArray attach = attachments(f.getAsJsonArray("attach"));
        o.addProperty("has_attach", attach.size() > 0 ? "1" : "0");
        o.add("attach", attach);
        o.addProperty("feedType", o.get("type").getAsString());
        JsonArray diggs = new JsonArray();
        for (JsonElement e : arr("feedDiggs")) {
            JsonObject d = e.getAsJsonObject();
            if (d.get("feed_id").getAsInt() != id) continue;
            JsonObject du = new JsonObject();
            JsonObject liker = ShellApi.user(server, "uid", d.get("uid").getAsString());
            du.addProperty("uname", liker == null ? "" : ShellApi.text(liker, "name"));
            diggs.add(du);
        }
        o.add("diggUsers", diggs);
        JsonObject source = feed(f.get("sid").getAsInt());
        if (source != null) o.add("api_source", feedJson(source));
        return o;
    }

    /** 13: the feeds of one user (by cloud uid, or by account for another user's space), newest first, paged. */
    private JsonObject feedList(WebServer.Request req) {
        JsonObject reply = new JsonObject();
        JsonObject u = req.param("cyUid") != null ? ShellApi.user(server, "cyuid", req.param("cyUid")) : ShellApi.user(server, "account", req.param("login"));
        if (u == null) u = ShellApi.user(server, "login", req.param("login"));
        if (u == null) {
            reply.addProperty("statusCode", 0);
            return reply;
        }
        String uid = ShellApi.text(u, "uid");
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : arr("feeds")) if (uid.equals(e.getAsJsonObject().get("uid").getAsString())) list.add(e.getAsJsonObject());
        list.sort((a, b) -> Long.compare(b.get("publish_time").getAsLong(), a.get("publish_time").getAsLong()));
        int limit = req.intParam("limit", 10), from = (req.intParam("page", 1) - 1) * limit;
        JsonArray data = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(from + limit, list.size()); i++) data.add(feedJson(list.get(i)));
        reply.addProperty("statusCode", 1);
        reply.add("data", data);
        return reply;
    }

    private boolean addFeed(String uid, String body, JsonArray attach, int sid) {
        if (ShellApi.user(server, "uid", uid) == null) return false;
        JsonObject f = new JsonObject();
        f.addProperty("feed_id", nextId("feeds", "feed_id"));
        f.addProperty("uid", uid);
        f.addProperty("body", body);
        f.addProperty("publish_time", System.currentTimeMillis() / 1000);
        f.add("attach", attach);
        f.addProperty("sid", sid);
        arr("feeds").add(f);
        return true;
    }

    /** 14: a repost of feed sid with the comment body. */
    private boolean share(WebServer.Request req) {
        return feed(req.intParam("sid", 0)) != null && addFeed(req.param("mid"), req.param("body", ""), new JsonArray(), req.intParam("sid", 0));
    }

    /** 15: a new post; attach_id lists the uploaded attachments joined by "|"; it needs text or a picture. */
    private boolean send(WebServer.Request req) {
        JsonArray attach = new JsonArray();
        for (String id : req.param("attach_id", "").split("\\|")) {
            if (!id.isEmpty()) attach.add(Integer.parseInt(id.trim()));
        }
        String body = req.param("body", "");
        if (body.trim().isEmpty() && attach.size() == 0) return false;
        return addFeed(req.param("uid"), body, attach, 0);
    }

    /** 16: stores an uploaded picture (multipart field Filedata). */
    private Object saveAttach(WebServer.Request req) {
        byte[] bytes = req.files.get("Filedata");
        if (bytes == null) return WebServer.Reply.status(400, "no Filedata");
        String name = req.fileNames.get("Filedata");
        JsonObject a = new JsonObject();
        int id = nextId("feedAttachments", "attach_id");
        a.addProperty("attach_id", id);
        a.addProperty("uid", req.param("mid", ""));
        a.addProperty("attach_name", name);
        a.addProperty("extension", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "");
        a.addProperty("size", String.valueOf(bytes.length));
        a.addProperty("data", Base64.getEncoder().encodeToString(bytes));
        arr("feedAttachments").add(a);
        JsonObject data = new JsonObject();
        data.addProperty("attach_id", id);
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }

    private Object attachBytes(int id) {
        for (JsonElement e : arr("feedAttachments")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("attach_id").getAsInt() == id) return Base64.getDecoder().decode(a.get("data").getAsString());
        }
        return WebServer.Reply.status(404, "no such attachment");
    }

    /** 17: a comment by app_uid on feed row_id; empty content is refused. */
    private boolean comment(WebServer.Request req) {
        String content = req.param("content", "");
        if (feed(req.intParam("row_id", 0)) == null || content.trim().isEmpty() || ShellApi.user(server, "uid", req.param("app_uid")) == null) return false;
        JsonObject c = new JsonObject();
        c.addProperty("comment_id", nextId("feedComments", "comment_id"));
        c.addProperty("row_id", req.intParam("row_id", 0));
        c.addProperty("uid", req.param("app_uid"));
        c.addProperty("content", content);
        c.addProperty("ctime", System.currentTimeMillis() / 1000);
        arr("feedComments").add(c);
        return true;
    }

    /** 18: a like; a second like by the same user changes nothing. */
    private boolean digg(int feedId, String uid) {
        if (feed(feedId) == null || ShellApi.user(server, "uid", uid) == null) return false;
        for (JsonElement e : arr("feedDiggs")) {
            JsonObject d = e.getAsJsonObject();
            if (d.get("feed_id").getAsInt() == feedId && d.get("uid").getAsString().equals(uid)) return false;
        }
        JsonObject d = new JsonObject();
        d.addProperty("feed_id", feedId);
        d.addProperty("uid", uid);
        arr("feedDiggs").add(d);
        return true;
    }

    /** 19: the comments of a feed, oldest first. */
    private JsonObject comments(int rowId) {
        JsonArray data = new JsonArray();
        for (JsonElement e : arr("feedComments")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("row_id").getAsInt() != rowId) continue;
            JsonObject u = ShellApi.user(server, "uid", c.get("uid").getAsString());
            JsonObject o = new JsonObject();
            o.addProperty("uid", c.get("uid").getAsString());
            o.addProperty("content", c.get("content").getAsString());
            o.addProperty("ctime", c.get("ctime").getAsLong());
            o.addProperty("comment_id", c.get("comment_id").getAsString());
            JsonObject info = new JsonObject();
            info.addProperty("uname", u == null ? "" : ShellApi.text(u, "name"));
            info.addProperty("avatar_middle", avatar(u));
            o.add("user_info", info);
            data.add(o);
        }
        JsonObject reply = status(true);
        reply.add("data", data);
        return reply;
    }

    /** 20, 21: whom mid follows (the other user in fid) or who follows mid (in uid), paged. */
    private JsonObject followList(WebServer.Request req, boolean following) {
        String me = req.param("mid");
        List<String> others = follows(me, following);
        List<String> myFollowing = follows(me, true), myFollowers = follows(me, false);
        int limit = req.intParam("limit", 10), from = (req.intParam("page", 1) - 1) * limit;
        JsonArray data = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(from + limit, others.size()); i++) {
            String other = others.get(i);
            JsonObject u = ShellApi.user(server, "uid", other);
            JsonObject o = new JsonObject();
            o.addProperty("uid", following ? me : other);
            o.addProperty("fid", following ? other : me);
            o.addProperty("uname", u == null ? "" : ShellApi.text(u, "name"));
            o.addProperty("school", u == null ? "" : ShellApi.text(u, "school"));
            o.addProperty("avatar_middle", avatar(u));
            JsonObject state = new JsonObject();
            state.addProperty("following", myFollowing.contains(other) ? 1 : 0);
            state.addProperty("follower", myFollowers.contains(other) ? 1 : 0);
            o.add("follow_state", state);
            data.add(o);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", ShellApi.user(server, "uid", me) != null);
        reply.add("data", data);
        return reply;
    }

    /** 22: uid follows or stops following fid. */
    private JsonObject follow(String uid, String fid, boolean on) {
        JsonObject reply = new JsonObject();
        boolean ok = uid != null && fid != null && !uid.equals(fid)
                && ShellApi.user(server, "uid", uid) != null && ShellApi.user(server, "uid", fid) != null;
        if (ok) {
            JsonArray list = arr("follows");
            for (int i = list.size() - 1; i >= 0; i--) {
                JsonObject f = list.get(i).getAsJsonObject();
                if (f.get("uid").getAsString().equals(uid) && f.get("fid").getAsString().equals(fid)) list.remove(i);
            }
            if (on) {
                JsonObject f = new JsonObject();
                f.addProperty("uid", uid);
                f.addProperty("fid", fid);
                list.add(f);
            }
        }
        reply.addProperty("status", ok);
        reply.addProperty("message", !ok ? "操作失败" : on ? "关注成功" : "已取消关注");
        return reply;
    }

    /** 23: stores the uploaded avatar (multipart uid + Filedata); the user's avatar then points at it. */
    private JsonObject saveAvatar(WebServer.Request req) {
        JsonObject u = ShellApi.user(server, "uid", req.param("uid"));
        byte[] bytes = req.files.get("Filedata");
        if (u == null || bytes == null || bytes.length == 0) return status(false);
        u.addProperty("avatarData", Base64.getEncoder().encodeToString(bytes));
        String url = HOST + "avatarImage?uid=" + req.param("uid") + "&v=" + System.currentTimeMillis();
        u.addProperty("avatar", url);
        JsonObject data = new JsonObject();
        data.addProperty("middle", url);
        JsonObject reply = status(true);
        reply.add("data", data);
        return reply;
    }
}
