/*
 * Wraps android.util.Log behind five nested logger classes, E, W, I, D and V, each writing under
 * one shared tag with the caller's class name prefixed to the message. Each logger's ENABLED flag
 * is fixed by comparing the private LOG_LEVEL with that logger's level. With LOG_LEVEL at LEVEL_W,
 * only E and W produce output, and calls on I, D and V do nothing. Callers pick a severity by
 * class, as in XLog.W.log(CLAZZ, msg, e).
 */
package com.draratro.snei.psnportal.util;

import android.util.Log;

/**
 * Debug printout that can be turned off.
 */
public class XLog {

    /**
     * Every message from every logger goes out under this single tag, so the bracketed prefix
     * added by formatMessage is what tells callers apart.
     */
    private static final String TAG = "PSN_PORTAL";

    // \cond

    /**
     * @internal Error
     */
    private static final int LEVEL_E = 1;

    /**
     * @internal Warning
     */
    private static final int LEVEL_W = 2;

    /**
     * @internal Info
     */
    private static final int LEVEL_I = 3;

    /**
     * @internal Debug
     */
    private static final int LEVEL_D = 4;

    /**
     * @internal Verbose
     */
    private static final int LEVEL_V = 5;

    /**
     * @internal Switch for turning off/on debug print out.
     */
    private static final int LOG_LEVEL = LEVEL_W;

    /**
     * Shared base for the loggers. Its static log methods have empty bodies and are hidden, not
     * overridden, by each subclass's static methods, so a call resolves by the class named at the
     * call site.
     */
    private static abstract class AbstractLog {

        public static void log(String clazz, String msg) {
        }

        public static void log(String clazz, String msg, Throwable t) {
        }

        /**
         * Example: formatMessage("IconLoader", "Resource not found") returns "[IconLoader]
         * Resource not found".
         */
        static String formatMessage(String clazz, String msg) {
            return "[" + clazz + "] " + msg;
        }

    }

    /**
     * Error logger
     */
    public static class E extends AbstractLog {

        /**
         * @internal Is this logger enabled.
         */
        public static final boolean ENABLED = LOG_LEVEL >= LEVEL_E;

        public static void log(String clazz, String msg) {
            // ENABLED is a compile-time constant; at LEVEL_E (1) against LOG_LEVEL (2) it is true,
            // so this branch always logs.
            if (ENABLED) {
                Log.e(TAG, formatMessage(clazz, msg));
            }
        }

        public static void log(String clazz, String msg, Throwable t) {
            if (ENABLED) {
                Log.e(TAG, formatMessage(clazz, msg), t);
            }
        }

    }

    /**
     * Warning logger
     */
    public static class W extends AbstractLog {

        /**
         * @internal Is this logger enabled.
         */
        public static final boolean ENABLED = LOG_LEVEL >= LEVEL_W;

        public static void log(String clazz, String msg) {
            if (ENABLED) {
                Log.w(TAG, formatMessage(clazz, msg));
            }
        }

        /**
         * The Throwable overload passes t on to Log, so its stack trace is printed along with the
         * message.
         */
        public static void log(String clazz, String msg, Throwable t) {
            if (ENABLED) {
                Log.w(TAG, formatMessage(clazz, msg), t);
            }
        }

    }

    /**
     * Info logger
     */
    public static class I extends AbstractLog {

        /**
         * @internal Is this logger enabled.
         */
        public static final boolean ENABLED = LOG_LEVEL >= LEVEL_I;

        public static void log(String clazz, String msg) {
            // False at the current level because LEVEL_I (3) exceeds LOG_LEVEL (2), so nothing is
            // written. The same holds for D (4) and V (5).
            if (ENABLED) {
                Log.i(TAG, formatMessage(clazz, msg));
            }
        }

        public static void log(String clazz, String msg, Throwable t) {
            if (ENABLED) {
                Log.i(TAG, formatMessage(clazz, msg), t);
            }
        }

    }

    /**
     * Debug logger
     */
    public static class D extends AbstractLog {

        /**
         * @internal Is this logger enabled.
         */
        public static final boolean ENABLED = LOG_LEVEL >= LEVEL_D;

        public static void log(String clazz, String msg) {
            if (ENABLED) {
                Log.d(TAG, formatMessage(clazz, msg));
            }
        }

        public static void log(String clazz, String msg, Throwable t) {
            if (ENABLED) {
                Log.d(TAG, formatMessage(clazz, msg), t);
            }
        }

    }

    /**
     * Verbose logger
     */
    public static class V extends AbstractLog {

        /**
         * @internal Is this logger enabled.
         */
        public static final boolean ENABLED = LOG_LEVEL >= LEVEL_V;

        public static void log(String clazz, String msg) {
            if (ENABLED) {
                Log.v(TAG, formatMessage(clazz, msg));
            }
        }

        public static void log(String clazz, String msg, Throwable t) {
            if (ENABLED) {
                Log.v(TAG, formatMessage(clazz, msg), t);
            }
        }

    }

    // \endcond

}
