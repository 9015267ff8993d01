/*
 * Holds immutable transmitter options built through Builder. build copies the callback set so far,
 * and the options hold null when none was set.
 */
package unic.cicoco.transfer.transmit;

/**
 * 传输器选项
 */
public class TransmitterOptions {

    private final IStatusCallback mStatusCallback;

    private TransmitterOptions(Builder builder) {
        mStatusCallback = builder.mStatusCallback;
    }

    public IStatusCallback getStatusCallback() {
        return mStatusCallback;
    }

    public static class Builder {

        private IStatusCallback mStatusCallback;

        /**
         * Returns the builder so calls can be chained.
         */
        public Builder setStatusCallback(IStatusCallback callback) {
            mStatusCallback = callback;
            return this;
        }

        public TransmitterOptions build() {
            return new TransmitterOptions(this);
        }
    }
}
