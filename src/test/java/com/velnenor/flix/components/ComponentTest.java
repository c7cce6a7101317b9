/*
 * Checks that mirroring the layout reflects a child's x position across a parent 100 wide.
 */
package com.velnenor.flix.components;

import static org.junit.Assert.assertEquals;

import com.velnenor.flix.SceneView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ComponentTest {

    @Test
    public void mirroringReflectsChildrenAroundTheCentre() {
        Scene scene = new SceneView(RuntimeEnvironment.getApplication()).getScene();
        Component parent = new Component(scene);
        parent.setSize(100, 100);
        // Pivot (0, 0), so the parent's own transform does not shift the result.
        parent.setPivotPoint(0, 0);
        Component child = new Component(scene);
        child.setPosition(10, 0);
        parent.addChild(child);

        parent.mirrorLayout();

        // The child's width is left unset, so x = 10 maps to 100 − 10 = 90.
        assertEquals(90f, child.getX(), 0f);
    }
}
