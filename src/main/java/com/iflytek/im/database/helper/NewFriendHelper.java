/*
 * Reads and writes rows of the new-friend table through the app's ContentResolver, mapping
 * UserDetailVO fields to the jid, name, department_name, relationship, photo, remark, come_from
 * and tel columns. insert writes a single row. quickInsert writes a whole list in one batch, also
 * pushes each person into the contact data via ContactHelper, and sends one change notification.
 * adjustRelation and updateRelation rewrite the relationship column, and queryAll and query read
 * rows back. The resolver is taken at construction and dropped by recycle, and no method may be
 * called after that.
 */
package com.iflytek.im.database.helper;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import com.iflytek.im.database.UserDataProvider;
import com.iflytek.im.database.meta.UserDataMeta;
import com.iflytek.im.utils.MyXMPPStringUtils;
import com.iflytek.im.vo.UserDetailVO;

import java.util.ArrayList;
import java.util.List;

public class NewFriendHelper
{
    /**
     * Held for the helper's lifetime and set to null by recycle, so any later call throws
     * NullPointerException.
     */
    private ContentResolver mContentResolver;
    
    public NewFriendHelper(Context context)
    {
        this.mContentResolver = context.getContentResolver();
    }
    
    /**
     * Inserts one row through CONTENT_URI and, unlike quickInsert, leaves the contact data
     * untouched.
     */
    public void insert(UserDetailVO detailVO)
    {
        ContentValues values = new ContentValues();
        values.put("jid", detailVO.getJid());
        values.put("name", detailVO.getShowName());
        values.put("department_name", detailVO.getOrganization());
        values.put("relationship", detailVO.getRelationship());
        values.put("photo", detailVO.getPhoto());
        values.put("remark", detailVO.getRemark());
        values.put("come_from", detailVO.getFrom());
        values.put("tel", detailVO.getTel());
        
        mContentResolver.insert(UserDataMeta.NewFriendTable.CONTENT_URI, values);
    }
    
    public void quickInsert(List<UserDetailVO> details)
    {
        if (details != null && !details.isEmpty())
        {
            ContentProviderOperation operation = null;
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            
            ContactHelper helper = new ContactHelper(mContentResolver);
            
            // One ContentValues is reused for every person and cleared at the end of each pass, so
            // no value carries over to the next person.
            ContentValues values = new ContentValues();
            
            for (UserDetailVO detailVO : details)
            {
                // Each person is written to the contact data right away, before the batch runs, so
                // contacts are updated even if the batch later fails.
                helper.createOrUpdate(detailVO);
                values.put("jid", detailVO.getJid());
                values.put("name", detailVO.getShowName());
                values.put("department_name", detailVO.getOrganization());
                values.put("relationship", detailVO.getRelationship());
                values.put("photo", detailVO.getPhoto());
                values.put("remark", detailVO.getRemark());
                values.put("come_from", detailVO.getFrom());
                values.put("tel", detailVO.getTel());
                
                // Rows are inserted through SLIENT_URI. Observers of CONTENT_URI are told once,
                // after the whole batch has been applied.
                operation = ContentProviderOperation.newInsert(UserDataMeta.NewFriendTable.SLIENT_URI)
                        .withValues(values)
                        .build();
                operations.add(operation);
                
                values.clear();
            }
            
            try
            {
                // All inserts go in one applyBatch call to the named authority. On either
                // exception the trace is printed and the notification is skipped.
                mContentResolver.applyBatch("com.iflytek.im.gs.db.core_provider.app", operations);
                UserDataProvider.notifyChange(mContentResolver,
                        UserDataMeta.NewFriendTable.CONTENT_URI);
                
                helper.recycle();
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
    }
    
    /**
     * Sets relationship to 1 on every new-friend row whose jid appears in the contact table with
     * relationship 1 or lower. The subquery needs a contact table reachable from the same query.
     */
    public void adjustRelation()
    {
        ContentValues values = new ContentValues();
        values.put("relationship", 1);
        
        mContentResolver.update(
                UserDataMeta.NewFriendTable.CONTENT_URI,
                values,
                "jid in (select contact.jid from contact where relationship<=1)", null);
    }
    
    /**
     * userName is reduced by MyXMPPStringUtils.parseLocalpart before matching against jid. If no
     * row matches, nothing changes and no row is inserted.
     */
    public void updateRelation(String userName, int relation)
    {
        String jid = MyXMPPStringUtils.parseLocalpart(userName);
        ContentValues values = new ContentValues();
        values.put("relationship", relation);
        
        mContentResolver.update(UserDataMeta.NewFriendTable.CONTENT_URI,
                values,
                "jid=?",
                new String[] {jid});
    }
    
    /**
     * Reads only name and tel for every row and drops duplicates, as judged by UserDetailVO.equals
     * through List.contains, keeping the first one met. Returns an empty list when the query gives
     * no cursor.
     */
    public List<UserDetailVO> queryAll()
    {
        List<UserDetailVO> detailVOs = new ArrayList<UserDetailVO>();
        
        Cursor cursor = mContentResolver.query(UserDataMeta.NewFriendTable.CONTENT_URI,
                new String[] {
                        "name", "tel"
                }, null,
                null, null);
        
        if (cursor != null && !cursor.isClosed())
        {
            // On an empty cursor, moveToFirst leaves it after the last row, so the loop body never
            // runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                UserDetailVO detailVO = new UserDetailVO();
                detailVO.setName(cursor.getString(0));
                detailVO.setTel(cursor.getString(1));
                
                if (!detailVOs.contains(detailVO))
                {
                    detailVOs.add(detailVO);
                }
                
                cursor.moveToNext();
            }
            cursor.close();
        }
        
        return detailVOs;
    }
    
    /**
     * Matches userName against jid exactly, without localpart reduction, and returns null when no
     * row matches. The cursor is closed on both paths.
     */
    public UserDetailVO query(String userName)
    {
        UserDetailVO detailVO = null;
        Cursor cursor = mContentResolver.query(UserDataMeta.NewFriendTable.CONTENT_URI, null,
                "jid=?", new String[] {userName}, null);
        
        if (cursor != null && cursor.moveToNext())
        {
            detailVO = new UserDetailVO();
            detailVO.setJid(userName);
            // Columns are found by name because the projection is null and their order is not
            // fixed here.
            detailVO.setTel(cursor.getString(cursor.getColumnIndex("tel")));
            detailVO.setName(cursor.getString(cursor.getColumnIndex("name")));
            detailVO.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
            detailVO.setOrganization(cursor.getString(cursor.getColumnIndex("department_name")));
            detailVO.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
            detailVO.setRelationship(cursor.getInt(cursor.getColumnIndex("relationship")));
            
            cursor.close();
        }
        else if (cursor != null)
        {
            cursor.close();
        }
        return detailVO;
    }
    
    public void recycle()
    {
        this.mContentResolver = null;
    }
}
