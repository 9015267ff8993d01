/*
 * Stores per-user settings as entries in the user preference store returned by
 * Preferences.getInstance().getUserPreference(). Each setter writes one key and commits at once,
 * and each getter reads that key back with a fixed default when it was never written. Reminder
 * flags and group do-not-disturb flags are booleans, while friend-request level, global
 * do-not-disturb and the file-sending restriction are ints where 1 means on. The class keeps no
 * state of its own, so every value lives only in that store.
 */
package com.iflytek.im.config;

import com.iflytek.im.core.util.Preferences;

/**
 * Application专门使用的配置类加入
 */
public class UserConfig {

	// 配置键
	public static final String REMIND_FRIEND = "remind_friend";
	/**
	 * These public keys are the values callers pass to setRemind and getRemind; ContactManager
	 * uses REMIND_CONTACT.
	 */
	public static final String REMIND_SESSION = "remind_session";
	public static final String REMIND_CONTACT = "remind_contact";
	public static final String REMIND_SETTING = "remind_setting";
	
	private static final String ACCEPT_ASK = "accept_ask";
	private static final String SEND_FILE_IN_WIFI = "send_file_in_wifi";
	private static final String GLOBAL_MESSAGE_FREE = "global_message_free";
	private static final String MY_INFO_UPDATE_TIME = "my_info_update_time";

	/**
	 * 设置下面的值设置点提醒
	 * @param remind 提醒key
	 * @param open 显示或隐藏 方式
	 */
	public static void setRemind(String remind, boolean open){
		// commit() writes the change synchronously before returning, so a getRemind call made
		// right after sees the new value.
		Preferences.getInstance().getUserPreference().edit().putBoolean(remind, open).commit();
	}
	
	/**
	 * 获得下面的提醒
	 * @param remind 提醒key
	 * @return open 是否显示
	 */
	public static boolean getRemind(String remind){
		// An unset key reads as false.
		return Preferences.getInstance().getUserPreference().getBoolean(remind, false);
	}

	/**
	 * 返回好友请求级别
	 */
	public static int getAcceptAsk(){
		return Preferences.getInstance().getUserPreference().getInt(ACCEPT_ASK, 0);
	}

	/**
	 * 设置好友请求级别
	 */
	public static void setAcceptAsk(int acceptAskValue){
		Preferences.getInstance().getUserPreference().edit().putInt(ACCEPT_ASK, acceptAskValue).commit();
	}

	/**
	 * 返回是否开启全局消息免打扰
	 */
	public static boolean isGlobalMessageFree() {
		// Only a stored 1 counts as on, so 0, 2 or an unset key all read as off.
		return Preferences.getInstance().getUserPreference().getInt(GLOBAL_MESSAGE_FREE, 0) == 1;
	}

	/**
	 * 不开启为 0 ，开启则为 1
	 */
	public static void setGlobalMessageFree(int messageFreeValue){
		Preferences.getInstance().getUserPreference().edit().putInt(GLOBAL_MESSAGE_FREE, messageFreeValue).commit();
	}

	/**
	 * 读取是否开启某群免打扰
	 */
	public static boolean getGroupMessageFree(String teamId){
		// The team id itself is the key, in the same store as the reminder and setting keys above.
		return Preferences.getInstance().getUserPreference().getBoolean(teamId, false);
	}

	/**
	 * 设置群的免打扰
	 */
	public static void setGroupMessageFree(String teamId, boolean isMessageFree){
		Preferences.getInstance().getUserPreference().edit().putBoolean(teamId, isMessageFree).commit();
	}

	/**
	 * 返回是否禁止在流量环境下发送文件
	 */
	public static boolean isFileForbidInGPRS(){
		// Despite the key name, the stored int means "forbid sending files on mobile data": 1
		// forbids, and 0 or unset allows.
		return Preferences.getInstance().getUserPreference().getInt(SEND_FILE_IN_WIFI, 0) == 1;
	}

	/**
	 * 是否禁止在流量环境下发送文件 1：禁止，0 ：不禁止
	 */
	public static void setFileForbidInGPRS(int value){
		Preferences.getInstance().getUserPreference().edit().putInt(SEND_FILE_IN_WIFI, value).commit();
	}

	/**
	 * 用户自己信息更新时间
     */
	public static long getMyInfoUpdateTime(){
		// Returns 0 until setMyInfoUpdateTime has been called.
		return Preferences.getInstance().getUserPreference().getLong(MY_INFO_UPDATE_TIME, 0);
	}

	/**
	 * 设置用户自己信息更新时间
	 */
	public static void setMyInfoUpdateTime(long value){
		Preferences.getInstance().getUserPreference().edit().putLong(MY_INFO_UPDATE_TIME, value).commit();
	}
}
