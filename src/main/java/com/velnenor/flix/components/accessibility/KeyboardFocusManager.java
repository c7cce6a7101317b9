package com.velnenor.flix.components.accessibility;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.ComponentListeners;
import com.velnenor.flix.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Manages focus using keyboard or directional pad. Can be used for selection in (digital) TV
 * scenarios where there is no touch screen. The components into which focus is moved must implement
 * the {@link Focusable} or {@link FocusDelegate} interface or have a {@link FocusHandler} attached.
 */
public class KeyboardFocusManager {

    /**
     * Bitmask constant indicating that neither the {@link #EVENT_COMPONENT_DEFOCUSED},
     * {@link #EVENT_COMPONENT_FOCUSED}, {@link #EVENT_COMPONENT_SELECTED} or
     * {@link #EVENT_COMPONENT_ACTIVATED} events must be handled.
     */
    public static final int NONE = 0x00;

    /**
     * Bitmask constant indicating that the component currently having focus looses it and can perform
     * some processing before doing so.
     */
    public static final int EVENT_COMPONENT_DEFOCUSED = 0x01;

    /**
     * Bitmask constant indicating that the component that is about to get focus can perform
     * some processing before doing so.
     */
    public static final int EVENT_COMPONENT_FOCUSED = 0x02;

    /**
     * Bitmask constant indicating that the component that is about to be selected can perform some
     * processing before doing so.
     * <p>Note: Components that implement {@link Focusable} may or may not make use of selection.
     */
    public static final int EVENT_COMPONENT_SELECTED = 0x04;

    /**
     * Bitmask constant indicating that the component that is about to be activated (meaning that
     * the user pressed enter or pressed enter again while the component had selection) can perform
     * some processing before doing so.
     * <p>Note: Components that implement {@link Focusable} may or may not make use of activation.
     */
    public static final int EVENT_COMPONENT_ACTIVATED = 0x08;

    /**
     * Constant value representing the left direction (i.e. when moving focus leftwards, for example
     * by pressing the left directional pad button).
     * It can be used for {@link #getNext(int)} or {@link #findNext(int, float, float)} and reflects
     * the value of {@link View#FOCUS_LEFT}.
     */
    public static final int LEFT    = 17;

    /**
     * Constant value representing the up direction (i.e. when moving focus upwards, for example
     * by pressing the upper directional pad button).
     * It can be used for {@link #getNext(int)} or {@link #findNext(int, float, float)} and reflects
     * the value of {@link View#FOCUS_UP}.
     */
    public static final int UP      = 33;

    /**
     * Constant value representing the right direction (i.e. when moving focus rightwards, for example
     * by pressing the right directional pad button).
     * It can be used for {@link #getNext(int)} or {@link #findNext(int, float, float)} and reflects
     * the value of {@link View#FOCUS_RIGHT}.
     */
    public static final int RIGHT   = 66;

    /**
     * Constant value representing the down direction (i.e. when moving focus downwards, for example
     * by pressing the lower directional pad button).
     * It can be used for {@link #getNext(int)} or {@link #findNext(int, float, float)} and reflects
     * the value of {@link View#FOCUS_DOWN}.
     */
    public static final int DOWN    = 130;

    /**
     * If this property is set on a {@link com.velnenor.flix.components.Component}
     * it is excluded when scanning for focusable components even if it implements {@link Focusable}.
     */
    public static final String PROPERTY_NOT_FOCUSABLE = "KeyboardFocusManager.NotFocusable";

    /**
     * Interface for listening to keyboard focus events.
     * Typically this listener can be used to set up the specific look of the component that has
     * focus, something like highlighting.
     */
    public interface Focusable {
        /**
         * Called when a specific focus event is triggered meaning that the component which has
         * the focus changes or selection is about to happen. It is possible to return
         * <code>false</code> from this method to indicate that the event shall also be
         * processed by the default handler of the {@link KeyboardFocusManager}.
         * @param km The focus manager that generated this event.
         * @param event The type of focus event.
         * @param target The target of the focus event.
         * @param direction Direction that focus was moved (left, right, up, down) or 0 if this is
         *                  not applicable.
         * @return <code>true</code> to skip the default handler, <code>false</code> otherwise
         */
        public boolean onKeyboardFocusEvent(KeyboardFocusManager km, int event, Component target, int direction);
    }

    /**
     * Interface to use when the {@link KeyboardFocusManager.Focusable} implemented by a component
     * should be ignored and the component should instead decide on focus movement internally.
     */
    public interface FocusDelegate {
        /**
         * Called when focus shall be moved to this component.
         * @param km The focus manager that is moving the focus.
         * @param direction Direction that focus was moved (left, right, up, down).
         * @return <code>true</code> if the focus was handled
         */
        public boolean onDelegateKeyboardFocus(KeyboardFocusManager km, int direction);
    }

    /**
     * Lightweight way of implementing the keyboard focus listener interface.
     * Typically this listener can be used to set up the specific look of the component that has
     * focus, something like highlighting.
     */
    public interface FocusHandler {
        /**
         * Called when a specific focus event is triggered meaning that the component which has
         * the focus changes or selection is about to happen.
         * @param km The focus manager that generated this event.
         * @param event The type of focus event.
         * @param target The target of the focus event.
         * @param direction Direction that focus was moved (left, right, up, down) or 0 if this is
         *                  not applicable.
         */
        public void onKeyboardFocusEvent(KeyboardFocusManager km, int event, Component target, int direction);
    }

    /** Default value for allowed directional angle, 120 degrees */
    protected static final float DEFAULT_ALLOWED_ANGLE = 120;

    /** Default value for directional angle penalty */
    protected static final float DEFAULT_ANGLE_PENALTY = 0.5f;

    /** Epsilon for distance comparison */
    protected static final float EPSILON = 1.0f;

    /** Default focus handler */
    protected FocusHandler mDefaultFocusEventHandler;

    /** List of focus listeners */
    protected ArrayList<FocusHandler> mFocusListeners;

    /** List of hierarchy change listeners when auto scan */
    protected WeakHashMap<Component, ComponentListeners.HierarchyChangeListener> mAutoAddChangeListeners = new WeakHashMap<Component, ComponentListeners.HierarchyChangeListener>();

    /** Map of focusable components and corresponding next focusables */
    protected WeakHashMap<Component, FocusProperties> mFocusables = new WeakHashMap<Component, FocusProperties>();

    /** Component which has focus */
    protected WeakReference<Component> mFocused;

    /** Last component which had focus */
    protected WeakReference<Component> mLastFocused;

    /** Component which is selected, by keyboard command */
    protected WeakReference<Component> mSelected;

    /** First focusable component */
    protected WeakReference<Component> mFirst;

    /** Whether invisible components may receive focus */
    protected boolean mAllowInvisible;
    /** The actual angle penalty interpolation factor. */
    protected float mAnglePenalty;
    /** Allowed search angle in degrees. */
    protected float mAllowedAngle;

    /** Focus allowed state */
    private boolean mFocusAllowed;

    /** Horizontal and vertical alignment */
    protected int mHorizAlign, mVertAlign;

    /**
     * Creates a new KeyboardFocusManager.
     * Focus is allowed by default.
     * Try the method {@link #setAllowFocus(boolean)} to change this.
     */
    public KeyboardFocusManager() {
        setAllowFocus(true);
        setAllowedAngle(DEFAULT_ALLOWED_ANGLE);
        setAnglePenalty(DEFAULT_ANGLE_PENALTY);
        setDefaultFocusHandler(new FocusHandler() {
            public void onKeyboardFocusEvent(KeyboardFocusManager km,
                    int event, Component target, int direction) {
                // The outer instance is used rather than km, so the default handler always acts on
                // this manager.
                KeyboardFocusManager.this.handleEventDefault(event, target, direction);
            }
        });
    }

    /**
     * Sets the default event handler. It applies to all registered components without own handlers
     * and is invoked when {@link Focusable#onKeyboardFocusEvent} does not handle the event for
     * {@link Focusable} components.
     * @param listener The default listener.
     */
    public void setDefaultFocusHandler(FocusHandler listener) {
        mDefaultFocusEventHandler = listener;
    }

    /**
     * Adds a focus listener that is notified of all focus events.
     * @param listener The listener to add.
     */
    public void addFocusListener(FocusHandler listener) {
        if (mFocusListeners == null) {
            mFocusListeners = new ArrayList<KeyboardFocusManager.FocusHandler>();
        }
        mFocusListeners.add(listener);
    }

    /**
     * Removes the given event listener.
     * Note: Does not affect the default listener.
     * @param listener The listener to remove.
     */
    public void removeFocusListener(FocusHandler listener) {
        if (mFocusListeners != null) {
            mFocusListeners.remove(listener);
        }
    }

    /**
     * Adds a component as focusable. The component must be a {@link Focusable}
     * component.
     * @param component Component to add
     * @see #addFocusables(Component)
     */
    public void add(Component component) {
        // The map value holds the explicit next focusables that setNext sets. Adding the same
        // component again clears them.
        mFocusables.put(component, new FocusProperties());
    }

    /**
     * Adds focusable components from component tree rooted at given component.
     * @param component Root component
     */
    public void addFocusables(Component component) {
        // Add component itself
        if (component instanceof Focusable && !component.hasProperty(PROPERTY_NOT_FOCUSABLE)) {
            add(component);
        }
        // Add focusable children
        int nbrChildren = component.getNbrChildren();
        for (int i = 0; i < nbrChildren; i++) {
            addFocusables(component.getChild(i));
        }
    }

    /**
     * Removes focusable components from component tree rooted at given component.
     * @param component Root component
     * @see #addFocusables(Component)
     */
    public void removeFocusables(Component component) {
        // The exclusion property is not checked here, which does no harm because removing an
        // absent key does nothing.
        if (component instanceof Focusable) {
            remove(component);
        }
        int nbrChildren = component.getNbrChildren();
        for (int i = 0; i < nbrChildren; i++) {
            removeFocusables(component.getChild(i));
        }
    }

    /**
     * Enables auto adding of focusable components from hierarchy below given component.
     * @param component Root component
     * @see #disableAutoAddFocusables(Component)
     */
    public void enableAutoAddFocusables(Component component) {
        // Only later hierarchy changes are tracked. Components already under the root must be
        // added separately with addFocusables.
        ComponentListeners.HierarchyChangeListener listener = new ComponentListeners.HierarchyChangeListener() {
            public void onComponentRemoved(Component component, Component removedFrom) {
                removeFocusables(component);
            }

            public void onComponentAdded(Component component, Component addedTo) {
                addFocusables(component);
            }
        };
        component.getListeners().addListener(listener);
        // The listener is kept so disableAutoAddFocusables can unregister it. A WeakHashMap key
        // does not keep the root alive.
        mAutoAddChangeListeners.put(component, listener);
    }

    /**
     * Disables auto adding of components previously enabled by #enableAutoFocusables
     * @param component Root component
     * @see #enableAutoAddFocusables(Component)
     */
    public void disableAutoAddFocusables(Component component) {
        // If auto-adding was never enabled for this root, remove returns null and nothing is
        // unregistered.
        ComponentListeners.HierarchyChangeListener listener = mAutoAddChangeListeners.remove(component);
        if (listener != null) {
            component.getListeners().removeListener(listener);
        }
    }

    /**
     * Removes a component from the list of focusables.
     * @param component Component to remove
     */
    public void remove(Component component) {
        mFocusables.remove(component);
    }

    /**
     * Removes all components from the list of focusables.
     */
    public void clear() {
        mFocusables.clear();
    }

    /**
     * Cleans up and destroys this KeyboardFocusManager.
     */
    public void destroy() {
        clear();
        for (Map.Entry<Component, ComponentListeners.HierarchyChangeListener> autoAdd
                : mAutoAddChangeListeners.entrySet()) {
            autoAdd.getKey().getListeners().removeListener(autoAdd.getValue());
        }
        mAutoAddChangeListeners.clear();
        if (mFocusListeners != null) {
            mFocusListeners.clear();
        }
    }

    /**
     * Allow focus change.
     * This refers only to system originated focus manoeuvres, such as
     * pressing an arrow key on the control or other arrow key input.
     * @param allow True to allow change focus by arrow keys of focus
     */
    public void setAllowFocus(boolean allow) {
        mFocusAllowed = allow;
    }

    /**
     * Returns the value of allowed focus.
     * @return True if focus change by arrow keys is allowed.
     * @see #setAllowFocus(boolean)
     */
    public boolean isFocusAllowed() {
        return mFocusAllowed;
    }

    /**
     * Sets allowed angle between ideal next focus and actual next focus.
     * Default value is {@link #DEFAULT_ALLOWED_ANGLE} degrees. A higher value
     * allows searches for next focus in a wider range.
     * @param angle Angle in degrees
     */
    public void setAllowedAngle(float angle) {
        mAllowedAngle = angle;
    }

    /**
     * Allow the choice of invisible components as focusable components.
     * @param allowInvisible False to only allow visible components.
     */
    public void setAllowInvisible(boolean allowInvisible) {
        mAllowInvisible = allowInvisible;
    }

    /**
     * Sets the penalty for scanning diagonally. The factor 0 does not penalise off-angle alternatives,
     * and the factor 1 eliminates all off-angle elements.
     * @param penalty The penalty factor, from 0 to 1. The default is 0.5.
     */
    public void setAnglePenalty(float penalty) {
        // Clamping keeps the penalty in [0, 1], so the denominator below never goes negative.
        penalty = Utils.clamp(penalty, 0.f, 1.f);
        // The penalty is mapped to 1/(1 - p²) - 1. For example p = 0.5 gives 1/0.75 - 1 ≈ 0.333,
        // and p = 0 gives 0. At p = 1 the float division by zero yields infinity, so any off-axis
        // candidate gets an infinite distance and is never picked.
        float penaltyFactor = 1.f/(1.f - penalty*penalty) - 1.f;
        mAnglePenalty = penaltyFactor;
    }

    /**
     * Sets first focusable component.
     * @param component Component to focus first
     */
    public void setFirst(Component component) {
        mFirst = new WeakReference<Component>(component);
    }

    /**
     * Sets next focusable in given direction.
     * @param from Component in hierarchy
     * @param direction Direction of next focusable
     * @param component Next focusable
     */
    public void setNext(Component from, int direction, Component component) {
        // Only components already registered through add or addFocusables are affected. Unknown
        // components and unknown direction values are silently ignored.
        FocusProperties focusProperties = mFocusables.get(from);
        if (focusProperties != null) {
            switch (direction) {
                case UP:
                    focusProperties.mNextUp = new WeakReference<Component>(component);
                    break;
                case DOWN:
                    focusProperties.mNextDown = new WeakReference<Component>(component);
                    break;
                case LEFT:
                    focusProperties.mNextLeft = new WeakReference<Component>(component);
                    break;
                case RIGHT:
                    focusProperties.mNextRight = new WeakReference<Component>(component);
                    break;
            }
        }
    }

    /**
     * Sets directional alignment used to resolve equal distances to choice of next focus.
     * @param horizontal Either LEFT or RIGHT
     * @param vertical Either UP or DOWN
     */
    public void setAlignment(int horizontal, int vertical) {
        // Maps the directions to signs used by the tie-break score in findClosest. A lower score
        // wins, so 1 favours smaller (more left or upper) offsets and -1 favours larger ones. Any
        // value other than LEFT or UP counts as the opposite direction.
        mHorizAlign = horizontal == LEFT ? 1 : -1;
        mVertAlign = vertical == UP ? 1 : -1;
    }

    /**
     * Gives focus to first focusable component unless some other is already focused.
     * Does not trigger the focusing if no component can receive focus or this manager does not
     * allow moving focus automatically (i.e. if {@link #isFocusAllowed()} returns <code>false</code>).
     * @return <code>true</code> if a component has focus at completion of method
     */
    public boolean focusFirst() {
        boolean handled = getFocused() != null;
        // Focus is given only when no component holds it yet and focus changes are allowed.
        if (!handled && mFocusAllowed) {
            Component next = getFirst();
            if (next != null) {
                handled = focus(next);
            }
        }
        return handled;
    }

    /**
     * Gives focus to next focusable component in given direction.
     * @param direction Direction of focus change (LEFT, RIGHT, UP, DOWN)
     * @return True if next focusable was found.
     */
    public boolean focusNext(int direction) {
        boolean focused = false;
        if (mFocusAllowed || mFocused != null) {
            Component next = getNext(direction);
            if (next != null) {
                focused = focus(next, direction);
            }
        }
        return focused;
    }

    /**
     * Gives focus to specified component.
     * @param component Component to give focus
     * @return <code>true</code> if successful. This method can also return
     *         <code>true</code> if the given component is <code>null</code> and
     *         a previously focused component lost its focus.
     * @see #clearFocus()
     */
    public boolean focus(Component component) {
        boolean handled = false;
        if (mFocusAllowed || mFocused != null || component == null){
            handled = focus(component, 0);
        }
        return handled;
    }

    /**
     * Gives focus to specified component.
     * @param component Component to give focus
     * @param direction Direction of focus movement (LEFT, RIGHT, UP, DOWN)
     * @return <code>true</code> if successful. This method can also return
     *         <code>true</code> if the given component is <code>null</code> and
     *         a previously focused component lost its focus.
     * @see #clearFocus()
     */
    public boolean focus(Component component, int direction) {
        // This repeats the guard of focus(Component) because this overload is public and can be
        // called directly. Clearing focus with null is always permitted.
        if(!mFocusAllowed && mFocused == null && component != null){
            return false;
        }
        // A FocusDelegate is honoured only when the component is not also Focusable. In that case
        // the delegate decides, focus state here is untouched, and the delegate's result is
        // returned.
        if (component != null && !(component instanceof Focusable) && component instanceof FocusDelegate) {
            return ((FocusDelegate)component).onDelegateKeyboardFocus(this, direction);
        }
        Component current = getFocused();
        // Refocusing the current component is a no-op returning false: no events fire and
        // selection is kept.
        if (component != current) {
            if (current != null) {
                // The previous reference object is kept as last-focused, so it may already have
                // been cleared if the component was collected.
                mLastFocused = mFocused;
            }
            if (component != null) {
                // Focus state is updated before notifying, so listeners calling getFocused()
                // during DEFOCUSED or FOCUSED already see the new component.
                mFocused = new WeakReference<Component>(component);
            } else {
                mFocused = null;
            }
            // DEFOCUSED is always sent to the old component before FOCUSED is sent to the new one.
            if (current != null) {
                notifyEventListeners(EVENT_COMPONENT_DEFOCUSED, current, direction);
            }
            if (component != null) {
                notifyEventListeners(EVENT_COMPONENT_FOCUSED, component, direction);
            }
            // Clear selection here
            mSelected = null;
            return true;
        }
        return false;
    }

    /**
     * Clears focus. This is typically when losing focus.
     */
    public void clearFocus() {
        focus(null);
    }

    /**
     * Check if a component has focus.
     * @return True if a component has focus
     */
    public boolean hasFocus() {
        return mFocused != null;
    }

    /**
     * Gets focused component.
     * @return Focused component or null if no component is focused.
     */
    public Component getFocused() {
        return mFocused != null ? mFocused.get() : null;
    }

    /**
     * Gets the last focused component.
     * @return Last focused component or <code>null</code> if no component has previously had focus.
     * @see #setLastFocused(Component)
     */
    public Component getLastFocused() {
        return mLastFocused != null ? mLastFocused.get() : null;
    }

    /**
     * Sets the last focused component.
     * Note that this method can change the last focused component without the component being
     * focused through this KeyboardFocusManager.
     * @param component The last focused component.
     */
    public void setLastFocused(Component component) {
        mLastFocused = component != null ? new WeakReference<Component>(component) : null;
    }

    /**
     * Gets first focused component in focusable set. If a first focusable has been explicitly set
     * by {@link #setFirst(Component)}, this returns that component.
     * @return First focused component or null if no component is focusable
     * @see #findClosest(float, float)
     */
    public Component getFirst() {
        Component ret = null;
        if (mFirst != null) {
            ret = mFirst.get();
        }
        if (ret == null) {
            // Without an explicit first component, the nearest focusable to the world origin is
            // used, ignoring direction and angle.
            ret = findClosest(0, 0);
        }
        return ret;
    }

    /**
     * Gets next focusable component in given direction.
     * @param direction Direction to search next focusable component (LEFT, UP, RIGHT, DOWN).
     * @return Next focusable component or null if no component is focusable in given direction.
     */
    public Component getNext(int direction) {
        return getNext(direction, getFocused());
    }

    /**
     * Gets next focusable component relative given component and in given direction.
     * @param direction Direction to search next focusable component (LEFT, UP, RIGHT, DOWN).
     * @param component Relative component.
     * @return Next focusable component or null if no component is focusable in given direction
     *         relative given component.
     */
    public Component getNext(int direction, Component component) {
        Component ret;
        FocusProperties focusProperties = null;
        if (component != null) {
            focusProperties = mFocusables.get(component);
            if (focusProperties != null) {
                ret = null;
                switch (direction) {
                    case UP:
                        ret = focusProperties.mNextUp != null ? focusProperties.mNextUp.get() : null;
                        break;
                    case DOWN:
                        ret = focusProperties.mNextDown != null ? focusProperties.mNextDown.get() : null;
                        break;
                    case LEFT:
                        ret = focusProperties.mNextLeft != null ? focusProperties.mNextLeft.get() : null;
                        break;
                    case RIGHT:
                        ret = focusProperties.mNextRight != null ? focusProperties.mNextRight.get() : null;
                        break;
                }
                if (ret != null) {
                    return ret;
                }
            }
            // The explicit next component from setNext takes priority. Otherwise the geometric
            // search starts from the component's world position and excludes the component itself.
            ret = findClosest(direction, mAllowedAngle, component.getWorldX(), component.getWorldY(), component);
        } else {
            // With nothing focused, the search starts from the origin with no anchor, so the zero
            // minimum displacement applies.
            ret = findClosest(direction, mAllowedAngle, 0, 0, null);
        }
        return ret;
    }

    /**
     * Find a component which is focusable. The returned component
     * is a component implementing the {@link Focusable} interface.
     * @param directChild The child of the hierarchy.
     * @return A focusable component, or <code>null</code> if there is none.
     */
    public Component findFirstFocusable(Component directChild) {
        Component focusable;
        // Depth-first search: the component itself, then each child in index order. The first
        // Focusable found is returned. PROPERTY_NOT_FOCUSABLE is not checked here.
        if (!(directChild instanceof Focusable)) {
            focusable = null;
            int nbrChildren = directChild.getNbrChildren();
            for (int i=0; i<nbrChildren; i++) {
                focusable = findFirstFocusable(directChild.getChild(i));
                if (focusable != null) {
                    break;
                }
            }
        } else {
            focusable = directChild;
        }
        return focusable;
    }

    /**
     * Calculates next focusable from current focusable in given direction.
     * The direction is matched against coordinate system and less off axis
     * component is selected.
     * @param direction Direction to search next focusable component (LEFT, UP, RIGHT, DOWN).
     * @param worldX Starting X position
     * @param worldY Starting Y position
     * @return Next focusable component or null if no component is focusable in given direction.
     */
    public Component findNext(int direction, float worldX, float worldY) {
        return findClosest(direction, mAllowedAngle, worldX, worldY, null);
    }

    /**
     * Find first focusable component from given point.
     * @param worldX Starting X position
     * @param worldY Starting Y position
     * @return First focusable component or null if no component is focusable.
     * @see #getFirst()
     */
    public Component findClosest(float worldX, float worldY) {
        return findClosest(0, 0, worldX, worldY, null);
    }

    /**
     * Marks the current focused component as selected.
     * This can be used if the user has pressed enter on a component, for example, to let the
     * component (or an external listener) perform some action.
     */
    public void select() {
        Component component = getFocused();
        if(component != null) {
            // Selection requires focus. It is cleared by any focus change and by activate().
            mSelected = new WeakReference<Component>(component);
            notifyEventListeners(EVENT_COMPONENT_SELECTED, component, 0);
        }
    }

    /**
     * Gets the currently selected component.
     * @return The component that has selection, or null if there currently is no selection. Note
     *         that a component typically doesn't have selection just because it has focus.
     */
    public Component getSelected() {
        return mSelected != null ? mSelected.get() : null;
    }

    /**
     * Marks the current selected component as activated.
     * This can be used if the user has pressed enter on a component while there currently is
     * selection. Calling this method clears the selection state for the component.
     */
    public void activate() {
        Component component = getSelected();
        if (component != null) {
            // Selection is cleared before ACTIVATED is sent, so getSelected() returns null inside
            // listeners.
            mSelected = null;
            notifyEventListeners(EVENT_COMPONENT_ACTIVATED, component, 0);
        }
    }

    /**
     * Iterates over all focusable components to find the component closest to given point and
     * in given direction.
     * @param direction Direction of closest component if any (LEFT, RIGHT, UP, DOWN)
     * @param angle Allowed angle to deviate from direction
     * @param fromX Starting X position
     * @param fromY Starting Y position
     * @param anchorComponent Item to search from.
     * @return The found component, or null if no component was valid in the specified
     * direction and angle or allowed invisible
     */
    protected Component findClosest(int direction, float angle, float fromX,
            float fromY, Component anchorComponent) {

        Component found = null;
        float closest = Float.POSITIVE_INFINITY;
        double bestAlignment = 0.0;

        // Calculate max tan(deviation)
        angle *= 0.5f;
        // tan(90°) is unbounded, so the half-angle is kept just below 90. Negative angles are
        // raised to 0, which leaves only exactly on-axis candidates.
        if (angle >= 90) {
            angle = 90 - EPSILON*0.00001f;
        } else if (angle < 0) {
            angle = 0;
        }
        float maxDevTan = (float)Math.tan(Math.toRadians(angle));

        // Calculate minimum displacement
        float epsilon = anchorComponent != null ? 0.5f : 0.0f;

        // mFocusables is a WeakHashMap, so entries whose components were collected disappear
        // during iteration. The values (FocusProperties) are not used here.
        for (Map.Entry<Component, FocusProperties> focusable : mFocusables.entrySet()) {
            Component component = focusable.getKey();
            // The anchor itself is skipped so the search never returns the component it starts
            // from.
            if (component == null || component == anchorComponent
                    || (!mAllowInvisible && !component.isVisible())) {
                continue;
            }
            float dx = component.getWorldX() - fromX;
            float dy = component.getWorldY() - fromY;
            float distance = (float)Math.sqrt(dx * dx + dy * dy);
            float sx = Math.abs(dx);
            float sy = Math.abs(dy);

            // Direction 0 means a plain nearest-point search with no cone, no penalty and no
            // tie-break. It is used by findClosest(float, float) and therefore by getFirst().
            if (direction == 0) {
                // Find closest component, no directional focus
                distance = onChangeDistance(direction, anchorComponent, component, distance);
                if (distance < closest) {
                    closest = distance;
                    found = component;
                }
                continue;
            }

            // The sign of the offset must match the direction, because screen y grows downwards:
            // UP needs dy < 0 and LEFT needs dx < 0.
            if ((direction == LEFT && dx <= -epsilon) || (direction == RIGHT && dx >= epsilon)) {
                // Homing test: the candidate must lie inside the cone, i.e. off-axis/on-axis <
                // tan(half angle). For example, with the default 60°, dx = 100 passes for any |dy|
                // below about 173.
                if (sx * maxDevTan > sy) {
                    // Homing test passed, handle penalties
                    float penalty = sy/sx;
                    // On-axis candidates get no penalty, which also keeps an infinite factor
                    // from turning the distance into NaN.
                    if (penalty > 0) {
                        distance += distance * mAnglePenalty * penalty*penalty*penalty*penalty;
                    }
                } else {
                    continue;
                }
            } else if ((direction == UP && dy <= -epsilon) || (direction == DOWN && dy >= epsilon)) {
                // This is the same cone test as the horizontal branch, with the axes swapped.
                if (sy * maxDevTan > sx) {
                    // Homing test passed, handle penalties
                    float penalty = sx/sy;
                    if (penalty > 0) {
                        distance += distance * mAnglePenalty * penalty*penalty*penalty*penalty;
                    }
                } else {
                    continue;
                }
            } else {
                continue;
            }

            // The hook gets the already penalised distance, not the raw one, despite its parameter
            // name.
            distance = onChangeDistance(direction, anchorComponent, component, distance);

            // Candidates closer by more than EPSILON always win. A candidate within EPSILON of the
            // best replaces it only if its alignment score is strictly lower.
            boolean inside = distance < closest - EPSILON;
            boolean differenceWithinEpsilon = distance < closest + EPSILON;
            // Pick if closer, or if within epsilon and better aligned
            if (inside
                    || (differenceWithinEpsilon && mVertAlign * dy * 65536.0f
                                       + mHorizAlign * dx < bestAlignment)) {
                closest = distance;
                // Keep the score of the chosen candidate so later near-ties are compared against
                // it.
                bestAlignment = mVertAlign * dy * 65536.0f + mHorizAlign * dx;
                found = component;
            }
        }

        return found;
    }

    /**
     * Called to allow changing the distance to a references component.
     * @param direction Direction of closest component if any (LEFT, RIGHT, UP, DOWN)
     * @param reference The fixed reference component
     * @param target The target to measure distance to
     * @param normalDistance The distance between the two components in pixels, unmodified.
     * @return The adjusted value.
     */
    protected float onChangeDistance(int direction, Component reference, Component target, float normalDistance) {
        return normalDistance;
    }

    /**
     * The default handler for focus events.
     * @param event The event that occurred.
     * @param target The target of the event.
     * @param direction The direction of the focus move if relevant.
     */
    public void handleEvent(int event, Component target, int direction) {
        // The constructor installs a handler that forwards to handleEventDefault. Setting null
        // falls back to the same behaviour directly.
        if (mDefaultFocusEventHandler != null) {
            mDefaultFocusEventHandler.onKeyboardFocusEvent(this, event, target, direction);
        } else {
            handleEventDefault(event, target, direction);
        }
    }

    /**
     * The default handler for focus events.
     * @param event The event that occurred.
     * @param target The target of the event.
     * @param direction The direction of the focus move if relevant.
     */
    public void handleEventDefault(int event, Component target, int direction) {
        // Focused and activated share one highlight. Defocused resets the background to fully
        // transparent. Other event values are ignored.
        switch (event) {
        case EVENT_COMPONENT_FOCUSED:
        case EVENT_COMPONENT_ACTIVATED:
            target.setBackgroundColor(0x7f003fff);
            break;

        case EVENT_COMPONENT_SELECTED:
            target.setBackgroundColor(0xaf00afff);
            break;

        case EVENT_COMPONENT_DEFOCUSED:
            target.setBackgroundColor(0x00000000);
            break;

        default:
        }
    }

    /**
     * Notifies all focus event listeners and the default.
     * @param event The event that occurred.
     * @param component The component that received the event.
     * @param direction The direction of the focus move if any.
     */
    protected void notifyEventListeners(int event, Component component, int direction) {
        // A Focusable returning true suppresses only the default handler. The registered listeners
        // below are always notified.
        if (!(component instanceof Focusable) ||
            !((Focusable)component).onKeyboardFocusEvent(this, event, component, direction)) {
            // Let the default handler handle it
            handleEvent(event, component, direction);
        }

        // A copy is walked, so listeners added during notification are not called in this round,
        // and a listener may remove itself.
        final ArrayList<FocusHandler> listeners =
                mFocusListeners != null ? new ArrayList<>(mFocusListeners) : null;
        int nbrListeners = listeners != null ? listeners.size() : 0;
        for (int i=0; i<nbrListeners; i++) {
            listeners.get(i).onKeyboardFocusEvent(this, event, component, direction);
        }
    }

    /**
     * Small structure to hold focus properties (using explicitly set next focusables).
     */
    static class FocusProperties {
        /** Explicit next focusables. */
        WeakReference<Component> mNextUp, mNextDown, mNextLeft, mNextRight;
    }
}
