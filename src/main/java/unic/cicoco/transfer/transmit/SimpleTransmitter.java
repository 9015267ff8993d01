/*
 * Runs one transfer on its own worker thread and reports status through the callback held in the
 * options. start clears both control flags, resets the retry count and spawns a thread that fires
 * onStart and then runs the subclass's transmit. stop and pause only set flags; the subclass must
 * poll checkInterrput, which throws StopRequest to unwind the transfer. destroy waits for the
 * worker to end and then drops the thread and options, after which the callback helpers do
 * nothing.
 */
package unic.cicoco.transfer.transmit;

import java.util.concurrent.atomic.AtomicBoolean;

import unic.cicoco.UnicLog;
import unic.cicoco.transfer.throwable.StopRequest;

/**
 * 描述 :  传输元素抽象
 */

abstract public class SimpleTransmitter implements ITransmitter {
    /**
     * 暂停标记
     */
    private AtomicBoolean mIsPause = new AtomicBoolean(true);
    /**
     * 停止标记
     */
    private volatile boolean mIsStop = true;

    /**
     * 传输配置
     */
    protected TransmitterOptions mOptions = new TransmitterOptions.Builder().build();

    /**
     * 传输线程
     */
    private Thread mSelfThread;

    /**
     * 已尝试次数
     */
    protected int mRetryTimes;

    public SimpleTransmitter(TransmitterOptions option) {
        if (null != option) {
            mOptions = option;
        }
    }

    @Override
    public void start() {
        mIsPause.set(false);
        mIsStop = false;
        mRetryTimes = 0;
        // Each start creates a new thread and overwrites the previous reference, so destroy joins
        // only the latest one.
        mSelfThread = new Thread(new Runnable() {
            @Override
            public void run() {
                preTransmit();
                transmit();//子类实现细节
            }
        });
        mSelfThread.start();
    }

    @Override
    public void destroy() {
        if (null != mSelfThread) {
            try {
                // Blocks until transmit returns, so transmit must reach checkInterrput after stop
                // or pause for this to return.
                mSelfThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mSelfThread = null;
        // pause and resume read mOptions without a null check, so they must not be called after
        // destroy.
        mOptions = null;
    }

    /*===================任务通知的回调方法调用=======================*/

    /**
     * 通知任务开始
     */
    private void preTransmit() {
        callbackStart();
    }

    /**
     * 开启回调
     */
    protected void callbackStart() {
        if (null != mOptions && null != mOptions.getStatusCallback()) {
            mOptions.getStatusCallback().onStart();
        }
    }

    /**
     * 进度回调
     *
     * @param fProgress
     * @param nFinishedSize
     */
    protected void callbackProgress(float fProgress, int nFinishedSize) {
        if (null != mOptions && null != mOptions.getStatusCallback()) {
            mOptions.getStatusCallback().onProgress(fProgress, nFinishedSize);
        }
    }

    /**
     * 成功回调
     */
    protected void callbackSuccess() {
        if (null != mOptions && null != mOptions.getStatusCallback()) {
            mOptions.getStatusCallback().onSuccess();
        }
    }

    /**
     * 暂停回调
     */
    protected void callbackPause() {
        if (null != mOptions && null != mOptions.getStatusCallback()) {
            mOptions.getStatusCallback().onPause();
        }
    }

    /**
     * 失败回调
     *
     * @param wantStatus
     */
    protected void callbackFailed(int wantStatus) {
        if (null != mOptions && null != mOptions.getStatusCallback()) {
            mOptions.getStatusCallback().onFailed(wantStatus);
        }
    }

    /**
     * 抛出异常
     *
     * @throws StopRequest
     */
    protected void checkInterrput() throws StopRequest {
        // Stop is tested first, so when both flags are set the request carries 103, not 102.
        if (mIsStop) {
            UnicLog.myLog("\u59ab\ufffd\u93cc\u30e5\u57cc\u9422\u3126\u57db\u934b\u6ec4\ue11b!");
            throw new StopRequest(103);
        } else if (mIsPause.get()) {
            UnicLog.myLog("\u59ab\ufffd\u93cc\u30e5\u57cc\u9422\u3126\u57db\u93c6\u509a\u4ee0!");
            throw new StopRequest(102);
        }
    }

    /**
     * 抽象方法，交给子类实现
     */
    abstract protected void transmit();


    @Override
    public void stop() {
        // Only sets the flag; the worker sees it at its next checkInterrput.
        mIsStop = true;
    }

    @Override
    public void pause() {
        // With no live worker nothing will poll the flag, so onPause is reported here directly;
        // the flag is still set below.
        if (null == mSelfThread || mSelfThread.getState() == Thread.State.TERMINATED) {
            UnicLog.my("\u6d7c\u72ba\u7ded\u93c8\ue044\u7d11\u6fee\u5b2b\u57a8\u9470\u546d\u51e1\u7f01\u5fd5\u7ca8\u93c9\ufffd!");
            if (mOptions.getStatusCallback() != null) {
                mOptions.getStatusCallback().onPause();
            }
        }
        UnicLog.my("\u9422\u3126\u57db\u9410\u7470\u56ae\u93c6\u509a\u4ee0\u6d60\u8bf2\u59df");
        mIsPause.set(true);
    }

    @Override
    public void resume() {
        // Only reports onPending; it neither clears the pause flag nor restarts the worker, so a
        // new start is needed to continue.
        if (null != mOptions.getStatusCallback()) {
            mOptions.getStatusCallback().onPending();
        }
    }
}
