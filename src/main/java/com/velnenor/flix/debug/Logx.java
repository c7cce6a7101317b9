/*
 * Sends debug messages to the Android log through static calls, and a message passes only when
 * FlixConfiguration.sDebugEnabled, the enabled flag and the configured level all allow it. The
 * static fields hold settings shared by every thread: the static initializer fills them before any
 * call, and the setters change them at runtime. Calls on Logx use the long form built by
 * formatMessage, which can add the prefix, the thread name, the calling class and method, and a
 * source location; calls on Short add only the prefix. Throwable overloads turn the trace into
 * text through buildStackTrace and appendStackTrace, and setupCrashLogging sends uncaught
 * exceptions down the same path before the earlier handler runs.
 */
package com.velnenor.flix.debug;

import android.util.Log;

import java.lang.Thread.UncaughtExceptionHandler;

/**
 * Small helpful logging class.
 */
public class Logx {

    /** Log level ERROR.*/
    public static final int ERROR = 0;
    /** Log level WARNING.*/
    public static final int WARNING = 1;
    /** Log level INFO.*/
    public static final int INFO = 2;
    /** Log level DEBUG.*/
    public static final int DEBUG = 3;
    /** Log level VERBOSE.*/
    public static final int VERBOSE = 4;

    /** White spaces to use between the log message and the clickable info. */
    static final String CLICKABLE_SPACING = "                                                                                                                                                              ";

    /** Do Logx log? */
    static boolean sLoggingEnabled;

    /** Current log level. */
    static int sLoggingLevel;

    /** Log tag to use in logcat. */
    static String sLogTag;

    /** Prefix all log messages with this string. */
    static String sPrefix;

    /** Use "fast logging". See {@link Logx#setFastLogging(boolean)} for info about this. */
    static boolean sFastLogging;

    /** Show current thread name in every message. */
    static boolean sShowThreadName;

    /** Show current method name in every message. */
    static boolean sShowMethodName;

    /** Show clickable info. */
    static boolean sClickable;

    static {
        // set some default values
        setLoggingEnabled(true);
        // These defaults must be set before any logging call, because formatMessage reads
        // sPrefix.length(). With these values a long-format line reads like "### [main]
        // MainActivity.onCreate(): text".
        setLoggingLevel(VERBOSE);
        setLogTag(Logx.class.getSimpleName());
        setPrefix("###"); // default prefix, change at will
        setShowThreadName(true);
        setShowMethodName(true);
        setClickable(false);
        setFastLogging(false);
    }

    /**
     * Enable or disable logging.
     */
    public static void setLoggingEnabled(boolean enabled) {
        sLoggingEnabled = enabled;
    }

    /**
     * Sets the maximum logging level to be output. Defaults to VERBOSE.
     * @param level
     */
    public static void setLoggingLevel(int level) {
        // No range check is made. A call passes when its level constant is at most this value, so
        // INFO (2) lets ERROR, WARNING and INFO through and drops DEBUG and VERBOSE. A negative
        // value drops every message, and anything above 4 acts like VERBOSE.
        sLoggingLevel = level;
    }

    /**
     * Sets the log tag to be used by logcat, defaults to Logx.class.getSimpleName().
     * @param logTag
     */
    public static void setLogTag(String logTag) {
        sLogTag = logTag;
    }

    /**
     * Prefix all log messages with this string, useful for log filtering.
     * @param prefix
     */
    public static void setPrefix(String prefix) {
        // Null and "" both store "", and any other value gets one trailing space, so "###" becomes
        // "### ". formatMessage tests the stored length to decide whether to add a prefix at all.
        sPrefix = (prefix == null || prefix.length() == 0) ? "" : (prefix + " ");
    }

    /**
     * If enabled all messages are logged without including thread name and method name.
     * If disabled all logged messages include the thread name from where the logging was done and
     * the name of the method doing the logging. Defaults to false.
     *
     * @param enabled true if "fast logging" should be enabled.
     */
    public static void setFastLogging(boolean enabled) {
        // Only formatMessage reads this flag, so the Throwable overloads, which go through
        // buildStackTrace, still carry the prefix when it is on.
        sFastLogging = enabled;
    }

    /**
     * When {@link Logx#sFastLogging} is false, setting this flag means that every log message will
     * include the name of the current thread.
     */
    public static void setShowThreadName(boolean show) {
        sShowThreadName = show;
    }

    /**
     * When {@link Logx#sFastLogging} is false, setting this flag means that every log message will
     * include name of method logging to logcat, and the including class.
     */
    public static void setShowMethodName(boolean show) {
        sShowMethodName = show;
    }

    /**
     * Set to true if you want every log message in logcat to end with the source location
     * of the logging call.
     */
    public static void setClickable(boolean show) {
        sClickable = show;
    }

    /**
     * This catches all uncaught exceptions in your application and logs them,
     * if {@link FlixConfiguration#sDebugEnabled} is true.
     */
    public static void setupCrashLogging() {
        // Same as passing null: uncaught exceptions are logged and then handed to the handler that
        // was the default before this call.
        setupCrashLogging(null);
    }

    /**
     * Same as {@link #setupCrashLogging()} but also takes another UncaughtExceptionHandler in case
     * you want to do more stuff there.
     *
     * @param extraHandler Can be null.
     */
    public static void setupCrashLogging(final UncaughtExceptionHandler extraHandler) {
        // The flag is read once, here. If it is false when this runs, no handler is installed, and
        // turning it on later does not install one.
        if (FlixConfiguration.sDebugEnabled) {
            // The previous handler is captured before it is replaced so the new handler can pass
            // each exception on. Calling setupCrashLogging twice wraps the handler twice, so each
            // crash is then logged twice.
            final UncaughtExceptionHandler defaultUncaughtExceptionHandler =
                    Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    try {
                        // Logs the thread name together with the exception through Short.e(String,
                        // Throwable), which also hands the exception to Log.e, and then logs the
                        // text built by buildStackTrace. Both calls apply the same enable and
                        // level checks.
                        Short.e("FATAL EXCEPTION: " + thread.getName(), ex);
                        Short.e(ex);

                        if (extraHandler != null) {
                            extraHandler.uncaughtException(thread, ex);
                        }
                    } finally {
                        // This call sits in finally so the earlier handler runs even if logging or
                        // the extra handler throws, which keeps the process's normal crash
                        // handling.
                        defaultUncaughtExceptionHandler.uncaughtException(thread, ex);
                    }
                }
            });
        }
    }

    /**
     * Format a log message for output.
     *
     * @param s the log message
     * @param stackDepth method stack depth to use for method name retrieval (if enabled)
     * @param longFormat whether to use long format or short format
     * @return formatted message before output
     */
    static String formatMessage(String s, int stackDepth, boolean longFormat) {
        // Returns the message exactly as given, so fast logging drops the prefix as well as the
        // thread and method names.
        if (sFastLogging) {
            return s;
        }

        StringBuilder buf = new StringBuilder();

        if (sPrefix.length() != 0) {
            buf.append(sPrefix);
            // Puts the prefix after each newline so every line of a multi-line message can be
            // filtered. For example, "a\nb" becomes "### a\n### b".
            s = s.replace("\n", "\n" + sPrefix);
        }

        // The short format stops at prefix plus message and never reads the stack, so the
        // stackDepth argument has no effect here.
        if (!longFormat) {
            return buf.append(s).toString();
        }

        // The stack is captured only when something needs the calling frame. Otherwise
        // stackTraceElement stays null, and both later uses sit under sShowMethodName or
        // sClickable, which imply this flag.
        boolean useStackTrace = sShowMethodName || sClickable;
        StackTraceElement stackTraceElement = null;
        if (useStackTrace) {
            // Index 0 is formatMessage itself, 1 is the public logging method, and 2 is the method
            // that called it. Callers pass 2, so a new helper layer between the public method and
            // this call would report the wrong caller unless the depth grows with it.
            stackTraceElement = new Throwable().getStackTrace()[stackDepth];
        }

        if (useStackTrace || sShowThreadName) {
            if (sShowThreadName) {
                buf.append("[").append(Thread.currentThread().getName()).append("] ");
            }
            if (sShowMethodName) {
                String classname = stackTraceElement.getClassName();
                // Keeps only the simple class name, so "com.example.ui.MainActivity" becomes
                // "MainActivity". Nested and anonymous classes keep the "$" suffix reported by the
                // frame.
                classname = classname.substring(classname.lastIndexOf('.') + 1);
                buf.append(classname).append(".");
                buf.append(stackTraceElement.getMethodName()).append("()");
            }

            // Drops one trailing space, left by the thread name or by the prefix, so the ": " that
            // follows sits directly after it. For example, "### [main] " becomes "### [main]" and
            // then "### [main]: text".
            int last = buf.length() - 1;
            if (last >= 0 && buf.charAt(last) == ' ') {
                buf.setLength(last);
            }

            buf.append(": ");
            buf.append(s);

            if (sClickable) {
                // Pads the line so " at " starts at the column given by the spacing string's
                // length. Once the text is that long or longer, four spaces are used instead, so
                // the padding never runs past the end of CLICKABLE_SPACING.
                int numSpaces = Math.max(4, CLICKABLE_SPACING.length() - buf.length());
                buf.append(CLICKABLE_SPACING, 0, numSpaces).append(" at ");
                buf.append(stackTraceElement.getClassName()).append(".");
                buf.append(stackTraceElement.getMethodName());

                // The location follows the form of a Java stack-trace line,
                // "Class.method(File.java:42)". getFileName returns null when the frame has no
                // file, which appends the text "null".
                buf.append("(").append(stackTraceElement.getFileName()).append(":");
                buf.append(stackTraceElement.getLineNumber());
                buf.append(")");
            }

            return buf.toString();
        }

        // Reached only when thread name, method name and clickable info are all off. The result is
        // the prefix and the message with no ": " separator.
        return buf.append(s).toString();
    }

    static String toStringSafe(Object o) {
        // Lets the Object overloads log the text "null" for a null argument instead of failing.
        return o != null ? o.toString() : "null";
    }

    static String arrayToString(Object[] o) {
        StringBuilder sb = new StringBuilder();
        int N = o.length;
        // Joins the elements with ", " and puts no separator after the last one, so {1, 2, 3}
        // becomes "1, 2, 3". An empty array gives "", and a null element prints as "null".
        for (int i = 0; i < N - 1; i++) {
            sb.append(o[i]).append(", ");
        }
        if (N > 0) {
            sb.append(o[N - 1]);
        }
        return sb.toString();
    }

    /**
     * Logs an empty message, so the line shows only the long-format context, such as thread and
     * caller. This is useful to mark that a method ran.
     */
    public static void e() {
        if (FlixConfiguration.sDebugEnabled) {
            // ERROR is 0, so this check passes for every configured level except a negative one.
            if (sLoggingEnabled && sLoggingLevel >= ERROR) {
                Log.e(sLogTag, formatMessage("", 2, true));
            }
        }
    }

    public static void e(String s) {
        if (FlixConfiguration.sDebugEnabled) {
            if (sLoggingEnabled && sLoggingLevel >= ERROR) {
                Log.e(sLogTag, formatMessage(s, 2, true));
            }
        }
    }

    /**
     * Overload resolution picks the String version for String arguments, so this one handles other
     * single objects, printing null as "null".
     */
    public static void e(Object s) {
        if (FlixConfiguration.sDebugEnabled) {
            if (sLoggingEnabled && sLoggingLevel >= ERROR) {
                Log.e(sLogTag, formatMessage(toStringSafe(s), 2, true));
            }
        }
    }

    /**
     * Two or more arguments are joined with ", " by arrayToString, so e("x", 1) logs "x, 1".
     */
    public static void e(Object... s) {
        if (FlixConfiguration.sDebugEnabled) {
            if (sLoggingEnabled && sLoggingLevel >= ERROR) {
                Log.e(sLogTag, formatMessage(arrayToString(s), 2, true));
            }
        }
    }

    /**
     * Hands the throwable to Short.e, which checks the same conditions again and logs the trace
     * without thread or caller context.
     */
    public static void e(Throwable t) {
        if (FlixConfiguration.sDebugEnabled) {
            if (sLoggingEnabled && sLoggingLevel >= ERROR) {
                Short.e(t);
            }
        }
    }

    /**
     * The w, i, d and v groups below repeat the same five overloads. Only the Log method and the
     * level constant differ.
     */
    public static void w() {
        if (FlixConfiguration.sDebugEnabled) {
            if (sLoggingEnabled && sLoggingLevel >= WARNING) {
                Log.w(sLogTag, formatMessage("", 2, true));
            }
        }
    }

    public static void w(String s) {
        if (FlixConfiguration.sDebugEnabled) {
            if (sLoggingEnabled && sLoggingLevel >= WARNING) {
                Log.w(sLogTag, formatMessage(s, 2, true));
            }
        }
    }

    public static void w(Object s) {
        if (FlixConfiguration.sDebugEnabled) {
            if (sLoggingEnabled && sLoggingLevel >= WARNING) {
                Log.w(sLogTag, formatMessage(toStringSafe(s), 2, true));
            }
        }
    }

    public static void w(Object... s) {
        if (FlixConfiguration.sDebugEnabled) {
            if (sLoggingEnabled && sLoggingLevel >= WARNING) {
                Log.w(sLogTag, formatMessage(arrayToString(s), 2, true));
            }
        }
    }

    public static void w(Throwable t) {
        if (FlixConfiguration.sDebugEnabled) {
            if (sLoggingEnabled && sLoggingLevel >= WARNING) {
                Short.w(t);
            }
        }
    }

    public static void i() {
        if (FlixConfiguration.sDebugEnabled) {
            if (sLoggingEnabled && sLoggingLevel >= INFO) {
                Log.i(sLogTag, formatMessage("", 2, true));
            }
        }
    }

    public static void i(String s) {
        if (FlixConfiguration.sDebugEnabled) {
            if (sLoggingEnabled && sLoggingLevel >= INFO) {
                Log.i(sLogTag, formatMessage(s, 2, true));
            }
        }
    }

    public static void i(Object s) {
        if (FlixConfiguration.sDebugEnabled) {
            if (sLoggingEnabled && sLoggingLevel >= INFO) {
                Log.i(sLogTag, formatMessage(toStringSafe(s), 2, true));
            }
        }
    }

    public static void i(Object... s) {
        if (FlixConfiguration.sDebugEnabled) {
            if (sLoggingEnabled && sLoggingLevel >= INFO) {
                Log.i(sLogTag, formatMessage(arrayToString(s), 2, true));
            }
        }
    }

    public static void i(Throwable t) {
        if (FlixConfiguration.sDebugEnabled) {
            if (sLoggingEnabled && sLoggingLevel >= INFO) {
                Short.i(t);
            }
        }
    }

    public static void d() {
        if (FlixConfiguration.sDebugEnabled) {
            if (sLoggingEnabled && sLoggingLevel >= DEBUG) {
                Log.d(sLogTag, formatMessage("", 2, true));
            }
        }
    }

    public static void d(String s) {
        if (FlixConfiguration.sDebugEnabled) {
            if (sLoggingEnabled && sLoggingLevel >= DEBUG) {
                Log.d(sLogTag, formatMessage(s, 2, true));
            }
        }
    }

    public static void d(Object s) {
        if (FlixConfiguration.sDebugEnabled) {
            if (sLoggingEnabled && sLoggingLevel >= DEBUG) {
                Log.d(sLogTag, formatMessage(toStringSafe(s), 2, true));
            }
        }
    }

    public static void d(Object... s) {
        if (FlixConfiguration.sDebugEnabled) {
            if (sLoggingEnabled && sLoggingLevel >= DEBUG) {
                Log.d(sLogTag, formatMessage(arrayToString(s), 2, true));
            }
        }
    }

    public static void d(Throwable t) {
        if (FlixConfiguration.sDebugEnabled) {
            if (sLoggingEnabled && sLoggingLevel >= DEBUG) {
                Short.d(t);
            }
        }
    }

    /**
     * VERBOSE is the highest constant, so these calls pass only when the level is 4 or above, as
     * it is by default.
     */
    public static void v() {
        if (FlixConfiguration.sDebugEnabled) {
            if (sLoggingEnabled && sLoggingLevel >= VERBOSE) {
                Log.v(sLogTag, formatMessage("", 2, true));
            }
        }
    }

    public static void v(String s) {
        if (FlixConfiguration.sDebugEnabled) {
            if (sLoggingEnabled && sLoggingLevel >= VERBOSE) {
                Log.v(sLogTag, formatMessage(s, 2, true));
            }
        }
    }

    public static void v(Object s) {
        if (FlixConfiguration.sDebugEnabled) {
            if (sLoggingEnabled && sLoggingLevel >= VERBOSE) {
                Log.v(sLogTag, formatMessage(toStringSafe(s), 2, true));
            }
        }
    }

    public static void v(Object... s) {
        if (FlixConfiguration.sDebugEnabled) {
            if (sLoggingEnabled && sLoggingLevel >= VERBOSE) {
                Log.v(sLogTag, formatMessage(arrayToString(s), 2, true));
            }
        }
    }

    public static void v(Throwable t) {
        if (FlixConfiguration.sDebugEnabled) {
            if (sLoggingEnabled && sLoggingLevel >= VERBOSE) {
                Short.v(t);
            }
        }
    }

    /**
     * The first line is the given prefix followed by tr.toString(). The frame lines that follow
     * use sPrefix plus one space, whatever prefix was passed in.
     */
    static String buildStackTrace(Throwable tr, String prefix) {
        StringBuilder buf = new StringBuilder();
        buf.append(prefix).append(tr.toString()).append("\n");
        // sPrefix already ends with a space when non-empty, so frame lines read "###  \tat ..."
        // with two spaces. With an empty prefix they start with a single space.
        appendStackTrace(buf, tr, sPrefix + " ", null);
        return buf.toString();
    }

    static CharSequence appendStackTrace(StringBuilder buf, Throwable tr, String prefix,
            StackTraceElement[] causeStack) {

        // When the throwable reports no frames, no "at" lines are written and only its header line
        // and any causes appear.
        StackTraceElement[] stack = tr.getStackTrace();

        if (stack != null) {
            int nbrElements = stack.length;
            for (int i = 0; i < nbrElements; i++) {
                buf.append(prefix).append("\tat ").append(stack[i].toString()).append("\n");
            }
        }

        // Each cause adds a "Caused by:" line and all of its own frames, recursing down the chain,
        // so a throwable wrapped twice produces three blocks. Unlike the JVM's own printout,
        // shared frames are repeated rather than folded into "... n more".
        Throwable cause = tr.getCause();
        if (cause != null) {
            buf.append(prefix).append("Caused by: ").append(cause.toString()).append("\n");
            appendStackTrace(buf, cause, prefix, stack);
        }

        // buildStackTrace ignores this return value and reads the builder it passed in.
        return buf;
    }

    /**
     * Short format log calls. These are implemented as the normal calls, but use
     * {@link Logx#formatMessage(String, int, boolean)} to retrieve a short context in the format.
     */
    public static class Short {

        /**
         * Short-form calls apply the same checks as the outer ones but call formatMessage with
         * longFormat false. A line then holds just the prefix and message, or the bare message
         * when fast logging is on.
         */
        public static void e() {
            if (FlixConfiguration.sDebugEnabled) {
                if (sLoggingEnabled && sLoggingLevel >= ERROR) {
                    Log.e(sLogTag, formatMessage("", 2, false));
                }
            }
        }

        public static void e(String s) {
            if (FlixConfiguration.sDebugEnabled) {
                if (sLoggingEnabled && sLoggingLevel >= ERROR) {
                    Log.e(sLogTag, formatMessage(s, 2, false));
                }
            }
        }

        /**
         * Uses buildStackTrace rather than formatMessage, so the trace keeps the prefix even with
         * fast logging on, and no caller context is added.
         */
        public static void e(Throwable t) {
            if (FlixConfiguration.sDebugEnabled) {
                if (sLoggingEnabled && sLoggingLevel >= ERROR) {
                    Log.e(sLogTag, buildStackTrace(t, sPrefix));
                }
            }
        }

        public static void e(Object s) {
            if (FlixConfiguration.sDebugEnabled) {
                if (sLoggingEnabled && sLoggingLevel >= ERROR) {
                    Log.e(sLogTag, formatMessage(toStringSafe(s), 2, false));
                }
            }
        }

        public static void e(Object... s) {
            if (FlixConfiguration.sDebugEnabled) {
                if (sLoggingEnabled && sLoggingLevel >= ERROR) {
                    Log.e(sLogTag, formatMessage(arrayToString(s), 2, false));
                }
            }
        }

        /**
         * Passes the throwable to Log.e, which appends the stack trace itself, so only the message
         * line carries the prefix and the trace lines do not.
         */
        public static void e(String s, Throwable t) {
            if (FlixConfiguration.sDebugEnabled) {
                if (sLoggingEnabled && sLoggingLevel >= ERROR) {
                    Log.e(sLogTag, formatMessage(s, 2, false), t);
                }
            }
        }

        public static void w() {
            if (FlixConfiguration.sDebugEnabled) {
                if (sLoggingEnabled && sLoggingLevel >= WARNING) {
                    Log.w(sLogTag, formatMessage("", 2, false));
                }
            }
        }

        public static void w(String s) {
            if (FlixConfiguration.sDebugEnabled) {
                if (sLoggingEnabled && sLoggingLevel >= WARNING) {
                    Log.w(sLogTag, formatMessage(s, 2, false));
                }
            }
        }

        public static void w(Object s) {
            if (FlixConfiguration.sDebugEnabled) {
                if (sLoggingEnabled && sLoggingLevel >= WARNING) {
                    Log.w(sLogTag, formatMessage(toStringSafe(s), 2, false));
                }
            }
        }

        public static void w(Object... s) {
            if (FlixConfiguration.sDebugEnabled) {
                if (sLoggingEnabled && sLoggingLevel >= WARNING) {
                    Log.w(sLogTag, formatMessage(arrayToString(s), 2, false));
                }
            }
        }

        /**
         * Same trace text as e(Throwable), but written at warning priority.
         */
        public static void w(Throwable t) {
            if (FlixConfiguration.sDebugEnabled) {
                if (sLoggingEnabled && sLoggingLevel >= WARNING) {
                    Log.w(sLogTag, buildStackTrace(t, sPrefix));
                }
            }
        }

        public static void w(String s, Throwable t) {
            if (FlixConfiguration.sDebugEnabled) {
                if (sLoggingEnabled && sLoggingLevel >= WARNING) {
                    Log.w(sLogTag, formatMessage(s, 2, false), t);
                }
            }
        }

        public static void i() {
            if (FlixConfiguration.sDebugEnabled) {
                if (sLoggingEnabled && sLoggingLevel >= INFO) {
                    Log.i(sLogTag, formatMessage("", 2, false));
                }
            }
        }

        public static void i(String s) {
            if (FlixConfiguration.sDebugEnabled) {
                if (sLoggingEnabled && sLoggingLevel >= INFO) {
                    Log.i(sLogTag, formatMessage(s, 2, false));
                }
            }
        }

        /**
         * Builds the full trace even at info priority. The level check above is what keeps this
         * cost away when INFO is filtered out.
         */
        public static void i(Throwable t) {
            if (FlixConfiguration.sDebugEnabled) {
                if (sLoggingEnabled && sLoggingLevel >= INFO) {
                    Log.i(sLogTag, buildStackTrace(t, sPrefix));
                }
            }
        }

        public static void i(Object s) {
            if (FlixConfiguration.sDebugEnabled) {
                if (sLoggingEnabled && sLoggingLevel >= INFO) {
                    Log.i(sLogTag, formatMessage(toStringSafe(s), 2, false));
                }
            }
        }

        public static void i(Object... s) {
            if (FlixConfiguration.sDebugEnabled) {
                if (sLoggingEnabled && sLoggingLevel >= INFO) {
                    Log.i(sLogTag, formatMessage(arrayToString(s), 2, false));
                }
            }
        }

        public static void d() {
            if (FlixConfiguration.sDebugEnabled) {
                if (sLoggingEnabled && sLoggingLevel >= DEBUG) {
                    Log.d(sLogTag, formatMessage("", 2, false));
                }
            }
        }

        public static void d(String s) {
            if (FlixConfiguration.sDebugEnabled) {
                if (sLoggingEnabled && sLoggingLevel >= DEBUG) {
                    Log.d(sLogTag, formatMessage(s, 2, false));
                }
            }
        }

        public static void d(Throwable t) {
            if (FlixConfiguration.sDebugEnabled) {
                if (sLoggingEnabled && sLoggingLevel >= DEBUG) {
                    Log.d(sLogTag, buildStackTrace(t, sPrefix));
                }
            }
        }

        public static void d(Object s) {
            if (FlixConfiguration.sDebugEnabled) {
                if (sLoggingEnabled && sLoggingLevel >= DEBUG) {
                    Log.d(sLogTag, formatMessage(toStringSafe(s), 2, false));
                }
            }
        }

        public static void d(Object... s) {
            if (FlixConfiguration.sDebugEnabled) {
                if (sLoggingEnabled && sLoggingLevel >= DEBUG) {
                    Log.d(sLogTag, formatMessage(arrayToString(s), 2, false));
                }
            }
        }

        public static void v() {
            if (FlixConfiguration.sDebugEnabled) {
                if (sLoggingEnabled && sLoggingLevel >= VERBOSE) {
                    Log.v(sLogTag, formatMessage("", 2, false));
                }
            }
        }

        public static void v(String s) {
            if (FlixConfiguration.sDebugEnabled) {
                if (sLoggingEnabled && sLoggingLevel >= VERBOSE) {
                    Log.v(sLogTag, formatMessage(s, 2, false));
                }
            }
        }

        /**
         * Skipped entirely unless the level is VERBOSE, so the trace text is never built at lower
         * levels.
         */
        public static void v(Throwable t) {
            if (FlixConfiguration.sDebugEnabled) {
                if (sLoggingEnabled && sLoggingLevel >= VERBOSE) {
                    Log.v(sLogTag, buildStackTrace(t, sPrefix));
                }
            }
        }

        public static void v(Object s) {
            if (FlixConfiguration.sDebugEnabled) {
                if (sLoggingEnabled && sLoggingLevel >= VERBOSE) {
                    Log.v(sLogTag, formatMessage(toStringSafe(s), 2, false));
                }
            }
        }

        /**
         * Last of the short overloads. Like the others, it is filtered out unless the level is
         * VERBOSE (4) or higher, and it joins its arguments as arrayToString does.
         */
        public static void v(Object... s) {
            if (FlixConfiguration.sDebugEnabled) {
                if (sLoggingEnabled && sLoggingLevel >= VERBOSE) {
                    Log.v(sLogTag, formatMessage(arrayToString(s), 2, false));
                }
            }
        }
    }
}
