/*
 * Holds one search result for display: id, title, matched text, avatar id, score and a type flag.
 */
package com.iflytek.im.search;

/**保存了一次搜索的精简结果，以便于在adapter中显示出来
 * 
 * 标记结果的类型，方便导航
 * 
 */
public class SearchUpshot {
	/**
	 * Masking a type with 0x17 leaves only the 0x10 bit for session types: 0x30 & 0x17 = 0x10 and
	 * 0x50 & 0x17 = 0x10, while TYPE_CONTACT 0x02 stays 0x02.
	 */
	public static final int MASK = 0x17;
	public static final int MASK_TYPE_SESSION = 0x10;

	public static final int TYPE_HEAD = 0x01;
	public static final int TYPE_CONTACT = 0x02;
	public static final int TYPE_TEAM = 0x04;
	public static final int TYPE_SESSION_TEAM = 0x30;
	public static final int TYPE_SESSION_CONTACT = 0x50;

	// 默认用于映射图片
	private String upshotId = "";
	// 用于显示用户名
	private String upshotTitle;
	// 用于显示映射到了什么地方上
	private String upshotStr;
	/**
	 * Stays -1 in every constructor except the first, which takes a score.
	 */
	private float matchValue = -1;
	private int upshotType;
	
	// 用以加载头像
	private String avatarId;
	
	public SearchUpshot(float matchValue, String id, String upshotStr,  
			String upshotTitle, String avatarID, int type) {
		super();
		this.upshotType = type;
		this.matchValue = matchValue;
		this.avatarId = avatarID;
		this.upshotId = id;
		this.upshotStr = upshotStr;
		this.upshotTitle = upshotTitle;
	}
	
	/**
	 * Header row: only type and title are set, so the id stays "" and the other strings stay null.
	 */
	public SearchUpshot(int upshotType, String head) {
		super();
		this.upshotType = upshotType;
		this.upshotTitle = head;
	}

	public SearchUpshot(String id, String upshotTitle,
		String upshotStr, int type) {
		super();
		this.upshotType = type;
		this.upshotStr = upshotStr;
		this.upshotId = id;
		this.upshotTitle = upshotTitle;
	}

	public SearchUpshot(String id, String upshotTitle,
			String upshotStr, String avatarID, int type) {
		super();
		this.upshotType = type;
		this.avatarId = avatarID;
		this.upshotStr = upshotStr;
		this.upshotId = id;
		this.upshotTitle = upshotTitle;
	}
	
	
	public String getAvatarId() {
		return avatarId;
	}



	public float getMatchValue() {
		return matchValue;
	}



	public String getUpshotId() {
		return upshotId;
	}

	public String getUpshotStr() {
		return upshotStr;
	}

	public String getUpshotTitle() {
		return upshotTitle;
	}

	public int getUpshotType() {
		return upshotType;
	}

}
