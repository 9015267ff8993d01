/*
 * Shared static helpers for the IM tests, all driving the real app code. They start the XMPP and
 * file servers and poll conditions while idling Robolectric's main looper. They submit the app's
 * Login and Logout tasks to UnicExecutorPool the way the screens do, collecting the message codes
 * the tasks post back. XMPP clients opened with peer are kept in one list that closeAll
 * disconnects; closeAll also logs out the app and resets the server, so it belongs in every test's
 * @After.
 */
package com.iflytek.im;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iflytek.gansuyun.im.AppConfig;
import com.iflytek.im.controller.MyConnectionConfiguration;
import com.iflytek.im.taskLoader.UnicExecutorPool;
import com.iflytek.im.taskLoader.task.Login;
import com.iflytek.im.taskLoader.task.Logout;

import android.database.Cursor;
import android.net.Uri;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.web.FileServer;
import standin.xmpp.XmppServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the IM tests share: the stand-in servers, waiting on the main looper, login and logout as the screens make them. */
public final class ImHarness {

    /**
     * Logins and passwords of three accounts in the server's data, used by the IM tests.
     */
    public static final String ME = "cy_zhangyan", ME_PASS = "jy123456";
    public static final String FRIEND = "cy_liteacher", FRIEND_PASS = "ls123456";
    public static final String STRANGER = "cy_wangxue", STRANGER_PASS = "xs123456";

    public static void servers() throws Exception {
        XmppServer.start();
        FileServer.start();
    }

    /** Idles the main looper until the condition holds (at most 20 s). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Each round first runs everything queued on the main looper, so any answers the tasks
        // posted are handled before the condition is read. The assertion fails the test once 20 s
        // have passed. The 20 ms sleep gives the background threads time to run.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Submits a task as the screens do, once an earlier task of the same key has let go (the pool drops it otherwise). */
    public static void submit(Runnable task) throws InterruptedException {
        // The task must implement KeyGenerator; any other kind fails with ClassCastException
        // before anything is submitted.
        String key = ((com.iflytek.im.taskLoader.KeyGenerator) task).genKey();
        // Waiting first matters because the pool drops a task whose key is still running, which
        // would leave the test waiting for answers that never come.
        await(() -> !UnicExecutorPool.getInstance().isIng(key));
        UnicExecutorPool.getInstance().submit(task);
    }

    /**
     * Waits until the task of this key has ended and the main looper has run the answer it posted: a task writes the
     * store before it answers, and the pool drops a second task of a key that is still running.
     */
    public static void settled(com.iflytek.im.taskLoader.KeyGenerator task) throws InterruptedException {
        await(() -> !UnicExecutorPool.getInstance().isIng(task.genKey()));
        // The looper is idled once more after the key is released, because the task may have
        // posted its answer just before letting go.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the app's Login task as StartPageView makes it and returns the codes posted to its callback. */
    public static List<Integer> login(String user, String password) throws Exception {
        servers();
        final List<Integer> codes = new ArrayList<>();
        // Built from AppConfig with the same arguments the app uses, so the task connects to the
        // configured host and port.
        MyConnectionConfiguration config = new MyConnectionConfiguration(user, password,
                AppConfig.getXMPPHost(), AppConfig.getXMPPPort(), AppConfig.getServiceName(),
                AppConfig.getResource(), AppConfig.getDownloadAddr());
        // The callback records only msg.what and returns false, leaving the message to any further
        // handling.
        UnicExecutorPool.getInstance().submit(new Login(config, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                codes.add(msg.what);
                return false;
            }
        }));
        // Returns after exactly two codes have been posted; which codes they are is left for the
        // caller to check.
        await(() -> codes.size() == 2);
        return codes;
    }

    /** A task's callback that keeps what it was posted. */
    public static final class Codes implements Handler.Callback {
        /**
         * Messages are copied with Message.obtain because Android recycles the originals after
         * dispatch, so a kept original could later show another message's fields.
         */
        public final List<Message> got = new ArrayList<>();

        @Override
        public boolean handleMessage(Message msg) {
            got.add(Message.obtain(msg));
            return false;
        }

        /** Waits until the code was posted and returns it. */
        public Message await(int what) throws InterruptedException {
            // Polls through ImHarness.await so the main looper runs while waiting, then looks the
            // message up again to return it.
            ImHarness.await(() -> find(what) != null);
            return find(what);
        }

        Message find(int what) {
            // Returns the first message posted with that code, or null if none was.
            for (Message m : got) if (m.what == what) return m;
            return null;
        }
    }

    /**
     * Every connection peer opens is kept here, so closeAll can disconnect them even when a test
     * failed before doing so.
     */
    private static final List<XMPPTCPConnection> peers = new ArrayList<>();

    /**
     * The tests' @After: ends what a test left open when it stopped early (the peers' connections, the app's session,
     * whose ReconnectionManager would log in again) and puts the server back as the data files hold it.
     */
    public static void closeAll() throws Exception {
        // Peers and the app's session are ended first, and the server data is reset last.
        for (XMPPTCPConnection c : peers) c.disconnect();
        peers.clear();
        if (com.iflytek.im.controller.XMPPConnectionController.hasLogined()) logout();
        XmppServer.start().reset();
    }

    /** The other user, as a plain XMPP client of the test's own, online. */
    public static XMPPTCPConnection peer(String user, String password) throws Exception {
        // Security is disabled, so the connection is made without TLS to the local server.
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setHost("files.example").setPort(20).setServiceName("xmpp.example").setResource("Android")
                .setSecurityMode(org.jivesoftware.smack.ConnectionConfiguration.SecurityMode.disabled)
                .setUsernameAndPassword(user, password).build());
        c.connect().login();
        // Sending available presence makes the peer show as online to users subscribed to it.
        c.sendStanza(new Presence(Presence.Type.available));
        peers.add(c);
        return c;
    }

    /** Logs in and starts the core service from the intent Login sent, as the system would. */
    public static org.robolectric.android.controller.ServiceController<com.iflytek.im.service.CoreService> online(String user, String password) throws Exception {
        login(user, password);
        // Login starts the core service through the application, and the shadow records that
        // intent. The service is then built from it and given one start command, because
        // Robolectric does not start services by itself.
        android.content.Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return org.robolectric.Robolectric.buildService(com.iflytek.im.service.CoreService.class, started).create().startCommand(0, 0);
    }

    /** The first column of the first row a provider gives, or null. */
    public static String query(String uri, String column, String where, String... args) {
        // Only the one column is requested, so getString(0) reads it; the cursor is closed on
        // every path.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse(uri), new String[]{column}, where, args, null);
        try {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        } finally {
            if (c != null) c.close();
        }
    }

    /** The number of rows a provider gives. */
    public static int count(String uri, String where, String... args) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse(uri), null, where, args, null)) {
            // A null cursor counts as no rows.
            return c == null ? 0 : c.getCount();
        }
    }

    /**
     * Content URIs of the app's provider tables, for use with query and count.
     */
    public static final String CHAT = "content://com.iflytek.im.gs.db.core_provider/message_chat";
    public static final String GROUP_CHAT = "content://com.iflytek.im.gs.db.core_provider/conversation";
    /**
     * The root of the app provider, for use with query and count.
     */
    public static final String APP = "content://com.iflytek.im.gs.db.core_provider.app/";

    /** Runs the app's Logout task as SettingActivity makes it and returns the codes posted. */
    public static List<Integer> logout() throws Exception {
        final List<Integer> codes = new ArrayList<>();
        UnicExecutorPool.getInstance().submit(new Logout(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                codes.add(msg.what);
                return false;
            }
        }));
        // Returns once code 2002 has been posted; any codes posted before it are in the list too.
        await(() -> codes.contains(2002));
        return codes;
    }
}
