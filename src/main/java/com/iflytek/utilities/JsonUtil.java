/*
 * Turns JSON response strings from the server into model objects: a login result, a user profile,
 * space counters, a following list, and pages of feed items whose nested forwarded items are
 * folded into one entry. The public methods are static and independent and share no state. Parsing
 * failures are printed and reported as null, except for the following list, which comes back
 * empty. Missing keys mostly fall back to the opt* defaults of org.json, so absent text fields
 * become empty strings and absent numbers become zero.
 */
package com.iflytek.utilities;

import android.util.Log;

import com.iflytek.gansuyun.models.AvatarInfo;
import com.iflytek.gansuyun.models.LoginInfo;
import com.iflytek.gansuyun.models.UserDynamicAttach;
import com.iflytek.gansuyun.models.UserDynamicInfo;
import com.iflytek.gansuyun.models.UserFollowingInfo;
import com.iflytek.gansuyun.models.UserInfo;
import com.iflytek.gansuyun.models.UserSpaceInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析json数据
 *
 */
public class JsonUtil {

	/**
	 * Reads the status field: 1 returns the data string, 0 returns an empty string, and any other
	 * status returns null. A missing or non-integer status makes getInt throw, so that case also
	 * yields null, as does unparseable input.
	 */
	public static String converUname(String uid_result) {
		try {
			JSONObject jsonobj = new JSONObject(uid_result);
			int status = jsonobj.getInt("status");
			if(status==1)
				return jsonobj.getString("data");
			else if(status==0)
				return "";
			return null;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 解析登录信息
	 * 
	 * @param string
	 * @return
	 */
	public static LoginInfo login(String string) {
		// Fields are read with opt* defaults, so a missing status becomes 0 and a missing msg or
		// data becomes an empty string; input that is not a JSON object makes the method return
		// null.
		LoginInfo info = new LoginInfo();
		try {
			JSONObject obj = new JSONObject(string);
			info.setStatus(obj.optInt("status"));
			info.setMsg(obj.optString("msg"));
			info.setData(obj.optString("data"));
		} catch (JSONException e) {
			e.printStackTrace();
			info=null;
		}
		return info;
	}

	/**
	 * 解析个人信息
	 * 
	 * @param string
	 * @return
	 */
	public static UserInfo getUserInfo(String string) {
		UserInfo userinfo = new UserInfo();
		try {
			JSONObject user = new JSONObject(string); // 整个json对象
			// 如果是教育管理者登录时返回null
			userinfo.setRole(user.optString("role"));
			if (user.optString("role").equals("教育管理者用户")) {
				userinfo = null;
			} else {
				// Every field is copied as text with optString, so numeric values arrive in their
				// string form and missing keys arrive as empty strings.
				userinfo.setUid(user.optString("uid"));
				userinfo.setLogin(user.optString("login"));
				userinfo.setLogin_salt(user.optString("login_salt"));
				userinfo.setUname(user.optString("uname"));
				userinfo.setEmail(user.optString("email"));
				userinfo.setSex(user.optString("sex"));
				userinfo.setLocation(user.optString("location"));
				userinfo.setSchool_id(user.optString("school_id"));
				userinfo.setSchool(user.optString("school"));
				userinfo.setIs_audit(user.optString("is_audit"));
				userinfo.setIs_active(user.optString("is_active"));
				userinfo.setIs_init(user.optString("is_init"));
				userinfo.setCtime(user.optString("ctime"));
				userinfo.setIdentity(user.optString("identity"));
				userinfo.setDomain(user.optString("domain"));
				userinfo.setProvince(user.optString("province"));
				userinfo.setCity(user.optString("city"));
				userinfo.setArea(user.optString("area"));
				userinfo.setReg_ip(user.optString("reg_ip"));
				userinfo.setLang(user.optString("lang"));
				userinfo.setTimezone(user.optString("timezone"));
				userinfo.setIs_del(user.optString("is_del"));
				userinfo.setFirst_letter(user.optString("first_letter"));
				userinfo.setIntro(user.optString("intro"));
				userinfo.setLast_login_time(user.optString("last_login_time"));
				userinfo.setLast_feed_id(user.optString("last_feed_id"));
				userinfo.setLast_post_time(user.optString("last_post_time"));
				userinfo.setSearch_key(user.optString("search_key"));
				userinfo.setCyuid(user.optString("cyuid"));
				userinfo.setUpdatetime(user.optString("updatetime"));
				userinfo.setGrade(user.optString("grade"));
				userinfo.setSubject(user.optString("subject"));
				userinfo.setTop_level(user.optString("top_level"));
				userinfo.setSpace_name(user.optString("space_name"));
				userinfo.setAvatar_original(user.optString("avatar_original"));
				userinfo.setAvatar_big(user.optString("avatar_big"));
				userinfo.setAvatar_middle(user.optString("avatar_middle"));
				userinfo.setAvatar_small(user.optString("avatar_small"));
				userinfo.setAvatar_tiny(user.optString("avatar_tiny"));
				userinfo.setAvatar_url(user.optString("avatar_url"));
				userinfo.setSpace_url(user.optString("space_url"));
				userinfo.setSpace_link(user.optString("space_link"));
				userinfo.setSpace_link_no(user.optString("space_link_no"));
				// The position and job title come from cyuser.userExt1 and stay empty when it is
				// absent. optString turns a JSON null into the text "null", which the checks below
				// map to an empty string.
				JSONObject cyuser = user.optJSONObject("cyuser");
				JSONObject ext = cyuser == null ? null : cyuser.optJSONObject("userExt1");
				String position = ext == null ? "" : ext.optString("position");
				if("null".equals(position)){
					position = "";
				}
				userinfo.setUser_position(position);
				String jobtitle = ext == null ? "" : ext.optString("job_title");
				if("null".equals(jobtitle)){
					jobtitle = "";
				}
				userinfo.setUser_title(jobtitle);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			userinfo = null;
		}
		return userinfo;
	}

	/**
	 * 解析个人空间动态信息
	 * 
	 * @param string
	 * @return
	 */
	public static ArrayList<UserDynamicInfo> getDynamicInfo(String string,
			ArrayList<UserDynamicInfo> spaceinfo) {
		// Builds one UserDynamicInfo per element of data, in array order. When the caller passes a
		// list, the returned list stays empty and the items are found in the caller's list. A
		// statusCode other than 1, or input that fails to parse, returns null.
		try {
			ArrayList<UserDynamicInfo> spacelist = new ArrayList<UserDynamicInfo>();
			// Strips leading U+FEFF byte-order marks, which would otherwise make the JSONObject
			// constructor reject the first character.
			while (string.startsWith("\ufeff")) {
				string = string.substring(1);
			}
			JSONObject user = new JSONObject(string);
			if (user.optInt("statusCode") == 1) {
				JSONArray dynamic = user.optJSONArray("data");
				for (int i = 0; i < dynamic.length(); i++) {
					JSONObject obj = dynamic.optJSONObject(i);
					UserDynamicInfo userDynamic = new UserDynamicInfo();
					userDynamic.setFeed_id(obj.optString("feed_id"));
					userDynamic.setUid(obj.optString("uid"));
					userDynamic.setType(obj.optString("type"));
					userDynamic.setApp(obj.optString("app"));
					// publish_time is the one field read as a long, and a missing or non-numeric
					// value gives 0.
					userDynamic.setPublish_time(obj.optLong("publish_time"));
					userDynamic.setFrom(obj.optString("from"));
					userDynamic.setComment_count(obj.optString("comment_count"));
					userDynamic.setRepost_count(obj.optString("repost_count"));
					userDynamic.setComment_all_count(obj
							.optString("comment_all_count"));
					userDynamic.setDigg_count(obj.optString("digg_count"));
					userDynamic.setIs_repost(obj.optString("is_repost"));
					userDynamic.setGid(obj.optString("gid"));
					userDynamic.setClient_ip(obj.optString("client_ip"));
					userDynamic.setFeed_content(obj.optString("feed_content"));
					userDynamic.setDescription(obj.optString("description"));
					userDynamic.setOther(obj.optString("other"));
					userDynamic.setCtime(obj.optString("ctime"));
					userDynamic.setUname(obj.optString("uname"));
					userDynamic.setUser_group(obj.optString("user_group"));
					userDynamic.setAvatar_big(obj.optString("avatar_big"));
					userDynamic.setAvatar_middle(obj.optString("avatar_middle"));
					userDynamic.setAvatar_small(obj.optString("avatar_small"));
					userDynamic.setRecord_id(obj.optString("record_id"));
					userDynamic.setHas_attach(obj.optString("has_attach"));
					// 如果动态中有附件
					if (obj.optInt("has_attach") > 0) {
						// 如果 为微博、圈子或博客
						if (obj.has("attach")) {
							JSONArray attach = obj.optJSONArray("attach");
							ArrayList<UserDynamicAttach> userAttachs = new ArrayList<UserDynamicAttach>();
							for (int j = 0; j < attach.length(); j++) {
								JSONObject attachObj = attach.optJSONObject(j);
								UserDynamicAttach userAttach = new UserDynamicAttach();
								userAttach
										.setAttach_id(attachObj
												.optString("attach_id"));
								userAttach.setAttach_name(attachObj
										.optString("attach_name"));
								userAttach.setAttach_url(attachObj
										.optString("attach_url"));
								userAttach.setExtension(attachObj
										.optString("extension"));
								userAttach.setSize(attachObj.optString("size"));
								userAttachs.add(userAttach);
							}
							userDynamic.setAttach(userAttachs);
						}
					}
					userDynamic.setFeedType(obj.optString("feedType"));
					// 点赞用户列表
					if (obj.has("diggUsers")) {
						JSONArray diggusers = obj.optJSONArray("diggUsers");
						ArrayList<String> list = new ArrayList<String>();
						// Each digg entry contributes only its uname, kept in array order.
						for (int k = 0; k < diggusers.length(); k++) {
							list.add(diggusers.optJSONObject(k).optString(
									"uname"));
						}
						userDynamic.setDiggList(list);
					}

					// 动态附加内容
					userDynamic.setApi_source(obj.optString("api_source"));
					if (obj.optJSONObject("api_source") != null) {
						parseApiSource(obj.optJSONObject("api_source"),
								userDynamic);
					}

					// 传入了列表时追加到该列表, 否则追加到返回的列表
					if (spaceinfo != null) {
						spaceinfo.add(userDynamic);
					} else {
						spacelist.add(userDynamic);
					}
				}
				return spacelist;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static void parseApiSource(JSONObject obj,
			UserDynamicInfo userDynamic) throws JSONException {
		userDynamic.setFeed_content(userDynamic.getFeed_content()
				+ "<font color= 'blue'>//@"
				+ obj.optString("uname")
				+ " </font>"
				+ obj.optString("feed_content"));
		if (obj.has("api_source")) {
			parseApiSource(obj.optJSONObject("api_source"), userDynamic);
		} else {
			// 如果动态中有附件
			if (obj.has("has_attach") && obj.optInt("has_attach") > 0
					&& obj.optJSONArray("attach") != null) {
				// 如果 为微博、圈子或博客
				JSONArray attach = obj.optJSONArray("attach");
				ArrayList<UserDynamicAttach> userAttachs = new ArrayList<UserDynamicAttach>();
				for (int j = 0; j < attach.length(); j++) {
					JSONObject attachObj = attach.optJSONObject(j);
					UserDynamicAttach userAttach = new UserDynamicAttach();
					userAttach.setAttach_id(attachObj
							.optString("attach_id"));
					userAttach.setAttach_name(attachObj
							.optString("attach_name"));
					userAttach.setAttach_url(attachObj
							.optString("attach_url"));
					userAttach
							.setExtension(attachObj.optString("extension"));
					userAttach.setSize(attachObj.optString("size"));
					userAttachs.add(userAttach);
				}
				userDynamic.setAttach(userAttachs);
				userDynamic.setHas_attach("1");
			}
		}
	}

	/**
	 * 解析个人空间信息
	 * 
	 * @param string
	 * @return
	 */
	public static UserSpaceInfo getUserSpaceinfo(String string) {
		// Strips leading byte-order marks before the response is logged and parsed.
		while (string.startsWith("\ufeff")) {
			string = string.substring(1);
		}
		Log.e("UserSpaceInfo", string);
		UserSpaceInfo userspace = new UserSpaceInfo();
		try {
			JSONObject obj = new JSONObject(string);
			// A statusCode of -1, sent as a number or as text, means there is no space data and
			// returns null; optString renders a numeric -1 as "-1".
			if (obj.has("statusCode") && "-1".equals(obj.optString("statusCode"))) {
				userspace = null;
			} else {
				// Each counter is stored as text. An absent or negative value becomes "0", and a
				// non-numeric one reads as 0 through optInt. Example: feed_count -3 is stored as
				// "0", and 12 as "12".
				if (obj.has("feed_count") && obj.optInt("feed_count") >= 0) {
					userspace.setFeed_count(String.valueOf(obj
							.optInt("feed_count")));
				} else {
					userspace.setFeed_count("0");
				}
				if (obj.has("follower_count")
						&& obj.optInt("follower_count") >= 0) {
					userspace.setFollower_count(String.valueOf(obj
							.optInt("follower_count")));

				} else {
					userspace.setFollower_count("0");
				}
				if (obj.has("following_count")
						&& obj.optInt("following_count") >= 0) {
					userspace.setFollowing_count(String.valueOf(obj
							.optInt("following_count")));
				} else {
					userspace.setFollowing_count("0");
				}
				// Once present, credit and the unread total accept any integer, negatives
				// included, unlike the counters above.
				if (obj.has("userCredit")) {
					userspace.setUserCredit(String.valueOf(obj
							.optInt("userCredit")));
				} else {
					userspace.setUserCredit("0");
				}
				if (obj.has("unread_information_total")) {
					userspace.setUnread_information_total(String.valueOf(obj
							.optInt("unread_information_total")));
				} else {
					userspace.setUnread_information_total("0");
				}
				// share has no presence check, so a missing value gives "0".
				userspace.setShare(String.valueOf(obj.optInt("share")));
				AvatarInfo info = new AvatarInfo();
				info.setAvatar_original(obj.optString("avatar_original"));
				info.setAvatar_big(obj.optString("avatar_big"));
				info.setAvatar_middle(obj.optString("avatar_middle"));
				info.setAvatar_small(obj.optString("avatar_small"));
				info.setAvatar_tiny(obj.optString("avatar_tiny"));
				userspace.setAvatar(info);
			}

			return userspace;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 获取用户好友
	 * 
	 * @param string
	 * @return
	 */
	public static ArrayList<UserFollowingInfo> getUserFollowInfo(String string) {
		// The list is always returned. It is empty when status is not true, when data is missing
		// or when parsing fails.
		ArrayList<UserFollowingInfo> infos = new ArrayList<UserFollowingInfo>();
		try {
			JSONObject obj = new JSONObject(string);
			// optString renders a boolean true as "true", so status may arrive either as a boolean
			// or as text.
			if ("true".equals(obj.optString("status"))) {
				JSONArray array = obj.optJSONArray("data");
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.optJSONObject(i);
						UserFollowingInfo followinginfo = new UserFollowingInfo();
						followinginfo.setUid(object.optString("uid"));
						followinginfo.setFid(object.optString("fid"));
						followinginfo.setUname(object.optString("uname"));
						// school is set only when the key is present, so otherwise the model keeps
						// its own default.
						if (object.has("school")) {
							followinginfo.setSchool(object.optString("school"));
						}
						// Follow state is read only when the entry carries a follow_state object.
						JSONObject state = object.optJSONObject("follow_state");
						if (state != null) {
							followinginfo.setFollowing(state.optInt("following"));
							followinginfo.setFollower(state.optInt("follower"));
						}
						followinginfo.setAvatar_middle(object
								.optString("avatar_middle"));
						infos.add(followinginfo);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return infos;
	}
}
