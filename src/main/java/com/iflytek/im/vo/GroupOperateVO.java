/*
 * Request body for a group operation, filled only through setters.
 */
package com.iflytek.im.vo;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 群操作请求: type 0 创建, 1 加人, 2 删人/退出, 3 改名
 */
public class GroupOperateVO {

	/**
	 * Boxed so that it stays null until setType is called; Gson leaves null fields out by default.
	 */
	@Expose
	private Integer type;
	@Expose
	private String groupCode;
	@Expose
	private String groupName;
	@Expose
	private List<String> userNames;

	public void setType(int type) {
		this.type = type;
	}

	public void setGroupCode(String groupCode) {
		this.groupCode = groupCode;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setUserNames(List<String> userNames) {
		this.userNames = userNames;
	}
}
