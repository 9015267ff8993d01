/*
 * Shows the friend list from a database cursor: newView inflates a row and stores its views in a
 * ViewHolder tag, and bindView reads the markname, nickname, name, jid and photo columns, picks a
 * display name, loads the avatar, then hands the check box to refreshCheckView. Here that hook
 * only hides the box; PickBuddyAdapter overrides it to make rows selectable. The adapter starts
 * with no cursor, so nothing shows until one is set.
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
import com.iflytek.im.core.util.NonTextUtils;
import com.iflytek.im.utils.MyXMPPStringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * my friend list adapter
 *
 */
public class BuddyAdapter extends CursorAdapter {

	public BuddyAdapter(Fragment fragment) {
		// getActivity returns null when the fragment is not attached, so the adapter must be built
		// after attachment; flag 0 turns off automatic requery.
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

	/**
	 * get cursor value to get the name logic: show the mark name if not empty, else the nickname
	 * if not empty, else the name if not empty, else the localPart of the jid
	 */
	public static String getProperName(Cursor cursor) {
		String participantName = cursor.getString(cursor.getColumnIndex("markname"));
		if (TextUtils.isEmpty(participantName)) {
			participantName = cursor.getString(cursor.getColumnIndex("nickname"));
			if (TextUtils.isEmpty(participantName)) {
				participantName = cursor.getString(cursor.getColumnIndex("name"));
				if(TextUtils.isEmpty(participantName)){
					participantName = MyXMPPStringUtils.parseLocalpart(cursor.getString(cursor
							.getColumnIndex("jid")));
				}
			}
		}
		return participantName;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();

		// The name is unescaped for display, while the jid is completed to its standard form so
		// subclasses get a full user id.
		final String showName = MyXMPPStringUtils.antiEscapeJid(getProperName(cursor));

		final String userId = MyXMPPStringUtils.completeStandardJid(cursor.getString(cursor.getColumnIndex("jid")));
		holder.nameView.setText(showName);

		String avatarId = cursor.getString(cursor.getColumnIndex("photo"));
		ImageLoader.getInstance().displayImage(NonTextUtils.requestFileUri(avatarId), holder.avatarView);

		// The name and avatar id are passed on so a subclass can build a member record for this
		// row.
		refreshCheckView(holder.checkView, userId, showName, avatarId);
	}

	/**
	 * Subclasses override this hook; the default keeps the box hidden because a plain friend list
	 * has no selection.
	 */
	protected void refreshCheckView(CheckBox checkView, String userId, String userName, String avatarId) {
		checkView.setVisibility(View.GONE);
	}

	/**
	 * Shared by this adapter and its subclasses; contentView is looked up in newView but bindView
	 * never sets it.
	 */
	public static class ViewHolder {
		ImageView avatarView;
		TextView nameView;
		CheckBox checkView;
		TextView contentView;
	}
}
