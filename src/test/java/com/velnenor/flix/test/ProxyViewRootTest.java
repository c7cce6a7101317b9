/*
 * Checks that proxy views track scene components. A component with an id gets a proxy that can be
 * found by that id and follows an id change, a label's text gets a text proxy, and removing the
 * component drops its proxies. Proxy testing is switched on before any component is added.
 */
package com.velnenor.flix.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;

import com.velnenor.flix.SceneView;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Label;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProxyViewRootTest {

    @Test
    public void proxiesFollowComponentsWithIdOrText() {
        SceneView sceneView = new SceneView(RuntimeEnvironment.getApplication());
        sceneView.setupProxyViewTesting();
        Component component = new Component(sceneView.getScene());
        component.setId(42);
        Label label = new Label(sceneView.getScene(), "Hello");
        component.addChild(label);
        sceneView.getScene().addChild(component);

        View proxy = sceneView.findViewById(42);
        assertSame(component, ((TestProxy) proxy).getComponent());
        component.setId(43);
        assertSame(proxy, sceneView.findViewById(43));
        // The proxy root is the scene view's first child. Here it holds two proxies: the
        // component's, and the label's text proxy at index 1.
        ProxyViewRoot root = (ProxyViewRoot) sceneView.getChildAt(0);
        assertEquals(2, root.getChildCount());
        assertEquals("Hello", ((ProxyTextView) root.getChildAt(1)).getText().toString());

        // Removing only the parent also removes the label's proxy, which leaves the root empty.
        sceneView.getScene().removeChild(component);
        assertNull(sceneView.findViewById(43));
        assertEquals(0, root.getChildCount());
    }
}
