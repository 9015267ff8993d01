/*
 * Fallback renderer for any mime type without its own renderer: it inflates an empty layout,
 * holdView returns null, and renderView ignores that holder and binds nothing.
 */
package com.iflytek.im.adapter.chat;

import android.content.Context;
import android.view.View;

import com.iflytek.im.R;
import com.iflytek.im.core.bean.MessageBean;
import com.iflytek.im.vo.GroupMemberVO;

import java.util.Map;

/**
 * 空视图渲染
 * 
 *
 */
public class Simple extends ChatUI {

	public Simple(Context context) {
		super(context);
	}
	
	@Override
	protected int getLayoutResouceId() {
		return R.layout.item_nil;
	}

	@Override
	public Object holdView(View view) {
		return null;
	}

	@Override
	public void renderView(int position, Object holder, MessageBean bean, Map<String, GroupMemberVO> maps) {
		// nothing need todo
	}

}
