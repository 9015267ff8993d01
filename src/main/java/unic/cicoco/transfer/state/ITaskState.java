package unic.cicoco.transfer.state;

/**
 * One object per task state; StateMachine forwards each event to whichever state is current.
 */
public interface ITaskState {

	public void request();

	public void failed();

	public void disconnect();

	public int getStateValue();


	/**
	 * Called when the task's button is clicked.
	 */
	public void btnClick();

}
