/*
 * Lifecycle contract for controllers, which are torn down through destroy.
 */
package com.iflytek.im.core.api;

public interface IController {

    void destroy();
}
