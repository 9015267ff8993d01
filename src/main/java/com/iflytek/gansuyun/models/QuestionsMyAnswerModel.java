/*
 * Plain holder for one of the user's answers. It keeps the answered question's id next to the
 * answer content, title and date, all as plain strings with no conversion.
 */
package com.iflytek.gansuyun.models;

/**
 * "我的回答"列表的一项：回答内容、所答问题的标题、日期
 */
public class QuestionsMyAnswerModel {
	private String questionId;
	private String content;
	private String title;
	private String date;

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
