/*
 * Sends an image, a voice clip and a file from me to the friend, each a 3000-byte file, and proves
 * the friend can fetch identical bytes from the file server. The key each message carries in its
 * content field is reused for a file message the friend sends back. That file is downloaded on top
 * of a local file that already holds its first 1000 bytes, and the full file must come out byte
 * for byte.
 */
package com.iflytek.im.core.staff;

import android.os.Environment;

import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.core.IFlyChatManager;
import com.iflytek.im.core.bean.MessageBean;
import com.iflytek.im.core.db.ChatHelper;
import com.iflytek.im.service.CoreService;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import com.iflytek.im.ImHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.iflytek.im.ImHarness.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NonTextControllerTest {

    @After
    public void close() throws Exception {
        ImHarness.closeAll();
    }

    /**
     * Image, voice and file go up to the file server and out as messages the friend can fetch the
     * same bytes from; a file the friend sends back is downloaded, resuming after the part already on disk.
     */
    @Test
    public void uploadSendAndResumedDownload() throws Exception {
        ServiceController<CoreService> service = online(ME, ME_PASS);
        XMPPTCPConnection peer = peer(FRIEND, FRIEND_PASS);
        // The collector is created before anything is sent, so no chat message to the friend is
        // missed.
        PacketCollector inbox = peer.createPacketCollector(MessageTypeFilter.CHAT);
        IFlyChatManager chat = IFlyChatManager.getInstanceFor(XMPPConnectionController.getInstance());
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        byte[] bytes = new byte[3000];
        // A repeating byte pattern, i * 7 cut to a byte; for example i = 37 gives 259, stored as
        // 3.
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 7);
        String to = FRIEND + "@xmpp.example";
        String md5 = null;
        // Rounds 1, 2 and 3 build an image, a voice clip lasting 7 seconds and a file; the body's
        // mimeType must match the round.
        for (int mime = 1; mime <= 3; mime++) {
            // Changing the first byte each round makes the three uploads differ in content.
            bytes[0] = (byte) mime;
            File f = new File(dir, "本地" + mime + ".dat");
            Files.write(f.toPath(), bytes);
            MessageBean bean = mime == 1 ? MessageBean.buildSendNon(to, 1, f.getPath(), 1)
                    : mime == 2 ? MessageBean.buildSendVoice(to, 1, f.getPath(), 7) : MessageBean.buildSendFile(to, 1, f.getPath());
            chat.sendMessage(bean);
            // Waits up to 15 seconds for the upload and the message.
            Message got = inbox.nextResult(15000);
            JSONObject body = new JSONObject(got.getBody());
            assertEquals(mime, body.getInt("mimeType"));
            assertEquals(3000, body.getLong("fileSize"));
            if (mime == 2) assertEquals(7, body.getInt("seconds"));
            if (mime == 3) assertEquals("本地3.dat", body.getString("fileName"));
            // The content field is the key the file server serves the bytes under; after the loop
            // it holds the file round's key.
            md5 = body.getString("content");
            try (InputStream in = new URL("http://files.example:21/" + md5).openStream()) {
                assertArrayEquals(bytes, in.readAllBytes());
            }
            // Status 3 is the value a sent message reaches once its receipt has arrived.
            await(() -> "3".equals(query(CHAT, "status", "msgid=?", bean.getMsgId())));
        }

        Message back = new Message(ME + "@xmpp.example", Message.Type.chat);
        // The reply points at the third upload, so the received message's extra must be its file
        // name, 本地3.dat.
        back.setBody("{\"mimeType\":3,\"content\":\"" + md5 + "\"}");
        peer.sendStanza(back);
        await(() -> query(CHAT, "msgid", "msgid=?", back.getStanzaId()) != null);
        MessageBean received = ChatHelper.getInstance().loadChatMsg(back.getStanzaId());
        assertEquals("本地3.dat", received.getExtra());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File local = new File(dir, "下载.dat");
        // The local file starts with the first 1000 bytes, so a correct resume appends only the
        // remaining 2000.
        Files.write(local.toPath(), Arrays.copyOf(bytes, 1000));
        // The description names the local file the download writes into.
        received.setDescription(local.getPath());
        AtomicBoolean done = new AtomicBoolean();
        // onFailed sets nothing, so a failed download leaves the flag false and the wait below
        // never passes.
        chat.downloadNonText(MessageBean.newInstance(received), new NonTextController.OnTransferListener() {
            public void onSuccess(TransferItem item) { done.set(true); }
            public void onFailed(TransferItem item) { }
        });
        await(done::get);
        assertArrayEquals(bytes, Files.readAllBytes(local.toPath()));

        peer.disconnect();
        logout();
        service.destroy();
    }
}
