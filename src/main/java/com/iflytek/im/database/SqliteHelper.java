/*
 * Creates one SQLite database with four tables for a user's chat data: session, contact, newfriend
 * and team. Each table has an autoincrement _id used for ordering and a unique key
 * (_participantid, jid, jid, teamid) declared ON CONFLICT REPLACE. Inserting a row whose key
 * already exists therefore deletes the old row and stores the new one with a fresh _id. The schema
 * is built only when a database file is first opened at version 1.
 */
package com.iflytek.im.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqliteHelper extends SQLiteOpenHelper {
	private static final String TAG = SqliteHelper.class.getSimpleName();
	
    /**
     * SQLiteOpenHelper runs onCreate only for a database whose stored version is still 0, so edits
     * to the table strings reach existing files only through a higher version handled in
     * onUpgrade.
     */
    private static final int DATABASE_VERSION = 1;
 
    /*seesion建表语句*/
	private final static String CREATE_SESSION = "CREATE TABLE IF NOT EXISTS session("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"//排序的自增主键字段
			+ "lastmsgid TEXT,"//消息ID
			+ "_participantid TEXT,"//会话ID（会话方的ID）
			+ "participant_name TEXT,"
			+ "content TEXT,"//会话的内容
			+ "sender TEXT,"//会话方的昵称
			+ "status INTEGER,"//会话方的状态
			+ "unread INTEGER,"//未读消息条数
			+ "timestamp INTEGER,"//会话记录的时间戳
			+ "member TEXT,"
			+ "come_from INTEGER,"//会话方的类型
			+ "_priority INTEGER,"
			+ "CONSTRAINT _participantid UNIQUE (_participantid) ON CONFLICT REPLACE);";
	
	 
	
	/*通讯录建表语句*/
	private static final String CREATE_CONTACT = "CREATE TABLE IF NOT EXISTS contact("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," //自增的排序字段
			+ "jid TEXT NOT NULL," //好友账号
			+ "name TEXT," //好友真实姓名
			+ "pinyin TEXT," //名字拼音
			+ "jianpin TEXT," //名字拆分成单个汉字对应的拼音的首字母
			+ "sex INTEGER DEFAULT 0,"//性别
			+ "status INTEGER,"//状态
			+ "telephone TEXT,"//电话
			+ "relationship INTEGER,"//关系类型
			+ "signature TEXT,"//签名
			+ "departid TEXT,"//部门Id
			+ "company_name TEXT,"//公司名称
			+ "job_name TEXT,"
			+ "department_name TEXT,"//部门名称
			+ "nickname TEXT,"//昵称
			+ "markname TEXT,"//备注名
			+ "mail_address TEXT,"//邮箱地址
			+ "photo TEXT,"//头像
			+ "message_free INTEGER,"//表示该用户是否为免打扰用户
			+"school TEXT,"//毕业学校
			+"subject TEXT,"//学科
			+"position TEXT,"//职务
			+"appellation TEXT,"//称谓
			+"personal_profile TEXT,"//个人简介
			+ "CONSTRAINT jid UNIQUE(jid) ON CONFLICT REPLACE);";
		
	
	/*新朋友建表语句*/
	private static final String CREATE_NEWCOMING = "CREATE TABLE IF NOT EXISTS newfriend("
		+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"//自增的排序字段
		+ "jid TEXT,"//好友id
		+ "name TEXT,"//姓名
		+ "department_name TEXT,"
		+ "relationship INTEGER,"//添加新朋友的关系
		+ "photo TEXT,"//头像URL
		+ "remark TEXT,"//添加新朋友的验证信息
		+ "come_from INTEGER,"
		+"tel TEXT,"
		+ "CONSTRAINT jid UNIQUE (jid) ON CONFLICT REPLACE);";
	
	/*团队建表语句*/
	private static final String CREATE_TEAM = "CREATE TABLE IF NOT EXISTS team("
			+"_id INTEGER PRIMARY KEY AUTOINCREMENT,"//自增的排序字段
			+"teamid TEXT,"//团队ID
			+"team_name TEXT,"//团队名称
			+"team_desc TEXT,"
			+"admin_id TEXT,"//创建者ID
			+"jianpin TEXT,"//团队名字拼音缩写
			+"pinyin TEXT,"//团队名字拼音
			+"photo TEXT,"
			+"members TEXT,"//团队成员
			+"member_count INTEGER,"//成员人数
			+"message_free INTEGER,"//是否是免打扰
			+ "CONSTRAINT teamid UNIQUE (teamid) ON CONFLICT REPLACE);";
	
    public SqliteHelper(Context context,String dbname) {
    	super(context, dbname, null, DATABASE_VERSION); 
    }
 
    /*建表语句在数据库建立时执行*/
    @Override
    public void onCreate(SQLiteDatabase db) {
    	db.execSQL("PRAGMA foreign_keys = ON");
    	// Every statement uses IF NOT EXISTS, so running these on a file that already has the
    	// tables changes nothing.
    	db.execSQL(CREATE_SESSION); 
    	db.execSQL(CREATE_CONTACT);
    	db.execSQL(CREATE_NEWCOMING);
    	db.execSQL(CREATE_TEAM);
    }
 
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
 
}
