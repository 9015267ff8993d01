/*
 * Tests the IM tab: the sessions page, the address book's contacts and groups pages, search and
 * the "+" popup. A peer connection logged in as FRIEND sends a chat message, and the session it
 * creates is then pinned and deleted through the long-press dialog. The contact and group pages
 * are reached by walking the child fragment managers of the tab and of its AddressFragment. Search
 * and popup clicks are checked only through the intents they start, taken with next(). Ids come
 * from two R classes: com.iflytek.gansuyun.R for the tab's own views and com.iflytek.im.R for the
 * lists and rows.
 */
package com.iflytek.im.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.fragments.IMFragment;
import com.iflytek.im.fragment.AddressFragment;
import com.iflytek.im.fragment.ContactFragment;
import com.iflytek.im.fragment.GroupFragment;
import com.iflytek.im.service.CoreService;
import com.iflytek.im.taskLoader.task.SendReadRecepit;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import static com.iflytek.im.ImHarness.*;
import static com.iflytek.im.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IMTabTest {

    /**
     * Closes, after every test, any screens still open through Screens.
     */
    @After
    public void close() throws Exception {
        Screens.close();
    }

    /** Long-presses the first session and picks the dialog's entry. */
    static void longPress(ListView sessions, int entry) {
        // The item long-click listener is called directly for row 0. The "session_alert" dialog it
        // shows is found after pending transactions run, and the entry with the given id is
        // clicked; the second executePendingTransactions runs whatever that click queued.
        sessions.getOnItemLongClickListener().onItemLongClick(sessions, row(sessions, 0), 0, 0);
        FragmentActivity home = (FragmentActivity) sessions.getContext();
        home.getSupportFragmentManager().executePendingTransactions();
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment) home.getSupportFragmentManager().findFragmentByTag("session_alert");
        dialog.getDialog().findViewById(entry).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
    }

    static ListView list(Fragment page) {
        // Both the contact and group pages keep their list under the same sectionList id.
        return (ListView) page.getView().findViewById(com.iflytek.im.R.id.sectionList);
    }

    /**
     * A friend's message shows on the session page, where a long press pins and deletes it; the contacts and groups pages list the
     * friend and the group; search opens for sessions or the address book by page; the "+" popup
     * opens adding a friend and the member picker for a new group.
     */
    @Test
    public void sessionsContactsGroupsSearchAndPopup() throws Exception {
        ServiceController<CoreService> service = online(ME, ME_PASS);
        await(() -> "1".equals(query(APP + "contact", "relationship", "jid=?", FRIEND)));
        IMFragment tab = imTab("1001", "zhangyan", "张研");
        XMPPTCPConnection peer = peer(FRIEND, FRIEND_PASS);
        Message hello = new Message(ME + "@xmpp.example", Message.Type.chat);
        // The body is the JSON form the app reads: a mimeType and a content field.
        hello.setBody("{\"mimeType\":0,\"content\":\"下午开会\"}");
        peer.sendStanza(hello);
        ListView sessions = (ListView) tab.getView().findViewById(com.iflytek.im.R.id.session_list);
        await(() -> sessions.getAdapter().getCount() == 1);
        TextView content = (TextView) sessions.getAdapter().getView(0, null, sessions).findViewById(com.iflytek.im.R.id.session_content);
        // The content carries a bracketed count before the text, such as "[1条]下午开会", so the regex
        // accepts any number of digits.
        assertTrue(content.getText().toString().matches("\\[\\d+条\\]下午开会"));
        // In this dialog, tv_content2 pins the session (the session's _priority becomes "1") and
        // tv_content1 deletes it (the list empties).
        longPress(sessions, com.iflytek.im.R.id.tv_content2);
        await(() -> "1".equals(query(APP + "session", "_priority", "_participantid=?", FRIEND)));
        longPress(sessions, com.iflytek.im.R.id.tv_content1);
        await(() -> sessions.getAdapter().getCount() == 0);

        tab.getView().findViewById(R.id.ll_im_search).performClick();
        // On the sessions page, search starts with search_token 152; after switching to the
        // address book it starts with 151.
        assertEquals(152, next().getIntExtra("search_token", 0));

        tab.getView().findViewById(R.id.btn_im_friend).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AddressFragment address = null;
        // The loops leave a variable null when no matching fragment exists, which then fails the
        // test when its view is used.
        for (Fragment f : tab.getChildFragmentManager().getFragments()) if (f instanceof AddressFragment) address = (AddressFragment) f;
        ContactFragment contacts = null;
        GroupFragment groups = null;
        for (Fragment f : address.getChildFragmentManager().getFragments()) {
            if (f instanceof ContactFragment) contacts = (ContactFragment) f;
            if (f instanceof GroupFragment) groups = (GroupFragment) f;
        }
        ListView friends = list(contacts), teams = list(groups);
        await(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 1
                && teams.getAdapter() != null && teams.getAdapter().getCount() == 1);
        assertEquals("李老师", ((TextView) friends.getAdapter().getView(0, null, friends).findViewById(com.iflytek.im.R.id.buddy_name)).getText().toString());
        assertEquals("初二教研组", ((TextView) teams.getAdapter().getView(0, null, teams).findViewById(com.iflytek.im.R.id.buddy_name)).getText().toString());
        tab.getView().findViewById(R.id.ll_im_search).performClick();
        assertEquals(151, next().getIntExtra("search_token", 0));

        tab.getView().findViewById(R.id.btn_add_user).performClick();
        // The popup is taken once from the latest shown, and its content view is reused after the
        // second "+" click.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.btn_add_friend).performClick();
        assertEquals(BlurFriendActivity.class.getName(), next().getComponent().getClassName());
        tab.getView().findViewById(R.id.btn_add_user).performClick();
        pop.getContentView().findViewById(R.id.btn_add_group).performClick();
        Intent pick = next();
        assertEquals(PickMemberActivity.class.getName(), pick.getComponent().getClassName());
        // The member picker is started with extra_max_size 99, the value GroupTest also uses for
        // creation.
        assertEquals(99, pick.getIntExtra("extra_max_size", 0));

        // Read, as leaving the chat would mark it, so the server keeps no unread messages for later tests.
        new SendReadRecepit(FRIEND, 1).run();
        // The peer is disconnected and the app logged out before the service is destroyed, so no
        // session of either account stays open.
        peer.disconnect();
        logout();
        service.destroy();
    }
}
