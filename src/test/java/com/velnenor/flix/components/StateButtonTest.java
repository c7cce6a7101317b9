/*
 * Checks two state-button settings: skipping release on click must reach the inner button, and
 * setting a null graphic must detach the old one.
 */
package com.velnenor.flix.components;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.velnenor.flix.SceneView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StateButtonTest {

    private final Scene mScene = new SceneView(RuntimeEnvironment.getApplication()).getScene();

    @Test
    public void skippingReleaseOnClickTurnsReleaseOnClickOff() {
        StateButton button = new StateButton(mScene);

        button.setSkipReleaseOnClick(true);

        // Turning the skip on must set the inner button's mReleaseOnClick to false.
        assertFalse(button.getButton().mReleaseOnClick);
    }

    @Test
    public void aNullGraphicRemovesTheOldOne() {
        Component graphic = new Component(mScene);
        StateButton button = new StateButton(mScene, graphic);

        button.setGraphic(null);

        // The old graphic no longer has a parent once null replaces it.
        assertNull(graphic.getParent());
    }
}
