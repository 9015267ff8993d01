/*
 * Serves the message_chat and conversation SQLite tables through a ContentProvider, and a shared
 * static UriMatcher maps each URI to a table and decides whether a change is broadcast. Every
 * query, insert, update and delete first calls setDatabase, which reopens the helper whenever the
 * logged-in profile name changes, so each profile gets its own database file. If no helper exists
 * yet, each operation returns a neutral value and does not touch any database. Writes notify
 * observers through the static notifyChange, which stays quiet for the _slient URIs, and queries
 * register the request URI so their cursors refresh on those notifications.
 */
package com.iflytek.im.core.db;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.iflytek.im.core.UnicLog;
import com.iflytek.im.core.util.CoreConfig;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserDataProvider extends ContentProvider {

	private static final String TAG = UserDataProvider.class.getSimpleName();
	
	/**
	 * Query-parameter names read by query; groupBy, having and limit travel as URI query
	 * parameters because the ContentProvider query signature has no slot for them.
	 */
	public static final String KEY_GROUPBY="groupBy";
	public static final String KEY_HAVING="having";
	public static final String KEY_LIMIT="limit";

	// LIMIT标准模式
	private static final Pattern sLimitPattern = Pattern
			.compile("\\s*\\d+\\s*(,\\s*\\d+\\s*)?");
	
	/**
	 * Profile name the current helper was opened for; it stays null until setDatabase runs while
	 * logged in, so the first such run always builds a helper.
	 */
	private String mDatabaseName = null;
	private SqliteHelper mOpenHelper;
	/**
	 * Match codes: the plain form is a whole table, the # form is one row by _id, and the _slient
	 * form is the same table with change notifications suppressed.
	 */
	private static final int MESSAGE = 1;
	private static final int MESSAGE_ID = 2;
	private static final int MESSAGE_SLIENT = 3;
	
	private static final int CONVERSATION = 16;
	private static final int CONVERSATION_ID = 17;
	private static final int CONVERSATION_SLIENT = 18;
	
	private static final UriMatcher uriMatcher;

	static {
		// URIs that match no pattern below yield NO_MATCH.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.iflytek.im.gs.db.core_provider",
				"message_chat", MESSAGE);
		uriMatcher.addURI("com.iflytek.im.gs.db.core_provider",
				"message_chat/#", MESSAGE_ID);
		uriMatcher.addURI("com.iflytek.im.gs.db.core_provider",
				"message_chat_slient", MESSAGE_SLIENT);
		
		uriMatcher.addURI("com.iflytek.im.gs.db.core_provider",
				"conversation", CONVERSATION);
		uriMatcher.addURI("com.iflytek.im.gs.db.core_provider",
				"conversation/#", CONVERSATION_ID);
		uriMatcher.addURI("com.iflytek.im.gs.db.core_provider",
				"conversation_slient", CONVERSATION_SLIENT);
		
	}

	/**
	 * 根据全名称映射到相应的表名
	 */
	private String matchTable(Uri uri) {
		// The _id of an ID URI plays no part here, so update and delete through it select rows
		// only by the caller's selection; an unmatched URI leaves the table null.
		String table = null;
		switch (uriMatcher.match(uri)) {
		case MESSAGE:
		case MESSAGE_ID:
		case MESSAGE_SLIENT:
			table = "message_chat";
			break;
		case CONVERSATION: 
		case CONVERSATION_ID:
		case CONVERSATION_SLIENT:
			table = "conversation";
			break;
		}
		return table;
	}
	
	/**
	 * 初始化SqliteHelper
	 */
	private void setDatabase () {
		// While not logged in, any existing helper is kept unchanged.
		if (!CoreConfig.isLogined()) 
			return ;
		Context context = getContext();
		if (context == null)
			return ;
		String newName = CoreConfig.getProfileName();
		// The helper is rebuilt only when the profile switches; for example, profile "a" followed
		// by "b" closes the helper for a.db and opens one for b.db.
		if (!newName.equals(mDatabaseName)) {
			UnicLog.d(TAG, "OldName:" + mDatabaseName + "&newName:" + newName);
			if (mOpenHelper != null)
				mOpenHelper.close();
			String dbName = newName + ".db";
			
			// Opening and immediately closing the file makes sure the database exists in private
			// storage before the helper is built with the same name.
			SQLiteDatabase db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
			db.close();
			
			mDatabaseName = newName;
			mOpenHelper = new SqliteHelper(context, dbName);
		}
	}

	@Override
	public String getType(Uri uri) {
		// Whole-table and _slient URIs give dir types and # URIs give item types; an unknown URI
		// throws instead of returning null.
		String type = null;
		switch (uriMatcher.match(uri)) {
		case MESSAGE:
			type = "vnd.android.cursor.dir/message_chat";
			break;
		case MESSAGE_ID:
			type = "vnd.android.cursor.item/message_chat";
			break;
		case MESSAGE_SLIENT:
			type = "vnd.android.cursor.dir/message_chat";
			break;
			
		case CONVERSATION: 
		case CONVERSATION_SLIENT: 
			type = "vnd.android.cursor.dir/conversation";
			break;
		case CONVERSATION_ID:
			type = "vnd.android.cursor.item/conversation";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI" + uri);
		}
		return type;

	}

	@Override
	public boolean onCreate() {
		// The database opens here only if a profile is already logged in; otherwise the first call
		// after login opens it, and true is returned either way.
		setDatabase();
		return true;
	}
	
	/**
	 * True once setDatabase has built a helper and the provider is attached to a context.
	 */
	private boolean isConnected () {
		if (mOpenHelper == null)
			return false;
		if (getContext() == null)
			return false;
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		setDatabase();
		if (!isConnected()) {
			return null;
		}
		
		Cursor cursor = null;
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

		switch (uriMatcher.match(uri)) {
		case MESSAGE:
		case MESSAGE_SLIENT:
			builder.setTables("message_chat");
			break;
		case MESSAGE_ID:
			builder.setTables("message_chat");
			// Restricts the query to the row whose _id is the URI's last segment; the builder
			// combines this with the caller's selection.
			builder.appendWhere("_id=" + uri.getLastPathSegment());
			break;
		case CONVERSATION: 
		case CONVERSATION_SLIENT:
			builder.setTables("conversation");
			break;
		case CONVERSATION_ID:
			builder.setTables("conversation");
			builder.appendWhere("_id=" + uri.getLastPathSegment());
			break;
		default:
			break;
		}

		// With no order given, rows come newest-first by _id.
		if (TextUtils.isEmpty(sortOrder)) {
			sortOrder = "_id desc";
		}
		
		
		String groupBy =  uri.getQueryParameter(KEY_GROUPBY);
		String having =  uri.getQueryParameter(KEY_HAVING);
		String limit =  uri.getQueryParameter(KEY_LIMIT);
		// Only a single number or an "offset, count" pair such as "20" or " 10 , 20 " passes the
		// pattern; any other value is logged and dropped, so the query runs without a limit.
		if (TextUtils.isEmpty(limit)) {
			limit = null;
		} else {
			Matcher limitPattern = sLimitPattern.matcher(limit);
			if (!limitPattern.matches()) {
				UnicLog.w(TAG, "Limit string is not match the pattern! Limit string is: "+limit);
				limit = null;
			}
		}

		SQLiteDatabase db = mOpenHelper.getReadableDatabase();

		cursor = builder.query(db, projection, selection, selectionArgs,
				groupBy, having, sortOrder, limit);
		// The cursor watches the request URI, so a later notifyChange on it refreshes the cursor;
		// writes through _slient URIs never send one.
		registerNotifyUri(cursor, getContext().getContentResolver(), uri);

		return cursor;
	}
	

	private void registerNotifyUri(Cursor cursor, ContentResolver resolver,
			Uri uri) {
		cursor.setNotificationUri(resolver, uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// Without a helper, the request URI is returned unchanged instead of a row URI.
		setDatabase();
		if (!isConnected()) {
			return uri;
		}
		String table = matchTable(uri);

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		long rowID = db.insert(table, null, initialValues);
		Uri inserted = null;
		// A positive row ID is appended to the request URI (id 42 gives .../conversation/42) and
		// observers are told; -1 from SQLiteDatabase.insert means failure and becomes an
		// SQLException.
		if (rowID > 0) {
			inserted = ContentUris.withAppendedId(uri, rowID);// 追加到后面
			notifyChange(uri);
		} else {
			if (rowID == -1) {
				throw new SQLException("duplicated row " + inserted);
			} else {
				throw new SQLException("failed insert " + inserted);
			}
		}
		return inserted;
	}
	

	public static void notifyChange(Context context, Uri uri) {
		notifyChange(context.getContentResolver(), uri);
	}

	/**
	 * Static so other code can announce changes under the same rule: _slient URIs are skipped, and
	 * every other URI, including ones this provider does not match, goes to
	 * ContentResolver.notifyChange.
	 */
	public static void notifyChange(ContentResolver contentResolver, Uri uri) {
		switch (uriMatcher.match(uri)) {
		case MESSAGE_SLIENT:
		case CONVERSATION_SLIENT:
			// 保密的操作，不向外部通知
			break;
		default:
			contentResolver.notifyChange(uri, null);
			break;
		}
	}

	private void notifyChange(Uri uri) {
		notifyChange(getContext(), uri);
	}

	@Override
	public int update(Uri uri, ContentValues arg1, String selection,
			String[] argSelection) {
		// Returns 0 when no helper exists, and observers are notified only when at least one row
		// changed.
		setDatabase();
		if (!isConnected()) {
			return 0;
		}

		String table = matchTable(uri);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = 0;
		count = db.update(table, arg1, selection, argSelection);
		if (count > 0) {
			notifyChange(uri);// 更新数据绑定的视图
		}

		return count;

	}

	@Override
	public int delete(Uri uri, String arg1, String[] argSelection) {
		setDatabase();
		if (!isConnected()) {
			return 0;
		}

		String table = matchTable(uri);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = 0;
		count = db.delete(table, arg1, argSelection);
		if (count > 0) {
			notifyChange(uri);

			// 在删除条件为NULL的情况下，该游标类型并不会清零
			if (TextUtils.isEmpty(arg1)) {
				// After a delete with an empty where clause, the table's sqlite_sequence entry is
				// reset to 0, so an AUTOINCREMENT table hands out _id 1 next.
				StringBuilder sb = new StringBuilder();
				sb.append("update sqlite_sequence SET seq = 0 ");
				sb.append("where name ='").append(table).append("';");
				db.execSQL(sb.toString());
			}
		}

		return count;
	}

}
