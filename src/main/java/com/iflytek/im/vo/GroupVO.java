/*
 * Holds group data keyed by teamId, which is fixed at construction and has no setter.
 */
package com.iflytek.im.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * 群信息
 */
public class GroupVO {

	private String teamId;
	private String teamName;
	private String desc;
	private String photo;
	private String adminId;
	/**
	 * Stored on its own and never computed from groupMemberVO, so it need not match that list's
	 * size.
	 */
	private int memberSize;
	private String members;
	/**
	 * Starts empty rather than null. The getter returns this same list, so adding to it changes
	 * the group, and the setter can replace it, even with null.
	 */
	private List<GroupMemberVO> groupMemberVO = new ArrayList<GroupMemberVO>();

	public GroupVO(String teamId) {
		this.teamId = teamId;
	}

	public String getTeamId() {
		return teamId;
	}

	public String getTeamName() {
		return teamName;
	}

	public void setTeamName(String teamName) {
		this.teamName = teamName;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getAdminId() {
		return adminId;
	}

	public void setAdminId(String adminId) {
		this.adminId = adminId;
	}

	public int getMemberSize() {
		return memberSize;
	}

	public void setMemberSize(int memberSize) {
		this.memberSize = memberSize;
	}

	public String getMembers() {
		return members;
	}

	public void setMembers(String members) {
		this.members = members;
	}

	public List<GroupMemberVO> getGroupMemberVO() {
		return groupMemberVO;
	}

	public void setGroupMemberVO(List<GroupMemberVO> groupMemberVO) {
		this.groupMemberVO = groupMemberVO;
	}
}
