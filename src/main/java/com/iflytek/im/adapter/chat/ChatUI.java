/*
 * Base for the per-type chat row renderers: it inflates the subclass's layout and binds the parts
 * every row shares, namely the time label, the two avatars, the sender name and the send-status
 * icon. A subclass's renderView picks updateBaseRecv or updateBaseSend by message direction, then
 * fills in its own content. Both helpers assume holdView has found the holder's fields. Lifecycle
 * and click hooks do nothing here, so subclasses override only what they need.
 */
package com.iflytek.im.adapter.chat;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.im.R;
import com.iflytek.im.activity.UserDetailActivity;
import com.iflytek.im.core.bean.MessageBean;
import com.iflytek.im.core.util.CoreConfig;
import com.iflytek.im.core.util.NonTextUtils;
import com.iflytek.im.utils.DateUtils;
import com.iflytek.im.utils.MyXMPPStringUtils;
import com.iflytek.im.vo.GroupMemberVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

/**
 * 聊天界面渲染基类
 * 
 *
 */
public abstract class ChatUI implements IChatUI {

	Context mContext = null;
	Resources mResources = null;
	/**
	 * One rotation animation is loaded per renderer and shared by every row it binds; it spins the
	 * sending indicator.
	 */
	Animation mImgRotate = null;

	private LayoutInflater mInflater = null;

	public ChatUI(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mResources = context.getResources();
		mImgRotate = AnimationUtils.loadAnimation(context, R.anim.rotate_img);
	}
	
	@Override
	public void onPause() {
		// nothing need todo
	}
	
	@Override
	public void onResume() {
		// nothing need todo
	}
	
	@Override
	public void onDestroy() {
		// nothing need todo
	}

	@Override
	public void onItemClick(MessageBean bean) {
		// nothing need todo
	}
	
	@Override
	public View buildView() {
		// The row is inflated with no parent, so layout params on the row's root are not applied
		// until the list attaches it.
		return mInflater.inflate(getLayoutResouceId(), null);
	}
	
	private void updateAvatar(ImageView avatarView, Map<String, GroupMemberVO> maps, final String jid) {
		// Members are keyed by the local part of the JID, so a full JID is trimmed before lookup.
		// A missing member gets the default avatar.
		String jidLocalPart = MyXMPPStringUtils.parseLocalpart(jid);
		GroupMemberVO member = maps.get(jidLocalPart);
		if (member == null) {
			avatarView.setImageResource(R.drawable.men);
		} else {
			ImageLoader.getInstance().displayImage(NonTextUtils.requestFileUri(member.getPhoto()), avatarView);
		}
		// Intercept avatar clicked
		avatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pureParticipantId = MyXMPPStringUtils.completeStandardJid(jid);
				UserDetailActivity.launch(mContext, pureParticipantId, true);
			}
		});
	}
	
	private void updateTimeView(TextView timeView, MessageBean bean) {
		// GONE rather than INVISIBLE, so rows without a time label take no space.
		if (bean.needTimeShow()) {
			timeView.setVisibility(View.VISIBLE);
			timeView.setText(DateUtils.getFriendlyFormatTimeByDate(mContext, bean.getTimestamp()));
		} else {
			timeView.setVisibility(View.GONE);
		}
	}
	
	void updateBaseRecv(AbsHolder holder, MessageBean bean, Map<String, GroupMemberVO> maps) {
		updateTimeView(holder.timeView, bean);
		// Each visibility is set both ways on every bind because rows are recycled and may keep
		// the other direction's state.
		holder.myselfView.setVisibility(View.GONE);
		holder.otherView.setVisibility(View.VISIBLE);
		// group chat: show sender name and sender avatar
		if (2 == bean.getMsgType()) {
			holder.otherNameView.setVisibility(View.VISIBLE);
			// The name is looked up by the sender id's local part, as the avatar lookup is.
			// An unknown sender shows the raw id as the name.
			GroupMemberVO member = maps.get(MyXMPPStringUtils.parseLocalpart(bean.getSenderId()));
			if (member == null) {
				holder.otherNameView.setText(bean.getSenderId());
			} else {
				holder.otherNameView.setText(member.getShowName());
			}
			updateAvatar(holder.otherView, maps, bean.getSenderId());
		} else {
			holder.otherNameView.setVisibility(View.GONE);
			updateAvatar(holder.otherView, maps, bean.getParticipantId());
		}
		// The animation is cleared before hiding; otherwise a spinner left over from a sent row
		// reused for a received one would keep running.
		holder.statusView.clearAnimation();
		holder.statusView.setVisibility(View.GONE);
	}
	
	void updateBaseSend(AbsHolder holder, MessageBean bean, Map<String, GroupMemberVO> maps) {
		updateTimeView(holder.timeView, bean);
		// The own avatar is looked up in the same member map, using this account's pure JID.
		updateAvatar(holder.myselfView, maps, CoreConfig.myPureJid());
		holder.myselfView.setVisibility(View.VISIBLE);
		holder.otherView.setVisibility(View.GONE);
		holder.otherNameView.setVisibility(View.GONE);
		// Status 2 shows the spinning loading icon, 3 hides the icon, and 4 and 5 show the error
		// icon. Any other status leaves the icon as it was.
		switch (bean.getStatus()) {
		case 2:
			holder.statusView.setVisibility(View.VISIBLE);
			holder.statusView.startAnimation(mImgRotate);
			holder.statusView.setImageResource(R.drawable.msg_loading);
			break;
		case 3:
			holder.statusView.clearAnimation();
			holder.statusView.setVisibility(View.GONE);
			break;
		case 4:
		case 5:
			holder.statusView.setVisibility(View.VISIBLE);
			holder.statusView.clearAnimation();
			holder.statusView.setImageResource(R.drawable.msg_error);
			break;
		}
	}
	
	protected abstract int getLayoutResouceId();
	
	protected static class AbsHolder {
		TextView timeView;
		TextView otherNameView;
		ImageView otherView;
		ImageView statusView;
		ImageView myselfView;
	}
	
}
