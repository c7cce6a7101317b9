/*
 * Keeps a map from each wrapped View to its ViewWrapper and owns a RootView, a ViewGroup that
 * holds each wrapper's container so the wrapped Views sit in the Android View hierarchy.
 * ViewWrapper calls the add and remove methods here as it joins or leaves a Scene. RootView's
 * measure and layout passes then walk the map and ask each wrapper whose View requests layout to
 * measure and lay out its own container. RootView draws nothing and returns false for touch and
 * generic motion events, so drawing and input reach the Views through their wrappers, while focus
 * changes go through RootView.setFocus and are reported to the wrapper and an optional listener.
 */
package com.velnenor.flix.components.viewwrapper;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import com.velnenor.flix.debug.FlixConfiguration;
import com.velnenor.flix.debug.FlixUsageWarnings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * An instance of this class is used by the Scene to handle Android View wrapping.
 * It is also used by the ViewWrapper for adding / removing Components and related Android Views.
 */
public class ViewWrappersRoot {

    /** The view lost focus without another view gaining it. */
    public static final int EVENT_DEFOCUSED = 0;

    /** The view gained focus. */
    public static final int EVENT_FOCUSED = 1;

    /** The view focus was passed on to another view. */
    public static final int EVENT_MOVED_FOCUS = 2;

    /** Focus was lost. */
    public static final int EVENT_LOST_FOCUS = 3;

    protected RootView mRootView;

    /**
     * Keyed by the wrapped View itself, not by its container, and guarded by synchronizing on the
     * map, since lookups and the RootView measure and layout passes all iterate or read it.
     */
    protected HashMap<View, ViewWrapper> mViewWrapperMap;

    /** Focus listener that can be set to receive focus related events. */
    protected ViewWrapperFocusListener mFocusListener;

    public ViewWrappersRoot(Context context) {
        mViewWrapperMap = new HashMap<View, ViewWrapper>();

        mRootView = new RootView(context);

        // Fires only when focus leaves this tree entirely, so clearFocus runs only when newFocus
        // is null.
        mRootView.getViewTreeObserver().addOnGlobalFocusChangeListener(
                new ViewTreeObserver.OnGlobalFocusChangeListener() {
                    @Override
                    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                        if (newFocus == null) {
                            clearFocus();
                        }
                    }
                });
    }

    public RootView getRootView() {
        return mRootView;
    }

    public void attachTo(ViewGroup root) {
        root.addView(mRootView);
    }

    /**
     * Removes RootView only when its parent is a ViewGroup; otherwise this does nothing.
     */
    public void detach() {
        if (mRootView.getParent() instanceof ViewGroup) {
            ((ViewGroup)mRootView.getParent()).removeView(mRootView);
        }
    }

    public void addComponent(ViewWrapper component) {
        View view = component.getView();
        synchronized (mViewWrapperMap) {
            // A second put with the same View replaces the earlier wrapper, so each View maps to
            // at most one wrapper.
            mViewWrapperMap.put(component.getView(), component);
        }

        // Widget host views get their root namespace flag cleared through reflection.
        if (view instanceof AppWidgetHostView) {
            try {
                // Looks up the non-public View method by name; any of the three failures below
                // only logs a warning in debug builds, and the View stays registered either way.
                Method method = View.class.getDeclaredMethod(
                        "setIsRootNamespace", new Class[] { boolean.class }
                );
                method.invoke(view, new Object[] {false});
            } catch (NoSuchMethodException e) {
                if (FlixConfiguration.sDebugEnabled) {
                    FlixUsageWarnings.PlatformWarnings.reflectionAccessFailed();
                }
            } catch (IllegalAccessException e) {
                if (FlixConfiguration.sDebugEnabled) {
                    FlixUsageWarnings.PlatformWarnings.reflectionAccessFailed();
                }
            } catch (InvocationTargetException e) {
                if (FlixConfiguration.sDebugEnabled) {
                    FlixUsageWarnings.PlatformWarnings.reflectionAccessFailed();
                }
            }
        }
    }

    public void removeComponent(ViewWrapper component) {
        synchronized (mViewWrapperMap) {
            mViewWrapperMap.remove(component.getView());
        }
    }

    /**
     * Adds the container rather than the View, because the View is the container's only child once
     * the wrapper has connected to it.
     */
    public void addViewToHierarchy(ViewWrapper component) {
        mRootView.addView(component.getContainer());
    }

    public void removeFromViewHierarchy(ViewWrapper component) {
        mRootView.removeView(component.getContainer());
    }

    /**
     * Uses RootView.setFocus, which defaults the direction to View.FOCUS_DOWN.
     */
    public boolean focus(ViewWrapper component) {
        return mRootView.setFocus(component.getView());
    }

    public boolean focus(ViewWrapper component, int direction) {
        return mRootView.setFocus(component.getView(), direction);
    }

    /**
     * A null view selects the defocus branch of RootView.setFocus, which always reports success.
     */
    public void defocus(int direction) {
        mRootView.setFocus(null, direction);
    }

    /**
     * Notifies the RootView that focus has been lost.
     */
    public void clearFocus() {
        mRootView.focusLost();
    }

    /**
     * Asks the RootView to return focus.
     */
    public void returnFocus() {
        mRootView.returnFocus();
    }

    public void setFocusListener(ViewWrapperFocusListener focusListener) {
        mFocusListener = focusListener;
    }

    /**
     * Maps any View to its wrapper. For example, for an EditText inside a LinearLayout that is the
     * wrapped View, findWrappedView climbs to the LinearLayout before the lookup. Views outside
     * every container yield null.
     */
    public ViewWrapper findViewWrapper(View view) {
        synchronized (mViewWrapperMap) {
            view = mRootView.findWrappedView(view);
            return mViewWrapperMap.get(view);
        }
    }

    protected void notifyViewWrapperFocusEvent(int id, View affectedView, int direction) {
        // Nothing is reported for a null View, such as a defocus when no View held focus.
        if (affectedView != null) {
            ViewWrapper component = findViewWrapper(affectedView);

            if (component != null) {
                component.onViewWrapperFocusEvent(id, component, affectedView, direction);
            }

            // The listener is still called when no wrapper was found, with component set to null.
            if (mFocusListener != null) {
                mFocusListener.onViewWrapperFocusEvent(this, id,
                        component, affectedView, direction);
            }
        }
    }

    /**
     * This class is the root of the View hierarchy which all ViewWrapper containers
     * are attached to.
     */
    public class RootView extends ViewGroup {

        /**
         * Constructs a new RootView.
         *
         * @param context the Context the view is running in, through which it can
         *        access the current theme, resources, etc.
         */
        public RootView(Context context) {
            super(context);

            init();
        }

        private void init() {
            setWillNotDraw(true);
            setWillNotCacheDrawing(true);
        }

        protected boolean setFocus(View view) {
            return setFocus(view, View.FOCUS_DOWN);
        }

        protected boolean setFocus(View view, int direction) {
            boolean success = false;

            // Descendant focusability is set before requestFocus so that children of this RootView
            // may accept focus.
            if (view != null) {
                // Let descendants take focus
                setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

                success = view.requestFocus(direction);
                if (success) {
                    // findFocus is used rather than view, because requestFocus may hand focus to a
                    // descendant of the requested View.
                    View focused = findFocus();
                    notifyViewWrapperFocusEvent(EVENT_FOCUSED, focused, direction);
                }
            } else {
                // Captured before clearing, so the event names the View that had focus rather than
                // null.
                View previouslyFocused = findFocus();
                clearAndBlockFocus();

                notifyViewWrapperFocusEvent(EVENT_DEFOCUSED, previouslyFocused, direction);
                success = true;
            }

            return success;
        }

        protected void focusLost() {
        }

        protected void returnFocus() {
        }

        private void clearAndBlockFocus() {
        }

        private void blockFocus() {
        }

        /**
         * Climbs the parent chain until the parent is a ViewWrapperContainer and returns the View
         * just below it. A View whose parent is already a container is returned unchanged, and a
         * chain that ends without a container gives null.
         */
        protected View findWrappedView(View view) {
            if (view != null) {
                ViewParent parent = view.getParent();
                while (!(parent instanceof ViewWrapper.ViewWrapperContainer)) {
                    if (parent != null && parent instanceof View) {
                        view = (View) parent;
                        parent = view.getParent();
                    } else {
                        view = null;
                        break;
                    }
                }
            }
            return view;
        }

        @Override
        public boolean isLayoutRequested() {
            // Always reports that no layout is pending on RootView itself.
            return false;
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            return false;
        }

        @Override
        public boolean dispatchGenericMotionEvent(MotionEvent event) {
            return false;
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
        }

        @Override
        public void draw(Canvas canvas) {
        }

        /**
         * Only wrappers whose View has a pending layout are re-measured. Each re-measure uses its
         * container's current measured size with EXACTLY specs, before RootView sizes itself
         * through the default ViewGroup measure.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            synchronized (mViewWrapperMap) {
                for (Map.Entry<View, ViewWrapper> entry : mViewWrapperMap.entrySet()) {
                    if (entry.getKey().isLayoutRequested()) {
                        entry.getValue().handleOnMeasure();
                    }
                }
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Each qualifying container is laid out at 0, 0 with its measured size; RootView's own
            // bounds l, t, r and b are not passed on.
            synchronized (mViewWrapperMap) {
                for (Map.Entry<View, ViewWrapper> entry : mViewWrapperMap.entrySet()) {
                    if (entry.getKey().isLayoutRequested()) {
                        entry.getValue().handleOnLayout();
                    }
                }
            }
        }
    }

    /**
     * Receives the root, one of the EVENT_ ids, the wrapper (null when none was found), the
     * affected View and the focus direction.
     */
    public interface ViewWrapperFocusListener {
        void onViewWrapperFocusEvent(ViewWrappersRoot root,
                int id, ViewWrapper component, View affectedView, int direction);
    }

}
