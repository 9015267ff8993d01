/*
 * Owns the SQLite file that holds download records and hands out one shared writable connection
 * for the whole process. The single table has an autoincrement _id key, and each row carries a
 * file id, an owner uid, source details, sizes and a numeric status.
 */
package com.ralvazo.downloader.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DownloadDBHelper extends SQLiteOpenHelper {
	public final static String TABLE_NAME = "Downloader";
	private final static String TAG = "DownloadDBHelper";

	private final static String DB_NAME = "Downloader.db";
	private final static int DB_VERSION = 12;
	
	/**
	 * Marked volatile so that a thread seeing a non-null value also sees a fully opened database
	 * in the double-checked lock below.
	 */
	private static volatile SQLiteDatabase mDb = null;

	public static SQLiteDatabase getInstance(Context context) {
		//双重检查锁
		if (mDb == null) {
			synchronized (SQLiteOpenHelper.class) {
				if(mDb == null)
				{
					// Only the first caller's Context is used; later calls return this same
					// connection whatever Context they pass.
					mDb = new DownloadDBHelper(context).getWritableDatabase();
				}
			}
		}
		return mDb;
	}

	public DownloadDBHelper(Context context) {
		this(context, DB_NAME, null, DB_VERSION);
	}

	private DownloadDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "create table "
				+ TABLE_NAME
				+ " (_id integer primary key autoincrement, uid text,fid text,url text, extension text,"
				+ "thumb_url text,name text,date text, time text, total_size integer, current_size integer, status integer)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG,"oldVersion="+oldVersion+",newVersion="+newVersion);
		// Any version change drops the table and recreates it, so every stored download row is
		// lost on upgrade.
		db.execSQL("drop table if exists " + TABLE_NAME);
		onCreate(db);
	}
}
