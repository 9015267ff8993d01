/*
 * Stand-in of the school web server's content part: the resource centre (catalogue, search, detail, comments,
 * ratings, collections, file download), online questions and answers, news and the regulation statistics. It
 * answers from the keys of stubs/data/content.json (and the users of users.json); writes change that store.
 */
package standin.web;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public final class ContentApi implements WebServer.Api {
    /** The code the app sends for "all" (全部学段). */
    private static final String ALL = "0000";
    private WebServer s;

    @Override
    public void register(WebServer server) {
        s = server;
        String rc = "/resorceCenter/";
        server.on(rc + "getResourceCount", r -> obj("total", arr("resources").size()));
        server.on(rc + "keySearch", this::keySearch);
        server.on(rc + "initNavs", this::initNavs);
        server.on(rc + "getGradeTreeList", r -> {
            JsonObject grades = catalog().getAsJsonObject("grades");
            if (ALL.equals(r.param("phase"))) {
                JsonArray all = new JsonArray();
                for (Map.Entry<String, JsonElement> e : grades.entrySet()) all.addAll(e.getValue().getAsJsonArray());
                return all;
            }
            JsonElement g = grades.get(r.param("phase", ""));
            return g == null ? new JsonArray() : g;
        });
        server.on(rc + "preview", this::preview);
        server.on(rc + "getComment", this::comments);
        server.on(rc + "comment", this::comment);
        server.on(rc + "addScore", this::addScore);
        server.on(rc + "collect", this::collect);
        server.on(rc + "previewing", r -> obj("url", resource(r.param("resId")) == null ? "" : str(resource(r.param("resId")), "flashurl")));
        server.on(rc + "file", r -> {
            JsonObject res = resource(r.param("resId"));
            return res == null ? WebServer.Reply.status(404, "no such resource") : WebServer.bytes(res, "content");
        });
        server.on("/onlineAnswer/getAllQuestionList", r -> questionList());
        server.on("/onlineAnswer/getQuestionListByUid", r -> myAnswers(r.param("uid")));
        server.on("/onlineAnswer/getQuestionById", r -> question(r.param("qid")));
        server.on("/onlineAnswer/answer", this::answer);
        server.on("/onlineAnswer/adoptAnswer", this::adopt);
        server.on("/onlineAnswer/deleteAnswerByAid", r -> obj("status", arr("answers").remove(find("answers", "ansid", r.param("aid"))) ? "1" : "0"));
        server.on("/onlineAnswer/publishQuestion", this::publish);
        server.on("/EResourceCloud/getNews", this::newsList);
        server.on("/EResourceCloud/getNewsImage", r -> newsImages());
        server.on("/EResourceCloud/getNewsById", this::newsById);
        server.on("/Admin.RRTTrack/index.php", this::radar);
        server.on("/track/index.php", this::radar);
    }

    // ---- store helpers
    private JsonArray arr(String key) {
        return s.data.getAsJsonArray(key);
    }

    private JsonObject catalog() {
        return s.data.getAsJsonObject("resourceCatalog");
    }

    private JsonObject find(String key, String idKey, String id) {
        for (JsonElement e : arr(key)) if (e.getAsJsonObject().get(idKey).getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    private List<JsonObject> where(String key, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(key)) if (p.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        return out;
    }

    private JsonObject resource(String id) {
        return id == null ? null : find("resources", "id", id);
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    private JsonObject user(String key, String value) {
        return ShellApi.user(s, key, value);
    }

    /** The user named by a login, whichever of the two login names it is. */
    private JsonObject userByLogin(String login) {
        return ShellApi.userByLogin(s, login);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String time(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
    }

    // ---- resources
    private int averageScore(String rid) {
        List<JsonObject> scores = where("resourceScores", o -> str(o, "rid").equals(rid));
        int sum = 0;
        for (JsonObject o : scores) sum += o.get("score").getAsInt();
        return scores.isEmpty() ? 0 : sum * 20 / scores.size();
    }

    private String fileUrl(JsonObject res) {
        return "http://res-center.example:9101/resorceCenter/file?resId=" + str(res, "id");
    }

    private Object keySearch(WebServer.Request r) {
        String keywords = r.param("keywords", ""), phase = r.param("phase"), subject = r.param("subject"), grade = r.param("grade");
        List<JsonObject> hits = where("resources", o -> (str(o, "title").contains(keywords) || str(o, "description").contains(keywords))
                && (phase == null || phase.equals(str(o, "phase"))) && (subject == null || subject.equals(str(o, "subject")))
                && (grade == null || grade.equals(str(o, "grade"))));
        hits.sort(Comparator.comparingLong((JsonObject o) -> o.get("utime").getAsLong()).reversed());
        int limit = r.intParam("limit", 10), from = (r.intParam("page", 1) - 1) * limit;
        JsonArray data = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(from + limit, hits.size()); i++) {
            JsonObject o = hits.get(i);
            data.add(obj("nametitle", str(o, "title"), "vendorResId", str(o, "id"), "utime", str(o, "utime"),
                    "extension", str(o, "extension"), "vcount", o.get("viewcount").getAsInt(), "thumbUrl", "",
                    "fileurl", fileUrl(o), "desc", str(o, "description"), "commentscore", averageScore(str(o, "id"))));
        }
        return obj("data", data);
    }

    private Object initNavs(WebServer.Request r) {
        String ph = ALL.equals(r.param("ph")) ? null : r.param("ph");
        JsonArray phases = new JsonArray(), subjects = new JsonArray();
        for (JsonElement e : catalog().getAsJsonArray("phases")) phases.add(e);
        for (JsonElement e : catalog().getAsJsonArray("subjects")) {
            JsonObject sub = e.getAsJsonObject();
            if (ph == null || sub.getAsJsonArray("phases").contains(new JsonPrimitive(ph)))
                subjects.add(obj("subCode", str(sub, "subCode"), "subName", str(sub, "subName")));
        }
        return obj("phases", phases, "subjects", subjects, "publishers", catalog().getAsJsonArray("publishers"));
    }

    private Object preview(WebServer.Request r) {
        JsonObject res = resource(r.param("resId"));
        if (res == null) return obj("data", "null");
        String rid = str(res, "id");
        res.addProperty("viewcount", res.get("viewcount").getAsInt() + 1);
        JsonObject mine = null;
        JsonObject u = userByLogin(r.param("loginName"));
        for (JsonObject o : where("resourceScores", o -> str(o, "rid").equals(rid)))
            if (u != null && (str(o, "login").equals(str(u, "account")) || str(o, "login").equals(str(u, "login")))) mine = o;
        JsonObject stats = obj("viewcount", res.get("viewcount").getAsInt(), "score", averageScore(rid),
                "commentcount", where("resourceComments", o -> str(o, "rid").equals(rid)).size());
        JsonObject body = obj("title", str(res, "title"), "id", rid, "lastmodify", time(res.get("utime").getAsLong()),
                "extension", str(res, "extension"), "thumburl", "", "fileurl", fileUrl(res), "description", str(res, "description"),
                "previewurl", str(res, "previewurl"), "length", WebServer.bytes(res, "content").length, "statistics", stats);
        return obj("data", obj("res", body, "prop", obj("size", str(res, "size")), "scoreInfo", obj("score", mine == null ? 0 : mine.get("score").getAsInt())));
    }

    private Object comments(WebServer.Request r) {
        String rid = r.param("resId", "");
        List<JsonObject> all = where("resourceComments", o -> str(o, "rid").equals(rid));
        all.sort(Comparator.comparingLong((JsonObject o) -> o.get("ctime").getAsLong()).reversed());
        int limit = r.intParam("limit", 10), from = (r.intParam("page", 1) - 1) * limit;
        JsonArray list = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(from + limit, all.size()); i++) {
            JsonObject c = all.get(i), u = userByLogin(str(c, "login"));
            list.add(obj("comment_id", str(c, "comment_id"), "avatar", u == null ? "" : str(u, "avatar"), "content", str(c, "content"),
                    "ctime", time(c.get("ctime").getAsLong()), "login", str(c, "login"), "uname", u == null ? "" : str(u, "name"),
                    "to_comment_id", "0", "rid", rid, "uid", u == null ? "" : str(u, "uid")));
        }
        return obj("commentLists", list, "commentCounts", String.valueOf(all.size()));
    }

    private Object comment(WebServer.Request r) {
        String content = r.param("content", "");
        if (resource(r.param("resId")) == null || content.trim().isEmpty() || userByLogin(r.param("loginName")) == null)
            return WebServer.Reply.status(400, "bad comment");
        arr("resourceComments").add(obj("comment_id", "c" + (arr("resourceComments").size() + 1) + "_" + now(), "rid", r.param("resId"),
                "login", r.param("loginName"), "content", content, "ctime", now()));
        return obj("status", 1);
    }

    private Object addScore(WebServer.Request r) {
        String rid = r.param("resId"), login = r.param("loginName");
        int score = r.intParam("score", 0);
        if (resource(rid) == null || userByLogin(login) == null || score < 1 || score > 5) return obj("status", 0, "msg", "评分失败");
        if (!where("resourceScores", o -> str(o, "rid").equals(rid) && str(o, "login").equals(login)).isEmpty())
            return obj("status", 0, "msg", "您已评过分");
        arr("resourceScores").add(obj("rid", rid, "login", login, "score", score));
        return obj("status", 1, "msg", "评分成功");
    }

    private Object collect(WebServer.Request r) {
        String rid = r.param("resId"), login = r.param("loginName");
        if (resource(rid) == null || userByLogin(login) == null) return obj("status", 404, "message", "收藏失败");
        if (!where("resourceCollects", o -> str(o, "rid").equals(rid) && str(o, "login").equals(login)).isEmpty())
            return obj("status", 201, "message", "该资源已收藏");
        arr("resourceCollects").add(obj("rid", rid, "login", login));
        return obj("status", 200, "message", "收藏成功");
    }

    // ---- questions and answers
    private List<JsonObject> answersOf(String qid) {
        List<JsonObject> list = where("answers", o -> str(o, "qid").equals(qid));
        list.sort(Comparator.comparingLong(o -> o.get("ctime").getAsLong()));
        return list;
    }

    private JsonObject answerJson(JsonObject a) {
        JsonObject u = user("uid", str(a, "uid"));
        return obj("ansid", str(a, "ansid"), "uname", u == null ? "" : str(u, "name"), "ctime", a.get("ctime").getAsLong(),
                "uid", str(a, "uid"), "content", str(a, "content"), "avatar_middle", u == null ? "" : str(u, "avatar"), "comment_count", "0");
    }

    private Object questionList() {
        List<JsonObject> qs = where("questions", o -> true);
        qs.sort(Comparator.comparingLong((JsonObject o) -> o.get("ctime").getAsLong()).reversed());
        JsonArray data = new JsonArray();
        for (JsonObject q : qs)
            data.add(obj("qid", str(q, "qid"), "title", str(q, "title"), "ctime", q.get("ctime").getAsLong(),
                    "answer_count", answersOf(str(q, "qid")).size(), "solved", q.get("best").isJsonNull() ? 0 : 1));
        return obj("data", data);
    }

    private Object myAnswers(String uid) {
        List<JsonObject> mine = where("answers", o -> str(o, "uid").equals(uid));
        mine.sort(Comparator.comparingLong((JsonObject o) -> o.get("ctime").getAsLong()).reversed());
        JsonArray data = new JsonArray();
        for (JsonObject a : mine) {
            JsonObject q = find("questions", "qid", str(a, "qid"));
            data.add(obj("qid", str(a, "qid"), "title", q == null ? "" : str(q, "title"), "content", str(a, "content"), "ctime", a.get("ctime").getAsLong()));
        }
        return obj("data", data);
    }

    private Object question(String qid) {
        JsonObject q = qid == null ? null : find("questions", "qid", qid);
        if (q == null) return obj("status", "0");
        q.addProperty("viewcount", q.get("viewcount").getAsInt() + 1);
        JsonObject u = user("uid", str(q, "uid"));
        JsonArray tags = new JsonArray(), answers = new JsonArray();
        for (JsonElement t : q.getAsJsonArray("tags")) tags.add(obj("name", t.getAsString()));
        JsonElement best = new JsonPrimitive("null");
        for (JsonObject a : answersOf(qid)) {
            if (str(a, "ansid").equals(str(q, "best"))) best = answerJson(a);
            else answers.add(answerJson(a));
        }
        return obj("title", str(q, "title"), "content", str(q, "content"), "uname", u == null ? "" : str(u, "name"), "uid", str(q, "uid"),
                "ctime", q.get("ctime").getAsLong(), "viewcount", String.valueOf(q.get("viewcount").getAsInt()),
                "answer_count", String.valueOf(answersOf(qid).size()), "tags", tags, "bestanswer", best,
                "answers", answers.size() == 0 ? new JsonPrimitive("null") : answers);
    }

    private Object answer(WebServer.Request r) {
        String qid = r.param("qid"), content = r.param("content", "");
        if (qid == null || find("questions", "qid", qid) == null || user("uid", r.param("uid")) == null || content.trim().isEmpty())
            return obj("status", "0");
        arr("answers").add(obj("ansid", "a" + now() + "_" + arr("answers").size(), "qid", qid, "uid", r.param("uid"), "content", content, "ctime", now()));
        return obj("status", "200");
    }

    private Object adopt(WebServer.Request r) {
        JsonObject q = find("questions", "qid", r.param("qid", "")), a = find("answers", "ansid", r.param("ansid", ""));
        if (q == null || a == null || !str(q, "uid").equals(r.param("uid")) || !q.get("best").isJsonNull() || !str(a, "qid").equals(str(q, "qid")))
            return obj("status", "0");
        q.addProperty("best", str(a, "ansid"));
        return obj("status", "200");
    }

    private Object publish(WebServer.Request r) {
        String title = r.param("title", "").trim();
        if (user("uid", r.param("uid")) == null || title.isEmpty()) return obj("status", "0");
        JsonArray tags = new JsonArray();
        for (String t : r.param("tag_ids", "").split("[,，\\s]+")) if (!t.isEmpty()) tags.add(t);
        JsonObject q = obj("qid", "q" + now() + "_" + arr("questions").size(), "uid", r.param("uid"), "title", title,
                "content", r.param("content", ""), "ctime", now(), "viewcount", 0, "tags", tags);
        q.add("best", com.google.gson.JsonNull.INSTANCE);
        arr("questions").add(q);
        return obj("status", "200");
    }

    // ---- news
    private Object newsList(WebServer.Request r) {
        String type = r.param("type");
        List<JsonObject> all = where("news", o -> type == null || type.equals(str(o, "type")));
        all.sort(Comparator.comparingLong((JsonObject o) -> o.get("created").getAsLong()).reversed());
        int limit = r.intParam("limit", 10), from = (r.intParam("page", 1) - 1) * limit;
        JsonArray list = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(from + limit, all.size()); i++) {
            JsonObject n = all.get(i);
            list.add(obj("news_id", str(n, "news_id"), "news_title", str(n, "news_title"), "author", str(n, "author"), "created", n.get("created").getAsLong()));
        }
        return obj("list", list);
    }

    private Object newsImages() {
        JsonArray pics = new JsonArray();
        for (JsonObject n : where("news", o -> !str(o, "savePath").isEmpty()))
            pics.add(obj("newsId", Integer.parseInt(str(n, "news_id")), "savePath", str(n, "savePath")));
        return obj("Data", obj("picNews", pics));
    }

    private Object newsById(WebServer.Request r) {
        JsonObject n = find("news", "news_id", r.param("newsId", ""));
        if (n == null) return obj("status", "0");
        n.addProperty("hits", n.get("hits").getAsInt() + 1);
        return obj("newsContent", obj("news_title", str(n, "news_title"), "author", str(n, "author"), "created", n.get("created").getAsLong(),
                "hits", String.valueOf(n.get("hits").getAsInt()), "news_content", str(n, "news_content")));
    }

    // ---- regulation statistics (routed by the query's c and a)
    private List<JsonObject> cities(String by) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.data.getAsJsonObject("statistics").getAsJsonArray("cities")) list.add(e.getAsJsonObject());
        list.sort(Comparator.comparingDouble((JsonObject o) -> o.get(by).getAsDouble()).reversed());
        return list;
    }

    private JsonArray cityNums(String by) {
        JsonArray out = new JsonArray();
        for (JsonObject c : cities(by)) out.add(obj("city", str(c, "city"), "num", str(c, by)));
        return out;
    }

    /** yyyyMMdd of the day {@code daysAgo} days before today. */
    private static String day(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
    }

    private List<JsonObject> daysIn(String start, String end) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.data.getAsJsonObject("statistics").getAsJsonArray("deviceDaily")) {
            String d = day(e.getAsJsonObject().get("daysAgo").getAsInt());
            if (start != null && end != null && d.compareTo(start) >= 0 && d.compareTo(end) <= 0) out.add(e.getAsJsonObject());
        }
        return out;
    }

    private Object radar(WebServer.Request r) {
        String action = r.param("c", "") + "/" + r.param("a", "");
        switch (action) {
            case "ResourceRadar/getUGCCityData":
                return cityNums("ugc");
            case "ResourceRadar/getDownCountInArea":
                return cityNums("downloads");
            case "Space/getMTeacher": {
                JsonArray cat = new JsonArray(), data = new JsonArray(), online = new JsonArray();
                for (JsonObject c : cities("openingRate")) {
                    cat.add(str(c, "city"));
                    data.add(c.get("openingRate"));
                    online.add(c.get("activeRate"));
                }
                return obj("cat", cat, "data", data, "online", online);
            }
            case "Home/getpreview": {
                int online = 0, uses = 0, minutes = 0, downloads = 0;
                List<JsonObject> days = daysIn(r.param("timeStart"), r.param("timeEnd"));
                for (JsonObject d : days) {
                    online = Math.max(online, d.get("online").getAsInt());
                    uses += d.get("uses").getAsInt();
                    minutes += d.get("minutes").getAsInt();
                    downloads += d.get("downloads").getAsInt();
                }
                return obj("deviceOnlineCount", online, "teachUseTimes", uses,
                        "teachUseRate", days.isEmpty() ? "0%" : (uses * 100 / (online * days.size())) + "%",
                        "avgTotalTimeData", (uses == 0 ? 0 : minutes / uses) + "分钟", "resourceUseDownload", downloads);
            }
            case "ResourceRadar/topList": {
                JsonArray kjks = new JsonArray(), zysy = new JsonArray(), sbsy = new JsonArray();
                for (JsonObject c : cities("openingRate")) kjks.add(str(c, "city"));
                List<JsonObject> subjects = new ArrayList<>();
                for (JsonElement e : catalog().getAsJsonArray("subjects")) {
                    String code = str(e.getAsJsonObject(), "subCode");
                    int views = 0;
                    for (JsonObject res : where("resources", o -> str(o, "subject").equals(code))) views += res.get("viewcount").getAsInt();
                    subjects.add(obj("subject", str(e.getAsJsonObject(), "subName"), "views", views));
                }
                subjects.sort(Comparator.comparingInt((JsonObject o) -> o.get("views").getAsInt()).reversed());
                for (JsonObject o : subjects) zysy.add(obj("subject", str(o, "subject")));
                List<JsonObject> types = new ArrayList<>();
                for (JsonElement e : s.data.getAsJsonObject("statistics").getAsJsonArray("deviceTypes")) types.add(e.getAsJsonObject());
                types.sort(Comparator.comparingInt((JsonObject o) -> o.get("uses").getAsInt()).reversed());
                for (JsonObject o : types) sbsy.add(obj("type", str(o, "type")));
                JsonArray zygx = new JsonArray();
                for (JsonObject c : cities("ugc")) zygx.add(obj("city", str(c, "city")));
                return obj("zygx", zygx, "kjks", kjks, "zysy", zysy, "sbsy", sbsy);
            }
            default:
                return WebServer.Reply.status(404, "no such action");
        }
    }
}
