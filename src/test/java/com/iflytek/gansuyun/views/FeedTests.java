package com.iflytek.gansuyun.views;

import android.graphics.Bitmap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.iflytek.gansuyun.models.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import standin.web.WebServer;

/** Shared steps of the feed tests: a signed-in user with the cloud uid, a picture file, the stand-in's store. */
public final class FeedTests {

    /** Puts the feed records of the stand-in back as stubs/data/feed.json holds them, then signs in a user of users.json. */
    public static UserInfo signIn(String uid, String account, String name) throws Exception {
        UserInfo user = ContentTests.signIn(uid, account, name);
        JsonObject feed = new JsonParser().parse(new String(Files.readAllBytes(new File(WebServer.dir(), "data/feed.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : feed.entrySet()) WebServer.start().data.add(e.getKey(), e.getValue());
        user.setCyuid("c" + uid);
        return user;
    }

    /** A small PNG picture at this path. */
    public static File picture(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The records of the stand-in under this key whose field has this value. */
    public static JsonArray records(String key, String field, String value) throws Exception {
        JsonArray out = new JsonArray();
        for (JsonElement e : WebServer.start().data.getAsJsonArray(key)) {
            JsonObject o = e.getAsJsonObject();
            if (value.equals(o.get(field).getAsString())) out.add(o);
        }
        return out;
    }
}
