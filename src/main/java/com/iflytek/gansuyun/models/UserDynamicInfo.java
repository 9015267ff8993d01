/*
 * Holds one feed entry as received, with almost every field a raw string. It also carries the
 * entry's attachments, a digg list, its comments and a commentShow flag. Counts such as
 * comment_count stay text, since nothing here parses them, and many fields have setters only. The
 * one computed value is publish_time, which its setter turns from epoch seconds into display text.
 */
package com.iflytek.gansuyun.models;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 一条动态：getFeedList 的一项（JsonUtil.getDynamicInfo 填充）
 */
public class UserDynamicInfo {
	private String feed_id;
	private String uid;
	private String type;
	private String app;
	private String from;
	/**
	 * Counts are stored as the strings given. comment_count and repost_count can be set but not
	 * read here; only comment_all_count has a getter.
	 */
	private String comment_count;
	private String repost_count;
	private String comment_all_count;
	private String digg_count;
	private String is_repost;
	private String gid;
	private String client_ip;
	private String feed_content;
	private String description;
	private String other;
	private String ctime;
	private String uname;
	private String user_group;
	private String avatar_big;
	private String avatar_middle;
	private String avatar_small;
	private String record_id;
	private String has_attach;
	private String feedType;
	private String api_source;
	/**
	 * Holds formatted text rather than a timestamp once setPublish_time has run, and stays null
	 * before that.
	 */
	private String publish_time;
	/**
	 * Unlike the two lists below, attach starts null and stays null until setAttach is called, so
	 * readers must check it.
	 */
	private ArrayList<UserDynamicAttach> attach;
	private ArrayList<String> diggList = new ArrayList<String>();
	/**
	 * Created empty with the object and has no setter, so comments are added by changing the list
	 * that getCommentModelList returns.
	 */
	private List<DynamicCommentModel> commentModelList = new ArrayList<DynamicCommentModel>();
	private boolean commentShow;

	public String getFeed_id() {
		return feed_id;
	}

	public void setFeed_id(String feed_id) {
		this.feed_id = feed_id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getApp() {
		return app;
	}

	public void setApp(String app) {
		this.app = app;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}

	public void setRepost_count(String repost_count) {
		this.repost_count = repost_count;
	}

	public String getComment_all_count() {
		return comment_all_count;
	}

	public void setComment_all_count(String comment_all_count) {
		this.comment_all_count = comment_all_count;
	}

	public void setDigg_count(String digg_count) {
		this.digg_count = digg_count;
	}

	public void setIs_repost(String is_repost) {
		this.is_repost = is_repost;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public void setClient_ip(String client_ip) {
		this.client_ip = client_ip;
	}

	public String getFeed_content() {
		return feed_content;
	}

	public void setFeed_content(String feed_content) {
		this.feed_content = feed_content;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setOther(String other) {
		this.other = other;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public void setUser_group(String user_group) {
		this.user_group = user_group;
	}

	public void setAvatar_big(String avatar_big) {
		this.avatar_big = avatar_big;
	}

	public String getAvatar_middle() {
		return avatar_middle;
	}

	public void setAvatar_middle(String avatar_middle) {
		this.avatar_middle = avatar_middle;
	}

	public String getAvatar_small() {
		return avatar_small;
	}

	public void setAvatar_small(String avatar_small) {
		this.avatar_small = avatar_small;
	}

	public void setRecord_id(String record_id) {
		this.record_id = record_id;
	}

	public String getHas_attach() {
		return has_attach;
	}

	public void setHas_attach(String has_attach) {
		this.has_attach = has_attach;
	}

	public void setFeedType(String feedType) {
		this.feedType = feedType;
	}

	public void setApi_source(String api_source) {
		this.api_source = api_source;
	}

	public String getPublish_time() {
		return publish_time;
	}

	/** 发布时间（秒），保存为 yyyy-MM-dd HH:mm 的显示文字 */
	public void setPublish_time(long publish_time) {
		// The seconds are multiplied by 1000 in long arithmetic, so large values do not overflow,
		// and the result is formatted in the device's default time zone. For example, 0 prints as
		// 1970-01-01 00:00 in UTC and shifted in other zones. A new SimpleDateFormat is made on
		// each call, so no formatter instance is shared.
		this.publish_time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(publish_time * 1000));
	}

	public ArrayList<UserDynamicAttach> getAttach() {
		return attach;
	}

	public void setAttach(ArrayList<UserDynamicAttach> attach) {
		this.attach = attach;
	}

	public ArrayList<String> getDiggList() {
		return diggList;
	}

	public void setDiggList(ArrayList<String> diggList) {
		// Replaces the list outright, so a list a caller obtained earlier no longer belongs to
		// this object.
		this.diggList = diggList;
	}

	public List<DynamicCommentModel> getCommentModelList() {
		return commentModelList;
	}

	public boolean isCommentShow() {
		return commentShow;
	}

	public void setCommentShow(boolean commentShow) {
		this.commentShow = commentShow;
	}
}
