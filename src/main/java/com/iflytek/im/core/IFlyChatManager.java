/*
 * A single shared instance queues outgoing MessageBean objects and sends them one at a time on a
 * dedicated sender thread, routing each one by mime type to the text or the non-text controller.
 * The constructor builds both controllers and the sender thread but does not start the thread, so
 * start() must be called before queued messages go out. sendMessage(MessageBean) puts a message on
 * a bounded queue and wakes the sender, which waits on the queue's monitor inside nextMessage.
 * destroy() stops the loop, drops anything still queued, destroys both controllers and clears the
 * shared instance, so the next getInstanceFor call builds a fresh manager.
 */
package com.iflytek.im.core;

import com.iflytek.im.core.api.IChatController;
import com.iflytek.im.core.api.IChatManager;
import com.iflytek.im.core.api.IXMPPConnection;
import com.iflytek.im.core.bean.MessageBean;
import com.iflytek.im.core.db.ChatHelper;
import com.iflytek.im.core.staff.NonTextController;
import com.iflytek.im.core.staff.TextController;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.jivesoftware.smack.XMPPConnection;

/**
 * 管理聊天过程
 */
public class IFlyChatManager implements IChatManager {

    private final static String TAG = IFlyChatManager.class.getSimpleName();
    private static IFlyChatManager sInstance = null;

    /**
     * The loop in sendMessage(Thread) keeps running only while this field still refers to the
     * thread running it.
     */
    private Thread mSenderThread;
    /**
     * Set to true only by shutdown and never reset, so a destroyed manager cannot be restarted. It
     * is volatile so that the sender loop and callers enqueueing on other threads see the change.
     */
    private volatile boolean isStop = false;
    /**
     * Guards start() against starting the thread twice, since Thread.start throws
     * IllegalThreadStateException on a second call.
     */
    private volatile boolean threadStarted = false;
    /**
     * Fair and capped at 100 entries: once 100 messages are waiting, put in sendMessage blocks the
     * caller until the sender takes one.
     */
    private final BlockingQueue<MessageBean> mSendingMsgQueue = new ArrayBlockingQueue<>(100, true);

    private TextController mTextChatController;
    private NonTextController mNonTextController;

    /**
     * The non-text controller is built on top of the text controller, so the text controller has
     * to be created first.
     */
    IFlyChatManager(XMPPConnection connection) {
        mTextChatController = new TextController(connection);
        mNonTextController = new NonTextController(mTextChatController);
        init();
        UnicLog.mine();
    }

    private void init() {
        // The thread passes itself into the loop so the loop can compare it with mSenderThread.
        mSenderThread = new Thread() {
            @Override
            public void run() {
                sendMessage(this);
            }
        };
        mSenderThread.setName("Message_Sender_" + mSenderThread.getId());
        isStop = false;
        threadStarted = false;
    }

    /**
     * 添加文本消息监听对象
     *
     * @param listener
     */
    @Override
    public void addTextMessageListener(TextController.TextMessageListener listener) {
        mTextChatController.addTextMessageListener(listener);
    }

    /**
     * 移除文本消息监听对象
     *
     * @param listener
     */
    @Override
    public void removeTextMessageListener(TextController.TextMessageListener listener) {
        mTextChatController.removeTextMessageListener(listener);
    }

    /**
     * 获取聊天管理单例
     *
     * @param controller
     * @return
     */
    public static IFlyChatManager getInstanceFor(IXMPPConnection controller) {
        // Lazily created on first call. Later calls ignore their argument and return the existing
        // instance, even for a different connection.
        if (sInstance == null) {
            sInstance = new IFlyChatManager(controller.connection());
        }
        return sInstance;
    }

    /**
     * 发送线程的循环：依次从队列取出消息，交给对应的控制器发送
     *
     * @param thisThread
     */
    private void sendMessage(Thread thisThread) {
        // Thread.interrupted() also clears the interrupt flag, so an interrupt ends the loop only
        // when it is seen here.
        while (!isStop && mSenderThread == thisThread && !Thread.interrupted()) {
            MessageBean aMsg = nextMessage();
            // nextMessage returns null only after isStop became true, so a null here leads the
            // loop to exit.
            if (aMsg != null) {
                IChatController controller = pickChatController(aMsg);
                if (controller != null) {
                    controller.sendMessage(aMsg);
                } else {
                    UnicLog.i(TAG, "Cannot find proper controller to dispose the message.");
                }
            }
        }
    }

    @Override
    public void downloadNonText(MessageBean bean, NonTextController.OnTransferListener listener) {
        mNonTextController.download(bean, listener);
    }

    /**
     * Mime types -1 and 0 go to the text controller and 1 to 3 go to the non-text controller. Any
     * other value returns null, and the caller logs it and drops the message.
     */
    private IChatController pickChatController(MessageBean aMsg) {
        IChatController controller = null;
        switch (aMsg.getMimeType()) {
            case -1:
            case 0:
                controller = mTextChatController;
                break;
            case 1:
            case 2:
            case 3:
                controller = mNonTextController;
                break;
        }
        return controller;
    }

    private MessageBean nextMessage() {
        MessageBean msg = null;
        // Waiting on the queue's own monitor pairs with the notifyAll calls in
        // sendMessage(MessageBean) and shutdown. poll never blocks, so this wait is what keeps the
        // thread idle.
        synchronized (mSendingMsgQueue) {
            while (!isStop) {
                msg = mSendingMsgQueue.poll();
                if (msg != null) {
                    break;
                }
                // The interrupt is swallowed here and the loop re-checks isStop. After shutdown,
                // isStop is true, so the method returns null.
                try {
                    mSendingMsgQueue.wait();
                } catch (InterruptedException e) {
                    // No-op
                }
            }
        }
        return msg;
    }

    @Override
    public synchronized void start() {
        if (isStop) {
            UnicLog.i(TAG, "Chat controller has been destroyed.");
        } else if(mSenderThread == null) {
            UnicLog.i(TAG, "Sender Thread is not init.");
        } else if (threadStarted || mSenderThread.isAlive()) {
            UnicLog.i(TAG, "Send Thread is Started!");
        } else {
            mSenderThread.start();
            threadStarted = true;
        }
    }

    /**
     * isStop is set before notifyAll, so a waiter woken in nextMessage sees it and exits. Clearing
     * the queue means pending messages are never sent.
     */
    private void shutdown() {
        isStop = true;
        mSenderThread.interrupt();
        threadStarted = false;
        synchronized (mSendingMsgQueue) {
            mSendingMsgQueue.clear();
            mSendingMsgQueue.notifyAll();
        }
    }

    @Override
    public void destroy() {
        shutdown();
        if (mTextChatController != null) {
            mTextChatController.destroy();
        }
        if (mNonTextController != null) {
            mNonTextController.destroy();
        }
        ChatHelper.getInstance().adjustMessageAtQuit();
        // Clearing the reference lets getInstanceFor build a new manager with fresh controllers
        // and a new sender thread.
        sInstance = null;
        UnicLog.mine();
    }

    @Override
    public String getDraft(String participantId) {
        // Always returns null for any participant.
        return null;
    }

    /**
     * 将要发送的消息加到消息队列中
     *
     * @param aMsg
     */
    @Override
    public void sendMessage(MessageBean aMsg) {
        // After destroy, messages are dropped without any error.
        if (!isStop) {
            try {
                // put may block while 100 messages are queued. If it is interrupted, the method
                // returns without enqueueing or notifying.
                mSendingMsgQueue.put(aMsg);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
                return;
            }
            synchronized (mSendingMsgQueue) {
                // Wakes the sender thread if it is waiting in nextMessage.
                mSendingMsgQueue.notifyAll();
            }
        }
    }
}
