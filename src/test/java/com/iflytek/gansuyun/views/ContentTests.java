/*
 * signIn starts WebServer and puts a fresh UserInfo into GlobalInfoCache. await and awaitToast
 * poll the Robolectric main looper until a condition holds, and drag feeds a synthetic touch
 * gesture into a view. Every wait advances the main looper instead of only sleeping, because the
 * screens under test receive their updates there.
 */
package com.iflytek.gansuyun.views;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.iflytek.gansuyun.common.GlobalInfoCache;
import com.iflytek.gansuyun.models.UserInfo;

import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.web.WebServer;

/** Shared steps of the content tests: the stand-in server, a signed-in user, waiting for replies, a pull gesture. */
public final class ContentTests {

    /** Starts the web stand-in and signs in the user with this uid, account and name (as users.json holds them). */
    public static UserInfo signIn(String uid, String account, String name) throws Exception {
        WebServer.start();
        UserInfo user = new UserInfo();
        user.setUid(uid);
        user.setLogin(account);
        // The login and the converted login are both set to the same account string.
        user.setConvertLogin(account);
        user.setUname(name);
        GlobalInfoCache.getInstance().setUserInfo(user);
        return user;
    }

    /** Runs the main looper until the condition holds (replies arrive on it; at most 20 s, for a loaded machine). */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Each round idles the looper for 20 ms of virtual time, checks the condition, then sleeps
        // 10 ms of real time so background HTTP threads can deliver. The deadline is measured in
        // wall-clock time.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) return;
            Thread.sleep(10);
        }
        // After the deadline the condition is checked once more, so a reply that lands on the last
        // round still passes; otherwise the test fails with "timed out".
        assertTrue("timed out", condition.call());
    }

    public static void awaitToast(final String text) throws Exception {
        // Only the latest toast is compared, so an older toast with this text no longer counts
        // once a newer one is shown. text must not be null.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Drags a finger over the view by dy pixels (positive pulls down, negative pulls up). */
    public static void drag(View view, int dy) {
        long t = SystemClock.uptimeMillis();
        // The gesture starts at the view's centre, so the view must already be laid out with a
        // non-zero size.
        int x = view.getWidth() / 2, y = view.getHeight() / 2;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four move events each add a quarter of dy, 10 ms apart; for dy = 200 the finger goes to
        // y+50, y+100, y+150 and y+200.
        for (int i = 1; i <= 4; i++) view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 4, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Idling lets any callback the gesture posted run before the caller inspects the view.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
