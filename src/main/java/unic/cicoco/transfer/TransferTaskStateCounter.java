/*
 * Keeps one atomic count per task state and moves counts when tasks report state changes. A task
 * is counted and given the shared listener when added, and uncounted and detached when removed. In
 * between, each callback takes one from the old state's count and adds one to the new state's
 * count. State values outside the five known codes are ignored in both directions.
 */
package unic.cicoco.transfer;

import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

import unic.cicoco.UnicLog;
import unic.cicoco.transfer.task.TransferTask;

/**
 * 通过TransferTaskStateCounter对任务状态的变化进行记录
 */
class TransferTaskStateCounter {
	private AtomicInteger failedCount = new AtomicInteger();
	private AtomicInteger finishedCount = new AtomicInteger();
	private AtomicInteger pauseCount = new AtomicInteger();
	private AtomicInteger pendingCount = new AtomicInteger();
	private AtomicInteger runningCount = new AtomicInteger();
	/**
	 * A single shared instance, so removeStateListener detaches exactly what addStateListener
	 * attached.
	 */
	private TransferTask.OnTaskStateChangedListener mTaskStateListener = new TaskStateChangeListener();

	private class TaskStateChangeListener implements
			TransferTask.OnTaskStateChangedListener {

		@Override
		public void onTaskStateChange(long taskId, int fromState, int toState) {
			// A task moving from 100 to 101 lowers pending by one and raises running by one,
			// leaving the total unchanged.
			decrementStateCount(fromState);
			incrementStateCount(toState);
		}

	}

	// state values: 100 pending, 101 running, 102 paused, 103 finished, 104 failed
	private void decrementStateCount(int state) {
		// Any value other than 100 to 104 falls through the switch and changes nothing.
		switch (state) {
		case 100:
			pendingCount.decrementAndGet();
			break;
		case 101:
			runningCount.decrementAndGet();
			break;
		case 102:
			pauseCount.decrementAndGet();
			break;
		case 103:
			finishedCount.decrementAndGet();
			break;
		case 104:
			failedCount.decrementAndGet();
			break;
		}
	}

	private void incrementStateCount(int state) {
		switch (state) {
		case 100:
			pendingCount.incrementAndGet();
			break;
		case 101:
			runningCount.incrementAndGet();
			break;
		case 102:
			pauseCount.incrementAndGet();
			break;
		case 103:
			finishedCount.incrementAndGet();
			break;
		case 104:
			failedCount.incrementAndGet();
			break;
		}
	}

	/**
	 * 添加对应状态的计数
	 */
	void incrementStateCount(TransferTask transferTask) {
		if (transferTask == null) {
			UnicLog.my("incrementStateCount's task is null!");
			return;
		}
		int state = transferTask.getStateValue();
		incrementStateCount(state);
		transferTask.addStateListener(mTaskStateListener);
	}

	/**
	 * 删除对应状态的计数
	 */
	void decrementStateCount(TransferTask transferTask) {
		if (transferTask == null) {
			UnicLog.my("decrementStateCount's task is null!");
			return;
		}
		// Uses the task's current state, so the count removed is the one the listener last raised.
		decrementStateCount(transferTask.getStateValue());
		transferTask.removeStateListener(mTaskStateListener);
	}

	/**
	 * 清除对应状态的计数
	 */
	void clearCounter() {
		// Only zeroes the numbers. Listeners stay attached to tasks, so callers detach them first,
		// as TransferTaskList.clear does.
		runningCount.set(0);
		pendingCount.set(0);
		pauseCount.set(0);
		finishedCount.set(0);
		failedCount.set(0);
	}

	TransferTask.OnTaskStateChangedListener getTaskStateChangeListener() {
		return mTaskStateListener;
	}

	AtomicInteger getFailedCount() {
		return failedCount;
	}

	AtomicInteger getFinishedCount() {
		return finishedCount;
	}

	AtomicInteger getPauseCount() {
		return pauseCount;
	}

	AtomicInteger getPendingCount() {
		return pendingCount;
	}

	AtomicInteger getRunningCount() {
		return runningCount;
	}

	/**
	 * 添加状态
	 */
	void incrementStateCount(Collection<? extends TransferTask> transferTasks) {
		Iterator<? extends TransferTask> iterator = transferTasks.iterator();
		while (iterator.hasNext()) {
			TransferTask next = iterator.next();
			incrementStateCount(next);
		}
	}

	/**
	 * 删除状态
	 */
	void decrementStateCount(Collection<?> collection) {
		Iterator<?> iterator = collection.iterator();
		while (iterator.hasNext()) {
			Object object = iterator.next();
			// Null and non-TransferTask entries are skipped, so a mixed collection uncounts only
			// its tasks.
			if (object == null) {
				continue;
			}
			if (object instanceof TransferTask) {
				decrementStateCount((TransferTask) object);
			}
		}
	}
}
