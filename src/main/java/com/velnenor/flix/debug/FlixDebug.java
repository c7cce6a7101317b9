package com.velnenor.flix.debug;

import android.os.SystemClock;

import java.util.ArrayList;

/**
 * Helper methods that can be useful for debugging during Flix development, such as printing
 * stack traces and measuring timings. The timing methods only do work when
 * {@link FlixConfiguration#isDebugEnabled()} returns true.
 */
public class FlixDebug {

    /**
     * A started timing interval.
     */
    protected static class Timing {
        public Timing(String message) {
            this.message = message;
        }

        String message;
        long startTimeThread;
        long startTime;
    }

    private static final String NO_MESSAGE = "";
    /**
     * Shared by all threads without locking, so timings are meant to be used from one thread at a
     * time.
     */
    private static ArrayList<Timing> sTimingStack = new ArrayList<Timing>();

    /**
     * Buffer used for printing.
     */
    private static StringBuffer sBuf = new StringBuffer();

    private static boolean sLogTimingStartMessages = true;
    private static boolean sLogTimingCompleteStack = false;

    private FlixDebug() {
    }

    /**
     * Prints the stack trace.
     */
    public static void printStackTrace() {
        // A start of 1 skips this overload's own frame; the called method adds one more to skip
        // its own frame.
        printStackTrace(null, 1, 0);
    }

    /**
     * Prints the stack trace.
     *
     * @param message printed before the stack trace
     */
    public static void printStackTrace(String message) {
        printStackTrace(message, 1, 0);
    }

    /**
     * Prints the stack trace.
     *
     * @param stackTraceLength the number of lines printed of the stacktrace
     */
    public static void printStackTrace(int stackTraceLength) {
        printStackTrace(null, 1, stackTraceLength);
    }

    /**
     * Prints the stack trace.
     *
     * @param stackTraceStart the first line printed of the stacktrace
     * @param stackTraceLength the number of lines printed of the stacktrace
     */
    public static void printStackTrace(int stackTraceStart, int stackTraceLength) {
        printStackTrace(null, stackTraceStart, stackTraceLength);
    }

    /**
     * Prints the stack trace.
     *
     * @param message printed before the stack trace
     * @param stackTraceLength the number of lines printed of the stacktrace
     */
    public static void printStackTrace(String message, int stackTraceLength) {
        printStackTrace(message, 1, stackTraceLength);
    }

    /**
     * Prints the stack trace.
     *
     * @param message printed before the stack trace
     * @param stackTraceStart the first line printed of the stacktrace
     * @param stackTraceLength the number of lines printed of the stacktrace
     */
    public static void printStackTrace(String message, int stackTraceStart, int stackTraceLength) {
        // Skips the frame of this method, because the trace is taken from an Exception created
        // here.
        stackTraceStart++;
        if (message != null) {
            Logx.v("Thread " + Thread.currentThread().getName() + ": " + message);
        }

        Exception e = new Exception();
        StackTraceElement[] trace = e.getStackTrace();
        int stackTraceEnd;
        // A length of zero or less prints the rest of the trace; a positive length is cut off at
        // the trace end.
        if (stackTraceLength > 0) {
            stackTraceEnd = Math.min(stackTraceStart + stackTraceLength, trace.length);
        } else {
            stackTraceEnd = trace.length;
        }
        for (int i = stackTraceStart; i < stackTraceEnd; i++) {
            Logx.v("\tat " + trace[i]);
        }
    }

    /**
     * Forces an exception to be passed to the default uncaught exception handler.
     *
     * @param message the message to show in the exception
     */
    public static void forceException(String message) {
        Exception e = new Exception("[" + Thread.currentThread().getName() + "] " + message);
        // Throws a NullPointerException if no default uncaught exception handler has been set.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
    }

    /**
     * Determines whether messages are printed whenever a timing is started.
     *
     * @param enabled tells whether messages are printed
     */
    public static void setLogTimingStartMessages(boolean enabled) {
        sLogTimingStartMessages = enabled;
    }

    /**
     * Determines whether timings shall be followed by the complete timing stack.
     *
     * @param enabled tells whether the complete timing stack is printed
     */
    public static void setLogTimingCompleteStack(boolean enabled) {
        sLogTimingCompleteStack = enabled;
    }

    /**
     * Starts a timing interval, and prints a timing message. Call the method {@link #stopTiming()}
     * to finish and print a timing message.
     * <p>
     * Starting several timing intervals, before stopping them, is supported, and they will be
     * popped in inverse order - the last timing to be started will be stopped with the first call
     * to {@link #stopTiming()}, and so on.
     *
     * @param message the message showed in the timing output, or an empty string
     */
    public static void startTiming(String message) {
        if (FlixConfiguration.sDebugEnabled) {
            if (message == null) {
                // Null is stored as the empty message, so stopTiming(String) cannot match it with
                // null, which stops the newest timing instead.
                message = NO_MESSAGE;
            }
            Timing timing = new Timing(message);
            if (sLogTimingStartMessages) {
                // The stack string is built before this timing is pushed, so it lists only the
                // timings that enclose it.
                Logx.Short.i("Timing started:   " + createMessageStackString(timing.message));
            }
            sTimingStack.add(timing);
            // The start times are read last so that logging and pushing are not counted in the
            // measured interval.
            timing.startTimeThread = SystemClock.currentThreadTimeMillis();
            timing.startTime = System.nanoTime();
        }
    }

    /**
     * Starts a timing interval without any message. Call the method {@link #stopTiming()} to finish
     * the timing and print the timing result.
     * <p>
     * Starting several timing intervals, before stopping them, is supported, and they will be
     * popped in inverse order - the last timing to be started will be stopped with the first call
     * to {@link #stopTiming()}, and so on.
     */
    public static void startTiming() {
        if (FlixConfiguration.sDebugEnabled) {
            startTiming(NO_MESSAGE);
        }
    }

    /**
     * Stops the timing interval in stack order, compared to the other timings currently running,
     * and prints the timing results.
     * <p>
     * Timings must always be stopped, if they are started, otherwise they will remain on the
     * timing stack, unless {@link #clearTimings()} is called at some later point.
     *
     * @return the time interval nanosecond duration, or 0 if debug logic is disabled
     */
    public static long stopTiming() {
        long duration = 0;
        if (FlixConfiguration.sDebugEnabled) {

            // End times are read first so that the stack work and logging below are not counted.
            long endTime = System.nanoTime();
            long endTimeThread = SystemClock.currentThreadTimeMillis();

            // Throws IndexOutOfBoundsException when no timing is running, for example after
            // clearTimings() or when debug was enabled between start and stop.
            Timing timing = sTimingStack.remove(sTimingStack.size() - 1);

            duration = (endTime - timing.startTime);
            long durationThread = (endTimeThread - timing.startTimeThread);
            Logx.Short.i("Timing stopped:   " + createMessageStackString(timing.message)
                    + (500000L + duration) / 1000000L + " ms   (" + duration + " ns)   Thread time: "
                    + durationThread + " ms");
        }
        return duration;
    }

    /**
     * Stops the newest timing interval with a specific timing message, and prints the timing results.
     * <p>
     * Timings must always be stopped, if they are started, otherwise they will remain on the
     * timing stack, unless {@link #clearTimings()} is called at some later point.
     *
     * @param message the message given when starting the last timing, or null if the timing shall
     *        be stopped in ordinary stack order
     * @return the time interval nanosecond duration, or 0 if there was no timing started with the
     *         searched message
     */
    public static long stopTiming(String message) {
        long duration = 0;
        if (FlixConfiguration.sDebugEnabled) {

            long endTime = System.nanoTime();
            long endTimeThread = SystemClock.currentThreadTimeMillis();

            Timing timing = null;
            if (message != null) {
                // Searches from the top so the newest timing with the message is removed when the
                // same message was used more than once.
                for (int i = sTimingStack.size() - 1; i >= 0; i--) {
                    if (message.equals(sTimingStack.get(i).message)) {
                        timing = sTimingStack.remove(i);
                        break;
                    }
                }
            } else {
                // A null message behaves like stopTiming() and throws when the stack is empty.
                timing = sTimingStack.remove(sTimingStack.size() - 1);
            }

            if (timing != null) {
                duration = (endTime - timing.startTime);
                long durationThread = (endTimeThread - timing.startTimeThread);
                Logx.Short.i("Timing stopped:   " + createMessageStackString(timing.message)
                        + (500000L + duration) / 1000000L + " ms   (" + duration
                        + " ns)   Thread time: " + durationThread + " ms");
            } else {
                Logx.Short.w("Timing with message " + message + " does not exist.");
            }
        }
        return duration;
    }

    /**
     * Clears any disturbance from timing surveys, such as incorrectly started timings which were
     * never stopped.
     */
    public static void clearTimings() {
        if (FlixConfiguration.sDebugEnabled) {
            sTimingStack.clear();
        }
    }

    /**
     * Builds the message prefix, optionally preceded by the messages of all running timings.
     */
    private static String createMessageStackString(String message) {
        if (sLogTimingCompleteStack && !sTimingStack.isEmpty()) {
            // The shared buffer is reset on each call, so concurrent callers would corrupt each
            // other's output.
            sBuf.setLength(0);
            int size = sTimingStack.size();
            for (int i = 0; i < size; i++) {
                sBuf.append(sTimingStack.get(i).message).append(":   ");
            }
            sBuf.append(message).append(":   ");
            return sBuf.toString();
        }
        // Each segment ends with a colon and spaces, so the duration text follows directly.
        return message + ":   ";
    }

    /**
     * Starts a timing interval with a given timing message. This calls the
     * {@link #startTiming(String)} method.
     *
     * @param message the message showed in the timing output
     */
    public static void timing(String message) {
        // Tests the compile-time constant; startTiming still checks the runtime flag.
        if (FlixConfiguration.DEBUG_ENABLED) {
            startTiming(message);
        }
    }

    /**
     * Stops the last started timing. This calls the {@link #stopTiming()} method.
     */
    public static void timing() {
        if (FlixConfiguration.DEBUG_ENABLED) {
            stopTiming();
        }
    }
}
