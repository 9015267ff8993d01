/*
 * Keeps saved accounts in the user table, with each password run through EncryptUtil using DES_KEY
 * before it is stored and decrypted when it is read. update works as an upsert keyed on user_id
 * plus login_name, and query lists accounts by last login time, most recent first. One shared
 * instance is built lazily and is cleared again by closeDB.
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
import com.iflytek.gansuyun.models.UserInfo;
import com.iflytek.utilities.EncryptUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库管理类
 * 
 */
public class DBUserManager {
	private final static String TAG = "DBUserManager";
	/**
	 * The same key must be used for encrypt in add and update and for decrypt in query, or stored
	 * passwords cannot be read back.
	 */
	private String DES_KEY = "YOUR_DES_KEY_HEX";

	private SQLiteDatabase db;
	private DatabaseHelper helper;
	private static DBUserManager instance;

	public DBUserManager(Context context) {
		Log.d(TAG, "DBManager --> Constructor");
		helper = new DatabaseHelper(context);
		db = helper.getWritableDatabase();
	}

	public static DBUserManager getInstance() {
		if (instance == null) {
			instance = new DBUserManager(EduApplication.getContext());
		}
		return instance;
	}

	/**
	 * 增加用户
	 * 
	 * @param userInfo
	 * @return 新行的id，失败时为-1
	 */
	public long add(UserInfo userInfo) {
		// Returns the new row id, or -1 when insert fails or an exception is caught and swallowed.
		long id = -1;
		db.beginTransaction(); // 开始事务
		try {
			ContentValues values = new ContentValues();
			values.put("user_id", userInfo.getUid());
			values.put("login_name", userInfo.getLogin());
			values.put("password",
					EncryptUtil.encrypt(DES_KEY, userInfo.getPassword()));
			values.put("mail", userInfo.getEmail());
			// The time is stored as decimal text; the DESC sort in query compares it as text,
			// which matches numeric order only while the values have the same digit count.
			values.put("last_login_time",
					String.valueOf(System.currentTimeMillis()));
			values.put("avatar_url", userInfo.getAvatar_small());

			id = db.insert(DatabaseHelper.USER_TABLE_NAME, null, values);
			db.setTransactionSuccessful(); // 设置事务成功完成
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction(); // 结束事务
		}
		return id;
	}

	public void update(UserInfo userInfo) {
		Cursor cursor = db
				.query(DatabaseHelper.USER_TABLE_NAME, null,
						"user_id=? AND login_name=?", new String[] {
								userInfo.getUid(), userInfo.getLogin() }, null,
						null, null);
		// When a matching row exists, only the password, login time and avatar are refreshed, and
		// mail keeps its old value; otherwise add inserts a full new row.
		if (cursor != null && cursor.moveToFirst()) {
			ContentValues cv = new ContentValues();
			cv.put("password",
					EncryptUtil.encrypt(DES_KEY, userInfo.getPassword()));
			cv.put("last_login_time",
					String.valueOf(System.currentTimeMillis()));
			cv.put("avatar_url", userInfo.getAvatar_small());
			db.update(DatabaseHelper.USER_TABLE_NAME, cv,
					"user_id=? AND login_name=?", new String[] {
							userInfo.getUid(), userInfo.getLogin() });
		} else {
			add(userInfo);
		}
		cursor.close();
	}

	public boolean delete(UserInfo userInfo) {
		int rows = db.delete(DatabaseHelper.USER_TABLE_NAME,
				"user_id=? AND login_name=?", new String[] {
						userInfo.getUid(), userInfo.getLogin() });
		// The result is true when at least one row matched both user_id and login_name.
		return rows > 0;
	}

	/**
	 * 删除数据
	 * 
	 * @param fileInfo
	 */
	public void deleteFileInfo(IFileInfo fileInfo) {
		Log.d(TAG, "DBManager --> deleteFileInfo");
		// This works on the upload table by uploadId, not on the user table.
		db.delete(DatabaseHelper.UPLOAD_TABLE_NAME, "_id = ?",
				new String[] { String.valueOf(fileInfo.uploadId) });
	}

	public List<UserInfo> query() {
		Cursor cursor = db.query(DatabaseHelper.USER_TABLE_NAME, null, null,
				null, null, null, "last_login_time DESC");
		List<UserInfo> userList = new ArrayList<UserInfo>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				UserInfo userInfo = new UserInfo();
				userInfo.setUid(cursor.getString(cursor.getColumnIndex("user_id")));
				userInfo.setLogin(cursor.getString(cursor
						.getColumnIndex("login_name")));
				userInfo.setAvatar_small(cursor.getString(cursor
						.getColumnIndex("avatar_url")));
				// mail and last_login_time are not copied back into UserInfo; the password is
				// returned as whatever EncryptUtil.decrypt yields for the stored text.
				userInfo.setPassword(EncryptUtil.decrypt(DES_KEY,
						cursor.getString(cursor.getColumnIndex("password"))));

				userList.add(userInfo);
			}
			cursor.close();
		}

		return userList;
	}

	/**
	 * 查询数据
	 * 
	 * @return Cursor
	 */
	private Cursor queryTheCursor() {
		Cursor c = db.query(DatabaseHelper.USER_TABLE_NAME, null,
				"login_name=?",
				new String[] { GlobalInfoCache.getInstance().getUserInfo()
						.getLogin() }, null, null, null);
		return c;
	}

	/**
	 * 关闭数据库
	 */
	public void closeDB() {
		Log.d(TAG, "DBManager --> closeDB");
		if (db != null) {
			db.close();
			instance = null;
		}
	}

}
