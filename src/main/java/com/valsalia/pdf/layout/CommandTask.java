/*
 * Runs a step-by-step task on at most one thread, moving an integer state between not started,
 * paused, running, stopped, completed and error. start, finish, setLevel and setOffset install or
 * clear a step limit or deadline and then call launch. launch either wakes the existing runner or
 * starts run on a new or the calling thread. run calls doStep while the state stays running, and
 * other threads pause or stop it by changing the state, which every setState broadcasts on
 * stateLock. Step failures are collected and chained into one SQLException.
 */
package com.valsalia.pdf.layout;

import com.valsalia.global.DriverRegistry;

import java.sql.SQLException;

/**
 * Provides logic to handle standard task
 * 
 */
public abstract class CommandTask implements Stepper, Runnable {
	// states: 1 not started, 2 paused, 4 running, 5 stopped, 6 completed, 7 error
	private int state = 0;
	/**
	 * Guards state writes and is the monitor that run, launch and awaitFinish wait on or notify.
	 */
	private Object stateLock = new Object();
	
	protected CommandTask() {
		setState(1);
	}
	
	/**
	 * Override this to perform actual task stepping
	 * 
	 * @return the next state
	 * @throws Exception
	 */
	protected abstract int doStep() throws Exception;
	
	protected void onStart() {
	}
	
	protected void onFinish() {
	}
	
	private Thread runThread;
	
	@Override
	public void run() {
		// Together with the runThread check this lets only one thread execute the loop; a second
		// caller returns at once.
		synchronized (runLock) {
			if (runThread != null) return;
			try {
				runThread = Thread.currentThread();
				
				if (isFinished()) return;
				if (advance() == 5) return;
				
				// onStart runs only while the state is still not started, which is then replaced
				// by paused before the loop.
				if (advance() == 1) onStart();
				
				if (isFinished()) return;
				if (advance() == 5) return;
				
				setState(2);
				
				while (true) {
					if (isFinished()) break;
					if (advance() == 5) break;
					if (canRun()) {
						setState(4);
						try {
							// must be enclosed here so that loop stops if the state changes from external thread
							while (advance() == 4) {
								if (delay != null && delay.tick()) break;
								
								try {
									int next = doStep();
									synchronized (stateLock) {
										if (advance() == 4) setState(next);
									}
								}
								catch (NullPointerException nex) {
									// rethrow unless another thread changed the state
									if (advance() == 4) throw nex;
								}
							}
							
							// Falling back to paused after a delay expired makes canRun false, so
							// the outer loop then waits until a launch call clears or replaces the
							// delay.
							if (advance() == 4) setState(2);
						}
						catch (SQLException ex) {
							// exception handling must also be outside of state changing logic, otherwise it is possible for the exception to be recorded after the state changes
							recordError(ex);
						}
						catch (Exception ex) {
							recordError(DriverRegistry.toSqlException(ex, 393216));
						}
					}
					else {
						synchronized (stateLock) {
							// Rechecks while holding the lock, so a setState made just before
							// waiting is seen rather than slept through.
							if (!canRun()) {
								try {
									stateLock.wait();
								}
								catch (InterruptedException ex) {
								}
							}
						}
					}
				}
				
				// onFinish runs only for completed or error, not when the task was stopped.
				if (isFinished()) onFinish();
			}
			finally {
				runThread = null;
			}
		}
	}
	
	/** Current state of this task. */
	@Override
	public int advance() {
		return state;
	}
	
	public boolean isFinished() {
		int state1 = advance();
		return state1 == 6 || state1 == 7;
	}
	
	public boolean canRun() {
		return (state == 2 || state == 4) && (delay == null || !delay.isExpired());
	}
	
	@Override
	public void reset() {
		// Stopping is cooperative: state 5 ends both loops at their next check and releases
		// awaitFinish.
		setState(5);
	}
	
	@Override
	public synchronized void finish() {
		delay = null;
		launch(false);
	}
	
	/**
	 * Starts the task, or wakes up the running thread so that it may continue. Runs in the calling thread if validating is true.
	 */
	public synchronized void start(boolean validating) {
		delay = null;
		launch(validating);
	}
	
	@Override
	public synchronized void setLevel(int level) {
		delay = new Delay();
		delay.setDelayTicks(level);
		launch(false);
	}
	
	@Override
	public synchronized void setOffset(long date) {
		delay = new Delay();
		delay.setDelayMillis(date);
		launch(false);
	}
	
	/**
	 * Returns on completed, error or stopped; interrupts are swallowed and the wait resumes.
	 */
	public void awaitFinish() {
		synchronized (stateLock) {
			while (true) {
				if (isFinished()) return;
				if (advance() == 5) return;
				try {
					stateLock.wait();
				}
				catch (InterruptedException ex) {
				}
			}
		}
	}
	
	private Object runLock = new Object();
	
	/**
	 * With a runner present it only wakes it. Otherwise a stopped task is set back to paused, and
	 * a finished task is never restarted. With validating true, run blocks the caller until the
	 * loop ends.
	 */
	protected synchronized void launch(boolean validating) {
		if (runThread != null) {
			synchronized (stateLock) {
				stateLock.notifyAll();
			}
			return;
		}
		if (isFinished()) return;
		if (state == 5) setState(2);
		if (validating) run();
		else new Thread(this).start();
	}
	
	private Delay delay;
	class Delay {
		private boolean timed;
		private long remaining;
		
		public void setDelayMillis(long date) {
			timed = true;
			// Stores an absolute deadline of now plus the given milliseconds.
			remaining = System.currentTimeMillis() + date;
		}
		
		/**
		 * Each tick decrements before the check and the count expires below zero, so level 3
		 * allows three doStep calls (2, 1, 0 run, -1 stops) and level 0 allows none.
		 */
		public void setDelayTicks(int level) {
			timed = false;
			remaining = level;
		}
		
		public boolean isExpired() {
			if (timed) return System.currentTimeMillis() >= remaining;
			else return remaining < 0;
		}
		
		public boolean tick() {
			if (!timed) remaining--;
			return isExpired();
		}
	}
	
	/**
	 * Sets the new state and wakes up threads waiting on it.
	 * 
	 * @param state
	 */
	public void setState(int state) {
		synchronized (stateLock) {
			this.state = state;
			stateLock.notifyAll();
		}
	}
	
	public SQLException getError() {
		return error;
	}
	
	private SQLException error = null;
	/**
	 * The first error is kept and later ones are chained to it; the error state then ends run.
	 */
	private void recordError(SQLException ex) {
		if (error == null) error = ex;
		else error.setNextException(ex);
		setState(7);
	}
	
	public void clearError() {
		// Only the stored error is cleared; the state is left as it is.
		error = null;
	}
	
	private String debugState() {
		switch (advance()) {
			case 1:
				return "Not started";
			case 2:
				return "Paused";
			case 4:
				return "Running";
			case 5:
				return "Stopped";
			case 6:
				return "Completed";
			case 7:
				return "Error";
			default:
				return "Unknown";
		}
	}
}
