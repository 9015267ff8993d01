/*
 * Plain holder for update data, filled through setters. versionName and localVersionName can be
 * set but are not read back by this class.
 */
package com.iflytek.gansuyun.models;

/**
 * 版本更新信息：服务器上的版本、本地版本和下载进度
 */
public class UpdateModel {
	/** 已下载的字节数 */
	public int nowSize;
	/** 安装包的总字节数 */
	public int maxSize;

	private String url;
	/**
	 * mustUpdate keeps whatever int it is given; no value is checked here.
	 */
	private int mustUpdate;
	private String versionName;
	private int versionCode;
	/**
	 * The local code and name sit beside the server's versionCode and versionName in the same
	 * object, but nothing here compares them.
	 */
	private int localVersionCode;
	private String localVersionName;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getMustUpdate() {
		return mustUpdate;
	}

	public void setMustUpdate(int mustUpdate) {
		this.mustUpdate = mustUpdate;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public int getLocalVersionCode() {
		return localVersionCode;
	}

	public void setLocalVersionCode(int localVersionCode) {
		this.localVersionCode = localVersionCode;
	}

	public void setLocalVersionName(String localVersionName) {
		this.localVersionName = localVersionName;
	}
}
