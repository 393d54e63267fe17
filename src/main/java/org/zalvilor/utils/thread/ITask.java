package org.zalvilor.utils.thread;

/**
 * Task with states: PENDING, RUNNING, OVER.
 */
public interface ITask extends Runnable {
	// Pending state
	public static final int PENDING = 160;
	// Running state
	public final static int RUNNING = 161;

	/**
	 * State a task reports after it has finished.
	 */
	public final static int OVER = 162;

	/**
	 * Gets the task state.
	 * @return task state
	 */
	public int getState();

	/**
	 * Cancels the task.
	 */
	public void cancel();
	
	/**
	 * Releases the objects the task points to so they can be garbage collected.
	 */
	public void released();
	
	public String getName();
}
