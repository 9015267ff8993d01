/*
 * Holds a request's key, the lock that RequestTask must acquire before running it, and the
 * runnable doing the work.
 */
package com.iflytek.im.taskLoader;

import java.util.concurrent.locks.ReentrantLock;

public class RequestInfo {
    String requestKey = null;
    ReentrantLock requestLocker = null;
    Runnable actualWorker = null;

    public RequestInfo(String key, ReentrantLock locker, Runnable runnable) {
        requestKey = key;
        requestLocker = locker;
        actualWorker = runnable;
    }
}
