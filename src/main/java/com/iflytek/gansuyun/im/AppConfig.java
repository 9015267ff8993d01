/*
 * Static accessors over the global SharedPreferences from Preferences: saved credentials, per-user
 * tokens, a first-login flag, the XMPP host and port, and the file download address. Each getter
 * returns the stored value if there is one, and otherwise a default from the HostConfigs entry
 * chosen by mode. Setters write with commit(), which saves synchronously; its boolean result is
 * not checked.
 */
package com.iflytek.gansuyun.im;

import com.iflytek.im.core.util.Preferences;

/**
 * Application basic setting
 */
public class AppConfig {

	private final static String IS_FIRST_LOGIN = "is_first_login";

	/**
	 * Keys under which recordInfo and setPassword store the user name and password; getUserName
	 * and getPassword return "" when nothing is stored.
	 */
	private final static String USERNAME = "a";
	private final static String PASSWORD = "z";
	private final static String HOST_PREFS = "xmpp_host";
	private final static String PORT_PREFS = "xmpp_port";
	private final static String FILE_ADDRESS = "file_download_host_port";

	// index of the active entry in HostConfigs
	private static int mode = 2;

	/**
	 * Built-in defaults. Only the entry at index mode (2, the third) is read, and only when
	 * preferences lack the matching key.
	 */
	private static Config[] HostConfigs = new Config[] {new Config("172.16.20.65", 5222, "172.31.7.34"),
														new Config("172.31.7.34", 5222, "172.31.7.34"),
													    new Config("files.example", 20, "files.example:21")};

	/**
	 * One set of defaults: XMPP host, XMPP port and download address.
	 */
	private static class Config {
		String XmppHost;
		String DownloadAddr;
		int XmppPort;

		public Config(String hostname, int port, String fileAddress) {
			this.XmppHost = hostname;
			this.XmppPort = port;
			this.DownloadAddr = fileAddress;
		}
	}

	public static String getDownloadAddr() {

		// A value saved by setDownloadAddr always takes precedence over the HostConfigs default.
		return Preferences.getInstance().getGlobalPreferences().getString(FILE_ADDRESS, HostConfigs[mode].DownloadAddr);

	}

	public static void setDownloadAddr(String downloadAddr) {
		Preferences.getInstance().getGlobalPreferences().edit().putString(FILE_ADDRESS, downloadAddr).commit();
	}

	public static String getUserName() {
		return Preferences.getInstance().getGlobalPreferences()
				.getString(USERNAME, "");
	}

	public static void recordInfo(String username, String password) {
		Preferences.getInstance().getGlobalPreferences().edit()
				.putString(USERNAME, username).putString(PASSWORD, password)
				.commit();
	}

	/**
	 * The user name itself is the preference key, so tokens share the key space with the fixed
	 * keys above; getToken returns "" if none is stored.
	 */
	public static void userName2Token(String userName, String token) {
		Preferences.getInstance().getGlobalPreferences().edit()
				.putString(userName, token).commit();
	}

	public static String getToken(String userName) {
		return Preferences.getInstance().getGlobalPreferences()
				.getString(userName, "");
	}

	public static String getPassword() {
		return Preferences.getInstance().getGlobalPreferences()
				.getString(PASSWORD, "");
	}

	public static void setPassword(String password) {
		Preferences.getInstance().getGlobalPreferences().edit()
				.putString(PASSWORD, password).commit();
	}

	/**
	 * Returns true until doneFirstLogin has stored false.
	 */
	public static boolean isFirstLogin() {
		return Preferences.getInstance().getGlobalPreferences()
				.getBoolean(IS_FIRST_LOGIN, true);
	}

	public static void doneFirstLogin() {
		Preferences.getInstance().getGlobalPreferences().edit()
				.putBoolean(IS_FIRST_LOGIN, false).commit();
	}

	/**
	 * XMPP Host
	 */
	public static String getXMPPHost() {
			return Preferences.getInstance().getGlobalPreferences()
							.getString(HOST_PREFS, HostConfigs[mode].XmppHost);
	}

	public static void setXMPPHost(String host) {
		Preferences.getInstance().getGlobalPreferences().edit()
				.putString(HOST_PREFS, host).commit();
	}

	/**
	 * XMPP Port
	 */
	public static int getXMPPPort() {

		// Read with getInt, so setXMPPPort must be the one storing this key.
		return Preferences.getInstance().getGlobalPreferences()
						.getInt(PORT_PREFS, HostConfigs[mode].XmppPort);
	}

	public static String getResource() {
		return "Android";
	}

	public static void setXMPPPort(int port) {
		Preferences.getInstance().getGlobalPreferences().edit()
				.putInt(PORT_PREFS, port).commit();
	}

	/**
	 * XMPP Service Name
	 */
	public static String getServiceName() {
		return "xmpp.example";
	}

}
