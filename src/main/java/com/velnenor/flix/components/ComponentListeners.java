package com.velnenor.flix.components;

import java.util.ArrayList;
import java.util.List;

/**
 * Common class for each component listener type and its sub listeners.
 */
public class ComponentListeners {

    public interface ChangeListener {
        /**
         * Notification callback for changes to the component's name.
         * @param component The component whose name has changed.
         * @param name The new component name.
         */
        void onNameChanged(Component component, String name);
        /**
         * Notification callback for changes to the component's ID.
         * @param component The component whose ID has changed.
         * @param id The new component ID.
         */
        void onIdChanged(Component component, int id);
        /**
         * Notification callback for when an object is set to a property of the component or an
         * anonymous position.
         * @param component The component that has the property that was set.
         * @param property The property that was set.
         * @param object The object that was set.
         */
        void onPropertySet(Component component, Object property, Object object);
        /**
         * Notification callback for when a property of the component or anonymous position is
         * removed.
         * @param component The component that had the property that was removed.
         * @param property The property that was removed.
         * @param object The object that was removed.
         */
        void onPropertyRemoved(Component component, Object property, Object object);
        /**
         * Notification callback for changes to the component order.
         * @param component The component whose order has changed.
         * @param order The new component order.
         */
        void onOrderChanged(Component component, float order);
        /**
         * Notification callback for changes to the component alpha.
         * @param component The component whose alpha has changed.
         * @param alpha The new component alpha.
         */
        void onAlphaChanged(Component component, float alpha);
        /**
         * Notification callback for component size changes.
         * @param component The component whose size has changed.
         * @param width The new internal component width.
         * @param height The new internal component height.
         */
        void onSizeChanged(Component component, float width, float height);

        /**
         * Class that can be extended and passed as listener to a component when only one or a few
         * notifications are needed. Similar to an interface, but with the implementation of all the
         * methods in the interface. All methods are left empty in this implementation and should be
         * overridden by the implementation that requires the notification. If many or all
         * notifications are needed, it may be easier to implement the interface.
         */
        public static abstract class Adapter implements ChangeListener {
            public void onPropertySet(Component component, Object property, Object object) { }
            public void onPropertyRemoved(Component component, Object property, Object object) { }
            public void onNameChanged(Component component, String name) { }
            public void onIdChanged(Component component, int id) { }
            public void onOrderChanged(Component component, float order) { }
            public void onAlphaChanged(Component component, float alpha) { }
            public void onSizeChanged(Component component, float width, float height) { }
        }
    }

    public interface HierarchyChangeListener {
        /**
         * Notification callback for when a component is added to another component.
         * @param component The component that was added to another component.
         * @param addedTo The component that the first component was added to. This
         * is null for recursive listeners.
         */
        void onComponentAdded(Component component, Component addedTo);
        /**
         * Notification callback for when a component is removed from another component.
         * @param component The component that was removed from another component.
         * @param removedFrom The component that the first component was removed from. This
         * is null for recursive listeners.
         */
        void onComponentRemoved(Component component, Component removedFrom);

        /**
         * Hierarchy change listeners implementing this interface will receive notifications for
         * each component in the hierarchy of a component added to or removed from a parent, in
         * top-down order, with null as the parent.
         */
        interface Recursive extends HierarchyChangeListener { }
    }

    public interface VisibilityChangeListener {
        /**
         * Notification callback for changes to the component's visibility.
         * @param component The component whose visibility has changed.
         * @param isVisible The new visibility. True means visible, False means not visible.
         */
        void onVisibilityChanged(Component component, boolean isVisible);
        /**
         * Notification callback for changes to the component's culling.
         * @param component The component whose culling has changed.
         * @param isCulled The new culling. True means culled, False means not culled.
         */
        void onCullingChanged(Component component, boolean isCulled);
    }

    public interface BoundsChangeListener {
        /**
         * Notification callback for changes to the component's size.
         * @param component The component whose size has changed.
         * @param width The new width of the component.
         * @param height The new height of the component.
         */
        void onSizeChanged(Component component, float width, float height);
    }

    /**
     * Duplicates are allowed, and a listener added twice is notified twice per change.
     */
    protected final List<ChangeListener> mChangeListeners = new ArrayList<>();
    protected final List<HierarchyChangeListener> mHierarchyChangeListeners =
            new ArrayList<>();
    protected final List<VisibilityChangeListener> mVisibilityChangeListeners =
            new ArrayList<>();
    protected final List<BoundsChangeListener> mBoundsChangeListeners =
            new ArrayList<>();

    /**
     * Each count mirrors the size of its list and bounds the notify loops, so a listener added
     * from inside a callback is not reached in the same pass. The counts change on every add and
     * remove call that changes its list, so they stay in step with the lists.
     */
    protected int mNbrChangeListeners;
    protected int mNbrHierarchyChangeListeners;
    protected int mNbrVisibilityChangeListeners;
    protected int mNbrBoundsChangeListeners;

    /**
     * Created lazily on first recursive notification. While non-empty, the queue marks a recursive
     * notification that is already being delivered for this instance.
     */
    protected List<Component> mAddedRecursiveQueue;
    protected List<Component> mRemovedRecursiveQueue;

    /**
     * The recursive listener whose queue is being delivered.
     */
    protected HierarchyChangeListener.Recursive mAddedRecursiveListener;
    protected HierarchyChangeListener.Recursive mRemovedRecursiveListener;

    /**
     * Adds a listener for changes to the component.
     * @param listener The listener that will receive notifications.
     */
    public void addListener(ChangeListener listener) {
        // The list and the count must be updated together, since the notify loops index the list
        // by the count and never by its size.
        mChangeListeners.add(listener);
        mNbrChangeListeners++;
    }

    /**
     * Removes a listener for previously added changes to the component.
     * @param listener The listener to be removed.
     */
    public void removeListener(ChangeListener listener) {
        // The count drops only when the listener was in the list, so it stays equal to the list
        // size.
        if (mChangeListeners.remove(listener)) {
            mNbrChangeListeners--;
        }
    }

    /**
     * Adds a listener for when the component is added to or removed from another component.
     * @param listener The listener that will receive notifications.
     */
    public void addListener(HierarchyChangeListener listener) {
        mHierarchyChangeListeners.add(listener);
        mNbrHierarchyChangeListeners++;
    }

    /**
     * Removes a listener for previously added changes to the component.
     * @param listener The listener to be removed.
     */
    public void removeListener(HierarchyChangeListener listener) {
        if (mHierarchyChangeListeners.remove(listener)) {
            mNbrHierarchyChangeListeners--;
        }
    }

    /**
     * Adds a listener for visibility changes for the component.
     * @param listener The listener that will receive notifications.
     */
    public void addListener(VisibilityChangeListener listener) {
        mVisibilityChangeListeners.add(listener);
        mNbrVisibilityChangeListeners++;
    }

    /**
     * Removes a listener for previously added visibility changes for the component.
     * @param listener The listener to be removed.
     */
    public void removeListener(VisibilityChangeListener listener) {
        if (mVisibilityChangeListeners.remove(listener)) {
            mNbrVisibilityChangeListeners--;
        }
    }

    /**
     * Adds a listener for bounds changes for the component.
     * @param listener The listener that will receive notifications.
     */
    public void addListener(BoundsChangeListener listener) {
        mBoundsChangeListeners.add(listener);
        mNbrBoundsChangeListeners++;
    }

    /**
     * Removes a listener for previously added bounds changes for the component.
     * @param listener The listener to be removed.
     */
    public void removeListener(BoundsChangeListener listener) {
        if (mBoundsChangeListeners.remove(listener)) {
            mNbrBoundsChangeListeners--;
        }
    }


    // Functions managing the listeners

    /**
     * Update all ChangeListeners that the component's name has changed.
     * @param component The component whose name has changed.
     * @param name The component's new name.
     */
    void notifyNameChanged(Component component, String name) {
        for (int i = 0; i < mNbrChangeListeners; i++) {
            mChangeListeners.get(i).onNameChanged(component, name);
        }
    }

    /**
     * Update all ChangeListeners that the component's ID has changed.
     * @param component The component whose ID has changed.
     * @param id The component's new ID.
     */
    void notifyIdChanged(Component component, int id) {
        for (int i = 0; i < mNbrChangeListeners; i++) {
            mChangeListeners.get(i).onIdChanged(component, id);
        }
    }

    /**
     * Update all ChangeListeners that an object was set to a property of the component
     * or an anonymous position.
     * @param component The component that has the property that was set.
     * @param property The property that was set.
     * @param object The object that was set.
     */
    void notifyPropertySet(Component component, Object property, Object object) {
        for (int i = 0; i < mNbrChangeListeners; i++) {
            mChangeListeners.get(i).onPropertySet(component, property, object);
        }
    }

    /**
     * Update all ChangeListeners that a property of the component or anonymous position
     * was removed.
     * @param component The component that had the property that was removed.
     * @param property The property that was removed.
     * @param object The object that was removed.
     */
    void notifyPropertyRemoved(Component component, Object property, Object object) {
        for (int i = 0; i < mNbrChangeListeners; i++) {
            mChangeListeners.get(i).onPropertyRemoved(component, property, object);
        }
    }

    /**
     * Update all ChangeListeners that the component order has changed.
     * @param component The component whose order has changed.
     * @param order The new component order.
     */
    void notifyOrderSet(Component component, float order) {
        for (int i = 0; i < mNbrChangeListeners; i++) {
            mChangeListeners.get(i).onOrderChanged(component, order);
        }
    }

    /**
     * Update all ChangeListeners that the component alpha has changed.
     * @param component The component whose alpha has changed.
     * @param alpha The component's new alpha.
     */
    void notifyAlphaChanged(Component component, float alpha) {
        for (int i = 0; i < mNbrChangeListeners; i++) {
            mChangeListeners.get(i).onAlphaChanged(component, alpha);
        }
    }

    /**
     * Update all HierarchyChangedListeners that the component has been added to the
     * parent component. Recursive listeners are notified for the whole added hierarchy.
     * @param component The component that was added to a parent component.
     * @param addedTo The parent component.
     */
    protected void notifyComponentAdded(Component component, Component addedTo) {
        // Recursive listeners get the whole added subtree with a null parent, while plain
        // listeners get one call with the real parent.
        for (int i = 0; i < mNbrHierarchyChangeListeners; i++) {
            HierarchyChangeListener hierarchyChangeListener =
                    mHierarchyChangeListeners.get(i);
            if (hierarchyChangeListener instanceof HierarchyChangeListener.Recursive) {
                notifyComponentAddedRecursive((HierarchyChangeListener.Recursive)
                        hierarchyChangeListener, component, addedTo);
            } else {
                hierarchyChangeListener.onComponentAdded(component, addedTo);
            }
        }
    }

    /**
     * Update all HierarchyChangedListeners that the component has been removed from the
     * parent component. Recursive listeners are notified for the whole removed hierarchy.
     * @param component The component that was removed from a parent component.
     * @param removedFrom The parent component.
     */
    protected void notifyComponentRemoved(Component component, Component removedFrom) {
        // The parent is passed only to plain listeners, since the recursive path reports every
        // node with null.
        for (int i = 0; i < mNbrHierarchyChangeListeners; i++) {
            HierarchyChangeListener hierarchyChangeListener =
                    mHierarchyChangeListeners.get(i);
            if (hierarchyChangeListener instanceof HierarchyChangeListener.Recursive) {
                notifyComponentRemovedRecursive((HierarchyChangeListener.Recursive)
                        hierarchyChangeListener, component);
            } else {
                hierarchyChangeListener.onComponentRemoved(component, removedFrom);
            }
        }
    }

    /**
     * Update the HierarchyChangedListener that the component has been added,
     * along with any other components that has been added in the same traversing
     * of the recursive tree structure. Used to start the update on a node in a
     * hierarchy.
     * @param component The component that was added.
     * @param addedTo The parent component; not passed on to the listener.
     */
    protected void notifyComponentAddedRecursive(
            HierarchyChangeListener.Recursive hierarchyChangeListener,
            Component component, Component addedTo) {
        if (mAddedRecursiveQueue == null) {
            mAddedRecursiveQueue = new ArrayList<>();
        }

        // A nested call for another listener than the one being delivered to gets a queue of its
        // own, and the outer queue and listener are restored after it.
        final List<Component> outerQueue = mAddedRecursiveQueue;
        final HierarchyChangeListener.Recursive outerListener = mAddedRecursiveListener;
        if (!outerQueue.isEmpty() && hierarchyChangeListener != outerListener) {
            mAddedRecursiveQueue = new ArrayList<>();
        }

        // The emptiness is sampled before queuing. Only the outermost call for a listener drains
        // the queue, so a nested call for the same listener made from inside a callback just
        // appends its subtree, and the outer loop delivers it in order.
        boolean empty = mAddedRecursiveQueue.isEmpty();
        putInRecursiveQueue(component, mAddedRecursiveQueue);

        if (empty) {
            mAddedRecursiveListener = hierarchyChangeListener;
            // The size is read each pass, since callbacks may queue more components.
            for (int i = 0; i < mAddedRecursiveQueue.size(); i++) {
                hierarchyChangeListener.onComponentAdded(mAddedRecursiveQueue.get(i), null);
                // Each slot is nulled once delivered so the queue holds no reference to a
                // component it has already reported. The slots are not removed, which keeps the
                // indices of later entries stable while the loop runs.
                mAddedRecursiveQueue.set(i, null);
            }
            // The clear runs only after every entry is delivered, including any added by
            // callbacks, so the next notification starts on an empty queue.
            mAddedRecursiveQueue.clear();
        }
        mAddedRecursiveQueue = outerQueue;
        mAddedRecursiveListener = outerListener;
    }

    /**
     * Update the HierarchyChangedListener that the component has been removed,
     * along with any other components that has been removed in the same traversing
     * of the recursive tree structure. Used to start the update on a node in a
     * hierarchy.
     * @param component The component that was removed.
     */
    protected void notifyComponentRemovedRecursive(
            HierarchyChangeListener.Recursive hierarchyChangeListener,
            Component component) {
        if (mRemovedRecursiveQueue == null) {
            mRemovedRecursiveQueue = new ArrayList<>();
        }

        // Same rule as the added queue: a nested call for another listener gets a queue of its
        // own, only the call that finds the queue empty delivers, and nested calls only append.
        final List<Component> outerQueue = mRemovedRecursiveQueue;
        final HierarchyChangeListener.Recursive outerListener = mRemovedRecursiveListener;
        if (!outerQueue.isEmpty() && hierarchyChangeListener != outerListener) {
            mRemovedRecursiveQueue = new ArrayList<>();
        }
        boolean empty = mRemovedRecursiveQueue.isEmpty();
        putInRecursiveQueue(component, mRemovedRecursiveQueue);

        if (empty) {
            mRemovedRecursiveListener = hierarchyChangeListener;
            // The size is read each pass, since callbacks may queue more components.
            for (int i = 0; i < mRemovedRecursiveQueue.size(); i++) {
                hierarchyChangeListener.onComponentRemoved(mRemovedRecursiveQueue.get(i), null);
                // The slot is nulled for the same reason as on the added path, and its index is
                // kept while later entries may still be appended.
                mRemovedRecursiveQueue.set(i, null);
            }
            mRemovedRecursiveQueue.clear();
        }
        mRemovedRecursiveQueue = outerQueue;
        mRemovedRecursiveListener = outerListener;
    }

    /**
     * Adds the component to the given queue, and iterates
     * over all the child components in the hierarchical tree to add them as well.
     * @param component The root component that should begin the traversing.
     * @param queue The queue the components are added to.
     */
    protected void putInRecursiveQueue(Component component, List<Component> queue) {
        // The parent is queued before its children, in pre-order, which gives the top-down order
        // promised to recursive listeners. For example, a root R with children A(A1) and B is
        // queued as R, A, A1, B.
        queue.add(component);
        // The child count is read once, so the traversal assumes the hierarchy does not change
        // while it is walked. A deep hierarchy recurses once per level.
        final int size = component.getNbrChildren();
        for (int i = 0; i < size; i++) {
            Component child = component.getChild(i);
            putInRecursiveQueue(child, queue);
        }
    }

    /**
     * Update all VisibilityChangeListeners that the component visibility has changed.
     * @param component The component whose visibility has changed.
     * @param isVisible The component's new visibility.
     */
    void notifyVisibilityChanged(Component component, boolean isVisible) {
        for (int i = 0; i < mNbrVisibilityChangeListeners; i++) {
            mVisibilityChangeListeners.get(i).onVisibilityChanged(component, isVisible);
        }
    }

    /**
     * Update all VisibilityChangeListeners that the component culling has changed.
     * @param component The component whose culling has changed.
     * @param isCulled The component's new culling.
     */
    void notifyCullingChanged(Component component, boolean isCulled) {
        for (int i = 0; i < mNbrVisibilityChangeListeners; i++) {
            mVisibilityChangeListeners.get(i).onCullingChanged(component, isCulled);
        }
    }

    /**
     * Update all BoundsChangeListeners that the component's size has changed.
     * @param component The component whose size has changed.
     * @param width The component's new width.
     * @param height The component's new height.
     */
    void notifySizeChanged(Component component, float width, float height) {
        for (int i = 0; i < mNbrBoundsChangeListeners; i++) {
            mBoundsChangeListeners.get(i).onSizeChanged(component, width, height);
        }
    }
}
