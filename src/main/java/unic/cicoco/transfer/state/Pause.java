/*
 * State a task enters when a click pauses it from Pending or Running. A click sends it back to
 * Pending and resumes the transfer, and a failure moves it to Failed.
 */
package unic.cicoco.transfer.state;

import unic.cicoco.transfer.task.StateMachine;

public class Pause implements ITaskState {

	public static final int STATE = 102;
	private StateMachine mEnginee;

	public Pause(StateMachine machine) {
		mEnginee = machine;
	}

	@Override
	public void disconnect() {

	}

	@Override
	public void failed() {
		mEnginee.changeState(new Failed(mEnginee));
	}

	@Override
	public int getStateValue() {
		return STATE;
	}

	@Override
	public void btnClick() {
		// The state is switched before resuming, so listeners see Pause to Pending first.
		mEnginee.changeState(new Pending(mEnginee));
		mEnginee.performResume();
	}

	@Override
	public void request() {

	}

}
