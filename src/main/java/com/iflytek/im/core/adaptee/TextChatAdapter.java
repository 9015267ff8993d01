/*
 * Wraps one Smack one-to-one Chat. Outgoing messages get a delivery receipt request and the chat
 * type before they are sent through that Chat. Incoming messages arrive through processMessage
 * because the constructor registers this adapter as the Chat's listener. Each incoming body is
 * parsed as JSON into a MessageBodyVo and turned into a MessageBean by mime type, then passed to
 * the controller's listeners and written to the database. release unregisters the adapter, closes
 * the Chat and drops both references.
 */
package com.iflytek.im.core.adaptee;

import com.google.gson.Gson;
import com.iflytek.im.core.UnicLog;
import com.iflytek.im.core.api.IChat;
import com.iflytek.im.core.bean.MessageBean;
import com.iflytek.im.core.staff.TextController;
import com.iflytek.im.core.vo.MessageBodyVo;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jxmpp.util.XmppStringUtils;

/**
 * 文本消息，1对1聊天
 */
public class TextChatAdapter implements IChat, ChatMessageListener {

    private final static String TAG = TextChatAdapter.class.getSimpleName();
    private Chat mAdaptee = null;
    private TextController mController;

    /**
     * 构造方法，绑定
     *
     * @param smackChat
     */
    public TextChatAdapter(TextController controller, Chat smackChat) {
        mController = controller;
        mAdaptee = smackChat;
        // From here on, every message on this Chat reaches processMessage.
        mAdaptee.addMessageListener(this);
    }

    /**
     * Empty: incoming one-to-one messages arrive through processMessage instead.
     */
    @Override
    public void deliverMessage(Message msg) {

    }

    @Override
    public void sendMessge(Message msg) throws SmackException.NotConnectedException {
        UnicLog.i(TAG, "发送消息：" + (msg != null ? msg.toXML() : "nil"));
        // Asks the receiving client to return a delivery receipt for this message.
        msg.addExtension(new DeliveryReceiptRequest());
        msg.setType(Message.Type.chat);
        mAdaptee.sendMessage(msg);
    }

    @Override
    public void release() {
        // Calling release a second time does nothing more, because mAdaptee is already null.
        if (mAdaptee != null) {
            mAdaptee.removeMessageListener(this);
            mAdaptee.close();
        }
        mAdaptee = null;
        mController = null;
    }

    @Override
    public void processMessage(Chat chat, Message message) {

        if (message != null) {
            // Strips the resource from the sender address, so "a@host/phone" becomes "a@host".
            String participantId = XmppStringUtils.parseBareJid(message.getFrom());
            String msgText = message.getBody();
            // The message body is expected to be JSON matching MessageBodyVo.
            MessageBodyVo msgBody = new Gson().fromJson(msgText, MessageBodyVo.class);
            int mimeType = msgBody.getMimeType();

            MessageBean bean = null;
            // Types -1, 0 and 1 copy only the common fields. Type 2 also stores getSeconds() as
            // text in extra along with the file length. Type 3 stores the file name in extra along
            // with the file length. Any other type leaves bean null, so the message is only
            // logged.
            switch (mimeType) {
                case 0:
                case 1:
                    bean = new MessageBean(message.getStanzaId(), mimeType,
                            1, msgBody.getContent(), participantId,
                            1, msgBody.getTime());
                    bean.setUnReadCount(msgBody.getUnreadSize());
                    bean.setOfflineCount(msgBody.getOfflineSize());
                    break;

                case 2:
                    bean = new MessageBean(message.getStanzaId(), mimeType,
                            1, msgBody.getContent(), participantId,
                            1, msgBody.getTime());
                    bean.setUnReadCount(msgBody.getUnreadSize());
                    bean.setOfflineCount(msgBody.getOfflineSize());
                    bean.setExtra(msgBody.getSeconds() + "");
                    bean.setFileLength(msgBody.getFileSize());
                    break;
                case 3:
                    bean = new MessageBean(message.getStanzaId(), mimeType,
                            1, msgBody.getContent(), participantId,
                            1, msgBody.getTime());
                    bean.setUnReadCount(msgBody.getUnreadSize());
                    bean.setOfflineCount(msgBody.getOfflineSize());
                    bean.setExtra(msgBody.getFileName());
                    bean.setFileLength(msgBody.getFileSize());
                    break;
                case -1:
                    bean = new MessageBean(message.getStanzaId(), mimeType,
                            1, msgBody.getContent(), participantId,
                            1, msgBody.getTime());
                    bean.setUnReadCount(msgBody.getUnreadSize());
                    bean.setOfflineCount(msgBody.getOfflineSize());
                    break;
            }

            UnicLog.i(TAG, "Controller:" + mController + "&Bean:" + bean);
            // Listeners are notified before the database write. After release, mController is
            // null, so messages are dropped.
            if (mController != null && bean != null) {
                mController.fireMessageProcess(bean);
                mController.writeMessageToDB(bean);
            }
        } else {
            UnicLog.w(TAG, "Receive msg is null.");
        }
    }
}
