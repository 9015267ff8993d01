/*
 * Two event classes built on type codes. The outer one carries only a code; the nested
 * QuestionsDetailEvents also carries an optional object, which is null when built from the code
 * alone.
 */
package com.iflytek.gansuyun.events;

/**
 * 在线答疑的EventBus事件：2313 提问成功，2320 提问失败
 */
public class QuestionsEvents {
	private int type;

	public QuestionsEvents(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/**
	 * 问题详情的事件：2311/2312 详情，2321 回答内容，2322/2323 回答结果，2457 采纳或删除后刷新
	 */
	public static class QuestionsDetailEvents {
		private int type;
		private Object object;

		public QuestionsDetailEvents(int type) {
			this.type = type;
		}

		public QuestionsDetailEvents(int type, Object object) {
			this(type);
			this.object = object;
		}

		public int getType() {
			return type;
		}

		public Object getObject() {
			return object;
		}
	}
}
