/*
 * Contract for one message kind's row renderer: buildView inflates a row, holdView caches its
 * children as the returned holder, and renderView binds a message to that holder.
 */
package com.iflytek.im.adapter.chat;

import android.view.View;

import com.iflytek.im.core.bean.MessageBean;
import com.iflytek.im.vo.GroupMemberVO;

import java.util.Map;

/**
 *  单条消息界面渲染接口
 *
 */
public interface IChatUI {
	
	void onDestroy();
	
	void onResume();
	
	void onPause();
	
	View buildView();
	
	Object holdView(View view);
	
	void renderView(int position, Object holder, MessageBean bean, Map<String, GroupMemberVO> maps);
	
	void onItemClick(MessageBean bean);
	
}
