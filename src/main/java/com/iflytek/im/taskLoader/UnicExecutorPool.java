/*
 * Process-wide entry point that submits runnables under a string key and skips a key that the
 * engine reports as locked. getInstance lazily creates the pool and its ExecutorEngine. stop
 * releases the engine and clears the instance, so a later getInstance builds a fresh engine.
 */
package com.iflytek.im.taskLoader;

import com.iflytek.im.core.UnicLog;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 怎样会使用到这个
 * - 你的一个任务不想多次被执行，比如重复点击下载按钮
 */

public class UnicExecutorPool {

    private static UnicExecutorPool sInstance = null;

    private ExecutorEngine engine;

    private static final AtomicLong sFallbackKeySeq = new AtomicLong();

    private UnicExecutorPool() {
        engine = new ExecutorEngine();
    }

    public static synchronized UnicExecutorPool getInstance() {
        if (sInstance == null) {
            synchronized (UnicExecutorPool.class) {
                if (sInstance == null) {
                    sInstance = new UnicExecutorPool();
                }
            }
        }
        return sInstance;
    }

    private void release() {
        engine.stop();
        sInstance = null;
        UnicLog.mine();
    }

    public static void stop() {
        if (sInstance != null) {
            sInstance.release();
        }
    }

    public boolean isIng(String requestKey) {
        return engine.isLock(requestKey);
    }

    public boolean isShutDown() {
        return engine.isShutDown();
    }

    public void submit(Runnable runnable) {
        // KeyGenerator runnables choose their own key, so repeated submits with the same genKey
        // can collapse while that key is locked; plain runnables get distinct keys and are never
        // merged.
        if (runnable instanceof KeyGenerator) {
            submit(((KeyGenerator) runnable).genKey(), runnable);
        } else {
            // The fallback key is the current time in milliseconds plus a sequence number,
            // so each plain submit gets its own key.
            submit("" + System.currentTimeMillis() + "#" + sFallbackKeySeq.incrementAndGet(), runnable);
        }
    }

    public void submit(String requestKey, Runnable runnable) {
        // A key that the engine reports as locked is dropped silently, and nothing tells the
        // caller.
        if (!engine.isLock(requestKey)) {
            RequestTask task = new RequestTask(engine, new RequestInfo(requestKey, engine.getLock4Task(requestKey), runnable));
            engine.submit(task);
        }
    }
}
