/*
 * Forwards Android lifecycle callbacks for one activity, plus application configuration and
 * memory-trim callbacks, to the components of a tree rooted at a given component. Each lifecycle
 * callback stores a state number and dispatches it down the tree through ComponentTreeDispatcher,
 * where ActivityLifeCycleCall turns the number into the matching listener method. Configuration
 * and trim events go through ActivityEventCall instead. A component added to the tree later is
 * replayed the lifecycle states from zero up to the current one, so it catches up. Nothing arrives
 * until register hooks the dispatcher into the Application, and unregister removes both hooks.
 */
package com.velnenor.flix.components.util;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.ComponentListeners;

/**
 * Dispatches Activity Lifecycle and Configuration changes down a component tree.
 * @see ActivityLifeCycleListener
 */
public class ActivityEventDispatcher implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    /**
     * These are command numbers passed as the first dispatch parameter. Values 0 to 6 are also
     * replayed in numeric order by catchUpToLifeCycleState, so their order must follow the real
     * lifecycle order.
     */
    protected static final int UNINITIALIZED = 0;
    protected static final int ON_ACTIVITY_CREATED = 1;
    protected static final int ON_ACTIVITY_STARTED = 2;
    protected static final int ON_ACTIVITY_RESUMED = 3;
    protected static final int ON_ACTIVITY_PAUSED = 4;
    protected static final int ON_ACTIVITY_STOPPED = 5;
    protected static final int ON_ACTIVITY_DESTROYED = 6;
    protected static final int ON_ACTIVITY_SAVE_INSTANCE_STATE = 7;
    protected static final int ON_CONFIGURATION_CHANGED = 10;
    protected static final int ON_TRIM_MEMORY = 11;

    protected final Component mComponent;
    protected final Activity mActivity;
    protected final ActivityLifeCycleCall mCall = new ActivityLifeCycleCall();
    private final ActivityEventCall mEventCall = new ActivityEventCall();
    /**
     * This is changed only through gotoLifeCycleState, so save-instance-state and configuration or
     * trim events never alter it.
     */
    protected int mLifeCycleState;
    protected boolean mAutoUnregister;

    /**
     * @param component root component of the tree you want to receive life cycle events.
     */
    public ActivityEventDispatcher(Component component, Activity activity) {
        mComponent = component;
        mActivity = activity;
        mLifeCycleState = UNINITIALIZED;
        mComponent.getListeners().addListener(new ComponentListeners.HierarchyChangeListener.Recursive() {
            public void onComponentAdded(Component component, Component addedTo) {
                if (component instanceof ActivityLifeCycleListener) {
                    // Only the added component itself is called, not its children. For example, if
                    // the activity is resumed (state 3), the component gets states 0 to 3:
                    // UNINITIALIZED is ignored, then created, started and resumed arrive in the
                    // order earlier components saw.
                    catchUpToLifeCycleState(component);
                }
            }

            public void onComponentRemoved(Component component, Component removedFrom) {
            }
        });
    }

    /**
     * If autoUnregister is set, unregisters automatically when the activity is destroyed.
     */
    public void register(boolean autoUnregister) {
        mAutoUnregister = autoUnregister;
        // Application-level registration delivers callbacks for every activity in the process,
        // which is why each lifecycle method compares the activity with mActivity.
        mActivity.getApplication().registerActivityLifecycleCallbacks(this);
        mActivity.getApplication().registerComponentCallbacks(this);
    }

    /**
     * Called automatically when the activity is destroyed if registered with auto unregister.
     */
    public void unregister() {
        mActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
        mActivity.getApplication().unregisterComponentCallbacks(this);
    }

    /**
     * The state is stored before dispatching, so a component added from inside a listener callback
     * catches up to the new state.
     */
    private void gotoLifeCycleState(int newLifeCycleState) {
        mLifeCycleState = newLifeCycleState;
        ComponentTreeDispatcher.dispatch(mComponent, mCall, mLifeCycleState);
    }

    private void catchUpToLifeCycleState(Component component) {
        // The loop starts at UNINITIALIZED, which ActivityLifeCycleCall ignores. While the state
        // is still UNINITIALIZED, a new component therefore receives no lifecycle calls.
        for (int lifeCycleState = 0; lifeCycleState <= mLifeCycleState; lifeCycleState++) {
            ComponentTreeDispatcher.call(component, mCall, lifeCycleState);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity == mActivity) {
            gotoLifeCycleState(ON_ACTIVITY_CREATED);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void onActivityStarted(Activity activity) {
        if (activity == mActivity) {
            gotoLifeCycleState(ON_ACTIVITY_STARTED);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void onActivityResumed(Activity activity) {
        if (activity == mActivity) {
            gotoLifeCycleState(ON_ACTIVITY_RESUMED);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void onActivityPaused(Activity activity) {
        if (activity == mActivity) {
            gotoLifeCycleState(ON_ACTIVITY_PAUSED);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void onActivityStopped(Activity activity) {
        if (activity == mActivity) {
            gotoLifeCycleState(ON_ACTIVITY_STOPPED);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void onActivityDestroyed(Activity activity) {
        if (activity == mActivity) {
            gotoLifeCycleState(ON_ACTIVITY_DESTROYED);
            // Unregistering happens after the destroyed dispatch, so components still receive
            // onActivityDestroyed first.
            if (mAutoUnregister) {
                unregister();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (activity == mActivity) {
            // This is dispatched without changing mLifeCycleState, so components added later are
            // never replayed it. outState reaches the listener as params[1].
            ComponentTreeDispatcher.dispatch(mComponent, mCall, ON_ACTIVITY_SAVE_INSTANCE_STATE,
                    outState);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void onConfigurationChanged(Configuration newConfig) {
        // Change in configurations from a specific activity or application is distributed
        // to all components. Only change from our own activity is important to us.
        if (mActivity != null && newConfig == mActivity.getResources().getConfiguration()) {
            ComponentTreeDispatcher.dispatch(mComponent, mEventCall, ON_CONFIGURATION_CHANGED, newConfig);
        }
    }

    /**
     * Low-memory callbacks are dropped, and only onTrimMemory reaches components.
     */
    public void onLowMemory() {
    }

    public void onTrimMemory(int level) {
        // Unlike the lifecycle and configuration paths, there is no activity check here, and every
        // trim level is dispatched. The level is boxed to an Integer and unboxed in
        // ActivityEventCall.
        ComponentTreeDispatcher.dispatch(mComponent, mEventCall, ON_TRIM_MEMORY, level);
    }

    protected static class ActivityEventCall implements ComponentTreeDispatcher.Call {

        public void execute(Component component, Object... params) {
            if (component instanceof ActivityEventListener) {
                // params[0] is always the boxed command number supplied by the dispatching method,
                // and params[1] carries the event's argument.
                int command = (Integer) params[0];
                switch (command) {
                case ON_CONFIGURATION_CHANGED:
                    ((ActivityEventListener) component)
                            .onConfigurationChanged((Configuration) params[1]);
                    break;
                case ON_TRIM_MEMORY:
                    ((ActivityEventListener) component).onTrimMemory((Integer) params[1]);
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * Maps each command number to one ActivityLifeCycleListener method. Components that don't
     * implement the interface are skipped, and so are numbers with no case, such as UNINITIALIZED.
     */
    protected static class ActivityLifeCycleCall implements ComponentTreeDispatcher.Call {

        public void execute(Component component, Object... params) {
            if (component instanceof ActivityLifeCycleListener) {
                int command = (Integer) params[0];
                switch (command) {
                case ON_ACTIVITY_CREATED:
                    ((ActivityLifeCycleListener) component).onActivityCreated();
                    break;
                case ON_ACTIVITY_STARTED:
                    ((ActivityLifeCycleListener) component).onActivityStarted();
                    break;
                case ON_ACTIVITY_RESUMED:
                    ((ActivityLifeCycleListener) component).onActivityResumed();
                    break;
                case ON_ACTIVITY_PAUSED:
                    ((ActivityLifeCycleListener) component).onActivityPaused();
                    break;
                case ON_ACTIVITY_STOPPED:
                    ((ActivityLifeCycleListener) component).onActivityStopped();
                    break;
                case ON_ACTIVITY_DESTROYED:
                    ((ActivityLifeCycleListener) component).onActivityDestroyed();
                    break;
                case ON_ACTIVITY_SAVE_INSTANCE_STATE:
                    ((ActivityLifeCycleListener) component)
                            .onActivitySaveInstanceState((Bundle) params[1]);
                    break;
                default:
                    break;
                }
            }
        }
    }
}
