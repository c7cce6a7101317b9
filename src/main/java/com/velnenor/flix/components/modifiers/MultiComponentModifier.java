package com.velnenor.flix.components.modifiers;

import com.velnenor.flix.components.Component;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An abstract multi-changing component altering object.
 *
 */
public abstract class MultiComponentModifier extends ComponentModifier {

    /**
     * Every component this modifier is added to, held weakly; entries whose component has been
     * collected stay in the list and yield null.
     */
    private List<WeakReference<Component>> mComponentRefs; // The components this modifier is added to
    /**
     * Shadows the base class target, so unlike the base getTarget this does not fall back to an
     * added component.
     */
    private WeakReference<Component> mTarget; // The component to follow

    /**
     * Constructs multiple-component modifier.
     */
    public MultiComponentModifier() {
        this(null);
    }

    /**
     * Constructs multiple-component modifier with a component to follow.
     *
     * @param target The component to follow
     */
    public MultiComponentModifier(Component target) {
        setTarget(target);
        // setTarget only touches mTarget, so it is safe to call before the list exists.
        mComponentRefs = new ArrayList<WeakReference<Component>>();
    }

    /**
     * Returns the amount of components this modifier is added to.
     *
     * @return amount of components.
     */
    public int getNbrComponents() {
        return mComponentRefs.size();
    }

    /**
     * Returns a component on the provided index,
     * the component could be discarded by the garbage collector,
     * therefore null might occur.
     *
     * @param index to get the component from.
     * @return the component at the provided index.
     */
    public Component getComponent(int index) {
        WeakReference<Component> componentRef = mComponentRefs.get(index);
        return componentRef != null ? componentRef.get() : null;
    }

    /**
     * Returns the component this modifier should follow.
     *
     * @return The component this modifier should follow, or null if none is set
     */
    @Override
    public Component getTarget() {
        return mTarget != null ? mTarget.get() : null;
    }

    /**
     * Sets the component this modifier should follow. Pass {@code null} to clear it.
     *
     * @param target The component this modifier should follow
     */
    @Override
    public void setTarget(Component target) {
        mTarget = target != null ? new WeakReference<Component>(target) : null;
    }

    /**
     * Adds the modifier to the specified component.
     *
     * @param component Component to add the modifier to
     */
    @Override
    public void addTo(Component component) {
        // Adding the same component twice creates two entries.
        mComponentRefs.add(new WeakReference<Component>(component));
        onAddedTo(component);
    }

    /**
     * Removes the modifier from the specified component.
     *
     * @param component Component to remove the modifier from
     */
    @Override
    public void removeFrom(Component component) {
        // Removes only the first matching entry; collected entries compare as null and are
        // skipped.
        Iterator<WeakReference<Component>> iterator = mComponentRefs.iterator();
        while (iterator.hasNext()) {
            Component comp = iterator.next().get();
            if (comp == component) {
                iterator.remove();
                break;
            }
        }
        // Called even when the component was not found in the list.
        onRemovedFrom(component);
    }
}
