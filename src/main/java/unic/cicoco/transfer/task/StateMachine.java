/*
 * Holds the current state of one task and forwards each event to it. The states call back into
 * changeState and the perform methods, and those reach the owning task through a weak reference.
 * Each machine starts in Pending.
 */
package unic.cicoco.transfer.task;

import java.lang.ref.WeakReference;

import unic.cicoco.transfer.state.ITaskState;
import unic.cicoco.transfer.state.Pending;

public class StateMachine {


    /**
     * The reference is weak so the machine does not keep its task reachable. Once the task is
     * collected, notifications and perform calls are skipped.
     */
    private WeakReference<TransferTask> mTaskRef;
    private ITaskState mCurrentState;

    public StateMachine(TransferTask task) {
        mTaskRef = new WeakReference<>(task);
        initState();
    }

    private void initState() {
        mCurrentState = new Pending(this);
    }

    private TransferTask getTask() {
        return mTaskRef == null ? null : mTaskRef.get();
    }


    /**
     * Returns the previous state. Passing the instance that is already current returns it
     * unchanged and notifies no one, and passing null throws.
     */
    public ITaskState changeState(ITaskState state) {
        if (state == null) {
            throw new NullPointerException();
        }

        if (state == mCurrentState) {
            return mCurrentState;
        }
        ITaskState oldState = mCurrentState;
        mCurrentState = state;
        if (getTask() != null) {
            getTask().fireStateChange(oldState, mCurrentState);
        }
        return oldState;
    }

    public void performStart() {
        if (getTask() != null) {
            getTask().performStart();
        }
    }

    public void performPause() {
        if (getTask() != null) {
            getTask().performPause();
        }
    }

    public void performResume() {
        if (getTask() != null) {
            getTask().performResume();
        }
    }

    public int getCurrentStateValue() {
        return mCurrentState.getStateValue();
    }


    public void request() {
        mCurrentState.request();
    }

    public void failed() {
        mCurrentState.failed();
    }

    public void disconnect() {
        mCurrentState.disconnect();
    }


    public void btnClick() {
        mCurrentState.btnClick();
    }


}
