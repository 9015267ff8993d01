/*
 * signIn looks up a user record in WebServer by cloud uid and caches it in GlobalInfoCache, and
 * openDisk starts NetPanView and waits until its file list has rows. The list helpers read names
 * from freshly rendered rows and trigger clicks. Screens made by start are kept so that closeAll
 * can destroy them and then wait until the HTTP thread pool of NetPanFilesMgr is idle. await
 * advances the main looper in 10 ms steps and returns whether the condition held instead of
 * failing, so callers wrap it in assertTrue.
 */
package com.iflytek.gansuyun.views;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.common.GlobalInfoCache;
import com.iflytek.gansuyun.mgr.NetPanFilesMgr;
import com.iflytek.gansuyun.models.UserInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.web.ShellApi;
import standin.web.WebServer;

/** Test support of the net disk part: the stand-in server, a signed-in user, the screens as the Application tab opens them. */
final class NetDiskDriver {

    /** Caches the stored user with this cloud uid, as login does. */
    static UserInfo signIn(String cyuid) throws Exception {
        JsonObject u = ShellApi.user(WebServer.start(), "cyuid", cyuid);
        UserInfo user = new UserInfo();
        user.setUid(u.get("uid").getAsString());
        user.setCyuid(cyuid);
        // A record keeps the login under "login" if it has that key, and otherwise under
        // "account".
        user.setLogin(u.has("login") ? u.get("login").getAsString() : u.get("account").getAsString());
        user.setUname(u.get("name").getAsString());
        GlobalInfoCache.getInstance().setUserInfo(user);
        return user;
    }

    /** NetPanView of the personal disk (pid null) or of a shared disk, loaded. */
    static NetPanView openDisk(String pid, String crtId, String panName) {
        // A personal disk needs only IsShareNetPan set to false; a shared disk also carries its
        // id, creator id and name.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NetPanView.class).putExtra("IsShareNetPan", pid != null);
        if (pid != null) i.putExtra("Pid", pid).putExtra("CrtId", crtId).putExtra("PanName", panName);
        NetPanView view = start(NetPanView.class, i);
        // Fails if no row shows within the await limit, so an empty disk cannot be opened through
        // this helper.
        assertTrue(await(() -> list(view).getCount() > 0));
        return view;
    }

    private static final List<ActivityController<?>> started = new ArrayList<>();

    /** Starts a screen; {@link #closeAll()} destroys it, so no stale screen hears the next test's events. */
    static <T extends Activity> T start(Class<T> kind, Intent i) {
        ActivityController<T> c = Robolectric.buildActivity(kind, i).setup();
        started.add(c);
        return c.get();
    }

    static void closeAll() {
        for (ActivityController<?> c : started) c.pause().stop().destroy();
        started.clear();
        // a request still in flight would answer on the next test's main looper, to its screen
        try {
            // NetPanFilesMgr keeps its AsyncHttpClient in a private field named client, which is
            // read by reflection to reach the client's thread pool.
            java.lang.reflect.Field f = NetPanFilesMgr.class.getDeclaredField("client");
            f.setAccessible(true);
            java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor)
                    ((com.loopj.android.http.AsyncHttpClient) f.get(NetPanFilesMgr.getInstance())).getThreadPool();
            // The wait ends when no pool thread is busy. The idle that follows then delivers the
            // replies those threads posted, before the next test starts.
            await(() -> pool.getActiveCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.lv_files_list);
    }

    /** The names the file list shows, in order. */
    static List<String> names(Activity a) {
        ListView l = list(a);
        List<String> out = new ArrayList<>();
        for (int p = 0; p < l.getCount(); p++) {
            // Each row is built through getView with no recycled view, so this reads what the
            // adapter would show, even for rows that are off screen.
            out.add(((TextView) l.getAdapter().getView(p, null, l).findViewById(R.id.file_img_name)).getText().toString());
        }
        return out;
    }

    static int position(Activity a, String name) {
        return names(a).indexOf(name);
    }

    static void click(ListView l, int position) {
        // The position is passed as the row id as well.
        l.performItemClick(l.getAdapter().getView(position, null, l), position, position);
    }

    static void longClick(ListView l, int position) {
        // Calls the long-click listener directly with a null row view, bypassing touch handling;
        // the listener must work without that view.
        l.getOnItemLongClickListener().onItemLongClick(l, null, position, position);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds (at most ten seconds). */
    static boolean await(BooleanSupplier done) {
        // At most 1000 rounds of a 10 ms real sleep plus 10 ms of looper time. The condition is
        // checked before each round, so one that already holds returns without idling.
        for (int t = 0; t < 1000 && !done.getAsBoolean(); t++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        return done.getAsBoolean();
    }
}
