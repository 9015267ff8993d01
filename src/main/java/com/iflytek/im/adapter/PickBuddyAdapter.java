/*
 * Adds a selectable check box to each friend row. refreshCheckView builds a GroupMemberVO for the
 * row, keeps mCheckMembers in step with the box, caps the selection at mMaxSize and reports each
 * change to the fragment. Members in the fixed list get a different drawable and a disabled box.
 * removeCheckItem lets the fragment deselect a member from outside and returns that member's row
 * in the cursor, or -1.
 */
package com.iflytek.im.adapter;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.iflytek.im.R;
import com.iflytek.im.fragment.PickBuddyFragment;
import com.iflytek.im.utils.MyXMPPStringUtils;
import com.iflytek.im.utils.ViewUtils;
import com.iflytek.im.vo.GroupMemberVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * pick friend list adapter
 *
 */
public class PickBuddyAdapter extends BuddyAdapter implements PickBuddyFragment.PickAdapter {

	/**
	 * When the caller passes a list it is shared by reference, so selections show up in the
	 * caller's list; contains, indexOf and remove depend on GroupMemberVO.equals.
	 */
	private List<GroupMemberVO> mCheckMembers = null;
	private List<GroupMemberVO> mFixedMembers = null;

	private int mMaxSize = 0;

	private PickBuddyFragment mFragment;

	public PickBuddyAdapter(PickBuddyFragment fragment, List<GroupMemberVO> members, List<GroupMemberVO> fixed, int maxSize) {
		super(fragment);
		this.mFragment = fragment;

		this.mMaxSize = maxSize;

		if (members != null) {
			mCheckMembers = members;
		} else {
			mCheckMembers = Collections.synchronizedList(new ArrayList<GroupMemberVO>());
		}
		mFixedMembers = fixed;
	}

	@Override
	public int removeCheckItem(GroupMemberVO member) {

		int index = -1;
		// Two indexes are in play: position in the selection list goes to the fragment, while the
		// returned index is the row in the cursor.
		int position = mCheckMembers.indexOf(member);
		if (position >= 0) {
			index = getPosition(member.getUserName());

			boolean rm = mCheckMembers.remove(member);
			if (rm) {
				mFragment.onContactRemoved(position);
			}
		}
		return index;
	}

	/**
	 * get the index of the jid in the cursor
	 */
	private int getPosition(String jid) {
		if (!TextUtils.isEmpty(jid)) {
			Cursor cursor = getCursor();
			if (cursor != null && !cursor.isClosed()) {
				// The cursor position is saved and restored, because the adapter moves the same
				// cursor while binding. If the cursor sits at row 4 and the match is row 1, this
				// returns 1 and leaves the cursor at 4.
				int pre = cursor.getPosition();
				int position = -1;
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					if (MyXMPPStringUtils.sameJid(jid, cursor.getString(cursor.getColumnIndex("jid")))) {
						position = cursor.getPosition();
						break;
					}
				}
				cursor.moveToPosition(pre);
				return position;
			}
		}
		return -1;
	}

	@Override
	protected void refreshCheckView(final CheckBox checkView, final String userId, final String userName, final String avatarId) {
		if (TextUtils.isEmpty(userId)) {
			checkView.setVisibility(View.GONE);
		} else {
			checkView.setVisibility(View.VISIBLE);

			final GroupMemberVO member = new GroupMemberVO(userId,userName,avatarId);
			// A new listener bound to this row's member replaces the old one, so a recycled box
			// acts on its current row.
			checkView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					boolean processed = false;
					int position = -1;

					if (isChecked) {
						if (!mCheckMembers.contains(member)) {
							if (mCheckMembers.size() < mMaxSize) {
								processed = mCheckMembers.add(member);
							} else {
								// Unchecking here calls this listener again with isChecked false,
								// but the member is not in the list, so nothing changes. With
								// mMaxSize 3 and three members selected, checking a fourth just
								// reverts the box.
								checkView.setChecked(false);
							}
						}
					} else {
						if (mCheckMembers.contains(member)) {

							// The index is taken before removal; after an add it stays -1, so the
							// fragment gets -1 for additions.
							position = mCheckMembers.indexOf(member);
							processed = mCheckMembers.remove(member);
						}
					}

					if (processed) {
						mFragment.onContactRemoved(position);
					}
				}
			});
			// The listener fires here, but it does nothing: the new state always matches
			// membership, so the contains checks skip both branches.
			checkView.setChecked(mCheckMembers.contains(member));
			if (mFixedMembers != null && mFixedMembers.contains(member)) {
				ViewUtils.setCompoundDrawables(checkView, mContext.getResources().getDrawable(R.drawable.main_selectable), null, null, null);
				checkView.setEnabled(false);
			} else {
				checkView.setEnabled(true);
				ViewUtils.setCompoundDrawables(checkView, mContext.getResources().getDrawable(R.drawable.checkbox_selector), null, null, null);
			}
		}
	}
}
