/*
 * Fills a grid with group members followed by placeholder cells. setMembers refills the internal
 * list in place, always appends an ADD_MEMBER placeholder and, for admins, a DELETE_MEMBER one
 * after it. getView tells placeholders apart by user name and draws them as add or remove buttons
 * with no label; every other item gets its avatar and unescaped name. For example, three members
 * and isAdmin true give a count of 5, with the add button at position 3 and the delete button at
 * 4.
 */
package com.iflytek.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.im.R;
import com.iflytek.im.core.util.NonTextUtils;
import com.iflytek.im.utils.MyXMPPStringUtils;
import com.iflytek.im.vo.GroupMemberVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Group Members Adapter
 *
 */
public class MemberGridAdapter extends BaseAdapter {

	private Context mContext;

	/**
	 * Created once and refilled by setMembers rather than replaced; the synchronized wrapper
	 * guards single calls, not the clear-then-fill sequence.
	 */
	private List<GroupMemberVO> mMembers = Collections.synchronizedList(new ArrayList<GroupMemberVO>());

	private boolean mIsAdmin;
	
	public MemberGridAdapter(Context context) {
		mContext = context;
	}

	/**
	 * The entries are copied into this adapter's own list, so later changes to the caller's list
	 * do not show; members must not be null, since addAll(null) throws.
	 */
	public void setMembers(List<GroupMemberVO> members, boolean isAdmin) {

		mMembers.clear();
		mMembers.addAll(members);
		mIsAdmin = isAdmin;

		// Append the add button, and the delete button for admins
		mMembers.add(mMembers.size(), new GroupMemberVO(ADD_MEMBER));
		if (mIsAdmin) {
			mMembers.add(mMembers.size(), new GroupMemberVO(DELETE_MEMBER));
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mMembers == null ? 0 : mMembers.size();
	}

	@Override
	public GroupMemberVO getItem(int position) {
		return mMembers == null ? null : mMembers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupMemberVO item = getItem(position);
		if (item != null) {
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.item_group_member, null);
				ViewHolder holder = new ViewHolder();
				holder.avatarView = (ImageView) convertView.findViewById(R.id.group_user_photo);
				holder.nameView = (TextView) convertView.findViewById(R.id.group_user_name);
				convertView.setTag(holder);

			}
			// Read after the optional inflate, so new and recycled views are handled the same way.
			ViewHolder holder = (ViewHolder) convertView.getTag();

			if (ADD_MEMBER.equals(item.getUserName())) {
				// The text is cleared because a recycled view may still hold a member's name.
				holder.nameView.setText("");
				holder.avatarView.setImageResource(R.drawable.group_add_button);
			}

			else if (DELETE_MEMBER.equals(item.getUserName())) {
				holder.nameView.setText("");
				holder.avatarView.setImageResource(R.drawable.group_remove_button);
			}

			else {
				ImageLoader.getInstance().displayImage(NonTextUtils.requestFileUri(item.getPhoto()), holder.avatarView);
				holder.nameView.setText(MyXMPPStringUtils.antiEscapeJid(item.getShowName()));
			}
		}
		return convertView;
	}

	public static class ViewHolder {
		ImageView avatarView;
		TextView nameView;
	}

	/**
	 * Marker user names for the placeholder cells; getView compares item user names with them.
	 */
	public final static String ADD_MEMBER = "add_member";

	public final static String DELETE_MEMBER = "delete_member";
}
