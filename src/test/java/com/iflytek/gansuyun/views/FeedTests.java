package com.iflytek.gansuyun.views;

import android.graphics.Bitmap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.iflytek.gansuyun.models.UserInfo;

import java.io.File;
import java.io.FileOutputStream;

import standin.web.WebServer;

/** Shared steps of the feed tests: a signed-in user with the cloud uid, a picture file, the stand-in's store. */
public final class FeedTests {

    /** Signs in a user of users.json (uid, cyuid, account, name). */
    public static UserInfo signIn(String uid, String account, String name) throws Exception {
        UserInfo user = ContentTests.signIn(uid, account, name);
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
