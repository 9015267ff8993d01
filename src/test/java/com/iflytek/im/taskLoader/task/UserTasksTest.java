/*
 * Runs the user-facing tasks under Robolectric and checks each one twice: through the message code
 * it posts into a Codes, and through the row it leaves in the contact or newfriend provider table.
 * The first test takes one friend through detail, mark name, blacklist on and off, then the user's
 * own nick and avatar; the avatar's uploaded bytes are read back from the file host. The second
 * test starts from a stranger, played by a second Smack connection whose collectors record every
 * presence and chat stanza it receives.
 */
package com.iflytek.im.taskLoader.task;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.iflytek.im.ImHarness.Codes;
import com.iflytek.im.R;
import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.core.IFlyChatManager;
import com.iflytek.im.core.bean.MessageBean;
import com.iflytek.im.service.CoreService;
import com.iflytek.im.utils.MyXMPPStringUtils;
import com.iflytek.im.vo.UserDetailVO;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import com.iflytek.im.ImHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static com.iflytek.im.ImHarness.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserTasksTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void close() throws Exception {
        ImHarness.closeAll();
    }

    /** UserDetailActivity's and SettingFragment's tasks: detail, mark name, blacklist on and off, nick, avatar. */
    @Test
    public void detailMarkNameBlacklistNickAvatar() throws Exception {
        ServiceController<CoreService> service = online(ME, ME_PASS);
        // Relationship values asserted in this file: 1 once the roster loads or a request is
        // accepted, 0 while blacklisted, 4 after the user's own request goes out, and 2 after a
        // delete.
        await(() -> "1".equals(query(APP + "contact", "relationship", "jid=?", FRIEND)));

        Codes detail = new Codes();
        submit(new LoadUserDetail(app, FRIEND, detail));
        // LoadUserDetail posts the UserDetailVO as obj under LOADOVER. The school check that
        // follows shows the same load also filled the contact row.
        assertEquals("李老师", ((UserDetailVO) detail.await(LoadUserDetail.LOADOVER).obj).getName());
        assertEquals("兰州第一中学", query(APP + "contact", "school", "jid=?", FRIEND));

        // UpdateMarkName takes no Codes, so its effect can only be seen by polling the contact
        // row.
        submit(new UpdateMarkName(app, FRIEND, "李组长"));
        await(() -> "李组长".equals(query(APP + "contact", "markname", "jid=?", FRIEND)));

        Codes black = new Codes();
        // Type 1 blacklists and type 2 lifts it. The row is read right after SETOK without
        // polling, so the test needs it written before that code is posted.
        submit(new SetBlackList(app, FRIEND, 1, black));
        black.await(SetBlackList.SETOK);
        assertEquals("0", query(APP + "contact", "relationship", "jid=?", FRIEND));
        Codes white = new Codes();
        submit(new SetBlackList(app, FRIEND, 2, white));
        white.await(SetBlackList.SETOK);
        assertEquals("1", query(APP + "contact", "relationship", "jid=?", FRIEND));

        UserDetailVO nick = new UserDetailVO();
        nick.setNick("小张");
        Codes setNick = new Codes();
        submit(new SetMyDetail(app, ME, nick, setNick));
        setNick.await(SetMyDetail.SET_NICK_OK);
        assertEquals("小张", query(APP + "contact", "nickname", "jid=?", ME));

        File avatar = new File(app.getFilesDir(), "avatar.png");
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4};
        Files.write(avatar.toPath(), png);
        Codes photo = new Codes();
        // UploadAvatar is called directly rather than submitted, and it reports under
        // SetMyDetail's SET_PHOTO_OK code.
        new UploadAvatar(app, ME, photo).upload(avatar.getPath());
        photo.await(SetMyDetail.SET_PHOTO_OK);
        // The photo column holds an id naming the uploaded file on the file host. Reading that
        // file back must return the same eight bytes, and loading the user's own detail must give
        // the same id.
        String id = query(APP + "contact", "photo", "jid=?", ME);
        try (InputStream in = new URL("http://files.example:21/" + id).openStream()) {
            assertArrayEquals(png, in.readAllBytes());
        }
        Codes mine = new Codes();
        submit(new LoadUserDetail(app, ME, mine));
        assertEquals(id, ((UserDetailVO) mine.await(LoadUserDetail.LOADOVER).obj).getPhoto());

        logout();
        service.destroy();
    }

    /**
     * A text to a stranger is refused (status 5 and the info line), and again when resent at once; SettingFragment's accept-requests
     * switch on, BlurFriendActivity's search (a hit and a miss) and add, the other side accepting (the "already friends" line goes
     * to it), UserDetailActivity's delete, then a request from the other side that NewFriendAdapter accepts.
     */
    @Test
    public void searchAddAcceptDelete() throws Exception {
        ServiceController<CoreService> service = online(ME, ME_PASS);
        XMPPTCPConnection other = peer(STRANGER, STRANGER_PASS);
        // Both collectors exist before any action, so no stanza to the other user is missed.
        // nextResult(5000) waits up to five seconds and returns null on timeout, which then fails
        // at the getType or getBody call.
        PacketCollector presences = other.createPacketCollector(new StanzaTypeFilter(Presence.class));
        PacketCollector chats = other.createPacketCollector(MessageTypeFilter.CHAT);
        String jid = STRANGER + "@xmpp.example";
        UserDetailVO accepting = new UserDetailVO();
        accepting.setAcceptAsk(0);
        Codes acceptAsk = new Codes();
        submit(new SetMyDetail(app, ME, accepting, acceptAsk));
        acceptAsk.await(SetMyDetail.SET_ACCEPT_ASK_OK);

        // The message goes to the full JID while the two are not friends. Rows are keyed by the
        // bare name, so the queries use STRANGER, and the info line is the row with mimetype -1.
        MessageBean early = MessageBean.buildSendTxt(jid, 1, "你好");
        IFlyChatManager.getInstanceFor(XMPPConnectionController.getInstance()).sendMessage(early);
        await(() -> "5".equals(query(CHAT, "status", "msgid=?", early.getMsgId())));
        await(() -> "请添加好友后发送信息".equals(query(CHAT, "content", "participantid=? and mimetype=-1", STRANGER)));
        // resent at once, as the row's status icon does: it goes out again and is refused again
        MessageBean.repairSendTxt(early);
        IFlyChatManager.getInstanceFor(XMPPConnectionController.getInstance()).sendMessage(early);
        // The resend raises the number of info lines from 1 to 2, while the message keeps its
        // msgid and status 5.
        await(() -> count(CHAT, "participantid=? and mimetype=-1", STRANGER) == 2);
        assertEquals("5", query(CHAT, "status", "msgid=?", early.getMsgId()));

        Codes search = new Codes();
        // The search term goes through escapeJid and then completeStandardJid, and the first hit
        // must be the stranger. The miss skips escapeJid, and a search with no hit is posted under
        // LOADNULL.
        submit(new BlurSearchContacts(app, MyXMPPStringUtils.completeStandardJid(MyXMPPStringUtils.escapeJid("wangxue")), search));
        List<?> found = (List<?>) search.await(BlurSearchContacts.LOADOVER).obj;
        assertEquals(STRANGER, ((UserDetailVO) found.get(0)).getUserName());
        Codes miss = new Codes();
        submit(new BlurSearchContacts(app, MyXMPPStringUtils.completeStandardJid("nobody"), miss));
        miss.await(BlurSearchContacts.LOADNULL);

        Codes add = new Codes();
        // true sends the user's own request; the later call with false accepts one from the other
        // side. Until the reply arrives, the row holds 4 and the other side gets a subscribe
        // presence.
        submit(new AddFriend(app, jid, true, add));
        add.await(AddFriend.SUCCESS);
        assertEquals("4", query(APP + "contact", "relationship", "jid=?", STRANGER));
        assertEquals(Presence.Type.subscribe, ((Presence) presences.nextResult(5000)).getType());
        other.sendStanza(subscription(Presence.Type.subscribed));
        assertEquals(Presence.Type.subscribed, ((Presence) presences.nextResult(5000)).getType()); // the accepter learns of it too
        await(() -> "1".equals(query(APP + "contact", "relationship", "jid=?", STRANGER)));
        // After the accept, the other side's chat collector must receive a message containing the
        // already_add_friend string.
        assertTrue(((org.jivesoftware.smack.packet.Message) chats.nextResult(5000)).getBody().contains(app.getString(R.string.already_add_friend)));

        // DelFriend takes no Codes either. The row turns to 2 and the other side gets an
        // unsubscribe presence.
        submit(new DelFriend(app, STRANGER));
        await(() -> "2".equals(query(APP + "contact", "relationship", "jid=?", STRANGER)));
        assertEquals(Presence.Type.unsubscribe, ((Presence) presences.nextResult(5000)).getType());

        // The receiver is registered before the subscribe is sent, so the remind broadcast cannot
        // arrive unheard.
        List<Intent> reminds = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new android.content.BroadcastReceiver() {
            public void onReceive(Context c, Intent i) { reminds.add(i); }
        }, new android.content.IntentFilter("com.iflytek.im.remind"));
        other.sendStanza(subscription(Presence.Type.subscribe));
        // The incoming request must leave a newfriend row whose remark starts with 我是, and a
        // remind broadcast whose extra_remind is remind_contact.
        await(() -> query(APP + "newfriend", "remark", "jid=? and remark like '我是%'", STRANGER) != null);
        await(() -> !reminds.isEmpty());
        assertEquals("remind_contact", reminds.get(0).getStringExtra("extra_remind"));
        Codes accept = new Codes();
        submit(new AddFriend(app, jid, false, accept));
        accept.await(AddFriend.SUCCESS);
        // Accepting turns the newfriend row to 1 and sends a subscribed presence to the other
        // side.
        assertEquals("1", query(APP + "newfriend", "relationship", "jid=?", STRANGER));
        assertEquals(Presence.Type.subscribed, ((Presence) presences.nextResult(5000)).getType());

        submit(new DelFriend(app, STRANGER));
        // The second delete's presence is waited for, up to five seconds, but not asserted.
        presences.nextResult(5000);
        other.disconnect();
        logout();
        service.destroy();
    }

    /**
     * Builds a presence of the given type addressed to the user's bare JID, for the other
     * connection to send.
     */
    private static Presence subscription(Presence.Type type) {
        Presence p = new Presence(type);
        p.setTo(ME + "@xmpp.example");
        return p;
    }
}
