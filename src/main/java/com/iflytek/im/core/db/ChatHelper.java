/*
 * Reads and writes one-to-one chat messages (type 1) and group messages (type 2) through a content
 * resolver, picking the chat-message table or the conversation table from an integer type. One
 * lazily created instance holds the application context given to init, so init must run before any
 * other method, or getContentResolver is called on a null context and throws. Single-row writes
 * match on message id and deletes match on participant id, while offline history is gathered into
 * ContentProviderOperation lists and sent in one applyBatch call. Reads turn cursor rows into
 * MessageBean objects, and paged history also marks which messages should show a timestamp.
 */
package com.iflytek.im.core.db;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.iflytek.im.core.UnicLog;
import com.iflytek.im.core.bean.MessageBean;
import com.iflytek.im.core.constants.MessageConstant;
import com.iflytek.im.core.db.UserDataMeta.ChatMsgTable;
import com.iflytek.im.core.db.UserDataMeta.ConversationTable;
import com.iflytek.im.core.util.IFlyXMPPStringUtils;
import com.iflytek.im.core.vo.HistoryItemVo;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 会话记录操作辅助类（目前提供会话）
 * 
 */
@SuppressWarnings("deprecation")
public class ChatHelper {
	/** 单实例对象 */
	private static ChatHelper sInstance = null;
	/** 环境变量 */
	private Context mContext;

	private ChatHelper() {
	}

	/**
	 * 获取实例对象
	 * 
	 * @return
	 */
	public static ChatHelper getInstance() {
		// Created on the first call; every later call returns the same object, so all callers
		// share the context set by init.
		if (sInstance == null) {
			sInstance = new ChatHelper();
		}

		return sInstance;
	}

	/**
	 * 初始化辅助类
	 * 
	 * @param context
	 */
	public void init(Context context) {
		// The application context is kept rather than the one passed in, because this static
		// instance lives longer than any one screen.
		mContext = context.getApplicationContext();
	}

	/**
	 * 更新消息的描述
	 * 
	 * @param msgid
	 * @param type 1为聊天消息，2为群消息
	 * @param desc
	 */
	public void updateDesc(String msgid, int type, String desc) {
		ContentResolver cr = mContext.getContentResolver();
		ContentValues values = new ContentValues();

		// Type 1 writes the chat table and 2 the group table; any other value puts nothing into
		// values and makes no call.
		switch (type) {
		case 1:
			values.put(ChatMsgTable.DESC, desc);
			// The schema declares message id unique, so this matches at most one row.
			cr.update(ChatMsgTable.CONTENT_URI, values, ChatMsgTable.MSGID
					+ "=?", new String[] { msgid });
			break;
		case 2:
			values.put(ConversationTable.DESC, desc);
			cr.update(ConversationTable.CONTENT_URI, values, ConversationTable.MSGID
					+ "=?", new String[] { msgid });
			break;
		default:
			break;
		}
	}

	/**
	 * 更新额外信息域
	 * 
	 * @param msgid
	 * @param type 1为聊天消息，2为群消息
	 * @param record
	 */
	public void updateExtra(String msgid, int type, String record) {
		ContentResolver cr = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		
		switch (type) {
		case 1:
			values.put(ChatMsgTable.EXTRA, record);
			cr.update(ChatMsgTable.CONTENT_URI, values, ChatMsgTable.MSGID
					+ "=?", new String[] { msgid });
			break;
		case 2:
			values.put(ConversationTable.EXTRA, record);
			cr.update(ConversationTable.CONTENT_URI, values, ConversationTable.MSGID
					+ "=?", new String[] { msgid });
			break;
		default:
			break;
		}
	}

	/**
	 * 查找额外信息域
	 * @param msgid
	 * @param type 1为聊天消息，2为群消息
	 * @return
	 */
	public String queryExtra(String msgid, int type) {
		String extra = null;
		Cursor cursor = null;
		ContentResolver cr = mContext.getContentResolver();
		switch (type) {
		case 1:
			cursor = cr.query(ChatMsgTable.CONTENT_URI,
					new String[] { ChatMsgTable.EXTRA },
					ChatMsgTable.MSGID + "=?", new String[] { msgid }, null);
			break;
		case 2:
			cursor = cr.query(ConversationTable.CONTENT_URI,
					new String[] { ConversationTable.EXTRA },
					ConversationTable.MSGID + "=?", new String[] { msgid }, null);
			break;
		default:
			break;
		}
		// The cursor is still null for types other than 1 and 2, so null is returned; null is also
		// returned when no row matches.
		if (cursor != null && !cursor.isClosed()) {
			if (cursor.moveToFirst() && !cursor.isAfterLast()) {
				// Column 0 is EXTRA, the only column in the projection.
				extra = cursor.getString(0);
			}
            cursor.close();
		}
		return extra;
	}
	
	/**
	 * 更新消息的状态
	 * 
	 * @param msgid
	 * @param status
	 */
	public void updateStatus(String msgid, String client, int status, int type) {
		ContentResolver cr = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		// The status column key comes from ChatMsgTable but is reused for the conversation update;
		// both tables name the column "status".
		values.put(ChatMsgTable.STATUS, status);

		// Unlike updateDesc, every type other than 2, such as 0 or 3, goes to the chat table.
		if (type == 2) {
			cr.update(ConversationTable.CONTENT_URI, values, ConversationTable.MSGID
					+ "=?", new String[] { msgid });
		} else {
			cr.update(ChatMsgTable.CONTENT_URI, values, ChatMsgTable.MSGID
					+ "=?", new String[] { msgid });
		}
	}

	public void updateStatusTimeStamp(String msgid, String client, int status,
			long timestamp, int type) {
		ContentResolver cr = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		// The timestamp and status keys are shared by both tables, so one ContentValues serves
		// either branch.
		values.put(ChatMsgTable.TIMESTAMP, timestamp);
		values.put(ChatMsgTable.STATUS, status);

		if (type == 2) {
			cr.update(ConversationTable.CONTENT_URI, values,
					ConversationTable.MSGID + "=?", new String[] { msgid });
		} else {
			cr.update(ChatMsgTable.CONTENT_URI, values, ChatMsgTable.MSGID
					+ "=?", new String[] { msgid });
		}
	}

	/**
	 * 退出时整理消息：将状态为2的聊天消息和群消息更新为状态4
	 */
	public void adjustMessageAtQuit() {
		ContentValues values = new ContentValues();
		values.put(ChatMsgTable.STATUS, 4);

		// The selection compares status with the text '2', and one update per table moves every
		// such row to 4.
		String argus = ChatMsgTable.STATUS + "='2'";

		mContext.getContentResolver().update(ChatMsgTable.CONTENT_URI, values,
				argus, null);
		mContext.getContentResolver().update(ConversationTable.CONTENT_URI, values,
				argus, null);
	}

	/**
	 * 聊天离线消息入库
	 * @param messages
	 * @param msg
	 * @param offlineCount
	 */
	private void insertAndUpdateChatForOffline(List<HistoryItemVo> messages,
			MessageBean msg, int offlineCount) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		try {
			// One ContentValues is reused for every item and cleared after each insert is built.
			ContentValues values = new ContentValues();
			HistoryItemVo historyMessage = null;
			final int size = messages.size();
			int mimetype;
			for (int i = 0; i < size; i++) {
				historyMessage = messages.get(i);
				mimetype = historyMessage.getMimeType();
				values.put(ChatMsgTable.MSGID, historyMessage.getMsgId());
				values.put(ChatMsgTable.MIMETYPE, mimetype);
				values.put(ChatMsgTable.CONTENT, historyMessage.getContent());

				// The row is keyed by the other party: for a message the current user sent, the
				// participant is the receiver and status is 3; otherwise the participant is the
				// sender and status is 1.
				if (IFlyXMPPStringUtils.isMyself(historyMessage.getSender())) {
					values.put(ChatMsgTable.PARTICIPANTID,
							historyMessage.getReceiver());
					values.put(ChatMsgTable.STATUS, 3);
				} else {
					values.put(ChatMsgTable.PARTICIPANTID,
							historyMessage.getSender());
					values.put(ChatMsgTable.STATUS, 1);
				}

				// Mimetype 2 stores getSeconds in EXTRA and 3 stores the file name; other
				// mimetypes leave EXTRA unset.
				switch (mimetype) {
				case 2:
					values.put(ChatMsgTable.EXTRA, historyMessage.getSeconds());
					break;
				case 3:
					values.put(ChatMsgTable.EXTRA, historyMessage.getFileName());
					break;
				default:
					break;
				}

				values.put(ChatMsgTable.LENGTH, historyMessage.getFileSize());
				values.put(ChatMsgTable.TIMESTAMP,
						historyMessage.getSendTime());
				// Only the last item carries offlineCount; with 5 items and offlineCount 5, items
				// 0 to 3 get no OFFLINE value and item 4 gets 5.
				if (i == size - 1) {
					values.put(ChatMsgTable.OFFLINE, offlineCount);
				}

				// Inserts use the table's SLIENT_URI, while the follow-up update uses CONTENT_URI.
				ops.add(ContentProviderOperation
						.newInsert(ChatMsgTable.SLIENT_URI).withValues(values)
						.build());

				// Clearing stops keys set for one item, such as EXTRA or OFFLINE, from carrying
				// over into the next.
				values.clear();
			}

			// 更新目标消息的离线计数
			if (!TextUtils.isEmpty(msg.getMsgId())) {
				// The loop has cleared values, or never filled it when the list is empty, so this
				// update sets OFFLINE alone.
				values.put(ChatMsgTable.OFFLINE,
						msg.getOfflineCount());
				ops.add(ContentProviderOperation
						.newUpdate(ChatMsgTable.CONTENT_URI).withValues(values)
						.withSelection(ChatMsgTable.MSGID + "=?",
								new String[] { msg.getMsgId() }).build());
			}
			// All inserts and the optional update go in one batch; an empty list with an empty
			// message id sends an empty batch.
			mContext.getContentResolver().applyBatch(UserDataMeta.AUTHORITY, ops);
			UnicLog.mine();
		} catch (RemoteException e) {
			// Failures are only printed, and the caller gets no signal.
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 群离线消息入库
	 * @param messages
	 * @param msg
	 * @param offlineCount
	 */
	private void insertAndUpdateMultiForOffline(List<HistoryItemVo> messages,
			MessageBean msg, int offlineCount) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		try {
			ContentValues values = new ContentValues();
			HistoryItemVo historyMessage = null;
			final int size = messages.size();
			int mimetype;
			for (int i = 0; i < size; i++) {
				historyMessage = messages.get(i);

				mimetype = historyMessage.getMimeType();
				values.put(ConversationTable.MSGID, historyMessage.getMsgId());
				values.put(ConversationTable.MIMETYPE, mimetype);
				values.put(ConversationTable.CONTENT, historyMessage.getContent());

				// Only status depends on the sender here; the participant is always the receiver,
				// and the sender goes to SENDER_ID below.
				if (IFlyXMPPStringUtils.isMyself(historyMessage.getSender())) {
					values.put(ConversationTable.STATUS, 3);
				} else {
					values.put(ConversationTable.STATUS, 1);
				}

				switch (mimetype) {
				case 2:
					values.put(ConversationTable.EXTRA,
							historyMessage.getSeconds());
					break;
				case 3:
					values.put(ConversationTable.EXTRA,
							historyMessage.getFileName());
					break;
				default:
					break;
				}

				values.put(ConversationTable.LENGTH,
						historyMessage.getFileSize());
				values.put(ConversationTable.PARTICIPANTID,
						historyMessage.getReceiver());
				values.put(ConversationTable.TIMESTAMP,
						historyMessage.getSendTime());
				values.put(ConversationTable.SENDER_ID, historyMessage.getSender());

				// As in the chat path, only the last item gets offlineCount.
				if (i == size - 1) {
					values.put(ConversationTable.OFFLINE, offlineCount);
				}

				ops.add(ContentProviderOperation
						.newInsert(ConversationTable.SLIENT_URI)
						.withValues(values).build());

				values.clear();
			}

			// 更新目标消息的离线计数
			if (!TextUtils.isEmpty(msg.getMsgId())) {
                values.put(ConversationTable.OFFLINE,
						msg.getOfflineCount());
				ops.add(ContentProviderOperation
						.newUpdate(ConversationTable.CONTENT_URI)
						.withValues(values)
						.withSelection(ConversationTable.MSGID + "=?",
								new String[] { msg.getMsgId() }).build());
			}

			mContext.getContentResolver().applyBatch(UserDataMeta.AUTHORITY, ops);
			UnicLog.mine();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 离线保存消息（支持聊天和群聊）
	 * @param messages
	 * @param msg
	 * @param offlineCount
	 */
	public void insertAndUpdateForOffline(List<HistoryItemVo> messages,
			MessageBean msg, int offlineCount) {
		msg.getParticipantId();
		// A message type of 2 goes to the group path; every other value goes to the chat path.
		if (msg.getMsgType() == 2) {
			insertAndUpdateMultiForOffline(messages, msg, offlineCount);
		} else {
			insertAndUpdateChatForOffline(messages, msg, offlineCount);
		}
	}

	/**
	 * 前后两条消息是否需要显示时间，其中间隔超过2分钟
	 * @param cur
	 * @param last
	 * @return
	 */
	public boolean needShow(long cur, long last) {
		// The gap is taken as an absolute value, so the argument order does not matter; cur 300000
		// and last 180000 differ by exactly 120000 ms and give true, while a gap of 119999 gives
		// false.
		if (Math.abs(cur - last) >= 2 * 60 * 1000) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 组装群消息
	 * 
	 * @param c
	 * @return
	 */
	private MessageBean assembleConversation(Cursor c) {
		// Columns are found by name, so the cursor must include every column read here; callers
		// query with a null projection.
		MessageBean msg = new MessageBean(c.getString(c
				.getColumnIndex(ConversationTable.MSGID)));
		msg.setOfflineCount(c.getInt(c.getColumnIndex(ConversationTable.OFFLINE)));
		msg.setMimeType(c.getInt(c.getColumnIndex(ConversationTable.MIMETYPE)));
		msg.setContent(c.getString(c.getColumnIndex(ConversationTable.CONTENT)));
		msg.setStatus(c.getInt(c.getColumnIndex(ConversationTable.STATUS)));
		msg.setTimestamp(c.getLong(c.getColumnIndex(ConversationTable.TIMESTAMP)));
		msg.setDescription(c.getString(c.getColumnIndex(ConversationTable.DESC)));
		msg.setSenderId(c.getString(c
				.getColumnIndex(ConversationTable.SENDER_ID)));
		msg.setParticipantId(c.getString(c
				.getColumnIndex(ConversationTable.PARTICIPANTID)));
		msg.setExtra(c.getString(c.getColumnIndex(ConversationTable.EXTRA)));
		msg.setFileLength(c.getLong(c.getColumnIndex(ConversationTable.LENGTH)));

		// Type 2 makes a later saveChatMsg route this bean back to the conversation table.
		msg.setMsgType(2);

		return msg;
	}

	/**
	 * 组装聊天消息
	 * 
	 * @param c
	 * @return
	 */
	private MessageBean assembleChatMsg(Cursor c) {
		// The chat table has no sender column, so no sender id is set here.
		MessageBean msg = new MessageBean(c.getString(c
				.getColumnIndex(ChatMsgTable.MSGID)));
		msg.setOfflineCount(c.getInt(c.getColumnIndex(ChatMsgTable.OFFLINE)));
		msg.setMimeType(c.getInt(c.getColumnIndex(ChatMsgTable.MIMETYPE)));
		msg.setContent(c.getString(c.getColumnIndex(ChatMsgTable.CONTENT)));
		msg.setStatus(c.getInt(c.getColumnIndex(ChatMsgTable.STATUS)));
		msg.setTimestamp(c.getLong(c.getColumnIndex(ChatMsgTable.TIMESTAMP)));
		msg.setDescription(c.getString(c.getColumnIndex(ChatMsgTable.DESC)));
		msg.setParticipantId(c.getString(c
				.getColumnIndex(ChatMsgTable.PARTICIPANTID)));
		msg.setExtra(c.getString(c.getColumnIndex(ChatMsgTable.EXTRA)));
		msg.setFileLength(c.getLong(c.getColumnIndex(ChatMsgTable.LENGTH)));

		// Type 1 routes this bean to the chat table on save.
		msg.setMsgType(1);

		return msg;
	}

	/**
	 * 加载以前的历史会话记录（以cnt为间隔大小，from为起始点）
	 * 
	 * @param participant
	 * @param from
	 * @param cnt
	 * @param type 2为群消息，其他为聊天消息
	 */
	public List<MessageBean> loadRecentMessageFrom(String participant,
			int from, int cnt, int type) {
		List<MessageBean> msgs = new ArrayList<MessageBean>();
		Cursor c = null;
		int count = 0;
		long begin = System.currentTimeMillis();
		boolean pre = false;

		if (type == 2) {
			// Participant ids are stored as local parts, as installConversation writes them, so
			// the lookup uses the local part; the full participant string is put back on each bean
			// below.
			String participantId = IFlyXMPPStringUtils.parseLocalpart(participant);
			// The limit parameter is from and cnt joined by a comma; from 20 and cnt 10 give
			// "20,10", which the provider reads.
			Uri uri = ConversationTable.CONTENT_URI
					.buildUpon()
					.appendQueryParameter("limit",
							from + "," + cnt).build();
			// Rows come newest first because of TIMESTAMP DESC.
			c = mContext.getContentResolver().query(
					uri,
					null,
					ConversationTable.PARTICIPANTID + "=?",
					new String[] { participantId },
					ConversationTable.TIMESTAMP + " DESC");

			if (c != null && !c.isClosed()) {
				// Starting at the last row visits messages from oldest to newest; with an empty
				// cursor this leaves the position before the first row, so the loop body never
				// runs and the list is empty.
				c.moveToLast();
				while (!c.isBeforeFirst()) {
					count++;
					MessageBean msg = assembleConversation(c);
					msg.setParticipantId(participant);

					// begin starts at the current time, so the oldest normal message shows its
					// time unless it is under 2 minutes old. Example with normal messages at t,
					// t+1 min and t+3 min: t shows, t+1 min does not, and t+3 min does, because it
					// is 3 minutes after the last shown time.
					if ((MessageConstant.isNormalMessage(msg.getMimeType())
							&& (pre == true || needShow(begin,
									msg.getTimestamp())))) {
						msg.showTime();
						begin = msg.getTimestamp();
						pre = false;
					}

					// 最早一条为提示消息时，下一条普通消息显示时间
					if (!MessageConstant.isNormalMessage(msg.getMimeType())) {
						// count is 1 only for the oldest row, so a prompt message only forces a
						// time on the next normal message when it is the oldest row on this page.
						if (count == 1) {
							pre = true;
						}
					}

					// Adding at the front while walking from oldest to newest leaves the list
					// newest first, the same order as the cursor.
					msgs.add(0, msg);

					c.moveToPrevious();
				}

				c.close();
			}
		} else {
			// Same paging and time-marking steps as the group branch, run on the chat table.
			String participantId = IFlyXMPPStringUtils.parseLocalpart(participant);
			Uri uri = ChatMsgTable.CONTENT_URI
					.buildUpon()
					.appendQueryParameter("limit",
							from + "," + cnt).build();
			c = mContext.getContentResolver().query(uri, null,
					ChatMsgTable.PARTICIPANTID + "=?",
					new String[] { participantId },
					ChatMsgTable.TIMESTAMP + " DESC");

			if (c != null && !c.isClosed()) {
				c.moveToLast();
				while (!c.isBeforeFirst()) {
					count++;
					MessageBean msg = assembleChatMsg(c);
					msg.setParticipantId(participant);

					if (MessageConstant.isNormalMessage(msg.getMimeType())
							&& (pre == true || needShow(begin,
									msg.getTimestamp()))) {
						msg.showTime();
						begin = msg.getTimestamp();
						pre = false;
					}

					// 最早一条为提示消息时，下一条普通消息显示时间
					if (!MessageConstant.isNormalMessage(msg.getMimeType())) {
						if (count == 1) {
							pre = true;
						}
					}

					msgs.add(0, msg);

					c.moveToPrevious();
				}

				c.close();
			}
		}

		return msgs;
	}

	/**
	 * 加载最近的消息
	 * 
	 * @param participant
	 * @param cnt
	 * @return
	 */
	public List<MessageBean> loadRecentMessage(String participant, int cnt,
			int type) {
		// An offset of 0 returns the newest cnt messages.
		return loadRecentMessageFrom(participant, 0, cnt, type);
	}

	/**
	 * 加载指定的聊天消息
	 * 
	 * @param msgid
	 * @return
	 */
	public MessageBean loadChatMsg(String msgid) {
		MessageBean vo = null;
		Cursor c = mContext.getContentResolver().query(ChatMsgTable.CONTENT_URI,
				null, ChatMsgTable.MSGID + "=?", new String[] { msgid }, null);

		if (c != null && !c.isClosed()) {
			// Only the first matching row is used; null is returned when none matches.
			if (c.moveToFirst()) {
				vo = assembleChatMsg(c);
			}
			c.close();
		}

		return vo;
	}

	/**
	 * 加载指定的群消息
	 * 
	 * @param msgid
	 * @return
	 */
	public MessageBean loadConversation(String msgid) {
		MessageBean vo = null;
		Cursor c = mContext.getContentResolver().query(
				ConversationTable.CONTENT_URI, null, ConversationTable.MSGID
						+ "=?", new String[] { msgid }, null);

		if (c != null && !c.isClosed()) {
			// Only the first matching row is used; null is returned when none matches.
			if (c.moveToFirst()) {
				vo = assembleConversation(c);
			}
			c.close();
		}

		return vo;
	}

	/**
	 * 将聊天消息填入values
	 * 
	 * @param values
	 * @param msg
	 */
	private void installChatMsg(ContentValues values, MessageBean msg) {
		values.put(ChatMsgTable.MSGID, msg.getMsgId());
		values.put(ChatMsgTable.MIMETYPE, msg.getMimeType());
		values.put(ChatMsgTable.CONTENT, msg.getContent());
		// The participant is stored as a local part, which is the form loadRecentMessageFrom and
		// clearChatMsg match on.
		values.put(ChatMsgTable.PARTICIPANTID,
				IFlyXMPPStringUtils.parseLocalpart(msg.getParticipantId()));
		values.put(ChatMsgTable.STATUS, msg.getStatus());
		values.put(ChatMsgTable.TIMESTAMP, msg.getTimestamp());
		values.put(ChatMsgTable.DESC, msg.getDescription());
		values.put(ChatMsgTable.OFFLINE, msg.getOfflineCount());
		values.put(ChatMsgTable.EXTRA, msg.getExtra());
		values.put(ChatMsgTable.LENGTH, msg.getFileLength());
	}

	/**
	 * 将群消息填入values
	 * 
	 * @param values
	 * @param msg
	 */
	private void installConversation(ContentValues values, MessageBean msg) {
		values.put(ConversationTable.MSGID, msg.getMsgId());
		values.put(ConversationTable.MIMETYPE, msg.getMimeType());
		values.put(ConversationTable.CONTENT, msg.getContent());
		values.put(ConversationTable.PARTICIPANTID,
				IFlyXMPPStringUtils.parseLocalpart(msg.getParticipantId()));
		values.put(ConversationTable.STATUS, msg.getStatus());
		values.put(ConversationTable.TIMESTAMP, msg.getTimestamp());
		values.put(ConversationTable.DESC, msg.getDescription());
		values.put(ConversationTable.OFFLINE, msg.getOfflineCount());
		// Only the group table has a sender column; installChatMsg has no matching step.
		values.put(ConversationTable.SENDER_ID, msg.getSenderId());
		values.put(ConversationTable.EXTRA, msg.getExtra());
		values.put(ConversationTable.LENGTH, msg.getFileLength());
	}

	/**
	 * 保存聊天消息
	 * 
	 * @param msg
	 */
	public void saveChatMsg(MessageBean msg) {
		UnicLog.mine();
		// The bean's message type picks the table; any type other than 1 or 2 is silently not
		// saved. The schema declares message id UNIQUE with ON CONFLICT REPLACE.
		switch (msg.getMsgType()) {
		case 1: {
			ContentValues values = new ContentValues();
			installChatMsg(values, msg);

			mContext.getContentResolver().insert(ChatMsgTable.CONTENT_URI,
					values);
			values.clear();
			break;
		}
		case 2: {
			ContentValues values = new ContentValues();
			installConversation(values, msg);

			mContext.getContentResolver().insert(ConversationTable.CONTENT_URI,
					values);
			values.clear();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 清空指定群的消息记录
	 */
	public void clearGroupMsg(String participant) {
		// The participant is reduced to its local part to match stored values; every row for that
		// group is deleted.
		participant = IFlyXMPPStringUtils.parseLocalpart(participant);

		mContext.getContentResolver().delete(ConversationTable.CONTENT_URI,
				ConversationTable.PARTICIPANTID + "=?",
				new String[] { participant });
	}

	/**
	 * 清空与指定联系人的聊天记录
	 */
	public void clearChatMsg(String participant) {
		// Reduced to the local part to match stored values; every row with this contact is
		// deleted.
		participant = IFlyXMPPStringUtils.parseLocalpart(participant);

		mContext.getContentResolver().delete(ChatMsgTable.CONTENT_URI,
				ChatMsgTable.PARTICIPANTID + "=?",
				new String[] { participant });
	}
}
