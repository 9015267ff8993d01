/*
 * Builds on ContentTests.signIn: it resets the feed data of WebServer from data/feed.json and sets
 * the cloud uid. It keeps every ActivityController it starts so closeAll can tear them down after
 * each test, writes small PNG files and filters the server's JSON store. Tests call signIn first,
 * then open screens, then closeAll in their @After method.
 */
package com.iflytek.gansuyun.views;

import android.app.Activity;
import android.content.Intent;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.web.WebServer;

/** Shared steps of the feed tests: a signed-in user with the cloud uid, a picture file, the stand-in's store. */
public final class FeedTests {

    /** Puts the feed records of the stand-in back as stubs/data/feed.json holds them, then signs in a user of users.json. */
    public static UserInfo signIn(String uid, String account, String name) throws Exception {
        UserInfo user = ContentTests.signIn(uid, account, name);
        // Each top-level key of feed.json replaces the same key in the server data, so feeds,
        // comments and likes written by an earlier test are dropped; keys the file lacks are left
        // as they are.
        JsonObject feed = new JsonParser().parse(new String(Files.readAllBytes(new File(WebServer.dir(), "data/feed.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : feed.entrySet()) WebServer.start().data.add(e.getKey(), e.getValue());
        // The cloud uid is the uid with a "c" prefix: uid 1001 becomes c1001.
        user.setCyuid("c" + uid);
        return user;
    }

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Starts a screen; {@link #closeAll()} destroys it, so that no screen of a test stays on the shared EventBus. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs the activity through create, start and resume and makes it visible, so its
        // views can be found and clicked at once.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        opened.add(c);
        return c.get();
    }

    public static void closeAll() {
        // Each controller goes through pause, stop and destroy in that order. The list is then
        // cleared so a later test does not destroy these screens again.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        opened.clear();
    }

    /** A small PNG picture at this path. */
    public static File picture(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        // The 40x30 bitmap is filled with the given colour and written as PNG. Parent folders are
        // made first so the output stream can open.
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
            // A record without this field throws here; values are compared as strings, so a stored
            // number 1002 still matches "1002".
            if (value.equals(o.get(field).getAsString())) out.add(o);
        }
        return out;
    }
}
