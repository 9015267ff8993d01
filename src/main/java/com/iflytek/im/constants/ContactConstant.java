/*
 * Holds integer codes for how a contact was added, online status, relationship and gender. Groups
 * reuse the same numbers (ONLINE and FROM_SEARCH are both 1), so the field decides the meaning.
 */
package com.iflytek.im.constants;

/**
 * Application专用的联系人类型常量
 */
public class ContactConstant {

	/** 联系人添加自 */
	public final static int FROM_NORMAL = 0;
	public final static int FROM_SEARCH = 1;
	public final static int FROM_PHONE = 2;

	/** 联系人状态 */
	public final static int ONLINE = 1, OFFLINE = 2;

	/** 关系常量 */
	public final static int RELATION_BLACK = 0,         // 黑名单
						    RELATION_FRIEND = 1,        // 好友
						    RELATION_STRANGER = 2,      // 陌生人
	                        RELATION_FAMILIAR = 3,      // 已删除
	                        RELATION_WAITACK = 4,       // 待确认
	                        RELATION_MYSELF = 5;        // 自己

	/** 性别 */
	public final static int MALE = 1, FEMALE = 2;

}
