package com.velnenor.flix.util;

import java.util.ArrayList;

/**
 * A task to be scheduled using a {@link Scheduler} that updates the value of a {@link Dynamics}
 * with a specified time interval.
 * 
 * The implementation of a <code>Task</code> is used to let the outside world know when a
 * dynamics has completed running and when it is updated.
 * 
 * In the same way as when using a <code>Dynamics</code>instance directly, the
 * <code>update</code> method should be called for each rendering tick since the value of
 * the <code>Dynamics</code> is updated and needs to be rendered at each tick to get a
 * smooth animation.
 * 
 * The {@link Listener} can be registered for a <code>DynamicsTask</code> which is useful when
 * creating a sequence of different <code>DynamicsTask</code>s. 
 *
 * @param <T> The type of the {@link Dynamics} of the <code>DynamicsTask</code>.
 * 
 * @see Dynamics
 */
public abstract class DynamicsTask<T extends Dynamics> implements Scheduler.ExtendedTask {

	/**
	 * Notified when a <code>DynamicsTask</code> starts and finishes.
	 */
	public interface Listener<T extends Dynamics> {
		/**
		 * Called when a <code>DynamicsTask</code> has started.
		 * @param task The instance of the <code>DynamicsTask</code> to which the listener is added to.
		 * @param dynamics The instance of the <code>Dynamics</code> used in the <code>DynamicsTask</code>.
		 */
		void onStart(DynamicsTask<T> task, T dynamics);

		/**
		 * Called when the <code>DynamicsTask</code> has finished running.
		 * @param task The instance of the <code>DynamicsTask</code> to which the listener is added to.
		 * @param dynamics The instance of <code>Dynamics</code> that has been used.
		 */
		void onFinish(DynamicsTask<T> task, T dynamics);

		/**
		 * Simple <code>Dynamics</code> listener implementation.
		 * 
		 *
		 * @param <T> The type of the <code>Dynamics</code> of the <code>DynamicsTask</code> the listener
		 * is attached to. 
		 */
		static abstract class Adapter<T extends Dynamics> implements Listener<T> {
			@Override
			public void onStart(DynamicsTask<T> task, T dynamics) {}

			@Override
			public void onFinish(DynamicsTask<T> task, T dynamics) {}
		}
	}

	protected final T mDynamics;
	protected boolean mDelayedFinish;
	protected boolean mFinishEnabled;
	protected boolean mStarted;
	protected boolean mFinished;
	protected boolean mStopped;

	/** Keeps track of whether or not the task has been added to a {@link Scheduler}. */
	protected boolean mAdded;

	/** List of task listeners that are notified when the task starts and finishes. */
	protected ArrayList<Listener<T>> mTaskListeners;

	/**
	 * Creates a new DynamicsTask with the specified <code>Dynamics</code>.
	 * 
	 * @param dynamics The <code>Dynamics</code> on which the <code>DynamicsTask</code> is based.
	 */
	public DynamicsTask(T dynamics) {
		mDynamics = dynamics;
		mFinishEnabled = true;
		mDelayedFinish = true;
	}

	/**
	 * Resets the <code>DynamicsTask</code> so that it can be run again.
	 */
	protected void reset() {
		// Clears only the run state and the dynamics. mAdded and the listeners are kept, so a
		// reset task starts again and notifies start on its next update.
		mStarted = false;
		mStopped = false;
		mFinished = false;
		mDynamics.reset();
	}

	/**
	 * Called when the task is being added to a <code>Scheduler</code>.
	 * 
	 * @param scheduler The <code>Scheduler</code> to which the instance of the <code>DynamicsTask</code>
	 * is added to.
	 */
	@Override
	public void onAddedTo(Scheduler scheduler) {
		mAdded = true;
	}

	/**
	 * Called when the task is being removed from a <code>Scheduler</code>.
	 * 
	 * @param scheduler The <code>Scheduler</code> from which the instance of the
	 * <code>DynamicsTask</code> is removed.
	 */
	@Override
	public void onRemovedFrom(Scheduler scheduler) {
		// Removal resets the task so that adding it again starts it from scratch. No finish is
		// notified on removal.
		mAdded = false;
		reset();
	}

	/**
	 * Called each time the dynamics of the task has been updated.
	 * 
	 * @param dynamics The <code>Dynamics</code> of the task.
	 * @param value The current value of the <code>Dynamics</code>.
	 * @param progress The current delta of the <code>Dynamics</code>.
	 */
	public abstract void onUpdate(T dynamics, float value, float progress);

	/**
	 * Calls {@link #onUpdate(Dynamics, float, float)} with the current state of the dynamics.
	 */
	public void update() {
		onUpdate(mDynamics, mDynamics.getValue(), mDynamics.getDelta());
	}

	/**
	 * Updates the dynamics of the task to the specified frame time.
	 * 
	 * @param frameTime The time to update the dynamics to.
	 * 
	 * @return True if the dynamics has not finished, otherwise false.
	 */
	@Override
	public boolean onUpdate(long frameTime) {
		// The return value tells the Scheduler whether to keep the task: true keeps it scheduled,
		// false means it has finished.
		boolean result = true;

		// Start is notified on the first update, even when the dynamics is already at rest, so
		// every finish is preceded by a start.
		if (!mStarted) {
			mStarted = true;
			notifyStart();
		}

		// Release finished dynamics
		if (mFinished) {
			// With delayed finish the task ends over two updates: the first snaps to the target
			// and sets mFinished, and the next releases the task if the dynamics is still at rest
			// or the task was stopped.
			if (mDynamics.isAtRest() || mStopped) {
				reset();
				notifyFinish();
				return false;
			} else {
				// Something must have changed the target value of the dynamics.
				// We need to continue running it until at rest again
				mFinished = false;
			}
		}

		// Run dynamics to rest, or until manually stopped
		if ((mFinishEnabled && mDynamics.isAtRest()) || mStopped) {
			// Finish the task
			result = !finish();
		} else {
			// Tick the dynamics to the target frame time
			mDynamics.update(frameTime);
			// Subclasses see the value after each tick, so rendering follows every frame.
			onUpdate(mDynamics, mDynamics.getValue(), mDynamics.getDelta());
		}

		return result;
	}

	/**
	 * Finish the animation. The animation will hold its current transform until the dynamics task is
	 * reset, or until the target is changed.
	 */
	private boolean finish() {
		boolean result = true;
		// Snapping to the target removes any leftover offset before the final onUpdate call.
		if (mDynamics.hasTarget()) {
			mDynamics.setValue(mDynamics.getTarget());
		}
		onUpdate(mDynamics, mDynamics.getValue(), mDynamics.getDelta());
		// Delayed: finish returns false, so onUpdate returns true and the task stays for one more
		// update. Immediate: finish returns true, so onUpdate returns false and the task is
		// removed now.
		if (mDelayedFinish) {
			mFinished = true;
			result = false;
		} else {
			reset();
			notifyFinish();
		}
		return result;
	}

	/**
	 * Called when the task has started. The default implementation does nothing, and this
	 * should be overridden to reset or set initial state.
	 */
	public void onStart(T dynamics) {
	}

	/**
	 * Called when the task finishes. The default implementation does nothing, and this
	 * should be overridden to reset or cleanup.
	 */
	public void onFinish(T dynamics) {
	}

	/**
	 * Notifies all listeners about the start of the task.
	 */
	protected void notifyStart() {
		onStart(mDynamics);
		// A null list means no listeners were ever added. The size is read once, so a listener
		// added during a callback is not notified this round.
		int nbrListeners = mTaskListeners != null ? mTaskListeners.size() : 0;
		for (int i = 0; i < nbrListeners; i++) {
			mTaskListeners.get(i).onStart(this, mDynamics);
		}
	}

	/**
	 * Notifies all listeners about the finish of the task.
	 */
	protected void notifyFinish() {
		// Both finish paths reset before notifying, so onFinish and the listeners see an already
		// reset dynamics.
		onFinish(mDynamics);
		int nbrListeners = mTaskListeners != null ? mTaskListeners.size() : 0;
		for (int i = 0; i < nbrListeners; i++) {
			mTaskListeners.get(i).onFinish(this, mDynamics);
		}
	}

	/**
	 * Returns the <code>Dynamics</code> that is used in the <code>DynamicsTask</code>.
	 * 
	 * @return The instance of the <code>Dynamics</code> that is used in the <code>DynamicsTask</code>.
	 */
	public T getDynamics() {
		return mDynamics;
	}

	/**
	 * Enable or disable the automatic finishing call logic when updating the task. If the value is set to
	 * false, the <code>stop</code> method must called manually before it is actually completed.
	 * 
	 * @param enabled Set to true to enable automatic finishing, disable otherwise.
	 * 
	 * @see #stop()
	 */
	public void setFinishEnabled(boolean enabled) {
		mFinishEnabled = enabled;
	}

	/**
	 * Controls how the <code>Task</code> behaves when it finishes.
	 * 
	 * With delayed finish, which is the default, the task maintains its final value and
	 * finishes at a later update once the dynamics is at rest. With immediate finish the task
	 * is reset and the listeners are notified directly.
	 * 
	 * @param delayedFinish Set to true to enable delayed finishing, immediate finishing otherwise.
	 */
	public void setDelayedFinish(boolean delayedFinish) {
		mDelayedFinish = delayedFinish;
	}

	/**
	 * Stops the task manually before it has completed, or when finish logic has
	 * been disabled, which can be used to stop the animation. The finishing will happen
	 * at the next <code>update</code> call to the <code>Task</code>.
	 */
	public void stop() {
		// Takes effect on the next onUpdate(long), not right away.
		mStopped = true;
	}

	/**
	 * @return True if and only if this task is currently added to a <code>Scheduler</code>.
	 */
	public boolean isAdded() {
		return mAdded;
	}

	/**
	 * Registers listener to this <code>DynamicsTask</code> for receiving
	 * updates on when the <code>DynamicsTask</code> starts and ends.
	 *
	 * @param listener Listener to add.
	 */
	public void addListener(Listener<T> listener) {
		if (mTaskListeners == null) {
			// The list is created on first use. Duplicates are not checked, so a listener added
			// twice is notified twice.
			mTaskListeners = new ArrayList<Listener<T>>(2);
		}
		mTaskListeners.add(listener);
	}

	/**
	 * Unregisters previously added listener from the <code>DynamicsTask</code>.
	 *
	 * @param listener Listener to remove.
	 */
	public void removeListener(Listener<T> listener) {
		if (mTaskListeners != null) {
			// ArrayList.remove(Object) removes only the first equal entry.
			mTaskListeners.remove(listener);
		}
	}

	/**
	 * Unregisters all listeners from the <code>DynamicsTask</code>.
	 */
	public void clearListeners() {
		if (mTaskListeners != null) {
			mTaskListeners.clear();
		}
	}
}
