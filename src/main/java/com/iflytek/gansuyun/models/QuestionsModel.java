/*
 * Plain holder for one question row. id is text, number is a separate int that stays 0 unless set,
 * and state is false until setState is called.
 */
package com.iflytek.gansuyun.models;

/**
 * 问题列表的一项：编号、标题、时间、是否已解决
 */
public class QuestionsModel {
	private String id;
	private int number;
	private String title;
	private String time;
	private boolean state;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean isState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}
}
