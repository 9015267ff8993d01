/*
 * Active-transfer state. request() marks the task Finished, disconnect() drops it back to Pending
 * so it can be started again, and a failure moves it to Failed.
 */
package unic.cicoco.transfer.state;

import unic.cicoco.transfer.task.StateMachine;

public class Running implements ITaskState{
	
	public static final int STATE = 101;
	private StateMachine mEnginee;
	public Running(StateMachine engine){
		mEnginee = engine;
	}
	

	@Override
	public void request() {
		mEnginee.changeState(new Finished(mEnginee));
	}
	
	@Override
	public void disconnect() {
		mEnginee.changeState(new Pending(mEnginee));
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
		// The state changes before the pause call, so listeners are told Running to Pause before
		// the transmitter reacts.
		mEnginee.changeState(new Pause(mEnginee));
		mEnginee.performPause();
	}

}
