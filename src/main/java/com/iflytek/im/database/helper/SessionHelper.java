/*
 * Keeps one row per conversation partner in the session table, keyed by the localpart of the
 * participant id. Each row holds the last message's id, summary text, sender name, status, time,
 * unread count and a priority. saveMessage updates the row for a message and inserts one when none
 * exists, and updatePriority falls back to inserting a boosted row. Other methods patch status,
 * time, unread count or priority, delete sessions, or prune sessions whose contact or team is
 * gone. The class is a process-wide singleton, and init must be called with a Context before any
 * method that reaches the content resolver.
 */
package com.iflytek.im.database.helper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.iflytek.im.core.UnicLog;
import com.iflytek.im.core.bean.MessageBean;
import com.iflytek.im.database.UserDataProvider;
import com.iflytek.im.database.meta.UserDataMeta;
import com.iflytek.im.utils.MyXMPPStringUtils;
import com.iflytek.im.vo.UserDetailVO;

public class SessionHelper
{
    
    private Context mContext;
    /**
     * Created lazily by getInstance, which returns the same instance on every later call.
     */
    private static SessionHelper sInstance = null;
    
    private SessionHelper()
    {
        
    }
    
    public static SessionHelper getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new SessionHelper();
        }
        
        return sInstance;
    }
    
    public void init(Context context)
    {
        // Keeps the application context rather than the passed one, so the long-lived singleton
        // holds no reference to the calling component.
        this.mContext = context.getApplicationContext();
    }
    
    /**
     * Rows are chosen by lastmsgid alone and participant does not enter the query. A session whose
     * last message has since changed is left as it is.
     */
    public void updateStatus(String lastMessageId, String participant, int status)
    {
        ContentResolver resolver = mContext.getContentResolver();
        
        ContentValues values = new ContentValues();
        values.put("status", status);
        
        resolver.update(UserDataMeta.SessionTable.CONTENT_URI, values,
                "lastmsgid=?", new String[] {
                    lastMessageId
                });
    }
    
    /**
     * Sets _priority on the participant's session. When no row matched, it creates one from an
     * empty text message, and that inserted row gets _priority 1 through the boosted path.
     */
    public void updatePriority(String participantId, int commeFrom, int priority)
    {
        ContentResolver resolver = mContext.getContentResolver();
        
        ContentValues values = new ContentValues();
        values.put("_priority", priority);
        
        int effectRows = resolver.update(UserDataMeta.SessionTable.CONTENT_URI, values,
                "_participantid=?", new String[] {
                    MyXMPPStringUtils.parseLocalpart(participantId)
                });
        
        if (effectRows <= 0)
        {
            MessageBean bean = MessageBean.buildSendTxt(participantId, commeFrom, "");
            createOrUpdateSession(bean, true);
        }
    }
    
    /**
     * Returns the stored _priority of the participant's session, or 0 when there is no such row or
     * no cursor.
     */
    public int queryPriority(String participantId)
    {
        ContentResolver resolver = mContext.getContentResolver();
        
        Cursor cursor = resolver.query(UserDataMeta.SessionTable.CONTENT_URI, new String[] {"_priority"},
                "_participantid=?", new String[] {MyXMPPStringUtils.parseLocalpart(participantId)}
                , null);
        
        int priority = 0;
        if (cursor != null && !cursor.isClosed())
        {
            if (cursor.moveToFirst() && !cursor.isAfterLast())
            {
                priority = cursor.getInt(0);
            }
            cursor.close();
        }
        
        return priority;
    }
    
    public void updateParticipantName(String participantName, String jid)
    {
    }
    
    public void deleteSession(String participantId)
    {
        String localpart = MyXMPPStringUtils.parseLocalpart(participantId);
        mContext.getContentResolver().delete(UserDataMeta.SessionTable.CONTENT_URI, 
                "_participantid=?",
                                new String[] {localpart});
    }
    
    /**
     * Returns true when the two times are at least 120000 apart, in either order. For 100000 and
     * 220000 the gap is 120000, giving true; for 100000 and 219999 it is 119999, giving false.
     */
    public boolean needShow(long lastMsgTimeStamp, long currentMsgTimeStamp)
    {
        long between = Math.abs(lastMsgTimeStamp - currentMsgTimeStamp);
        
        return between < 120000 ? false : true;
    }
    
    /**
     * As in updateStatus, the row is found by its last message id, and the new timestamp and
     * status replace the stored ones in one update.
     */
    public void updateStatusTimeStamp(String msgId, String participantId, int status,
            long timestamp)
    {
        ContentResolver resolver = mContext.getContentResolver();
        
        ContentValues values = new ContentValues();
        values.put("timestamp", timestamp);
        values.put("status", status);
        
        resolver.update(UserDataMeta.SessionTable.CONTENT_URI, values,
                "lastmsgid=?", new String[] {
                    msgId
                });
    }
    
    /**
     * Prunes sessions whose partner is gone. Rows with come_from 1 are removed unless their
     * participant is in the contact table with relationship 1 or lower. Rows with come_from 2 are
     * removed unless a team row has that id. Other come_from values are untouched.
     */
    public void adjustSession()
    {
        mContext.getContentResolver()
                .delete(
                        UserDataMeta.SessionTable.CONTENT_URI,
                        "come_from=1 and _participantid"
                                + " not in (select contact.jid from contact where relationship<=1)",
                        null);
        
        mContext.getContentResolver()
                .delete(
                        UserDataMeta.SessionTable.CONTENT_URI,
                        "come_from=2 and _participantid"
                                + " not in (select team.teamid from team)",
                        null);
    }
    
    /**
     * Resets the unread count of the participant's session to 0, matched on the localpart.
     */
    public void clearUnReadMsg(String participantId)
    {
        ContentValues values = new ContentValues();
        values.put("unread", 0);

        mContext.getContentResolver().update(UserDataMeta.SessionTable.CONTENT_URI,
                values,
                "_participantid=?",
                new String[] {MyXMPPStringUtils.parseLocalpart(participantId)});
    }
    
    public void saveMessage(MessageBean message)
    {
        this.createOrUpdateSession(message);
        UnicLog.mine();
    }
    
    private void createOrUpdateSession(MessageBean message)
    {
        this.createOrUpdateSession(message, false);
    }

    /**
     * With boosted false, the existing row is updated first and a row is inserted only when no row
     * matched. With boosted true the update is skipped and effectRows stays -1, so a new row is
     * always inserted with _priority 1. An update leaves _priority and _participantid as they
     * were. A change notification on CONTENT_URI follows in both cases.
     */
    private void createOrUpdateSession(MessageBean message, boolean boosted)
    {
        ContentValues values = new ContentValues();
        String participantId = message.getParticipantId();
        String localpart = MyXMPPStringUtils.parseLocalpart(participantId);
        
        values.put("lastmsgid", message.getMsgId());
        values.put("unread", message.getUnReadCount());

        // Non-text messages are summarized by a fixed description
        switch (message.getMimeType())
        {
            case 1:
            {
                values.put("content", "发送一张图片");
                break;
            }
            
            case 3:
            {
                values.put("content", "发送一个文件");
                break;
            }
            
            case 2:
            {
                values.put("content", "发送一段语音");
                break;
            }
            
            default:
                // Any other type stores the message content itself.
                values.put("content", message.getContent());
        }
        
        values.put("come_from", message.getMsgType());
        values.put("status", message.getStatus());
        values.put("timestamp", message.getTimestamp());
        
        ContactHelper helper = new ContactHelper(mContext);
        // A null sender id is looked up as an empty string. When no contact is found, the raw
        // sender id, possibly null, is stored as sender.
        UserDetailVO senderVO = helper.query(message.getSenderId() == null ? "" : message.getSenderId());
        
        String sender = senderVO == null ? message.getSenderId() : senderVO.getShowName();
        
        values.put("sender", sender);
        helper.recycle();
        
        int effectRows = -1;
        
        if (!boosted)
        {
            // The update goes through SLIENT_URI, and the explicit notifyChange at the end of the
            // method reports it.
            effectRows = mContext
                .getContentResolver()
                .update(UserDataMeta.SessionTable.SLIENT_URI,
                        values,
                        "_participantid=?",
                        new String[] {
                            localpart
                        });
        }
        
        if (effectRows <= 0)
        {
            // Only the insert path sets the key and priority columns, since the update is already
            // matched on that key.
            values.put("_participantid", localpart);
            values.put("_priority", boosted ? 1 : 0);
            mContext.getContentResolver().insert(UserDataMeta.SessionTable.CONTENT_URI, values);
        }
        
        UserDataProvider.notifyChange(mContext, UserDataMeta.SessionTable.CONTENT_URI);
    }
    
}
