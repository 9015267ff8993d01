/*
 * Lists group members with an avatar, display name and checkbox, and mirrors each checkbox into a
 * checked-member list shared with the caller. getView fills a recycled row through a ViewHolder,
 * then refreshCheckView binds the checkbox to a member built from that row. The current user and
 * rows without an id get no checkbox.
 */
package com.iflytek.im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.im.R;
import com.iflytek.im.core.util.NonTextUtils;
import com.iflytek.im.utils.MyXMPPStringUtils;
import com.iflytek.im.vo.GroupMemberVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PickMemberAdapter extends BaseAdapter {

    private LayoutInflater mInflater = null;

    protected List<GroupMemberVO> mMembers = null;
    /**
     * Not copied: the list passed in is edited directly, so the caller reads the selection from
     * its own list.
     */
    private List<GroupMemberVO> mCheckMembers = null;

    public PickMemberAdapter(Context context, List<GroupMemberVO> members, List<GroupMemberVO> checked) {
        mInflater = LayoutInflater.from(context);
        mMembers = members;
        mCheckMembers = checked;
    }

    @Override
    public int getCount() {
        return mMembers == null ? 0 : mMembers.size();
    }

    @Override
    public GroupMemberVO getItem(int position) {
        // Positions at or past the end give null instead of throwing.
        return mMembers != null && position < mMembers.size() ? mMembers.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // When no item exists for the position, the incoming convertView is returned untouched.
        GroupMemberVO upshot = getItem(position);
        if (null != upshot) {
            ViewHolder holder;
            if (null == convertView) {
                // A view is inflated only when no recycled one is offered; the holder saves the
                // findViewById lookups on later binds.
                convertView = mInflater.inflate(R.layout.item_buddy, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.buddy_name);
                holder.contentView = (TextView) convertView.findViewById(R.id.buddy_str);
                holder.avatarView = (ImageView) convertView.findViewById(R.id.buddy_avatar);
                holder.checkView = (CheckBox) convertView.findViewById(R.id.buddy_check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String userId = upshot.getUserName();
            // The JID-unescaped name is both shown and stored in the member created for the
            // checkbox.
            String showName = MyXMPPStringUtils.antiEscapeJid(upshot.getShowName());
            holder.nameView.setText(showName);
            holder.avatarView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(NonTextUtils.requestFileUri(upshot.getPhoto()),
                    holder.avatarView);

            refreshCheckView(holder.checkView, userId, showName);
        }
        return convertView;
    }

    private void refreshCheckView(CheckBox checkView, String userId, String userName) {
        // The box is hidden for the signed-in user, so they cannot pick themselves, and for rows
        // lacking an id.
        if (MyXMPPStringUtils.isMyself(userId)) {
            checkView.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(userId)) {
            checkView.setVisibility(View.GONE);
        } else {
            checkView.setVisibility(View.VISIBLE);
            final String member_id = userId;
            final GroupMemberVO member = new GroupMemberVO(member_id, userName);
            // Replaced on each bind before setChecked, so a recycled box stops editing the member
            // it showed before. setChecked then matches list membership, so this listener makes no
            // change. Membership uses GroupMemberVO equality, and the contains checks keep
            // duplicates out.
            checkView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (!mCheckMembers.contains(member)) {
                            mCheckMembers.add(member);
                        }
                    } else {
                        if (mCheckMembers.contains(member)) {
                            mCheckMembers.remove(member);
                        }
                    }
                }
            });
            checkView.setChecked(mCheckMembers.contains(member));
        }
    }

    private static class ViewHolder {
        TextView nameView;
        TextView contentView;
        ImageView avatarView;
        CheckBox checkView;
    }
}
