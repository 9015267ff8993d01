/*
 * Searches stored chat sessions for a keyword through a ContentResolver and turns each returned
 * row into a SearchUpshot labelled with the column that matched. find creates the result list and
 * hands it to query, which builds a LIKE filter, walks the cursor and picks a label through a
 * fixed cascade of case-insensitive checks. Each label starts with a prefix such as mark@ or jid@,
 * which replaceContent later turns into localized text for display. UniversalSearcher's worker
 * thread creates it with a limit of 30 for session queries.
 */
package com.iflytek.im.search;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.iflytek.im.R;
import com.iflytek.im.adapter.SessionAdapter;
import com.iflytek.im.core.util.StringUtils;
import com.iflytek.im.database.meta.UserDataMeta;
import com.iflytek.im.utils.MyXMPPStringUtils;

import java.util.ArrayList;
import java.util.List;

public class SessionSearch implements ISearchStrategy{
    // 查询会话的映射
    private static final String[] NAME_PROJECTION = { "come_from",
            "_participantid", "content", "sender",
            "session_mark", "session_nick",
            "session_real", "session_avatar" };
    /**
     * -1 leaves the session URI unchanged; any other value, including 0, is added to the URI as a
     * limit parameter of the form 0,N.
     */
    private int mUpshotsLimit = -1;// 查询的结果条数
    /**
     * May be null from either constructor, in which case find returns null instead of a list.
     */
    private final ContentResolver mResolver;

    public SessionSearch(ContentResolver resolver) {
        mResolver = resolver;
    }

    public SessionSearch(ContentResolver resolver, int limit) {
        mResolver = resolver;
        mUpshotsLimit = limit;
    }

    /**
     * 替换@前的内容
     */
    public static String replaceContent(Context context, String str) {
        // Each known prefix is replaced once with its localized string, so mark@Bob becomes the
        // from_mark text followed by Bob; null or empty input gives an empty string. The prefixes
        // contain no regex metacharacters, so replaceFirst matches them literally.
        return TextUtils.isEmpty(str) ? ("") : str.replaceFirst("real@",
                context.getString(R.string.from_real))
                .replaceFirst("mark@",
                        context.getString(R.string.from_mark))
                .replaceFirst("content@",
                        context.getString(R.string.from_content))
                .replaceFirst("sender@",
                        context.getString(R.string.from_sender))
                .replaceFirst("jid@", context.getString(R.string.from_jid))
                .replaceFirst("nick@",
                        context.getString(R.string.from_nick));
    }

    @Override
    public List<SearchUpshot> find(String keyWords) {
        // Stays null when there is no resolver, so callers such as searchSession must check for
        // null as well as for an empty list.
        List<SearchUpshot> results = null;
        if (mResolver != null) {
            results = new ArrayList<>();
            query(keyWords, results);
        }
        return results;
    }

    private void query(String fuzzyWord, List<SearchUpshot> upshots) {
        Uri uri = null;
        // With a limit of 30 the URI gets limit=0,30, meaning offset 0 and at most 30 rows if the
        // provider applies it.
        if (-1 == mUpshotsLimit) {
            uri = UserDataMeta.Custom.SESSION_URI;
        } else {
            uri = UserDataMeta.Custom.SESSION_URI
                    .buildUpon()
                    .appendQueryParameter("limit",
                            "0," + mUpshotsLimit).build();
        }

        // The keyword goes through escapeForSqlite before the % wildcards are added on both sides,
        // so LIKE matches it anywhere in a column.
        String fuzzy = "%" + StringUtils.escapeForSqlite(fuzzyWord) + "%";

        // By SQL precedence this reads as mark, nick or content like the pattern, or else
        // participant id or real name like the pattern but only on rows whose come_from is 1.
        // StringUtils.escape() text follows every like, and the five placeholders are bound in
        // this order.
        StringBuilder where = new StringBuilder();
        where.append("session_mark").append(" like ?")
                .append(StringUtils.escape()).append(" or ");
        where.append("session_nick");
        where.append(" like ?").append(StringUtils.escape()).append(" or ");
        where.append("content").append(" like ?")
                .append(StringUtils.escape()).append(" or ");
        where.append("((").append("_participantid").append(" like ?")
                .append(StringUtils.escape()).append(" or ");
        where.append("session_real").append(" like ?")
                .append(StringUtils.escape()).append(")");
        where.append(" and ").append("come_from").append("=")
                .append(1);
        where.append(")");

        // The same pattern fills every placeholder; the array must stay the same length as the
        // number of like ? terms above.
        String[] selectionArgs = { fuzzy, fuzzy, fuzzy, fuzzy, fuzzy };

        Cursor sessionCursor = mResolver.query(uri, NAME_PROJECTION,
                where.toString(), selectionArgs, null);

        // A null cursor leaves upshots unchanged, so the caller receives an empty list.
        if (null != sessionCursor && !sessionCursor.isClosed()) {
            // On an empty cursor isAfterLast is already true, so the loop body never runs.
            sessionCursor.moveToFirst();
            while (!sessionCursor.isAfterLast()) {
                String contactId = sessionCursor.getString(sessionCursor
                        .getColumnIndex("_participantid"));
                String avatar = sessionCursor.getString(sessionCursor
                        .getColumnIndex("session_avatar"));
                // Type and title come from the row the cursor is on, so they must be read before
                // moveToNext.
                int type = SessionAdapter.getTypeFromCursor(sessionCursor);
                String title = SessionAdapter.getShowName(sessionCursor);
                // The cascade tries participant id, mark, nick, real name and sender in that order
                // against the raw keyword, both lower-cased, and the first hit sets the label. The
                // id check ignores come_from, and sender, which is not in the SQL filter, can only
                // label rows that matched on another column.
                if ((contactId != null)
                        && StringUtils.toLowerCase(contactId).contains(
                        StringUtils.toLowerCase(fuzzyWord))) {
                    // The jid label shows only the local part of the participant id, not the full
                    // id.
                    SearchUpshot upshot = new SearchUpshot(contactId,
                            title,
                            "jid@"
                                    + MyXMPPStringUtils
                                    .parseLocalpart(contactId),
                            avatar, type);
                    upshots.add(upshot);
                } else {
                    String otherName = sessionCursor.getString(sessionCursor
                            .getColumnIndex("session_mark"));
                    if ((otherName != null)
                            && StringUtils.toLowerCase(otherName).contains(
                            StringUtils.toLowerCase(fuzzyWord))) {
                        SearchUpshot upshot = new SearchUpshot(contactId,
                                title,
                                "mark@" + otherName,
                                avatar, type);
                        upshots.add(upshot);
                    } else {
                        otherName = sessionCursor.getString(sessionCursor
                                .getColumnIndex("session_nick"));
                        if ((otherName != null)
                                && StringUtils.toLowerCase(otherName).contains(
                                StringUtils.toLowerCase(fuzzyWord))) {
                            SearchUpshot upshot = new SearchUpshot(contactId,
                                    title,
                                    "nick@" + otherName, avatar, type);
                            upshots.add(upshot);
                        } else {
                            otherName = sessionCursor.getString(sessionCursor
                                    .getColumnIndex("session_real"));
                            if ((otherName != null)
                                    && StringUtils.toLowerCase(otherName)
                                    .contains(
                                            StringUtils.toLowerCase(fuzzyWord))) {
                                SearchUpshot upshot = new SearchUpshot(
                                        contactId,
                                        title, "real@"
                                        + otherName, avatar, type);
                                upshots.add(upshot);
                            } else {
                                otherName = sessionCursor.getString(sessionCursor
                                        .getColumnIndex("sender"));
                                if ((otherName != null)
                                        && StringUtils.toLowerCase(otherName)
                                        .contains(
                                                StringUtils.toLowerCase(fuzzyWord))) {
                                    SearchUpshot upshot = new SearchUpshot(
                                            contactId, title,
                                            "sender@"
                                                    + otherName, avatar,type);
                                    upshots.add(upshot);
                                } else {
                                    // A row that passes none of the checks is labelled with its
                                    // content, the remaining column in the SQL filter; a null
                                    // content is appended as the text null.
                                    otherName = sessionCursor
                                            .getString(sessionCursor
                                                    .getColumnIndex("content"));
                                    SearchUpshot upshot = new SearchUpshot(
                                            contactId,
                                            title,
                                            "content@"
                                                    + otherName, avatar, type);
                                    upshots.add(upshot);
                                }
                            }
                        }
                    }
                }

                // Every branch above adds exactly one upshot, so each row gives one result.
                sessionCursor.moveToNext();
            }
            // Upshots hold only strings read from the cursor, so the cursor can be closed once the
            // loop ends.
            sessionCursor.close();
        }
    }
}
