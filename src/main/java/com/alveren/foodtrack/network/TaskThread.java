package com.alveren.foodtrack.network;

/**
 * Thread that runs the given task.
 * 
 */
public final class TaskThread extends Thread {
	/* Members */
	/** Stores the task. */
	private final Runnable task;

	/* Code */
	/**
	 * Constructs the object with a {@link java.lang.Runnable} task.
	 * 
	 * @param task
	 *            Runnable task to execute.
	 */
	public TaskThread(Runnable task) {
		this.task = task;
	}

	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	@Override
	public final void run() {
		// Runs the stored task on this thread; a null task given to the constructor fails here,
		// not at construction.
		task.run();
	}
}
