/*
 * Stand-in of the school web server's net disk part (hosts netdisk.example and pan.cloud.example): personal and
 * shared disks, folders and files with their bytes from stubs/data/netdisk.json. Listing, search, create, rename,
 * move, delete, sharing, download links (bytes served with Range) and the upload flow (checkMd5, getBeforeInfo,
 * the multipart POST, afterUpload) work on the in-memory store.
 */
package standin.web;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class NetDiskApi implements WebServer.Api {
    static final String NETDISK = "http://netdisk.example:9101";
    static final String UPLOAD = "http://pan.cloud.example:9101";

    private WebServer server;
    /** Upload contexts handed out by getBeforeInfo: contextId to token. */
    private final Map<String, String> contexts = new ConcurrentHashMap<>();

    @Override
    public void register(WebServer s) {
        server = s;
        s.on("/pan/getDirId", r -> {
            JsonObject disk = disk(r);
            return disk == null ? WebServer.Reply.status(403, "no such disk") : new JsonPrimitive(disk.get("root").getAsString());
        });
        s.on("/pan/getFileList", r -> listing(r, r.param("dirId"), false));
        s.on("/pan/getDirList", r -> listing(r, r.param("parentId"), true));
        s.on("/pan/search", this::search);
        s.on("/pan/createPanDir", this::createDir);
        s.on("/pan/renamePanDir", r -> rename(r, r.param("dirId"), true));
        s.on("/pan/updateFileName", r -> rename(r, r.param("fid"), false));
        s.on("/pan/batchDeletFiles", r -> delete(r, r.param("fileIds"), false));
        s.on("/pan/batchDeletDirs", r -> delete(r, r.param("dirIds"), true));
        s.on("/pan/move", this::move);
        s.on("/pan/shareFile", this::shareFile);
        s.on("/pan/shareFileUrl", this::shareFileUrl);
        s.on("/pan/getDowloadUrls", this::downloadUrls);
        s.on("/pan/getSharedDisksByUid", this::sharedDisks);
        s.on("/pan/download", r -> {
            JsonObject f = file(r.param("fid"));
            return f == null || isDir(f) ? WebServer.Reply.status(404, "no such file") : bytes(f);
        });
        s.on("/pan/share", r -> {
            for (JsonElement e : array("panShares")) {
                JsonObject share = e.getAsJsonObject();
                JsonObject f = file(share.get("fid").getAsString());
                if (share.get("code").getAsString().equals(r.param("code")) && f != null) return bytes(f);
            }
            return WebServer.Reply.status(404, "no such share");
        });
        s.on("/pan/checkMd5", r -> {
            byte[] b = blob(r.param("md5"));
            return b == null ? "null" : blobInfo(b);
        });
        s.on("/pan/getBeforeInfo", this::beforeInfo);
        s.on("/pan/upload", this::upload);
        s.on("/pan/blob", r -> {
            byte[] b = blob(r.param("md5"));
            return b == null ? WebServer.Reply.status(404, "no such blob") : b;
        });
        s.on("/pan/afterUpload", this::afterUpload);
    }

    // ---- the store ----

    private JsonArray array(String key) {
        if (!server.data.has(key)) server.data.add(key, new JsonArray());
        return server.data.getAsJsonArray(key);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static boolean isDir(JsonObject f) {
        return f.get("isdir").getAsBoolean();
    }

    private JsonObject file(String fid) {
        if (fid == null) return null;
        for (JsonElement e : array("panFiles")) {
            if (fid.equals(str(e.getAsJsonObject(), "fid"))) return e.getAsJsonObject();
        }
        return null;
    }

    private List<JsonObject> children(String parent) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array("panFiles")) {
            if (str(e.getAsJsonObject(), "parentfolder").equals(parent)) out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** The disk of (uid, pid): the user's own disk, or a shared disk the user belongs to. */
    private JsonObject disk(WebServer.Request r) {
        String uid = r.param("uid", "");
        String pid = r.param("pid", "");
        for (JsonElement e : array("panDisks")) {
            JsonObject d = e.getAsJsonObject();
            if (pid.isEmpty() ? str(d, "pid").isEmpty() && uid.equals(str(d, "owner"))
                    : pid.equals(str(d, "pid")) && d.getAsJsonArray("members").contains(new JsonPrimitive(uid))) {
                return d;
            }
        }
        return null;
    }

    /** Whether fid is the disk's root or lies below it. */
    private boolean inDisk(JsonObject disk, String fid) {
        String root = disk.get("root").getAsString();
        for (int depth = 0; fid != null && depth < 64; depth++) {
            if (root.equals(fid)) return true;
            JsonObject f = file(fid);
            fid = f == null ? null : str(f, "parentfolder");
        }
        return false;
    }

    private byte[] content(JsonObject f) {
        return WebServer.bytes(f, "text");
    }

    private WebServer.Reply bytes(JsonObject f) {
        return WebServer.Reply.of(content(f)).header("Content-Disposition", "attachment; filename=" + str(f, "fid"));
    }

    private JsonObject entry(JsonObject f, boolean dirList) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"fid", "parentfolder", "name", "isdir", "createtime", "modifytime"}) o.add(k, f.get(k));
        o.addProperty("length", isDir(f) ? 0 : content(f).length);
        if (dirList) {
            o.addProperty("downloadpath", "");
            o.addProperty("thumbpath", "");
        } else {
            o.addProperty("extension", str(f, "extension"));
            if (f.has("uploaderuid")) {
                o.add("uploadername", f.get("uploadername"));
                o.add("uploaderuid", f.get("uploaderuid"));
            }
        }
        return o;
    }

    private static JsonObject data(List<JsonObject> entries) {
        entries.sort((a, b) -> Long.compare(b.get("modifytime").getAsLong(), a.get("modifytime").getAsLong()));
        JsonArray arr = new JsonArray();
        for (JsonObject o : entries) arr.add(o);
        JsonObject reply = new JsonObject();
        reply.add("data", arr);
        return reply;
    }

    private static JsonObject result(boolean ok) {
        JsonObject o = new JsonObject();
        o.addProperty("return", ok);
        return o;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---- listing ----

    private Object listing(WebServer.Request r, String dirId, boolean dirsOnly) {
        JsonObject disk = disk(r);
        if (disk == null || !inDisk(disk, dirId)) return WebServer.Reply.status(403, "no such folder");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject f : children(dirId)) {
            if (!dirsOnly || isDir(f)) out.add(entry(f, dirsOnly));
        }
        return data(out);
    }

    private Object search(WebServer.Request r) {
        JsonObject disk = disk(r);
        String q = r.param("q", "");
        if (disk == null) return WebServer.Reply.status(403, "no such disk");
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array("panFiles")) {
            JsonObject f = e.getAsJsonObject();
            if (str(f, "name").contains(q) && inDisk(disk, str(f, "fid"))) out.add(entry(f, false));
        }
        return data(out);
    }

    // ---- changes ----

    private Object createDir(WebServer.Request r) {
        JsonObject disk = disk(r);
        String parent = r.param("parentId");
        String name = r.param("dirName", "").trim();
        JsonObject err = new JsonObject();
        if (disk == null || !inDisk(disk, parent) || name.isEmpty()) {
            err.addProperty("code", "400");
            err.addProperty("msg", "参数错误");
            return err;
        }
        for (JsonObject f : children(parent)) {
            if (isDir(f) && name.equals(str(f, "name"))) {
                err.addProperty("code", "310");
                err.addProperty("msg", "已存在同名文件夹");
                return err;
            }
        }
        String fid = UUID.randomUUID().toString();
        JsonObject dir = new JsonObject();
        dir.addProperty("fid", fid);
        dir.addProperty("parentfolder", parent);
        dir.addProperty("name", name);
        dir.addProperty("extension", "");
        dir.addProperty("isdir", true);
        dir.addProperty("createtime", now());
        dir.addProperty("modifytime", now());
        owner(dir, r.param("uid"));
        array("panFiles").add(dir);
        return new JsonPrimitive(fid);
    }

    private void owner(JsonObject f, String uid) {
        JsonObject u = ShellApi.user(server, "cyuid", uid);
        f.addProperty("uploaderuid", uid);
        f.addProperty("uploadername", u == null ? uid : str(u, "name"));
    }

    private Object rename(WebServer.Request r, String fid, boolean dir) {
        JsonObject disk = disk(r);
        JsonObject f = file(fid);
        String name = r.param("newName", "").trim();
        if (disk == null || f == null || isDir(f) != dir || !inDisk(disk, fid) || name.isEmpty()) return result(false);
        f.addProperty("name", name);
        f.addProperty("modifytime", now());
        return result(true);
    }

    private Object delete(WebServer.Request r, String ids, boolean dirs) {
        JsonObject disk = disk(r);
        if (disk == null || ids == null) return result(false);
        Set<String> gone = new HashSet<>();
        for (String id : ids.split(",")) {
            JsonObject f = file(id.trim());
            if (f == null || isDir(f) != dirs || !inDisk(disk, id.trim())) return result(false);
            gone.add(id.trim());
        }
        // a folder takes everything below it along
        for (boolean more = true; more; ) {
            more = false;
            for (JsonElement e : array("panFiles")) {
                JsonObject f = e.getAsJsonObject();
                if (gone.contains(str(f, "parentfolder")) && gone.add(str(f, "fid"))) more = true;
            }
        }
        JsonArray files = array("panFiles");
        for (int i = files.size() - 1; i >= 0; i--) {
            if (gone.contains(str(files.get(i).getAsJsonObject(), "fid"))) files.remove(i);
        }
        return result(true);
    }

    private Object move(WebServer.Request r) {
        JsonObject disk = disk(r);
        String dest = r.param("pfid");
        JsonObject target = file(dest);
        if (disk == null || r.param("sfid") == null || !inDisk(disk, dest)
                || (target != null && !isDir(target))) return result(false);
        List<JsonObject> moving = new ArrayList<>();
        for (String id : r.param("sfid").split(",")) {
            JsonObject f = file(id.trim());
            if (f == null || !inDisk(disk, id.trim())) return result(false);
            // no folder goes into itself or below itself
            for (String p = dest; p != null; p = file(p) == null ? null : str(file(p), "parentfolder")) {
                if (p.equals(id.trim())) return result(false);
            }
            moving.add(f);
        }
        for (JsonObject f : moving) {
            f.addProperty("parentfolder", dest);
            f.addProperty("modifytime", now());
        }
        return result(true);
    }

    private Object shareFile(WebServer.Request r) {
        JsonObject f = file(r.param("id"));
        JsonObject reply = new JsonObject();
        if (f == null || isDir(f) || !str(f, "uploaderuid").equals(r.param("uid"))) {
            reply.addProperty("success", false);
            return reply;
        }
        JsonObject share = newShare(f, r.param("uid"));
        share.addProperty("community", true);
        reply.addProperty("success", true);
        reply.addProperty("shareId", share.get("shareId").getAsLong());
        reply.addProperty("shareUrl", share.get("url").getAsString());
        reply.addProperty("snsId", share.get("shareId").getAsLong() + 5000);
        return reply;
    }

    private Object shareFileUrl(WebServer.Request r) {
        JsonObject f = file(r.param("id"));
        if (f == null || isDir(f)) return WebServer.Reply.status(404, "no such file");
        JsonArray reply = new JsonArray();
        reply.add(newShare(f, r.param("uid")).get("url").getAsString());
        return reply;
    }

    private JsonObject newShare(JsonObject f, String uid) {
        JsonArray shares = array("panShares");
        JsonObject share = new JsonObject();
        String code = UUID.randomUUID().toString().substring(0, 8);
        share.addProperty("shareId", shares.size() + 1);
        share.addProperty("code", code);
        share.addProperty("fid", str(f, "fid"));
        share.addProperty("uid", uid);
        share.addProperty("url", NETDISK + "/pan/share?code=" + code);
        shares.add(share);
        return share;
    }

    private Object downloadUrls(WebServer.Request r) {
        JsonObject disk = disk(r);
        JsonObject reply = new JsonObject();
        if (disk == null || r.param("fileIds") == null) return reply;
        for (String id : r.param("fileIds").split(",")) {
            JsonObject f = file(id.trim());
            if (f != null && !isDir(f) && inDisk(disk, id.trim())) {
                reply.addProperty(id.trim(), NETDISK + "/pan/download?fid=" + id.trim());
            }
        }
        return reply;
    }

    private Object sharedDisks(WebServer.Request r) {
        JsonArray out = new JsonArray();
        JsonPrimitive uid = new JsonPrimitive(r.param("uid", ""));
        for (JsonElement e : array("panDisks")) {
            JsonObject d = e.getAsJsonObject();
            if (str(d, "pid").isEmpty() || !d.getAsJsonArray("members").contains(uid)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("pid", str(d, "pid"));
            o.addProperty("isSchoolManager", d.getAsJsonArray("managers").contains(uid));
            o.addProperty("crt_id", str(d, "crt_id"));
            o.addProperty("pan_name", str(d, "pan_name"));
            o.addProperty("crt_dttm", str(d, "crt_dttm"));
            out.add(o);
        }
        return out;
    }

    // ---- upload ----

    static String md5(byte[] b) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** The stored bytes with this md5: an uploaded blob or a file of the disks. */
    private byte[] blob(String md5) throws Exception {
        if (md5 == null) return null;
        JsonObject blobs = server.data.has("panBlobs") ? server.data.getAsJsonObject("panBlobs") : new JsonObject();
        if (blobs.has(md5)) return Base64.getDecoder().decode(blobs.get(md5).getAsString());
        for (JsonElement e : array("panFiles")) {
            JsonObject f = e.getAsJsonObject();
            if (!isDir(f) && md5(content(f)).equals(md5)) return content(f);
        }
        return null;
    }

    private JsonObject blobInfo(byte[] b) throws Exception {
        JsonObject o = new JsonObject();
        String md5 = md5(b);
        o.addProperty("length", b.length);
        o.addProperty("md5", md5);
        o.addProperty("url", UPLOAD + "/pan/blob?md5=" + md5);
        return o;
    }

    private Object beforeInfo(WebServer.Request r) throws Exception {
        String contextId = UUID.randomUUID().toString();
        String expires = String.valueOf(now() + 3600);
        String token = md5((contextId + expires).getBytes(StandardCharsets.UTF_8));
        contexts.put(contextId, token);
        JsonObject o = new JsonObject();
        o.addProperty("host", UPLOAD + "/pan/upload?name=" + URLEncoder.encode(r.param("filePath", ""), "UTF-8"));
        o.addProperty("appKey", "netdisk");
        o.addProperty("contextId", contextId);
        o.addProperty("expires", expires);
        o.addProperty("token", token);
        return o;
    }

    private Object upload(WebServer.Request r) throws Exception {
        String contextId = r.param("contextId", "");
        if (!"POST".equals(r.method) || !r.param("token", "").equals(contexts.remove(contextId))) {
            return WebServer.Reply.status(403, "bad upload context");
        }
        byte[] b = r.files.containsKey("file") ? r.files.get("file") : filePart(r.body);
        if (b == null) return WebServer.Reply.status(400, "no file part");
        if (!server.data.has("panBlobs")) server.data.add("panBlobs", new JsonObject());
        JsonObject info = blobInfo(b);
        server.data.getAsJsonObject("panBlobs").addProperty(info.get("md5").getAsString(), Base64.getEncoder().encodeToString(b));
        info.addProperty("contextId", contextId);
        return info;
    }

    /** The bytes of the multipart part named file (the client sends its name unquoted). */
    private static byte[] filePart(byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int head = text.indexOf("name=file\r\n");
        if (head < 0) head = text.indexOf("name=\"file\"");
        if (head < 0) return null;
        int start = text.indexOf("\r\n\r\n", head) + 4;
        int end = text.indexOf("\r\n--", start);
        return start < 4 || end < 0 ? null : text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    private Object afterUpload(WebServer.Request r) throws Exception {
        JsonObject disk = disk(r);
        String parent = r.param("parentDirId");
        String name = r.param("filename", "");
        byte[] b = blob(r.param("md5"));
        if (disk == null || !inDisk(disk, parent) || name.isEmpty() || b == null) return "";
        JsonObject f = new JsonObject();
        f.addProperty("fid", UUID.randomUUID().toString());
        f.addProperty("parentfolder", parent);
        f.addProperty("name", name);
        f.addProperty("extension", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "");
        f.addProperty("isdir", false);
        f.addProperty("createtime", now());
        f.addProperty("modifytime", now());
        f.addProperty("base64", Base64.getEncoder().encodeToString(b));
        owner(f, r.param("uid"));
        array("panFiles").add(f);
        JsonObject reply = result(true);
        reply.addProperty("fid", f.get("fid").getAsString());
        return reply;
    }
}
