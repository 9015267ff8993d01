/*
 * Plain holder for one resource comment. The comment, reply-target, resource and user ids have
 * setters only, so they are stored but cannot be read back through this class; avatar, content,
 * time, login and login name have both accessors. commentCount is an int that stays 0 unless set,
 * and it is held on each comment object.
 */
package com.iflytek.gansuyun.models;

/**
 * 资源的一条评论，以及评论总数
 */
public class ResCommentModel {
	private String commentId;
	private String avatar;
	private String commentContent;
	private String commentTime;
	private String login;
	private String loginName;
	private String toCommentId;
	private String resId;
	private String userId;
	private int commentCount;

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public void setToCommentId(String toCommentId) {
		this.toCommentId = toCommentId;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
}
