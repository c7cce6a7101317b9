package com.velnenor.flix.components.modifiers;

import com.velnenor.flix.components.Component;

import java.lang.ref.WeakReference;

/**
 * An abstract component altering object.
 *
 */
public abstract class ComponentModifier {

    private WeakReference<Component> mComponent; // The component this modifier has been added to
    private WeakReference<Component> mTarget; // The component to follow; if set differs from mComponent

    /**
     * Constructs a modifier without any component to follow.
     */
    public ComponentModifier() {
    }

    /**
     * Constructs a modifier with a component to follow.
     *
     * @param target The component to follow
     */
    public ComponentModifier(Component target) {
        setTarget(target);
    }

    /**
     * Returns the component this modifier is added to.
     *
     * @return The component this modifier is added to
     */
    public Component getComponent() {
        // The modifier holds its component only weakly, so this returns null once the component is
        // collected or after removeFrom.
        return mComponent != null ? mComponent.get() : null;
    }

    /**
     * Returns the component this modifier should follow.
     *
     * @return The component this modifier should follow
     */
    public Component getTarget() {
        // Without a target of its own the modifier follows the component it is added to; a
        // collected target yields null, not the component.
        return mTarget != null ? mTarget.get() : getComponent();
    }

    /**
     * Sets the component this modifier should follow. Pass {@code null} to follow the component
     * this modifier is added to.
     *
     * @param target The component this modifier should follow
     */
    public void setTarget(Component target) {
        // A null target drops the reference, so getTarget falls back to the added component again.
        mTarget = target != null ? new WeakReference<Component>(target) : null;
    }

    /**
     * Adds the modifier to the specified component.
     *
     * @param component Component to add the modifier to
     */
    public void addTo(Component component) {
        // The reference must be stored before onAddedTo, since sub-classes read it through
        // getComponent().
        mComponent = new WeakReference<Component>(component);
        onAddedTo(component);
    }

    /**
     * Removes the modifier from the specified component.
     *
     * @param component Component to remove the modifier from
     */
    public void removeFrom(Component component) {
        // Sub-classes still need the component while being removed
        onRemovedFrom(component);
        // Cleared only after onRemovedFrom so the sub-class can still reach the component during
        // removal.
        mComponent = null;
    }

    /**
     * Sub-class implementation of adding to a component.
     *
     * @param component The component added to.
     */
    protected abstract void onAddedTo(Component component);

    /**
     * Sub-class implementation of removing from a component.
     *
     * @param component The component removed from.
     */
    protected abstract void onRemovedFrom(Component component);
}
