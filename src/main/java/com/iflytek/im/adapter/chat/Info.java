/*
 * Renders system messages as a single text view holding the message content, with none of ChatUI's
 * avatar, time or status handling.
 */
package com.iflytek.im.adapter.chat;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.iflytek.im.R;
import com.iflytek.im.core.bean.MessageBean;
import com.iflytek.im.vo.GroupMemberVO;

import java.util.Map;

/**
 *  系统消息界面
 *
 */
public class Info extends ChatUI {

	public Info(Context context) {
		super(context);
	}
	
	@Override
	protected int getLayoutResouceId() {
		return R.layout.item_info;
	}
	
	@Override
	public Object holdView(View view) {
		ViewHolder holder = new ViewHolder();
		holder.threadView = (TextView) view.findViewById(R.id.chat_info_content);
		view.setTag(holder);
		return holder;
	}

	@Override
	public void renderView(int position, Object obj, final MessageBean bean, Map<String, GroupMemberVO> maps) {
		ViewHolder holder = (ViewHolder) obj;
		String content = bean.getContent();
		holder.threadView.setText(content);
	}
	
	/**
	 * Not an AbsHolder, since the info layout has only the content text and the base bind helpers
	 * are never called for it.
	 */
	private static class ViewHolder {
		TextView threadView;
	}

}
