/*
 * Reads and writes download records for the current user in the table that DownloadDBHelper
 * creates. The constructor fixes the user id once and takes the shared connection. Every lookup,
 * update and delete then filters on that uid together with a file id, so two users can hold rows
 * for the same fid. Rows are turned into NetDiskFile objects field by field, and the status code
 * decides which list a record appears in: below 3 pending, 3 finished, 4 failed.
 */
package com.ralvazo.downloader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.iflytek.gansuyun.common.EduApplication;
import com.iflytek.gansuyun.common.GlobalInfoCache;
import com.iflytek.gansuyun.file.NetDiskFile;
import com.iflytek.gansuyun.models.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class DownloadDao {
	private SQLiteDatabase mDb;
	/**
	 * Captured once in the constructor, so an existing instance does not see a later change of
	 * logged-in user.
	 */
	private String uid;
	private final static String TAG = "DownloadDao";

	public DownloadDao(Context context) {
		EduApplication application = (EduApplication)context.getApplicationContext();
		UserInfo ui = GlobalInfoCache.getInstance().getUserInfo();
		uid = ui.getUid();
		
		// Uses the process-wide connection, so instances never open or close the database
		// themselves.
		mDb = DownloadDBHelper.getInstance(context);
	}

	public void save(NetDiskFile fileInfo) {
		// Starts as false, so the insert is still attempted if the existence check throws.
		boolean bExist = false;
		try {
			bExist = exist(fileInfo.fid);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		// The schema puts no unique constraint on fid, so this check is what keeps one row per fid
		// and uid. Saving the same file a second time leaves the first row unchanged, including
		// its status and sizes.
		if (!bExist) {
			ContentValues cv = new ContentValues();
			cv.put("uid", uid);
			cv.put("fid", fileInfo.fid);
			cv.put("url", fileInfo.url);
			cv.put("extension", fileInfo.extension);
			cv.put("thumb_url", fileInfo.thumbUrl);
			cv.put("name", fileInfo.name);
			cv.put("date", fileInfo.date);
			cv.put("time", fileInfo.time);
			cv.put("total_size", fileInfo.totalSize);
			cv.put("current_size", fileInfo.currentSize);
			cv.put("status", fileInfo.downloadStatus);
			mDb.insert(DownloadDBHelper.TABLE_NAME, null, cv);
		}
	}

	/**
	 * Updates every row that matches this fid and uid and does nothing when no row exists, so save
	 * has to run before the size and status updates.
	 */
	public void updateTotalSizeByFid(String fid, long total_size) {
		ContentValues cv = new ContentValues();
		cv.put("total_size", total_size);
		String whereClause = "fid=? and uid=?";
		String[] whereArgs = { fid, uid };
		mDb.update(DownloadDBHelper.TABLE_NAME, cv, whereClause, whereArgs);
	}

	public void updateCurrentSizeByFid(String fid, long currrent_size) {
		ContentValues cv = new ContentValues();
		cv.put("current_size", currrent_size);
		String whereClause = "fid=? and uid=?";
		String[] whereArgs = { fid, uid };
		mDb.update(DownloadDBHelper.TABLE_NAME, cv, whereClause, whereArgs);
	}

	/**
	 * Writes the code that the list queries filter on; for example, setting 3 moves a record from
	 * queryUnDownloaded to queryDownloaded.
	 */
	public void updateStatusByFid(String fid, int status) {
		ContentValues cv = new ContentValues();
		cv.put("status", status);
		String whereClause = "fid=? and uid=?";
		String[] whereArgs = { fid, uid };
		mDb.update(DownloadDBHelper.TABLE_NAME, cv, whereClause, whereArgs);
	}

	public int getStatusByFid(String fid) {
		String sql = "select status from " + DownloadDBHelper.TABLE_NAME
				+ " where fid=? and uid=?";
		Cursor cursor = mDb.rawQuery(sql, new String[] { fid,uid });
		// Returns 0 when no row matches, which looks the same as a stored status of 0. When
		// several rows match, only the first row's status is read.
		int status = 0;
		if (cursor.moveToFirst()) {
			status = cursor.getInt(0);
		}
		cursor.close();
		return status;
	}

	public boolean exist(String fid) {
		String sql = "select * from " + DownloadDBHelper.TABLE_NAME
				+ " where fid=? and uid=?";
		Cursor cursor = mDb.rawQuery(sql, new String[] { fid,uid });
		boolean b = false;
		if (cursor.moveToFirst()) {
			b = true;
		}
		cursor.close();
		return b;
	}
	
	public boolean isDownloaded(String fid) {
		String sql = "select * from " + DownloadDBHelper.TABLE_NAME
				+ " where fid=? and " + " + status=3 and uid=?";
		Cursor cursor = mDb.rawQuery(sql, new String[] { fid,uid });
		boolean b = false;
		if (cursor.moveToFirst()) {
			b = true;
		}
		cursor.close();
		return b;
	}
	
	/**
	 * Same shape as isDownloaded, but tests for status 4, the failed state.
	 */
	public boolean isDownloadFailed(String fid) {
		String sql = "select * from " + DownloadDBHelper.TABLE_NAME
				+ " where fid=? and " + " + status=4 and uid=?";
		Cursor cursor = mDb.rawQuery(sql, new String[] { fid,uid });
		boolean b = false;
		if (cursor.moveToFirst()) {
			b = true;
		}
		cursor.close();
		return b;
	}

	/**
	 * Returns every row of the current user whatever its status, as a new list that is empty when
	 * nothing matches.
	 */
	public List<NetDiskFile> query() {
		List<NetDiskFile> listFileInfo = new ArrayList<NetDiskFile>();
		String sql = "select * from " + DownloadDBHelper.TABLE_NAME+" where uid=?";
		Log.d(TAG,"--------------------query--------------------uid:"+uid);
		Cursor c = mDb.rawQuery(sql,new String[]{uid});

		NetDiskFile fileInfo;
		while (c.moveToNext()) {
			fileInfo = new NetDiskFile();
			fileInfo.fid = c.getString(c.getColumnIndex("fid"));
			fileInfo.url = c.getString(c.getColumnIndex("url"));
			fileInfo.extension = c.getString(c.getColumnIndex("extension"));
			fileInfo.thumbUrl = c.getString(c.getColumnIndex("thumb_url"));
			fileInfo.name = c.getString(c.getColumnIndex("name"));
			fileInfo.totalSize = c.getInt(c.getColumnIndex("total_size"));
			fileInfo.currentSize = c.getInt(c.getColumnIndex("current_size"));
			fileInfo.date = c.getString(c.getColumnIndex("date"));
			fileInfo.time = c.getString(c.getColumnIndex("time"));
			fileInfo.downloadStatus = c.getInt(c.getColumnIndex("status"));

			listFileInfo.add(fileInfo);
		}
		c.close();
		return listFileInfo;
	}

	/*
	 * status : 3 下载完毕 4 下载失败
	 */
	public List<NetDiskFile> queryUnDownloaded() {
		List<NetDiskFile> listFileInfo = new ArrayList<NetDiskFile>();
		// status<3 takes every state below finished: rows with status 0, 1 or 2 are returned,
		// while 3 (finished) and 4 (failed) are not.
		String sql = "select * from " + DownloadDBHelper.TABLE_NAME
				+ " where status<3 and uid=?";
		Cursor c = mDb.rawQuery(sql,new String[]{uid});

		NetDiskFile fileInfo;
		while (c.moveToNext()) {
			fileInfo = new NetDiskFile();
			fileInfo.fid = c.getString(c.getColumnIndex("fid"));
			fileInfo.url = c.getString(c.getColumnIndex("url"));
			fileInfo.extension = c.getString(c.getColumnIndex("extension"));
			fileInfo.thumbUrl = c.getString(c.getColumnIndex("thumb_url"));
			fileInfo.name = c.getString(c.getColumnIndex("name"));
			fileInfo.totalSize = c.getInt(c.getColumnIndex("total_size"));
			fileInfo.date = c.getString(c.getColumnIndex("date"));
			fileInfo.time = c.getString(c.getColumnIndex("time"));
			fileInfo.downloadStatus = c.getInt(c.getColumnIndex("status"));

			listFileInfo.add(fileInfo);
		}
		c.close();
		return listFileInfo;
	}

	/*
	 * status : 3 下载完毕 4 下载失败
	 */
	public List<NetDiskFile> queryDownloaded() {
		List<NetDiskFile> listFileInfo = new ArrayList<NetDiskFile>();
		String sql = "select * from " + DownloadDBHelper.TABLE_NAME
				+ " where status=3 and uid=?";
		Cursor c = mDb.rawQuery(sql,new String[]{uid});

		NetDiskFile fileInfo;
		while (c.moveToNext()) {
			fileInfo = new NetDiskFile();
			fileInfo.fid = c.getString(c.getColumnIndex("fid"));
			fileInfo.url = c.getString(c.getColumnIndex("url"));
			fileInfo.extension = c.getString(c.getColumnIndex("extension"));
			fileInfo.thumbUrl = c.getString(c.getColumnIndex("thumb_url"));
			fileInfo.name = c.getString(c.getColumnIndex("name"));
			fileInfo.totalSize = c.getInt(c.getColumnIndex("total_size"));
			fileInfo.date = c.getString(c.getColumnIndex("date"));
			fileInfo.time = c.getString(c.getColumnIndex("time"));
			fileInfo.downloadStatus = c.getInt(c.getColumnIndex("status"));

			listFileInfo.add(fileInfo);
		}
		c.close();
		return listFileInfo;
	}
	
	/*
	 * status : 3 下载完毕 4 下载失败
	 */
	public List<NetDiskFile> queryDownloadFailed() {
		List<NetDiskFile> listFileInfo = new ArrayList<NetDiskFile>();
		String sql = "select * from " + DownloadDBHelper.TABLE_NAME
				+ " where status=4 and uid=?";
		Cursor c = mDb.rawQuery(sql,new String[]{uid});
		
		NetDiskFile fileInfo;
		while (c.moveToNext()) {
			fileInfo = new NetDiskFile();
			fileInfo.fid = c.getString(c.getColumnIndex("fid"));
			fileInfo.url = c.getString(c.getColumnIndex("url"));
			fileInfo.extension = c.getString(c.getColumnIndex("extension"));
			fileInfo.thumbUrl = c.getString(c.getColumnIndex("thumb_url"));
			fileInfo.name = c.getString(c.getColumnIndex("name"));
			fileInfo.totalSize = c.getInt(c.getColumnIndex("total_size"));
			fileInfo.date = c.getString(c.getColumnIndex("date"));
			fileInfo.time = c.getString(c.getColumnIndex("time"));
			fileInfo.downloadStatus = c.getInt(c.getColumnIndex("status"));
			
			listFileInfo.add(fileInfo);
		}
		c.close();
		return listFileInfo;
	}
	
	public void deleteByFid(String fid) {
		// Removes only the rows for this fid under the current uid; deleting a fid that has no row
		// changes nothing.
		mDb.delete(DownloadDBHelper.TABLE_NAME, "fid=? and uid=?", new String[]{fid,uid});
		Log.d(TAG,"--------------------query--------------------uid:"+uid+",fid:"+fid);
	}
}
