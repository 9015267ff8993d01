/*
 * A type code with an optional payload. With the one-argument constructor, getData returns null.
 */
package com.iflytek.gansuyun.events;

/**
 * EventBus事件的基类：事件类型和附带的数据
 */
public class BaseEvents {
	private int type;
	private Object data;

	public BaseEvents(int type) {
		this.type = type;
	}

	public BaseEvents(int type, Object data) {
		this.type = type;
		this.data = data;
	}

	public int getType() {
		return type;
	}

	public Object getData() {
		return data;
	}
}
