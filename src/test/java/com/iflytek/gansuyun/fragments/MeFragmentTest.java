/*
 * Tests the Me tab against the server's user data. One test loads the user space for a login and
 * checks the header counts and the unread badge. It clicks each row to check which screen and type
 * extra it starts, then changes the unread count on the server and posts bus events that must make
 * the fragment reload. The other test sends the broadcast that opens a contact's feed and follows
 * the resulting intent into MyDynamicActivity. Server data is changed in place, so the first test
 * restores the unread value in finally.
 */
package com.iflytek.gansuyun.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.SignedIn;
import com.iflytek.gansuyun.events.BaseEvents;
import com.iflytek.gansuyun.events.DynamicEvents;
import com.iflytek.gansuyun.views.MyDynamicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import de.greenrobot.event.EventBus;

/** J7: the Me tab's user space from the server, its rows, the reload after a follow change, and the IM jump to a feed. */
@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

    private static String text(FragmentActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void userSpaceRowsAndReload() throws Exception {
        SignedIn.as("cy_zhangyan");
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity host = screen.get();
        MeFragment me = new MeFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, me).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        // The expected credit is read from the server's userCredits for id 1001, so the wait ends
        // once the fragment shows that value, whatever it is.
        String credit = SignedIn.server().data.getAsJsonObject("userCredits").get("1001").getAsString();
        assertTrue(SignedIn.await(() -> credit.equals(text(host, R.id.fragment_dynamic_usercredit)), 10000));
        assertEquals("张研", text(host, R.id.fragment_dynamic_name));
        assertEquals("1", text(host, R.id.fragment_dynamic_following));
        assertEquals("2", text(host, R.id.fragment_dynamic_follower));
        assertEquals(View.VISIBLE, host.findViewById(R.id.fragment_dynamic_message_redbg).getVisibility());
        assertEquals("2", text(host, R.id.fragment_dynamic_message_textcount));

        // rows and screens are parallel arrays: index i pairs a clicked row with the expected
        // class suffix and type extra, where null means no type extra was set.
        int[] rows = {R.id.fragment_layout_following, R.id.my_fans, R.id.my_dynamic, R.id.my_info, R.id.settings, R.id.about};
        String[] screens = {"UserFollowActivity following", "UserFollowActivity follower", "MyDynamicActivity me",
                "setting.InfoActivity null", "SettingActivity null", "setting.AboutActivity null"};
        for (int i = 0; i < rows.length; i++) {
            host.findViewById(rows[i]).performClick();
            Intent next = shadowOf(host).getNextStartedActivity();
            // Class name and type are joined with a space, so a missing extra appears as the word
            // null, as string concatenation writes it.
            assertEquals("com.iflytek.gansuyun.views." + screens[i], next.getComponent().getClassName() + " " + next.getStringExtra("type"));
            if (rows[i] == R.id.my_dynamic) {
                // Only the own-feed row's screen is opened further, to see that it loads at least
                // one post.
                ListView feed = (ListView) Robolectric.buildActivity(MyDynamicActivity.class, next).setup().get().findViewById(R.id.my_dynamic_list);
                assertTrue(SignedIn.await(() -> feed.getAdapter().getCount() > 0, 10000));
            }
        }

        // unreadInformation is shared server state. The finally block puts back 2, the value
        // asserted above, so later tests see it unchanged.
        JsonObject unread = SignedIn.server().data.getAsJsonObject("unreadInformation");
        unread.addProperty("1001", 0);
        try {
            // Event code 2721 must make the fragment reload; with the unread count now 0, the
            // badge must turn GONE.
            EventBus.getDefault().post(new BaseEvents(2721));
            assertTrue(SignedIn.await(() -> host.findViewById(R.id.fragment_dynamic_message_redbg).getVisibility() == View.GONE, 10000));
            // a comment on a feed (3333) also reloads the user space
            unread.addProperty("1001", 5);
            // The count was set to 5 first, so this reload can be told apart from the earlier one.
            EventBus.getDefault().post(new DynamicEvents(3333));
            assertTrue(SignedIn.await(() -> "5".equals(text(host, R.id.fragment_dynamic_message_textcount)), 10000));
        } finally {
            unread.addProperty("1001", 2);
            // The screen is destroyed in finally so its fragment's lifecycle ends even when an
            // assert fails.
            screen.destroy();
        }
    }

    @Test
    public void imJumpOpensTheContactsFeed() throws Exception {
        SignedIn.as("cy_zhangyan");
        // The broadcast goes to the application, not to a screen, so the started activity is read
        // from the application's shadow after the main looper is idled to deliver it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("action_open_friend_circle").putExtra("key_user_account", "cy_liteacher"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.iflytek.gansuyun.views.MyDynamicActivity", next.getComponent().getClassName());
        assertEquals("cy_liteacher", next.getStringExtra("key_user_account"));
        ListView feed = (ListView) Robolectric.buildActivity(MyDynamicActivity.class, next).setup().get().findViewById(R.id.my_dynamic_list);
        assertTrue(SignedIn.await(() -> feed.getAdapter().getCount() > 0, 10000));
        // Every row must belong to the requested contact, not to the signed-in user.
        for (int i = 0; i < feed.getAdapter().getCount(); i++) {
            View row = feed.getAdapter().getView(i, null, feed);
            assertEquals("李老师", ((TextView) row.findViewById(R.id.dynamic_item_name)).getText().toString());
        }
    }
}
