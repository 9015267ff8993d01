/*
 * Keeps the local contact, new-friend and session tables in step with the XMPP roster and with
 * presence stanzas from other users. One shared instance is built from the connection controller.
 * Construction starts the chat manager, registers a roster-loaded listener and adds a synchronous
 * presence listener to the connection. When the roster loads, the contact table is rebuilt, an
 * available presence is sent and an extension query then adds extra data to the rows. Subscribe,
 * subscribed and unsubscribe presences then create, promote or remove single contacts. destroy()
 * unregisters both listeners, releases the helpers and clears the instance, so the next
 * getInstanceFor builds a new one.
 */
package com.iflytek.im.controller;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.iflytek.im.R;
import com.iflytek.im.application.IMApplication;
import com.iflytek.im.config.UserConfig;
import com.iflytek.im.constants.ContactConstant;
import com.iflytek.im.core.IFlyChatManager;
import com.iflytek.im.core.UnicLog;
import com.iflytek.im.core.api.IChatManager;
import com.iflytek.im.core.api.IController;
import com.iflytek.im.core.application.IFlyApplication;
import com.iflytek.im.core.bean.MessageBean;
import com.iflytek.im.core.db.ChatHelper;
import com.iflytek.im.core.util.CoreConfig;
import com.iflytek.im.database.helper.ContactHelper;
import com.iflytek.im.database.helper.NewFriendHelper;
import com.iflytek.im.database.helper.SessionHelper;
import com.iflytek.im.smack.contact.RosterExt;
import com.iflytek.im.smack.contact.XRosterExt;
import com.iflytek.im.smack.user.IQUserDetail;
import com.iflytek.im.vo.RosterVo;
import com.iflytek.im.vo.UserDetailVO;

import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.PresenceTypeFilter;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterLoadedListener;
import org.jxmpp.util.XmppStringUtils;

/**
 * 联系人关系管理 1.离线时的roster通知 2.在线时的订阅关系与好友状态管理
 */
public class ContactManager implements IController {

    private static final String TAG = ContactManager.class.getSimpleName();
    private static ContactManager sInstance = null;
    private static final StanzaFilter PRESENCE_PACKET_FILTER = new OrFilter(
            PresenceTypeFilter.AVAILABLE,
            PresenceTypeFilter.UNAVAILABLE,
            PresenceTypeFilter.UNSUBSCRIBE,
            PresenceTypeFilter.SUBSCRIBE,
            new AndFilter(PresenceTypeFilter.SUBSCRIBED, new StanzaFilter() {
                @Override
                public boolean accept(Stanza stanza) {
                    String from = stanza.getFrom();
                    return !TextUtils.isEmpty(from) && !from.contains("@conference");  // 排除群聊消息
                }
            }));

    private IChatManager mChatController = null;
    /**
     * Roster of the connection given at construction; its reload() triggers
     * ContactListener.onRosterLoaded.
     */
    private Roster mAdaptee = null;
    private ContactHelper mContactHelper;
    private NewFriendHelper mFriendHelper;
    private ContactListener mContactListener;
    private final PresencePacketListener mPresenceIntercept = new PresencePacketListener();

    private XMPPConnection mConnection;

    private ContactManager(Context context, XMPPConnection connection) {
        mContactHelper = new ContactHelper(context);
        mFriendHelper = new NewFriendHelper(context);

        mContactListener = new ContactListener();

        // The chat manager is started here because the subscribed branch of processPacket sends an
        // "already friends" message through it.
        mChatController = IFlyChatManager.getInstanceFor(XMPPConnectionController.getInstance());
        mChatController.start();

        mAdaptee = Roster.getInstanceFor(connection);
        mAdaptee.addRosterLoadedListener(mContactListener);  // onRosterLoaded

        mConnection = connection;
        // As a synchronous listener, processPacket handles matching presences one at a time, in
        // the order they arrive on this connection.
        mConnection.addSyncStanzaListener(mPresenceIntercept, PRESENCE_PACKET_FILTER);

        UnicLog.mine();
    }

    public static ContactManager getInstanceFor(XMPPConnectionController controller) {
        // Only the first call uses the controller's context and connection; later calls return the
        // existing instance until destroy() sets it back to null.
        if (sInstance == null) {
            sInstance = new ContactManager(controller.getContext(), controller.connection());
        }
        return sInstance;
    }

    /** Reloads the roster; its loaded callback rebuilds the contact table. */
    public void refresh() {
        try {
            // No table work happens here: the rebuild runs in onRosterLoaded once the reloaded
            // roster arrives. On a failure the error is logged and the tables stay as they were.
            mAdaptee.reload();
        } catch (SmackException.NotLoggedInException | SmackException.NotConnectedException e) {
            UnicLog.e(TAG, "roster reload failed", e);
        }
    }

    @Override
    public void destroy() {

        if (mAdaptee != null) {
            mAdaptee.removeRosterLoadedListener(mContactListener);
        }

        if (mConnection != null) {
            // Removing the presence listener before releasing the helpers below stops
            // processPacket from starting database work after they are recycled.
            mConnection.removeSyncStanzaListener(mPresenceIntercept);
            mConnection = null;
        }

        if (mContactHelper != null) {
            mContactHelper.recycle();
            mContactHelper = null;
        }

        if (mFriendHelper != null) {
            mFriendHelper.recycle();
            mFriendHelper = null;
        }

        sInstance = null;

        UnicLog.mine();
    }

    private class ContactListener implements RosterLoadedListener {

        @Override
        public void onRosterLoaded(Roster roster) {

            UnicLog.i(TAG, "onRosterLoaded start...");

            try {
                // The contact table is wiped and refilled from the current roster entries, so rows
                // for people no longer on the roster disappear on each load.
                mContactHelper.deleteAll();
                mContactHelper.quickInsert(mAdaptee.getEntries());
                mContactHelper.updateRelation(CoreConfig.myPureJid(), ContactConstant.RELATION_MYSELF);
                // Runs after the contact rebuild so that the session and new-friend tables are
                // adjusted against fresh contact rows.
                SessionHelper.getInstance().adjustSession(); // 根据好友信息调整会话表
                mFriendHelper.adjustRelation();              // 根据好友信息调整新好友表
            } finally {
                try {
                    // This is in finally so the user goes online even if a table step throws. The
                    // exception still propagates afterwards, and then the extension query below is
                    // skipped.
                    mConnection.sendStanza(new Presence(Presence.Type.available));
                    UnicLog.i(TAG, "-----Send ONLINE-----");
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                }
            }

            RosterExt response = new RosterExt();
            try {
                // On any of the caught errors, response keeps the request object built above. The
                // null and empty checks below then decide whether any rows are touched.
                response = mConnection.createPacketCollectorAndSend(response).nextResultOrThrow();
            } catch (SmackException.NoResponseException e) {
                e.printStackTrace();
            } catch (XMPPException.XMPPErrorException e) {
                e.printStackTrace();
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }

            if(response != null){
                List<RosterVo> vos = response.getRosterExt();
                if(vos != null){
                    // An empty or missing list leaves the rows written by quickInsert unchanged.
                    if(!vos.isEmpty())
                        mContactHelper.updateRosterExt(vos);
                }
            }
        }
    }

    private class PresencePacketListener implements StanzaListener {

        /**
         * 获取jid的用户详细信息，用户名不为空时存储
         *
         * @param bareJid bare jid
         * @param relation
         * @return UserDetailVO
         */
        private UserDetailVO loadAndStoreNewFriend(String bareJid, int relation) {
            // Queries the server for the user's details and blocks until the reply arrives or one
            // of the caught errors occurs. On an error, response is still the request object.
            IQUserDetail response = new IQUserDetail(bareJid);
            UserDetailVO vo = null;
            try {
                response = mConnection.createPacketCollectorAndSend(response).nextResultOrThrow();
            } catch (SmackException.NoResponseException e) {
                e.printStackTrace();
            } catch (XMPPException.XMPPErrorException e) {
                e.printStackTrace();
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }

            if (response != null) {
                vo = response.getUserDetailContent();
                if (vo != null) {
                    // The details are stored only when the user name is non-empty, but vo is
                    // returned either way, so the subscribe branch can still add it to the
                    // new-friend table.
                    if (!TextUtils.isEmpty(vo.getUserName())) {
                        // Contact rows are keyed by local part: "alice@host" is stored as "alice".
                        vo.setJid(XmppStringUtils.parseLocalpart(bareJid));
                        vo.setRelationship(relation);
                        mContactHelper.createOrUpdate(vo, true);
                    }
                }
            }
            return vo;
        }

        @Override
        public void processPacket(Stanza packet) throws SmackException.NotConnectedException {

            // The filter passes only presence types, so this cast holds for every stanza that
            // reaches here.
            Presence presence = (Presence) packet;
            String from = presence.getFrom(); // 完整的jid
            String bareJid = XmppStringUtils.parseBareJid(from);
            // For "alice@host/phone", from keeps the resource, bareJid is "alice@host" and
            // localpart is "alice".
            String localpart = XmppStringUtils.parseLocalpart(from);

            switch (presence.getType()) {

                /**
                 * 请求订阅消息
                 */
                case subscribe:
                    /**
                     * 1.获取userDetail
                     * 2.存储userDetail
                     * 3.新朋友表添加
                     */
                    UserDetailVO vo = loadAndStoreNewFriend(bareJid, ContactConstant.RELATION_STRANGER);
                    if (vo != null) {
                        // The request note shown in the new-friend list is built from the
                        // requester's name, prefixed with "我是".
                        vo.setRemark("我是" + vo.getName());
                        mFriendHelper.insert(vo);

                        // 发送通知到联系人界面新朋友 负责用于点提醒显示的 广播
                        String remind = UserConfig.REMIND_CONTACT;
                        // The broadcast goes out only while the contact reminder flag is false,
                        // and carries that key as extra_remind.
                        if (!UserConfig.getRemind(remind)) {
                            Intent intent = new Intent("com.iflytek.im.remind");
                            intent.putExtra("extra_remind", remind);
                            LocalBroadcastManager.getInstance(IMApplication.iafContext).sendBroadcast(intent);
                        }
                    }
                    break;
                /**
                 * 接受订阅消息
                 */
                case subscribed:

                    // The return value counts the updated rows, so 0 means the sender had no
                    // contact row yet.
                    int ret = mContactHelper.updateRelation(localpart, ContactConstant.RELATION_FRIEND); // 修改关系
                    if (ret > 0)  // 已经存在联系人
                    {
                        // 好友申请通过，修改状态
                        mFriendHelper.updateRelation(localpart, ContactConstant.RELATION_FRIEND);
                    } else {
                        // 没有这个联系人，获取并存储其信息
                        loadAndStoreNewFriend(bareJid, ContactConstant.RELATION_FRIEND);
                    }

                    XRosterExt ext = (XRosterExt) presence.getExtension("iflytek:x:roster");
                    // The chat notice is sent only when the presence carries the
                    // "iflytek:x:roster" extension and that extension asks for a notification.
                    if(ext!=null && ext.needNotify()){
                        String alreadyFriend = IFlyApplication.iafContext.getString(R.string.already_add_friend);
                        MessageBean aMsg = MessageBean.buildSendInfo(from, 1, alreadyFriend);
                        mChatController.sendMessage(aMsg);
                        // The message sent to the new friend's full JID is also saved locally, so
                        // it shows up in the session.
                        SessionHelper.getInstance().saveMessage(aMsg);
                    }

                    break;
                /**
                 * 取消订阅消息
                 */
                case unsubscribe:
                    // Removal is keyed by local part: the contact row, the session and the chat
                    // history all go. The new-friend row is kept, with its relation changed to
                    // RELATION_FAMILIAR.
                    mContactHelper.deleteByJid(localpart);                                                      // 删除联系人
                    mFriendHelper.updateRelation(localpart, ContactConstant.RELATION_FAMILIAR);                // 修改关系

                    SessionHelper.getInstance().deleteSession(localpart);                             // 删除该好友会话
                    ChatHelper.getInstance().clearChatMsg(localpart);           // 删除聊天信息

                    // Replies to the sender's full JID with unsubscribed to acknowledge the
                    // removal.
                    Presence ack = new Presence(Presence.Type.unsubscribed);
                    ack.setTo(from);
                    mConnection.sendStanza(ack);
                    break;
                // Subscribed presences from group chat never reach here, and available or
                // unavailable presences fall through with no change.
                default:
                    break;
            }

        }
    }
}
