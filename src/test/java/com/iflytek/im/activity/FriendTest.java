/*
 * Drives the friend screens while the app runs through CoreService and a second Smack XMPP
 * connection plays the other user. A PacketCollector on that connection gathers every Presence it
 * receives. Each step takes the next one with nextResult, waiting up to 5000 ms, so every presence
 * the app sends must be consumed in order, or later type checks would read a stale one. After each
 * step the contact's relationship value for STRANGER is polled in the app's store.
 */
package com.iflytek.im.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.gansuyun.views.MyDynamicActivity;
import com.iflytek.im.R;
import com.iflytek.im.service.CoreService;
import com.iflytek.im.taskLoader.UnicExecutorPool;
import com.iflytek.im.taskLoader.task.DelFriend;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import static com.iflytek.im.ImHarness.*;
import static com.iflytek.im.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FriendTest {

    /**
     * Cleanup shared with the other screen tests, run after this test even when it fails.
     */
    @After
    public void close() throws Exception {
        Screens.close();
    }

    /**
     * Builds a presence from the other side addressed to the app's account, used both to accept a
     * request and to make one.
     */
    static Presence to(Presence.Type type) {
        Presence p = new Presence(type);
        p.setTo(ME + "@xmpp.example");
        return p;
    }

    /**
     * Sets load_from_server; the rotated screen built later omits this extra.
     */
    static UserDetailActivity detail(String jid) {
        return open(UserDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class)
                .putExtra("key_jid", jid).putExtra("load_from_server", true));
    }

    /**
     * Add friend finds a user by account and asks; once accepted, the user's detail opens the
     * user's feed from the avatar, sends a message and deletes the friend; the stranger's detail asks again; a request from the other
     * side shows among the new friends and is accepted there, which makes the user a friend.
     */
    @Test
    public void searchAddDetailDeleteAndAccept() throws Exception {
        ServiceController<CoreService> service = online(ME, ME_PASS);
        XMPPTCPConnection other = peer(STRANGER, STRANGER_PASS);
        // Created before any request is made, so the first subscribe sent to the other side is
        // already collected.
        PacketCollector presences = other.createPacketCollector(new StanzaTypeFilter(Presence.class));
        BlurFriendActivity add = open(BlurFriendActivity.class, new Intent(RuntimeEnvironment.getApplication(), BlurFriendActivity.class));
        EditText search = (EditText) add.findViewById(R.id.search_keyword);
        long t = SystemClock.uptimeMillis();
        search.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        search.setText("wangxue");
        // Triggers the search as the keyboard's search key would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = (ListView) add.findViewById(R.id.newfriend_list);
        // Waits for exactly one result whose button reads the localized add label.
        await(() -> results.getAdapter().getCount() == 1
                && getString(R.string.add).equals(((Button) row(results, 0).findViewById(R.id.newfriend_btn)).getText().toString()));
        row(results, 0).findViewById(R.id.newfriend_btn).performClick();
        await(() -> "4".equals(query(APP + "contact", "relationship", "jid=?", STRANGER)));
        assertEquals(Presence.Type.subscribe, ((Presence) presences.nextResult(5000)).getType());
        // The other side accepts; afterwards the app must record relationship "1" for STRANGER.
        other.sendStanza(to(Presence.Type.subscribed));
        assertEquals(Presence.Type.subscribed, ((Presence) presences.nextResult(5000)).getType()); // the accepter learns of it too
        await(() -> "1".equals(query(APP + "contact", "relationship", "jid=?", STRANGER)));

        UserDetailActivity friend = detail(STRANGER);
        await(() -> friend.findViewById(R.id.ll_is_friend).getVisibility() == View.VISIBLE);
        friend.findViewById(R.id.user_photo).performClick();
        // Idling runs the avatar click's posted start, so next returns the feed screen's intent.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent dynamic = next();
        assertEquals(MyDynamicActivity.class.getName(), dynamic.getComponent().getClassName());
        assertEquals(STRANGER, dynamic.getStringExtra("key_user_account"));
        friend.findViewById(R.id.btn_send_msg).performClick();
        Intent chat = next();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // Send message opens a chat of type 1, the same type the chat test passes.
        assertEquals(1, chat.getIntExtra("key_type", 0));

        // Turned while the delete confirm shows, the screen comes back with the confirm and its question.
        ActivityController<UserDetailActivity> turned = Robolectric.buildActivity(UserDetailActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), UserDetailActivity.class).putExtra("key_jid", STRANGER)).setup();
        turned.get().findViewById(R.id.btn_delete_contact).performClick();
        // The confirm fragment must be added before recreate, or there would be nothing for the
        // fragment manager to restore by tag.
        turned.get().getSupportFragmentManager().executePendingTransactions();
        turned.recreate();
        DialogFragment kept = (DialogFragment) turned.get().getSupportFragmentManager().findFragmentByTag("delete_friend");
        assertEquals(getString(R.string.confirm_delete_friend),
                ((TextView) kept.getDialog().findViewById(R.id.confirm_content)).getText().toString());
        // Destroyed here so this screen doesn't outlive its check.
        turned.destroy();

        UserDetailActivity again = detail(STRANGER);
        again.findViewById(R.id.btn_delete_contact).performClick();
        again.getSupportFragmentManager().executePendingTransactions();
        ((DialogFragment) again.getSupportFragmentManager().findFragmentByTag("delete_friend")).getDialog()
                .findViewById(R.id.dialog_btn_right).performClick();
        // Confirming with the right button makes relationship "2" and sends unsubscribe, the next
        // collected presence.
        await(() -> "2".equals(query(APP + "contact", "relationship", "jid=?", STRANGER)));
        assertEquals(Presence.Type.unsubscribe, ((Presence) presences.nextResult(5000)).getType());

        UserDetailActivity stranger = detail(STRANGER);
        await(() -> stranger.findViewById(R.id.ll_is_stranger).getVisibility() == View.VISIBLE);
        stranger.findViewById(R.id.btn_add_contact).performClick();
        assertEquals(Presence.Type.subscribe, ((Presence) presences.nextResult(5000)).getType());
        // Undoes the new request directly through the pool; the presence it causes is taken
        // without checking, only to keep the collector in step.
        UnicExecutorPool.getInstance().submit(new DelFriend(RuntimeEnvironment.getApplication(), STRANGER));
        presences.nextResult(5000);

        // Now the other side asks, so the new friends list should show one request whose button
        // reads accept.
        other.sendStanza(to(Presence.Type.subscribe));
        BlurFriendActivity news = open(BlurFriendActivity.class, new Intent(RuntimeEnvironment.getApplication(), BlurFriendActivity.class));
        ListView requests = (ListView) news.findViewById(R.id.newfriend_list);
        await(() -> requests.getAdapter() != null && requests.getAdapter().getCount() == 1
                && getString(R.string.accept).equals(((Button) row(requests, 0).findViewById(R.id.newfriend_btn)).getText().toString()));
        row(requests, 0).findViewById(R.id.newfriend_btn).performClick();
        // Accepting sends subscribed, the button turns to the already-added label, and
        // relationship becomes "1".
        assertEquals(Presence.Type.subscribed, ((Presence) presences.nextResult(5000)).getType());
        await(() -> getString(R.string.already_add).equals(((Button) row(requests, 0).findViewById(R.id.newfriend_btn)).getText().toString()));
        await(() -> "1".equals(query(APP + "contact", "relationship", "jid=?", STRANGER)));

        // Removes the friendship again and drains its presence before the peer disconnects and the
        // app logs out.
        UnicExecutorPool.getInstance().submit(new DelFriend(RuntimeEnvironment.getApplication(), STRANGER));
        presences.nextResult(5000);
        other.disconnect();
        Screens.closeAll();
        logout();
        service.destroy();
    }

    /**
     * Labels are resolved from the application's resources, so comparisons follow the strings of
     * the running configuration.
     */
    static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
