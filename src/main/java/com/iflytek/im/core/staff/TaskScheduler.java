/*
 * Runs transfer tasks from a shared task list on a daemon worker thread, waiting on a shared lock
 * object until the list has pending or running tasks. While tasks remain, it loops about once a
 * second. Each pass checks the network, holds a CPU wake lock and a Wi-Fi lock, and starts waiting
 * tasks up to a running limit. It then destroys and removes tasks in state 103 or 104. When the
 * list drains, it reports to the optional notifier, releases both locks and waits again. stop()
 * ends the loop, and the thread then destroys every remaining task.
 */
package com.iflytek.im.core.staff;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.iflytek.im.core.UnicLog;
import com.iflytek.im.core.application.IFlyApplication;
import com.iflytek.im.core.util.CoreConfig;
import com.iflytek.im.core.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Iterator;

import unic.cicoco.transfer.ITaskScheduler;
import unic.cicoco.transfer.TransferTaskList;
import unic.cicoco.transfer.task.TransferTask;

public class TaskScheduler implements ITaskScheduler {

    private static final String TAG = TaskScheduler.class.getSimpleName();
    private WorkThread mThread;
    private SchedulerOptions mOptions;
    /**
     * Shared with whoever adds tasks; every read or change of its contents that iterates is done
     * while holding mTaskLocker.
     */
    private final TransferTaskList mTasks;
    private final Object mTaskLocker;

    private PowerManager.WakeLock mWakeLock;
    private WifiManager.WifiLock mWifiLock;
    private boolean mIsAcquired = false;

    private volatile boolean threadStarted = false;

    /**
     * A null option falls back to default builder settings, so mOptions is never null afterwards.
     */
    public TaskScheduler(TransferTaskList task, Object locker, SchedulerOptions option) {
        this.mTasks = task;
        this.mTaskLocker = locker;
        this.mOptions = null != option ? option : new SchedulerOptions.Builder().build();
        this.threadStarted = false;
    }

    public TaskScheduler(TransferTaskList task, Object locker) {
        this(task, locker, null);
    }

    /**
     * Called on every busy pass of the worker loop; mIsAcquired makes only the first call of a
     * busy period create and acquire new locks.
     */
    private void acquireWifiAndWakeLock() {
        if (!mIsAcquired) {
            // CPU唤醒锁
            PowerManager pm = (PowerManager) IFlyApplication.iafContext
                    .getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TaskScheduler");
            if (!mWakeLock.isHeld()) {
                mWakeLock.acquire();
            }

            // Wifi常亮锁
            WifiManager manager = (WifiManager) IFlyApplication.iafContext
                    .getSystemService(Context.WIFI_SERVICE);
            mWifiLock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL, "TaskScheduler");
            if (!mWifiLock.isHeld()) {
                mWifiLock.acquire();
            }

            mIsAcquired = true;
        }
    }

    /**
     * Run once per drained task list, so the device can sleep between busy periods; the
     * mIsAcquired guard makes extra calls harmless.
     */
    private void releaseWifiAndWakeLock() {
        if (mIsAcquired) {
            if (mWifiLock != null) {
                mWifiLock.release();
                mWifiLock = null;
            }

            if (mWakeLock != null) {
                mWakeLock.release();
                mWakeLock = null;
            }

            mIsAcquired = false;
        }
    }

    @Override
    public void start() {
        // threadStarted is cleared by over(), so a stopped scheduler can be started again.
        if (this.threadStarted) {
            return;
        }
        // If stop() was just called and the old thread has not yet exited its loop, this call
        // returns without starting a new thread.
        if (null != this.mThread && this.mThread.isAlive()) {
            return;
        }
        UnicLog.i(TAG, "启动调度线程..");
        this.mThread = new WorkThread();
        this.mThread.setDaemon(true);
        this.mThread.setPriority(this.mOptions.getPriority());
        this.mThread.start();
        this.threadStarted = true;
    }

    @Override
    public void stop() {
        // mThread is kept after over(); start() checks isAlive() on it to decide whether a new
        // thread is needed.
        if (null != this.mThread) {
            this.mThread.over();
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    // 任务调度线程
    private class WorkThread extends Thread {
        private boolean isStop = false;

        public WorkThread() {
            this.isStop = false;
        }

        /**
         * The interrupt wakes the thread from wait() in waitCondition() or from the one-second
         * sleep; isStop is what actually ends the loops.
         */
        public void over() {
            TaskScheduler.this.threadStarted = false;
            this.isStop = true;
            this.interrupt();
        }

        @SuppressWarnings("deprecation")
        private boolean isConnectNetwork() {
            if (!NetworkUtils.isConnectedToLocalNetwork(IFlyApplication.iafContext)) {
                UnicLog.i(TAG, "未连接网络！");
            } else if (TaskScheduler.this.mOptions.isOnlyWiFiEnable()
                    && NetworkUtils.isMobile(IFlyApplication.iafContext)) {
                UnicLog.i(TAG, "强制要求wifi环境下使用！");
            } else {
                if (!(TaskScheduler.this.mOptions.isWifiOnlyVerifier()
                        && CoreConfig.isTransferWifiOnly() && NetworkUtils.isMobile(IFlyApplication.iafContext))) {
                    UnicLog.i(TAG, "网络可用！");
                    return true;
                }
                UnicLog.i(TAG, "网络连接不符合要求！");
            }
            return false;
        }

        /**
         * The count check skips the scan and the System.gc() call when nothing is finished or
         * failed.
         */
        private void removeExcessTask() {
            if (TaskScheduler.this.mTasks.finishedCount() + TaskScheduler.this.mTasks.failedCount() == 0) {
                return;
            }

            // 完成、失败的任务要销毁掉
            ArrayList<TransferTask> tmps = new ArrayList<>();
            synchronized (TaskScheduler.this.mTaskLocker) {
                Iterator<TransferTask> itr = TaskScheduler.this.mTasks.iterator();
                while (itr.hasNext()) {
                    TransferTask t = itr.next();
                    if (103 == t.getStateValue()
                            || 104 == t.getStateValue()) {
                        UnicLog.i(TAG,
                                "准备移除任务taskid:" + t.getTaskId() + " &status:" + t.getStateString());
                        tmps.add(t);
                    }
                }
            }

            // Removal and destroy run in a second lock section, so tasks collected above are
            // destroyed only after they leave the shared list.
            if (!tmps.isEmpty()) {
                synchronized (TaskScheduler.this.mTaskLocker) {
                    TaskScheduler.this.mTasks.removeAll(tmps);
                    Iterator<TransferTask> it = tmps.iterator();
                    while (it.hasNext()) {
                        TransferTask next = it.next();
                        next.destroy();
                    }
                    tmps.clear();
                }
            }

            // 回收一下
            System.gc();
        }

        @Override
        public void run() {
            // The running limit is read once, so changing the options after the thread starts has
            // no effect on it.
            int max = TaskScheduler.this.mOptions.getRunningSize();
            int done = 0;

            // The mThread == this check makes an older thread exit once start() has replaced it.
            while (!this.isStop && !Thread.interrupted()
                    && TaskScheduler.this.mThread == this) {
                // 1. 等条件改变
                waitCondition();
                // done counts per busy period and is reset each time the thread wakes with work.
                done = 0;

                // 2. 干活
                while (!this.isStop
                        && (TaskScheduler.this.mTasks.pendingCount()
                                + TaskScheduler.this.mTasks.runningCount() > 0)) {
                    // 触发等待事件
                    if (null != TaskScheduler.this.mOptions.getNotifier()) {
                        TaskScheduler.this.mOptions.getNotifier().notifyDoing(TaskScheduler.this.mTasks
                                .pendingCount() + TaskScheduler.this.mTasks.runningCount());
                    }

                    // 校验是否可下载
                    if (isConnectNetwork()) {
                        acquireWifiAndWakeLock();

                        // 检查可工作位，并启动工作位
                        int left = max - TaskScheduler.this.mTasks.runningCount();
                        int potential = TaskScheduler.this.mTasks.pendingCount();
                        left = potential > left ? left : potential;
                        if (left > 0) {
                            synchronized (TaskScheduler.this.mTaskLocker) {
                                int len = TaskScheduler.this.mTasks.size();
                                // Tasks are started in list order, so earlier entries in state 100
                                // are started first.
                                for (int i = 0; (!isStop) && i < len && left > 0; i++) {
                                    TransferTask t = TaskScheduler.this.mTasks.get(i);
                                    // 100: 等待启动的任务
                                    if (!isStop && 100 == t.getStateValue()) {
                                        UnicLog.cat("TaskId:"+t.getTaskId() + "开始工作");
                                        t.start();
                                        --left;
                                    }
                                }
                            }
                        }
                    }

                    // 疏徒，已完成的任务要搞掉
                    done += TaskScheduler.this.mTasks.finishedCount();
                    removeExcessTask();

                    // 休息一下，别被任务饿死了
                    try {
                        // An interrupt here is swallowed, which also clears the interrupt flag;
                        // the loop relies on isStop rather than Thread.interrupted() to notice
                        // stop().
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                    }

                }// inner while

                // 我要下班了
                // 已完成的任务要去掉
                done += TaskScheduler.this.mTasks.finishedCount();
                // This final pass picks up tasks that finished during the last sleep before the
                // loop condition saw an empty list.
                removeExcessTask();

                // 触发完成事件
                if (null != TaskScheduler.this.mOptions.getNotifier()) {
                    TaskScheduler.this.mOptions.getNotifier().notifyFinished(done);
                }
                // 更新手机状态
                releaseWifiAndWakeLock();
                UnicLog.i(TAG, "没有Pending和Running的任务...");
            }// outer while

            // 注销所有的任务
            clearAllTasks();
            UnicLog.i(TAG, "调度器退出...");
        }

        private void clearAllTasks() {
            // Holding the lock keeps other threads from adding to the list while it is iterated
            // and cleared.
            synchronized (TaskScheduler.this.mTaskLocker) {
                Iterator<TransferTask> itr = TaskScheduler.this.mTasks.iterator();
                while (itr.hasNext()) {
                    TransferTask task = itr.next();
                    task.destroy();
                }
                TaskScheduler.this.mTasks.clear();
            }
        }

        /**
         * The loop re-checks the counts after each wake-up, so a notify that leaves the list empty
         * puts the thread back to waiting. isStop lets over() break out of the wait.
         */
        private void waitCondition() {
            // 在锁对象上等待条件改变的通知
            synchronized (TaskScheduler.this.mTaskLocker) {
                // 没有待处理和运行中的任务时才需要等待
                while (!this.isStop
                        && (0 == (TaskScheduler.this.mTasks.pendingCount()
                                + TaskScheduler.this.mTasks.runningCount()))) {
                    try {
                        // Whoever adds tasks or changes their state must notify on this same lock
                        // object, or this thread sleeps until stop() interrupts it. The counts are
                        // checked under the lock and again after every wake-up.
                        TaskScheduler.this.mTaskLocker.wait();
                    } catch (final InterruptedException e) {
                    }
                }
            }
            UnicLog.i(TAG, "调度器准备工作");
        }
    }

}
