/*
 * Describes one shared net drive entry: a manager flag, two ids, a name and a creation time,
 * filled either through the five-argument constructor or through setters.
 */
package com.iflytek.gansuyun.models;

public class ShareNetPanMode {

	private boolean isSchoolManager;
	private String pid;
	private String crtId;
	private String panName;
	private long crtTime;

	public boolean isSchoolManager() {
		return isSchoolManager;
	}

	public void setSchoolManager(boolean isSchoolManager) {
		this.isSchoolManager = isSchoolManager;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getCrtId() {
		return crtId;
	}

	public void setCrtId(String crtId) {
		this.crtId = crtId;
	}

	public String getPanName() {
		return panName;
	}

	/**
	 * Writes panName, the same field setPanName writes, so either call replaces the name.
	 */
	public void setUnitName(String panName) {
		this.panName = panName;
	}

	public ShareNetPanMode(boolean isSchoolManager, String pid, String crtId,
			String panName, long crtTime) {
		super();
		this.isSchoolManager = isSchoolManager;
		this.pid = pid;
		this.crtId = crtId;
		this.panName = panName;
		this.crtTime = crtTime;
	}

	/**
	 * Leaves every field at its default: false, null strings and a time of 0.
	 */
	public ShareNetPanMode() {
		super();
	}

	public long getCrtTime() {
		return crtTime;
	}

	public void setCrtTime(long crtTime) {
		this.crtTime = crtTime;
	}

	public void setPanName(String panName) {
		this.panName = panName;
	}

}
