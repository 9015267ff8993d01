/*
 * Initial state of every task, set by StateMachine. request() moves to Running and starts the
 * transfer, a click pauses it, and a failure moves it to Failed. Running's disconnect() also
 * returns here, so a later start() can run the transfer again.
 */
package unic.cicoco.transfer.state;

import unic.cicoco.transfer.task.StateMachine;

public class Pending implements ITaskState{
	
	public static final int STATE = 100;

	private StateMachine mEnginee;

	public Pending(StateMachine machine){
		mEnginee =machine;
	}

	@Override
	public int getStateValue() {

		return STATE;
	}

	@Override
	public void btnClick() {
		mEnginee.changeState(new Pause(mEnginee));
		mEnginee.performPause();
	}

	@Override
	public void request() {
		mEnginee.changeState(new Running(mEnginee));
		mEnginee.performStart();
	}

	@Override
	public void disconnect() {
	}

	@Override
	public void failed() {
		mEnginee.changeState(new Failed(mEnginee));
	}

}
