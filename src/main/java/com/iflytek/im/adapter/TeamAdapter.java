/*
 * Lists teams from a cursor in the buddy row layout, with the team name or a default name and a
 * fixed group avatar. bindView ends by calling refreshCheckView, which hides the checkbox here and
 * can be overridden to show one for picking.
 */
package com.iflytek.im.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.im.R;
import com.iflytek.im.core.util.StringUtils;

public class TeamAdapter extends CursorAdapter {

    public TeamAdapter(Fragment fragment) {
        // Uses the fragment's activity as the context and starts with no cursor.
        super(fragment.getActivity(), null, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_buddy, null);
        ViewHolder holder = new ViewHolder();
        holder.avatarView = (ImageView) view.findViewById(R.id.buddy_avatar);
        holder.nameView = (TextView) view.findViewById(R.id.buddy_name);
        holder.checkView = (CheckBox) view.findViewById(R.id.buddy_check);
        holder.contentView = (TextView) view.findViewById(R.id.buddy_str);
        view.setTag(holder);
        return view;
    }

    public static String getShowName(Cursor cursor) {
        // An empty team_name falls back to a default name built from member_count.
        String name = cursor.getString(cursor.getColumnIndex("team_name"));
        if (TextUtils.isEmpty(name)) {
            int count = cursor.getInt(cursor.getColumnIndex("member_count"));
            name = StringUtils.defaultGroupName(count);
        }
        return name;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        String userName = getShowName(cursor);
        // The teamid column is passed to refreshCheckView as the row's id.
        String userId = cursor.getString(cursor.getColumnIndex("teamid"));
        holder.nameView.setText(userName);
        holder.avatarView.setImageResource(R.drawable.default_group);
        refreshCheckView(holder.checkView, userId, userName);
    }

    protected void refreshCheckView(CheckBox checkView, String userId, String userName) {
        checkView.setVisibility(View.GONE);
    }

    /**
     * Public so code outside the adapter can cast a row's tag to it.
     */
    public static class ViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView contentView;
        CheckBox checkView;
    }
}
