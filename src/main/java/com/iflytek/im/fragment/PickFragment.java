/*
 * Back-press contract plus hooks for unchecking and removing picked members.
 */
package com.iflytek.im.fragment;

import com.iflytek.im.vo.GroupMemberVO;

public interface PickFragment extends DisplayFragment {
	void onContactRemoved(int inPosition);

	void removeContact(GroupMemberVO buddy);
}
