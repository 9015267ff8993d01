package com.iflytek.im.taskLoader.task;

import android.os.Message;

import com.iflytek.im.ImHarness.Codes;
import com.iflytek.im.core.bean.MessageBean;
import com.iflytek.im.core.db.ChatHelper;
import com.iflytek.im.service.CoreService;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import com.iflytek.im.ImHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import static com.iflytek.im.ImHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @After
    public void close() throws Exception {
        ImHarness.closeAll();
    }

    /**
     * Messages sent while the user was away arrive as the newest one with a count of older ones;
     * ChatActivity's LoadOffline fetches those and sends the read receipt (unread count cleared);
     * LoadHistory on an empty chat brings the conversation back from the server.
     */
    @Test
    public void offlineThenHistory() throws Exception {
        servers();
        XMPPTCPConnection friend = peer(FRIEND, FRIEND_PASS);
        for (String text : new String[]{"离线一", "离线二", "离线三"}) {
            org.jivesoftware.smack.packet.Message m = new org.jivesoftware.smack.packet.Message(ME + "@xmpp.example",
                    org.jivesoftware.smack.packet.Message.Type.chat);
            m.setBody("{\"mimeType\":0,\"content\":\"" + text + "\"}");
            friend.sendStanza(m);
        }
        ServiceController<CoreService> service = online(ME, ME_PASS);
        await(() -> "2".equals(query(CHAT, "offline", "content=?", "离线三")));
        assertEquals(null, query(CHAT, "content", "content=?", "离线一"));
        await(() -> Integer.parseInt(String.valueOf(query(APP + "session", "unread", "_participantid=?", FRIEND)).replace("null", "0")) >= 3);

        Codes opened = new Codes();
        List<MessageBean> shown = ChatHelper.getInstance().loadRecentMessage(FRIEND, 20, 1);
        submit(new LoadOffline(FRIEND, 1, shown, opened));
        assertEquals(3, texts(opened.await(LoadOffline.RELOAD)).size());
        await(() -> "0".equals(query(APP + "session", "unread", "_participantid=?", FRIEND)));

        ChatHelper.getInstance().clearChatMsg(FRIEND);
        Codes history = new Codes();
        submit(new LoadHistory(FRIEND, 1, 0, history));
        List<String> back = texts(history.await(LoadHistory.APPEND));
        assertEquals("离线三", back.get(back.size() - 1));
        assertTrue(back.containsAll(List.of("离线一", "离线二")));

        friend.disconnect();
        logout();
        service.destroy();
    }

    @SuppressWarnings("unchecked")
    private static List<String> texts(Message posted) {
        List<String> out = new ArrayList<>();
        for (MessageBean b : (List<MessageBean>) posted.obj) if (b.getContent() != null && b.getContent().startsWith("离线")) out.add(b.getContent());
        return out;
    }
}
