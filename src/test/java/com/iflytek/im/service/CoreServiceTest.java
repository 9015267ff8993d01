/*
 * Follows one user's session through the core service against a live XMPP server. Login starts the
 * service, and the test builds it from the intent the app started. Then comes a round trip with
 * the friend: an outgoing text with its receipt, an incoming answer and a group message. The test
 * checks the chat tables, the session table and notification 1, which turns into the showmain
 * broadcast once two conversations wait. A second login with the same account must then raise the
 * kick-out broadcast.
 */
package com.iflytek.im.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.core.IFlyChatManager;
import com.iflytek.im.core.bean.MessageBean;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import com.iflytek.im.ImHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.iflytek.im.ImHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoreServiceTest {

    @After
    public void close() throws Exception {
        ImHarness.closeAll();
    }

    /**
     * Login starts the core service; it loads the roster into the contact table; a text sent as
     * ChatActivity sends it reaches the friend and its receipt marks it delivered; the friend's
     * answer lands in the chat and session tables and, with the app in the background, in a notification
     * that opens the chat, and once two conversations wait, sends the showmain broadcast; a second
     * login of the same user elsewhere sends the kick-out broadcast.
     */
    @Test
    public void rosterChatReceiptAndNotification() throws Exception {
        login(ME, ME_PASS);
        Context app = RuntimeEnvironment.getApplication();
        // The test takes the service intent that login started and builds the service from it, so
        // the service runs exactly as launched.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<CoreService> service = Robolectric.buildService(CoreService.class, started).create().startCommand(0, 0);
        // Relationship 1 marks the friend from the roster, and 5 marks my own entry.
        await(() -> "1".equals(query(APP + "contact", "relationship", "jid=?", FRIEND)));
        await(() -> "5".equals(query(APP + "contact", "relationship", "jid=?", ME)));

        XMPPTCPConnection peer = peer(FRIEND, FRIEND_PASS);
        // The collector must exist before the send, or the message could be missed.
        PacketCollector inbox = peer.createPacketCollector(MessageTypeFilter.CHAT);
        MessageBean hi = MessageBean.buildSendTxt(FRIEND + "@xmpp.example", 1, "你好");
        IFlyChatManager.getInstanceFor(XMPPConnectionController.getInstance()).sendMessage(hi);
        Message got = inbox.nextResult(10000);
        // The outgoing stanza id is the bean's msgId, which later lets the chat row be found by
        // it.
        assertEquals(hi.getMsgId(), got.getStanzaId());
        assertTrue(got.getBody().contains("\"content\":\"你好\""));
        // The status reaches 3 only once the friend's receipt comes back.
        await(() -> "3".equals(query(CHAT, "status", "msgid=?", hi.getMsgId())));

        // With no running processes listed, the app counts as being in the background, so the
        // answer raises a notification.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList());
        Message answer = new Message(ME + "@xmpp.example", Message.Type.chat);
        answer.setBody("{\"mimeType\":0,\"content\":\"在的\"}");
        peer.sendStanza(answer);
        // A received chat message is stored with status 1.
        await(() -> "1".equals(query(CHAT, "status", "msgid=?", answer.getStanzaId())));
        assertEquals("在的", query(CHAT, "content", "msgid=?", answer.getStanzaId()));
        await(() -> "在的".equals(query(APP + "session", "content", "_participantid=?", FRIEND)));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification n = notifications.getNotification(1);
        assertTrue(String.valueOf(n.tickerText).endsWith("在的"));

        // A group message makes a second waiting conversation.
        Message inGroup = new Message("room100@conference", Message.Type.groupchat);
        inGroup.setBody("{\"mimeType\":0,\"content\":\"开会\"}");
        peer.sendStanza(inGroup);
        await(() -> query(GROUP_CHAT, "msgid", "msgid=?", inGroup.getStanzaId()) != null);
        // With two conversations waiting, notification 1's content intent changes from opening the
        // chat to a broadcast.
        await(() -> shadowOf(notifications.getNotification(1).contentIntent).isBroadcast());
        assertEquals("com.iflytek.im.showmain", shadowOf(notifications.getNotification(1).contentIntent).getSavedIntent().getAction());

        List<Intent> kicked = new ArrayList<>();
        // Kick-out is a local broadcast, so the receiver is registered with LocalBroadcastManager.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) { kicked.add(i); }
        }, new IntentFilter("com.iflytek.im.kickout"));
        // A second connection logging in as me makes the server drop the service's session, which
        // triggers the kick-out broadcast.
        XMPPTCPConnection second = peer(ME, ME_PASS);
        await(() -> !kicked.isEmpty());

        second.disconnect();
        peer.disconnect();
        logout();
        service.destroy();
    }
}
