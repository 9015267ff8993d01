/*
 * Holds group chat codes: the 99-member cap, the remove and quit actions, and member levels owner
 * 1, admin 2, general 3.
 */
package com.iflytek.im.constants;

/**
 * 群聊部分常量
 */
public class TeamConstant {

	public static final int MAX_GROUP_USERS = 99;   //最大群人数

	// 用户本身单独操作状态 退群与删除成员
	public final static int DELMEMBER = 1;
	public final static int QUITMEMBER = 2;

	// 成员等级定义
	public final static int GROUP_OWNER_LVL = 1;
	public final static int GROUP_ADMIN_LVL = 2;
	public final static int GROUP_GENERAL_LVL = 3;
}
