/*
 * Runs the group tasks in the order the group screens use them. The tasks are hosted by a bare
 * FragmentActivity, with me, the friend and a stranger each on a live connection. Each task
 * reports back through a Codes instance, and the test waits for one android.os.Message code before
 * going on. Presence stanzas to the stranger confirm each membership change. After each step the
 * local team table, its name and member count, is checked.
 */
package com.iflytek.im.taskLoader.task;

import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.iflytek.im.ImHarness.Codes;
import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.core.IFlyChatManager;
import com.iflytek.im.core.bean.MessageBean;
import com.iflytek.im.service.CoreService;
import com.iflytek.im.vo.GroupMemberVO;
import com.iflytek.im.vo.GroupVO;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.SimpleIQ;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import com.iflytek.im.ImHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;
import java.util.Collections;

import static com.iflytek.im.ImHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GroupTasksTest {

    @After
    public void close() throws Exception {
        ImHarness.closeAll();
    }

    /**
     * As PickMemberActivity and GroupSettingActivity run them: create a group of three, its detail, a message
     * reaching both other members, a rename by another member arriving through TeamManager, remove
     * and add a member, and quit.
     */
    @Test
    public void createMessageRenameRemoveAddQuit() throws Exception {
        ServiceController<CoreService> service = online(ME, ME_PASS);
        // A bare FragmentActivity is enough to host the tasks.
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        XMPPTCPConnection friend = peer(FRIEND, FRIEND_PASS), stranger = peer(STRANGER, STRANGER_PASS);
        // The friend's collector takes every message type, so the loop below skips the non-group
        // ones; the stranger's collector takes group chat only.
        PacketCollector friendIn = friend.createPacketCollector(new StanzaTypeFilter(org.jivesoftware.smack.packet.Message.class));
        PacketCollector strangerIn = stranger.createPacketCollector(MessageTypeFilter.GROUPCHAT);
        PacketCollector strangerPresence = stranger.createPacketCollector(new StanzaTypeFilter(Presence.class));

        Codes create = new Codes();
        submit(new CreateGroup(screen, Arrays.asList(new GroupMemberVO(ME),
                new GroupMemberVO(FRIEND), new GroupMemberVO(STRANGER)), create));
        Message made = create.await(CreateGroup.TALK_WITH);
        // The created group comes back with arg1 2, and obj holds a GroupMemberVO whose user name
        // is the room id.
        assertEquals(2, made.arg1);
        String room = ((GroupMemberVO) made.obj).getUserName();
        await(() -> "3".equals(query(APP + "team", "member_count", "teamid=?", room)));
        // The stranger, being added, receives a subscribed presence.
        next(strangerPresence, Presence.Type.subscribed);
        Codes detail = new Codes();
        submit(new LoadGroupDetail(screen, room, detail));
        assertEquals(3, ((GroupVO) detail.await(LoadGroupDetail.LOADOVER).obj).getGroupMemberVO().size());

        MessageBean hello = MessageBean.buildSendTxt(room + "@conference", 2, "大家好");
        IFlyChatManager.getInstanceFor(XMPPConnectionController.getInstance()).sendMessage(hello);
        // The group message reaches the stranger from the room's full address, with my account as
        // the resource.
        assertEquals(room + "@conference.xmpp.example/" + ME, strangerIn.nextResult(5000).getFrom());
        org.jivesoftware.smack.packet.Message toFriend;
        do toFriend = (org.jivesoftware.smack.packet.Message) friendIn.nextResult(5000);
        while (toFriend.getType() != org.jivesoftware.smack.packet.Message.Type.groupchat);
        assertTrue(toFriend.getBody().contains("大家好"));
        // Status 3 for the group message, as for a delivered single chat message.
        await(() -> "3".equals(query(GROUP_CHAT, "status", "msgid=?", hello.getMsgId())));

        // The rename is an IQ set in the iflytek:iq:group namespace whose body is JSON: type 3,
        // the room address and the new name.
        SimpleIQ rename = new SimpleIQ("group", "iflytek:iq:group") {
            @Override
            protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
                xml.rightAngleBracket().append("{\"type\":3,\"groupCode\":\"" + room + "@conference\",\"groupName\":\"教研群\"}");
                return xml;
            }
        };
        rename.setType(IQ.Type.set);
        // The rename is sent by the friend, so it reaches me as another member's change, which the
        // team table must pick up.
        friend.sendStanza(rename);
        await(() -> "教研群".equals(query(APP + "team", "team_name", "teamid=?", room)));

        Codes del = new Codes();
        submit(new DelMember(screen, room, Collections.singletonList(new GroupMemberVO(STRANGER)), del));
        del.await(DelMember.SUCCESS);
        // Removal sends the stranger unsubscribed, and adding back sends subscribed; the count
        // returns to 3.
        next(strangerPresence, Presence.Type.unsubscribed);
        Codes add = new Codes();
        submit(new AddMember(screen, room, Collections.singletonList(new GroupMemberVO(STRANGER)), add));
        add.await(AddMember.SUCCESS);
        next(strangerPresence, Presence.Type.subscribed);
        await(() -> "3".equals(query(APP + "team", "member_count", "teamid=?", room)));

        Codes quit = new Codes();
        submit(new QuitGroup(screen, room, quit));
        quit.await(QuitGroup.SUCCESS);
        // Quitting deletes the group's local row entirely.
        assertNull(query(APP + "team", "teamid", "teamid=?", room));
        // The remaining member is told of my exit with an exitmember presence.
        next(strangerPresence, Presence.Type.exitmember);

        friend.disconnect();
        stranger.disconnect();
        logout();
        service.destroy();
    }

    /**
     * Reads presences until one has the wanted type, discarding the others; each read waits up to
     * 5 seconds.
     */
    private static void next(PacketCollector presences, Presence.Type type) {
        Presence p;
        do p = (Presence) presences.nextResult(5000);
        while (p.getType() != type);
    }
}
