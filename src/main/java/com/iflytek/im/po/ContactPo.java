/*
 * Maps one row of the contact table to a plain object. Each field is bound to a column through the
 * framework's @Column annotation, and the annotation name gives the column where it differs from
 * the field. The getters and setters only read and write those fields, and getShowName is the one
 * derived value, choosing which stored name to display.
 */
package com.iflytek.im.po;

import android.text.TextUtils;

import com.iflytek.android.framework.db.Column;
import com.iflytek.android.framework.db.Entity;

/**
 * 联系人
 */
@Entity(table = "contact")
public class ContactPo {
	/**
	 * Primary key in column _id, flagged auto, so a new contact does not need to set it.
	 */
	@Column(auto = true, name = "_id", pk = true)
	private long id;
	@Column(name = "name")
	private String realName;
	@Column(name = "pinyin")
	private String pinyin;
	@Column(name = "jid")
	private String jid;
	/**
	 * jianpin is stored as a column of its own next to pinyin, and ContactSearch matches keys
	 * against both.
	 */
	@Column(name = "jianpin")
	private String jianpin;
	@Column(name = "sex")
	private int sex;
	@Column(name = "status")
	private int status;
	/**
	 * Kept in the relationship column; ContactSearch only returns rows whose relationship is 1 or
	 * less.
	 */
	@Column(name = "relationship")
	private int relation;
	@Column(name = "telephone")
	private String telephone;
	@Column(name = "signature")
	private String signature;
	@Column(name = "departid")
	private String departId;
	@Column(name = "company_name")
	private String company;
	@Column(name = "job_name")
	private String job;
	@Column(name = "department_name")
	private String departName;
	@Column(name = "nickname")
	private String nickName;
	@Column(name = "markname")
	private String markName;
	@Column(name = "mail_address")
	private String mailbox;
	@Column(name = "photo")
	private String avatar;
	@Column(name = "message_free")
	private int troubleFree;

	/**
	 * Picks the first non-empty value of markName, nickName and realName, where TextUtils.isEmpty
	 * counts both null and "" as empty. If all three are empty it returns jid without checking it,
	 * so the result can be null or empty. Example: markName "" and nickName "Li" give "Li".
	 */
	public String getShowName() {
		String showName = "";
		if (!TextUtils.isEmpty(markName))
			showName = markName;
		else if (!TextUtils.isEmpty(nickName))
			showName = nickName;
		else if (!TextUtils.isEmpty(realName))
			showName = realName;
		else
			showName = jid;

		return showName;
	}

	public long getId() {
		return id;
	}

	public String getRealName() {
		return realName;
	}

	public String getPinyin() {
		return pinyin;
	}

	public String getJid() {
		return jid;
	}

	public String getJianpin() {
		return jianpin;
	}

	public int getSex() {
		return sex;
	}

	public int getStatus() {
		return status;
	}

	public int getRelation() {
		return relation;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getSignature() {
		return signature;
	}

	public String getDepartId() {
		return departId;
	}

	public String getCompany() {
		return company;
	}

	public String getJob() {
		return job;
	}

	public String getDepartName() {
		return departName;
	}

	public String getNickName() {
		return nickName;
	}

	public String getMarkName() {
		return markName;
	}

	public String getMailbox() {
		return mailbox;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getTroubleFree() {
		return troubleFree;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public void setJianpin(String jianpin) {
		this.jianpin = jianpin;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setDepartId(String departId) {
		this.departId = departId;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public void setDepartName(String departName) {
		this.departName = departName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setMarkName(String markName) {
		this.markName = markName;
	}

	public void setMailbox(String mailbox) {
		this.mailbox = mailbox;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setTroubleFree(int troubleFree) {
		this.troubleFree = troubleFree;
	}

}
