/*
 * Holds a user's space summary: an avatar object, a credit value and a set of counts and times
 * about visitors, followers, uploads, messages and posts. Every count is stored as a String, so
 * any arithmetic or comparison needs parsing by the caller, and an unset value reads as null
 * rather than 0. Getters and setters store and return values unchanged.
 */
package com.iflytek.gansuyun.models;

public class UserSpaceInfo {

	/**
	 * The only non-string member; getAvatar returns the same object that was set, so changes made
	 * to it are seen by every holder of this model.
	 */
	private AvatarInfo avatar;// 头像信息
	private String userCredit;// 用户积分
	private String share; // 可分享数量
	private String check_connum; // 未审核作品数量
	private String check_totalnum; // 审核通过数量
	private String visitor_count; // 访问数量
	private String perday_visitor_count; // 今日访问
	/**
	 * Held as text like the counts; nothing here parses it or compares it with other times.
	 */
	private String view_follower_time; // 查看关注的人发布的时间
	/**
	 * Field and accessor names keep this spelling, so renaming the field alone leaves
	 * getNew_folower_count and setNew_folower_count as the names callers use.
	 */
	private String new_folower_count; // 新增关注数量
	private String favorite_count; // 收藏数量
	private String follower_count; // 关注者数量
	private String upload_res_count; // 我的资源数量
	private String feed_count; // 我的动态数量
	private String following_count; // 我关注的人数量
	private String unread_information_total; // 未读消息
	private String weibo_count; // 发表信息数量
	private String upload_yunpan_count; // 云盘数量
	private String unread_atme; // 艾特我的消息
	private String article_count; // 文章数量

	public String getUserCredit() {
		return userCredit;
	}

	public void setUserCredit(String userCredit) {
		this.userCredit = userCredit;
	}

	public String getUnread_atme() {
		return unread_atme;
	}

	/**
	 * unread_atme and unread_information_total are separate fields; setting one leaves the other
	 * unchanged.
	 */
	public void setUnread_atme(String unread_atme) {
		this.unread_atme = unread_atme;
	}

	public String getArticle_count() {
		return article_count;
	}

	public void setArticle_count(String article_count) {
		this.article_count = article_count;
	}

	public String getCheck_connum() {
		return check_connum;
	}

	public void setCheck_connum(String check_connum) {
		this.check_connum = check_connum;
	}

	public String getCheck_totalnum() {
		return check_totalnum;
	}

	public void setCheck_totalnum(String check_totalnum) {
		this.check_totalnum = check_totalnum;
	}

	public String getFavorite_count() {
		return favorite_count;
	}

	public void setFavorite_count(String favorite_count) {
		this.favorite_count = favorite_count;
	}

	public String getFeed_count() {
		return feed_count;
	}

	public void setFeed_count(String feed_count) {
		this.feed_count = feed_count;
	}

	public String getFollower_count() {
		return follower_count;
	}

	public void setFollower_count(String follower_count) {
		this.follower_count = follower_count;
	}

	public String getFollowing_count() {
		return following_count;
	}

	public void setFollowing_count(String following_count) {
		this.following_count = following_count;
	}

	public String getNew_folower_count() {
		return new_folower_count;
	}

	public void setNew_folower_count(String new_folower_count) {
		this.new_folower_count = new_folower_count;
	}

	public String getPerday_visitor_count() {
		return perday_visitor_count;
	}

	/**
	 * Today's visitor count is held apart from visitor_count; neither setter adjusts the other.
	 */
	public void setPerday_visitor_count(String perday_visitor_count) {
		this.perday_visitor_count = perday_visitor_count;
	}

	public String getUpload_res_count() {
		return upload_res_count;
	}

	public void setUpload_res_count(String upload_res_count) {
		this.upload_res_count = upload_res_count;
	}

	public String getUpload_yunpan_count() {
		return upload_yunpan_count;
	}

	public void setUpload_yunpan_count(String upload_yunpan_count) {
		this.upload_yunpan_count = upload_yunpan_count;
	}

	public String getView_follower_time() {
		return view_follower_time;
	}

	public void setView_follower_time(String view_follower_time) {
		this.view_follower_time = view_follower_time;
	}

	public String getVisitor_count() {
		return visitor_count;
	}

	public void setVisitor_count(String visitor_count) {
		this.visitor_count = visitor_count;
	}

	public String getWeibo_count() {
		return weibo_count;
	}

	public void setWeibo_count(String weibo_count) {
		this.weibo_count = weibo_count;
	}

	public String getUnread_information_total() {
		return unread_information_total;
	}

	public void setUnread_information_total(String unread_information_total) {
		this.unread_information_total = unread_information_total;
	}

	public String getShare() {
		return share;
	}

	public void setShare(String share) {
		this.share = share;
	}

	public AvatarInfo getAvatar() {
		return avatar;
	}

	public void setAvatar(AvatarInfo avatar) {
		this.avatar = avatar;
	}

}
