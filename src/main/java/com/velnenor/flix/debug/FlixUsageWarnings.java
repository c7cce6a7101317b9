package com.velnenor.flix.debug;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Toast;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.util.BitmapCache;

import java.lang.ref.WeakReference;

/**
 * Allows warnings to be toggled, enabled and disabled for specific usage warnings in Flix.
 */
public class FlixUsageWarnings {

    /**
     * Default interval that specifies the oldest allowed entry time until an old entry in the log
     * is overwritten by a new notification.
     */
    public static final int DEFAULT_LOG_INTERVAL = 4000;

    /** Default interval for showing notifying toasts. */
    public static final int DEFAULT_TOAST_INTERVAL = 4000;

    // Global settings
    static boolean sEnabled = true;
    static boolean sPenaltyLog = true;
    static boolean sPenaltyToast = false;
    static boolean sPenaltyDeath = false;
    static boolean sNotifyOnlyOnce = false;
    static boolean sShowAncestors = true;
    static int sStackTraceLength = 12;
    static int sPenaltyLogInterval = DEFAULT_LOG_INTERVAL;
    /**
     * Starting far in the past lets the first warning always pass the interval check. Halving
     * Long.MIN_VALUE leaves room so adding an interval, even a negative one, cannot wrap the sum
     * around.
     */
    static long sPenaltyLogLastTime = Long.MIN_VALUE / 2L;
    static int sPenaltyToastInterval = DEFAULT_TOAST_INTERVAL;
    /**
     * Same half-minimum start as the log timestamp, so the first toast is never held back.
     */
    static long sPenaltyToastLastTime = Long.MIN_VALUE / 2L;
    /**
     * Held weakly so that warnings never keep an Activity or other context alive.
     */
    static WeakReference<Context> sWeakContext;

    /**
     * Only static members, so no instances are created.
     */
    private FlixUsageWarnings() {
        // Do nothing
    }

    /**
     * Enables or disables all usage warnings globally.
     *
     * @param enabled Set to true to enable usage warnings, otherwise false.
     *
     * @return Returns the previous value.
     */
    public static boolean setEnabled(boolean enabled) {
        // Returns the combined state from isEnabled(), not sEnabled alone. While debugging is off,
        // this is false even if sEnabled was true.
        boolean prevValue = isEnabled();
        sEnabled = enabled;
        return prevValue;
    }

    /**
     * Checks if usage warnings are enabled or not.
     *
     * @return Returns true if usage warnings are enabled, otherwise false.
     */
    public static boolean isEnabled() {
        // Both the global debug flag and the local switch must be on.
        return FlixConfiguration.sDebugEnabled && sEnabled;
    }

    /**
     * Specifies if all warnings should only result in a single warning one time, regardless of
     * how many times it occurs. Warnings of each type are disabled after the first one occurs.
     *
     * @param notifyOnlyOnce Set to true if all warnings should only result in a single notification
     * one time, otherwise false.
     */
    public static void setNotifyOnlyOnce(boolean notifyOnlyOnce) {
        sNotifyOnlyOnce = notifyOnlyOnce;
    }

    /**
     * Sets up the penalties for all kinds of warnings. If printing to the console logger is
     * enabled, a stack trace will be printed for every warning.
     * <p>
     * When displaying to the console logger or toast, certain warnings may repeat faster than what
     * can be displayed. In order to limit what is displayed, {@code penaltyLogInterval} and
     * {@code penaltyToastInterval} can be used to specify the oldest allowed entry time until an
     * old entry is overwritten by a new notification.
     *
     * @param penaltyLog Set to true to print warnings to the console logger, otherwise false.
     * @param penaltyLogInterval Specifies the oldest allowed entry time in milliseconds until an
     * old entry in the log is overwritten by a new notification.
     */
    public static void setPenaltyLog(boolean penaltyLog, int penaltyLogInterval) {
        sPenaltyLog = penaltyLog;
        sPenaltyLogInterval = penaltyLogInterval;
    }

    /**
     * Sets up whether to notify of warnings in a toast message.
     * <p>
     * When displaying to the console logger or toast, certain warnings may repeat faster than what
     * can be displayed. In order to limit what is displayed, {@code penaltyLogInterval} and
     * {@code penaltyToastInterval} can be used to specify the oldest allowed entry time until an
     * old entry is overwritten by a new notification.
     *
     * @param penaltyToast Set to true to print warnings in a toast, otherwise false.
     * @param penaltyToastInterval Specifies the oldest allowed entry time in milliseconds until an
     * old entry in the toast is overwritten by a new notification.
     * @param context The context required to display the toast.
     */
    public static void setPenaltyToast(boolean penaltyToast, int penaltyToastInterval, Context
            context) {
        sPenaltyToast = penaltyToast;
        sPenaltyToastInterval = penaltyToastInterval;
        // The context is stored only while debugging is on. Otherwise any previously stored
        // reference is kept as it was.
        if (FlixConfiguration.sDebugEnabled) {
            // Save a weak reference to the context so that it is possible to garbage collect
            sWeakContext = context != null ? new WeakReference<Context>(context) : null;
        }
    }

    /**
     * Sets up throwing of a {@link RuntimeException} in case of a warning. This terminates the
     * application.
     *
     * @param penaltyDeath Set to true to throw a {@link RuntimeException} in case of a warning,
     * otherwise false.
     */
    public static void setPenaltyDeath(boolean penaltyDeath) {
        sPenaltyDeath = penaltyDeath;
    }

    /**
     * Sets the number of line of the stack trace that will be displayed when a warning happens.
     *
     * @param stackTraceLength The number of lines to display, in addition to the usageWarn method.
     */
    public static void setStackTraceLength(int stackTraceLength) {
        sStackTraceLength = stackTraceLength;
    }

    /**
     * Enables or disables recursive showing of ancestors when a warning occurs on a component.
     *
     * @param showAncestors false for displaying the component alone, and true to display all
     * ancestors as well.
     */
    public static void setShowAncestors(boolean showAncestors) {
        sShowAncestors = showAncestors;
    }

    /**
     * Called when a usage warning has occurred.
     *
     * @param format The message to display.
     * @param args Arguments referenced by the format specifiers used in the format string.
     */
    public static void usageWarn(String format, Object... args) {
        // Index 2 is the frame of the method that reported the warning. Frame 0 is the private
        // usageWarn and frame 1 is this wrapper. Both wrappers must call the private overload
        // directly, since any extra layer shifts every index by one.
        usageWarn(2, 0, format, args);
    }

    /**
     * Called when a usage warning has occurred.
     *
     * @param start The number of elements in the stack trace to skip when showing the stack trace.
     * @param format The message to display.
     * @param args Arguments referenced by the format specifiers used in the format string.
     */
    public static void usageWarn(int start, String format, Object... args) {
        // start is added to the frames skipped after the reporting method. For example, start 2
        // makes the printed trace begin at frame 5 instead of 3.
        usageWarn(2, start, format, args);
    }

    // warnIndex is the stack trace index of the method that reported the warning
    private static void usageWarn(int warnIndex, int startOffset, String format, Object... args) {
        if (FlixConfiguration.sDebugEnabled) {
            // The trace begins just past the reporting method, plus the caller's extra offset.
            // Take illegalValue reached through assertLegalValues: warnIndex 2 and offset 2 give
            // startIndex 5. That is the first frame outside the assert helpers.
            int startIndex = startOffset + (warnIndex + 1);
            StackTraceElement[] stackTrace = new Throwable().getStackTrace();
            String className = stackTrace[warnIndex].getClassName();
            // Keep only the simple class name. If there is no package, lastIndexOf returns -1 and
            // the name stays whole.
            int periodIndex = className.lastIndexOf('.');
            if (periodIndex != -1) {
                className = className.substring(periodIndex + 1);
            }
            // Nested classes show as "Outer$Inner" in traces. This turns
            // "FlixUsageWarnings$SceneWarnings" into "FlixUsageWarnings.SceneWarnings".
            className = className.replace('$', '.');
            String methodName = stackTrace[warnIndex].getMethodName();
            long now = SystemClock.uptimeMillis();

            // Warnings arriving within the interval after the last logged one are dropped, not
            // queued. The timestamp moves only when something is actually logged.
            if (sPenaltyLog && now > sPenaltyLogLastTime + sPenaltyLogInterval) {
                Logx.Short.d("Usage warning: " + className + "." + methodName + "()");
                // Every line of the message is indented by four spaces, because each newline is
                // followed by the indent. The args are then applied to the whole indented text.
                Logx.Short.d(String.format("    " + format.replace("\n", "\n    "), args));
                int endIndex;
                // A negative stack trace length prints every remaining frame.
                if (sStackTraceLength < 0) {
                    endIndex = stackTrace.length;
                } else {
                    // The length counts from startIndex, not from the top. With length 12 and
                    // startIndex 3, frames 3 through 14 are printed, or fewer if the trace is
                    // shorter.
                    endIndex = Math.min(sStackTraceLength + startIndex, stackTrace.length);
                }
                for (int i = startIndex; i < endIndex; i++) {
                    StackTraceElement stackTraceElement = stackTrace[i];
                    Logx.Short.d("     at " + stackTraceElement.toString());
                }
                // Empty line to separate one warning from the next in the log.
                Logx.Short.d();
                sPenaltyLogLastTime = now;
            }

            // Throttled separately from the log, so a warning may be logged but not toasted, or
            // the other way round.
            if (sPenaltyToast && now > sPenaltyToastLastTime + sPenaltyToastInterval) {
                final Context context;
                if (sWeakContext != null) {
                    context = sWeakContext.get();
                } else {
                    context = null;
                }
                // With no context, or one that has been collected, nothing is shown. The timestamp
                // is left alone, so the next warning tries again.
                if (context != null) {
                    // Drops everything up to the first '.', leaving only the nested class name in
                    // the toast, such as "SceneWarnings". With no '.', indexOf gives -1, so the +1
                    // keeps the whole name.
                    final String shortClassName = className.substring(className.indexOf('.') + 1);
                    final String warn = "Usage warning: " + shortClassName + "." + methodName +
                            "()";
                    // Toasts are shown from the main looper's thread. Calls from other threads are
                    // posted to it, and the context stays strongly held until that runnable runs.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        Toast.makeText(context, warn, Toast.LENGTH_LONG).show();
                    } else {
                        Handler h = new Handler(Looper.getMainLooper());
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, warn, Toast.LENGTH_LONG).show();
                            }

                        });
                    }
                    sPenaltyToastLastTime = now;
                }
            }

            // Thrown after logging and toasting, whatever the throttling did. It propagates out
            // through the reporting method into its caller.
            if (sPenaltyDeath) {
                throw new RuntimeException("Usage warning: " + className + "." + methodName + "()");
            }
        }
    }

    /**
     * NOTE: This method is not a public API. It is intended for internal use only.
     */
    protected static String getAncestryTree(Component component) {
        String str;
        if (sShowAncestors) {
            Component c = component;
            // Ancestors are counted first so that the second loop knows how many lines to write.
            int nbrParents = 0;
            while ((c = c.getParent()) != null) {
                nbrParents++;
            }
            // The component goes on the first line. Each ancestor then gets a line indented by 13
            // spaces plus two more per level up. The parent gets 13 spaces, the grandparent 15,
            // and so on.
            StringBuilder buf = new StringBuilder("Component: ").append(component).append('\n');
            c = component.getParent();
            for (int j = 0; j < nbrParents; j++) {
                for (int k = 0; k < j; k++) {
                    buf.append("  ");
                }
                buf.append("             ").append(c).append('\n');
                // After the root ancestor this becomes null, but the loop ends before it is used.
                c = c.getParent();
            }
            str = buf.toString();
        } else {
            // Without ancestors, only the component itself is described.
            str = "Component: " + component + "\n";
        }
        return str;
    }

    public static class PlatformWarnings {
        /**
         * Every nested warning class below follows the same pattern. A per-warning flag and a
         * class-wide sDisableAll flag can each silence a warning, and neither is ever reset to
         * false.
         */
        private static boolean sDisableAll = false;
        private static boolean sDisableReflectionAccessFailed = false;
        private static boolean sDisableResourceAccessFailed = false;

        public static void disableAll() {
            sDisableAll = true;
        }

        public static void disableReflectionAccessFailed() {
            sDisableReflectionAccessFailed = true;
        }

        public static void disableResourceAccessFailed() {
            sDisableResourceAccessFailed = true;
        }

        public static void reflectionAccessFailed() {
            // The nested classes check sEnabled directly. The FlixConfiguration debug flag is
            // checked later, inside the private usageWarn.
            if (!sDisableReflectionAccessFailed && !sDisableAll && sEnabled) {
                // The flag is set before reporting, so the single allowed warning counts as used
                // even if log throttling drops it.
                if (sNotifyOnlyOnce) {
                    sDisableReflectionAccessFailed = true;
                }
                String message = "Access to a field, method or constructor using reflection\n" +
                        "failed. Perhaps the internal structure of the target class has\n" +
                        "been changed. Please investigate if something needs to be done to\n" +
                        "the affected Flix code in order to retain the same functionality\n" +
                        "as before.";
                usageWarn(message);
            }
        }

        public static void resourceAccessFailed() {
            if (!sDisableResourceAccessFailed && !sDisableAll && sEnabled) {
                if (sNotifyOnlyOnce) {
                    sDisableResourceAccessFailed = true;
                }
                String message = "Access to a resource using its resource name failed. Perhaps\n" +
                        "the the resource has been moved, renamed or removed. Please\n" +
                        "investigate if something needs to be done to the affected Flix\n" +
                        "code in order to retain the same functionality as before.";
                usageWarn(message);
            }
        }
    }

    public static class ComponentWarnings {
        private static boolean sDisableAll = false;
        private static boolean sDisableIllegalValue = false;
        private static boolean sDisableUseFindInMainThread = false;
        private static boolean sDisableBackgroundAlphaColorZero = false;
        private static boolean sDisableClippingNotSupportedIn3d = false;
        private static boolean sDisableScalingChildrenNotSupportedIn3d = false;
        private static boolean sDisableProjectionShouldBe3d = false;
        private static boolean sDisableDrawNull = false;
        private static boolean sDisableNotPreparedForDrawing = false;
        private static boolean sDisableIntegerProvidedToResourceId = false;

        public static void disableAll() {
            sDisableAll = true;
        }

        public static void disableIllegalValue() {
            sDisableIllegalValue = true;
        }

        public static void disableUseFindInMainThread() {
            sDisableUseFindInMainThread = true;
        }

        public static void disableBackgroundAlphaColorZero() {
            sDisableBackgroundAlphaColorZero = true;
        }

        public static void disableClippingNotSupportedIn3d() {
            sDisableClippingNotSupportedIn3d = true;
        }

        public static void disableScalingChildrenNotSupportedIn3d() {
            sDisableScalingChildrenNotSupportedIn3d = true;
        }

        public static void disableProjectionShouldBe3d() {
            sDisableProjectionShouldBe3d = true;
        }

        public static void disableDrawNull() {
            sDisableDrawNull = true;
        }

        public static void disableNotPreparedForDrawing() {
            sDisableNotPreparedForDrawing = true;
        }

        public static void disableIntegerProvidedToResourceId() {
            sDisableIntegerProvidedToResourceId = true;
        }

        public static void assertLegalValue(Component component, float value) {
            // Values beyond plus or minus 1e7 are flagged, which also covers both infinities. NaN
            // fails every comparison, so it needs its own test.
            if (value > 1e7f || value < -1e7f
                    || Float.isNaN(value)) {
                // Offset 1 skips this method's own frame, so the trace begins at its caller.
                illegalValue(component, 1, value);
            }
        }

        public static void assertLegalValues(Component component, float value1, float value2) {
            // Offset 2 skips both the private helper and this overload, so the trace begins at the
            // code that passed the values.
            assertLegalValue(component, 2, value1);
            assertLegalValue(component, 2, value2);
        }

        public static void assertLegalValues(Component component, float value1, float value2, float value3) {
            assertLegalValue(component, 2, value1);
            assertLegalValue(component, 2, value2);
            assertLegalValue(component, 2, value3);
        }

        public static void assertLegalValues(Component component, float value1, float value2, float value3, float value4) {
            assertLegalValue(component, 2, value1);
            assertLegalValue(component, 2, value2);
            assertLegalValue(component, 2, value3);
            assertLegalValue(component, 2, value4);
        }

        /**
         * Shared by the assertLegalValues overloads, which have one more frame above illegalValue
         * than the public single-value form.
         */
        private static void assertLegalValue(Component component, int offset, float value) {
            if (value > 1e7f || value < -1e7f
                    || Float.isNaN(value)) {
                illegalValue(component, offset, value);
            }
        }

        /**
         * Unlike most warnings here, this one does not set its disable flag under sNotifyOnlyOnce,
         * so it can repeat.
         */
        public static void illegalValue(Component component, int offset, float value) {
            if (!sDisableIllegalValue && !sDisableAll && sEnabled) {
                String message = "A component has set an illegal value '%s'.\n" +
                        "Components may be drawn in unexpected places, or drawing could\n" +
                        "stop completely due to Canvas transforms failing, and not being\n" +
                        "able to recover.\n" +
                        getAncestryTree(component);
                // The offset is passed through as the number of extra frames to skip.
                usageWarn(offset, message, value);
            }
        }

        /**
         * This warning does not set its disable flag under sNotifyOnlyOnce either.
         */
        public static void useFindInMainThread(Component component) {
            if (!sDisableUseFindInMainThread && !sDisableAll && sEnabled) {
                // Warns only off the main looper thread, and only for components that are
                // descendants of their scene.
                if (Looper.myLooper() != Looper.getMainLooper() &&
                        component.isDescendantOf(component.getScene())) {
                    String message = "Finding components in background threads may be dangerous.\n" +
                            "If an orientation change is made, the scene will be destroyed\n" +
                            "and no components will be found. Try finding and storing the\n" +
                            "component before entering background thread, either in a\n" +
                            "local final variable, or a member variable. Or ensure that\n" +
                            "the code can handle a null result.\n" +
                            getAncestryTree(component);
                    usageWarn(message);
                }
            }
        }

        public static void backgroundColorAlphaZero(Component component, int backgroundColor) {
            if (!sDisableBackgroundAlphaColorZero && !sDisableAll && sEnabled) {
                if (sNotifyOnlyOnce) {
                    sDisableBackgroundAlphaColorZero = true;
                }
                // %08X always prints eight hex digits, so a zero alpha byte stays visible, as in
                // 0x00FF0000.
                String message = "Component background color '0x%08X' was set, with zero alpha.\n" +
                        "It will not be rendered. Don't forget to include the alpha\n" +
                        "component in 0xAARRGGBB when setting a background color.\n" +
                        getAncestryTree(component);
                usageWarn(message, backgroundColor);
            }
        }

        public static void clippingNotSupportedIn3d(Component component) {
            if (!sDisableClippingNotSupportedIn3d && !sDisableAll && sEnabled) {
                if (sNotifyOnlyOnce) {
                    sDisableClippingNotSupportedIn3d = true;
                }
                String message = "Clipping is enabled for this component, and it's currently drawn\n" +
                        "in 3D, either because an ancestor or itself has enabled\n" +
                        "PROJECTION_3D. Clipping in 3D is not supported. But there is a\n" +
                        "workaround if an ancestor has enabled 3D projection. Set the\n" +
                        "projection of this component or its parent to PROJECTION_2D.\n" +
                        "This allows clipping to work correctly, even if we are rotated\n" +
                        "in 3D.\n" +
                        getAncestryTree(component);
                usageWarn(message);
            }
        }

        public static void scalingChildrenNotSupportedIn3d(Component component) {
            if (!sDisableScalingChildrenNotSupportedIn3d && !sDisableAll && sEnabled) {
                if (sNotifyOnlyOnce) {
                    sDisableScalingChildrenNotSupportedIn3d = true;
                }
                String message = "Scaling is enabled for this component and its children. It's\n" +
                        "currently drawn in 3D, either because an ancestor or itself has\n" +
                        "enabled PROJECTION_3D. Scaling cannot be propagated to children\n" +
                        "when 3D projection is enabled, so this component's children will\n" +
                        "not be automatically scaled with this component.\n" +
                        getAncestryTree(component);
                usageWarn(message);
            }
        }

        public static void projectionShouldBe3d(Component component) {
            if (!sDisableProjectionShouldBe3d && !sDisableAll && sEnabled) {
                if (sNotifyOnlyOnce) {
                    sDisableProjectionShouldBe3d = true;
                }
                String message = "This component is moved or rotated in 3D (moved in Z or rotated\n" +
                        "around X or Y axes), but it is currently drawn in 2D. Set this\n" +
                        "component's or an ancestor's projection to PROJECTION_3D in order\n" +
                        "to see the effects of 3D transformations on the component.\n" +
                        getAncestryTree(component);
                usageWarn(message);
            }
        }

        public static void drawNull(Component component) {
            if (!sDisableDrawNull && !sDisableAll && sEnabled) {
                if (sNotifyOnlyOnce) {
                    sDisableDrawNull = true;
                }
                String message = "Component was drawn, but it's invisible because it doesn't have\n" +
                        "any data to draw (i.e. a bitmap or text was null or had no size).\n" +
                        "It is bad practice to have a component which is visible but has\n" +
                        "no data, and it may impact performance.\n" +
                        getAncestryTree(component);
                usageWarn(message);
            }
        }

        public static void notPreparedForDrawing(Component component) {
            if (!sDisableNotPreparedForDrawing && !sDisableAll && sEnabled) {
                if (sNotifyOnlyOnce) {
                    sDisableNotPreparedForDrawing = true;
                }
                String message = "Component is trying to do an operation that requires it to be\n" +
                        "prepared for drawing, but it's not. The operation may have been\n" +
                        "called on the wrong component, or the component actually needs to\n" +
                        "be prepared, using Component.prepareForDrawing().\n" +
                        getAncestryTree(component);
                usageWarn(message);
            }
        }

        public static void integerProvidedToResourceId(Component component, int integer) {
            if (!sDisableIntegerProvidedToResourceId && !sDisableAll && sEnabled) {
                if (sNotifyOnlyOnce) {
                    sDisableIntegerProvidedToResourceId = true;
                }
                String message = "An integer was provided to a method that expects an Android\n" +
                        "Resource ID. Android did not recognize this integer as a Resource\n" +
                        "ID, and there is another method with the same name that takes a\n" +
                        "string parameter. Perhaps the integer should be converted using\n" +
                        "String.valueOf(integer) before calling the method?\n" +
                        "Integer: %s\n" +
                        getAncestryTree(component);
                // The integer is passed as an argument for the %s in the message.
                usageWarn(message, integer);
            }
        }
    }

    public static class LayouterWarnings {
        private static boolean sDisableAll = false;
        private static boolean sDisablePlaceBeforeAddingToParent;

        public static void disableAll() {
            sDisableAll = true;
        }

        public static void disablePlaceBeforeAddingToParent() {
            sDisablePlaceBeforeAddingToParent = true;
        }

        public static void placeBeforeAddingToParent(Component component) {
            if (!sDisablePlaceBeforeAddingToParent && !sDisableAll && sEnabled) {
                if (sNotifyOnlyOnce) {
                    sDisablePlaceBeforeAddingToParent = true;
                }
                String message = "Layout was performed on a component before adding it to another\n" +
                        "component. This may lead to confusion. When later adding the\n" +
                        "component to another, it will be moved based on its new parent's\n" +
                        "position. (If the component is placed against a future sibling,\n" +
                        "it shouldn't be any problem though.)\n" +
                        "Any unexpected placement of components may be an effect of this.\n" +
                        "If so, simply add the component to its designated parent before\n" +
                        "placing it.\n" +
                        getAncestryTree(component);
                usageWarn(message);
            }
        }
    }

    public static class SceneWarnings {
        private static boolean sDisableAll = false;
        private static boolean sDisableTouchEventNotConsumed = false;
        private static boolean sDisableTouchNotEnabled = false;
        private static boolean sDisablePotentialMemoryLeak = false;

        public static void disableAll() {
            sDisableAll = true;
        }

        public static void disableTouchEventNotConsumed() {
            sDisableTouchEventNotConsumed = true;
        }

        public static void disableTouchNotEnabled() {
            sDisableTouchNotEnabled = true;
        }

        public static void disablePotentialMemoryLeak() {
            sDisablePotentialMemoryLeak = true;
        }

        public static void touchEventNotConsumed(MotionEvent event) {
            if (!sDisableTouchEventNotConsumed && !sDisableAll && sEnabled) {
                if (sNotifyOnlyOnce) {
                    sDisableTouchEventNotConsumed = true;
                }
                String message = "Touch event was not consumed by the scene. No further events\n" +
                        "from this touch gesture will be forwarded to the scene,\n" +
                        "because Android will consume them. If this is not the desired\n" +
                        "behavior, then please make sure that one of your touchable\n" +
                        "components consumes the event, or use\n" +
                        "Scene.setConsumeTouchEvents(true).\n" +
                        "Touch event: %s";
                usageWarn(message, event);
            }
        }

        public static void touchNotEnabled() {
            if (!sDisableTouchNotEnabled && !sDisableAll && sEnabled) {
                if (sNotifyOnlyOnce) {
                    sDisableTouchNotEnabled = true;
                }
                String message = "Touch is currently disabled a the scene level. This is most\n" +
                        "likely intentional, but could lead to confusion if it isn't.\n";
                usageWarn(message);
            }
        }

        public static void potentialMemoryLeak() {
            if (!sDisablePotentialMemoryLeak && !sDisableAll && sEnabled) {
                if (sNotifyOnlyOnce) {
                    sDisablePotentialMemoryLeak = true;
                }
                String message = "A potential memory leak was detected. Some components could not\n" +
                        "be removed from memory when closing application. Please take a\n" +
                        "HPROF memory dump, and determine what is keeping them alive.\n" +
                        "(In MAT: Histogram, search for 'Scene'. Show scene Path to GC\n" +
                        "Roots / Merge Shortest Path to GC Roots)\n" +
                        "The application process will be kept alive for 60 seconds. Please\n" +
                        "take the memory dump during that time.";
                usageWarn(message);
            }
        }

        /**
         * Shares the disable flag with potentialMemoryLeak, so turning off one also turns off the
         * other.
         */
        public static void potentialMemoryLeakEnded(int secondsSinceStart) {
            if (!sDisablePotentialMemoryLeak && !sDisableAll && sEnabled) {
                if (sNotifyOnlyOnce) {
                    sDisablePotentialMemoryLeak = true;
                }
                String message = "A previous potential memory leak ended after %d seconds. It was\n" +
                        "a temporary memory leak and the memory has been reclaimed.\n";
                usageWarn(message, secondsSinceStart);
            }
        }
    }

    public static class ViewWrapperWarnings {
        private static boolean sDisableAll = false;
        private static boolean sDisableViewWrappersRootNotSetup = false;

        public static void disableAll() {
            sDisableAll = true;
        }

        public static void disableViewWrappersRootNotSetUp() {
            sDisableViewWrappersRootNotSetup = true;
        }

        public static void viewWrappersRootNotSetUp(Component component) {
            if (!sDisableViewWrappersRootNotSetup && !sDisableAll && sEnabled) {
                if (sNotifyOnlyOnce) {
                    sDisableViewWrappersRootNotSetup = true;
                }
                String message = "A ViewWrapper was added to scene, but the ViewWrapperRoot has\n" +
                        "not been set up. This means that the View within the ViewWrapper\n" +
                        "will not get any updates or invalidates (because it's not\n" +
                        "connected to the Android view hierarchy).\n" +
                        "For static views, whose content does not change, this normally\n" +
                        "doesn't matter. But if your view needs to get updates, call\n" +
                        "SceneView.setupViewWrappers() before creating any wrappers.\n" +
                        getAncestryTree(component);
                usageWarn(message);
            }
        }
    }

    public static class PerformanceWarnings {
        private static boolean sDisableAll = false;
        private static boolean sDisableEvictedFromBitmapCache = false;

        public static void disableAll() {
            sDisableAll = true;
        }

        public static void disableEvictedFromBitmapCache() {
            sDisableEvictedFromBitmapCache = true;
        }

        public static void evictedFromBitmapCache(BitmapCache cache, Bitmap bitmap) {
            if (!sDisableEvictedFromBitmapCache && !sDisableAll && sEnabled) {
                if (sNotifyOnlyOnce) {
                    sDisableEvictedFromBitmapCache = true;
                }

                // Percentage of lookups that hit, such as 30 hits and 10 misses giving 75.0. With
                // no lookups yet, the float division is 0/0 and the result is NaN.
                float hitRate = 100f * cache.hitCount() / (cache.hitCount() + cache.missCount());

                String message = "A Bitmap was evicted from the bitmap cache. If this happens\n" +
                        "frequently during execution, the bitmap cache may not be large\n" +
                        "enough. Allocate a larger BitmapCache using\n" +
                        "Scene.setBitmapCache() if performance or loading times suffer.\n\n" +
                        "Bitmap evicted: %s (%d x %d)\n" +
                        "Total number of bitmaps evicted from cache: %d\n" +
                        "Cache hit percentage: %.1f%%\n";
                // Skips four more frames above this method before the printed trace begins.
                usageWarn(4, message, bitmap, bitmap.getWidth(), bitmap.getHeight(),
                        cache.evictionCount(), hitRate);
            }
        }
    }
}
