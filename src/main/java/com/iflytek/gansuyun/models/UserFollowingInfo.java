/*
 * One entry of a following or follower list: ids, name, school, avatar and two counts, each with a
 * getter and a setter.
 */
package com.iflytek.gansuyun.models;

public class UserFollowingInfo {
	private String uid;
	private String fid;
	private String uname;
	private String school;
	/**
	 * following and follower are ints and read 0 when never set, while the string fields read
	 * null.
	 */
	private int following;
	private int follower;
	private String avatar_middle;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public int getFollowing() {
		return following;
	}

	public void setFollowing(int following) {
		this.following = following;
	}

	public int getFollower() {
		return follower;
	}

	public void setFollower(int follower) {
		this.follower = follower;
	}

	public String getAvatar_middle() {
		return avatar_middle;
	}

	public void setAvatar_middle(String avatar_middle) {
		this.avatar_middle = avatar_middle;
	}
}
