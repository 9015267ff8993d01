/*
 * Wraps one writable SQLite connection to the download table and offers batch insert, status
 * update by path, batch delete by path and a full read back into IFileInfo objects. The
 * constructor opens the connection, every other method uses it, and closeDB ends it, so no method
 * may be called after closeDB.
 */
package com.iflytek.gansuyun.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.iflytek.gansuyun.file.IFileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库管理类
 * 
 */
public class DBManager {
	/**
	 * Log entries from this class appear under the DatabaseHelper tag, not a DBManager tag.
	 */
	private final static String TAG = DatabaseHelper.class.getSimpleName();

	private SQLiteDatabase db;
	private DatabaseHelper helper;

	public DBManager(Context context) {
		Log.d(TAG, "DBManager --> Constructor");
		helper = new DatabaseHelper(context);
		// Opening a writable database runs DatabaseHelper.onCreate or onUpgrade first if the file
		// is new or its version has changed.
		db = helper.getWritableDatabase();
	}

	/**
	 * 批量增加数据
	 * 
	 * @param iFileInfos
	 */
	public void add(List<IFileInfo> iFileInfos) {
		Log.d(TAG, "DBManager --> add");
		db.beginTransaction(); // 开始事务
		try {
			for (IFileInfo fileInfo : iFileInfos) {

				// The positional VALUES list must follow the table's column order: a null _id lets
				// AUTOINCREMENT assign the key, then path, name, size, date, time and
				// download_status.
				db.execSQL(
						"INSERT INTO " + DatabaseHelper.TABLE_NAME
								+ " VALUES(null, ?, ?, ?, ?, ?, ?)",
						new Object[] { fileInfo.path, fileInfo.name,
								fileInfo.size, fileInfo.date, fileInfo.time,
								fileInfo.downloadStatus });
			}
			db.setTransactionSuccessful(); // 设置事务成功完成
		} finally {
			// Because setTransactionSuccessful is skipped when any insert throws, ending the
			// transaction here rolls back the whole batch, so a list is stored entirely or not at
			// all.
			db.endTransaction(); // 结束事务
		}
	}

	/**
	 * 更新下载信息
	 * 
	 * @param iFileInfo
	 */
	public void updateDownloadStatus(IFileInfo iFileInfo) {
		Log.d(TAG, "DBManager --> updateDownloadStatus");

		ContentValues cv = new ContentValues();
		cv.put("download_status", iFileInfo.downloadStatus);
		// Every row whose path matches is changed, so duplicate paths all get the same status.
		db.update(DatabaseHelper.TABLE_NAME, cv, "path = ?",
				new String[] { iFileInfo.path });
	}

	/**
	 * 删除数据
	 * 
	 * @param fileInfos
	 */
	public void deleteFileInfo(List<IFileInfo> fileInfos) {
		Log.d(TAG, "DBManager --> deleteFileInfo");
		// Each delete commits on its own because there is no transaction here; a failure partway
		// leaves the earlier rows already removed.
		for (IFileInfo fileInfo : fileInfos) {

			db.delete(DatabaseHelper.TABLE_NAME, "path = ?",
					new String[] { fileInfo.path });
		}
	}

	/**
	 * 查询数据，并返回
	 * 
	 * @return list
	 */
	public List<IFileInfo> query() {
		Log.d(TAG, "DBManager --> query");
		ArrayList<IFileInfo> iFileInfos = new ArrayList<IFileInfo>();
		Cursor c = queryTheCursor();
		while (c.moveToNext()) {
			IFileInfo iFileInfo = new IFileInfo();
			iFileInfo.path = c.getString(c.getColumnIndex("path"));
			iFileInfo.name = c.getString(c.getColumnIndex("name"));
			iFileInfo.size = c.getString(c.getColumnIndex("size"));
			iFileInfo.date = c.getString(c.getColumnIndex("date"));
			iFileInfo.time = c.getString(c.getColumnIndex("time"));
			iFileInfo.downloadStatus = c.getInt(c.getColumnIndex("download_status"));

			iFileInfos.add(iFileInfo);
		}
		// The cursor is closed only after the loop finishes; an empty table returns an empty list.
		c.close();
		return iFileInfos;
	}

	/**
	 * 查询数据
	 * 
	 * @return Cursor
	 */
	private Cursor queryTheCursor() {
		Log.d(TAG, "DBManager --> queryTheCursor");
		Cursor c = db.rawQuery(
				"SELECT * FROM " + DatabaseHelper.TABLE_NAME, null);
		return c;
	}

	/**
	 * 关闭数据库
	 */
	public void closeDB() {
		Log.d(TAG, "DBManager --> closeDB");
		db.close();
	}

}
