/*
 * Lifecycle contract for managers, which free their resources through release.
 */
package com.iflytek.im.core.api;

public interface IManager {

    void release();
}
