/*
 * Holds one lazily created shared instance that wraps a DbHelper around a given SQLiteDatabase;
 * createUserDB must run before getHelper, which otherwise returns null.
 */
package com.iflytek.im.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.iflytek.android.framework.db.DbHelper;

/**
 * 通用数据库操作类
 */
public class MyDBHelper {

	private static MyDBHelper sInstance = null;

	private DbHelper mDBHelper;

	private MyDBHelper() {}

	public static MyDBHelper getInstance() {
		if (sInstance == null) {
			sInstance = new MyDBHelper();
		}
		return sInstance;
	}
	
	public void createUserDB(Context context, SQLiteDatabase db) {
		mDBHelper = new DbHelper(context.getApplicationContext());
		mDBHelper.setDb(db);
	}
	
	public DbHelper getHelper(){
		return mDBHelper;
	}
}
