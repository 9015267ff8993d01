/*
 * Stores groups in the team table, keyed by the localpart of the team id. Each row holds a
 * comma-terminated member list string, a member count, the admin id, name, description, photo, and
 * jianpin and pinyin columns built from the team name. insert adds a single group and quickInsert
 * applies a list as one batch; both then hand the member objects to
 * ContactHelper.createOrUpdateMembers so the contact data follows. addMembers and removeMembers
 * read the member string and count, edit them in memory and write them back, so both depend on the
 * trailing-comma format. The ContentResolver comes from the Context at construction and is cleared
 * by recycle.
 */
package com.iflytek.im.database.helper;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import com.iflytek.im.core.UnicLog;
import com.iflytek.im.database.UserDataProvider;
import com.iflytek.im.database.meta.UserDataMeta;
import com.iflytek.im.utils.MyXMPPStringUtils;
import com.iflytek.im.vo.GroupMemberVO;
import com.iflytek.im.vo.GroupVO;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.Objects;

import unic.props.ChineseHelper;

public class TeamHelper
{
    private static final String TAG = TeamHelper.class.getSimpleName();

    /**
     * Set to null by recycle, so any method called afterwards fails with NullPointerException.
     */
    private ContentResolver mContentResolver;

    public TeamHelper(Context context)
    {
        this.mContentResolver = context.getContentResolver();
    }

    /**
     * Returns null when no row matches or the query gives no cursor, and reads only the first
     * matching row. The returned GroupVO is built with the localpart, not the passed team id.
     */
    public GroupVO queryGroupVO(String teamId)
    {
        String localpart = MyXMPPStringUtils.parseLocalpart(teamId);

        GroupVO groupVO = null;
        Cursor cursor = mContentResolver.query(UserDataMeta.TeamTable.CONTENT_URI, null,
                "teamid=?", new String[]
                {
                        localpart
                }, null);

        if (cursor != null && !cursor.isClosed())
        {
            if (cursor.moveToFirst() && !cursor.isAfterLast())
            {
                groupVO = new GroupVO(localpart);
                groupVO.setAdminId(cursor.getString(cursor
                        .getColumnIndex("admin_id")));
                groupVO.setTeamName(cursor.getString(cursor
                        .getColumnIndex("team_name")));
                groupVO.setDesc(cursor.getString(cursor
                        .getColumnIndex("team_desc")));
                groupVO.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
                groupVO.setMemberSize(cursor.getInt(cursor
                        .getColumnIndex("member_count")));
                // members is the raw comma-terminated string stored by insert, quickInsert or the
                // member edits.
                groupVO.setMembers(cursor.getString(cursor
                        .getColumnIndex("members")));
            }

            cursor.close();
        }

        return groupVO;
    }

    /**
     * Only team_name changes; jianpin and pinyin keep the values built from the old name.
     */
    public void updateGroupName(String teamId, String teamName)
    {
        String localpart = MyXMPPStringUtils.parseLocalpart(teamId);

        ContentValues values = new ContentValues();
        values.put("team_name", teamName);

        mContentResolver.update(UserDataMeta.TeamTable.CONTENT_URI,
                values,
                "teamid=?",
                new String[]
                {
                        localpart
                });
    }

    /**
     * teamId is matched as passed, with no localpart reduction, so the caller must pass the stored
     * form. Returns true only when message_free is exactly 1. Any other value, a missing row or a
     * missing cursor gives false.
     */
    public boolean queryMessageFree(String teamId)
    {
        int messageFree = 0;
        Cursor cursor = mContentResolver.query(UserDataMeta.TeamTable.CONTENT_URI,
                new String[]
                {
                        "message_free"
                }, "teamid=?",
                new String[]
                {
                        teamId
                }, null);

        if (cursor != null && !cursor.isClosed())
        {
            if (cursor.moveToFirst() && !cursor.isAfterLast())
            {
                messageFree = cursor.getInt(0);
            }

            cursor.close();
        }
        return messageFree == 1;
    }

    /**
     * A null selection deletes every row in the team table.
     */
    public void deleteAll()
    {
        mContentResolver.delete(UserDataMeta.TeamTable.CONTENT_URI, null, null);
    }

    public void quickInsert(List<GroupVO> groups)
    {
        if (groups != null && !groups.isEmpty())
        {
            ContentProviderOperation operation = null;
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            // One ContentValues is reused for every group and cleared after its operation is
            // built. This way a group with no level 1 member gets no admin_id left over from the
            // previous group.
            ContentValues values = new ContentValues();
            
            List<GroupMemberVO> allPersons = new ArrayList<GroupMemberVO>();

            for (GroupVO group : groups)
            {
                // membersStr is rebuilt per group, with a comma after each user name, so members a
                // and b give "a,b,".
                String membersStr = "";
                String teamName = group.getTeamName();
                values.put("teamid",
                        MyXMPPStringUtils.parseLocalpart(group.getTeamId()));
                values.put("team_name", teamName);
                values.put("team_desc", "");

                for (GroupMemberVO person : group.getGroupMemberVO())
                {
                    // A member with level 1 becomes admin_id; if several have level 1, the last
                    // one wins.
                    if (person.getLvl() == 1)
                    {
                        values.put("admin_id", person.getUserName());
                    }
                    membersStr += person.getUserName() + ",";
                    allPersons.add(person);
                } // for
                values.put("members", membersStr);

                // member_count is taken from the group's own size, not counted from the members
                // listed.
                values.put("member_count",
                        group.getMemberSize());
                values.put("photo", group.getPhoto());
                values.put("jianpin",
                        ChineseHelper.hanziToJianPin(teamName));
                values.put("pinyin",
                        ChineseHelper.hanziToPinYin(teamName));

                // Rows go through SLIENT_URI, and one notifyChange on CONTENT_URI follows the
                // applied batch.
                operation = ContentProviderOperation.newInsert(UserDataMeta.TeamTable.SLIENT_URI)
                        .withValues(values)
                        .build();
                operations.add(operation);

                values.clear();

            }

            try
            {
                mContentResolver.applyBatch("com.iflytek.im.gs.db.core_provider.app", operations);
                UserDataProvider.notifyChange(mContentResolver,
                        UserDataMeta.TeamTable.CONTENT_URI);
                
                // Members of all groups are passed to ContactHelper in one call, and only after
                // the batch succeeds. On either exception the trace is printed and neither the
                // notification nor the contact update happens.
                ContactHelper contactHelper = new ContactHelper(mContentResolver);
                contactHelper.createOrUpdateMembers(allPersons);
                
                UnicLog.mine();
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
            catch (OperationApplicationException e)
            {
                e.printStackTrace();
            }
        }

    } // quickInsert

    /**
     * generatedBySelf chooses where the admin comes from: the group's own admin id, or the level 1
     * member in the list. Only the second branch collects the member objects into persons for the
     * contact update after the insert.
     */
    public void insert(GroupVO group, boolean generatedBySelf)
    {
        ContentValues values = new ContentValues();
        String teamName = group.getTeamName();

        values.put("teamid",
                MyXMPPStringUtils.parseLocalpart(group.getTeamId()));
        values.put("team_name", teamName);
        values.put("team_desc", group.getDesc());
        values.put("jianpin", ChineseHelper.hanziToJianPin(teamName));
        values.put("pinyin", ChineseHelper.hanziToPinYin(teamName));
        values.put("photo", group.getPhoto());

        values.put("member_count",
                group.getMemberSize());
        List<GroupMemberVO> persons = null;
        if (generatedBySelf)
        {
            List<GroupMemberVO> tempPersons = group.getGroupMemberVO();
            String membersStr = "";
            for (GroupMemberVO person : tempPersons)
            {
                membersStr += person.getUserName() + ",";
            }
            // The substring spans the whole string, so the trailing comma stays, matching the
            // format addMembers and removeMembers expect.
            values.put("members", membersStr.substring(0, membersStr.length()));
            values.put("admin_id",
                    group.getAdminId());
        }
        else
        {
            persons = new ArrayList<GroupMemberVO>();
            String membersStr = "";
            for (GroupMemberVO person : group.getGroupMemberVO())
            {
                if (person.getLvl() == 1)
                {
                    values.put("admin_id", person.getUserName());
                }
                membersStr += person.getUserName() + ",";
                persons.add(person);
            }
            values.put("members", membersStr.substring(0, membersStr.length()));
        }

        // The row is inserted through CONTENT_URI, and no separate notifyChange is issued here.
        mContentResolver.insert(UserDataMeta.TeamTable.CONTENT_URI, values);
        
        new ContactHelper(mContentResolver).createOrUpdateMembers(persons);
        UnicLog.mine();
    }

    public void deleteTeam(String teamId)
    {
        String localpart = MyXMPPStringUtils.parseLocalpart(teamId);
        mContentResolver.delete(UserDataMeta.TeamTable.CONTENT_URI, "teamid"
                + "=?", new String[]
        {
            localpart
        });
    }

    /**
     * Rewrites the member string without the given ids and lowers member_count by the size of the
     * list. With no matching row, members starts as "" and memberCount as 0 before the edit.
     */
    public void removeMembers(String teamId, List<String> strangers)
    {
        Cursor cursor = mContentResolver.query(UserDataMeta.TeamTable.CONTENT_URI, new String[]
        {
                "members", "member_count"
        }, "teamid=?", new String[]
        {
                MyXMPPStringUtils.parseLocalpart(teamId)
        }, null);

        String members = "";
        int memberCount = 0;

        if (cursor != null && !cursor.isClosed())
        {
            if (cursor.moveToFirst() && !cursor.isAfterLast())
            {

                members = cursor.getString(0);
                memberCount = cursor.getInt(1);

            }
            cursor.close();
        }

        for (String stanger : strangers)
        {
            // Prepending a comma lets the first id match like the others. Removing b from "a,b,c,"
            // gives ",a,b,c,", then ",a,c,", and dropping the first character leaves "a,c,". Ids
            // are compared as passed, without localpart reduction.
            members = ("," + members).replace("," + stanger + ",", ",").substring(1);
        }

        ContentValues values = new ContentValues();
        values.put("members", members);
        values.put("member_count",
                memberCount - strangers.size());

        mContentResolver.update(UserDataMeta.TeamTable.CONTENT_URI,
                values,
                "teamid=?",
                new String[]
                {
                        MyXMPPStringUtils.parseLocalpart(teamId)
                });
    }

    /**
     * Appends the localpart of each new member's user name plus a comma and raises member_count by
     * the size of the list. It then writes both back and passes the members to ContactHelper.
     */
    public void addMembers(String teamId, List<GroupMemberVO> strangers)
    {
        Cursor cursor = mContentResolver.query(UserDataMeta.TeamTable.CONTENT_URI, new String[]
        {
                "members", "member_count"
        }, "teamid=?", new String[]
        {
                MyXMPPStringUtils.parseLocalpart(teamId)
        }, null);

        String members = "";
        int memberCount = 0;

        if (cursor != null && !cursor.isClosed())
        {
            if (cursor.moveToFirst() && !cursor.isAfterLast())
            {
                members = cursor.getString(0);
                memberCount = cursor.getInt(1);
            }
            cursor.close();
        }

        // With no matching row, members stays "". Only a row whose members column is null fails
        // this check.
        Objects.requireNonNull(members, "Already members shouldn't be null!!!");

        for (GroupMemberVO stanger : strangers)
        {
            members += MyXMPPStringUtils.parseLocalpart(stanger.getUserName()) + ",";
        }

        ContentValues values = new ContentValues();
        values.put("members", members);
        values.put("member_count",
                memberCount + strangers.size());

        mContentResolver.update(UserDataMeta.TeamTable.CONTENT_URI,
                values,
                "teamid=?",
                new String[]
                {
                        MyXMPPStringUtils.parseLocalpart(teamId)
                });
        
        // The contact update runs even when the team update matched no row.
        new ContactHelper(mContentResolver).createOrUpdateMembers(strangers);
    }

    /**
     * Drops the resolver, so the helper must be rebuilt before any further use.
     */
    public void recycle()
    {
        this.mContentResolver = null;
    }
}
