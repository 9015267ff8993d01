/*
 * Runs a submitted worker under its key's lock, and skips the worker when the task is torn down or
 * the lock is already held.
 */
package com.iflytek.im.taskLoader;

import com.iflytek.im.core.UnicLog;

import java.util.concurrent.locks.ReentrantLock;

public class RequestTask implements Runnable {

    private ExecutorEngine engine;
    private RequestInfo requestInfo;
    /**
     * Checked once at the start of run, so it does not stop a worker that is already running.
     */
    private boolean gameover;

    public RequestTask(ExecutorEngine engine, RequestInfo info) {
        this.engine = engine;
        this.requestInfo = info;
        this.gameover = false;
    }

    // 标记任务结束，之后执行时不再运行实际任务
    public void tearDown() {
        gameover = true;
    }

    @Override
    public void run() {
        if (gameover) {
            UnicLog.cat(requestInfo.requestKey + " Game Over!");
            return;
        }
        ReentrantLock locker = requestInfo.requestLocker;
        UnicLog.cat("prepare-lock: " + requestInfo.requestKey);
        // tryLock does not wait; a held lock drops this submission instead of queueing it.
        if (locker.tryLock()) {
            try {
                requestInfo.actualWorker.run();
            } finally {
                // Runs even if the worker throws, and unlocks before the engine removes the key's
                // lock.
                locker.unlock();
                engine.removeLocker(requestInfo.requestKey);
                UnicLog.cat("unlock: " + requestInfo.requestKey);
            }
        } else {
            UnicLog.cat("locker is lock, do nothing!");
        }

    }
}
