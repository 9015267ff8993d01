/*
 * Terminal state entered when a Running task gets request(). Every handler is empty, so further
 * requests, clicks or failures leave the task finished.
 */
package unic.cicoco.transfer.state;

import unic.cicoco.transfer.task.StateMachine;

public class Finished implements ITaskState{

	public static final int STATE = 103;
	private StateMachine mEnginee;

	public Finished(StateMachine machine){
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
