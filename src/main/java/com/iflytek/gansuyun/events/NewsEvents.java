/*
 * Carries only a type code, so receivers tell events apart by getType alone.
 */
package com.iflytek.gansuyun.events;

/**
 * 新闻相关的EventBus事件：2561/2562 新闻列表，2563/2564 新闻详情，2565/2566 图片新闻
 */
public class NewsEvents {
	private int type;

	public NewsEvents(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
