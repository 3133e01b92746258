package rx.schedulers;

import rx.Scheduler;

/**
 * Schedules work on the current thread.
 */
public final class ImmediateScheduler extends Scheduler {
	/**
	 * This is the shared instance returned by getInstance. The constructor is package-private, so
	 * outside code reaches it only through Schedulers.immediate().
	 */
	private static final ImmediateScheduler INSTANCE = new ImmediateScheduler();

	ImmediateScheduler() {
		// do nothing
	}

	static ImmediateScheduler getInstance() {
		return INSTANCE;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Scheduler.Worker createWorker() {
		return new ImmediateWorker(this);
	}

}
