/*
 * Terminal state for a failed task: none of its event handlers changes state, so later requests,
 * clicks or disconnects leave the task failed.
 */
package unic.cicoco.transfer.state;

import unic.cicoco.transfer.task.StateMachine;

public class Failed implements ITaskState {

	public static final int STATE = 104;
	private StateMachine mEnginee;

	public Failed(StateMachine machine) {
		mEnginee = machine;
	}

	@Override
	public void request() {

	}

	@Override
	public void disconnect() {
	}

	@Override
	public void failed() {
	}

	@Override
	public int getStateValue() {

		return STATE;
	}

	@Override
	public void btnClick() {
	}


}
