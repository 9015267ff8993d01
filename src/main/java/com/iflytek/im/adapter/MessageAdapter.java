/*
 * Lists chat messages, handing each row to a renderer that ChatRender picks by the message's mime
 * type: the renderer builds the view and its holder when no recycled view exists, then renders the
 * message with the group member map. The lifecycle and stopVoice methods only forward to
 * ChatRender, so the host screen must call them from its own lifecycle. The message list and
 * member map are the caller's objects, held by reference.
 */
package com.iflytek.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.iflytek.im.adapter.chat.ChatRender;
import com.iflytek.im.adapter.chat.IChatUI;
import com.iflytek.im.core.bean.MessageBean;
import com.iflytek.im.vo.GroupMemberVO;

import java.util.List;
import java.util.Map;

public class MessageAdapter extends BaseAdapter {

	private ChatRender mChatRender;
	private List<MessageBean> mBaseMessages = null;
	private Map<String, GroupMemberVO> mMembersMap = null;

	/**
	 * ListView recycles views per type, so every mime type returned by getItemViewType must lie
	 * between 0 and 5.
	 */
	private static final int ITEM_COUNT = 6;

	public MessageAdapter(Context context, List<MessageBean> baseMessages, Map<String, GroupMemberVO> membersInfo) {
		mChatRender = new ChatRender(context);
		this.mBaseMessages = baseMessages;
		this.mMembersMap = membersInfo;
	}

	public void onDestroy() {
		if (mChatRender != null) {
			mChatRender.onDestroy();
		}
	}

	public void onPause() {
		if (mChatRender != null) {
			mChatRender.onPause();
		}
	}

	public void onResume() {
		if (mChatRender != null) {
			mChatRender.onResume();
		}
	}

	public void stopVoice() {
		if (mChatRender != null) {
			mChatRender.stopVoice();
		}
	}

	@Override
	public int getCount() {
		return mBaseMessages == null ? 0 : mBaseMessages.size();
	}

	@Override
	public MessageBean getItem(int position) {
		return mBaseMessages == null ? null : mBaseMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageBean baseMessage = getItem(position);
		// ListView only passes back a convertView of the same type, so the recycled view belongs
		// to this renderer.
		IChatUI renderer = mChatRender.getProperHandler(getItemViewType(position));
		Object holder;
		if (convertView == null) {
			convertView = renderer.buildView();
			holder = renderer.holdView(convertView);
		} else {
			// Reuse relies on holdView having stored the holder as the view's tag.
			holder = convertView.getTag();
		}
		renderer.renderView(position, holder, baseMessage, mMembersMap);
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		MessageBean baseMessage = getItem(position);
		// -1 is the value Android treats as a type to ignore when recycling, used here only when
		// no message is present.
		int type = -1;
		if (baseMessage != null) {
			type = baseMessage.getMimeType();
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		return ITEM_COUNT;
	}
}
