/*
 * Holds immutable settings for the transfer scheduler, built through Builder: two Wi-Fi flags, a
 * thread priority, how many transfers may run and an optional notifier.
 */
package com.iflytek.im.core.staff;

import com.iflytek.im.core.api.ITransferNotifier;

/**
 * @desp 配置类
 */
public final class SchedulerOptions {
    private boolean mIsWifiOnlyVerifier;
	private boolean mIsOnlyWifiEnable;
	private int mPriority;
	private int mRunninngSize;
	private ITransferNotifier mNotifier;

	/**
	 * Copies the builder's fields, so later changes to the builder do not affect an instance
	 * already built.
	 */
	private SchedulerOptions(Builder builder) {
		mIsWifiOnlyVerifier = builder.isWifiOnlyVerifier;
		mIsOnlyWifiEnable = builder.isOnlyWifiEnable;
		mPriority = builder.priority;
		mRunninngSize = builder.runningSize;
		mNotifier = builder.notifier;
	}

	public boolean isOnlyWiFiEnable() {
		return mIsOnlyWifiEnable;
	}

	public int getPriority() {
		return mPriority;
	}

	public int getRunningSize() {
		return mRunninngSize;
	}

	public ITransferNotifier getNotifier() {
		return mNotifier;
	}

	public boolean isWifiOnlyVerifier() {
		return mIsWifiOnlyVerifier;
	}

	public static final class Builder {
		/**
		 * Defaults are Wi-Fi verifier on, priority 4, Wi-Fi-only off, two running transfers and no
		 * notifier.
		 */
		private boolean isWifiOnlyVerifier = true;
		private int priority = 4;
		private boolean isOnlyWifiEnable = false;
		private int runningSize = 2;
		private ITransferNotifier notifier = null;

		public Builder() {
		}

		public SchedulerOptions build() {
			return new SchedulerOptions(this);
		}

		public Builder setNotifier(ITransferNotifier notifier) {
			this.notifier = notifier;
			return this;
		}

		public Builder wifiOnlyVerifier(boolean verifier) {
			this.isWifiOnlyVerifier = verifier;
			return this;
		}

		public Builder onlyWifiEnable(boolean check) {
			this.isOnlyWifiEnable = check;
			return this;
		}

		public Builder threadPriority(int priority) {
			// Out-of-range priorities are clamped to Thread.MIN_PRIORITY through
			// Thread.MAX_PRIORITY; for example, 0 becomes 1 and 20 becomes 10.
			if (priority < Thread.MIN_PRIORITY) {
				this.priority = Thread.MIN_PRIORITY;
			} else if (priority > Thread.MAX_PRIORITY) {
				this.priority = Thread.MAX_PRIORITY;
			} else {
				this.priority = priority;
			}
			return this;
		}

		public Builder runningSize(int size) {
			// The size is stored without checks, so zero or negative values reach SchedulerOptions
			// as given.
			this.runningSize = size;
			return this;
		}
	}
}
