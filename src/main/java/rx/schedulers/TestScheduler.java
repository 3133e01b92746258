package rx.schedulers;

import java.util.PriorityQueue;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import rx.Scheduler;

/**
 * A Scheduler whose clock is moved manually by calling {@link #advanceTimeBy(long, TimeUnit)} (or {@link #advanceTimeTo(long, TimeUnit)}). At which point, the actions that were scheduled up to the new clock value are executed.
 */
public class TestScheduler extends Scheduler {

	// Storing time in nanoseconds internally.
	long timeNanos;

	/**
	 * Actions are ordered by ActionComparator. 11 is PriorityQueue's default initial capacity.
	 */
	final Queue<ScheduledAction> scheduledActions = new PriorityQueue<ScheduledAction>(11, new ActionComparator());

	static long sequenceCounter = 0;

	/**
	 * Moves the Scheduler's clock forwards by a specified amount of time.
	 *
	 * @param delayTime
	 *            the amount of time to move the Scheduler's clock forward
	 * @param unit
	 *            the units of time that {@code delayTime} is expressed in
	 */
	public void advanceTimeBy(long delayTime, TimeUnit unit) {
		// This is a relative move: the offset is converted to nanoseconds and added to the current
		// virtual time.
		advanceTimeTo(timeNanos + unit.toNanos(delayTime), TimeUnit.NANOSECONDS);
	}

	/**
	 * Moves the Scheduler's clock to a particular moment in time.
	 *
	 * @param delayTime
	 *            the point in time to move the Scheduler's clock to
	 * @param unit
	 *            the units of time that {@code delayTime} is expressed in
	 */
	public void advanceTimeTo(long delayTime, TimeUnit unit) {
		// An absolute target earlier than the current time still runs any due actions, then sets
		// the clock back to that target.
		long targetTime = unit.toNanos(delayTime);
		triggerActionsUntil(targetTime);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Scheduler.Worker createWorker() {
		return new TestWorker(this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long now() {
		// Virtual time is truncated to milliseconds here, so 1,500,000 ns reads as 1 ms.
		return TimeUnit.NANOSECONDS.toMillis(timeNanos);
	}

	/**
	 * Triggers the execution of scheduled events
	 */
	public void triggerActions() {
		triggerActionsUntil(timeNanos);
	}

	private void triggerActionsUntil(long targetTimeInNanos) {
		// Actions run in queue order. Work an action schedules at or before the target is picked
		// up by this same loop.
		while (!scheduledActions.isEmpty()) {
			ScheduledAction current = scheduledActions.peek();
			if (current.time > targetTimeInNanos) {
				break;
			}
			// if scheduled time is 0 (immediate) use current virtual time
			timeNanos = current.time == 0 ? timeNanos : current.time;
			// The action is removed before it is called, so an action that reschedules itself is
			// not run twice for one entry.
			scheduledActions.remove();
			// don't execute if the worker is unsubscribed
			if (!current.worker.isUnsubscribed()) {
				current.action.call();
			}
		}
		// The clock always ends at the target, even if no action ran or the last one was due
		// earlier.
		timeNanos = targetTimeInNanos;
	}

}
