/*
 * Shared helpers for the IM screen tests. Every screen opened here goes into one static list until
 * the @After destroys it. Helpers also read the next activity the app started, build list rows
 * through the adapter, and open the IM tab of the home screen.
 */
package com.iflytek.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.iflytek.gansuyun.fragments.IMFragment;
import com.iflytek.gansuyun.views.ContentTests;
import com.iflytek.gansuyun.views.HomepageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The IM screen tests' shared steps: open a screen from the intent the app sent, and destroy them all at the end (their local receivers outlive a test otherwise). */
final class Screens {
    /**
     * Holds every controller from open, in the order opened, until closeAll destroys and clears
     * them; it is static and is therefore shared by all tests in the JVM.
     */
    private static final List<ActivityController<?>> open = new ArrayList<>();

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails early if the intent targets a different screen than the caller expects.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Robolectric's setup runs create, start, post-create and resume, so the returned screen
        // is ready for clicks.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        open.add(screen);
        return screen.get();
    }

    static void closeAll() {
        // Destroying each screen unregisters its receivers; the list is cleared so a later test
        // never destroys them twice.
        for (ActivityController<?> screen : open) screen.destroy();
        open.clear();
    }

    /** The tests' @After: the screens, then what the test left open. */
    static void close() throws Exception {
        closeAll();
        // The harness's own leftovers are closed after the screens that use them.
        com.iflytek.im.ImHarness.closeAll();
    }

    /** The next screen the app started. */
    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A list row as the list's adapter builds it. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The IM tab, opened on the home screen of the signed-in user (uid, account and name as users.json holds them). */
    static IMFragment imTab(String uid, String account, String name) throws Exception {
        ContentTests.signIn(uid, account, name);
        // The sign-in has to come first, so the home screen opens for that user.
        HomepageView home = open(HomepageView.class, new Intent(RuntimeEnvironment.getApplication(), HomepageView.class));
        home.findViewById(com.iflytek.gansuyun.R.id.tab1).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        // Pending transactions and the main looper run, so the IM fragment is attached before the
        // fragment list is searched.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof IMFragment) return (IMFragment) f;
        }
        // Reached only when no attached fragment is an IMFragment.
        throw new AssertionError("no IM tab");
    }
}
