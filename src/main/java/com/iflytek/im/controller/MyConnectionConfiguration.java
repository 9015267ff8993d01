/*
 * Holds the login and server settings passed to the connection layer through IConnectionConfig.
 * The constructor escapes the user name once; the class has no setters, and every getter returns
 * the stored value as is.
 */
package com.iflytek.im.controller;

import com.iflytek.im.core.api.IConnectionConfig;
import com.iflytek.im.utils.MyXMPPStringUtils;

/**
 * 连接信息配置类
 */
public class MyConnectionConfiguration implements IConnectionConfig {

    /**
     * Holds the escaped form of the user name given to the constructor, not the raw name.
     */
    private String mUserName;    // 用户名 - 自动转码
    private String mPassword;    // 密码
    private String mXMPPHost;    // 服务器地址
    private int    mXMPPPort;    // 端口
    private String mServiceName; // 服务类型
    private String mResource;    // 资源
    /**
     * Address for file transfer; unlike the other fields it is passed in as address and read
     * through getFileAddress.
     */
    private String mFileAddress;

    /**
     * 构造函数
     * @param userName 用户名
     * @param password 密码
     * @param XMPPHost 服务器地址
     * @param XMPPPort 端口
     * @param serviceName 服务类型
     * @param resource 资源标识
     * @param address 文件地址
     */
    public MyConnectionConfiguration(String userName, String password, String XMPPHost, int XMPPPort, String serviceName, String resource, String address) {
        // Callers pass the raw user name, and getUserName returns the escaped result produced
        // here.
        this.mUserName = MyXMPPStringUtils.escapeJid(userName);
        this.mPassword = password;
        this.mXMPPHost = XMPPHost;
        this.mXMPPPort = XMPPPort;
        this.mServiceName = serviceName;
        this.mResource = resource;
        this.mFileAddress = address;
    }

    public String getFileAddress() {
        return mFileAddress;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getXMPPHost() {
        return mXMPPHost;
    }

    public int getXMPPPort() {
        return mXMPPPort;
    }

    public String getServiceName() {
        return mServiceName;
    }

    public String getResource() {
        return mResource;
    }

    @Override
    public String toString() {
        // Lists every field, including mPassword as stored and the escaped user name.
        return "MyConnectionConfiguration{" +
                "mUserName='" + mUserName + '\'' +
                ", mPassword='" + mPassword + '\'' +
                ", mXMPPHost='" + mXMPPHost + '\'' +
                ", mXMPPPort=" + mXMPPPort +
                ", mServiceName='" + mServiceName + '\'' +
                ", mResource='" + mResource + '\'' +
                ", mFileAddress='" + mFileAddress + '\'' +
                '}';
    }
}
