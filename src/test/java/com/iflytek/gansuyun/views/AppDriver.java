/*
 * Drives the app through Robolectric as a user would. launch builds and records screens, and
 * follow waits for a screen to start another and opens that one. await advances the main looper in
 * 10 ms steps, starting and stopping the services the app asks for and destroying screens that
 * finish. Screens and services live in two collections owned by the driver, which close tears
 * down. show, tabs and describe print a plain-text view of each screen to out: visible texts,
 * input fields with password text masked, and list and pager sizes.
 */
package com.iflytek.gansuyun.views;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.web.WebServer;

/** Drives the app as a user would, from the launcher on: used by the start command and the start test. */
public class AppDriver {
    /**
     * Every printed description goes here.
     */
    public final PrintStream out;
    /**
     * Running services keyed by class name, so a second start reaches the same instance; an entry
     * leaves when the app stops that service.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Screens opened by launch; await removes the ones that finish and close destroys the rest.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    public AppDriver(PrintStream out) {
        this.out = out;
    }

    /** Starts the stand-in servers of stubs/ (once per JVM) and returns the web server. */
    public static WebServer servers() throws Exception {
        // The XMPP server is started before the web server that is returned.
        standin.xmpp.XmppServer.start();
        return WebServer.start();
    }

    /** The stored user with this login name. */
    public static JsonObject user(String login) throws Exception {
        // The user is looked up by its login field through the web server.
        return standin.web.ShellApi.user(WebServer.start(), "login", login);
    }

    /** Runs the main looper, in step with the clock, until the condition holds or the time is up. */
    public boolean await(BooleanSupplier done, long millis) {
        // The condition is checked before each step, so one that is already true returns at once
        // without idling. t counts 10 ms steps, so millis of 1500 allows at most 150 steps.
        for (long t = 0; t < millis && !done.getAsBoolean(); t += 10) {
            try {
                // The real sleep gives other threads time while the looper's clock is moved
                // forward by the same 10 ms.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Interruption is rethrown unchecked, so callers need no throws clause for it.
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            services();
            // Iterates over a copy because finished controllers are removed from screens inside
            // the loop.
            for (ActivityController<? extends Activity> c : new ArrayList<>(screens)) {
                if (c.get().isFinishing()) {
                    screens.remove(c);
                    c.pause().stop().destroy();
                }
            }
        }
        // The final check decides the result, so a condition that turns true on the last step
        // still counts.
        return done.getAsBoolean();
    }

    /** Does the Android host's part for services: runs the ones the app starts and ends the ones it stops (finished screens are destroyed in the loop above). */
    private void services() {
        Application app = RuntimeEnvironment.getApplication();
        // Drains every start queued since the last call; each intent is resolved through the
        // package manager to the declared service's class name.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            String name = app.getPackageManager().resolveService(i, 0).serviceInfo.name;
            ServiceController<? extends Service> c = services.get(name);
            if (c == null) {
                try {
                    // A service is built and created on its first start only; later starts reuse
                    // the same controller.
                    services.put(name, c = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), i).create());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            // Each start delivers its intent to onStartCommand with flags 0 and start id 1.
            c.withIntent(i).startCommand(0, 1);
        }
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
            // A stop for a service that was never started here finds nothing and is ignored.
            ServiceController<? extends Service> c = services.remove(app.getPackageManager().resolveService(i, 0).serviceInfo.name);
            if (c != null) c.destroy();
        }
    }

    /** Destroys the screens and services still alive, as the host does when the app's process ends. */
    public void close() {
        // Pause and stop come before destroy, the order a device uses, so each lifecycle hook
        // runs.
        for (ActivityController<? extends Activity> c : screens) c.pause().stop().destroy();
        screens.clear();
        for (ServiceController<? extends Service> c : services.values()) c.destroy();
        services.clear();
    }

    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup brings the screen to resumed and visible before it is recorded and printed.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        screens.add(c);
        T a = c.get();
        show(a);
        return a;
    }

    /** Waits for the next screen that {@code from} starts, opens it and prints what it shows. */
    public Activity follow(Activity from, long millis) throws Exception {
        final Intent[] next = new Intent[1];
        // The one-slot array lets the lambda keep the intent once found, and the first test
        // short-circuits so the queue is not read again. On timeout, the error carries the latest
        // toast text.
        if (!await(() -> next[0] != null || (next[0] = shadowOf(from).getNextStartedActivity()) != null, millis)) {
            throw new AssertionError("no screen was started; last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        // The class is loaded by name from the intent's component, so only explicit intents can be
        // followed.
        return launch(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]);
    }

    /** Types a user's name and password on the login screen and presses the login button. */
    public static void login(Activity login, String name, String password) {
        ((EditText) login.findViewById(com.iflytek.gansuyun.R.id.login_editext_name)).setText(name);
        ((EditText) login.findViewById(com.iflytek.gansuyun.R.id.login_editext_passwd)).setText(password);
        login.findViewById(com.iflytek.gansuyun.R.id.login_button_login).performClick();
    }

    /** Opens each of the home screen's five tabs and prints what its page shows; returns the pages. */
    public List<Fragment> tabs(FragmentActivity home) {
        int[] tabs = {com.iflytek.gansuyun.R.id.tab0, com.iflytek.gansuyun.R.id.tab1, com.iflytek.gansuyun.R.id.tab2,
                com.iflytek.gansuyun.R.id.tab3, com.iflytek.gansuyun.R.id.tab4};
        List<Fragment> pages = new ArrayList<>();
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            // A condition that is never true makes await run the looper for the full 1500 ms,
            // giving the tab's page time to load.
            await(() -> false, 1500);
            Fragment shown = null;
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                // The last visible fragment in the framelayout container is the one kept; null
                // entries in the manager's list are skipped.
                if (f != null && f.getId() == com.iflytek.gansuyun.R.id.framelayout && f.isVisible()) shown = f;
            }
            pages.add(shown);
            // The label comes from a parallel array of text ids taken at the same index i.
            TextView label = (TextView) home.findViewById(new int[]{com.iflytek.gansuyun.R.id.tab0text, com.iflytek.gansuyun.R.id.tab1text,
                    com.iflytek.gansuyun.R.id.tab2text, com.iflytek.gansuyun.R.id.tab3text, com.iflytek.gansuyun.R.id.tab4text}[i]);
            out.println("  tab " + i + " " + label.getText() + ": " + (shown == null ? "(no page)"
                    : shown.getClass().getSimpleName() + " " + describe(shown.getView())));
        }
        return pages;
    }

    public void show(Activity a) {
        out.println("== " + a.getClass().getSimpleName() + " " + describe(a.getWindow().getDecorView()));
    }

    /** The texts and list sizes a view shows. */
    public static String describe(View root) {
        StringBuilder sb = new StringBuilder("[");
        walk(root, sb);
        return sb.append(" ]").toString();
    }

    private static void walk(View v, StringBuilder sb) {
        // Views that are not VISIBLE are left out together with all their children.
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            // An AdapterView is summed up by its size only; the method returns here, so its rows
            // are not walked, and a missing adapter counts as 0.
            sb.append(" ").append(name(v)).append(": ").append(list.getAdapter() == null ? 0 : list.getAdapter().getCount()).append(" items;");
            return;
        }
        // A pager prints its page count, but unlike a list its children are still walked below.
        if (v instanceof ViewPager && ((ViewPager) v).getAdapter() != null) {
            sb.append(" ").append(name(v)).append(": ").append(((ViewPager) v).getAdapter().getCount()).append(" pages;");
        }
        if (v instanceof TextView && !(v instanceof EditText)) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) sb.append(" \"").append(t).append("\"");
        } else if (v instanceof EditText) {
            EditText e = (EditText) v;
            // The password bit is tested with a mask on the input type. Every character is
            // replaced by *, so a field holding abc prints as ***.
            boolean secret = (e.getInputType() & android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0;
            sb.append(" ").append(name(v)).append("=\"").append(secret ? e.getText().toString().replaceAll(".", "*") : e.getText()).append("\"");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) walk(g.getChildAt(i), sb);
        }
    }

    private static String name(View v) {
        // A view without an id prints its class name, and an id with no resource entry throws, is
        // caught below and falls back to the class name too.
        if (v.getId() == View.NO_ID || v.getId() == 0) return v.getClass().getSimpleName();
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return v.getClass().getSimpleName();
        }
    }
}
