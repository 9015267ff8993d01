package com.iflytek.im.core.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * @description 数据表定义描述
 *
 */
public class UserDataMeta {
	/** 后缀 */
	public static final String SLIENT_SUFFIX = "_slient";

	/** Content authority for this provider. */
	public static final String AUTHORITY = "com.iflytek.im.gs.db.core_provider";

	/** 聊天消息表 */
	public static final class ChatMsgTable implements BaseColumns {
		/** table name */
		public static final String TABLE_NAME = "message_chat";

		/** content uri */
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/" + TABLE_NAME);

		public static final Uri SLIENT_URI = Uri.parse("content://" + AUTHORITY
				+ "/" + TABLE_NAME + SLIENT_SUFFIX);

		/** content type */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/"
				+ TABLE_NAME;

		/** content item type */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/"
				+ TABLE_NAME;

		/** Contains the chat context. <P>Type: TEXT</P> */
		public static final String CONTENT = "content";

		/** Contains the chat mimetype(TEXT,audio,image)*/
		public static final String MIMETYPE = "mimetype";

		/** Contains the global identifier. <P>Type: TEXT,UNIQUE</P> */
		public static final String MSGID = "msgid";

		/** Contains the local id of participants. <P>Type: TEXT</P> */
		public static final String PARTICIPANTID = "participantid";

		/** reference when delivered & readed. <P>Type: TEXT</P> */
		public static final String DESC = "description";

		/** send Message status. <P>Type: INTEGER</P> */
		public static final String STATUS = "status";

		/** Contains the date this message was created or last updated. <P>Type: INTEGER</P> */
		public static final String TIMESTAMP = "timestamp";

		/** offline count. <P>Type: INTEGER</P> */
		public static final String OFFLINE = "offline";

		/** consume info. <P>Type: TEXT</P> */
		public static final String EXTRA = "extra";

		/** file length. <P>Type: INTEGER</P> */
		public static final String LENGTH = "_length";
	}

	/** 会话消息表 */
	public static final class ConversationTable implements BaseColumns {
		/** table name */
		public static final String TABLE_NAME = "conversation";

		/** content uri */
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/" + TABLE_NAME);

		/**
		 * Same form as ChatMsgTable.SLIENT_URI, ending in conversation_slient. This table has the
		 * chat columns plus SENDER_ID. Any name change here must also change the CREATE statements
		 * in SqliteHelper and the matching ChatMsgTable constant.
		 */
		public static final Uri SLIENT_URI = Uri.parse("content://" + AUTHORITY
				+ "/" + TABLE_NAME + SLIENT_SUFFIX);

		/** content type */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/"
				+ TABLE_NAME;

		/** content item type */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/"
				+ TABLE_NAME;

		/** Contains the chat context. <P>Type: TEXT</P> */
		public static final String CONTENT = "content";

		/** Contains the chat mimetype(TEXT,audio,image)*/
		public static final String MIMETYPE = "mimetype";

		/** Contains the global identifier. <P>Type: TEXT,UNIQUE</P> */
		public static final String MSGID = "msgid";

		/** Contains the local id of participants. <P>Type: TEXT</P> */
		public static final String PARTICIPANTID = "participantid";

		/** Contains the id of senders. <P>Type: TEXT</P> */
		public static final String SENDER_ID = "sender_id";

		/** reference when delivered & readed. <P>Type: TEXT</P> */
		public static final String DESC = "description";

		/** send Message status. <P>Type: INTEGER</P> */
		public static final String STATUS = "status";

		/** Contains the date this message was created or last updated. <P>Type: INTEGER</P> */
		public static final String TIMESTAMP = "timestamp";

		/** offline count. <P>Type: INTEGER</P> */
		public static final String OFFLINE = "offline";

		/** consume info. <P>Type: TEXT</P> */
		public static final String EXTRA = "extra";

		/** file length. <P>Type: INTEGER</P> */
		public static final String LENGTH = "_length";
	}
}
