/*
 * Group chat counterpart of TextChatAdapter that wraps no Smack Chat. Outgoing stanzas are sent of
 * type groupchat, addressed to the participant id, straight through the controller's connection.
 * Each instance generates one random thread id and stamps it on both outgoing and incoming
 * messages, so everything passing through one object shares that thread. Incoming messages must be
 * handed to deliverMessage by the caller. It parses the JSON body, builds a MessageBean that also
 * carries the sender id, fires the controller's listeners and writes the bean to the database.
 */
package com.iflytek.im.core.adaptee;

import com.google.gson.Gson;
import com.iflytek.im.core.UnicLog;
import com.iflytek.im.core.api.IChat;
import com.iflytek.im.core.bean.MessageBean;
import com.iflytek.im.core.staff.TextController;
import com.iflytek.im.core.util.IFlyXMPPStringUtils;
import com.iflytek.im.core.vo.MessageBodyVo;

import java.util.UUID;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jxmpp.util.XmppStringUtils;

/**
 * 多人聊天Adapter
 */
public class TextMultiChat implements IChat {

    private final static String TAG = TextMultiChat.class.getSimpleName();
    private String mParticipant;
    private TextController mController;
    /**
     * Fixed for the life of the instance: a new random UUID is created once in the constructor.
     */
    private String mThreadId;

    public TextMultiChat(TextController controller, String participantId) {
        mController = controller;
        mParticipant = participantId;
        mThreadId = UUID.randomUUID().toString();
    }

    @Override
    public void sendMessge(Message msg) throws SmackException.NotConnectedException {
        msg.addExtension(new DeliveryReceiptRequest());
        msg.setType(Message.Type.groupchat);
        msg.setTo(mParticipant);
        msg.setThread(mThreadId);
        // If there is no controller or connection, the message is silently not sent and no
        // exception is raised.
        if (mController != null && mController.connection() != null) {
            mController.connection().sendStanza(msg);
        }
    }

    @Override
    public void deliverMessage(Message message) {
        if (message != null) {
            // Overwrites whatever thread the incoming message carried with this instance's thread
            // id.
            message.setThread(mThreadId);
            // The bare JID of the from address is stored as the participant, while the sender
            // comes from IFlyXMPPStringUtils.parseSender on the same address.
            String participantId = XmppStringUtils.parseBareJid(message.getFrom());
            String sender = IFlyXMPPStringUtils.parseSender(message.getFrom());
            String msgText = message.getBody();

            MessageBodyVo msgBody = new Gson().fromJson(msgText, MessageBodyVo.class);
            int mimeType = msgBody.getMimeType();

            MessageBean bean = null;
            // Only types 0 to 3 are handled. Unlike the one-to-one adapter, type -1 leaves bean
            // null and the message is dropped. Each case passes 2 as the third constructor
            // argument where the one-to-one adapter passes 1, and also sets the sender id.
            switch (mimeType) {
                case 0:
                    bean = new MessageBean(message.getStanzaId(), mimeType,
                            2, msgBody.getContent(),
                            participantId, 1, msgBody.getTime());
                    bean.setSenderId(sender);
                    bean.setUnReadCount(msgBody.getUnreadSize());
                    bean.setOfflineCount(msgBody.getOfflineSize());
                    break;

                case 1:
                    bean = new MessageBean(message.getStanzaId(), mimeType,
                            2, msgBody.getContent(), participantId,
                            1, msgBody.getTime());
                    bean.setUnReadCount(msgBody.getUnreadSize());
                    bean.setSenderId(sender);
                    bean.setOfflineCount(msgBody.getOfflineSize());
                    break;
                case 2:
                    bean = new MessageBean(message.getStanzaId(), mimeType,
                            2, msgBody.getContent(), participantId,
                            1, msgBody.getTime());
                    bean.setUnReadCount(msgBody.getUnreadSize());
                    bean.setOfflineCount(msgBody.getOfflineSize());
                    bean.setExtra(msgBody.getSeconds() + "");
                    bean.setSenderId(sender);
                    bean.setFileLength(msgBody.getFileSize());
                    break;

                case 3:
                    bean = new MessageBean(message.getStanzaId(), mimeType,
                            2, msgBody.getContent(), participantId,
                            1, msgBody.getTime());
                    bean.setUnReadCount(msgBody.getUnreadSize());
                    bean.setOfflineCount(msgBody.getOfflineSize());
                    bean.setExtra(msgBody.getFileName());
                    bean.setSenderId(sender);
                    bean.setFileLength(msgBody.getFileSize());
                    break;
            }

            // Listeners fire before the database write, matching the one-to-one adapter's order.
            if (mController != null && bean != null) {
                mController.fireMessageProcess(bean);
                mController.writeMessageToDB(bean);
            }
        } else {
            UnicLog.w(TAG, "Receive msg is null.");
        }
    }

    /**
     * Nothing was registered by this class, so there is nothing to undo. The controller reference
     * is kept.
     */
    @Override
    public void release() {

    }
}
