/*
 * Reports transfer progress and completion as int status codes, and can be destroyed.
 */
package com.iflytek.im.core.api;

public interface ITransferNotifier {

    void notifyDoing(int status);

    void notifyFinished(int status);

    void destroy();
}
