/*
 * Runs tasks on a cached thread pool and keeps one ReentrantLock per task key, which callers
 * fetch, hold and remove themselves.
 */
package com.iflytek.im.taskLoader;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 线程池与按任务键登记的锁
 */
public class ExecutorEngine {

	private final ExecutorService mPool = Executors.newCachedThreadPool();
	private final ConcurrentHashMap<String, ReentrantLock> mLocks = new ConcurrentHashMap<String, ReentrantLock>();

	public void stop() {
		mPool.shutdown();
		// After shutdown the pool rejects any further submit.
		mLocks.clear();
	}

	public boolean isShutDown() {
		return mPool.isShutdown();
	}

	public boolean isLock(String key) {
		return mLocks.containsKey(key);
	}

	public ReentrantLock getLock4Task(String key) {
		ReentrantLock lock = new ReentrantLock();
		// putIfAbsent makes concurrent callers with the same key share one lock; the new lock is
		// dropped when one already exists.
		ReentrantLock old = mLocks.putIfAbsent(key, lock);
		return old != null ? old : lock;
	}

	public void removeLocker(String key) {
		mLocks.remove(key);
	}

	public void submit(Runnable task) {
		mPool.execute(task);
	}
}
