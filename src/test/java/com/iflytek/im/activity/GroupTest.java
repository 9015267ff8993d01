/*
 * Tests creating and managing a group chat. STRANGER is first made a friend through AddFriend and
 * a subscribed presence from a peer connection, so the member picker has two names to tick.
 * Picking both creates a team whose chat opens with key_type 2. From that chat's header, the group
 * settings change membership through the same picker, rename the group and quit it, and the team
 * table is checked after each step. The helpers all work the same way: find views or dialog
 * fragments, click them, then hand any activity result back to the caller.
 */
package com.iflytek.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.im.R;
import com.iflytek.im.service.CoreService;
import com.iflytek.im.taskLoader.UnicExecutorPool;
import com.iflytek.im.taskLoader.task.AddFriend;
import com.iflytek.im.taskLoader.task.DelFriend;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import static com.iflytek.im.ImHarness.*;
import static com.iflytek.im.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupTest {

    /**
     * Runs after every test, even a failing one, to close the screens opened through Screens.
     */
    @After
    public void close() throws Exception {
        Screens.close();
    }

    /** Ticks the picker row that shows the name. */
    static void tick(Activity picker, String name) throws InterruptedException {
        ListView list = (ListView) picker.findViewById(R.id.sectionList);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            if (name.equals(((TextView) row.findViewById(R.id.buddy_name)).getText().toString())) {
                row.findViewById(R.id.buddy_check).performClick();
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** The picker opened for the result, done, and its result handed back. */
    static void pick(GroupSettingActivity setting, String name) throws InterruptedException {
        // The settings screen must have just started the picker for a result; the picker is opened
        // with that same intent, so receiveResult can answer that request.
        ShadowActivity shadow = shadowOf(setting);
        Intent intent = shadow.getNextStartedActivityForResult().intent;
        PickMemberActivity picker = open(PickMemberActivity.class, intent);
        tick(picker, name);
        picker.findViewById(R.id.head_operate).performClick();
        // The done button finishes the picker; its result intent is then handed back by hand.
        await(picker::isFinishing);
        shadow.receiveResult(intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    static void confirm(GroupSettingActivity setting, String tag) {
        // Executing pending transactions lets the dialog be found by its tag right after the click
        // that showed it.
        setting.getSupportFragmentManager().executePendingTransactions();
        ((DialogFragment) setting.getSupportFragmentManager().findFragmentByTag(tag)).getDialog()
                .findViewById(R.id.dialog_btn_right).performClick();
    }

    /**
     * The member picker creates a group with two friends and opens its chat; the group's
     * settings show the members, remove and add one through the picker, rename the group and
     * quit it.
     */
    @Test
    public void createRemoveAddRenameQuit() throws Exception {
        ServiceController<CoreService> service = online(ME, ME_PASS);
        XMPPTCPConnection other = peer(STRANGER, STRANGER_PASS);
        PacketCollector presences = other.createPacketCollector(new StanzaTypeFilter(Presence.class));
        // AddFriend moves relationship to "4"; the peer's subscribed then moves it to "1", after
        // which STRANGER can be picked.
        UnicExecutorPool.getInstance().submit(new AddFriend(RuntimeEnvironment.getApplication(), STRANGER + "@xmpp.example", true));
        await(() -> "4".equals(query(APP + "contact", "relationship", "jid=?", STRANGER)));
        Presence accept = new Presence(Presence.Type.subscribed);
        accept.setTo(ME + "@xmpp.example");
        other.sendStanza(accept);
        await(() -> "1".equals(query(APP + "contact", "relationship", "jid=?", STRANGER)));

        PickMemberActivity create = open(PickMemberActivity.class, new Intent(RuntimeEnvironment.getApplication(), PickMemberActivity.class)
                .putExtra("extra_max_size", 99));
        tick(create, "李老师");
        tick(create, "王学");
        create.findViewById(R.id.head_operate).performClick();
        await(create::isFinishing);
        Intent chatIntent = next();
        assertEquals(2, chatIntent.getIntExtra("key_type", 0));
        // The new team's jid comes from the started chat intent, and the test waits for its team
        // row before opening the chat.
        String team = chatIntent.getStringExtra("key_jid");
        await(() -> query(APP + "team", "teamid", "teamid=?", team) != null);
        ChatActivity chat = open(ChatActivity.class, chatIntent);

        chat.findViewById(R.id.head_operate).performClick();
        Intent settingIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
        GroupSettingActivity setting = open(GroupSettingActivity.class, settingIntent);
        GridView grid = (GridView) setting.findViewById(R.id.gridview);
        // The grid is expected to settle at 5 cells.
        await(() -> grid.getAdapter().getCount() == 5);

        // The cell at position 4 opens the picker, where ticking 王学 removes that member, so the
        // grid goes from 5 to 4 cells. In the 4-cell grid, position 2 opens it again, and ticking
        // 王学 adds the member back, returning to 5.
        grid.performItemClick(null, 4, 4);
        pick(setting, "王学");
        assertEquals(4, grid.getAdapter().getCount());
        grid.performItemClick(null, 2, 2);
        pick(setting, "王学");
        assertEquals(5, grid.getAdapter().getCount());

        EditText name = (EditText) setting.findViewById(R.id.group_name);
        name.setText("语文组");
        // The DONE action saves the name, and the team row's team_name is polled until it matches.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        await(() -> "语文组".equals(query(APP + "team", "team_name", "teamid=?", team)));

        setting.findViewById(R.id.btn_delete_exit).performClick();
        // Confirming "exit_group" finishes the settings and deletes the team row, which the test
        // waits for and then asserts.
        confirm(setting, "exit_group");
        await(setting::isFinishing);
        await(() -> query(APP + "team", "teamid", "teamid=?", team) == null);
        assertNull(query(APP + "team", "teamid", "teamid=?", team));

        UnicExecutorPool.getInstance().submit(new DelFriend(RuntimeEnvironment.getApplication(), STRANGER));
        Presence last;
        // Presences are read until the unsubscribe caused by DelFriend arrives or a read times out
        // with null, skipping any other presence that comes first.
        do {
            last = (Presence) presences.nextResult(5000);
        } while (last != null && last.getType() != Presence.Type.unsubscribe);
        other.disconnect();
        Screens.closeAll();
        logout();
        service.destroy();
    }
}
