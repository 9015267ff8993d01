/*
 * Defines the SQLite schema for the chat-message and conversation tables and creates it through
 * SQLiteOpenHelper. The helper calls onCreate when the named database does not yet exist, and
 * onCreate runs the two CREATE TABLE statements.
 */
package com.iflytek.im.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.iflytek.im.core.db.UserDataMeta.ChatMsgTable;
import com.iflytek.im.core.db.UserDataMeta.ConversationTable;

/**
 * @description 数据库辅助类
 *
 */
public class SqliteHelper extends SQLiteOpenHelper {
	// Logging
	private static final String TAG = SqliteHelper.class.getSimpleName();
	/**
	 * onUpgrade is empty, so raising this number without adding upgrade steps leaves existing
	 * tables unchanged.
	 */
	private static final int DATABASE_VERSION = 1; // 基准版本为1
	/** 聊天消息表 */
	private static final String CREATE_MSG = "CREATE TABLE IF NOT EXISTS "
			+ ChatMsgTable.TABLE_NAME + "(" + ChatMsgTable._ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT," + ChatMsgTable.MSGID
			+ " TEXT," + ChatMsgTable.MIMETYPE + " INTEGER,"
			+ ChatMsgTable.CONTENT + " TEXT," + ChatMsgTable.DESC + " TEXT,"
			+ ChatMsgTable.PARTICIPANTID + " TEXT," + ChatMsgTable.STATUS
			+ " INTEGER," + ChatMsgTable.TIMESTAMP + " INTEGER,"
			+ ChatMsgTable.OFFLINE + " INTEGER DEFAULT 0," + ChatMsgTable.EXTRA
			+ " TEXT," + ChatMsgTable.LENGTH + " INTEGER,"
			+ "CONSTRAINT msgid UNIQUE (" + ChatMsgTable.MSGID
			+ ") ON CONFLICT REPLACE);";

	/** 会话消息表 */
	private static final String CREATE_CONVERSATION = "CREATE TABLE IF NOT EXISTS "
			+ ConversationTable.TABLE_NAME + "(" + ConversationTable._ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT," + ConversationTable.MSGID
			+ " TEXT," + ConversationTable.MIMETYPE + " INTEGER,"
			+ ConversationTable.CONTENT + " TEXT," + ConversationTable.DESC
			+ " TEXT," + ConversationTable.PARTICIPANTID + " TEXT,"
			+ ConversationTable.STATUS + " INTEGER,"
			+ ConversationTable.TIMESTAMP + " INTEGER,"
			+ ConversationTable.SENDER_ID + " TEXT,"
			+ ConversationTable.OFFLINE + " INTEGER DEFAULT 0,"
			+ ConversationTable.EXTRA + " TEXT," + ConversationTable.LENGTH
			+ " INTEGER," + "CONSTRAINT msgid UNIQUE (" + ConversationTable.MSGID
			+ ") ON CONFLICT REPLACE);";

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param dbname
	 */
	public SqliteHelper(Context context, String dbname) {
		// dbname selects the database file, so different names give separate databases with the
		// same schema.
		super(context, dbname, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("PRAGMA foreign_keys = ON");
		// The msgid UNIQUE ON CONFLICT REPLACE constraint makes an insert with an existing message
		// id replace the old row, which then gets a new _id.
		db.execSQL(CREATE_MSG);
		db.execSQL(CREATE_CONVERSATION);
	}

	/**
	 * Empty, so a version change makes no schema changes.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
