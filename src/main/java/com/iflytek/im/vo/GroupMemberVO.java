/*
 * Parcelable group member identified by userName alone. getShowName picks the first non-empty
 * value among mark name, nick and name, and otherwise falls back to the localpart of userName.
 * equals and hashCode both use only userName, so members with different display data still match
 * in sets and lists. writeToParcel and CREATOR must keep the same field order.
 */
package com.iflytek.im.vo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.iflytek.im.core.util.IFlyXMPPStringUtils;

/**
 * 群成员
 */
public class GroupMemberVO implements Parcelable {

	private String userName;
	private String name;
	private String nick;
	private String markName;
	private String photo;
	/**
	 * Stays 0 when never set.
	 */
	private int lvl;

	public GroupMemberVO(String userName) {
		this.userName = userName;
	}

	public GroupMemberVO(String userName, String name) {
		this(userName);
		this.name = name;
	}

	public GroupMemberVO(String userName, String name, String photo) {
		this(userName, name);
		this.photo = photo;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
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

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public int getLvl() {
		return lvl;
	}

	public void setLvl(int lvl) {
		this.lvl = lvl;
	}

	public String getShowName() {
		// Empty strings are skipped like null, so a blank mark name falls through to the nick.
		if (!TextUtils.isEmpty(markName)) return markName;
		if (!TextUtils.isEmpty(nick)) return nick;
		if (!TextUtils.isEmpty(name)) return name;
		return IFlyXMPPStringUtils.parseLocalpart(userName);
	}

	@Override
	public boolean equals(Object o) {
		// TextUtils.equals treats two null userNames as equal.
		return o instanceof GroupMemberVO
				&& TextUtils.equals(userName, ((GroupMemberVO) o).userName);
	}

	@Override
	public int hashCode() {
		return userName == null ? 0 : userName.hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match createFromParcel: userName, name, nick, markName, photo, lvl.
		dest.writeString(userName);
		dest.writeString(name);
		dest.writeString(nick);
		dest.writeString(markName);
		dest.writeString(photo);
		dest.writeInt(lvl);
	}

	public static final Creator<GroupMemberVO> CREATOR = new Creator<GroupMemberVO>() {
		@Override
		public GroupMemberVO createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the first read is userName and the second
			// is name.
			GroupMemberVO vo = new GroupMemberVO(in.readString(), in.readString());
			vo.nick = in.readString();
			vo.markName = in.readString();
			vo.photo = in.readString();
			vo.lvl = in.readInt();
			return vo;
		}

		@Override
		public GroupMemberVO[] newArray(int size) {
			return new GroupMemberVO[size];
		}
	};
}
