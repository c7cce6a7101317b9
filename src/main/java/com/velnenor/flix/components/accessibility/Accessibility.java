/*
 * Routes accessibility requests through an invisible helper view that is added to a host
 * ViewGroup. Each request (send event, announce, perform action, play sound effect) is packed into
 * a pooled AccessibilityRunnable and posted to that view. If posting fails, it runs at once on the
 * calling thread. After running, the runnable returns itself to a static pool. Only sendEvent and
 * announce check isEnabled; performAction and playSoundEffect always dispatch.
 */
package com.velnenor.flix.components.accessibility;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;

import java.util.ArrayList;

/**
 * A support class for accessibility.
 */
public class Accessibility {

    private final AccessibilityManager mAccessibilityManager;
    private final View mAccessibilityView;

    public Accessibility(Context context) {
        // The system service is read on every isEnabled call, so a user turning accessibility on
        // or off takes effect without rebuilding this object.
        mAccessibilityManager = (AccessibilityManager) context.getSystemService(
                Context.ACCESSIBILITY_SERVICE);
        mAccessibilityView = new AccessibilityDelegateView(context);
        // Setting an OnClickListener marks the view clickable, so ACTION_CLICK performed on it has
        // a listener to reach even though the listener does nothing.
        mAccessibilityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Do nothing.
            }
        });
    }

    /**
     * Attaching gives the helper view a parent, which isEnabled requires, so sendEvent and
     * announce stay silent until this is called.
     */
    public void attachTo(ViewGroup view) {
        view.addView(mAccessibilityView);
    }

    public void detach() {
        // Does nothing if the view was never attached or its parent is not a ViewGroup.
        if (mAccessibilityView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mAccessibilityView.getParent()).removeView(mAccessibilityView);
        }
    }

    /**
     * Send an accessibility event via the standard Accessibility API to an AccessibilityService.
     *
     * @param eventType The type of event to send.
     * @param description The event text.
     *
     * @see AccessibilityRunnable#TYPE_SEND_EVENT
     */
    @SuppressWarnings("javadoc")
    public void sendEvent(int eventType, String description) {
        if (isEnabled()) {
            // The description is stored on the shared view, not in the runnable, so the posted
            // event reports whatever description the view holds when it finally runs.
            mAccessibilityView.setContentDescription(description);
            AccessibilityRunnable r = AccessibilityRunnable.obtain(AccessibilityRunnable.
                    TYPE_SEND_EVENT, mAccessibilityView, eventType, null, null);
            // View.post returns false when the runnable cannot be queued; running it directly
            // keeps the request from being lost.
            if (!mAccessibilityView.post(r)) {
                r.run();
            }
        }
    }

    public void announce(String description) {
        if (isEnabled()) {
            mAccessibilityView.setContentDescription(description);
            // The announced text travels inside the runnable; the action slot is unused and passed
            // as 0.
            AccessibilityRunnable r = AccessibilityRunnable.obtain(AccessibilityRunnable.
                    TYPE_ANNOUNCE, mAccessibilityView, 0, null, description);
            if (!mAccessibilityView.post(r)) {
                r.run();
            }
        }
    }

    public void performAction(int action) {
        performAction(action, null);
    }

    /**
     * Execute an accessibility action via the standard Accessibility API to an AccessibilityService.
     *
     * @param action The accessibility action to send. Same values as {@link AccessibilityNodeInfo}
     *        ACTION_*
     * @param arguments The arguments corresponding to {@link AccessibilityNodeInfo} EXTRA_*
     *
     * @see AccessibilityNodeInfo#ACTION_CLICK
     * @see AccessibilityNodeInfo#ACTION_LONG_CLICK
     * @see AccessibilityNodeInfo#ACTION_SELECT
     * @see AccessibilityNodeInfo#ACTION_CLEAR_SELECTION
     * @see AccessibilityNodeInfo#ACTION_FOCUS
     * @see AccessibilityNodeInfo#ACTION_CLEAR_FOCUS
     * @see AccessibilityNodeInfo#ACTION_ACCESSIBILITY_FOCUS
     * @see AccessibilityNodeInfo#ACTION_CLEAR_ACCESSIBILITY_FOCUS
     * @see AccessibilityNodeInfo#ACTION_NEXT_AT_MOVEMENT_GRANULARITY
     * @see AccessibilityNodeInfo#ACTION_PREVIOUS_AT_MOVEMENT_GRANULARITY
     * @see AccessibilityNodeInfo#ACTION_NEXT_HTML_ELEMENT
     * @see AccessibilityNodeInfo#ACTION_PREVIOUS_HTML_ELEMENT
     * @see AccessibilityNodeInfo#ACTION_SCROLL_FORWARD
     * @see AccessibilityNodeInfo#ACTION_SCROLL_BACKWARD
     * @see AccessibilityNodeInfo#ACTION_COPY
     * @see AccessibilityNodeInfo#ACTION_PASTE
     * @see AccessibilityNodeInfo#ACTION_CUT
     * @see AccessibilityNodeInfo#ACTION_SET_SELECTION
     * @see AccessibilityNodeInfo#ACTION_DISMISS
     * @see AccessibilityNodeInfo#ACTION_SET_TEXT
     * @see AccessibilityNodeInfo#ACTION_NEXT_HTML_ELEMENT
     * @see AccessibilityNodeInfo#ACTION_PREVIOUS_HTML_ELEMENT
     * @see AccessibilityNodeInfo#ACTION_SHOW_ON_SCREEN
     * @see AccessibilityNodeInfo#ACTION_PREVIOUS_AT_MOVEMENT_GRANULARITY
     * @see AccessibilityNodeInfo#ACTION_NEXT_HTML_ELEMENT
     * @see AccessibilityNodeInfo#ACTION_PREVIOUS_HTML_ELEMENT
     * @see AccessibilityRunnable#TYPE_PERFORM_ACTION
     */
    @SuppressWarnings("javadoc")
    public void performAction(int action, Bundle arguments) {
        // No isEnabled check here, so the action is performed on the helper view even while
        // accessibility is off or the view is detached.
        AccessibilityRunnable r = AccessibilityRunnable.obtain(AccessibilityRunnable.
                TYPE_PERFORM_ACTION, mAccessibilityView, action, arguments, null);
        if (!mAccessibilityView.post(r)) {
            r.run();
        }
    }

    public void playSoundEffect(int soundConstant) {
        AccessibilityRunnable r = AccessibilityRunnable.obtain(AccessibilityRunnable.
                TYPE_PLAY_SOUND_EFFECT, mAccessibilityView, soundConstant, null, null);
        if (!mAccessibilityView.post(r)) {
            r.run();
        }
    }

    public boolean isEnabled() {
        // Both conditions must hold: the system service is on and attachTo has given the view a
        // parent.
        return mAccessibilityManager.isEnabled() && mAccessibilityView.getParent() != null;
    }

    /**
     * Used to send and announce standard events to an AccessibilityService through post
     * runnables.
     */
    protected static class AccessibilityRunnable implements Runnable {

        public static final int TYPE_SEND_EVENT = 1;
        public static final int TYPE_ANNOUNCE = 2;
        public static final int TYPE_PERFORM_ACTION = 3;
        public static final int TYPE_PLAY_SOUND_EFFECT = 4;

        /**
         * Static, so every Accessibility instance shares one pool; all access is synchronized on
         * the list itself.
         */
        protected static final ArrayList<AccessibilityRunnable> sPool =
                new ArrayList<AccessibilityRunnable>();

        protected int mType;
        protected View mAccessibilityView;
        protected int mAction;
        protected Bundle mArguments;
        protected String mDescription;

        private AccessibilityRunnable() {
            // Private constructor.
        }

        /**
         * Reuses a pooled runnable when one exists, otherwise allocates one, then overwrites every
         * field so no state leaks from its previous use.
         */
        public static AccessibilityRunnable obtain(int type, View accessibilityView, int action,
                Bundle arguments, String description) {
            AccessibilityRunnable ret;
            synchronized (sPool) {
                if (sPool.isEmpty()) {
                    ret = new AccessibilityRunnable();
                } else {
                    // Taking from the end avoids shifting the remaining elements.
                    ret = sPool.remove(sPool.size() - 1);
                }
            }
            ret.set(type, accessibilityView, action, arguments, description);
            return ret;
        }

        public static void recycle(AccessibilityRunnable r) {
            if (r != null) {
                // Clearing the fields before pooling drops references to the view, bundle and
                // text, so pooled runnables keep none of them alive.
                r.set(0, null, 0, null, null);
                synchronized (sPool) {
                    sPool.add(r);
                }
            }
        }

        protected void set(int type, View accessibilityView, int action, Bundle arguments,
                String description) {
            mType = type;
            mAccessibilityView = accessibilityView;
            mAction = action;
            mArguments = arguments;
            mDescription = description;
        }

        @Override
        public void run() {
            // An unknown type, including the cleared type 0, does nothing but is still recycled
            // below.
            switch (mType) {
                case TYPE_SEND_EVENT:
                    mAccessibilityView.sendAccessibilityEvent(mAction);
                    break;
                case TYPE_ANNOUNCE:
                    mAccessibilityView.announceForAccessibility(mDescription);
                    break;
                case TYPE_PERFORM_ACTION:
                    mAccessibilityView.performAccessibilityAction(mAction, mArguments);
                    break;
                case TYPE_PLAY_SOUND_EFFECT:
                    mAccessibilityView.playSoundEffect(mAction);
                    break;
                default:
                    break;
            }
            // After this call the runnable belongs to the pool and may be handed out again by
            // obtain, so callers must not keep or rerun it.
            recycle(this);
        }
    }

    /**
     * A special View to be used for Accessibility.
     */
    protected static class AccessibilityDelegateView extends View {

        public AccessibilityDelegateView(Context context) {
            super(context);
        }

        /**
         * Reports shown whenever attached, regardless of ancestor visibility, so accessibility
         * events from this view are not suppressed as coming from a hidden view.
         */
        @Override
        public boolean isShown() {
            return getParent() != null;
        }

        @Override
        public boolean isFocused() {
            // Always reports focus so focus-related accessibility events and actions are treated
            // as coming from the focused view.
            return true;
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // Returning false declines every touch, so the view never takes input meant for
            // components behind it.
            return false;
        }

        @Override
        public boolean dispatchGenericMotionEvent(MotionEvent event) {
            return false;
        }

        /**
         * Draws nothing, so the view stays invisible while still taking part in the view
         * hierarchy.
         */
        @Override
        public void draw(Canvas canvas) {
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
        }

    }

}
