/*
 * Serves the session, contact, newfriend and team tables through content URIs, storing them in a
 * separate database file for each logged-in profile. Every query, insert, update and delete first
 * calls setDatabase, which reopens the SqliteHelper whenever the profile name changes. If no
 * profile has been opened yet, the operation returns an empty result instead of touching a
 * database. The URI picks both the table and the change notifications. Plain table URIs also
 * notify the joined mysession URI, while the _slient variants write without notifying anyone.
 */
package com.iflytek.im.database;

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
import com.iflytek.im.database.meta.UserDataMeta;

import java.util.regex.Pattern;

public class UserDataProvider extends ContentProvider {
	private static final String TAG = UserDataProvider.class.getSimpleName();	
	private static final String DB_PREFIX = "iflytek_";
	
    /**
     * Names of URI query parameters that query reads and passes to SQLiteQueryBuilder as GROUP BY,
     * HAVING and LIMIT.
     */
    public static final String KEY_GROUPBY = "groupBy";
    public static final String KEY_HAVING = "having";
    public static final String KEY_LIMIT = "limit";
	
	/**
	 * Replaced whenever the profile changes and null until a logged-in profile has been seen;
	 * isConnected checks it before any database work.
	 */
	private SqliteHelper mOpenHelper;

	/**
	 * Profile database name without the ".db" suffix, kept only to detect a profile switch in
	 * setDatabase.
	 */
	private String mDatabaseName = null;
	
	private static final UriMatcher uriMatcher;
	
	private static final int SESSION = 4;
	private static final int SESSION_ID = 5;
	/**
	 * The _SLIENT codes map to the same table as the plain codes, but notifyChange sends nothing
	 * for them.
	 */
	private static final int SESSION_SLIENT = 6;
	
	private static final int CONTACT = 7;
	private static final int CONTACT_ID = 8;
	private static final int CONTACT_SLIENT = 9;
	
	private static final int NEWCOMING = 10;
	private static final int NEWCOMING_ID = 11;
	private static final int NEWCOMING_SLIENT = 12;
	
	private static final int TEAM = 13;
	private static final int TEAM_ID = 14;
	private static final int TEAM_SLIENT = 15;
	
	/**
	 * Read-only view built in query by joining session with contact and team; matchTable maps it
	 * to no table, and getType rejects it.
	 */
	private static final int CUSTOM_SESSION = 1001;
	
	/**
	 * Accepts a row count or an "offset, count" pair with optional spaces, e.g. "20" or "10, 20";
	 * any other limit parameter is dropped in query.
	 */
	private static final Pattern sLimitPattern = Pattern.compile("\\s*\\d+\\s*(,\\s*\\d+\\s*)?");
	
	/*建立uri，方便进行数据访问时判断访问的表名*/
    static{
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);  //常量NO_MATCH表示不匹配任何路径的返回码
        uriMatcher.addURI("com.iflytek.im.gs.db.core_provider.app", "session", SESSION);
        uriMatcher.addURI("com.iflytek.im.gs.db.core_provider.app", "session/#", SESSION_ID);   
        uriMatcher.addURI("com.iflytek.im.gs.db.core_provider.app", "session_slient", SESSION_SLIENT);
        
        uriMatcher.addURI("com.iflytek.im.gs.db.core_provider.app", "contact", CONTACT);
        uriMatcher.addURI("com.iflytek.im.gs.db.core_provider.app", "contact/#", CONTACT_ID);   
        uriMatcher.addURI("com.iflytek.im.gs.db.core_provider.app", "contact_slient", CONTACT_SLIENT);
        
        uriMatcher.addURI("com.iflytek.im.gs.db.core_provider.app", "newfriend", NEWCOMING);
        uriMatcher.addURI("com.iflytek.im.gs.db.core_provider.app", "newfriend/#", NEWCOMING_ID);   
        uriMatcher.addURI("com.iflytek.im.gs.db.core_provider.app", "newfriend_slient", NEWCOMING_SLIENT);
        
        uriMatcher.addURI("com.iflytek.im.gs.db.core_provider.app", "team", TEAM);
        uriMatcher.addURI("com.iflytek.im.gs.db.core_provider.app", "team/#", TEAM_ID);   
        uriMatcher.addURI("com.iflytek.im.gs.db.core_provider.app", "team_slient", TEAM_SLIENT);
        
        uriMatcher.addURI("com.iflytek.im.gs.db.core_provider.app", "mysession", CUSTOM_SESSION);
    }

	/*根据uri判断数据库中对应的表名*/
    private String matchTable(Uri uri) {
		String table = null;
		switch(uriMatcher.match(uri)){
		
		case SESSION:
		case SESSION_ID:
		case SESSION_SLIENT:
			table = "session";
			break;
		case CONTACT:
		case CONTACT_ID:
		case CONTACT_SLIENT:
			table = "contact";
			break;
		case NEWCOMING:
		case NEWCOMING_ID:
		case NEWCOMING_SLIENT:
			table = "newfriend";
			break;
		case TEAM:
		case TEAM_ID:
		case TEAM_SLIENT:
			table = "team";
			break;
		case CUSTOM_SESSION:
			break;
		default:
				break;
		}
		return table;
	}

	/*设置操作数据所用的database（与用户对应）*/
    private void setDatabase(){
    	// While logged out the previous helper, if any, stays in use, so operations keep going to
    	// the last profile's file.
    	if(!CoreConfig.isLogined()) return;
        Context context = getContext();
        if(context == null){
        	return;
        }
        
        // With a profile name of u1 this gives "iflytek_u1", and the file opened is
        // "iflytek_u1.db".
        String newDatabaseName = DB_PREFIX + CoreConfig.getProfileName();
        
        if(!newDatabaseName.equals(mDatabaseName)){
            UnicLog.d(TAG,"OldName:"+mDatabaseName+"&newName:"+newDatabaseName);
            if(mOpenHelper!=null){
            	// The old helper is closed before it is replaced, so cursors or databases still
            	// held from the previous profile stop working.
            	mOpenHelper.close();
            }
            String db_name = newDatabaseName+".db";  
            // Creates the file in the app's private database directory before SqliteHelper opens
            // it, then closes this extra handle at once.
            context.openOrCreateDatabase(db_name, Context.MODE_PRIVATE, null).close();
            mDatabaseName = newDatabaseName;
            mOpenHelper = new SqliteHelper(context,db_name);
        }
    	
    }

    @Override
    public String getType(Uri uri) {
    	String type = null;
        switch (uriMatcher.match(uri)) {
        case CONTACT_SLIENT:
        case CONTACT:
        	type = "vnd.android.cursor.dir/contact";
        	break;
        case CONTACT_ID:
        	type = "vnd.android.cursor.item/contact";
        	break;
        case NEWCOMING_SLIENT:
        case NEWCOMING:
            type = "vnd.android.cursor.dir/newfriend";
            break;
        case NEWCOMING_ID:
            type = "vnd.android.cursor.item/newfriend";
            break;
        case SESSION_SLIENT:
        case SESSION:
        	type = "vnd.android.cursor.dir/session";
        	break;
        case SESSION_ID:
        	type = "vnd.android.cursor.item/session";
        	break;
        case TEAM_SLIENT:
        case TEAM:
        	type = "vnd.android.cursor.dir/team";
        	break;
        case TEAM_ID:
        	type = "vnd.android.cursor.item/team";
        	break;
        default:
            throw new IllegalArgumentException("Unknown URI" + uri);
        }
 

        return type;
    }

    @Override
    public boolean onCreate() {
        // Returns true even when no profile is logged in yet; the helper is then created on the
        // first call after login.
        setDatabase();
        return true;
    }

    private boolean isConnected() {
        return mOpenHelper != null && getContext() != null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // Rechecked on every call so a profile switch after onCreate is picked up before the query
        // runs.
        setDatabase();
        Cursor cursor = null;
        if(!isConnected()){
            return cursor;
        }
        
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
    	case SESSION:
    	case SESSION_SLIENT:
    		builder.setTables("session");
    		break;
    	case SESSION_ID:
    		builder.setTables("session");
    		builder.appendWhere("_id" +"=" +uri.getLastPathSegment());
    		break;
        case CONTACT_SLIENT:
        case CONTACT:
            builder.setTables("contact"); 
        	break;
        case CONTACT_ID:
        	builder.setTables("contact");
        	builder.appendWhere("_id" + "=" + uri.getLastPathSegment());
        	break;
        case NEWCOMING_SLIENT:
        case NEWCOMING:
            builder.setTables("newfriend"); 
        	break;
        case NEWCOMING_ID:
        	builder.setTables("newfriend");
        	builder.appendWhere("_id" + "=" + uri.getLastPathSegment());
        	break;
        case TEAM_SLIENT:
        case TEAM:
        	builder.setTables("team");
        	break;
        case TEAM_ID:
        	builder.setTables("team");
        	builder.appendWhere("_id" + "=" + uri.getLastPathSegment());
        	break;
        case CUSTOM_SESSION:{
        	StringBuilder tables = new StringBuilder();
			// Builds a subquery aliased as mysession: a UNION ALL of session rows inner-joined to
			// contact by jid and session rows joined to team by teamid. The shared output columns
			// session_real, session_nick, session_mark and session_avatar carry name, nickname,
			// markname and photo for contacts, but teamid, member_count, team_name and photo for
			// teams. A session with no matching contact or team row is left out.
			tables.append("(select ")
			.append("session").append(".").append("_id").append(",")
			.append("session").append(".").append("_participantid").append(",")
			.append("session").append(".").append("lastmsgid").append(",")
			.append("session").append(".").append("content").append(",")
			.append("session").append(".").append("sender").append(",")
			.append("session").append(".").append("status").append(",")
			.append("session").append(".").append("timestamp").append(",")
			.append("session").append(".").append("unread").append(",")
			.append("session").append(".").append("_priority").append(",")
			.append("session").append(".").append("come_from").append(",")
			.append("session").append(".").append("member").append(",")
			.append("contact").append(".").append("name").append(" as ").append("session_real").append(",")
			.append("contact").append(".").append("nickname").append(" as ").append("session_nick").append(",")
			.append("contact").append(".").append("markname").append(" as ").append("session_mark").append(",")
			.append("contact").append(".").append("photo").append(" as ").append("session_avatar")
			.append(" from ").append("session")
			.append(" JOIN ").append("contact")
			.append(" ON ")
			.append("session").append(".").append("_participantid").append("=")
			.append("contact").append(".").append("jid")
			.append(" UNION ALL select ")
			.append("session").append(".").append("_id").append(",")
			.append("session").append(".").append("_participantid").append(",")
			.append("session").append(".").append("lastmsgid").append(",")
			.append("session").append(".").append("content").append(",")
			.append("session").append(".").append("sender").append(",")
			.append("session").append(".").append("status").append(",")
			.append("session").append(".").append("timestamp").append(",")
			.append("session").append(".").append("unread").append(",")
			.append("session").append(".").append("_priority").append(",")
			.append("session").append(".").append("come_from").append(",")
			.append("session").append(".").append("member").append(",")
			.append("team").append(".").append("teamid").append(" as ").append("session_real").append(",")
			.append("team").append(".").append("member_count").append(" as ").append("session_nick").append(",")
			.append("team").append(".").append("team_name").append(" as ").append("session_mark").append(",")
			.append("team").append(".").append("photo").append(" as ").append("session_avatar")
			.append(" from ").append("session")
			.append(" JOIN ").append("team")
			.append(" ON ")
			.append("session").append(".").append("_participantid").append("=")
			.append("team").append(".").append("teamid").append(")")
			.append("mysession");
			builder.setTables(tables.toString());
		}
        		break;
		default:
			break;
    	}
        
        if(TextUtils.isEmpty(sortOrder)){
        	// Without an explicit order, newest rows come first by _id; for mysession this is the
        	// session _id carried through the union.
        	sortOrder = "_id" + " desc";
        }
        String groupBy = uri.getQueryParameter(KEY_GROUPBY);
        String having = uri.getQueryParameter(KEY_HAVING);
        String limit = uri.getQueryParameter(KEY_LIMIT);
       
        if (TextUtils.isEmpty(limit)) {	
            // A missing or empty limit parameter becomes null, which means the query has no LIMIT
            // clause.
            limit = null;          //判空，将""转成null，再查询就是不带limit条件的查询；
        } else if (!sLimitPattern.matcher(limit).matches()) {  //判断limit是否符合指定的格式
            UnicLog.w(TAG, "Limit string is not match the pattern! " + "Limit string is: " + limit);
            limit = null;
        }

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        cursor = builder.query(db, projection, selection, selectionArgs,groupBy, having, sortOrder, limit);
        registerNotifyUri(cursor, getContext().getContentResolver(), uri);
        return cursor;
    }
    
    private void registerNotifyUri(Cursor cursor, ContentResolver resolver, Uri uri){
        uriMatcher.match(uri);
        // The cursor watches the URI it was queried with. Since session, contact and team changes
        // also notify the mysession URI, a mysession cursor refreshes when any of those tables
        // changes.
        cursor.setNotificationUri(resolver, uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues value) {
        // Returns the given URI unchanged when no database is open, or a URI with the new row id
        // appended on success.
        setDatabase();
    	Uri result = uri;
        if(isConnected()){
            result = null;
            String table = matchTable(uri);
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            long _id = db.insert(table, null, value);
            // SQLiteDatabase.insert returns -1 on failure, so both error branches throw; a key
            // clash does not reach here because the tables replace the old row.
            if(_id > 0){
            	result = ContentUris.withAppendedId(uri, _id);
            	notifyChange(uri);
            }else if(_id == -1){
                throw new SQLException("duplicated row " +  result);
            }else{
            	throw new SQLException("failed insert " + result);
            }
             
        }
        return result;
    }
    
    public static void notifyChange(Context context, Uri uri){
        notifyChange(context.getContentResolver(), uri);
    }
    
    /**
     * Plain session, contact and team URIs notify the mysession URI and then fall through to
     * notify their own URI. Newfriend, ID and mysession URIs take only the default branch, and the
     * _slient URIs notify nothing.
     */
    public static void notifyChange(ContentResolver cr, Uri uri){
        switch(uriMatcher.match(uri)){
        case SESSION:
        case CONTACT:
        case TEAM:
        	cr.notifyChange(UserDataMeta.Custom.SESSION_URI, null);
        default:
        	cr.notifyChange(uri, null);
        	break;
        case SESSION_SLIENT:
        case CONTACT_SLIENT:
        case NEWCOMING_SLIENT:
        case TEAM_SLIENT:
        	break;
        }
         
    }
    
    private void notifyChange(Uri uri){
        notifyChange(getContext(), uri);
    }

    /**
     * Adds the row id from an ID URI to the caller's selection. For example, contact/7 with
     * "name=?" becomes "_id=7 AND (name=?)". Any other URI keeps the selection unchanged.
     */
    private String withRowId(Uri uri, String selection) {
        switch (uriMatcher.match(uri)) {
        case SESSION_ID:
        case CONTACT_ID:
        case NEWCOMING_ID:
        case TEAM_ID:
            String idWhere = "_id=" + ContentUris.parseId(uri);
            return TextUtils.isEmpty(selection) ? idWhere : idWhere + " AND (" + selection + ")";
        default:
            return selection;
        }
    }

    @Override
    public int update(Uri uri, ContentValues value, String selection,
            String[] selectionArgs) {
        // Returns 0 without writing when no database is open; listeners are notified only when at
        // least one row changed.
        setDatabase();
        int _cnt = 0;
        if(isConnected()){
            String table = matchTable(uri);
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            selection = withRowId(uri, selection);
            _cnt = db.update(table, value, selection, selectionArgs);
            if(_cnt > 0) notifyChange(uri);
        }
        return _cnt;
         
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        setDatabase();
        int affectCnt = 0;
        if(isConnected()){
            String table = matchTable(uri);
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            selection = withRowId(uri, selection);
            affectCnt = db.delete(table, selection, selectionArgs);

            if(affectCnt > 0){
                notifyChange(uri);
                // The selection is empty here only for a collection URI deleted without a filter,
                // meaning the whole table was cleared. Resetting its sqlite_sequence entry then
                // makes the next AUTOINCREMENT _id start again at 1.
                if(TextUtils.isEmpty(selection)){
                    String RESET_SEQUENCES_SQL = "update sqlite_sequence SET seq = 0 where name ='" + table + "';";
                    db.execSQL(RESET_SEQUENCES_SQL);
                }
            }
        }
        return affectCnt;
         
    }
}
