/*
 * Carries a type code and an optional payload object. Receivers check getType to know how to cast
 * getObject, which is null when only a type was given.
 */
package com.iflytek.gansuyun.events;

/**
 * 动态相关的EventBus事件：3330 转发（RequestParams body/sid），3331 评论（String），3332 评论列表已取得，
 * 3333 动态已变更，3334 重新加载动态
 */
public class DynamicEvents {
	private int type;
	private Object object;

	public DynamicEvents(int type) {
		this.type = type;
	}

	public DynamicEvents(int type, Object object) {
		this.type = type;
		this.object = object;
	}

	public int getType() {
		return type;
	}

	public Object getObject() {
		return object;
	}
}
