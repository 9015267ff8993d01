/*
 * A page of history items plus a more-available flag; nothing in the class assigns either field.
 */
package com.iflytek.im.vo;

import com.iflytek.im.core.vo.HistoryItemVo;

import java.util.List;

/**
 * 历史消息
 */
public class HistoryMsgVo {

	private List<HistoryItemVo> item;
	private boolean hasMore;

	public List<HistoryItemVo> getItem() {
		return item;
	}

	public boolean hasMore() {
		return hasMore;
	}
}
