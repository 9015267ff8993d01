/*
 * Defines the table names, column names, content URIs and MIME types that callers share to address
 * the team, contact, new-friend and session tables through the AUTHORITY below. Each table class
 * builds CONTENT_URI from AUTHORITY plus its TABLE_NAME, and SLIENT_URI from the same name plus
 * SLIENT_SUFFIX, so a table name and its URIs change together. Each one extends BaseColumns, which
 * adds the standard _id and _count column names. Custom holds one more URI path and four column
 * names, but it has no table class of its own here.
 */
package com.iflytek.im.database.meta;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 用户数据表结构
 */
public class UserDataMeta {
	
	/**
	 * Authority part of every URI built in this class; a content provider must be registered under
	 * this same string for these URIs to resolve.
	 */
	public final static String AUTHORITY = "com.iflytek.im.gs.db.core_provider.app";
	
	public final static String SLIENT_SUFFIX = "_slient"; // 静默 URI 的表名后缀
	
	public final static class TeamTable implements BaseColumns {
		public final static String TABLE_NAME = "team";

		public final static Uri CONTENT_URI = Uri.parse("content://" + UserDataMeta.AUTHORITY + "/" + TABLE_NAME);

		/**
		 * The dir type is the Android MIME convention for a cursor of many rows; CONTENT_ITEM_TYPE
		 * below is its single-row counterpart.
		 */
		public final static String CONTENT_TYPE = "vnd.android.cursor.dir/team";

		public final static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/team";
		
		public final static Uri SLIENT_URI = Uri.parse("content://" + UserDataMeta.AUTHORITY + "/" + TABLE_NAME + SLIENT_SUFFIX);
		
		/**
		 * Each constant from here on is the column name written into ContentValues and queries, so
		 * changing a value changes the column it addresses.
		 */
		public final static String TEAMID = "teamid";

		public final static String NAME = "team_name";

		public final static String DESC = "team_desc";

		public final static String PHOTO = "photo";

		public final static String PINYIN = "pinyin";

		public final static String JIANPIN = "jianpin";

		public final static String MEMBER_COUNT = "member_count";

		public final static String ADMIN_ID = "admin_id";
		
		public final static String MESSAGE_FREE = "message_free";
		
		public final static String MEMBERS = "members";
	}

	public final static class ContactTable implements BaseColumns {
		public final static String TABLE_NAME = "contact";

		public final static Uri CONTENT_URI = Uri.parse("content://" + UserDataMeta.AUTHORITY
				+ "/" + TABLE_NAME);

		public final static String CONTENT_TYPE = "vnd.android.cursor.dir/contact";

		public final static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/contact";
		
		public final static Uri SLIENT_URI = Uri.parse("content://" + UserDataMeta.AUTHORITY
				+ "/" + TABLE_NAME + SLIENT_SUFFIX);

		/**
		 * ContactDao.quickInsert stores a bare JID here, with any resource part stripped.
		 */
		public final static String JID = "jid";

		public final static String NAME = "name";

		public final static String STATUS = "status";

		public final static String PERSONAL_PROFILE = "personal_profile";

		public final static String PINYIN = "pinyin";

		public final static String APPELLATION = "appellation";

		public final static String COMPANY_NAME = "company_name";

		public final static String DEPARTMENT_NAME = "department_name";

		public final static String JOB_NAME = "job_name";

		public final static String MAIL = "mail_address";

		/**
		 * Named AVATAR but holds the column name photo, the same string TeamTable uses for PHOTO.
		 */
		public final static String AVATAR = "photo";

		public final static String JIANPIN = "jianpin";

		/**
		 * The column is telephone here but tel in NewFriendTable, so the two tables cannot share
		 * one constant for it.
		 */
		public final static String TEL = "telephone";

		public final static String MARKNAME = "markname";
		
		public final static String RELATION = "relationship";
		
		public final static String SIGNATURE = "signature";
		
		public final static String SUBJECT = "subject";
		
		public final static String SEX = "sex";
		
		public final static String POSITION = "position";
		
		public final static String NICKNAME = "nickname";
		
		public final static String SCHOOL = "school";
		
		public final static String MESSAGE_FREE = "message_free";
		
		public final static String DEPARTID = "departid";
	}

	public final static class NewFriendTable implements BaseColumns {
		public final static String TABLE_NAME = "newfriend";

		public final static Uri CONTENT_URI = Uri.parse("content://" + UserDataMeta.AUTHORITY
				+ "/" + TABLE_NAME);

		public final static String CONTENT_TYPE = "vnd.android.cursor.dir/newfriend";

		public final static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/newfriend";
		
		public final static Uri SLIENT_URI = Uri.parse("content://" + UserDataMeta.AUTHORITY
				+ "/" + TABLE_NAME + SLIENT_SUFFIX);

		public final static String JID = "jid";

		public final static String NAME = "name";

		public final static String FROM = "come_from";

		public final static String DEPARTMENT_NAME = "department_name";

		public final static String AVATAR = "photo";
		
		public final static String TEL = "tel";
		
		public final static String REMARK = "remark";
		
		public final static String RELATION = "relationship";
	}

	public final static class SessionTable implements BaseColumns {
		public final static String TABLE_NAME = "session";

		public final static Uri CONTENT_URI = Uri.parse("content://" + UserDataMeta.AUTHORITY
				+ "/" + TABLE_NAME);

		public final static String CONTENT_TYPE = "vnd.android.cursor.dir/session";

		public final static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/session";

		public final static Uri SLIENT_URI = Uri.parse("content://" + UserDataMeta.AUTHORITY
				+ "/" + TABLE_NAME + SLIENT_SUFFIX);
		
		/**
		 * _PRIORITY and PARTICIPANTID have a leading underscore in their column names, unlike the
		 * other session columns.
		 */
		public final static String _PRIORITY = "_priority";

		public final static String PARTICIPANT_NAME = "participant_name";

		public final static String SENDER = "sender";

		public final static String MEMBER = "member";

		public final static String CONTENT = "content";

		public final static String UNREAD = "unread";

		/**
		 * Same column name, come_from, as NewFriendTable.FROM.
		 */
		public final static String FROM = "come_from";

		public final static String STATUS = "status";

		public final static String PARTICIPANTID = "_participantid";

		public final static String LASTMSGID = "lastmsgid";

		public final static String TIMESTAMP = "timestamp";
	}

	/**
	 * Unlike the classes above, this one has no TABLE_NAME, MIME types or silent URI, only a URI
	 * with path mysession and column names for it.
	 */
	public final static class Custom {
		
		public final static String TABLE_SESSION = "mysession";
		
		public final static Uri SESSION_URI = Uri.parse("content://" + UserDataMeta.AUTHORITY
				+ "/" + TABLE_SESSION);
		
		public final static String SESSION_REAL = "session_real";
		
		public final static String SESSION_MARK = "session_mark";
		
		public final static String SESSION_NICK = "session_nick";
		
		public final static String SESSION_AVATAR = "session_avatar";
		
	}
}
