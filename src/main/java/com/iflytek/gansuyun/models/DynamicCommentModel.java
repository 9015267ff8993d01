/*
 * Holds one comment's ids, text, author name and avatar as plain strings. The creation time is the
 * exception: its setter takes epoch seconds and stores a ready-made relative label, so getCtime
 * never returns the raw number.
 */
package com.iflytek.gansuyun.models;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DynamicCommentModel {

	private String comment_id, row_id, uid, content, to_comment_id, ctime,
			uname, avatar_middle;
	/**
	 * Shared by all instances; used only for times older than a week.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd");

	public String getComment_id() {
		return comment_id;
	}

	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}

	public String getRow_id() {
		return row_id;
	}

	public void setRow_id(String row_id) {
		this.row_id = row_id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTo_comment_id() {
		return to_comment_id;
	}

	public void setTo_comment_id(String to_comment_id) {
		this.to_comment_id = to_comment_id;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(long ctime) {
		long current = System.currentTimeMillis() / 1000;
		// Integer division truncates: a ctime 7,200 seconds ago gives min 120, which lands in the
		// hours branch as 2 hours ago; a time in the future gives a negative min and takes the
		// first, just-now branch.
		long min = (current - ctime) / 60;
		if (min <= 1) {
			this.ctime = "刚刚";
		} else if (min <= 60) {
			this.ctime = min + "分钟前";
		} else if (min <= 1440) {
			this.ctime = min / 60 + "小时前";
		} else if (min <= 10080) {
			this.ctime = min / 60 / 24 + "天前";
		} else {
			this.ctime = sdf.format(new Date(ctime * 1000));
		}
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getAvatar_middle() {
		return avatar_middle;
	}

	public void setAvatar_middle(String avatar_middle) {
		this.avatar_middle = avatar_middle;
	}

}
