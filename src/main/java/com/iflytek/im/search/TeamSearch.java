/*
 * Searches groups by name, full pinyin or short pinyin through a ContentResolver and turns each
 * returned row into a SearchUpshot of type TYPE_TEAM. find creates the list and query fills it,
 * building a three-term LIKE filter and labelling each row by the first column found to contain
 * the keyword. UniversalSearcher runs it with a limit of 30 for address queries, sorts the hits
 * and puts a header with the text HEAD in front of them, which replaceHead turns into the
 * localized group title.
 */
package com.iflytek.im.search;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.iflytek.im.R;
import com.iflytek.im.adapter.TeamAdapter;
import com.iflytek.im.core.util.StringUtils;
import com.iflytek.im.database.meta.UserDataMeta;

import java.util.ArrayList;
import java.util.List;

public class TeamSearch implements ISearchStrategy{
    /**
     * Same text as the header upshot UniversalSearcher inserts before group results, which is what
     * replaceHead looks for.
     */
    public static final String HEAD = "team";

    // 查询群组的映射
    private static final String[] PROJECTION = { "teamid",
                                "member_count", "team_name",
                                "pinyin", "jianpin" };

    /**
     * -1 leaves the team URI unchanged; any other value is added as a limit parameter, so 30
     * becomes 0,30.
     */
    private int mUpshotsLimit = -1;// 查询的结果条数
    private final ContentResolver mResolver;

    /**
     * 替换@前的内容，通过HEAD
     */
    public static String replaceHead(Context context, String contactHead) {
        // Only the first occurrence is replaced, so team becomes the title_group text; null or
        // empty input gives an empty string.
        return TextUtils.isEmpty(contactHead) ? ("") : contactHead
                .replaceFirst(HEAD, context.getString(R.string.title_group));
    }

    public TeamSearch(ContentResolver resolver) {
        mResolver = resolver;
    }

    public TeamSearch (ContentResolver resolver, int limit) {
        mResolver = resolver;
        mUpshotsLimit = limit;
    }

    @Override
    public List<SearchUpshot> find(String keyWords) {
        // Null when no resolver was given, otherwise a list that may be empty.
        List<SearchUpshot> results = null;
        if (mResolver != null) {
            results = new ArrayList<>();
            query(keyWords, results);
        }
        return results;
    }

    private void query(String fuzzyWord, List<SearchUpshot> upshots) {
        Uri uri = null;
        if (-1 == mUpshotsLimit) {
            uri = UserDataMeta.TeamTable.CONTENT_URI;
        } else {
            uri = UserDataMeta.TeamTable.CONTENT_URI
                    .buildUpon()
                    .appendQueryParameter("limit",
                            "0," + mUpshotsLimit).build();
        }

        // The keyword is escaped first and then wrapped in %, so LIKE matches it anywhere in a
        // column.
        String fuzzy = "%" + StringUtils.escapeForSqlite(fuzzyWord) + "%";

        // Three LIKE terms joined by or with no grouping; the placeholders are bound in this order
        // to the three copies of the pattern.
        StringBuilder where = new StringBuilder();
        where.append("team_name").append(" like ?")
                .append(StringUtils.escape()).append(" or ");
        where.append("pinyin").append(" like ?")
                .append(StringUtils.escape()).append(" or ");
        where.append("jianpin").append(" like ?")
                .append(StringUtils.escape());

        String[] selectionArgs = { fuzzy, fuzzy, fuzzy };

        Cursor groupCursor = mResolver.query(uri, PROJECTION,
                where.toString(), selectionArgs, null);

        // A null cursor adds nothing, leaving the caller's list as it was.
        if (null != groupCursor && !groupCursor.isClosed()) {
            groupCursor.moveToFirst();
            while (!groupCursor.isAfterLast()) {
                String contactId = groupCursor.getString(groupCursor
                        .getColumnIndex("teamid"));
                // The display title is read from the current row, so it must come before
                // moveToNext.
                String title = TeamAdapter.getShowName(groupCursor);
                String otherName = groupCursor.getString(groupCursor
                        .getColumnIndex("team_name"));
                // Labels are tried name first, then short pinyin, then full pinyin; a name hit
                // uses the real@ prefix, which SessionSearch.replaceContent also rewrites.
                if ((otherName != null)
                        && StringUtils.toLowerCase(otherName).contains(
                        StringUtils.toLowerCase(fuzzyWord))) {
                    SearchUpshot upshot = new SearchUpshot(contactId, title,
                            "real@" + otherName,
                            SearchUpshot.TYPE_TEAM);
                    upshots.add(upshot);
                } else {
                    otherName = groupCursor.getString(groupCursor
                            .getColumnIndex("jianpin"));
                    if ((otherName != null)
                            && StringUtils.toLowerCase(otherName).contains(
                            StringUtils.toLowerCase(fuzzyWord))) {
                        SearchUpshot upshot = new SearchUpshot(contactId,
                                title, "jian@" + otherName,
                                SearchUpshot.TYPE_TEAM);
                        upshots.add(upshot);
                    } else {
                        // A row that reaches here matched the SQL filter but not name or jianpin
                        // in Java, so it is labelled with its pinyin without checking that column
                        // again.
                        otherName = groupCursor.getString(groupCursor
                                .getColumnIndex("pinyin"));
                        SearchUpshot upshot = new SearchUpshot(contactId, title,
                                "piny@" + otherName,
                                SearchUpshot.TYPE_TEAM);
                        upshots.add(upshot);
                    }
                }
                groupCursor.moveToNext();
            }
            // Closed only after every row has produced exactly one upshot.
            groupCursor.close();
        }
    }
}
