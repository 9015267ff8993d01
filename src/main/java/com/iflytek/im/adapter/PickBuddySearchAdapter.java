/*
 * Backs a searchable member picker that reuses SearchAdapter's result rows but shows a checkbox on
 * each, with checked members kept in one list capped at a maximum size. Checking or unchecking a
 * row edits that list and calls the PickFragment's onContactRemoved. removeCheckItem lets the
 * fragment drop a member and learn which result row to refresh. Fixed members look selected but
 * their boxes are disabled.
 */
package com.iflytek.im.adapter;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.iflytek.im.R;
import com.iflytek.im.fragment.PickBuddyFragment;
import com.iflytek.im.fragment.PickFragment;
import com.iflytek.im.search.SearchUpshot;
import com.iflytek.im.utils.MyXMPPStringUtils;
import com.iflytek.im.utils.ViewUtils;
import com.iflytek.im.vo.GroupMemberVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PickBuddySearchAdapter extends SearchAdapter implements PickBuddyFragment.PickAdapter {

    private PickFragment mFragment = null;
    private List<GroupMemberVO> mCheckMembers = null;
    private List<GroupMemberVO> mFixedMembers = null;
    private int mMaxSize = 0;

    public PickBuddySearchAdapter(
            PickFragment fragment, List<GroupMemberVO> members, List<GroupMemberVO> fixed, int maxSize) {
        super(((Fragment) fragment).getActivity());
        mFragment = fragment;
        mMaxSize = maxSize;
        // A supplied list is used as is, not copied, so the caller and this adapter edit the same
        // list; otherwise an empty synchronized list is created.
        if (null != members) {
            mCheckMembers = members;
        } else {
            mCheckMembers = Collections.synchronizedList(new ArrayList<GroupMemberVO>());
        }
        // May be null, which means no member is locked.
        mFixedMembers = fixed;
    }

    @Override
    public int removeCheckItem(GroupMemberVO member) {
        // inPosition is the index in the checked list and goes to the fragment; posIn is the index
        // among search results and is returned, or -1 when the member is not checked or has no
        // matching row.
        int posIn = -1, inPosition = mCheckMembers.indexOf(member);
        if (inPosition >= 0) {
            posIn = getPosition(member.getUserName());
            if (mCheckMembers.remove(member)) {
                mFragment.onContactRemoved(inPosition);
            }
        }
        return posIn;
    }

    /**
     * Linear scan in which null entries still advance the index, so the result matches the adapter
     * position; an empty id or no match gives -1.
     */
    private int getPosition(String userId) {
        int index = 0;
        if (!TextUtils.isEmpty(userId)) {
            boolean find = false;
            for (SearchUpshot shot : mSearchUpshots) {
                if (null != shot && userId.equals(shot.getUpshotId())) {
                    find = true;
                    break;
                }
                index++;
            }
            if (!find) {
                index = -1;
            }
        } else {
            index = -1;
        }
        return index;
    }

    @Override
    protected void refreshCheckView(CheckBox checkView, String userId, String userName, String avatar) {
        checkView.setVisibility(View.VISIBLE);
        // The id is completed to a full JID before the member is built, so checked-list
        // comparisons use the completed form.
        userId = MyXMPPStringUtils.completeStandardJid(userId);
        final String member_id = userId;
        final GroupMemberVO member = new GroupMemberVO(member_id, userName, avatar);
        // Set before setChecked below so a recycled box drops the listener bound to its previous
        // member; the setChecked call then finds the list already consistent and changes nothing.
        checkView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                boolean hasChange = false;
                int inPosition = -1;
                if (isChecked) {
                    if (!mCheckMembers.contains(member)) {
                        // At the cap the box is unchecked again, which re-enters this listener
                        // with isChecked false, finds the member absent and does nothing. With
                        // mMaxSize 3 and three members checked, a fourth is refused.
                        if (mCheckMembers.size() >= mMaxSize) {
                            checkView.setChecked(false);
                        } else {
                            hasChange = mCheckMembers.add(member);
                        }
                    }
                } else {
                    if (mCheckMembers.contains(member)) {
                        inPosition = mCheckMembers.indexOf(member);
                        hasChange = mCheckMembers.remove(member);
                    }
                }
                if (hasChange) {
                    // An add leaves inPosition at -1, so the fragment gets -1 for additions and
                    // the former list index for removals.
                    mFragment.onContactRemoved(inPosition);
                }
            }
        });
        checkView.setChecked(mCheckMembers.contains(member));
        // Fixed members get a disabled box and a different drawable, so they cannot be unchecked
        // from this row.
        if (null != mFixedMembers && mFixedMembers.contains(member)) {
            checkView.setEnabled(false);
            ViewUtils.setCompoundDrawables(checkView, mContext.getResources().getDrawable(
                    R.drawable.main_selectable), null, null, null);
        } else {
            checkView.setEnabled(true);
            ViewUtils.setCompoundDrawables(checkView, mContext.getResources().getDrawable(
                    R.drawable.checkbox_selector), null, null, null);
        }
    }
}
