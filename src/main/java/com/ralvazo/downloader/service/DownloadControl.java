/*
 * Schedules download tasks for the service. addTask checks storage, capacity and database state,
 * then queues a new DownloadTask and starts this thread on first use. The run loop blocks in
 * TaskQueue.poll until fewer than three tasks are downloading, moves the polled task into
 * mDownloadingTasks and executes it. Pausing replaces a running task with a fresh paused task held
 * in mPausedTasks, and continuing moves that task back into the queue. Each task reports through a
 * listener that stores progress via DownloadDao and sends broadcasts with action
 * com.ralvazo.downloader.receiver, whose "type" extra tells receivers which event occurred.
 */
package com.ralvazo.downloader.service;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.iflytek.androidsdk.util.StringUtil;
import com.iflytek.gansuyun.file.NetDiskFile;
import com.ralvazo.downloader.db.DownloadDao;
import com.ralvazo.downloader.utils.NetworkUtils;
import com.ralvazo.downloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadControl extends Thread {
	private static final String TAG = DownloadControl.class.getSimpleName();
	private Context mContext;
	/**
	 * Upper bound on queued, downloading and paused tasks together, checked by addTask through
	 * getTotalTaskCount.
	 */
	private static final int MAX_TASK_COUNT = 100;
	/**
	 * Concurrency cap read by TaskQueue.poll, which hands out a task only while fewer than this
	 * many are downloading.
	 */
	private static final int MAX_DOWNLOAD_THREAD_COUNT = 3;
	/**
	 * Set to true just before the thread is first started; the run loop keeps going while it stays
	 * true.
	 */
	private boolean isRunning = false;
	private TaskQueue mTaskQueue;
	/**
	 * Copy-on-write because this thread adds to the list while other threads remove from it or
	 * iterate it.
	 */
	private List<DownloadTask> mDownloadingTasks;
	/**
	 * Holds tasks rebuilt by pauseTask; continueTask moves them back into the queue.
	 */
	private List<DownloadTask> mPausedTasks;
	private DownloadDao mDao;

	public DownloadControl(Context context) {
		this.mContext = context;
		this.mDao = new DownloadDao(context);

		mTaskQueue = new TaskQueue();
		mDownloadingTasks = new CopyOnWriteArrayList<DownloadTask>();
		mPausedTasks = new ArrayList<DownloadTask>();

		// A failure to create the storage directory is only printed, and construction continues.
		try {
			StorageUtils.mkdir();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		super.run();
		while (isRunning) {
			Log.d(TAG,
					"-------------------DownloadControl--------------------");
			// Blocks, sleeping in one-second steps, until a slot is free and the queue has a task,
			// so the loop never gets null here.
			DownloadTask task = mTaskQueue.poll();
			// Added before execute so that the slot count seen by the next poll already includes
			// this task.
			mDownloadingTasks.add(task);
			task.execute();
		}
	}

	/**
	 * Builds a task whose listener routes its callbacks back into this controller. isPaused is
	 * captured, so an error from a task rebuilt by pauseTask is broadcast with is_paused true.
	 */
	private DownloadTask newDownloadTask(final NetDiskFile file,
			final boolean isPaused) throws MalformedURLException {
		DownloadTask.DownloadTaskListener listener = new DownloadTask.DownloadTaskListener() {

			@Override
			public void updateProgress(DownloadTask task) {
				Intent updateIntent = new Intent("com.ralvazo.downloader.receiver");
				// Type 0 marks a progress event; speed, size and whole-number percent come from
				// the task's latest onProgressUpdate.
				updateIntent.putExtra("type", 0);
				updateIntent
						.putExtra("process_speed", task.getDownloadSpeed());
				updateIntent.putExtra("current_size", task.getDownloadSize());
				updateIntent.putExtra("url", task.getUrl());
				updateIntent.putExtra("fid", task.getFid());
				int percent = (int) task.getDownloadPercent();
				updateIntent.putExtra("process_progress", percent);
				// Stores the downloaded byte count together with the broadcast, once for each
				// whole-percent change the task reports.
				mDao.updateCurrentSizeByFid(task.getFid(),
						task.getDownloadSize());
				mContext.sendBroadcast(updateIntent);
			}

			@Override
			public void finishDownload(DownloadTask task) {
				// Type 1 reports a finished download; deleteTask uses the same path with type 3.
				completeTask(task, 1);
			}

			@Override
			public void errorDownload(DownloadTask task, Throwable error) {
				errorTask(task, error, isPaused);
			}

		};
		return new DownloadTask(mContext, file, listener, isPaused);
	}

	/**
	 * 添加下载任务
	 * 
	 * @return 0 成功, 1 无SD卡, 2 SD卡不可写, 3 任务已满, 4 已下载, 5 地址无效, 6 空间不足
	 */
	public int addTask(NetDiskFile fileInfo) {
		int result = 0;

		if (!StorageUtils.isSDCardPresent()) {
			result = 1;
		} else if (!StorageUtils.isSdCardWrittenable()) {
			result = 2;
		} else if (getTotalTaskCount() >= MAX_TASK_COUNT) {
			result = 3;
		} else if ((StorageUtils.getAvailableStorage() - fileInfo.totalSize) <= 10485760L) {
			result = 6;
		} else {
			boolean isDownloaded = false;
			// A database error is printed and treated as not downloaded, so the add goes ahead.
			try {
				isDownloaded = mDao.isDownloaded(fileInfo.fid);
			} catch (SQLiteException e) {
				e.printStackTrace();
			}

			if (isDownloaded) {
				result = 4;
			} else {
				boolean isFailed = false;
				try {
					isFailed = mDao.isDownloadFailed(fileInfo.fid);
				} catch (SQLiteException e) {
					e.printStackTrace();
				}

				// A record in the failed state is removed before the task is rebuilt; the
				// DownloadTask constructor saves the file again.
				if (isFailed) {
					mDao.deleteByFid(fileInfo.fid);
				}

				try {
					// The constructor throws MalformedURLException when the file name would
					// resolve outside the save directory, and that maps to result 5.
					DownloadTask task = newDownloadTask(fileInfo, false);
					addTask(task);
				} catch (MalformedURLException e) {
					Log.e(TAG, e.getMessage(), e);
					result = 5;
				}
			}
		}

		return result;
	}

	private void addTask(DownloadTask task) {
		/**
		 * 如果下载队列中有没有该任务，那么加入队列
		 */
		if (!mTaskQueue.isExist(task) && !isDownloadingTaskExist(task)) {
			// The waiting broadcast (type 5) goes out before the task is offered, so receivers
			// learn of it before it can start.
			waitTask(task);
			mTaskQueue.offer(task);
			// The thread is started lazily by the first accepted task.
			if (!this.isAlive()) {
				isRunning = true;
				start();
			}
		}
	}

	private boolean isDownloadingTaskExist(DownloadTask task) {
		for (DownloadTask _task : mDownloadingTasks) {
			if (StringUtil.isSameString(_task.getFid(), task.getFid())) {
				return true;
			}
		}

		return false;
	}

	private boolean isPausedTaskExist(DownloadTask task) {
		for (DownloadTask _task : mPausedTasks) {
			if (StringUtil.isSameString(_task.getFid(), task.getFid())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Matches running tasks by fid; a file that is only queued or already paused is left as it is.
	 */
	public void pauseTask(NetDiskFile file) {
		DownloadTask task = null;
		for (int i = 0; i < mDownloadingTasks.size(); i++) {
			task = mDownloadingTasks.get(i);
			if (task != null && task.getFid().equals(file.fid)) {
				pauseTask(task);
				break;
			}
		}
	}

	public void pauseAllTask() {
		// pauseTask removes from mDownloadingTasks; its copy-on-write iterator walks a snapshot
		for (DownloadTask task : mDownloadingTasks) {
			if (task != null) {
				pauseTask(task);
			}
		}
	}

	/**
	 * An AsyncTask instance runs only once, so the paused task is replaced by a fresh one built
	 * from the same file info; continueTask later queues that new task.
	 */
	private void pauseTask(DownloadTask task) {
		if (task != null) {
			task.pause();
			NetDiskFile fileInfo = task.getFileInfo();
			try {
				mDownloadingTasks.remove(task);
				task = newDownloadTask(fileInfo, true);
				mPausedTasks.add(task);
			} catch (MalformedURLException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}

	}

	/**
	 * Searches the downloading list, the queue and the paused list by fid, removing the first
	 * match from each, then deletes the database record whatever was found.
	 */
	public void deleteTask(NetDiskFile netDiskfile) {
		int i = 0;
		DownloadTask task = null;
		for (i = 0; i < mDownloadingTasks.size(); i++) {
			task = mDownloadingTasks.get(i);
			if (task != null && task.getFid().equals(netDiskfile.fid)) {
				// The finished file is removed by a name derived from the URL under
				// StorageUtils.FILE_ROOT; task.delete removes the partial .download file.
				File file = new File(StorageUtils.FILE_ROOT
						+ NetworkUtils.getFileNameFromUrl(task.getUrl()));
				if (file.exists()) {
					file.delete();
				}
				task.delete();
				// Sends the type 3 broadcast; completeTask also takes the task out of
				// mDownloadingTasks.
				completeTask(task, 3);
				break;
			}
		}

		for (i = 0; i < mTaskQueue.size(); i++) {
			task = mTaskQueue.get(i);
			if (task != null && task.getFid().equals(netDiskfile.fid)) {
				mTaskQueue.remove(task);
				break;
			}
		}

		for (i = 0; i < mPausedTasks.size(); i++) {
			task = mPausedTasks.get(i);
			if (task != null && task.getFid().equals(netDiskfile.fid)) {
				mPausedTasks.remove(task);
				break;
			}
		}

		mDao.deleteByFid(netDiskfile.fid);
	}

	/**
	 * FIFO of waiting tasks. Every method except poll synchronizes on this queue, and poll locks
	 * only around the removal, so its sleep does not hold the lock.
	 */
	class TaskQueue {
		private Queue<DownloadTask> taskQueue = new LinkedList<DownloadTask>();

		public synchronized void offer(DownloadTask task) {
			taskQueue.offer(task);
		}

		/**
		 * Waits without limit; an interruption is printed and the loop goes on.
		 */
		public DownloadTask poll() {
			DownloadTask task = null;
			while (true) {
				if (mDownloadingTasks.size() < MAX_DOWNLOAD_THREAD_COUNT) {
					synchronized (this) {
						task = taskQueue.poll();
					}
					if (task != null) {
						break;
					}
				}

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			return task;
		}

		public synchronized boolean isExist(DownloadTask task) {
			for (DownloadTask _task : taskQueue) {
				if (StringUtil.isSameString(_task.getFid(), task.getFid())) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Index access for deleteTask's scan; an index past the end yields null instead of
		 * throwing.
		 */
		public synchronized DownloadTask get(int i) {
			if (i >= size()) {
				return null;
			}
			return ((LinkedList<DownloadTask>) taskQueue).get(i);
		}

		public synchronized int size() {
			return taskQueue.size();
		}

		public synchronized boolean remove(int i) {
			return taskQueue.remove(get(i));
		}

		public synchronized boolean remove(DownloadTask task) {
			return taskQueue.remove(task);
		}
	}

	private void waitTask(DownloadTask task) {
		Intent nofityIntent = new Intent("com.ralvazo.downloader.receiver");
		nofityIntent.putExtra("type", 5);
		nofityIntent.putExtra("url", task.getUrl());
		nofityIntent.putExtra("fid", task.getFid());

		mContext.sendBroadcast(nofityIntent);
	}

	/**
	 * 完成下载任务
	 */
	private void completeTask(DownloadTask task, int type) {
		// The contains check means a task no longer in the downloading list sends no broadcast.
		if (mDownloadingTasks.contains(task)) {
			mDownloadingTasks.remove(task);

			Intent nofityIntent = new Intent("com.ralvazo.downloader.receiver");
			nofityIntent.putExtra("type", type);
			nofityIntent.putExtra("url", task.getUrl());
			nofityIntent.putExtra("fid", task.getFid());

			mContext.sendBroadcast(nofityIntent);
		}
	}

	/**
	 * Type 6 error broadcast. error_info is added only when a Throwable is present, and nothing is
	 * sent for a task no longer in the downloading list.
	 */
	private void errorTask(DownloadTask task, Throwable error, boolean isPause) {
		if (mDownloadingTasks.contains(task)) {
			mDownloadingTasks.remove(task);

			Intent errorIntent = new Intent("com.ralvazo.downloader.receiver");
			errorIntent.putExtra("type", 6);
			if (error != null) {
				errorIntent.putExtra("error_info", error.getMessage());
			}
			errorIntent.putExtra("is_paused", isPause);
			errorIntent.putExtra("url", task.getUrl());
			errorIntent.putExtra("fid", task.getFid());

			mContext.sendBroadcast(errorIntent);
		}

	}

	public void continueTask(NetDiskFile netDiskfile) {
		DownloadTask task = null;
		// The size is read once before the loop; the break right after the removal keeps the index
		// within that count.
		for (int i = 0, count = mPausedTasks.size(); i < count; i++) {
			task = mPausedTasks.get(i);

			if (task != null && task.getFid().equals(netDiskfile.fid)) {

				continueTask(task);
				break;
			}
		}

	}

	/**
	 * The task goes back to the queue without the waiting broadcast or a thread start check; the
	 * running thread picks it up when a slot frees.
	 */
	private void continueTask(DownloadTask task) {
		if (task != null) {
			mPausedTasks.remove(task);
			mTaskQueue.offer(task);
		}
	}

	/**
	 * This sum is checked against MAX_TASK_COUNT, and paused tasks count too. For example, 60
	 * paused, 37 queued and 3 running reach the cap of 100.
	 */
	private int getTotalTaskCount() {
		return mTaskQueue.size() + mDownloadingTasks.size()
				+ mPausedTasks.size();
	}

}
