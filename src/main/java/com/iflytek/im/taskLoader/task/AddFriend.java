/*
 * Adds a user to the server roster and then either sends a friend request or accepts one already
 * received, updating the local contact and new-friend tables. run() first sends a roster set IQ
 * and goes on only if the reply has type result. When accepting, it sends a subscribed presence
 * and sets the new-friend relation to 1. When requesting, it reads the user from the local contact
 * table or, failing that, from the server, stores relationship 4, sends a subscribe presence and
 * records the request. Either branch ends by sending SUCCESS to the callback; failures show a
 * toast on the main thread instead.
 */
package com.iflytek.im.taskLoader.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.iflytek.im.R;
import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.database.helper.ContactHelper;
import com.iflytek.im.database.helper.NewFriendHelper;
import com.iflytek.im.smack.user.IQUserDetail;
import com.iflytek.im.taskLoader.KeyGenerator;
import com.iflytek.im.utils.MyXMPPStringUtils;
import com.iflytek.im.vo.UserDetailVO;

import java.lang.ref.WeakReference;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.packet.RosterPacket;

/**
 * 主动添加自己为好友或是同意对方的好友申请
 *
 * @see AddFriend#AddFriend(android.content.Context, String, boolean)
 */
public class AddFriend implements Runnable, KeyGenerator {

    /**
     * Message code the callback receives when either branch completes; failure paths send no
     * message.
     */
    public static final int SUCCESS = 8765;
    private static final String TAG = AddFriend.class.getSimpleName();
    /**
     * JID after completeStandardJid; used for the roster item, the presence target, both table
     * lookups and the task key.
     */
    private String mAddParticipantId;
    /**
     * true sends a friend request to the other user; false accepts a request that user already
     * sent.
     */
    private boolean mPositive;
    /**
     * Holds the application context weakly so a queued task does not keep it alive; run() returns
     * silently once it is cleared.
     */
    private WeakReference<Context> mContextRef = null;
    private Handler mHandler = null;

    /**
     * 添加好友操作
     *
     * @param context          上下文
     * @param addParticipantId 带域名的JID
     * @param positive         是否为主动添加。true表示添加自己的好友，false表示对方主动添加自己，自己同意
     */
    public AddFriend(Context context, String addParticipantId, boolean positive) {
        this(context, addParticipantId, positive, null);
    }

    /**
     * Handler(Callback) binds to the Looper of the thread calling this constructor, so SUCCESS is
     * delivered on that thread, and that thread must have a Looper.
     */
    public AddFriend(Context context, String addParticipantId, boolean positive, Handler.Callback callback) {

        mPositive = positive;
        mAddParticipantId = MyXMPPStringUtils.completeStandardJid(addParticipantId);
        mContextRef = new WeakReference<Context>(context.getApplicationContext());
        mHandler = new Handler(callback);
    }

    @Override
    public String genKey() {
        // Key is TAG plus the JID, so adds for the same user share a key while adds for different
        // users do not.
        return TAG + mAddParticipantId;
    }

    /**
     * Toasts must be shown on the main thread, so the text is posted to a main-looper Handler;
     * nothing is shown once the context is gone.
     */
    private void toast(final String text) {

        final Context context = mContextRef.get();
        if (context != null) {

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Fetches one user's details from the server with an IQUserDetail round trip; returns null
     * when no reply arrives or the reply is some other IQ type.
     */
    private UserDetailVO loadUserDetail() {

        IQ iq = null;
        IQUserDetail iqbolckList = new IQUserDetail(mAddParticipantId);
        iq = XMPPConnectionController.getInstance().sendIQAndReply(iqbolckList);

        UserDetailVO detailVO = null;
        // The instanceof test also handles a null reply, because null is never an instance of any
        // type.
        iqbolckList = iq instanceof IQUserDetail ? (IQUserDetail) iq : null;
        if (iqbolckList != null) {
            detailVO = iqbolckList.getUserDetailContent();
        }
        return detailVO;
    }

    @Override
    public void run() {

        final Context context = mContextRef.get();
        if (context == null) {
            return;
        }

        // A roster set with no nickname adds the user to the server roster; presence is sent only
        // after the server accepts this.
        RosterPacket rp = new RosterPacket();
        rp.setType(IQ.Type.set);
        RosterPacket.Item item = new RosterPacket.Item(mAddParticipantId, null);
        rp.addRosterItem(item);
        IQ iq = XMPPConnectionController.getInstance().sendIQAndReply(rp);
        if (iq != null && iq.getType() == IQ.Type.result) {

            if (!mPositive) {

                // Accepting: the subscribed presence grants the other user's earlier subscribe
                // request.
                Presence sub = new Presence(Presence.Type.subscribed);
                sub.setTo(mAddParticipantId);
                try {

                    // If the connection drops, the exception is only printed: the table is not
                    // updated and no SUCCESS is sent.
                    XMPPConnectionController.getInstance().sendStanza(sub);
                    NewFriendHelper newFriendHelper = new NewFriendHelper(context);
                    newFriendHelper.updateRelation(mAddParticipantId, 1);
                    newFriendHelper.recycle();

                    mHandler.sendEmptyMessage(SUCCESS);

                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                }

            } else {

                // Requesting: the locally stored contact is preferred, and the server is asked
                // only when the JID is not stored.
                ContactHelper contactHelper = new ContactHelper(context);
                UserDetailVO detailVO = contactHelper.query(mAddParticipantId);
                if (detailVO == null) {
                    // not found on local database
                    detailVO = loadUserDetail();
                }

                // Neither source knows the user, so no subscribe request is sent; the roster entry
                // added above is left on the server.
                if (detailVO == null) {
                    toast("服务器查找不到该用户");
                    contactHelper.recycle();
                    return;
                }

                Integer orignalRelation = detailVO.getRelationship();
                // A null relationship is overwritten as well, and the contact is written only when
                // the stored value is not already 4.
                if (orignalRelation == null || 4 != orignalRelation) {
                    detailVO.setRelationship(4);
                    contactHelper.createOrUpdate(detailVO);
                }
                contactHelper.recycle();

                // The subscribe presence asks the other user to approve; the user's details are
                // then stored as a pending new friend.
                Presence sub = new Presence(Presence.Type.subscribe);
                sub.setTo(mAddParticipantId);
                try {

                    XMPPConnectionController.getInstance().sendStanza(sub);
                    NewFriendHelper newFriendHelper = new NewFriendHelper(context);
                    newFriendHelper.insert(detailVO);
                    newFriendHelper.recycle();

                    mHandler.sendEmptyMessage(SUCCESS);

                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                }
            }

        } else {
            // A null reply or a non-result type means the roster add failed, so no presence is
            // sent and the database is not changed.
            toast(context.getString(R.string.user_add_fail));
        }
    }
}
