/*
 * Checks that projecting a screen point onto a padded component with an identity transform only
 * shifts the point by the padding.
 */
package com.velnenor.flix.components;

import static org.junit.Assert.assertEquals;

import android.graphics.Matrix;

import com.velnenor.flix.SceneView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ComponentTransformTest {

    @Test
    public void aPointOnPaddedBoundsProjectsAsWithoutATransform() {
        Component component = new Component(new SceneView(RuntimeEnvironment.getApplication())
                .getScene());
        component.setSize(100, 50);
        // A padding of 10 on the 100 by 50 component.
        component.setPadding(10);
        // An identity matrix, so only the padding changes the point.
        component.mTransformMatrix = new Matrix();
        float[] out = new float[2];

        ComponentTransform.projectScreenPointOnComponent(component, 0, 60, 35, false, out);

        // (60, 35) projects to (60 + 10, 35 + 10) = (70, 45).
        assertEquals(70f, out[0], 0.01f);
        assertEquals(45f, out[1], 0.01f);
    }
}
