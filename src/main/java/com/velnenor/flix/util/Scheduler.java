package com.velnenor.flix.util;

import android.os.Handler;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A scheduler for specific time based tasks.
 * Tasks can be either run regularly, {@link #addTask(Task) addTask(Task)} or delayed,
 * {@link #addDelayedTask(Task, long) addDelayedTask(Task, long)} or
 * {@link #addDelayedTask(Task, long, long) addDelayedTask(Task, long, long)}.
 * <p />
 * Each task is reoccurring and will be added each time to the scheduler's internal run time,
 * left to the user to remove the task {@link #removeTask(Task)}.
 * Delayed tasks run on the handler of the thread that created the scheduler, for precision
 * tasks it is often better to subclass the scheduler and run those tasks differently.
 * <p />
 * The main difference for delayed tasks and regular tasks is that regular scheduled tasks
 * can be paused, {@link #pauseTime() }, while delayed will run as usual.
 * <p />
 * There is also task groups, added by user defined objects, to distinguish which tasks belongs
 * together {@link #addNamedTask(Object, Task)}.
 * Tasks can be removed by adding their group object ({@link #removeTasks(Object)},
 * {@link #getTasks(Object)} {@link #hasTasks(Object)}) or individually without group object
 * ({@link #removeTask(Task)}, {@link #hasTask(Task)}).
 * Also all tasks or only tasks without group object can be removed.
 * see {@link #clearTasks()}.
 */
public class Scheduler {

    /**
     * Real uptime is never negative, so -1 can mark the unpaused state.
     */
    private static final long NOT_PAUSED = -1;

    /**
     * Classes implementing this interface can receive updates from scheduler.
     */
    public interface Task {

        /**
         * A scheduler calls this method when it is time to run the task.
         *
         * @param time the time for this update.
         * @return if this task wants continue receiving updates.
         */
        boolean onUpdate(long time);
    }

    /**
     * Extending from this interface the scheduler calls the methods when task is added to
     * or removed from the scheduler.
     */
    public interface ExtendedTask extends Task {

        /**
         * When task is added to the scheduler this method is called.
         *
         * @param scheduler the scheduler which the task was added to.
         */
        void onAddedTo(Scheduler scheduler);

        /**
         * When the task is removed from the scheduler this method is called.
         *
         * @param scheduler the scheduler which the task was removed from.
         */
        void onRemovedFrom(Scheduler scheduler);
    }

    protected final Object mTaskLock = new Object();

    protected final Handler mHandler = new Handler();

    protected final List<Task> mRegularTasks = new ArrayList<Task>();
    protected final List<Task> mUpdatingTasks = new ArrayList<Task>();
    protected final HashMap<Task, TaskRunnable> mDelayedTasks = new HashMap<Task, TaskRunnable>();
    protected final ArrayList<TaskRunnable> mTaskRunnablePool = new ArrayList<TaskRunnable>();

    protected final Map<Task, Object> mTaskToName = new HashMap<Task, Object>();
    protected final Map<Object, List<Task>> mNamedTasks = new HashMap<Object, List<Task>>();

    protected long mTotalPauseDuration;
    protected long mPauseTime = NOT_PAUSED;
    protected long mLastUpdateTime;
    protected boolean mBlocked;
    protected boolean mCleanUpdate;

    /**
     * Adds task to be updated with the other regular tasks {@link #update(long)}.
     *
     * @param task the task.
     * @return if the task was added sucessfully.
     */
    public boolean addTask(Task task) {
        assertTaskNotNull(task);
        boolean make;
        synchronized (mTaskLock) {
            make = !mBlocked && !mRegularTasks.contains(task);
            if (make) {
                mRegularTasks.add(task);
            }
        }
        if (make) {
            onTaskAdded(task);
            if (task instanceof ExtendedTask) {
                ((ExtendedTask) task).onAddedTo(this);
            }
        }
        return make;
    }

    /**
     * Adds task to be updated with the other regular tasks {@link #update(long)}.
     *
     * @param name object to identify the task.
     * @param task the task.
     * @return if the task was added sucessfully.
     */
    public boolean addTask(Object name, Task task) {
        // The name is recorded only when the add is not refused because the task is already
        // present or the scheduler is blocked.
        boolean added = addTask(task);
        if (added && name != null) {
            addNamedTask(name, task);
        }
        return added;
    }

    /**
     * Adds a task to be updated every delay ms.
     *
     * @param task the task.
     * @param delay time in ms between the updates.
     * @return if the task was added sucessfully.
     */
    public boolean addDelayedTask(Task task, long delay) {
        return addDelayedTask(task, delay, delay);
    }

    /**
     * Adds a task to be updated every delay ms.
     *
     * @param name object to identify the task.
     * @param task the task.
     * @param delay time in ms between the updates.
     * @return if the task was added sucessfully.
     */
    public boolean addDelayedTask(Object name, Task task, long delay) {
        boolean added = addDelayedTask(task, delay);
        if (added && name != null) {
            addNamedTask(name, task);
        }
        return added;
    }

    /**
     * Adds a task to be updated for the first time in firstDelay ms and then every delay ms.
     *
     * @param task the task.
     * @param firstDelay time in ms until the first update.
     * @param delay time in ms between additional updates.
     * @return if the task was added sucessfully.
     */
    public boolean addDelayedTask(Task task, long firstDelay, long delay) {
        assertTaskNotNull(task);
        boolean make;
        synchronized (mTaskLock) {
            // The check and the start, which puts the map entry, are one step under the lock, so
            // two concurrent adds of the same task cannot both pass it.
            make = !(mBlocked || mDelayedTasks.containsKey(task));
            if (make) {
                obtainTaskRunnable().start(task, getTime(), firstDelay, delay);
            }
        }
        if (make) {
            onDelayedTaskAdded(task);
            if (task instanceof ExtendedTask) {
                ((ExtendedTask) task).onAddedTo(this);
            }
        }
        return make;
    }

    /**
     * Adds a task to be updated for the first time in firstDelay ms and then every delay ms.
     *
     * @param name object to identify the task.
     * @param task the task.
     * @param firstDelay time in ms until the first update.
     * @param delay time in ms between additional updates.
     * @return if the task was added sucessfully.
     */
    public boolean addDelayedTask(Object name, Task task, long firstDelay, long delay) {
        boolean added = addDelayedTask(task, firstDelay, delay);
        if (added && name != null) {
            addNamedTask(name, task);
        }
        return added;
    }

    /**
     * Removes a task.
     *
     * @param task the task to remove.
     * @return if the task was removed sucessfully.
     */
    public boolean removeTask(Task task) {
        return removeTask(task, true);
    }

    /**
     * Removes a task.
     *
     * @param task the task to remove.
     * @param removeTaskFromNamed true removes task from named tasks.
     * @return if the task was removed sucessfully.
     */
    protected boolean removeTask(Task task, boolean removeTaskFromNamed) {
        boolean result;
        // A task is looked up among delayed tasks first; only when absent there are regular tasks
        // tried.
        if (!removeDelayedTask(task, removeTaskFromNamed)) {
            if (removeRegularTask(task, removeTaskFromNamed)) {
                // Tells a running update loop that its snapshot may now hold removed tasks.
                mCleanUpdate = false;
                result = true;
            } else {
                result = false;
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Removes the task from the delayed tasks.
     *
     * @param task the task to remove.
     * @param removeTaskFromNamed true removes task from named tasks.
     * @return if the task was removed sucessfully.
     */
    protected boolean removeDelayedTask(Task task, boolean removeTaskFromNamed) {
        TaskRunnable taskRunnable;
        synchronized (mTaskLock) {
            taskRunnable = mDelayedTasks.remove(task);
        }
        boolean result;
        if (taskRunnable != null) {
            taskRunnable.remove();
            if (removeTaskFromNamed) {
                removeTaskFromNamed(task);
            }
            onDelayedTaskRemoved(task);
            if (task instanceof ExtendedTask) {
                ((ExtendedTask) task).onRemovedFrom(this);
            }
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Removes the task from the regular tasks.
     *
     * @param task the task to remove.
     * @param removeTaskFromNamed true removes task from named tasks.
     * @return if the task was removed sucessfully.
     */
    protected boolean removeRegularTask(Task task, boolean removeTaskFromNamed) {
        boolean result;
        synchronized (mTaskLock) {
            result = mRegularTasks.remove(task);
        }
        if (result) {
            if (removeTaskFromNamed) {
                removeTaskFromNamed(task);
            }
            onTaskRemoved(task);
            if (task instanceof ExtendedTask) {
                ((ExtendedTask) task).onRemovedFrom(this);
            }
        }
        return result;
    }

    /**
     * Removes all the tasks with a specific name.
     *
     * @param name the name of the task.
     * @return if the tasks with the name was removed sucessfully.
     */
    public boolean removeTasks(Object name) {
        return removeNamedTasks(name);
    }

    /**
     * Removes all the tasks, regardless whether they were added as named or not.
     */
    public void clearTasks() {
        // Works on a copy so removal callbacks cannot disturb the iteration.
        List<Task> tasks = getAllTasks();
        for (int i = 0, n = tasks.size(); i < n; i++) {
            removeTask(tasks.get(i));
        }
    }

    /**
     * Gets whether the task exists in the scheduler.
     *
     * @param task the task.
     * @return true if the task exists in the scheduler.
     */
    public boolean hasTask(Task task) {
        boolean result;
        synchronized (mTaskLock) {
            result = mDelayedTasks.containsKey(task) || mRegularTasks.contains(task);
        }
        return result;
    }

    /**
     * Gets whether any tasks with the name exists in the scheduler.
     *
     * @param name the name.
     * @return if any tasks exist with the name.
     */
    public boolean hasTasks(Object name) {
        List<Task> tasks;
        synchronized (mTaskLock) {
            tasks = mNamedTasks.get(name);
        }
        return tasks != null && !tasks.isEmpty();
    }

    /**
     * Gets the task added with name. If there are several tasks with name, get first.
     *
     * @param name the name of the task.
     * @return the task.
     */
    public Task getTask(Object name) {
        Task task;
        if (name != null) {
            List<Task> tasks;
            synchronized (mTaskLock) {
                tasks = mNamedTasks.get(name);
            }
            // No task has this name when there is no list.
            task = tasks != null ? tasks.get(0) : null;
        } else {
            task = null;
        }
        return task;
    }

    /**
     * Gets the tasks added with a specif name.
     *
     * @param name the name of the task.
     * @return a list of tasks or null.
     */
    public List<Task> getTasks(Object name) {
        ArrayList<Task> list;
        if (name != null) {
            List<Task> tasks;
            synchronized (mTaskLock) {
                tasks = mNamedTasks.get(name);
            }
            // Null if no task has this name; the returned list is a copy.
            list = tasks != null ? new ArrayList<Task>(tasks) : null;
        } else {
            list = null;
        }
        return list;
    }

    /**
     * Gets the name of a task.
     *
     * @param task the task.
     * @return the name or null
     */
    public Object getTaskName(Task task) {
        return mTaskToName.get(task);
    }

    public boolean hasRegularTasks() {
        synchronized (mTaskLock) {
            return !mRegularTasks.isEmpty();
        }
    }

    public boolean hasDelayedTasks() {
        synchronized (mTaskLock) {
            return !mDelayedTasks.isEmpty();
        }
    }

    public boolean hasTasks() {
        synchronized (mTaskLock) {
            return hasRegularTasks() || hasDelayedTasks();
        }
    }

    /**
     * Makes sure the scheduler does not take any more tasks.
     */
    public void block() {
        synchronized (mTaskLock) {
            mBlocked = true;
        }
    }

    /**
     * Makes it possible for the scheduler to take more tasks again after {@link #block()}.
     */
    public void unblock() {
        synchronized (mTaskLock) {
            mBlocked = false;
        }
    }

    /**
     * Updates a single regular task.
     *
     * @param task the task.
     * @return if the task still wants continue receiving updates.
     */
    public boolean updateTask(Task task) {
        return updateTask(task, getTime());
    }

    /**
     * Updates a single regular task.
     *
     * @param task the task.
     * @param time time to update the task.
     * @return if the task still wants continue receiving updates.
     * */
    public boolean updateTask(Task task, long time) {
        boolean result;
        if (!task.onUpdate(time)) {
            removeRegularTask(task, true);
            mCleanUpdate = false;
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Updates all the regular tasks with the actual time given by {@link #getTime()}.
     */
    public void update() {
        update(getTime());
    }

    /**
     * Updates all the regular tasks with the actual time.
     * This is useful when an absolute time is needed.
     *
     * @param time the actual time
     */
    public void update(long time) {
        mLastUpdateTime = time;

        // Add all the regular tasks to the copy tasks list so that any changes during the
        // iterating of the tasks list won't affect the iteration.
        List<Task> updatingTasks = mUpdatingTasks;
        synchronized (mTaskLock) {
            for (int i = 0, n = mRegularTasks.size(); i < n; i++) {
                updatingTasks.add(mRegularTasks.get(i));
            }
        }
        mCleanUpdate = true;
        // Cleared before the loop so that a removal in an earlier task's onUpdate makes later
        // entries get checked with wasTaskRemoved; removeTask and updateTask set it false for the
        // same purpose.
        for (int i = 0, n = mUpdatingTasks.size(); i < n; i++) {
            Task task = mUpdatingTasks.get(i);
            // Only check if task removed if not clean, otherwise you just slow down the loop.
            if (mCleanUpdate || !wasTaskRemoved(task, i)) {
                if (!task.onUpdate(time)) {
                    removeRegularTask(task, true);
                }
            }
        }

        mUpdatingTasks.clear();
        mCleanUpdate = false;
    }

    /**
     * Checks whether the task is no longer in the mRegularTasks list. The position given by
     * the index (or the last position, if the index is out of bounds) and the position before
     * it are checked first, since the task is most likely found there, before searching the
     * whole list.
     */
    private boolean wasTaskRemoved(Task task, int index) {
        // An empty regular list means every snapshot entry is treated as removed.
        boolean result = true;
        synchronized (mTaskLock) {
            int lastIndex = mRegularTasks.size() - 1;
            if (lastIndex >= 0) {
                if (index > lastIndex) {
                    index = lastIndex;
                }
                // With index 0 the previous position falls back to 0 itself. Looking one slot back
                // covers the usual case where a single earlier task removed itself and everything
                // shifted left by one.
                int prevIndex = (index > 0) ? (index - 1) : 0;
                if ((mRegularTasks.get(index) == task)
                        || (mRegularTasks.get(prevIndex) == task)
                        || mRegularTasks.contains(task)) {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Gets the scheduler time. This time can be deviate from the real time,
     * during a pause, see {@link #getRealTime()}.
     *
     * @return the time.
     */
    public long getTime() {
        long time;
        // While paused the time is frozen at the pause moment minus the pauses before it.
        if (mPauseTime == NOT_PAUSED) {
            time = getRealTime() - mTotalPauseDuration;
        } else {
            time = mPauseTime - mTotalPauseDuration;
        }
        return time;
    }

    /**
     * Gets the real time.
     *
     * @return the time.
     */
    public long getRealTime() {
        return SystemClock.uptimeMillis();
    }

    /**
     * Gets the last update time, which could have been paused,
     * see {@link #pauseTime()} and {@link #resumeTime()}.
     *
     * @return the time.
     */
    public long getLastUpdateTime() {
        return mLastUpdateTime;
    }

    /**
     * Sets the scheduler internal time.
     *
     * @param time the time.
     */
    public void setTime(long time) {
        // Sets the time and leaves the scheduler paused at it: getTime returns time until
        // resumeTime. E.g. real 1000, time 400 gives offset 600 and pause at 1000, so getTime is
        // 1000 - 600 = 400.
        long now = getRealTime();
        mTotalPauseDuration = now - time;
        mPauseTime = now;
    }

    /**
     * Pauses the scheduler with the current time. Tasks added during pause,
     * will run at recent time.
     * This will not effect delayed tasks.
     */
    public void pauseTime() {
        if (mPauseTime == NOT_PAUSED) {
            mPauseTime = getRealTime();
        }
    }

    /**
     * Resumes the time.
     * This will not effect delayed tasks.
     */
    public void resumeTime() {
        if (mPauseTime != NOT_PAUSED) {
            // The paused span is added to the offset so scheduler time continues from where it
            // stopped. E.g. paused at 1000 and resumed at 1300 adds 300.
            mTotalPauseDuration += (getRealTime() - mPauseTime);
            mPauseTime = NOT_PAUSED;
        }
    }

    /**
     * Registers the task under the given name.
     *
     * @param name object to identify the task.
     * @param task the task.
     */
    protected void addNamedTask(Object name, Task task) {
        assertTaskNotNull(task);
        synchronized (mTaskLock) {
            List<Task> tasks = mNamedTasks.get(name);
            if (tasks != null) {
                tasks.add(task);
            } else {
                List<Task> newTasks = new ArrayList<Task>();
                newTasks.add(task);
                mNamedTasks.put(name, newTasks);
            }
            // A task has only one name in mTaskToName; adding it under a second name moves it out
            // of the first name's list.
            Object oldName = mTaskToName.put(task, name);
            if (oldName != null && !oldName.equals(name)) {
                List<Task> oldTasks = mNamedTasks.get(oldName);
                oldTasks.remove(task);
                if (oldTasks.isEmpty()) {
                    mNamedTasks.remove(oldName);
                }
            }
        }
    }

    /**
     * Removes all the tasks with the given name, or all the tasks without a name if name is null.
     */
    protected boolean removeNamedTasks(Object name) {
        boolean result = false;
        if (name != null) {
            List<Task> tasks;
            synchronized (mTaskLock) {
                tasks = mNamedTasks.remove(name);
            }
            if (tasks != null) {
                for (int i = 0, n = tasks.size(); i < n; i++) {
                    Task task = tasks.get(i);
                    mTaskToName.remove(task);
                    // Named-list removal is skipped because the whole list was already detached
                    // above.
                    result |= removeTask(task, false);
                }
            }
        } else {
            // A null name removes only tasks that have no name; the result stays false in this
            // branch.
            List<Task> tasks = getAllTasks();
            for (int i = 0, n = tasks.size(); i < n; i++) {
                Task task = tasks.get(i);
                if (!mTaskToName.containsKey(task)) {
                    removeTask(task, false);
                }
            }
        }
        return result;
    }

    protected void removeTaskFromNamed(Task task) {
        synchronized (mTaskLock) {
            // Skips the lookup cheaply when no task has a name.
            if (!mTaskToName.isEmpty()) {
                Object name = mTaskToName.remove(task);
                if (name != null) {
                    List<Task> tasksWithName = mNamedTasks.get(name);
                    tasksWithName.remove(task);
                    if (tasksWithName.isEmpty()) {
                        mNamedTasks.remove(name);
                    }
                }
            }
        }
    }

    public List<Task> getAllTasks() {
        List<Task> tasks;
        synchronized (mTaskLock) {
            // Delayed tasks come first in the returned copy, then regular tasks in their order.
            tasks = new ArrayList<Task>(mDelayedTasks.size() + mRegularTasks.size());
            for (Task task : mDelayedTasks.keySet()) {
                tasks.add(task);
            }
            for (Task task : mRegularTasks) {
                tasks.add(task);
            }
        }
        return tasks;
    }

    /**
     * The pool is used without mTaskLock, so obtaining and recycling are only consistent when done
     * from one thread.
     */
    protected final TaskRunnable obtainTaskRunnable() {
        return mTaskRunnablePool.isEmpty() ? new TaskRunnable()
                : mTaskRunnablePool.remove(mTaskRunnablePool.size() - 1);
    }

    protected final void recycleTaskRunnable(final TaskRunnable taskRunnable) {
        mTaskRunnablePool.add(taskRunnable);
    }

    protected void onTaskAdded(Task task) {
        // Empty in base class.
    }

    protected void onDelayedTaskAdded(Task task) {
        // Empty in base class.
    }


    protected void onTaskRemoved(Task task) {
        // Empty in base class.
    }

    protected void onDelayedTaskRemoved(Task task) {
        // Empty in base class.
    }

    private void assertTaskNotNull(Task task) {
        if (task == null) {
            throw new IllegalArgumentException("Task must not be null.");
        }
    }

    private class TaskRunnable implements Runnable {
        private Task mTask;
        private long mDelay;
        private long mSchedulerNext;
        private long mHandlerNext;
        private boolean mRemoved;
        private boolean mExecuting;

        public TaskRunnable() {

        }

        public TaskRunnable start(Task task, long time, long firstDelay, long delay) {
            long uptime = SystemClock.uptimeMillis();
            // The map entry is written here rather than in addDelayedTask, so the containsKey
            // check there and this put are not one atomic step.
            synchronized (mTaskLock) {
                mDelayedTasks.put(task, this);
            }
            mTask = task;
            mDelay = delay;
            // Handler time is uptime-based while mSchedulerNext is based on the scheduler's
            // possibly paused time, so the two are kept separately.
            mHandlerNext = uptime + firstDelay;
            mSchedulerNext = time + firstDelay;
            synchronized (this) {
                mHandler.postAtTime(this, mHandler, mHandlerNext);
            }
            return this;
        }

        protected void recycle() {
            synchronized (this) {
                mExecuting = false;
                mTask = null;
                mRemoved = false;
            }
            recycleTaskRunnable(this);
        }

        @Override
        public void run() {
            // A post that slipped through before removeCallbacks still arrives here; the flag
            // makes it a no-op that only recycles.
            synchronized (this) {
                mExecuting = true;
                if (mRemoved) {
                    recycle();
                    return;
                }
            }
            // The task receives scheduler time, not uptime: mSchedulerNext advances by mDelay each
            // run while mHandlerNext drives the actual posting. Pausing the scheduler therefore
            // does not delay these runs.
            if (mTask.onUpdate(mSchedulerNext)) {
                // Both clocks advance by a fixed step from the planned time, not from when run
                // actually happened. A late run does not shift later ones; e.g. first at 100 with
                // delay 50 gives 150, 200 even if the first ran at 120.
                mHandlerNext += mDelay;
                mSchedulerNext += mDelay;
                synchronized (this) {
                    if (mRemoved) {
                        recycle();
                    } else {
                        mHandler.postAtTime(this, mHandler, mHandlerNext);
                    }
                }
                // mExecuting stays true until here so a remove() called from inside onUpdate only
                // flags mRemoved and leaves recycling to this method instead of returning the
                // runnable to the pool while it is still running.
                synchronized (this) {
                    if (mRemoved) {
                        recycle();
                    } else {
                        mExecuting = false;
                    }
                }
            } else {
                // removeDelayedTask calls remove(), which sees mExecuting and does not recycle, so
                // recycle is done once here afterwards.
                synchronized (mTaskLock) {
                    removeDelayedTask(mTask, true);
                    recycle();
                }
            }
        }

        public void remove() {
            synchronized (this) {
                // The handler itself is the post token, so only this runnable's posts with that
                // token are removed.
                mHandler.removeCallbacks(this, mHandler);
                mRemoved = true;
                if (!mExecuting) {
                    recycle();
                }
            }
        }
    }
}
