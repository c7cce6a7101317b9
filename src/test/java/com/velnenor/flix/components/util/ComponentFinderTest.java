/*
 * Checks that a window search over a list's children finds the child lying inside that window. It
 * lays out a scene view, fills a list with twenty 10 by 10 children placed 50 apart, draws once,
 * then searches a ten-unit window around child 12's drawn top.
 */
package com.velnenor.flix.components.util;

import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.velnenor.flix.SceneView;
import com.velnenor.flix.components.Component;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ComponentFinderTest {

    @Test
    public void findsAComponentInTheWindow() {
        SceneView view = new SceneView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 100, 1000);
        Component list = new Component(view.getScene());
        for (int i = 0; i < 20; i++) {
            Component item = new Component(view.getScene());
            item.setSize(10, 10);
            item.setPosition(0, i * 50);
            list.addChild(item);
        }
        view.getScene().addChild(list);
        // Drawing once onto an off-screen bitmap of the view's size comes before reading any drawn
        // top below.
        view.draw(new Canvas(Bitmap.createBitmap(100, 1000, Bitmap.Config.ARGB_8888)));
        float top = list.getChild(12).getDrawnTop();

        // The window runs from 5 above to 5 below child 12's top, and the children are placed 50
        // apart, so only child 12 should fall inside it.
        Component found = ComponentFinder.findAnyInWindow(list, top - 5, top + 5,
                ComponentFinder.VERTICAL, 0);

        assertSame(list.getChild(12), found);
    }
}
