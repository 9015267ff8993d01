/*
 * Plain holder for one selectable person: a head image address and a display name.
 */
package com.iflytek.gansuyun.models;

public class AtModel {
	private String head;
	private String name;

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
