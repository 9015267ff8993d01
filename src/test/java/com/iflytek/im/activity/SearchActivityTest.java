/*
 * Exercises SearchActivity's two modes against live servers. Token 151 searches the address book
 * for contacts and groups, and token 152 searches sessions by message text. The test first waits
 * until the roster, the groups and one received message are in the local tables, so that every
 * search has something to find. It then types keywords, polls the result list for the expected row
 * and clicks that row to check which screen starts.
 */
package com.iflytek.im.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.im.R;
import com.iflytek.im.taskLoader.task.SendReadRecepit;
import com.iflytek.im.service.CoreService;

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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchActivityTest {

    @After
    public void close() throws Exception {
        Screens.close();
    }

    /**
     * The token picks the kind of search: 151 for contacts and groups, 152 for sessions, as the
     * test below uses them.
     */
    static SearchActivity search(int token) {
        return open(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("search_token", token));
    }

    /** Types the keyword and waits until the list shows a row with that name; lays the list out as the screen would. */
    static int find(SearchActivity screen, String keyword, String name) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.search_keyword)).setText(keyword);
        ListView list = (ListView) screen.findViewById(R.id.search_list);
        // A one-element array lets the lambda store the index; -1 means not found yet, and when
        // several rows match, the last one wins.
        int[] at = {-1};
        // Results arrive asynchronously, so each poll rebuilds every row from the adapter and
        // checks its name field.
        await(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                TextView title = (TextView) row(list, i).findViewById(R.id.upshot_name);
                if (title != null && name.equals(title.getText().toString())) at[0] = i;
            }
            return at[0] >= 0;
        });
        // An exact 480 by 800 pixel measure and layout give the list laid-out children, which item
        // clicks need.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return at[0];
    }

    /**
     * The address book search finds a contact (opening the detail) and a group (opening the group
     * chat); the session search finds a conversation by its message, keeps working as the
     * keyword grows, and opens the chat.
     */
    @Test
    public void contactsGroupsAndSessions() throws Exception {
        ServiceController<CoreService> service = online(ME, ME_PASS);
        // The searches need the group 初二教研组 and the friend with relationship 1 already stored
        // locally.
        await(() -> query(APP + "team", "teamid", "team_name=?", "初二教研组") != null
                && "1".equals(query(APP + "contact", "relationship", "jid=?", FRIEND)));
        XMPPTCPConnection peer = peer(FRIEND, FRIEND_PASS);
        Message plan = new Message(ME + "@xmpp.example", Message.Type.chat);
        plan.setBody("{\"mimeType\":0,\"content\":\"期中考试安排\"}");
        peer.sendStanza(plan);
        // A session row for the friend means the message text is searchable.
        await(() -> query(APP + "session", "content", "_participantid=?", FRIEND) != null);

        SearchActivity book = search(151);
        ListView list = (ListView) book.findViewById(R.id.search_list);
        int at = find(book, "李", "李老师");
        // The position is also passed as the row id.
        list.performItemClick(row(list, at), at, at);
        assertEquals(UserDetailActivity.class.getName(), next().getComponent().getClassName());
        at = find(book, "初二", "初二教研组");
        list.performItemClick(row(list, at), at, at);
        // A group row starts a chat with key_type 2; the session row below gives 1 for a single
        // chat.
        assertEquals(2, next().getIntExtra("key_type", 0));

        SearchActivity sessions = search(152);
        ListView found = (ListView) sessions.findViewById(R.id.search_list);
        // Searching a shorter and then a longer keyword shows that the result list updates as the
        // keyword grows.
        find(sessions, "期中", "李老师");
        at = find(sessions, "期中考", "李老师");
        found.performItemClick(row(found, at), at, at);
        Intent chat = next();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(1, chat.getIntExtra("key_type", 0));

        // Read, as leaving the chat would mark it, so the server keeps no unread messages for later tests.
        new SendReadRecepit(FRIEND, 1).run();
        peer.disconnect();
        // The screens are destroyed before logout and before the service is destroyed.
        Screens.closeAll();
        logout();
        service.destroy();
    }
}
