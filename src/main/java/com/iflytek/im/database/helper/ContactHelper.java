/*
 * Reads and writes contact rows through the app's content provider, keyed by the local part of an
 * XMPP JID, for roster friends, group members and user profiles. Single-row changes call
 * ContentResolver update or insert on UserDataMeta.ContactTable.CONTENT_URI. Bulk changes are
 * built as ContentProviderOperation lists against SLIENT_URI and applied with applyBatch;
 * quickInsert and updatePinyin then call UserDataProvider.notifyChange on CONTENT_URI themselves.
 * Bulk upserts run a batch of updates first, then insert only the entries whose update result
 * count was zero, matching results to inputs by position. The pinyin and jianpin columns come from
 * a contact's show name, and updateRosterExt, createOrUpdate, updateMarkName and updateNickName
 * recompute them.
 */
package com.iflytek.im.database.helper;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.text.TextUtils;

import com.iflytek.im.database.UserDataProvider;
import com.iflytek.im.database.meta.UserDataMeta;
import com.iflytek.im.po.ContactPo;
import com.iflytek.im.utils.MyXMPPStringUtils;
import com.iflytek.im.vo.GroupMemberVO;
import com.iflytek.im.vo.RosterVo;
import com.iflytek.im.vo.UserDetailVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.packet.RosterPacket;

import unic.props.ChineseHelper;

public class ContactHelper {

    private static final String TAG = ContactHelper.class.getSimpleName();

    /**
     * The only state the methods share; every query, update and batch goes through it, and it is
     * nulled by recycle.
     */
    private ContentResolver mContentResolver;

    /**
     * Takes the resolver from the given Context once; the helper keeps no reference to the Context
     * itself.
     */
    public ContactHelper(Context context){
        mContentResolver = context.getContentResolver();
    }

    /**
     * For callers that already hold a resolver; it is stored as given.
     */
    public ContactHelper(ContentResolver relsover){
        mContentResolver = relsover;
    }

    /**
     * Sets the relationship column for one contact and returns how many rows the provider reports
     * as updated, 0 when no row has that JID's local part.
     */
    public int updateRelation(String jid, int relationship){
        ContentValues values = new ContentValues();
        values.put("relationship", relationship);
        int count = mContentResolver.update(UserDataMeta.ContactTable.CONTENT_URI, values, "jid=?", new String[]{MyXMPPStringUtils.parseLocalpart(jid)});
        return count;
    }


    /**
     * 删除所有好友关系
     */
    public void deleteAll() {
        // Marks every row with relationship 2, the value queryFriends filters out, so all friends
        // drop from the friend list while the rows and their profile data stay.
        ContentValues values  = new ContentValues();
        values.put("relationship", 2);
        mContentResolver.update(UserDataMeta.ContactTable.CONTENT_URI, values, null, null);
    }

    /**
     * 回收helper所占的资源
     */
    public void recycle() {
        // After this call every other method would dereference a null resolver, so the helper must
        // not be used again.
        this.mContentResolver = null;
    }

    /**
     * 根据JID删除好友
     */
    public void deleteByJid(String jid) {
        // Keeps the row but sets relationship to 2 and blanks the mark name and both pinyin
        // columns, so the contact becomes a stranger rather than being removed.
        ContentValues values  = new ContentValues();
        values.put("relationship", 2);
        values.put("markname", "");
        values.put("pinyin", "");
        values.put("jianpin", "");
        mContentResolver.update(UserDataMeta.ContactTable.CONTENT_URI, values, "jid=?", new String[]{MyXMPPStringUtils.parseLocalpart(jid)});
    }

    /**
     * 查询某个人的关系
     */
    public int getRelation(String jid){
        Cursor cursor = mContentResolver.query(
                UserDataMeta.ContactTable.CONTENT_URI,
                new String[]{"relationship"},
                "jid=?",
                new String[]{MyXMPPStringUtils.parseLocalpart(jid)},
                null);

        // Defaults to 2, the not-a-friend value, so a JID with no row, or a null cursor, reads as
        // a stranger.
        int relationship = 2;
        if (cursor != null && !cursor.isClosed()) {
            if (cursor.moveToFirst()) {
                relationship = cursor.getInt(0);
            }
            cursor.close();
        }
        return relationship;
    }

    /**
     * 更新通讯录信息
     */
    public void updateRosterExt(List<RosterVo> vos) {
        // Builds one "?" placeholder per entry so the local parts are bound as selection
        // arguments; for three entries the clause becomes "?,?,?" after the trailing comma is cut.
        // Callers must pass at least one entry, since trimming an empty string would throw.
        String inClaues = "";
        String[] localParts = new String[vos.size()];
        int index = 0;
        for (RosterVo rosterVo : vos) {
            inClaues += "?,";
            // String.valueOf turns a null local part into the text "null", so the array never
            // holds a null argument.
            localParts[index++] = String.valueOf(rosterVo.getLocalPart());
        }
        inClaues = inClaues.substring(0, inClaues.length() - 1);
        Cursor cursor = mContentResolver.query(
                UserDataMeta.ContactTable.CONTENT_URI,
                new String[]{"jid", "markname"},
                "jid in (" + inClaues + ")",
                localParts,
                null);
        // Maps each returned local part to whether its stored mark name is empty.
        Map<String, Boolean> isMarkNameExsitMap = new HashMap<String, Boolean>();
        if (cursor != null && !cursor.isClosed()) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                isMarkNameExsitMap.put(MyXMPPStringUtils.parseLocalpart(cursor.getString(0)), TextUtils.isEmpty((cursor.getString(1))));
                cursor.moveToNext();
            }
            cursor.close();
        }
        // One ContentValues is reused across the loop and cleared after each operation is built,
        // so no entry's columns leak into the next.
        ContentValues values = new ContentValues();
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        for (RosterVo vo : vos) {
            // Entries without a local part are skipped, since their selection would match no row.
            if (TextUtils.isEmpty(vo.getLocalPart())) {
                continue;
            }

            values.put("name", vo.getRealName());
            values.put("photo", vo.getAvatarId());
            values.put("nickname", vo.getNick());

            // Update only, no insert fallback: entries whose JID has no contact row are left out.
            operations.add(ContentProviderOperation.newUpdate(UserDataMeta.ContactTable.SLIENT_URI)
                            .withValues(values)
                            .withSelection("jid=?", new String[]{vo.getLocalPart()})
                            .build()
            );
            values.clear();
        }
        if (!operations.isEmpty()) {
            try {
                // A failed batch is only printed; updatePinyin still runs afterwards.
                mContentResolver.applyBatch("com.iflytek.im.gs.db.core_provider.app", operations);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
        // Recomputes pinyin and jianpin for every contact row, not just the updated ones, and
        // sends the change notification.
        updatePinyin();
    }

    /**
     * 查询所有的好友们
     */
    public List<UserDetailVO> queryFriends(){
        // Reads name, telephone and relationship for all rows and keeps those whose relationship
        // is not 2.
        List<UserDetailVO> rests = new ArrayList<UserDetailVO>();
        Cursor cursor = mContentResolver.query(
                UserDataMeta.ContactTable.CONTENT_URI,
                new String[]{"name", "telephone", "relationship"}, null, null, null);
        UserDetailVO vo = null;
        if (cursor != null && !cursor.isClosed()) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                vo = new UserDetailVO();
                vo.setName(cursor.getString(0));
                vo.setTel(cursor.getString(1));
                vo.setRelationship(cursor.getInt(2));
                // Duplicate detection relies on UserDataVO equality through List.contains, so it
                // costs a linear scan per row.
                if (!rests.contains(vo) && vo.getRelationship().intValue() != 2) {//加入非重复的好友关系
                    rests.add(vo);
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        return rests;
    }

    /**
     * 快速插入/更新花名册中的好友信息
     */
    public void quickInsert(Set<RosterEntry> rosterEntires){
        // Upserts friends from the XMPP roster in two batches: first updates, then inserts for the
        // entries no update matched.
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        List<RosterEntry> rosterEntryList = new ArrayList<RosterEntry>();
        for (RosterEntry rosterEntry : rosterEntires) {
            // Only mutual subscriptions (ItemType.both) become friends; other entries are ignored.
            if (rosterEntry.getType() == RosterPacket.ItemType.both) {
                rosterEntryList.add(rosterEntry);
            }
        }
        // Clears the caller's set, so the passed roster collection is empty when this returns.
        rosterEntires.clear();
        ContentValues values = new ContentValues();
        String name, jid;
        RosterEntry rosterEntry;
        for (int i=0; i<rosterEntryList.size(); i++) {
            rosterEntry = rosterEntryList.get(i);
            name = rosterEntry.getName();
            // Relationship 1 marks a friend, and the roster name becomes the mark name.
            values.put("relationship", 1);
            values.put("markname", name);
            operations.add(ContentProviderOperation
                            .newUpdate(UserDataMeta.ContactTable.SLIENT_URI)
                            .withValues(values)
                            .withSelection("jid=?",
                                    new String[]{MyXMPPStringUtils.parseLocalpart(rosterEntry.getUser())})
                            .build()
            );
            values.clear();
        }
        // Stays null if the batch throws; then the insert pass and the notification are both
        // skipped.
        ContentProviderResult[] firstUpdateResult = null;
        try {
            firstUpdateResult = mContentResolver.applyBatch("com.iflytek.im.gs.db.core_provider.app", operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }

        if (null != firstUpdateResult) {
            operations.clear();
            int pos = -1;
            // Results come back in the same order as the operations, which match rosterEntryList,
            // so pos maps a result back to its entry. With entries A, B, C and counts 1, 0, 1,
            // only B is inserted.
            for (ContentProviderResult cpr : firstUpdateResult) {
                pos ++;
                if (cpr.count <= 0) {
                    rosterEntry = rosterEntryList.get(pos);
                    name = rosterEntry.getName();
                    jid = rosterEntry.getUser();
                    // The insert must carry the JID column itself, unlike the update, which only
                    // used it in the selection.
                    values.put("jid", MyXMPPStringUtils.parseLocalpart(jid));
                    values.put("relationship", 1);
                    values.put("markname", name);

                    operations.add(ContentProviderOperation
                                    .newInsert(UserDataMeta.ContactTable.SLIENT_URI)
                                    .withValues(values)
                                    .build()
                    );
                }
            }
            if (!operations.isEmpty()) {
                try {
                    mContentResolver.applyBatch("com.iflytek.im.gs.db.core_provider.app", operations);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                }
            }
            // The batch goes through SLIENT_URI, so the contact list is told to refresh here once
            // both passes are done.
            UserDataProvider.notifyChange(mContentResolver, UserDataMeta.ContactTable.CONTENT_URI);
        }
    }

    /**
     * 根据jid更新pinyin
     */
    private void updatePinyinByJID(String jid) {
        // Loads the naming columns for one row so the show name can be worked out from the same
        // ContactPo rule that updatePinyin uses.
        Cursor cursor = mContentResolver.query(UserDataMeta.ContactTable.CONTENT_URI,
                new String[]{"jid", "name", "nickname", "markname"},
                "jid=?", new String[]{jid}, null);
        // If no row matches, the ContactPo stays empty and its JID is null when used as the update
        // argument below.
        ContactPo contactPo = new ContactPo();
        if (cursor != null && !cursor.isClosed()) {
            if (cursor.moveToFirst() && !cursor.isAfterLast()) {
                contactPo.setJid(cursor.getString(0));
                contactPo.setRealName(cursor.getString(1));
                contactPo.setNickName(cursor.getString(2));
                contactPo.setMarkName(cursor.getString(3));
            }
            cursor.close();
        }
        ContentValues values = new ContentValues();
        String showName = contactPo.getShowName();
        values.put("pinyin", ChineseHelper.hanziToPinYin(showName));
        values.put("jianpin", ChineseHelper.hanziToJianPin(showName));
        // The update is keyed by the JID read back from the row, not by the argument.
        mContentResolver.update(UserDataMeta.ContactTable.CONTENT_URI, values, "jid=?", new String[]{contactPo.getJid()});
    }

    /**
     * 更新pinyin和拼音首字母
     */
    private void updatePinyin() {
        // Reads every contact row, with no selection, so this costs one query plus one update
        // operation per contact.
        Cursor cursor = mContentResolver.query(UserDataMeta.ContactTable.CONTENT_URI,
                new String[]{"jid", "name", "nickname", "markname"},
                null, null, null);
        List<ContactPo> contactPoList = new ArrayList<ContactPo>();
        if (cursor != null && !cursor.isClosed()) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                ContactPo contactPo = new ContactPo();
                contactPo.setJid(cursor.getString(0));
                contactPo.setRealName(cursor.getString(1));
                contactPo.setNickName(cursor.getString(2));
                contactPo.setMarkName(cursor.getString(3));
                contactPoList.add(contactPo);
                cursor.moveToNext();
            }
            cursor.close();
        }
        if (!contactPoList.isEmpty()) {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            // The values are reused without clearing; both keys are overwritten on every pass, so
            // each operation carries only its own pinyin and jianpin.
            ContentValues values = new ContentValues();
            for (ContactPo contactPo : contactPoList) {
                String showName = contactPo.getShowName();
                values.put("pinyin", ChineseHelper.hanziToPinYin(showName));
                values.put("jianpin", ChineseHelper.hanziToJianPin(showName));
                operations.add(ContentProviderOperation
                        .newUpdate(UserDataMeta.ContactTable.SLIENT_URI)
                        .withValues(values)
                        .withSelection("jid=?", new String[]{contactPo.getJid()})
                        .build());
            }
            try {
                mContentResolver.applyBatch("com.iflytek.im.gs.db.core_provider.app", operations);
                // Notification is sent only when the batch succeeds; on an exception the listeners
                // are not told.
                UserDataProvider.notifyChange(mContentResolver, UserDataMeta.ContactTable.CONTENT_URI);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新群成员或者创建群成员信息
     */
    public void createOrUpdateMembers(List<GroupMemberVO> groupMemberVOList) {
        // Null or empty input does nothing. Otherwise each member's nickname, name and photo are
        // updated, and members with no existing row are inserted as strangers.
        if (null != groupMemberVOList && !groupMemberVOList.isEmpty()) {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            ContentValues values = new ContentValues();

            for (GroupMemberVO groupMemberVO : groupMemberVOList) {

                values.put("nickname", groupMemberVO.getNick());//更新陌生人的nick
                values.put("name", groupMemberVO.getName());//更新陌生人的realName
                values.put("photo", groupMemberVO.getPhoto());//更新陌生人的头像

                operations.add(ContentProviderOperation
                        .newUpdate(UserDataMeta.ContactTable.SLIENT_URI)
                        .withValues(values)
                        .withSelection("jid=?", new String[]{groupMemberVO.getUserName()})
                        .build());
                values.clear();
            }

            ContentProviderResult[] secondUpdateResult = null;
            try {
                secondUpdateResult = mContentResolver.applyBatch("com.iflytek.im.gs.db.core_provider.app", operations);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
            // Cleared whether or not the batch succeeded, so the list can be reused for the insert
            // pass.
            operations.clear();

            if (null != secondUpdateResult) {
                int pos = -1;
                GroupMemberVO gmv;
                for (ContentProviderResult cpr : secondUpdateResult) {
                    pos++;
                    if (cpr.count <= 0) {
                        // The position in the result array equals the position in
                        // groupMemberVOList, because one update operation was built per member in
                        // order.
                        gmv = groupMemberVOList.get(pos);
                        values.put("jid", gmv.getUserName());
                        // New rows are strangers; an existing row keeps its relationship, since
                        // the update pass never writes that column.
                        values.put("relationship", 2);//陌生人插入
                        values.put("nickname", gmv.getNick());
                        values.put("name", gmv.getName());//realName可能没有
                        values.put("photo", gmv.getPhoto());//photo可能没有

                        operations.add(ContentProviderOperation
                                .newInsert(UserDataMeta.ContactTable.SLIENT_URI)
                                .withValues(values)
                                .build()
                        );

                        values.clear();
                    }
                }

                if (!operations.isEmpty()) {
                    try {
                        mContentResolver.applyBatch("com.iflytek.im.gs.db.core_provider.app", operations);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (OperationApplicationException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 根据UserDetailVO创建或更新联系人信息
     */
    public void createOrUpdate(UserDetailVO userDetailVO) {
        // Same as the two-argument form with forceInsert false, so an existing row is updated
        // before any insert is tried.
        createOrUpdate(userDetailVO, false);
    }

    /**
     * 根据UserDetailVO创建或更新联系人信息
     * @param forceInsert true时直接插入,不先尝试更新
     */
    public void createOrUpdate(UserDetailVO userDetailVO, boolean forceInsert) {
        // The JID is used as given, without parseLocalpart, both in the selection and in an
        // inserted row. An empty JID returns before anything is written.
        String jid = userDetailVO.getJid();
        if (TextUtils.isEmpty(jid)) {
            return;
        }
        ContentValues values = new ContentValues();
        String name = userDetailVO.getName();
        String nickName = userDetailVO.getNick();

        values.put("name", name);
        values.put("sex", userDetailVO.getSex());
        values.put("job_name", userDetailVO.getJob());
        values.put("department_name", userDetailVO.getOrganization());
        values.put("nickname", nickName);
        values.put("telephone", userDetailVO.getTel());
        // Every profile column is written, so a null getter result overwrites the stored value
        // with null.
        values.put("relationship", userDetailVO.getRelationship());
        values.put("photo", userDetailVO.getPhoto());
        values.put("mail_address", userDetailVO.getEmail());
        values.put("school", userDetailVO.getSchool());
        values.put("subject", userDetailVO.getSubject());
        values.put("position", userDetailVO.getPosition());
        values.put("appellation", userDetailVO.getAppellation());
        values.put("personal_profile", userDetailVO.getPersonalProfile());

        if (forceInsert) {
            values.put("jid", jid);
            // With forceInsert, an existing row with this JID is not checked first, so what
            // happens on a duplicate depends on the table's constraints.
            mContentResolver.insert(UserDataMeta.ContactTable.CONTENT_URI, values);
        } else {
            int result = mContentResolver.update(UserDataMeta.ContactTable.CONTENT_URI, values,
                    "jid=?", new String[]{jid});
            // Zero updated rows means no contact exists yet, so the same values plus the JID are
            // inserted.
            if (result <= 0) {
                values.put("jid", jid);
                mContentResolver.insert(UserDataMeta.ContactTable.CONTENT_URI, values);
            }
        }
        // Pinyin is refreshed after the write so that it reflects the new name and nickname.
        updatePinyinByJID(jid);
    }

    /**
     * 更新备注名
     */
    public void updateMarkName(String jid, String markName) {
        // The local part is taken once here and reused for both the lookup and the update.
        jid = MyXMPPStringUtils.parseLocalpart(jid);
        String showName = markName;
        // When the mark name is being cleared, the pinyin is built from the show name the row
        // would have without it. A contact with an empty mark name and the nickname "Lee" gets
        // pinyin for "Lee". A non-empty mark name is used for pinyin directly.
        if (TextUtils.isEmpty(markName)) {
            UserDetailVO userDetailVO = query(jid);
            if (null != userDetailVO) {
                userDetailVO.setMarkName(markName);
                // If no row exists, showName stays the empty mark name, and the update below
                // matches nothing.
                showName = userDetailVO.getShowName();
            }
        }
        ContentValues values = new ContentValues();
        values.put("markname", markName);
        values.put("jianpin", ChineseHelper.hanziToJianPin(showName));
        values.put("pinyin", ChineseHelper.hanziToPinYin(showName));
        mContentResolver.update(UserDataMeta.ContactTable.CONTENT_URI, values,
                "jid=?", new String[]{jid});
    }

    /**
     * Recomputes the pinyin from the show name the row would have with the new nickname. query
     * applies parseLocalpart itself, so the raw JID can be passed to it.
     */
    public void updateNickName(String jid, String nickName) {
        String showName = nickName;
        UserDetailVO userDetailVO = query(jid);
        if (null != userDetailVO) {
            userDetailVO.setNick(nickName);
            showName = userDetailVO.getShowName();
        }
        ContentValues values = new ContentValues();
        values.put("nickname", nickName);
        // pinyin and jianpin are derived from the show name with the new nickname, so a mark name
        // the row holds still comes first.
        values.put("pinyin", ChineseHelper.hanziToPinYin(showName));
        values.put("jianpin", ChineseHelper.hanziToJianPin(showName));
        mContentResolver.update(UserDataMeta.ContactTable.CONTENT_URI, values,
                "jid=?", new String[]{MyXMPPStringUtils.parseLocalpart(jid)});
    }

    /**
     * 更新消息免打扰设置
     * @param messageFree true:打开免打扰, false:关闭免打扰
     */
    public void updateMessageFree(String jid, boolean messageFree) {
        ContentValues values = new ContentValues();
        if (messageFree) {
            // The column stores the flag as 1 or 0, which queryMessageFree reads back.
            values.put("message_free", 1);
        } else {
            values.put("message_free", 0);
        }
        mContentResolver.update(UserDataMeta.ContactTable.CONTENT_URI, values, "jid=?", new String[]{MyXMPPStringUtils.parseLocalpart(jid)});
    }

    /**
     * 更新头像
     * @param photo 头像URL
     */
    public void updatePhoto(String jid, String photo) {
        // Only the photo column changes; pinyin and the naming columns stay as they are.
        ContentValues values = new ContentValues();
        values.put("photo", photo);
        mContentResolver.update(UserDataMeta.ContactTable.CONTENT_URI, values, "jid=?", new String[]{MyXMPPStringUtils.parseLocalpart(jid)});
    }

    /**
     * 查询消息免打扰状态
     */
    public boolean queryMessageFree(String jid) {
        Cursor cursor = mContentResolver.query(
                UserDataMeta.ContactTable.CONTENT_URI,
                new String[]{"message_free"},
                "jid=?",
                new String[]{MyXMPPStringUtils.parseLocalpart(jid)},
                null);

        // A missing row or a null cursor reads as not muted.
        int messageFreeInt = 0;
        if (cursor != null && !cursor.isClosed()) {
            if (cursor.moveToFirst() && !cursor.isAfterLast()) {
                messageFreeInt = cursor.getInt(0);
            }
            cursor.close();
        }
        // Only an exact 1 counts as enabled; any other stored integer reads as false.
        return messageFreeInt == 1;
    }

    /**
     * Reads one full row by local part and returns null when there is none; column positions are
     * looked up by name because the projection is null.
     */
    public UserDetailVO query(String jid){
        jid = MyXMPPStringUtils.parseLocalpart(jid);
        Cursor cursor = mContentResolver.query(UserDataMeta.ContactTable.CONTENT_URI,
                null, "jid=?", new String[]{jid}, null);
        UserDetailVO userDetailVO = null;
        if (cursor != null && !cursor.isClosed()) {
            if (cursor.moveToFirst() && !cursor.isAfterLast()){
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String uname = cursor.getString(cursor.getColumnIndex("jid"));
                int sex = cursor.getInt(cursor.getColumnIndex("sex"));
                String tel = cursor.getString(cursor.getColumnIndex("telephone"));
                String email = cursor.getString(cursor.getColumnIndex("mail_address"));
                String markName = cursor.getString(cursor.getColumnIndex("markname"));
                String job = cursor.getString(cursor.getColumnIndex("job_name"));
                String photo = cursor.getString(cursor.getColumnIndex("photo"));
                String organization = cursor.getString(cursor.getColumnIndex("department_name"));
                String nick = cursor.getString(cursor.getColumnIndex("nickname"));
                int relationship = cursor.getInt(cursor.getColumnIndex("relationship"));
                // School, subject, position, appellation and personal profile are not read back
                // here, even though createOrUpdate writes them.
                userDetailVO = new UserDetailVO(uname, name, markName, organization, sex, email, job, tel, photo);
                userDetailVO.setNick(nick);
                userDetailVO.setRelationship(relationship);
                // The JID on the result is the local part used for the lookup, not the longer form
                // the caller passed.
                userDetailVO.setJid(jid);
            }
            cursor.close();
        }
        return userDetailVO;
    }

    /**
     * 查询群成员信息
     */
    public ArrayList<GroupMemberVO> queryGroupMembers(String[] jids) {
        ArrayList<GroupMemberVO> groupMemberVOList = new ArrayList<GroupMemberVO>();
        // Local parts are bound as arguments in the same order as the input. As in
        // updateRosterExt, an empty array would make the trim below throw.
        String[] parseJids = new String[jids.length];
        for (int i=0, len = jids.length; i<len; i++) {
            String jid = MyXMPPStringUtils.parseLocalpart(jids[i]);
            parseJids[i] = jid;
        }
        String inClaues = "";

        for (int i=0, len=jids.length; i<len; i++) {
            inClaues += "?,";
        }
        inClaues = inClaues.substring(0, inClaues.length() - 1);

        Cursor cursor = mContentResolver.query(UserDataMeta.ContactTable.CONTENT_URI,
                new String[]{"jid", "name", "photo", "nickname", "markname"},
                "jid in (" + inClaues + ")",
                parseJids,
                null);
        if (cursor != null && !cursor.isClosed()) {
            cursor.moveToFirst();
            // Rows come back in whatever order the provider returns, and JIDs with no row are
            // simply absent, so the result may be shorter than jids.
            while (!cursor.isAfterLast()) {
                GroupMemberVO groupMemberVO = new GroupMemberVO(cursor.getString(0));
                groupMemberVO.setName(cursor.getString(1));
                groupMemberVO.setPhoto(cursor.getString(2));
                groupMemberVO.setNick(cursor.getString(3));
                groupMemberVO.setMarkName(cursor.getString(4));
                groupMemberVOList.add(groupMemberVO);
                cursor.moveToNext();
            }
            cursor.close();
        }

        return groupMemberVOList;
    }

    /**
     * 查询群成员信息
     */
    public GroupMemberVO queryGroupMember(String jid) {
        // Same columns as queryGroupMembers for a single JID; returns null when no row matches.
        GroupMemberVO groupMemberVO = null;
        Cursor cursor = mContentResolver.query(UserDataMeta.ContactTable.CONTENT_URI,
                new String[]{"jid", "name", "photo", "nickname", "markname"},
                "jid=?",
                new String[]{MyXMPPStringUtils.parseLocalpart(jid)},
                null);
        if (cursor != null && !cursor.isClosed()) {
            if (cursor.moveToFirst()) {
                groupMemberVO = new GroupMemberVO(cursor.getString(0));
                groupMemberVO.setNick(cursor.getString(3));
                groupMemberVO.setPhoto(cursor.getString(2));
                groupMemberVO.setName(cursor.getString(1));
                groupMemberVO.setMarkName(cursor.getString(4));
            }
            cursor.close();
        }
        return groupMemberVO;
    }

}
