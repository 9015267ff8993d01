/*
 * Plain holder for one application's data: identifiers, display name, download and icon addresses,
 * two component strings and a version pair. Each field is set and read on its own with no checks,
 * so a field stays null (versionCode stays 0) until its setter is called.
 */
package com.iflytek.gansuyun.models;

public class AppInfoModel {
    private String appID;
    private String appName;
    private String downloadURL;
    private String iconURL;
    private String compPKG;
    private String compCLS;
    private String versionName;
    /**
     * Numeric version kept alongside the text versionName; the two are stored separately and
     * nothing here keeps them consistent.
     */
    private int versionCode;

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getCompPKG() {
        return compPKG;
    }

    public void setCompPKG(String compPKG) {
        this.compPKG = compPKG;
    }

    public String getCompCLS() {
        return compCLS;
    }

    public void setCompCLS(String compCLS) {
        this.compCLS = compCLS;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getIconURL() {
        return iconURL;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    public String getVersionName() {
        return versionName;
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
}
