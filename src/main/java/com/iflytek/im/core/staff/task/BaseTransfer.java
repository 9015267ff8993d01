/*
 * Ties a transfer task to an outside listener. The constructor wraps the listener in a status
 * callback and registers it on the task, and subclasses also pass it, through mCallback, to the
 * transmitters they build. When a transmitter reports success or failure, the callback logs it and
 * forwards the item, cast to TransferItem, to the listener if one is still attached. It then calls
 * the task's own request() or failed(). destroy() detaches the listener first, so outcomes
 * reported after that are still logged and passed to the task but no longer reach the listener.
 */
package com.iflytek.im.core.staff.task;

import com.iflytek.im.core.UnicLog;
import com.iflytek.im.core.staff.NonTextController;
import com.iflytek.im.core.staff.TransferItem;

import unic.cicoco.transfer.task.TransferTask;
import unic.cicoco.transfer.transmit.IStatusCallback;

/**
 * 上传下载功能的公共类
 */
public abstract class BaseTransfer extends TransferTask {
    private static final String TAG = BaseTransfer.class.getSimpleName();

    /**
     * Protected so subclasses can hand this same callback instance to their TransmitterOptions; it
     * is set once in the constructor and never replaced.
     */
    protected MyStatusCallback mCallback;
    /**
     * 
     * @param imgChatItem 传输描述
     * @param listener 上传下载结束后的回调 
     */
    public BaseTransfer(TransferItem imgChatItem, NonTextController.OnTransferListener listener) {
        super(imgChatItem);
        mCallback = new MyStatusCallback(listener);
        setCallback(mCallback);
    }
    @Override
    public void destroy() {
        // Clearing the listener before the superclass teardown means a late onSuccess or onFailed
        // finds it null and skips it, while still calling request() or failed().
        mCallback.clear();
        super.destroy();
    }
    /**
     * 
     * 上传下载状态回调类,跟任务的状态变化有关，并不是请求服务端的返回情况
     * 
     */
    private class MyStatusCallback implements IStatusCallback {

        private NonTextController.OnTransferListener externalCallback;

        public void clear() {
            this.externalCallback = null;
        }

        public MyStatusCallback(NonTextController.OnTransferListener l) {
            externalCallback = l;
        }

        @Override
        public void onStart() {
            UnicLog.i(TAG, "taskId:" + mItem.TaskId + " onStart");
        }

        @Override
        public void onProgress(float currentSpeed, int progress) {
            return;
        }

        @Override
        public void onPause() {
            UnicLog.i(TAG, "taskId:" + mItem.TaskId + " onPause");
        }

        @Override
        public void onFailed(int errorCode) {
            UnicLog.i(TAG, "taskId:" + mItem.TaskId + " onFailed. final status: " + TransferTask.getStateString(errorCode));
            if (null != externalCallback) {
                TransferItem temp = (TransferItem) mItem;
                externalCallback.onFailed(temp);
            }
            BaseTransfer.this.failed();
        }

        @Override
        public void onSuccess() {
            UnicLog.i(TAG, "taskId:" + mItem.TaskId + " onSuccess");
            if (null != externalCallback) {
                TransferItem temp = (TransferItem) mItem;
                externalCallback.onSuccess(temp);
            }
            BaseTransfer.this.request();
        }

        @Override
        public void onPending() {
            UnicLog.i(TAG, "taskId:" + mItem.TaskId + " onPending");
        }

    }
}
