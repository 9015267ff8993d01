/*
 * Base for chat controllers that hold the Smack connection only weakly. sendMessage asks the
 * subclass's getChat for a chat keyed by participant id and message type, then passes it to
 * onSendMessage. destroy just runs the onDestroy hook.
 */
package com.iflytek.im.core.api;

import com.iflytek.im.core.UnicLog;
import com.iflytek.im.core.bean.MessageBean;

import java.lang.ref.WeakReference;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.util.Objects;

public abstract class ChatControllerTemplate implements IChatController {

    private static final String TAG = ChatControllerTemplate.class.getSimpleName();

    /**
     * Weak, so this controller does not keep the connection alive; connection() may return null
     * once the connection is collected.
     */
    private final WeakReference<XMPPConnection> weakConnection;

    public ChatControllerTemplate(XMPPConnection connection) {
        Objects.requireNonNull(connection, "XMPPConnection must not be null");
        weakConnection = new WeakReference<XMPPConnection>(connection);
    }

    public final XMPPConnection connection() {
        return this.weakConnection.get();
    }

    public abstract IChat getChat(String participantId, int msgType);

    protected abstract void onSendMessage(IChat chat, MessageBean aMessageBean);

    @Override
    public void destroy() {
        onDestroy();
    }

    public void onDestroy() {
    }

    @Override
    public void sendMessage(MessageBean aMsg) {
        IChat ch = this.getChat(aMsg.getParticipantId(), aMsg.getMsgType());
        if (ch != null) {
            onSendMessage(ch, aMsg);
        } else {
            // A null chat drops the message after logging.
            UnicLog.i(TAG, "Cannot create chat.");
        }
    }
}
