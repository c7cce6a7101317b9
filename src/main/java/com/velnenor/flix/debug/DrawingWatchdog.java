/*
 * Runs a background daemon thread that reports when watched code stops calling update() for longer
 * than the allowed duration. Each pass of the loop checks the time since the last update(); on a
 * hang it logs the stack trace of the thread named "main" and may start method tracing, then waits
 * for update() to end the hang. Callers use start(), call update() regularly from the watched
 * code, and may call pause(). Hang and pause state shared by both threads is guarded by mHangLock,
 * while start() and stop() guard mThread with the instance monitor.
 */
package com.velnenor.flix.debug;

import android.os.Debug;
import android.os.SystemClock;

import java.util.Map;

public class DrawingWatchdog implements Runnable {

    private final long mAllowedHangDuration;
    /**
     * Zero or less means one stack trace per hang; a positive value repeats the trace every that
     * many milliseconds while the hang lasts.
     */
    private final long mStackTraceInterval;
    private int mStackTraceLength;

    private Thread mThread;

    private boolean mPaused;
    private boolean mHanged;
    /**
     * Stays true from start() until the first update(), so no hang is reported before the watched
     * code has reported once.
     */
    private boolean mFirstUpdate;
    private long mUpdateTime;
    /**
     * Written by update() when it ends a hang, and read by the watchdog thread for the final hang
     * log line.
     */
    private long mHangDuration;

    private final Object mHangLock = new Object();

    private String mMethodTraceFilesPrefix;
    /**
     * Incremented before each trace starts, so the trace files get the suffixes 1, 2, 3 and so on.
     */
    private int mMethodTraceIndex;

    public DrawingWatchdog(long allowedHangDuration) {
        this(allowedHangDuration, 0);
    }

    public DrawingWatchdog(long allowedHangDuration, long stackTraceInterval) {
        this(allowedHangDuration, stackTraceInterval, null);
    }

    public DrawingWatchdog(long allowedHangDuration, String methodTraceFilesPrefix) {
        this(allowedHangDuration, 0, methodTraceFilesPrefix);
    }

    public DrawingWatchdog(long allowedHangDuration, long stackTraceInterval,
            String methodTraceFilesPrefix) {
        this.mAllowedHangDuration = allowedHangDuration;
        this.mStackTraceInterval = stackTraceInterval;
        // logStackTrace takes the minimum of this and the trace length, so this default logs every
        // frame.
        this.mStackTraceLength = Integer.MAX_VALUE;
        this.mMethodTraceFilesPrefix = methodTraceFilesPrefix;
    }

    /**
     * A value of zero or less makes logStackTrace log only the thread name and no frames.
     */
    public void setStackTraceLength(int rows) {
        this.mStackTraceLength = rows;
    }

    public void start() {
        synchronized (this) {
            if (this.mThread != null) {
                // stop() only interrupts the previous thread and returns without waiting for it to
                // end.
                this.stop();
            }
            synchronized (this.mHangLock) {
                this.mFirstUpdate = true;
            }
            this.mThread = new Thread(this);
            this.mThread.setDaemon(true);
            this.mThread.start();
        }
    }

    public void stop() {
        synchronized (this) {
            if (this.mThread != null) {
                this.mThread.interrupt();
            }
        }
    }

    /**
     * The watchdog thread blocks on mHangLock while paused; the next update() wakes it.
     */
    public void pause() {
        synchronized (this.mHangLock) {
            this.mPaused = true;
        }
    }

    public void update() {
        synchronized (this.mHangLock) {
            if (this.mHanged) {
                this.mHanged = false;
                // For example, a last update at 1000 ms and this call at 1750 ms give a hang
                // duration of 750 ms.
                this.mHangDuration = SystemClock.uptimeMillis() - this.mUpdateTime;
                this.mHangLock.notifyAll();
            } else if (this.mPaused) {
                this.mHangLock.notifyAll();
            }
            // Restarting the clock on every call makes the next hang check measure from this
            // update.
            this.mUpdateTime = SystemClock.uptimeMillis();
            this.mFirstUpdate = false;
        }
    }

    @Override
    public void run() {
        try {
            synchronized (this) {
                // The interrupt flag is already set if stop() ran before the new thread got here.
                if (Thread.interrupted()) {
                    // stop() was already called
                    return;
                }
                if (Thread.currentThread() != this.mThread) {
                    throw new IllegalStateException("run() must not be called explicitly.");
                }
            }
            while (!Thread.interrupted()) {
                boolean hanged;
                synchronized (this.mHangLock) {
                    if (this.mPaused) {
                        // Blocks until update() notifies, then restarts the clock so the time
                        // spent paused is not counted as a hang.
                        this.mHangLock.wait();
                        this.mUpdateTime = SystemClock.uptimeMillis();
                        this.mPaused = false;
                    }
                }
                synchronized (this.mHangLock) {
                    // With an allowed duration of 500 ms and a last update at 10000 ms, a check at
                    // 10501 ms reports a hang.
                    this.mHanged = !this.mFirstUpdate
                            && SystemClock.uptimeMillis() > (this.mUpdateTime + this.mAllowedHangDuration);
                    hanged = this.mHanged;
                }
                if (hanged) {
                    Logx.Short.w("DrawingWatchdog: Detected hang above allowed duration of "
                            + this.mAllowedHangDuration + " ms:");
                    logStackTrace("main", this.mStackTraceLength);
                    if (this.mMethodTraceFilesPrefix != null) {
                        Debug.startMethodTracing(this.mMethodTraceFilesPrefix
                                + ++this.mMethodTraceIndex);
                    }
                    long hangDuration = 0;
                    if (this.mStackTraceInterval <= 0) {
                        synchronized (this.mHangLock) {
                            // The loop ends only once update() has cleared mHanged.
                            while (this.mHanged) {
                                this.mHangLock.wait();
                            }
                            hangDuration = this.mHangDuration;
                        }
                    } else {
                        boolean stillHanged = true;
                        while (stillHanged) {
                            long timeToWait = mStackTraceInterval;
                            synchronized (this.mHangLock) {
                                if (this.mHanged) {
                                    // Waits at most one interval; if the hang is still set
                                    // afterwards, another stack trace with the time elapsed so far
                                    // is logged.
                                    this.mHangLock.wait(timeToWait);
                                }
                                stillHanged = this.mHanged;
                                hangDuration = this.mHangDuration;
                            }
                            if (stillHanged) {
                                long hangDurationSoFar;
                                synchronized (this.mHangLock) {
                                    hangDurationSoFar = SystemClock.uptimeMillis()
                                            - this.mUpdateTime;
                                }
                                Logx.Short.v("DrawingWatchdog: Stack trace after hang of "
                                        + hangDurationSoFar + " ms:");
                                logStackTrace("main", this.mStackTraceLength);
                            }
                        }
                    }
                    if (this.mMethodTraceFilesPrefix != null) {
                        Debug.stopMethodTracing();
                        Logx.Short.w("DrawingWatchdog: Wrote method trace file /sdcard/"
                                + mMethodTraceFilesPrefix + this.mMethodTraceIndex + ".trace");
                    }
                    Logx.Short.w("DrawingWatchdog: Detected hang was " + hangDuration + " ms");
                }
                // Because checks are one allowed duration apart, a hang is reported between one
                // and about two allowed durations after the last update.
                Thread.sleep(this.mAllowedHangDuration);
            }
        } catch (InterruptedException e) {
            // Ignore
        }
    }

    /**
     * Only the first thread found with a matching name is logged, up to stackTraceLength frames.
     */
    private static void logStackTrace(String threadName, int stackTraceLength) {
        Map<Thread, StackTraceElement[]> threads = Thread.getAllStackTraces();
        for (Map.Entry<Thread, StackTraceElement[]> entry : threads.entrySet()) {
            Thread key = entry.getKey();
            if (threadName.equals(key.getName())) {
                Logx.Short.v("Thread " + key.getName());
                StackTraceElement[] trace = threads.get(key);
                int nbrRows = Math.min(stackTraceLength, trace.length);
                for (int j = 0; j < nbrRows; ++j) {
                    Logx.Short.v("\tat " + trace[j]);
                }
                break;
            }
        }
    }
}
