package unic.cicoco.transfer.transmit;

/**
 * 传输配置: the status callback a transmitter reports to (none by default).
 */
public final class TransmitterOptions {
	private IStatusCallback mStatusCallback;

	private TransmitterOptions(Builder builder) {
		mStatusCallback = builder.statusCallback;
	}

	public IStatusCallback getStatusCallback() {
		return mStatusCallback;
	}

	public static final class Builder {
		private IStatusCallback statusCallback = null;

		public Builder() {
		}

		public TransmitterOptions build() {
			return new TransmitterOptions(this);
		}

		public Builder setStatusCallback(IStatusCallback callback) {
			this.statusCallback = callback;
			return this;
		}
	}
}
