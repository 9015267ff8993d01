package com.iflytek.gansuyun.utilities.okhttp;

/**
 * Listens for request progress.
 */
public interface ProgressRequestListener {
    /**
     * Reports upload progress as bytesWritten of contentLength, with done flagging the end.
     */
    void onRequestProgress(long bytesWritten, long contentLength, boolean done);
}
