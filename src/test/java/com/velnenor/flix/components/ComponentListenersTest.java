/*
 * Checks how component listeners dispatch events: removing listeners that were never added,
 * including nulls of each kind, must leave the registered ones working. A listener may also add a
 * child from inside an add callback, and each recursive listener must then hear each added
 * component once.
 */
package com.velnenor.flix.components;

import static org.junit.Assert.assertEquals;

import com.velnenor.flix.SceneView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ComponentListenersTest {

    /**
     * Every test builds its components on the scene of a fresh scene view.
     */
    private final Scene mScene = new SceneView(RuntimeEnvironment.getApplication()).getScene();

    @Test
    public void removingAnUnknownListenerKeepsTheOthersNotified() {
        Component component = new Component(mScene);
        ComponentListeners listeners = component.getListeners();
        final List<String> heard = new ArrayList<>();
        listeners.addListener(new ComponentListeners.ChangeListener.Adapter() {
            @Override
            public void onNameChanged(Component c, String name) {
                heard.add(name);
            }
        });
        listeners.addListener(new ComponentListeners.HierarchyChangeListener() {
            @Override
            public void onComponentAdded(Component c, Component addedTo) {
                heard.add("added");
            }

            @Override
            public void onComponentRemoved(Component c, Component removedFrom) {
            }
        });
        listeners.addListener(new ComponentListeners.VisibilityChangeListener() {
            @Override
            public void onVisibilityChanged(Component c, boolean isVisible) {
                heard.add("visible " + isVisible);
            }

            @Override
            public void onCullingChanged(Component c, boolean isCulled) {
            }
        });
        // The bounds listener is written as a lambda over (component, width, height) and records
        // the new width.
        listeners.addListener((ComponentListeners.BoundsChangeListener) (c, w, h) ->
                heard.add("size " + w));
        // Removes an adapter that was never added, then a null of each remaining listener kind,
        // before any event fires.
        listeners.removeListener(new ComponentListeners.ChangeListener.Adapter() { });
        listeners.removeListener((ComponentListeners.HierarchyChangeListener) null);
        listeners.removeListener((ComponentListeners.VisibilityChangeListener) null);
        listeners.removeListener((ComponentListeners.BoundsChangeListener) null);

        // Fires one event of each kind: a name change, an added child, a visibility change and a
        // resize.
        component.setName("a");
        component.addChild(new Component(mScene));
        component.setVisible(false);
        component.setSize(5, 5);

        // Each of the four listeners heard its event once. The width 5 is recorded as the float
        // 5.0.
        assertEquals("[a, added, visible false, size 5.0]", heard.toString());
    }

    /** Records what it hears; the first added component makes it add another. */
    private static class Recorder implements ComponentListeners.HierarchyChangeListener.Recursive {
        /**
         * Every component this recorder hears being added, in order.
         */
        final List<Component> mAdded = new ArrayList<>();
        /**
         * The component to which mExtra is added.
         */
        Component mParent;
        /**
         * When not null, this component is added to mParent from inside the first add callback.
         */
        Component mExtra;

        @Override
        public void onComponentAdded(Component component, Component addedTo) {
            mAdded.add(component);
            // Only the first recorded add triggers the nested add, so it cannot recurse without
            // end. A recorder with no mExtra never adds anything.
            if (mExtra != null && mAdded.size() == 1) {
                mParent.addChild(mExtra);
            }
        }

        @Override
        public void onComponentRemoved(Component component, Component removedFrom) {
        }
    }

    @Test
    public void aComponentAddedFromACallbackReachesEachRecursiveListenerOnce() {
        Component parent = new Component(mScene);
        Recorder first = new Recorder();
        first.mParent = parent;
        first.mExtra = new Component(mScene);
        Recorder second = new Recorder();
        // Only the first recorder has an extra component, so a single nested add happens.
        parent.getListeners().addListener(first);
        parent.getListeners().addListener(second);
        Component child = new Component(mScene);

        // Adding child makes the first recorder add mExtra to parent while dispatch is still going
        // on.
        parent.addChild(child);

        // Each recorder hears child and the extra component once, two in all, and the second also
        // receives the nested add.
        assertEquals(2, first.mAdded.size());
        assertEquals(2, second.mAdded.size());
        assertEquals(true, second.mAdded.contains(first.mExtra));
    }
}
