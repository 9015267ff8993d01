/*
 * Manages XMPP text chats over one connection: it keeps one-to-one and group chat wrappers keyed
 * by participant JID, stores outgoing messages, and retries them until a delivery receipt arrives.
 * A send writes the message to the database and queues it in mSendSmackMessages. A single daemon
 * ResendThread, started on the first send, transmits due entries and counts down their retries.
 * The receipt listener records acknowledged ids in mACKPacketIds, which the resend thread drains
 * before each pass, and updates stored status. Two timeouts with no receipt or reconnection in
 * between report a connection error, and registered listeners get status, receipt and rejection
 * events.
 */
package com.iflytek.im.core.staff;

import android.text.TextUtils;

import com.iflytek.im.core.IFlyXMPPConnection;
import com.iflytek.im.core.UnicLog;
import com.iflytek.im.core.adaptee.TextChatAdapter;
import com.iflytek.im.core.adaptee.TextMultiChat;
import com.iflytek.im.core.api.ChatControllerTemplate;
import com.iflytek.im.core.api.IChat;
import com.iflytek.im.core.bean.MessageBean;
import com.iflytek.im.core.db.ChatHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.filter.FlexibleStanzaTypeFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;
import org.jxmpp.util.XmppStringUtils;

public class TextController extends ChatControllerTemplate {
    private static final String TAG = TextController.class.getSimpleName();
    // 消息重发时间间隔(毫秒)
    private static final int      RESEND_TIME_INTERVAL = 3 * 1000;
    /**
     * One-to-one chat wrappers keyed by participant JID; concurrent maps because the resend thread
     * and Smack listener threads read them while callers add entries.
     */
    private              Map<String, IChat> mSoloJidChats          = new ConcurrentHashMap<>();
    private              Map<String, IChat> mGroupJidChats         = new ConcurrentHashMap<>();
    private              ChatManager        mAdaptee               = null;
    private              ResendThread       mResendThread;
    /**
     * Copy-on-write, so listeners may be added or removed while a fire method iterates the set on
     * another thread.
     */
    private final        Set<TextMessageListener> mTextMessageListener = new CopyOnWriteArraySet<>();
    // 待重发消息队列
    private Map<String, ResendMsg> mSendSmackMessages = Collections.synchronizedMap(new HashMap<String, ResendMsg>());
    // 已标记为ACK的消息封包ID,用于控制重发队列中需要移除的消息队列，这些消息被转存为中间变量,以避免
    // 在重发队列中执行循环时对队列进行操作
    private List<String> mACKPacketIds = new ArrayList<>();

    // 重发线程是否启动
    private volatile boolean resendStarted = false;

    // 多方会话的消息过滤器
    private final StanzaFilter packetFilter = new OrFilter(MessageTypeFilter.GROUPCHAT,
            new FlexibleStanzaTypeFilter<Message>() {
                @Override
                protected boolean acceptSpecific(Message message) {
                    // Both branches of the OrFilter accept only groupchat-type messages, so
                    // mGroupStanzaListener sees exactly those.
                    return message.getType() == Message.Type.groupchat;
                }
            });

    // 消息超时的累计次数，达到2次时通过网络连接类(IFlyXMPPConnection)的notifyConnectionErr方法通知重连，
    // 收到收条或重连成功时归零
    private AtomicInteger mTimeoutTimes = new AtomicInteger(0);

    /**
     * 构造函数
     *
     * @param connection 链接
     */
    public TextController(XMPPConnection connection) {
        // Every listener registered below is removed again in onDestroy; the resend thread is not
        // started here but lazily on the first send.
        super(connection);
        DeliveryReceiptManager.getInstanceFor(connection).addReceiptReceivedListener(mACKListener);
        connection.addConnectionListener(mConnectionListener);
        mAdaptee = ChatManager.getInstanceFor(connection);
        mAdaptee.addChatListener(mChatManagerListener);
        // Registered as a synchronous stanza listener, and it only receives stanzas that
        // packetFilter passes.
        connection.addSyncStanzaListener(mGroupStanzaListener, packetFilter);
        resendStarted = false;
        UnicLog.mine();
    }

    /**
     * 注册消息监听
     */
    public void addTextMessageListener(TextMessageListener listener) {
        // A null listener is ignored; the set drops duplicates, so a listener registered twice
        // still gets each event once.
        if (listener != null) {
            mTextMessageListener.add(listener);
        }
    }

    /**
     * 移除消息监听
     */
    public void removeTextMessageListener(TextMessageListener listener) {
        if (listener != null) {
            mTextMessageListener.remove(listener);
        }
    }

    @Override
    public void onDestroy() {
        // over() sets the thread's done flag, interrupts it and clears resendStarted, so a later
        // send may start a new thread.
        if (mResendThread != null) {
            mResendThread.over();
        }
        // 清空待重发消息列表
        synchronized (mSendSmackMessages) {
            mSendSmackMessages.clear();
            // notifyAll wakes a resend thread blocked in wait so it re-checks isDone and exits its
            // loop.
            mSendSmackMessages.notifyAll();
        }
        synchronized (mACKPacketIds) {
            mACKPacketIds.clear();
        }
        mTextMessageListener.clear();
        if (mAdaptee != null) {
            mAdaptee.removeChatListener(mChatManagerListener);
        }
        if (connection() != null) {
            DeliveryReceiptManager.getInstanceFor(connection()).removeReceiptReceivedListener(mACKListener);
            connection().removeSyncStanzaListener(mGroupStanzaListener);
            connection().removeConnectionListener(mConnectionListener);
        }
        // Each wrapper is released before both maps are emptied, so matchChat finds nothing
        // afterwards.
        for (IChat chat : mSoloJidChats.values()) {
            chat.release();
        }
        for (IChat chat : mGroupJidChats.values()) {
            chat.release();
        }
        mSoloJidChats.clear();
        mGroupJidChats.clear();
        UnicLog.mine();
    }

    public void fireMessageProcess(MessageBean msgBean) {
        // Listeners run on the caller's thread in set order; an exception from one stops delivery
        // to the rest and propagates to the caller.
        for (TextMessageListener listener : mTextMessageListener) {
            listener.onProcessMessage(msgBean);
        }
    }

    private void fireMessageACK(String msgId, String fromJid, long ackTime) {
        for (TextMessageListener listener : mTextMessageListener) {
            listener.onMessageACK(msgId, fromJid, ackTime);
        }
    }

    public void fireMessageRefresh(String fromJid) {
        for (TextMessageListener listener : mTextMessageListener) {
            listener.onMessageRefresh(fromJid);
        }
    }

    public void fireSendStatusChange(String msgId, String fromJid, int status) {
        for (TextMessageListener listener : mTextMessageListener) {
            listener.onMessageStatusChange(msgId, fromJid, status);
        }
    }
    private void fireMessageRejected(String msgId,MessageBean msgBean) {
        for (TextMessageListener listener : mTextMessageListener) {
            listener.onMessageReject(msgId,msgBean);
        }
    }

    /**
     * 当消息会话一开始，则启动消息重发机制线程
     */
    @Override
    protected void onSendMessage(IChat chat, MessageBean aMsg) {
        // 此处向数据库写入消息记录则会不需要在自设业务类中做数据库写入。
        writeMessageToDB(aMsg);
        // The message is saved first and then queued under its message id; the actual transmission
        // happens in the resend thread, not here.
        sendInternal(aMsg.getMsgId(), aMsg.getParticipantId(), aMsg.getSmackMessage());
    }

    /**
     * Queues a stanza without transmitting it; resendSmackMessage is the only place in this class
     * that calls sendMessge. The key must equal the id a receipt echoes back, because mACKListener
     * matches receipts against these keys.
     */
    void sendInternal(String stanzaId, String participantId, Message smackMessage) {
        startResendThreadIfNeed();
        ResendMsg resendMsg = ResendMsg.obtain();
        resendMsg.participantId = participantId;
        resendMsg.smackMessage = smackMessage;
        // put replaces any entry pending under the same id, so a repeat send restarts with the
        // retry state that obtain() gives.
        mSendSmackMessages.put(stanzaId, resendMsg);
        // A receipt of an earlier send of this id must not remove the new entry.
        synchronized (mACKPacketIds) {
            mACKPacketIds.remove(stanzaId);
        }
        synchronized (mSendSmackMessages) {
            // Wakes the resend thread from either of its waits so the new entry is handled without
            // waiting out the rest of a three-second period.
            mSendSmackMessages.notifyAll();
        }
    }

    /**
     * Synchronized so two concurrent first sends start only one thread; a new daemon thread starts
     * only when resendStarted is false and no live thread is held.
     */
    private synchronized void startResendThreadIfNeed() {
        if (!resendStarted && (mResendThread == null || !mResendThread.isAlive())) {
            mResendThread = new ResendThread();
            // Putting the thread id in the name tells successive resend threads apart in logs.
            mResendThread.setName("TextMessage_Resender_" + mResendThread.getId());
            // As a daemon, a non-empty queue does not keep the process's JVM running.
            mResendThread.setDaemon(true);
            mResendThread.start();
            resendStarted = true;
        }
    }

    /**
     * 通过参与者ID获取对应的聊天实例 此方法待优化，现有方式需确认创建的聊天类属于单聊还是多人群聊
     *
     * @param aParticipantId 参与者ID
     * @return 聊天实例
     */
    public IChat matchChat(String aParticipantId) {
        IChat chat;
        if (TextUtils.isEmpty(aParticipantId)) {
            chat = null;
        } else if (aParticipantId.contains("@conference")) {
            chat = mGroupJidChats.get(aParticipantId);
        } else {
            chat = mSoloJidChats.get(aParticipantId);
        }
        return chat;
    }

    /**
     * 根据参与者JID创建会话Chat实例并保存
     */
    private IChat createChatAndStore(String aParticipantId) {
        IChat chat = null;
        if (!TextUtils.isEmpty(aParticipantId)) {
            // Strips the resource, so "alice@host/phone" becomes "alice@host", and that bare JID
            // is used as the map key.
            aParticipantId = XmppStringUtils.parseBareJid(aParticipantId);
            org.jivesoftware.smack.chat.Chat adapteeChat = mAdaptee.createChat(aParticipantId);
            if (adapteeChat != null) {
                chat = new TextChatAdapter(this, adapteeChat);
                mSoloJidChats.put(aParticipantId, chat);
            } else {
                // When createChat returns null, nothing is stored and null is returned.
                UnicLog.w(TAG, "MYSELF CreateChat FAILED!");
            }
        }
        return chat;
    }

    @Override
    public IChat getChat(String aParticipantId, int aMsgType) {
        IChat chat;
        // Type 2 selects a group chat, created and stored on first use; any other type selects a
        // one-to-one chat.
        if (aMsgType == 2) {
            chat = mGroupJidChats.get(aParticipantId);
            if (chat == null) {
                chat = new TextMultiChat(this, aParticipantId);
                mGroupJidChats.put(aParticipantId, chat);
            }
        } else {
            chat = mSoloJidChats.get(aParticipantId);
            if (chat == null) {
                // Smack 4.1 keeps its chat lookup by user private: chats the peer opened reach
                // mSoloJidChats through chatCreated, so a new chat is made here.
                org.jivesoftware.smack.chat.Chat adapteeChat = null;
                if (adapteeChat == null) {
                    chat = createChatAndStore(aParticipantId);
                } else {
                    UnicLog.i(TAG, "CreateChat3 participantId: " + aParticipantId);
                    chat = new TextChatAdapter(this, adapteeChat);
                    mSoloJidChats.put(aParticipantId, chat);
                }
            }
        }
        return chat;
    }

    /**
     * 接收并处理群消息
     */
    private StanzaListener mGroupStanzaListener = new StanzaListener() {

        @Override
        public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
            // The cast holds because packetFilter only passes Message stanzas.
            Message message = (Message) packet;
            String participantId = XmppStringUtils.parseBareJid(message.getFrom());
            if (participantId != null) {
                // Each incoming group message builds a new TextMultiChat and stores it under the
                // room's bare JID, replacing any earlier wrapper, then hands the message to it.
                IChat chat = new TextMultiChat(TextController.this, participantId);
                mGroupJidChats.put(participantId, chat);
                if (chat != null) {
                    chat.deliverMessage(message);
                }
            }
        }
    };

    /**
     * 消息收条监听器
     */
    private ReceiptReceivedListener mACKListener = new ReceiptReceivedListener() {
        @Override
        public void onReceiptReceived(final String fromJid, final String toJid, final String receiptId,
                                      final Stanza receipt) {
            // Only receipts for ids still queued are handled; a receipt arriving after the id has
            // been removed from the queue is ignored.
            if (mSendSmackMessages.keySet().contains(receiptId)) {

                ResendMsg sentMsg = mSendSmackMessages.get(receiptId);
                // The receipt's own timestamp becomes the acknowledgement time that is reported
                // and stored.
                DeliveryReceipt ack = DeliveryReceipt.from((Message)receipt);
                long ackTime = ack.getTimeStamp();

                // A rejected receipt saves an info message into the conversation, reports it
                // through onMessageReject and sets the stored status to 5. Type 2 goes with
                // "@conference" ids and 1 with the rest, as in every status update here.
                if(ack.isReject()){
                    if (sentMsg.participantId.contains("@conference")) {
                        MessageBean info = MessageBean.buildInfoMsg(sentMsg.participantId, "已退出该群", ackTime, 2);
                        fireMessageRejected(sentMsg.stanzaId(),info);
                        ChatHelper.getInstance().updateStatusTimeStamp(receiptId, sentMsg.participantId, 5, ackTime, 2);
                        ChatHelper.getInstance().saveChatMsg(info);
                    } else {
                        MessageBean info = MessageBean.buildInfoMsg(sentMsg.participantId, "请添加好友后发送信息", ackTime, 1);
                        fireMessageRejected(sentMsg.stanzaId(), info);
                        ChatHelper.getInstance().updateStatusTimeStamp(receiptId, sentMsg.participantId, 5, ackTime, 1);
                        ChatHelper.getInstance().saveChatMsg(info);
                    }
                }else {
                    // An accepted receipt fires onMessageACK, and the stored status becomes 3.
                    fireMessageACK(sentMsg.stanzaId(), sentMsg.participantId, ackTime);
                    if (sentMsg.participantId.contains("@conference")) {
                        ChatHelper.getInstance().updateStatusTimeStamp(receiptId, sentMsg.participantId, 3, ackTime, 2);
                    } else {
                        ChatHelper.getInstance().updateStatusTimeStamp(receiptId, sentMsg.participantId, 3, ackTime, 1);
                    }
                }
                // 记录已ACK的消息ID，由重发线程从队列中移除
                synchronized (mACKPacketIds) {
                    // The entry stays in mSendSmackMessages until the resend thread drains this
                    // list, so a retry already due before then may still go out.
                    mACKPacketIds.add(receiptId);
                    UnicLog.i(TAG, "PacketId: " + receiptId + ". Size: " + mACKPacketIds.size());
                }
                // 每次收到收条则超时次数归为0
                mTimeoutTimes.set(0);
            }
        }
    };

    private ChatManagerListener mChatManagerListener = new ChatManagerListener() {
        @Override
        public void chatCreated(final org.jivesoftware.smack.chat.Chat aChat, final boolean aLocal) {
            //将智能流聊天实例转出到自设聊天实例中
            UnicLog.i(TAG, "createdLocally: " + aLocal);
            // 若是自己创建的会话，则无需处理放在消息转出中处理
            if (!aLocal) {
                // Only chats opened by the peer are wrapped here, keyed by bare JID. An existing
                // wrapper for that JID is kept, so a chat already made through getChat is not
                // replaced.
                String participantId = XmppStringUtils.parseBareJid(aChat.getParticipant());
                IChat chat = mSoloJidChats.get(participantId);
                if (chat == null) {
                    UnicLog.i(TAG, "CreateChat2 participantId: " + aChat.getParticipant());
                    chat = new TextChatAdapter(TextController.this, aChat);
                    mSoloJidChats.put(participantId, chat);
                }
            }
        }
    };

    // 重连成功后超时次数归零，并唤醒重发线程
    private ConnectionListener mConnectionListener = new ConnectionListener() {

        // Only reconnectionSuccessful acts; the other callbacks are empty.
        @Override
        public void connected(XMPPConnection connection) {
        }

        @Override
        public void authenticated(XMPPConnection connection, boolean resumed) {
        }

        @Override
        public void connectionClosed() {
        }

        @Override
        public void connectionClosedOnError(Exception e) {
        }

        @Override
        public void reconnectingIn(int seconds) {
        }

        @Override
        public void reconnectionSuccessful() {
            // 重连成功则超时次数归O
            mTimeoutTimes.set(0);
            synchronized (mSendSmackMessages) {
                // Waking the resend thread lets queued messages go out right after the link
                // returns, instead of at the end of the current wait.
                mSendSmackMessages.notifyAll();
            }
        }

        @Override
        public void reconnectionFailed(Exception e) {
        }
    };

    /**
     * 消息重发处理
     */
    private class ResendThread extends Thread {

        /**
         * Set by over(); isDone also ends the loop once a newer thread has replaced this one in
         * mResendThread.
         */
        private boolean done = false;

        public void over() {
            done = true;
            interrupt();
            resendStarted = false;
        }

        private boolean isDone() {
            // interrupted() clears the thread's interrupt flag, so an interrupt ends the loop only
            // at the check that sees it; over() also sets done, which stays set.
            return done || this != mResendThread || interrupted();
        }

        private void waitCondition() {
            // Blocks with no timeout while the queue is empty, and re-checks after every wake-up;
            // notifyAll from sendInternal, reconnectionSuccessful or onDestroy, or an interrupt,
            // wakes it.
            while (!isDone() && mSendSmackMessages.isEmpty()) {
                try {
                    synchronized (mSendSmackMessages) {
                        mSendSmackMessages.wait();
                    }
                } catch (InterruptedException e) {
                }
            }
        }

        @Override
        public void run() {
            // Each pass drains acknowledged ids before the retry scan, so an entry whose receipt
            // arrived during the last wait is removed rather than sent again.
            while (!isDone()) {
                // 等待重发条件
                waitCondition();
                // 清理消息队列
                removeACKMessage();
                // 重发处理
                resendSmackMessage();
                // 等待一个重发周期
                try {
                    synchronized (mSendSmackMessages) {
                        // A notifyAll cuts this timed wait short, so passes may run more often
                        // than every three seconds, while each entry's nextResendTimePoint still
                        // spaces its own sends.
                        mSendSmackMessages.wait(RESEND_TIME_INTERVAL);
                    }
                } catch (InterruptedException e) {
                }
            }
        }


        /**
         * 移除已ACK的消息
         */
        private void removeACKMessage() {
            // Holding the list lock for the whole drain keeps the receipt listener from adding ids
            // mid-loop; ids that are no longer queued are simply dropped.
            synchronized (mACKPacketIds) {
                UnicLog.i(TAG, "Remove ACK " + mACKPacketIds.size() + " Message.");
                for (String packetId : mACKPacketIds) {
                    if (mSendSmackMessages.containsKey(packetId)) {
                        ResendMsg msg = mSendSmackMessages.remove(packetId);
                        if (msg != null) {
                            msg.recycle();
                        }
                    }
                }
                mACKPacketIds.clear();
            }
        }

        /**
         * 重新发送未收到收条的消息
         */
        private void resendSmackMessage() {
            Iterator<Map.Entry<String, ResendMsg>> iterator;
            synchronized (mSendSmackMessages) {
                // Iterating a copy taken under the map lock lets other threads put or clear
                // entries during the scan without breaking the iteration.
                iterator = new ArrayList<Map.Entry<String, ResendMsg>>(mSendSmackMessages.entrySet()).iterator();
            }
            // 等待移除队列
            List<String> removePacketIds = new ArrayList<>();
            while (!isDone() && iterator.hasNext()) {
                Map.Entry<String, ResendMsg> entry = iterator.next();
                ResendMsg resendMsg = entry.getValue();
                long currentTime = System.currentTimeMillis();
                // 接收人
                String participantId = resendMsg.participantId;
                // Entries not yet due are skipped; every send sets the next due time three seconds
                // ahead.
                if (resendMsg.nextResendTimePoint > currentTime) {
                    // 还未达到重发时间
                    UnicLog.i(TAG, "Resend time is not reached.");
                    continue;
                }
                // Once the count is spent and the entry is due again, status 4 is reported and
                // stored, and the id is marked for removal after the scan. Example: an entry
                // holding 2 retries is sent at t and t+3s, then times out at the first pass at or
                // after t+6s.
                if (resendMsg.resendTimes == 0) {
                    // 重发次数已用完
                    UnicLog.i(TAG, "Timeout message: " + resendMsg.stanzaId());
                    fireSendStatusChange(resendMsg.stanzaId(), participantId, 4);
                    if(participantId.contains("@conference")){
                        ChatHelper.getInstance().updateStatus(resendMsg.stanzaId(), participantId, 4, 2);
                    } else {
                        ChatHelper.getInstance().updateStatus(resendMsg.stanzaId(), participantId, 4, 1);
                    }
                    removePacketIds.add(entry.getKey());
                    // The counter spans messages since the last receipt or reconnection. At the
                    // second timeout, an IFlyXMPPConnection is told of the error and the scan
                    // stops, leaving later entries for the next pass; ids already marked are still
                    // removed below.
                    if (mTimeoutTimes.incrementAndGet() >= 2) {
                        UnicLog.i(TAG, "Resend too many times, pls RECONNECT the network.");
                        if(connection() instanceof IFlyXMPPConnection){
                            ((IFlyXMPPConnection)connection()).notifyConnectionErr(new Exception("Resend too many times because with no acked!!!"));
                        }
                        // 超时次数过多，通知重连
                        break;
                    }
                    continue;
                }
                if (resendMsg.resendTimes > 0) {
                    // 仍有重发次数
                    // 寻找对应的聊天实例，若实例删除了，则重发次数归O，从队列删除
                    IChat chat = matchChat(participantId);
                    // When the chat is gone from both maps, the count is zeroed so that a later
                    // pass, once the entry is due, times the message out instead of sending it.
                    if (chat == null) {
                        UnicLog.w(TAG, "Chat participantId: " + participantId + " has been destroyed! ");
                        // 重发次数归零，由下一次循环执行删除
                        resendMsg.resendTimes = 0;
                        continue;
                    }
                    // Status 2 is reported only when isResend() holds for this entry.
                    if (resendMsg.isResend()) {
                        fireSendStatusChange(resendMsg.stanzaId(), participantId, 2);
                    }
                    try {
                        chat.sendMessge(resendMsg.smackMessage);
                    } catch (SmackException.NotConnectedException e) {
                        e.printStackTrace();
                        UnicLog.e(TAG, "Resend failed Not Connected:" + e.getMessage(), e);
                    }
                    // Rescheduling and the decrement also run when the send threw
                    // NotConnectedException, so retries are used up while the connection is down.
                    resendMsg.nextResendTimePoint = currentTime + RESEND_TIME_INTERVAL;
                    resendMsg.resendTimes--;
                    UnicLog.i(TAG,
                            "Resend message: " + resendMsg.stanzaId() + ", and still has " + resendMsg.resendTimes +
                                    " times to resend.");
                } else {
                    UnicLog.e(TAG, "Resend times<0, THIS SITUATION SHOULD NOT BE HAPPENED!!!");
                }
            }
            // 移除
            UnicLog.i(TAG, "Remove TIMEOUT " + removePacketIds.size() + " Message.");
            // Timed-out ids are removed after the scan, including when it broke off early; ids
            // already gone from the map are skipped.
            for (String packetId : removePacketIds) {
                if (mSendSmackMessages.containsKey(packetId)) {
                    ResendMsg msg = mSendSmackMessages.remove(packetId);
                    if (msg != null) {
                        msg.recycle();
                    }
                }
            }
            removePacketIds.clear();
        }
    }

    /**
     * Saves the bean through ChatHelper; onSendMessage calls this before queuing the stanza.
     */
    public void writeMessageToDB(MessageBean message) {
        ChatHelper.getInstance().saveChatMsg(message);
        UnicLog.mine();
    }

    /**
     * Callbacks arrive on whichever thread fires them: status changes from the resend thread, ACK
     * and rejection from the thread running mACKListener.
     */
    public static interface TextMessageListener {
        // 收到消息
        void onProcessMessage(final MessageBean msgBean);

        // 收到收条
        void onMessageACK(String msgId, String fromJid, long ackTime);

        // 消息发送状态变化
        void onMessageStatusChange(String msgId, String fromJid, int status);

        // 刷新聊天列表
        void onMessageRefresh(final String fromJid);

        // 会话被拒绝，如非好友
        void onMessageReject(String stanzaId,MessageBean msg);
    }

}
