/*
 * Checks how a lighting modifier treats paint colour filters: one with no effect set must add no
 * filter, and removing a recursive modifier must clear the filter it gave a child.
 */
package com.velnenor.flix.components.modifiers;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.velnenor.flix.SceneView;
import com.velnenor.flix.components.Component;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LightingModifierTest {

    /**
     * Every component is prepared for drawing before its paint is inspected.
     */
    private static Component drawable() {
        Component component = new Component(
                new SceneView(RuntimeEnvironment.getApplication()).getScene());
        component.prepareForDrawing();
        return component;
    }

    @Test
    public void aModifierWithoutFiltersCanBeAdded() {
        Component component = drawable();

        // No effect has been set, so adding the modifier must leave the paint with no colour
        // filter.
        new LightingModifier().addTo(component);

        assertNull(component.getPaint().getColorFilter());
    }

    @Test
    public void removingARecursiveModifierClearsTheDescendants() {
        Component parent = drawable();
        Component child = drawable();
        parent.addChild(child);
        LightingModifier modifier = new LightingModifier();
        // Recursive with the darken effect, so applying it must reach the child too.
        modifier.setRecursive(true);
        modifier.setDarken();
        modifier.addTo(parent);
        // Applies the effect at 1, which gives the child a colour filter.
        modifier.apply(1f);
        assertNotNull(child.getPaint().getColorFilter());

        modifier.removeFrom(parent);

        // Removing the modifier from the parent must also clear the child's filter.
        assertNull(child.getPaint().getColorFilter());
    }
}
