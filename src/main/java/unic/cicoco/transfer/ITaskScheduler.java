/*
 * Declares start, stop, pause and resume controls for a task scheduler.
 */
package unic.cicoco.transfer;

public interface ITaskScheduler {
	public void start();

	public void stop();

	public void pause();

	public void resume();
}
