/*
 * User detail record shared by several replies and one request. Most fields are plain getters and
 * setters. The derived parts are getShowName, the localpart and bare-JID views of userName, and
 * null-tolerant readers over the boxed Integer flags. Equality compares phone numbers when present
 * and user names otherwise. Boxed fields stay null until set, and the readers turn null into false
 * or 0.
 */
package com.iflytek.im.vo;

import android.text.TextUtils;

import com.iflytek.im.core.util.IFlyXMPPStringUtils;

import org.jxmpp.util.XmppStringUtils;

/**
 * 用户详情 (userdetail, searchuser 与 telephonematch 的回复; userdetail set 的请求)
 */
public class UserDetailVO {

	private String userName;
	private String jid;
	private String name;
	private String nick;
	private String markName;
	private String organization;
	private String photo;
	private String remark;
	private String tel;
	private String email;
	private String job;
	private String school;
	private String subject;
	private String position;
	private String appellation;
	private String personalProfile;
	private String opFlag;
	private Integer sex;
	private Integer relationship;
	private Integer acceptAsk;
	private Integer from;
	private Integer blackList;

	public UserDetailVO() {
	}

	public UserDetailVO(String userName, String name, String markName, String organization, int sex,
			String email, String job, String tel, String photo) {
		this.userName = userName;
		// jid starts equal to userName; setJid can later change it on its own.
		this.jid = userName;
		this.name = name;
		this.markName = markName;
		this.organization = organization;
		this.sex = sex;
		this.email = email;
		this.job = job;
		this.tel = tel;
		this.photo = photo;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getMarkName() {
		return markName;
	}

	public void setMarkName(String markName) {
		this.markName = markName;
	}

	public String getOrganization() {
		return organization;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getUserName() {
		return userName;
	}

	public String getEmail() {
		return email;
	}

	public String getJob() {
		return job;
	}

	public String getSchool() {
		return school;
	}

	public String getSubject() {
		return subject;
	}

	public String getPosition() {
		return position;
	}

	public String getAppellation() {
		return appellation;
	}

	public String getPersonalProfile() {
		return personalProfile;
	}

	public String getLocalPart() {
		return IFlyXMPPStringUtils.parseLocalpart(userName);
	}

	public String getBareJid() {
		// parseBareJid drops any resource part after the slash.
		return XmppStringUtils.parseBareJid(userName);
	}

	public String getShowName() {
		if (!TextUtils.isEmpty(markName)) return markName;
		if (!TextUtils.isEmpty(nick)) return nick;
		if (!TextUtils.isEmpty(name)) return name;
		// Unlike getLocalPart, this fallback prefers jid and uses userName only when jid is null.
		return IFlyXMPPStringUtils.parseLocalpart(jid != null ? jid : userName);
	}

	public Integer getSex() {
		return sex;
	}

	public Integer getRelationship() {
		return relationship;
	}

	public void setRelationship(Integer relationship) {
		this.relationship = relationship;
	}

	public Integer getAcceptAsk() {
		return acceptAsk;
	}

	public void setAcceptAsk(Integer acceptAsk) {
		this.acceptAsk = acceptAsk;
	}

	/** 0 接受好友请求, 1 拒绝 */
	public boolean isAcceptAsk() {
		// True only for 0; null and 1 both give false.
		return acceptAsk != null && acceptAsk == 0;
	}

	public int getFrom() {
		// A null value reads as 0.
		return from == null ? 0 : from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public boolean isBlackList() {
		// Only 1 counts as blacklisted; null or any other value gives false.
		return blackList != null && blackList == 1;
	}

	public String getOpFlag() {
		return opFlag;
	}

	public boolean isOpSuccess() {
		// Only the exact string "1" counts as success; null gives false.
		return "1".equals(opFlag);
	}

	/** 手机联系人匹配按号码比较, 没有号码时按用户名 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof UserDetailVO)) return false;
		UserDetailVO other = (UserDetailVO) o;
		// A record with a number and one without never match.
		if (TextUtils.isEmpty(tel) != TextUtils.isEmpty(other.tel)) return false;
		// Two records with tel "123" are equal whatever their userNames. Two records without tel
		// are equal when their userNames match or are both null.
		return TextUtils.isEmpty(tel) ? TextUtils.equals(userName, other.userName) : tel.equals(other.tel);
	}

	@Override
	public int hashCode() {
		// Uses the same split as equals, so equal records share a hash and HashSet and HashMap
		// lookups find them.
		return TextUtils.isEmpty(tel) ? (userName == null ? 0 : userName.hashCode()) : tel.hashCode();
	}
}
