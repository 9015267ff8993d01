/*
 * Renders text messages into a bubble whose background shows the direction, and lets a failed sent
 * message be resent by tapping its status icon. Direction and status go through the base ChatUI
 * helpers first, then the parsed content is set as the text.
 */
package com.iflytek.im.adapter.chat;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.im.R;
import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.core.IFlyChatManager;
import com.iflytek.im.core.bean.MessageBean;
import com.iflytek.im.core.constants.MessageConstant;
import com.iflytek.im.utils.EmoUtils;
import com.iflytek.im.vo.GroupMemberVO;

import java.util.Map;

/**
 * 文本消息界面渲染
 * 
 *
 */
public class Text extends ChatUI {

	public Text(Context context) {
		super(context);
	}
	
	@Override
	protected int getLayoutResouceId() {
		return R.layout.item_txt;
	}
	
	@Override
	public Object holdView(View view) {
		ViewHolder holder = new ViewHolder();
		holder.myselfView = (ImageView) view.findViewById(R.id.chat_txt_me_avatar);
		holder.otherView = (ImageView) view.findViewById(R.id.chat_txt_other_avatar);
		holder.threadView = (TextView) view.findViewById(R.id.chat_txt_content);
		// Kept as a plain View since only its background is changed.
		holder.threadContainer = view.findViewById(R.id.chat_txt_container);
		holder.otherNameView = (TextView) view.findViewById(R.id.chat_name_content);
		holder.timeView = (TextView) view.findViewById(R.id.chat_txt_time);
		holder.statusView = (ImageView) view.findViewById(R.id.chat_txt_error);
		view.setTag(holder);
		return holder;
	}
	
	@Override
	public void renderView(int position, Object obj, final MessageBean bean, Map<String, GroupMemberVO> maps) {
		final ViewHolder holder = (ViewHolder) obj;
		
		int status = bean.getStatus();
		if (MessageConstant.isMessageRecv(status)) {
			updateBaseRecv(holder, bean, maps);
			// The received bubble background is set here and the sent one in the updateBaseSend
			// override, so each bind sets the background for its direction.
			holder.threadContainer.setBackgroundResource(R.drawable.chat_other);
		} else {
			updateBaseSend(holder, bean, maps);
			// failed message: tap the status icon to resend
			if (status == 4
					|| status == 5) {
				// Attached only for statuses 4 and 5, and cleared otherwise, so a recycled row
				// does not resend another message. The spinner shows at once on tap, before the
				// same bean is passed through repairSendTxt and sent again.
				holder.statusView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						holder.statusView.startAnimation(mImgRotate);
						holder.statusView.setImageResource(R.drawable.msg_loading);

						MessageBean.repairSendTxt(bean);
						XMPPConnectionController manager = XMPPConnectionController.getInstance();
						IFlyChatManager.getInstanceFor(manager).sendMessage(bean);
					}
				});
			} else {
				holder.statusView.setOnClickListener(null);
			}
		}
		
		String content = bean.getContent();
		// The content is set for both directions on every bind, so a recycled row never keeps
		// another message's text.
		holder.threadView.setText(EmoUtils.parseEmoSpans(mContext, content, 24));
	}
	
	@Override
	void updateBaseSend(ChatUI.AbsHolder holder, MessageBean bean, Map<String, GroupMemberVO> maps) {
		super.updateBaseSend(holder, bean, maps);
		if (holder instanceof ViewHolder) {
			((ViewHolder) holder).threadContainer.setBackgroundResource(R.drawable.chat_me);
		}
	}
	
	private static class ViewHolder extends ChatUI.AbsHolder {
		TextView threadView;
		View threadContainer;
	}
	
}
