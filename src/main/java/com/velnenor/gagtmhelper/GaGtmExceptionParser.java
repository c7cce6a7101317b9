/*
 * Installs a default uncaught exception handler that pushes an exception event through GaGtmUtils,
 * carrying a one-line description of the crash, and then passes the same thread and throwable to
 * the default handler that was set before. That handoff sits in a finally block, so a push that
 * throws still lets the earlier handler see the crash.
 */
package com.velnenor.gagtmhelper;

import android.content.Context;

import com.google.android.gms.tagmanager.DataLayer;

/**
 * Reports uncaught exceptions to the data layer before the handler that was there before gets
 * them.
 */
public class GaGtmExceptionParser {

    private GaGtmExceptionParser() {
    }

    /**
     * Each call wraps whatever handler is current at that moment, so calling this twice chains two
     * wrappers and every crash is pushed twice.
     */
    public static void enableExceptionParsing(Context context) {
        final Context appContext = context.getApplicationContext();
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                try {
                    // GaGtmUtils.getInstance may build the instance here, and the push is dropped
                    // while GA is disabled.
                    GaGtmUtils.getInstance(appContext).pushToDataLayer(DataLayer.mapOf(
                            GaGtmUtils.KEY_EVENT, GaGtmUtils.EVENT_EXCEPTION,
                            GaGtmUtils.KEY_EXCEPTION_DESCRIPTION, getDescription(thread, ex)));
                } finally {
                    // Null when no default handler was set before; the push is then all that
                    // happens.
                    if (previous != null) {
                        previous.uncaughtException(thread, ex);
                    }
                }
            }
        });
    }

    /**
     * For example "IllegalStateException (@MainActivity:onCreate:120) {main}".
     */
    static String getDescription(Thread thread, Throwable ex) {
        StringBuilder sb = new StringBuilder(ex.getClass().getSimpleName());
        StackTraceElement[] trace = ex.getStackTrace();
        // With an empty stack trace the location part is left out, giving for example
        // "IllegalStateException {main}".
        if (trace.length > 0) {
            String className = trace[0].getClassName();
            // The class name loses its package: for a.b.MainActivity, lastIndexOf finds the last
            // dot and +1 keeps "MainActivity". With no dot it returns -1, and -1 + 1 keeps the
            // whole name.
            sb.append(" (@").append(className.substring(className.lastIndexOf('.') + 1))
                    .append(':').append(trace[0].getMethodName())
                    .append(':').append(trace[0].getLineNumber()).append(')');
        }
        return sb.append(" {").append(thread.getName()).append('}').toString();
    }
}
