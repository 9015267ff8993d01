/*
 * Listens on an XMPP connection for group-related presence stanzas, updates the local group,
 * contact, chat and session stores, and notifies registered listeners. One shared instance is
 * built from the connection controller, and its constructor registers the inner listener on the
 * connection with a filter. destroy removes that listener and releases the helpers. For each
 * stanza the inner listener switches on the presence type and writes the change through
 * TeamHelper. It then builds an informational MessageBean from a formatted string resource, saves
 * it to ChatHelper and SessionHelper, and fires the matching name or member callback.
 */
package com.iflytek.im.controller;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.iflytek.im.R;
import com.iflytek.im.constants.TeamConstant;
import com.iflytek.im.core.UnicLog;
import com.iflytek.im.core.api.IController;
import com.iflytek.im.core.bean.MessageBean;
import com.iflytek.im.core.db.ChatHelper;
import com.iflytek.im.database.helper.ContactHelper;
import com.iflytek.im.database.helper.SessionHelper;
import com.iflytek.im.database.helper.TeamHelper;
import com.iflytek.im.smack.room.DelMemberExt;
import com.iflytek.im.smack.room.GroupOperate;
import com.iflytek.im.smack.room.ModifyNameExt;
import com.iflytek.im.smack.room.NewMemberExt;
import com.iflytek.im.smack.room.XGroupExt;
import com.iflytek.im.utils.MyXMPPStringUtils;
import com.iflytek.im.vo.GroupMemberVO;
import com.iflytek.im.vo.GroupOperateVO;
import com.iflytek.im.vo.GroupVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.PresenceTypeFilter;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jxmpp.util.XmppStringUtils;

/**
 * TeamManager
 *
 * 管理实时组信息, 接口触发包括:
 * 改组名，增人，减人，退出，被踢
 */
public class TeamManager implements IController {
    private static final String TAG = TeamManager.class.getSimpleName();

    // 被拦截的指令
    private static final StanzaFilter PRESENCE_PACKET_FILTER = new OrFilter(PresenceTypeFilter.NEWMEMBER,
            PresenceTypeFilter.DELMEMBER, PresenceTypeFilter.EXITMEMBER,
            new AndFilter(StanzaTypeFilter.PRESENCE, new StanzaFilter() {
                @Override
                public boolean accept(Stanza packet) {
                    String from = packet.getFrom();
                    // Null or empty senders are rejected before contains is called.
                    return !TextUtils.isEmpty(from) && from.contains("@conference");
                }
            }));

    /**
     * Shared singleton: getInstanceFor creates it on first use and destroy clears it, so the next
     * call builds a fresh manager on the current connection.
     */
    private static TeamManager sInstance = null;
    /**
     * Copy-on-write sets let the fire methods iterate while listeners are added or removed on
     * other threads, and a listener added twice is stored once.
     */
    private final Set<TeamMemberListener> mMemberListener = new CopyOnWriteArraySet<>();
    private final Set<TeamNameListener> mNameListener = new CopyOnWriteArraySet<>();
    private final InnerPresencePacketListener mPresenceIntercept = new InnerPresencePacketListener();
    private Context mContext;
    private TeamHelper mTeamHelper;
    private XMPPConnection mConnection;
    private ContactHelper mContactHelper;

    private TeamManager(Context context, XMPPConnection connection) {
        mContext = context;
        mContactHelper = new ContactHelper(context);
        mTeamHelper = new TeamHelper(context);
        mConnection = connection;
        // As a sync listener, each matching presence is handled in arrival order, including its
        // database writes and any blocking IQ in loadGroupVO, before the next one.
        mConnection.addSyncStanzaListener(mPresenceIntercept, PRESENCE_PACKET_FILTER);
    }

    /**
     * Not synchronized. The first caller's controller supplies the context and connection, and
     * later calls return that same instance whatever controller they pass, until destroy resets
     * it.
     */
    public static TeamManager getInstanceFor(XMPPConnectionController controller) {
        if (sInstance == null) {
            sInstance = new TeamManager(controller.getContext(), controller.connection());
        }
        return sInstance;
    }

    @Override
    public void destroy() {
        // The listener is removed before the connection reference is dropped. Each helper is
        // recycled and then nulled, so a second destroy skips it.
        if (mConnection != null) {
            mConnection.removeSyncStanzaListener(mPresenceIntercept);
            mConnection = null;
        }
        if (mTeamHelper != null) {
            mTeamHelper.recycle();
            mTeamHelper = null;
        }
        if (mContactHelper != null) {
            mContactHelper.recycle();
            mContactHelper = null;
        }
        mMemberListener.clear();
        mNameListener.clear();
        // Resetting the singleton makes getInstanceFor build a new manager, which registers its
        // own listener.
        sInstance = null;
        mContext = null;
        UnicLog.mine();
    }

    /**
     * Null listeners are ignored without error, here and in the other add and remove methods.
     */
    public void addTeamNameListener(TeamNameListener listener) {
        if (listener != null) {
            mNameListener.add(listener);
        }
    }

    public void removeTeamNameListener(TeamNameListener listener) {
        if (listener != null) {
            mNameListener.remove(listener);
        }
    }

    public void addTeamMemberListener(TeamMemberListener listener) {
        if (listener != null) {
            mMemberListener.add(listener);
        }
    }

    public void removeTeamMemberListener(TeamMemberListener listener) {
        if (listener != null) {
            mMemberListener.remove(listener);
        }
    }

    private void fireNameUpdated(String teamId, String newName, MessageBean bean) {
        for (TeamNameListener listener : mNameListener) {
            listener.onNameUpdated(teamId, newName, bean);
        }
    }

    /**
     * Quit notifications pass QUITMEMBER with the single leaving jid, while deletions pass
     * DELMEMBER with every removed jid.
     */
    private void fireMemberQuit(MessageBean msg, String jid) {
        for (TeamMemberListener listener : mMemberListener) {
            listener.onMemberRemoved(TeamConstant.QUITMEMBER, msg, jid);
        }
    }

    private void fireMemberDel(MessageBean msg, String... jids) {
        for (TeamMemberListener listener : mMemberListener) {
            listener.onMemberRemoved(TeamConstant.DELMEMBER, msg, jids);
        }
    }

    private void fireMemberAdd(MessageBean msg, HashMap<String, GroupMemberVO> addMember) {
        for (TeamMemberListener listener : mMemberListener) {
            listener.onMemberAdded(msg, addMember);
        }
    }

    /**
     * The unsubscribed branch calls this only after the group's local data has been deleted, so
     * listeners see it already gone.
     */
    public void fireKickOut(String teamId) {
        for (TeamMemberListener listener : mMemberListener) {
            listener.onKickOut(teamId);
        }
    }

    public interface TeamNameListener {
        public void onNameUpdated(String teamId, String newName, MessageBean message);
    }

    public interface TeamMemberListener {

        /**
         * 被移除
         *
         * @param type 2->主动退出 1->被踢
         * @param jids 被移除的
         */
        public void onMemberRemoved(int type, MessageBean msg, String... jids);

        /**
         * 用户进组
         *
         * @param newMembers 新增的成员
         */
        public void onMemberAdded(MessageBean msg, HashMap<String, GroupMemberVO> newMembers);

        /**
         * 被踢出群
         *
         * @param teamId
         */
        public void onKickOut(String teamId);

    }

    /**
     * Handles one presence at a time. The bare sender JID is the team id and its local part is the
     * team code used as the message target. The sender's resource part is the account of the
     * member who caused the event.
     */
    private class InnerPresencePacketListener implements StanzaListener {
        @Override
        public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
            Presence p = (Presence) packet;
            String from = p.getFrom();
            String teamId = XmppStringUtils.parseBareJid(from);
            String teamCode = MyXMPPStringUtils.parseLocalpart(teamId);
            // Types not listed below are dropped without any effect.
            switch (p.getType()) {
                case subscribed:
                    XGroupExt extSubscribe = (XGroupExt) p.getExtension("iflytek:x:xgroup");
                    if (extSubscribe != null) {
                        List<GroupMemberVO> newcomings = null;

                        // 是自己主动创建的群组
                        if (extSubscribe.isCreate() && MyXMPPStringUtils.isMyself(XmppStringUtils.parseResource(from))) {
                            GroupVO teamVO = mTeamHelper.queryGroupVO(teamId);
                            if (teamVO == null) {
                                teamVO = loadGroupVO(teamId);
                                if (teamVO == null) {
                                    break;
                                }
                                newcomings = teamVO.getGroupMemberVO();
                            } else {
                                // from contact
                                String members = teamVO.getMembers();
                                // The members string is read as comma-separated accounts with its
                                // last character dropped, e.g. "a,b," gives ["a","b"], which are
                                // then looked up in the contact store.
                                String[] jids = members.substring(0, members.length() - 1).split(",");
                                newcomings = mContactHelper.queryGroupMembers(jids);
                            }
                        } else {
                            // 被邀请加入的群组
                            GroupVO teamVO = loadGroupVO(teamId);
                            if (teamVO == null) {
                                break;
                            }
                            mTeamHelper.insert(teamVO, false);
                            newcomings = teamVO.getGroupMemberVO();
                        }
                        addMemberAndCallback(from, newcomings, extSubscribe.getTimeStamp());
                    }
                    break;
                case unsubscribed:
                    // Removal from the group clears the group row, its session and its stored
                    // messages, then notifies listeners of the kick.
                    mTeamHelper.deleteTeam(teamId);
                    SessionHelper.getInstance().deleteSession(teamId);
                    ChatHelper.getInstance().clearGroupMsg(teamId);
                    fireKickOut(teamId);
                    break;
                case exitmember:
                    // 退出群组
                    String fromJid = XmppStringUtils.parseResource(from);
                    List<String> jids = new ArrayList<>();
                    jids.add(fromJid);
                    mTeamHelper.removeMembers(teamId, jids);

                    GroupMemberVO vo = mContactHelper.queryGroupMember(fromJid);
                    if (vo != null) {
                        XGroupExt extExit = (XGroupExt) p.getExtension("iflytek:x:xgroup");
                        if (extExit != null) {
                            MessageBean msg = MessageBean.buildInfoMsg(teamCode,
                                    mContext.getString(R.string.who_quit_group, vo.getShowName()), extExit.getTimeStamp(),
                                    2);
                            ChatHelper.getInstance().saveChatMsg(msg);
                            SessionHelper.getInstance().saveMessage(msg);
                            fireMemberQuit(msg, fromJid);
                        }
                    }
                    break;
                case delmember:
                    // 删除成员操作
                    DelMemberExt extDel = (DelMemberExt) p.getExtension("iflytek:x:delmember");
                    if (extDel != null) {
                        List<String> delmembers = extDel.getMemberList();
                        if (delmembers != null && !delmembers.isEmpty()) {
                            mTeamHelper.removeMembers(teamId, delmembers);
                            // The operator is added to a copy so that one contact query resolves
                            // both the removed members and the remover, while delmembers stays
                            // unchanged for the callback.
                            List<String> tmp = new ArrayList<>(delmembers);
                            // 操作者的账号
                            String kickOperator = XmppStringUtils.parseResource(from);
                            tmp.add(kickOperator);
                            String[] strings = tmp.toArray(new String[tmp.size()]);
                            ArrayList<GroupMemberVO> memberVOs = mContactHelper.queryGroupMembers(strings);
                            int size = memberVOs.size();
                            // If any account lacks a contact record, the removal is still stored
                            // but no notice or callback is produced. Example: two removed members
                            // plus the operator make 3 lookups, and finding only 2 ends handling
                            // here.
                            if (size < strings.length) {
                                // 相关人信息不全，暂不弹出消息
                                break;
                            }
                            String names = "";
                            String who = null;
                            GroupMemberVO whoVO = null;
                            // The operator's record is found by comparing its local part with the
                            // resource and is kept out of the name list. Every other record
                            // appends "name,", so A and B become "A,B,", and the final comma is
                            // trimmed when the string is formatted.
                            for (GroupMemberVO vo0 : memberVOs) {
                                if (kickOperator.equals(MyXMPPStringUtils.parseLocalpart(vo0.getUserName()))) {
                                    who = vo0.getShowName();
                                    whoVO = vo0;
                                    continue;
                                }
                                names += vo0.getShowName() + ",";
                            }

                            // The operator is shown as the "you" string when it is the current
                            // user.
                            if (MyXMPPStringUtils.isMyself(whoVO.getUserName())) {
                                who = mContext.getString(R.string.you);
                            }

                            MessageBean msg = MessageBean.buildInfoMsg(teamCode, mContext.getString(R.string.who_remove_who_from_group, who, names
                                            .substring(0, names.length() - 1)), extDel.getTimeStamp(),
                                    2);
                            ChatHelper.getInstance().saveChatMsg(msg);
                            SessionHelper.getInstance().saveMessage(msg);
                            tmp.clear();
                            fireMemberDel(msg, delmembers.toArray(new String[delmembers.size()]));
                        }
                    }
                    break;
                case newmember:
                    NewMemberExt extNew = (NewMemberExt) p.getExtension("iflytek:x:newmember");
                    if (extNew != null) {
                        List<GroupMemberVO> vos = extNew.getMemberList();
                        if (vos != null && !vos.isEmpty()) {
                            // New members are stored first, then the shared notice path announces
                            // them with the extension's timestamp.
                            mTeamHelper.addMembers(teamId, vos);
                            addMemberAndCallback(from, vos, extNew.getTimeStamp());
                        }
                    }
                    break;
                case updatename:
                    ModifyNameExt extUpdate = (ModifyNameExt) p.getExtension("iflytek:x:updatename");
                    if (extUpdate != null) {
                        // The stored name is updated only when someone other than the current user
                        // renamed the group.
                        if (!MyXMPPStringUtils.isMyself(XmppStringUtils.parseResource(from))) {
                            mTeamHelper.updateGroupName(teamId, extUpdate.getNewName());
                        }
                        // from contact
                        GroupMemberVO vo0 = mContactHelper.queryGroupMember(XmppStringUtils.parseResource(from));
                        if (vo0 != null) {
                            String who = vo0.getShowName();
                            if (MyXMPPStringUtils.isMyself(vo0.getUserName())) {
                                who = mContext.getString(R.string.you);
                            }
                            MessageBean msg = MessageBean.buildInfoMsg(teamCode,
                                    mContext.getString(R.string.who_modify_group, who, extUpdate.getNewName()), extUpdate.getTimeStamp(),
                                    2);
                            ChatHelper.getInstance().saveChatMsg(msg);
                            SessionHelper.getInstance().saveMessage(msg);
                            fireNameUpdated(teamId, extUpdate.getNewName(), msg);
                        }
                    }
                    break;
                default:
                    // packet disgard
                    break;
            }
        }

        /**
         * Builds the "who added whom" notice for both creation and new-member events. A null or
         * empty list, or an inviter with no contact record, produces nothing. The map holds every
         * newcomer keyed by user name, but the inviter's own entry is left out of the displayed
         * names, and the current user is shown as "you". Listeners are notified before the message
         * is saved.
         */
        private void addMemberAndCallback(String from, List<GroupMemberVO> newcomings, long time) {
            if (newcomings != null && !newcomings.isEmpty()) {
                String jid = XmppStringUtils.parseBareJid(from);
                // from contact
                GroupMemberVO inviter = mContactHelper.queryGroupMember(XmppStringUtils.parseResource(from));
                // 邀请人的信息
                if (inviter != null) {
                    String who = MyXMPPStringUtils.isMyself(inviter.getUserName()) ? mContext.getString(R.string.you) : inviter.getShowName();

                    // 被邀请的信息
                    String names = "";
                    HashMap<String, GroupMemberVO> map = new HashMap<>();
                    for (GroupMemberVO vo : newcomings) {
                        map.put(vo.getUserName(), vo);
                        if (!MyXMPPStringUtils.sameJid(inviter.getUserName(), vo.getUserName())) {
                            if (MyXMPPStringUtils.isMyself(vo.getUserName())) {
                                names += mContext.getString(R.string.you) + ",";
                            } else {
                                names += vo.getShowName() + ",";
                            }
                        }
                    }
                    // This is the same team code that processPacket derives from the sender.
                    String teamCode = MyXMPPStringUtils.parseLocalpart(jid);
                    MessageBean msg = MessageBean.buildInfoMsg(teamCode,
                            mContext.getString(R.string.who_add_who_to_group, who, names.substring(0, names.length() - 1)),
                            time, 2);
                    fireMemberAdd(msg, map);
                    ChatHelper.getInstance().saveChatMsg(msg);
                    SessionHelper.getInstance().saveMessage(msg);
                }
            }
        }

        // 本地不存在群信息，获取新的信息
        private GroupVO loadGroupVO(String groupCode) {
            // Sends a get-type GroupOperate IQ carrying only the group code and blocks for the
            // reply. If any of the three exceptions is caught, iq still holds the request object
            // rather than null, so the request's own result field is read below.
            GroupOperate iq = new GroupOperate();
            iq.setType(IQ.Type.get);
            GroupOperateVO vo = new GroupOperateVO();
            vo.setGroupCode(groupCode);
            iq.setGroupOperateVO(vo);
            try {
                iq = (GroupOperate) mConnection.createPacketCollectorAndSend(iq)
                        .nextResultOrThrow();
            } catch (SmackException.NoResponseException e) {
                e.printStackTrace();
            } catch (XMPPException.XMPPErrorException e) {
                e.printStackTrace();
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
            if (iq == null) {
                return null;
            }
            String json = iq.getResult();
            GroupVO vo0 = null;
            // Empty text or the literal "null" yields null; otherwise Gson maps the JSON to a
            // GroupVO.
            if (!TextUtils.isEmpty(json) && !"null".equals(json)) {
                vo0 = new Gson().fromJson(json, GroupVO.class);
            }
            return vo0;
        }
    }
}
