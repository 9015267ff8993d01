/*
 * Lets a submitted Runnable supply the request key that UnicExecutorPool uses for it.
 */
package com.iflytek.im.taskLoader;

/**
 * 提供给调用方继承的接口，实现该接口的方法中，可以自行定义关键字
 */
public interface KeyGenerator {
    public String genKey();
}
