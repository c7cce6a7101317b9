package com.velnenor.flix.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.velnenor.flix.debug.Logx;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.PriorityQueue;

/**
 * A priority queue for tasks that should be executed in a worker thread.
 * <p></p>
 * Example usage:
 * <pre class="prettyprint">
 * // Creating a worker
 * Worker worker = new Worker("myworker", Process.THREAD_PRIORITY_BACKGROUND);
 * 
 * // Posting a task with default queue priority
 * worker.post(new Worker.Task("my task") {
 *   public void onExecute() {
 *     // Code to be executed in the worker thread.
 *     // When finished, the task will automatically be removed from the queue,
 *     // and the next task will be executed.
 *   }
 * });
 * 
 * // Posting a task with high queue priority
 * worker.post(new Worker.Task("my task") {
 *   public void onExecute() {
 *     // Code
 *   }
 * }, Worker.QUEUE_PRIORITY_HIGH);
 * 
 * // Posting a task that is cancelable while executing
 * worker.post(new Worker.Task("my task") {
 * 
 *   public void onExecute() {
 *     
 *     // (Code)
 *     
 *     if (isCanceled()) return;
 *     
 *     // (More code, can be interrupted at points where isCanceled() is checked)
 *     try {
 *       int x = 0;
 *       while (true) {
 *         x += Math.sin(x);
 *         if (isCanceled()) return;
 *       }
 *     } catch (Throwable t) {}
 *     
 *     // (More code, can be interrupted at points where isCanceled() is checked)
 *   }
 * 
 * }, true);
 * 
 * // Cancelling a task
 * worker.cancel(myTask);
 * 
 * </pre>
 */
public final class Worker {

  protected static ArrayList<Task> sDebugRunningTasks = new ArrayList<Worker.Task>();

  public static final int QUEUE_PRIORITY_HIGH = 10;
  public static final int QUEUE_PRIORITY_NORMAL = 0;
  public static final int QUEUE_PRIORITY_LOW = -10;

  protected static final boolean ERROR_LOG = true;

  public static final boolean DEBUG_ENABLED = false;

  protected final HandlerThread mBackgroundThread;
  protected final Handler mBackgroundThreadHandler;
  protected final Handler mMainThreadHandler;
  protected final PriorityQueue<Task> mTaskQueue;
  protected String mWorkerName;
  protected int mThreadPriority;
  protected boolean mClosed;
  protected boolean mClosing;
  protected boolean mPaused;
  protected int mSequenceIndex;
  protected Task mExecutingTask;

  public Worker() {
    this(null, Process.THREAD_PRIORITY_BACKGROUND);
  }

  public Worker(int threadPriority) {
    this(null, threadPriority);
  }

  public Worker(String name) {
    this(name, Process.THREAD_PRIORITY_BACKGROUND);
  }

  public Worker(String name, int threadPriority) {
    mThreadPriority = threadPriority;

    mMainThreadHandler = new Handler();
    mTaskQueue = new PriorityQueue<Worker.Task>(11, new Comparator<Worker.Task>() {

      @Override
      public int compare(Task task1, Task task2) {
        if (task1.mQueuePriority != task2.mQueuePriority) {
          // Higher queue priority comes first, then lower sequence, so equal priorities run in
          // posting order.
          return task2.mQueuePriority - task1.mQueuePriority;
        } else {
          return task1.mSequence - task2.mSequence;
        }
      }

    });

    setName(name);
    mBackgroundThread = new HandlerThread(mWorkerName, threadPriority);
    mBackgroundThread.start();
    Looper threadLooper = mBackgroundThread.getLooper();
    if (threadLooper == null) {
      throw new IllegalStateException("Thread looper is null.");
    }
    mBackgroundThreadHandler = new Handler(threadLooper);

    // Runs nothing yet because the queue is still empty.
    executeNextTask();
  }

  @Override
  protected void finalize() {
    try {
      // Closing stops the background looper when the worker is collected.
      close();
    } finally {
      try {
        super.finalize();
      } catch (Throwable e) {}
    }
  }

  public void pause() {
    mPaused = true;
  }

  public void resume() {
    if (mPaused) {
      mPaused = false;
      executeNextTask();
    }
  }

  public void close() {
    synchronized (mTaskQueue) {
      if (!mClosed) {
        mClosing = true;
        // Stops the looper right away, even if tasks are still queued.
        quit();
      }
    }
  }

  public void closeWhenEmpty() {
    synchronized (mTaskQueue) {
      mClosing = true;
      // With work pending, the quit happens later in executeNextTask once the queue drains.
      if (mExecutingTask == null && mTaskQueue.isEmpty()) {
        quit();
      }
    }
  }

  public void post(Task task) {
    post(task, QUEUE_PRIORITY_NORMAL, false);
  }

  public void post(Task task, int queuePriority) {
    post(task, queuePriority, false);
  }

  public void post(Task task, boolean interruptOnCancel) {
    post(task, QUEUE_PRIORITY_NORMAL, interruptOnCancel);
  }

  /**
   * Posts the given task, which will be executed in the worker thread.
   *
   * @param task
   *          The task to execute.
   * @param queuePriority
   *          The priority for the queue. Tasks with higher queue priority will execute first.
   * @param interruptOnCancel
   *          If true, interrupt will be called if the task is cancelled while running (executing).
   */
  public void post(Task task, int queuePriority, boolean interruptOnCancel) {
    if (task == null) {
      throw new IllegalArgumentException("Cannot post null task.");
    }
    // Reposting resets the cancel flag and gets a new sequence; a task already queued is taken
    // out and added again, so its new priority and sequence order it in the heap.
    task.mCanceled = false;
    task.mInterruptOnCancel = interruptOnCancel;
    task.mQueuePriority = queuePriority;
    task.mSequence = mSequenceIndex++;

    synchronized (mTaskQueue) {
      task.mOnMainThread = false;
      mTaskQueue.remove(task);
      mTaskQueue.add(task);
    }

    executeNextTask();
  }

  public void postOnMainThread(Task task){
    postOnMainThread(task, QUEUE_PRIORITY_NORMAL, false);
  }

  public void postOnMainThread(Task task, int queuePriority){
    postOnMainThread(task, queuePriority, false);
  }

  public void postOnMainThread(Task task, boolean interruptOnCancel){
    postOnMainThread(task, QUEUE_PRIORITY_NORMAL, interruptOnCancel);
  }

  public void postOnMainThread(Task task, int queuePriority, boolean interruptOnCancel){

    if (task == null) {
      throw new IllegalArgumentException("Cannot post null task.");
    }
    task.mCanceled = false;
    task.mInterruptOnCancel = interruptOnCancel;
    task.mQueuePriority = queuePriority;
    task.mSequence = mSequenceIndex++;

    synchronized (mTaskQueue) {
      // post() clears the flag again.
      task.mOnMainThread = true;
      mTaskQueue.remove(task);
      mTaskQueue.add(task);
    }

    executeNextTask();

  }




  public void cancel(Task task) {
    if (task == null) {
      throw new IllegalArgumentException("Cannot cancel null task.");
    }
    task.mCanceled = true;
    synchronized (mTaskQueue) {
      // Interrupts only the current task, and only if it asked for interruption.
      if (task == mExecutingTask && task.mInterruptOnCancel) {
        mBackgroundThread.interrupt();
      }
    }
  }


  public void cancel(Object taskId) {
    synchronized (mTaskQueue) {
      // The executing task and the queued tasks match by equals(), so taskId must not be null.
      if (mExecutingTask != null && taskId.equals(mExecutingTask.mId)) {
        cancel(mExecutingTask);
      }
      for (Task task : mTaskQueue) {
        if (taskId.equals(task.mId)) {
          cancel(task);
        }
      }
    }
  }

  /**
   * Cancels all tasks in the queue including the current task.
   */
  public void cancelAll() {
    synchronized (mTaskQueue) {
      if (mExecutingTask != null) {
        cancel(mExecutingTask);
      }
      for (Task task : mTaskQueue) {
        cancel(task);
      }
    }
  }

  public void setThreadPriority(int priority) {
    mThreadPriority = priority;
    synchronized (mTaskQueue) {
      Process.setThreadPriority(mBackgroundThread.getThreadId(), priority);
    }
  }

  public int getThreadPriority() {
    return mThreadPriority;
  }

  /**
   * Sets the worker name, which is also used as the background thread name.
   *
   * @param name
   *          The name to use.
   */
  public void setName(String name) {
    if (name != null) {
      mWorkerName = name + " [" + mThreadPriority + "]";
    } else {
      mWorkerName = "Worker [" + mThreadPriority + "]";
    }
    synchronized (mTaskQueue) {
      if (mBackgroundThread != null) {
        mBackgroundThread.setName(mWorkerName);
      }
    }
  }

  /**
   * Returns the worker name.
   * <p>
   * <b>Note:</b> The worker name is automatically set by the constructor. If you want to set a custom name for the
   * worker, you can call the {@link #setName(String)} method.
   * </p>
   *
   * @return name given to this worker
   */
  public String getName() {
    return mWorkerName;
  }

  public int getQueueSize() {
    int queueSize;
    synchronized (mTaskQueue) {
      queueSize = mTaskQueue.size();
    }
    return queueSize;
  }

  public boolean isQueueEmpty() {
    synchronized (mTaskQueue) {
      return mTaskQueue.isEmpty();
    }
  }

  public boolean hasTask(Object taskId) {
    synchronized (mTaskQueue) {
      for (Task task : mTaskQueue) {
        if (taskId.equals(task.mId)) {
          return true;
        }
      }
    }
    return false;
  }

  public boolean hasTask(Task task) {
    synchronized (mTaskQueue) {
      if (mTaskQueue.contains(task)) {
        return true;
      }
    }
    return false;
  }

  protected final Runnable mBackgroundThreadRunnable = new Runnable() {
    public void run() {
      // Clears an interrupt left by a cancel of an earlier task so it does not reach this one.
      Thread.interrupted(); // Clear interrupt state.
      if (!mExecutingTask.isCanceled()){
        mExecutingTask.onExecute();
      }
      synchronized (mMainThreadHandler) {
        // onFinish or onCancel always runs on the main thread, which then starts the next task.
        mMainThreadHandler.post(mMainThreadRunnable);
      }
    }
  };

  protected final Runnable mMainThreadRunnable = new Runnable() {
    public void run() {
      if (mExecutingTask.isCanceled()) {
        mExecutingTask.onCancel();
      } else {
        mExecutingTask.onFinish();
      }
      // Released before executeNextTask so the next task can be taken.
      mExecutingTask = null;
      executeNextTask();
    }
  };

  protected void executeNextTask() {
    if (!mPaused) {
      synchronized (mTaskQueue) {
        if (mExecutingTask == null && !mClosed && !mTaskQueue.isEmpty()) {
          Task nextTask;
          do {
            // Skips canceled tasks; if the last one left is canceled, nothing runs.
            nextTask = mTaskQueue.remove();
          } while (nextTask.isCanceled() && !mTaskQueue.isEmpty());
          if (!nextTask.isCanceled()) {
            // onSetup runs on the thread that calls executeNextTask, before the task is queued to
            // its handler.
            nextTask.onSetup();
            mExecutingTask = nextTask;

            if (nextTask.mOnMainThread){
              synchronized (mMainThreadHandler) {
                mMainThreadHandler.post(mBackgroundThreadRunnable);
              }
            } else{
              mBackgroundThreadHandler.post(mBackgroundThreadRunnable);
            }

          }
        }
        // With mClosing set, the looper quits once the queue is empty and no task is running.
        if (mClosing && mExecutingTask == null && mTaskQueue.isEmpty()) {
          quit();
        }
      }
    }
  }

  protected void quit() {
    synchronized (mTaskQueue) {
      if (!mClosed) {
        mClosed = true;
        // getLooper() can return null once the thread has ended.
        Looper threadLooper = mBackgroundThread.getLooper();
        if (threadLooper != null) {
          threadLooper.quit();
        }
      }
    }
  }

  public static void debugPrintTaskOrigins() {
  }

  /**
   * A task that can be executed in a worker thread.
   * <p></p>
   */
  public static abstract class Task {

    final String mName;
    Object mId;
    boolean mCanceled;
    boolean mOnMainThread;
    boolean mInterruptOnCancel;
    int mSequence;
    int mQueuePriority;
    protected Throwable mDebugThrowable;

    public Task() {
      this(null);
    }

    public Task(String name) {
      mName = name;
      mId = name;
    }

    /**
     * Sets a task id.
     *
     * @param id The id to set to the task.
     */
    public void setId(Object id) {
      mId = id;
    }

    /**
     * Returns the task id.
     */
    public Object getId() {
      return mId;
    }

    /**
     * Returns true if the task is canceled. Method should be called occasionally from the
     * {@link #onExecute()} implementation in order to avoid unnecessary work.
     * If the task was posted with the <code>interruptOnCancel</code> flag set to <code>true</code>,
     * it will also be interrupted when a task is cancelled, and you can catch
     * the InterruptedException to avoid unnecessary work.
     *
     * @return true if the task is canceled.
     */
    public boolean isCanceled() {
      return mCanceled;
    }

    /**
     * Called before the task is executed.
     */
    public void onSetup() {}

    /**
     * The method is executed in the worker thread, or on the main thread if the task was posted
     * with postOnMainThread.
     */
    public abstract void onExecute();

    /**
     * Called on the main thread after execution is finished.
     */
    public void onFinish() {}

    /**
     * Called on the main thread instead of {@link #onFinish()} if the task was canceled.
     */
    public void onCancel() {}

    void debugPrepare() {
      mDebugThrowable = new Throwable();
    }

    void debugPrint() {
      Logx.w("TASK: " + this);
      Logx.w(mDebugThrowable);
    }

    @Override
    public String toString() {
      if (mName != null) {
        return mName + " (" + super.toString() + ")";
      } else {
        return super.toString();
      }
    }
  }

}
