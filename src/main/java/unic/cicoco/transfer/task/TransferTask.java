/*
 * Base class for one transfer task. It turns public calls such as start, click and failure into
 * events on its StateMachine. The states then call back through the machine into the perform
 * methods, which drive the transmitter that the subclass supplies. Each state change is reported
 * to registered listeners as int values through fireStateChange. The transmitter is created lazily
 * on the first start. destroy() clears the machine and the item, so calls that read the state or
 * the task id belong before it.
 */
package unic.cicoco.transfer.task;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unic.cicoco.UnicLog;
import unic.cicoco.transfer.state.Failed;
import unic.cicoco.transfer.state.Finished;
import unic.cicoco.transfer.state.ITaskState;
import unic.cicoco.transfer.state.Pause;
import unic.cicoco.transfer.state.Pending;
import unic.cicoco.transfer.state.Running;
import unic.cicoco.transfer.transmit.IStatusCallback;
import unic.cicoco.transfer.transmit.ITransmitter;

/**
 * 此类为每任务的状态层
 */
public abstract class TransferTask {
    private IStatusCallback mCallback = null;

    /**
     * 网络传输器
     **/
    private ITransmitter mTransmitter = null;
    private List<OnTaskStateChangedListener> mStateListeners;
    private StateMachine mStateEngine;
    protected TransferBlock mItem;


    public TransferTask(TransferBlock item) {
        mItem = item;
        mTransmitter = null;
        setStateMachine(new StateMachine(this));
    }

    /**
     * Creates the transmitter on first use. The second null check inside the lock stops two racing
     * callers from each calling getTransmitter().
     */
    private void initTransmitterIfNeed() {
        if (mTransmitter == null) {
            synchronized (this) {
                if (mTransmitter == null) {
                    mTransmitter = getTransmitter();
                    UnicLog.my("New instance tranmitter:" + mTransmitter.hashCode());
                }
            }
        }
        UnicLog.my("TaskId:" + this.getTaskId() + " get tranmitter:" + mTransmitter.hashCode());
    }

    /**
     * Subclass factory for the transmitter. It is called only from initTransmitterIfNeed, at most
     * once while a transmitter is held.
     */
    protected abstract ITransmitter getTransmitter();

    public void destroy() {
        // The id is read first because mItem is cleared below and the final log still needs it.
        long _id = getTaskId();
        if (mTransmitter != null) {
            mTransmitter.destroy();
        }
        removeAllStateListener();
        mStateListeners = null;
        mTransmitter = null;
        mCallback = null;
        mItem = null;
        mStateEngine = null;
        UnicLog.my("TaskId:" + _id + " Destroy Finished!");
    }


    /**
     * The callback is used by resume and pause only when no transmitter exists yet, which means
     * the task has not been started.
     */
    protected void setCallback(IStatusCallback callback) {
        mCallback = callback;
    }


    /**
     * Reached from Pending.request through the machine. It builds the transmitter if needed and
     * then starts it.
     */
    void performStart() {
        initTransmitterIfNeed();
        mTransmitter.start();
    }

    /**
     * A task that was paused while still pending has no transmitter, so the callback is told the
     * task is pending again instead.
     */
    void performResume() {
        if (mTransmitter != null) {
            mTransmitter.resume();
        } else if (mCallback != null) {
            UnicLog.myLog("performResume\u93c8\ue047\u769f\u6434\ufe3e\u88ab\u9368\u5b2c\u6d3f\u93ba\u30e5\u6d16\u748b\u50f6nPending");
            mCallback.onPending();
        }
    }

    /**
     * If the task is paused before it ever started, only the callback learns of the pause.
     */
    void performPause() {

        if (mTransmitter != null) {
            mTransmitter.pause();
        } else if (mCallback != null) {
            UnicLog.myLog("performPause\u93c8\ue047\u769f\u6434\ufe3e\u88ab\u9368\u5b2c\u6d3f\u93ba\u30e5\u6d16\u748b\u50f6nPause");
            mCallback.onPause();
        }
    }


    /**
     * Only the first machine is accepted; later calls are logged and ignored. The constructor
     * makes that first call.
     */
    void setStateMachine(StateMachine engine) {
        if (mStateEngine != null) {
            UnicLog.myLog("StateMachine has not been set when call failed.");
            return;
        }
        mStateEngine = engine;
    }

    /**
     * Called from StateMachine.changeState. Each non-null listener gets the task id and the old
     * and new values; for example, a pending task that starts reports 100 to 101.
     */
    void fireStateChange(ITaskState oldState, ITaskState newState) {
        if (mStateListeners != null) {
            for (OnTaskStateChangedListener listener : mStateListeners) {
                if (listener != null) {
                    UnicLog.myLog("taskId:" + mItem.TaskId + " From " + getStateString(oldState.getStateValue()) + " To " + getStateString(newState.getStateValue()));
                    listener.onTaskStateChange(mItem.TaskId, oldState.getStateValue(), newState.getStateValue());
                }
            }
        }
    }


    /**
     * These guarded forwards log the event and drop it when no machine is set.
     */
    protected void request() {
        if (mStateEngine == null) {
            UnicLog.myLog("StateMachine has not been set when call failed.");
            return;
        }
        mStateEngine.request();
    }


    protected void failed() {
        if (mStateEngine == null) {
            UnicLog.myLog("StateMachine has not been set when call failed.");
            return;
        }
        mStateEngine.failed();
    }

    protected void disconnect() {
        if (mStateEngine == null) {
            UnicLog.myLog("StateMachine has not been set when call failed.");
            return;
        }
        mStateEngine.disconnect();
    }

    /**
     * Only a Pending task starts. In any other state, start() does nothing.
     */
    public void start() {
        int stateValue = mStateEngine.getCurrentStateValue();
        if (Pending.STATE == stateValue) {
            request();
        }
    }


    /**
     * Returns true only when the task is Running and has a transmitter to stop. The state itself
     * is not changed here.
     */
    public boolean onStop() {
        if (Running.STATE == getStateValue()) {
            if (mTransmitter != null) {
                mTransmitter.stop();
                return true;
            }
        }
        return false;
    }


    public void onFailed() {
        failed();
    }


    /**
     * 前台按钮触发
     */
    public void onBtnClick() {
        if (mStateEngine == null) {
            UnicLog.myLog("StateMachine has not been set when call failed.");
            return;
        }
        // What a click does depends on the state: Pending and Running pause, Pause resumes, and
        // Finished and Failed ignore it.
        mStateEngine.btnClick();
    }


    public long getTaskId() {
        return mItem.TaskId;
    }


    public int getStateValue() {
        return mStateEngine.getCurrentStateValue();
    }


    public String getStateString() {
        return getStateString(getStateValue());
    }


    /**
     * The list is created lazily as copy-on-write, so listeners can add or remove themselves
     * during fireStateChange. A listener that is already present, judged by equals, is not added
     * again.
     */
    public void addStateListener(OnTaskStateChangedListener taskStateChangeListener) {
        if (mStateListeners == null) {
            mStateListeners = new CopyOnWriteArrayList<OnTaskStateChangedListener>();
        }
        if (!mStateListeners.contains(taskStateChangeListener)) {
            mStateListeners.add(taskStateChangeListener);
        }
    }

    private void removeAllStateListener() {
        if (mStateListeners != null) {
            mStateListeners.clear();
        }
    }

    public void removeStateListener(OnTaskStateChangedListener taskStateChangeListener) {
        if (mStateListeners != null) {
            mStateListeners.remove(taskStateChangeListener);
        }
    }

    /**
     * Maps the state values 100 to 104 to names for logs. Any other value gives "???".
     */
    public static String getStateString(int stateValue) {
        String stateStr;
        switch (stateValue) {
            case Pending.STATE:
                stateStr = "Pending";
                break;
            case Running.STATE:
                stateStr = "Running";
                break;
            case Pause.STATE:
                stateStr = "Pause";
                break;
            case Finished.STATE:
                stateStr = "Finished";
                break;
            case Failed.STATE:
                stateStr = "Failed";
                break;
            default:
                stateStr = "???";
                break;

        }
        return stateStr;
    }

    /**
     * Receives state changes as the int STATE constants of the state classes.
     */
    public static interface OnTaskStateChangedListener {
        public void onTaskStateChange(long taskId, /** Old State **/int oldState, /** New State **/int newState);
    }


}
