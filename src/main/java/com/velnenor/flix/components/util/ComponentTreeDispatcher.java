package com.velnenor.flix.components.util;

import com.velnenor.flix.components.Component;

/**
 * A component tree dispatcher dispatches calls and (custom) events down the component
 * tree to every component inside of it.
 */
public class ComponentTreeDispatcher {

    /**
     * Only static helpers; not meant to be instantiated.
     */
    private ComponentTreeDispatcher() {
    }

    /**
     * An implementation of this call will be executed for all components in the component
     * tree you ask to dispatch it.
     */
    public interface Call {

        /**
         * Called for a specific component the component tree you're dispatching it into.
         * @param component Component to do your work on.
         * @param params Any optional params you pass to the component tree dispatcher along with
         *            this call in {@link ComponentTreeDispatcher#dispatch(Component, Call,
         *            Object...)}.
         */
        void execute(Component component, Object... params);
    }

    /**
     * This dispatch gives you a handle to iterate over all components and do and exact, tailored
     * action on each of them, without having to write and maintain the logic for iterating the
     * component tree.
     * @param root The root component where you want the call dispatched.
     * @param call Your implemented call.
     * @param optionalParams Optional parameters you want are pushed into your implemented call
     *            along with every component.
     */
    public static void dispatch(Component root, Call call, Object... optionalParams) {
        // Pre-order traversal: the parent runs before its children, and children run in index
        // order. The recursion depth equals the tree depth.
        call.execute(root, optionalParams);
        // The count is read once after the call on this node. The loop assumes the children are
        // not removed while their subtrees are visited.
        int nbrChildren = root.getNbrChildren();
        for (int i = 0; i < nbrChildren; i++) {
            dispatch(root.getChild(i), call, optionalParams);
        }
    }

    /**
     * Call this ONLY when you know what you are doing and actually only want it to execute for the
     * specified component. This method itself is very simple, but this method is provided to make
     * direct telescoping of specified components cleaner and it better describes your intent. The
     * call is executed for the specified component only, not for its children.
     * @param component Directly call the implemented interface for this component.
     * @param call Your implemented interface for it.
     * @param optionalParams Any optional params you pass to your call execution.
     */
    public static void call(Component component, Call call, Object... optionalParams) {
        // No recursion: children are not visited.
        call.execute(component, optionalParams);
    }

    /**
     * A component that implements this interface will receive events if dispatched from an upstream
     * component.
     */
    public interface Listener {

        /**
         * Event dispatch implementation.
         * @param eventType The event type that was dispatched.
         * @param optionalEventParams Any optional params sent along with the event.
         */
        void onEvent(Object eventType, Object... optionalEventParams);
    }

    /**
     * Dispatches an event.
     * @param root Component you want your event to be dispatched from.
     * @param eventType Event type you create and define and then check for yourself in your
     *            implementation in e.g. {@link Listener#onEvent(Object, Object...)}.
     * @param params Any optional params you want to send with the event. Your typical use proly
     *            only uses the eventType, but some use cases may need this so that a listener may
     *            do different things based on event parameters. Use of this is sparse because it
     *            usually is trivial to reference some scope in your implementation of the listener.
     *            Using this param also requires you to reference and create a specific signature
     *            and for each param in your event. Use with caution, if you bother at all.
     */
    public static void dispatchEvent(Component root, Object eventType, Object... params) {
        // Components that are not Listener are skipped, but their children are still visited.
        if (root instanceof Listener) {
            ((Listener) root).onEvent(eventType, params);
        }
        int nbrChildren = root.getNbrChildren();
        for (int i = 0; i < nbrChildren; i++) {
            dispatchEvent(root.getChild(i), eventType, params);
        }
    }

    /**
     * If you know what you are doing you may directly call for a listener to execute the event for
     * it, without having to dispatch it (that is just plain overkill in that case). See
     * {@link #dispatchEvent(Component, Object, Object...)} for details.
     * @param component Directly call the event listener for this component.
     * @param eventType See {@link #dispatchEvent(Component, Object, Object...)}.
     * @param params See {@link #dispatchEvent(Component, Object, Object...)}.
     */
    public static void callEvent(Component component, Object eventType, Object... params) {
        // Only this component; its children receive nothing.
        if (component instanceof Listener) {
            ((Listener) component).onEvent(eventType, params);
        }
    }
}
