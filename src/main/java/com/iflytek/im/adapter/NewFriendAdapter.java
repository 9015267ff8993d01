/*
 * Shows contacts from a cursor, with a name, remark message, avatar and a button per row whose
 * label and action depend on the relationship column. Clicking on codes 2 and 3 submits an
 * AddFriend task to UnicExecutorPool, with false for 2 and true for 3, so the request runs off the
 * UI thread. Its ViewHolder is also reused by BlurFriendAdapter for the same row layout.
 */
package com.iflytek.im.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.im.R;
import com.iflytek.im.core.util.NonTextUtils;
import com.iflytek.im.taskLoader.UnicExecutorPool;
import com.iflytek.im.taskLoader.task.AddFriend;
import com.nostra13.universalimageloader.core.ImageLoader;

public class NewFriendAdapter extends CursorAdapter {

	public NewFriendAdapter(Context context) {
		super(context, null, 0);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_newfriend, null);

		ViewHolder holder = new ViewHolder();
		holder.avatarView = (ImageView) view.findViewById(R.id.newfriend_avatar);
		holder.nameView = (TextView) view.findViewById(R.id.newfriend_name);
		holder.checkView = (CheckBox) view.findViewById(R.id.newfriend_check);
		holder.contentView = (TextView) view.findViewById(R.id.newfriend_str);
		holder.msgView = (TextView) view.findViewById(R.id.newfriend_msg);
		holder.acceptBtn = (Button) view.findViewById(R.id.newfriend_btn);

		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, final Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();

		String name = cursor.getString(cursor.getColumnIndex("name"));
		String msg = cursor.getString(cursor.getColumnIndex("remark"));
		holder.msgView.setText(msg == null ? "" : msg);
		holder.nameView.setText(name);

		String avatarId = cursor.getString(cursor.getColumnIndex("photo"));
		ImageLoader.getInstance().displayImage(NonTextUtils.requestFileUri(avatarId), holder.avatarView);

		final String jid = cursor.getString(cursor.getColumnIndex("jid"));
		// Captured as finals for the listener, which is replaced on every bind so a recycled row
		// acts on its current jid and code.
		final int relationship = cursor.getInt(cursor.getColumnIndex("relationship"));

		// Add click listener
		holder.acceptBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				switch (relationship) {
					case 2: {
						UnicExecutorPool.getInstance().submit(new AddFriend(context, jid, false));
						break;
					}
					case 3: {
						UnicExecutorPool.getInstance().submit(new AddFriend(context, jid, true));
						break;
					}
					default:
						break;
				}
			}
		});

		// Distinguish the relationship
		switch (relationship) {
			// Unlike BlurFriendAdapter, codes 0 and 5 have no case here, so they and any other
			// code keep the label and enabled state of the recycled view.
			case 1: {
				holder.acceptBtn.setText(R.string.already_add);
				holder.acceptBtn.setEnabled(false);
				break;
			}

			case 2: {
				holder.acceptBtn.setText(R.string.accept);
				holder.acceptBtn.setEnabled(true);
				break;
			}

			case 3: {
				holder.acceptBtn.setText(R.string.add);
				holder.acceptBtn.setEnabled(true);
				break;
			}

			case 4: {
				holder.acceptBtn.setText(R.string.wait_ack);
				holder.acceptBtn.setEnabled(false);
				break;
			}

			default:
				break;
		}
	}

	/**
	 * checkView and contentView are looked up but not set by bindView; BlurFriendAdapter writes
	 * contentView.
	 */
	public static class ViewHolder {
		ImageView avatarView;
		TextView nameView;
		CheckBox checkView;
		TextView contentView;
		TextView msgView;
		Button acceptBtn;
	}
}
