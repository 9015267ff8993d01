package com.iflytek.gansuyun.utilities.okhttp;

/**
 * Listens for response progress.
 */
public interface ProgressResponseListener {
    /**
     * Reports download progress as bytesRead of contentLength, with done flagging the end.
     */
    void onResponseProgress(long bytesRead, long contentLength, boolean done);
}
