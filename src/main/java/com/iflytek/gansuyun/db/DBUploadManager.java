/*
 * Stores upload records per logged-in user in the upload table and reads back only the current
 * user's rows, newest date first. A single shared instance is built lazily on the application
 * context, and closeDB closes the connection and clears that instance so the next getInstance
 * opens a new one. Inserts and queries read the login name from GlobalInfoCache, so user info must
 * be set there before they are called.
 */
package com.iflytek.gansuyun.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.iflytek.gansuyun.common.EduApplication;
import com.iflytek.gansuyun.common.GlobalInfoCache;
import com.iflytek.gansuyun.file.IFileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库管理类
 * 
 */
public class DBUploadManager {
	private final static String TAG = DatabaseHelper.class.getSimpleName();

	private SQLiteDatabase db;
	private DatabaseHelper helper;
	private EduApplication app;
	/**
	 * Shared instance returned by getInstance; it is reset to null by closeDB.
	 */
	private static DBUploadManager instance;

	public DBUploadManager(Context context) {
		Log.d(TAG, "DBManager --> Constructor");
		helper = new DatabaseHelper(context);
		db = helper.getWritableDatabase();
		app = (EduApplication) context.getApplicationContext();
	}

	/**
	 * The instance is created on the first call, and again after closeDB has cleared it.
	 */
	public static DBUploadManager getInstance() {
		if (instance == null) {
			instance = new DBUploadManager(EduApplication.getContext());
		}
		return instance;
	}

	/**
	 * 批量增加数据
	 * 
	 * @param fileInfos
	 */
	public void addAll(List<IFileInfo> fileInfos) {
		Log.d(TAG, "DBManager --> add");
		db.beginTransaction(); // 开始事务
		try {
			for (IFileInfo fileInfo : fileInfos) {

				// Values follow the upload table's column order after the null _id: login_name of
				// the current user, path, name, length, date, upload_status. An exception rolls
				// back the whole batch.
				db.execSQL(
						"INSERT INTO " + DatabaseHelper.UPLOAD_TABLE_NAME
								+ " VALUES(null, ?, ?, ?, ?, ?, ?)",
						new Object[] {
								GlobalInfoCache.getInstance().getUserInfo()
										.getLogin(), fileInfo.path,
								fileInfo.name, fileInfo.length, fileInfo.date,
								fileInfo.uploadStatus });
			}
			db.setTransactionSuccessful(); // 设置事务成功完成
		} finally {
			db.endTransaction(); // 结束事务
		}
	}

	/**
	 * 增加一条数据
	 * 
	 * @param fileInfo
	 * @return 新行的id，失败时为-1
	 */
	public long add(IFileInfo fileInfo) {
		// The result stays -1 when insert reports failure or an exception is caught, because the
		// caught exception is not rethrown.
		long id = -1;
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("login_name", GlobalInfoCache.getInstance()
					.getUserInfo().getLogin());
			values.put("path", fileInfo.path);
			values.put("name", fileInfo.name);
			values.put("length", fileInfo.length);
			values.put("date", fileInfo.date);
			values.put("upload_status", fileInfo.uploadStatus);

			id = db.insert(DatabaseHelper.UPLOAD_TABLE_NAME, null, values);
			db.setTransactionSuccessful(); // 设置事务成功完成
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction(); // 结束事务
		}
		return id;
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
		for (IFileInfo fileInfo : fileInfos) {

			// The match is on path alone, so rows with that path are removed for every login name,
			// not just the current user.
			db.delete(DatabaseHelper.UPLOAD_TABLE_NAME, "path = ?",
					new String[] { fileInfo.path });
		}
	}

	/**
	 * 删除数据
	 * 
	 * @param fileInfo
	 */
	public void deleteFileInfo(IFileInfo fileInfo) {
		Log.d(TAG, "DBManager --> deleteFileInfo");
		// Removes one row by its primary key, taken from uploadId as query filled it in.
		db.delete(DatabaseHelper.UPLOAD_TABLE_NAME, "_id = ?",
				new String[] { String.valueOf(fileInfo.uploadId) });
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
			iFileInfo.uploadId = c.getInt(c.getColumnIndex("_id"));
			iFileInfo.path = c.getString(c.getColumnIndex("path"));
			iFileInfo.name = c.getString(c.getColumnIndex("name"));
			// length is stored as TEXT and parsed back here; a null or non-numeric value makes
			// Long.parseLong throw and ends the whole query.
			iFileInfo.length = Long.parseLong(c.getString(c
					.getColumnIndex("length")));
			iFileInfo.date = c.getString(c.getColumnIndex("date"));
			iFileInfo.uploadStatus = c.getInt(c.getColumnIndex("upload_status"));

			iFileInfos.add(iFileInfo);
		}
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
		// Rows are filtered to the current login name and sorted by the date column as text,
		// descending.
		Cursor c = db.query(DatabaseHelper.UPLOAD_TABLE_NAME, null,
				"login_name=?",
				new String[] { GlobalInfoCache.getInstance().getUserInfo()
						.getLogin() }, null, null, "date DESC");
		return c;
	}

	/**
	 * 关闭数据库
	 */
	public void closeDB() {
		Log.d(TAG, "DBManager --> closeDB");
		// Clearing the instance along with closing the connection keeps getInstance from returning
		// a manager whose connection is closed.
		if (db != null) {
			db.close();
			instance = null;
		}
	}

}
