/*
 * Removes a friend: it sends a roster IQ with a remove item, then an unsubscribe presence, then
 * cleans up local data. A null or non-result reply, or a lost connection while sending the
 * presence, ends with a failure toast and no table change. Once both succeed, a contact whose
 * stored relation is 2 is kept as it is. Any other contact is deleted, its new-friend relation is
 * set to 3, its chat messages and session are removed, and a success toast is shown.
 */
package com.iflytek.im.taskLoader.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.iflytek.im.R;
import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.core.db.ChatHelper;
import com.iflytek.im.database.helper.ContactHelper;
import com.iflytek.im.database.helper.NewFriendHelper;
import com.iflytek.im.database.helper.SessionHelper;
import com.iflytek.im.taskLoader.KeyGenerator;
import com.iflytek.im.utils.MyXMPPStringUtils;

import java.lang.ref.WeakReference;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.packet.RosterPacket;

/**
 * 删除好友操作
 */
public class DelFriend implements Runnable, KeyGenerator {

    private static final String TAG = DelFriend.class.getSimpleName();
    /**
     * JID after completeStandardJid; used for the roster item, the presence target, every table
     * operation and the task key.
     */
    private String mDelPariticipantId;
    /**
     * Holds the application context weakly; run() returns silently once it is cleared.
     */
    private WeakReference<Context> mContextRef = null;

    /**
     * 构造方法
     *
     * @param context             上下文
     * @param delParticipantId 带域名的JID
     */
    public DelFriend(Context context, String delParticipantId) {

        mDelPariticipantId = MyXMPPStringUtils.completeStandardJid(delParticipantId);
        mContextRef = new WeakReference<Context>(context.getApplicationContext());
    }

    /**
     * Toasts must be shown on the main thread, so the text is posted to a main-looper Handler.
     */
    private void toast(final String text) {

        final Context context = mContextRef.get();
        if (context == null) {
            return;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public String genKey() {
        // The key is per JID, so deleting different friends gives distinct keys.
        return TAG + mDelPariticipantId;
    }

    @Override
    public void run() {

        final Context context = mContextRef.get();
        if (context == null) {
            return;
        }

        RosterPacket rp = new RosterPacket();
        rp.setType(IQ.Type.set);

        // A remove item with an empty name asks the server to drop this entry from the roster.
        RosterPacket.Item item = new RosterPacket.Item(mDelPariticipantId, "");
        item.setItemType(RosterPacket.ItemType.remove);
        rp.addRosterItem(item);

        IQ iq = XMPPConnectionController.getInstance().sendIQAndReply(rp);
        if (iq == null) {
            toast(context.getString(R.string.user_delete_fail));

        } else if (iq.getType() != IQ.Type.result) {
            toast(context.getString(R.string.user_delete_fail));

        } else {

            // Opened before the presence is sent, so the catch block must recycle it as well.
            ContactHelper contactHelper = new ContactHelper(context);
            Presence sub = new Presence(Presence.Type.unsubscribe);
            sub.setTo(mDelPariticipantId);
            try {
                XMPPConnectionController.getInstance().sendStanza(sub);
            } catch (SmackException.NotConnectedException e) {
                // The roster removal has already been accepted here, but local data is left
                // untouched and a failure toast is shown.
                e.printStackTrace();
                contactHelper.recycle();
                toast(context.getString(R.string.user_delete_fail));
                return;
            }

            // 关系为 2 时保留联系人
           if (2 == contactHelper.getRelation(mDelPariticipantId)) {
               // Only the helper is released here: the roster entry and the subscription are
               // already gone, and no toast is shown.
               contactHelper.recycle();
           } else {

               // 否则删除联系人
               contactHelper.deleteByJid(mDelPariticipantId);
               contactHelper.recycle();

               NewFriendHelper newFriendHelper = new NewFriendHelper(context);
               // Relation 3 is the value the search task uses for strangers.
               newFriendHelper.updateRelation(mDelPariticipantId, 3);
               newFriendHelper.recycle();

               // 将本地相关会话记录删除
               ChatHelper.getInstance().clearChatMsg(mDelPariticipantId);      // 清空所有的聊天记录
               SessionHelper.getInstance().deleteSession(mDelPariticipantId);  // 删除与该人的会话

               toast(context.getString(R.string.user_delete_ok));
           }
        }
    }
}
