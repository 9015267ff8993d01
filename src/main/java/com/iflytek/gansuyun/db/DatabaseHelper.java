/*
 * Creates and versions the local SQLite file that holds the download, upload and user tables used
 * by the three manager classes. The managers open it through the context-only constructor, and a
 * version change makes onUpgrade drop all three tables and rebuild them empty.
 */
package com.iflytek.gansuyun.db;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 数据库
 * 
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private final static String TAG = "DatabaseHelper";

	private final static String DATABASE_NAME = "TransferDB.db";
	/**
	 * Raising this number makes the next open run onUpgrade, which deletes every stored row in all
	 * three tables.
	 */
	private final static int DATABASE_VERSION = 13;
	public final static String TABLE_NAME = "DownloadTable";
	public final static String UPLOAD_TABLE_NAME = "upload_table";
	public final static String USER_TABLE_NAME = "user_table";

	/**
	 * The extra constructors let callers choose the name, version and handlers; the manager
	 * classes use only the context constructor.
	 */
	public DatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version,
			DatabaseErrorHandler errorHandler) {
		super(context, name, factory, version, errorHandler);

	}

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		Log.d(TAG, "DatabaseHelper Constructor");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(TAG, "DatabaseHelper onCreate");
		/* || PKEY || 文件路径 || 文件名 || 大小 || 最后修改的日期 || 最后修改的时间 */

		StringBuffer sBuffer = new StringBuffer();
		// Column order matters because DBManager and DBUploadManager insert with positional VALUES
		// lists that assume exactly this order.
		sBuffer.append("CREATE TABLE [" + TABLE_NAME + "] (");
		sBuffer.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
		sBuffer.append("[path] TEXT,");
		sBuffer.append("[name] TEXT,");
		sBuffer.append("[size] TEXT,");
		sBuffer.append("[date] TEXT,");
		sBuffer.append("[time] TEXT,");
		// Because of TEXT affinity, the integer statuses written by the managers are stored as
		// text, and Cursor.getInt converts them back when they are read.
		sBuffer.append("[download_status] TEXT)");
		// 创建表
		db.execSQL(sBuffer.toString());

		StringBuffer uploadStr = new StringBuffer();
		uploadStr.append("CREATE TABLE [" + UPLOAD_TABLE_NAME + "] (");
		uploadStr.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
		uploadStr.append("[login_name] TEXT,");
		uploadStr.append("[path] TEXT,");
		uploadStr.append("[name] TEXT,");
		uploadStr.append("[length] TEXT,");
		uploadStr.append("[date] TEXT,");
		uploadStr.append("[upload_status] TEXT)");
		// 创建表
		db.execSQL(uploadStr.toString());

		StringBuffer userStr = new StringBuffer();
		userStr.append("CREATE TABLE [" + USER_TABLE_NAME + "] (");
		userStr.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
		userStr.append("[user_id] TEXT,");
		userStr.append("[login_name] TEXT,");
		userStr.append("[password] TEXT,");
		userStr.append("[mail] TEXT,");
		userStr.append("[last_login_time] TEXT,");
		userStr.append("[avatar_url] TEXT)");
		// 创建表
		db.execSQL(userStr.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "DatabaseHelper onUpgrade");

		// Every version change, upward in any step size, wipes all three tables instead of
		// migrating them.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + UPLOAD_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + USER_TABLE_NAME);
		// The tables are rebuilt with the current schema, so the database comes back empty.
		onCreate(db);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		Log.d(TAG, "DatabaseHelper onOpen");
	}

}
