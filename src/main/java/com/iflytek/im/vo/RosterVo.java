/*
 * Read-only roster extras; no constructor or setter assigns the fields, so they stay null unless
 * written from outside the class.
 */
package com.iflytek.im.vo;

/**
 * 好友扩展信息
 */
public class RosterVo {

	private String localPart;
	private String realName;
	private String avatarId;
	private String nick;

	public String getLocalPart() {
		return localPart;
	}

	public String getRealName() {
		return realName;
	}

	public String getAvatarId() {
		return avatarId;
	}

	public String getNick() {
		return nick;
	}
}
