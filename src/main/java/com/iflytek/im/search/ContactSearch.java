/*
 * Searches the contact table through a ContentResolver and turns each matching row into a
 * SearchUpshot tagged with the field that matched. find chooses one of two queries: keys
 * containing Chinese go to queryName, which matches nickname, name and markname, and other keys go
 * to queryPinyin, which also matches jid, pinyin and jianpin and scores each hit with
 * SearchMatcher. Both queries keep only rows with relationship 1 or less and can cap the row count
 * with a limit query parameter. The static replaceHead and replaceContent helpers turn the stored
 * tags into localized text for display.
 */
package com.iflytek.im.search;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.iflytek.im.R;
import com.iflytek.im.adapter.BuddyAdapter;
import com.iflytek.im.core.util.StringUtils;
import com.iflytek.im.database.meta.UserDataMeta;
import com.iflytek.im.utils.MyXMPPStringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 
 *         对通讯录的查找
 */
public class ContactSearch implements ISearchStrategy{

	/**
	 * Header key for this source; replaceHead swaps its first occurrence in a key for the
	 * localized contact title.
	 */
	public static final String HEAD = "contact";
	private final ContentResolver mResolver;
	private static final String[] NAME_PROJECTION = {
		"jid",
		"name",
		"nickname",
		"markname",
		"photo"
	};

	private static final String[] PINYIN_PROJECTION = {
		"jid",
		"pinyin",
		"jianpin",
		"name",
		"nickname",
		"markname",
		"photo"
	};
	/**
	 * Row cap added to the query URI; -1, the default of the one-argument constructor, means no
	 * cap.
	 */
	private int mUpshotsLimit = -1;

	public static String replaceHead(Context context, String key) {
		// 替换一级菜单标题
		if (TextUtils.isEmpty(key)) {
			return "";
		}
		return key.replaceFirst(HEAD, context.getString(R.string.title_contact));
	}
	
	/**
	 * Turns a stored result string such as "nick@Li" into the localized label followed by the
	 * text, for example the from_nick string and then "Li". Each prefix is replaced only at its
	 * first occurrence, and empty or null input gives "".
	 */
	public static String replaceContent(Context context, String name) {
		if (TextUtils.isEmpty(name)) {
			return "";
		}
		return name
				.replaceFirst(PREFIX_REAL, context.getString(R.string.from_real))
				.replaceFirst(PREFIX_JIAN, context.getString(R.string.from_jianpin))
				.replaceFirst(PREFIX_MARK, context.getString(R.string.from_mark))
				.replaceFirst(PREFIX_JID, context.getString(R.string.from_jid))
				.replaceFirst(PREFIX_PINY, context.getString(R.string.from_pinyin))
				.replaceFirst(PREFIX_NICK, context.getString(R.string.from_nick));
	}

	public ContactSearch(ContentResolver resolver) {
		mResolver = resolver;
	}

	/**
	 * 
	 * @param resolver
	 * @param limit
	 *            查询结果的最大条数，-1 表示不限
	 */
	public ContactSearch(ContentResolver resolver, int limit) {
		mResolver = resolver;
		mUpshotsLimit = limit;
	}

	@Override
	public List<SearchUpshot> find(String key) {
		// Without a resolver this returns null rather than an empty list, so callers must check
		// for null.
		if (null == mResolver) {
		    return null;
		}
		List<SearchUpshot> upshotList = new ArrayList<SearchUpshot>();
		// A single Chinese character sends the whole key to the name-only query, so the jid and
		// pinyin columns are never searched for it.
		if (StringUtils.containsChinese(key)) {
			queryName(key, upshotList);
		} else {
			queryPinyin(key, upshotList);
		}
		return upshotList;
	}
	
	private void queryName(String key, List<SearchUpshot> upshotList) {
		Uri uri;
		// With a cap N the URI carries limit=0,N for the content provider to apply; for example, a
		// cap of 5 gives "0,5".
		if (-1 == mUpshotsLimit) {
			uri = UserDataMeta.ContactTable.CONTENT_URI;
		} else {
			uri = UserDataMeta.ContactTable.CONTENT_URI
					.buildUpon()
					.appendQueryParameter("limit",
							"0," + mUpshotsLimit).build();
		}
		
		// Wrapping the escaped key in % makes like match it anywhere in the column, so the key
		// "Li" becomes %Li% after escaping; the same value fills every placeholder.
		String likeKey = new StringBuilder("%")
		    .append(StringUtils.escapeForSqlite(key)).append("%").toString();
		StringBuilder selection = new StringBuilder();
		selection.append("(")
		  .append("nickname").append(" like ?")
		  .append(StringUtils.escape())
		  .append(" or ")
		  .append("name").append(" like ?")
		  .append(StringUtils.escape())
		  .append(" or ")
		  .append("markname").append(" like ?")
		  .append(StringUtils.escape())
		  .append(")")
		  .append(" and ")
		  .append("relationship").append("<=1")
		;
		String[] selectionArgs = {
		  likeKey, likeKey, likeKey
		};
		String orderBy = null;
		Cursor cursor = mResolver.query(uri, NAME_PROJECTION,
				selection.toString(), selectionArgs, orderBy);
		if (null == cursor || cursor.isClosed()) {
			return;
		}
		String parsedName = null;
		cursor.moveToFirst();
		SearchUpshot upshot = null;
		while (!cursor.isAfterLast()) {
			final String jid = cursor.getString(cursor
					.getColumnIndex("jid"));
			
			parsedName = BuddyAdapter.getProperName(cursor);
			String markname = cursor.getString(cursor
					.getColumnIndex("markname"));
			
			final String photo = cursor.getString(cursor
					.getColumnIndex("photo"));
			// Labels the hit by the first field that contains the key, checking markname and then
			// nickname. The last branch does not test name, so every row the query returned is
			// added, tagged real@. These upshots carry no score, so their matchValue stays -1.
			if (null != markname && markname.contains(key)) {
				upshot = new SearchUpshot(jid, parsedName, PREFIX_MARK + markname, photo, SearchUpshot.TYPE_CONTACT);
				upshotList.add(upshot);
			} else {
				String nickname = cursor.getString(cursor
						.getColumnIndex("nickname"));
				if (null != nickname && nickname.contains(key)) {
					upshot = new SearchUpshot(jid, parsedName, PREFIX_NICK + nickname, photo, SearchUpshot.TYPE_CONTACT);
					upshotList.add(upshot);
				} else {
					nickname = cursor.getString(cursor
							.getColumnIndex("name"));
					
					
					upshot = new SearchUpshot(jid, parsedName, PREFIX_REAL + nickname, photo, SearchUpshot.TYPE_CONTACT);
					upshotList.add(upshot);
				}
			}
			
			
			cursor.moveToNext();
		}
		cursor.close();
	}
	
	private void queryPinyin(String key, List<SearchUpshot> upshotList) {
		Uri uri;
		if (-1 == mUpshotsLimit) {
			uri = UserDataMeta.ContactTable.CONTENT_URI;
		} else {
			uri = UserDataMeta.ContactTable.CONTENT_URI
					.buildUpon()
					.appendQueryParameter("limit",
							"0," + mUpshotsLimit).build();
		}
		
		String likeKey = new StringBuilder("%")
			.append(StringUtils.escapeForSqlite(key)).append("%").toString();
		StringBuilder selection = new StringBuilder();
		selection.append("(")
		  .append("nickname").append(" like ?")
		  .append(StringUtils.escape())
		  .append(" or ")
		  .append("name").append(" like ?")
		  .append(StringUtils.escape())
		  .append(" or ")
		  .append("jid").append(" like ?")
		  .append(StringUtils.escape())
		  .append(" or ")
		  .append("markname").append(" like ?")
		  .append(StringUtils.escape())
		  .append(" or ")
		  .append("pinyin").append(" like ?")
		  .append(StringUtils.escape())
		  .append(" or ")
		  .append("jianpin").append(" like ?")
		  .append(StringUtils.escape())
		  .append(")")
		  .append(" and ")
		  .append("relationship").append("<=1")
		;
		
		// Six arguments for the six like ? placeholders; adding a column to the selection needs
		// another entry here.
		String[] selectionArgs = {
		  likeKey, likeKey, likeKey, likeKey, likeKey, likeKey
		};
		
		String orderBy = null;
		Cursor cursor = mResolver.query(uri, PINYIN_PROJECTION,
				selection.toString(), selectionArgs, orderBy);
		if (null == cursor || cursor.isClosed()) {
			return;
		}
		String str;
		String parsedStr;
		SearchMatcher matcher;
		// Lowering with Locale.ENGLISH keeps case folding the same under any device locale; each
		// column value is lowered through StringUtils before the contains test.
		String lowerKey = key.toLowerCase(Locale.ENGLISH);
		cursor.moveToFirst();
		SearchUpshot upshot = null;
		// 遍历结果，建立返回数据，考虑到有多个匹配字段，优先顺序：jid, mark, nick, real,
		// jian, pinyin
		while (!cursor.isAfterLast()) {
			final String jid = cursor.getString(cursor
					.getColumnIndex("jid"));
			
			parsedStr = BuddyAdapter.getProperName(cursor);
			final String photo = cursor.getString(cursor
					.getColumnIndex("photo"));
			
			// jid is tested first, so a contact whose jid contains the key is tagged jid@ even if
			// other fields also match.
			str = jid;
			if (!StringUtils.toLowerCase(str).contains(lowerKey)) {
					str = cursor.getString(cursor
							.getColumnIndex("markname"));
					if (StringUtils.toLowerCase(str).contains(lowerKey)) {
						// The contains test ignores case, but calcMatch gets the original key and
						// uses indexOf, which is case-sensitive, so a hit that differs only in
						// case scores Float.MAX_VALUE.
						matcher = SearchMatcher.calcMatch(str, key);
						
						upshot = new SearchUpshot(matcher.getMatchValue(), jid, PREFIX_MARK
								+ matcher.getMatchString(),
								parsedStr, photo, SearchUpshot.TYPE_CONTACT);
						// The score and text are copied into the upshot before recycle, because
						// recycle resets them and returns the matcher to the shared pool.
						matcher.recycle();
						upshotList.add(upshot);
					} else {
						str = cursor.getString(cursor
								.getColumnIndex("nickname"));
						if (StringUtils.toLowerCase(str).contains(lowerKey)) {
							matcher = SearchMatcher.calcMatch(str, key);
							upshot = new SearchUpshot(matcher.getMatchValue(), jid, PREFIX_NICK
									+ matcher.getMatchString(),
									parsedStr, photo, SearchUpshot.TYPE_CONTACT);
							matcher.recycle();
							upshotList.add(upshot);
						} else {
							str = cursor.getString(cursor
									.getColumnIndex("name"));
							if (StringUtils.toLowerCase(str).contains(lowerKey)) {
								matcher = SearchMatcher.calcMatch(str, key);
								upshot = new SearchUpshot(matcher.getMatchValue(), jid, PREFIX_REAL
										+ matcher.getMatchString(),
										parsedStr, photo, SearchUpshot.TYPE_CONTACT);
								matcher.recycle();
								upshotList.add(upshot);
							} else {
								str = cursor.getString(cursor
										.getColumnIndex("jianpin"));
								if (StringUtils.toLowerCase(str).contains(lowerKey)) {
									matcher = SearchMatcher.calcMatch(str, key);
									upshot = new SearchUpshot(matcher.getMatchValue(), jid,
											PREFIX_JIAN + matcher.getMatchString(),
											parsedStr, photo,
											SearchUpshot.TYPE_CONTACT);
									matcher.recycle();
									upshotList.add(upshot);
								} else {
									// Final fallback: pinyin is scored without a contains test,
									// and if it lacks the key too, calcMatch gives
									// Float.MAX_VALUE.
									str = cursor.getString(cursor
											.getColumnIndex("pinyin"));
									matcher = SearchMatcher.calcMatch(str, key);
									upshot = new SearchUpshot(matcher.getMatchValue(), jid,
											PREFIX_PINY + matcher.getMatchString(),
											parsedStr, photo,
											SearchUpshot.TYPE_CONTACT);
									matcher.recycle();
									upshotList.add(upshot);
								}
							}
						}
					}
			} else {
				matcher = SearchMatcher.calcMatch(jid, key);
				
				// Only the local part of the matched jid is shown after the jid@ tag.
				upshot = new SearchUpshot(matcher.getMatchValue(), jid, PREFIX_JID
						+MyXMPPStringUtils.parseLocalpart(matcher.getMatchString()),
						parsedStr, photo, SearchUpshot.TYPE_CONTACT);
				matcher.recycle();
				upshotList.add(upshot);
			}
			cursor.moveToNext();
		}
		cursor.close();
	}
}
