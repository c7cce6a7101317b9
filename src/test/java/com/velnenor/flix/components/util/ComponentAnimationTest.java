/*
 * Checks two things about a component animation: animating as another one must share that one's
 * sub-animations, and a property that was removed can be animated again.
 */
package com.velnenor.flix.components.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.velnenor.flix.SceneView;
import com.velnenor.flix.components.Component;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ComponentAnimationTest {

    /**
     * JUnit builds a fresh component for each test.
     */
    private final Component mComponent = new Component(
            new SceneView(RuntimeEnvironment.getApplication()).getScene());

    @Test
    public void animatingAsAnotherTakesItsSubAnimations() {
        ComponentAnimation other = new ComponentAnimation(mComponent);
        other.setX(0, 10);
        other.setY(0, 10);
        ComponentAnimation animation = new ComponentAnimation(mComponent);

        // Makes this animation animate the same way as other, which has x and y set.
        animation.setAnimateAs(other);

        assertEquals(2, animation.getNbrAnimations());
        // assertSame means the sub-animations are the same objects as in other, not copies.
        assertSame(other.getX(), animation.getX());
        assertSame(other.getY(), animation.getY());
    }

    @Test
    public void aRemovedPropertyCanBeAnimatedAgain() {
        ComponentAnimation animation = new ComponentAnimation(mComponent);
        animation.setX(0, 10);
        // Removes the x animation that was just added.
        animation.removeX();

        animation.setX(0, 20);

        // The new range end of 20 is used, not the removed range end of 10.
        assertEquals(20f, animation.getX().getRangeEnd(), 0f);
    }
}
