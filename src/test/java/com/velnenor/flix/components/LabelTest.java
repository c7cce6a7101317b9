/*
 * Checks label text layout against three limits: a maximum line count larger than the text needs,
 * a width cut for laid-out text, and an edge fade that must follow the text colour and leave the
 * paint colour intact once turned off.
 */
package com.velnenor.flix.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.graphics.Shader;
import android.text.SpannableString;

import com.velnenor.flix.SceneView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode gives real text measurement, which the layout and width assertions rely on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class LabelTest {

    /**
     * Text far wider than the 20-pixel limits used below.
     */
    private static final String LONG_TEXT = "A line of text far wider than twenty pixels";

    private final Scene mScene = new SceneView(RuntimeEnvironment.getApplication()).getScene();

    @Test
    public void spannableTextShowsNoMoreLinesThanItHas() {
        Label label = new Label(mScene, new SpannableString("One line"));

        label.setTextMaxLines(3);

        // A limit of 3 lines must not add lines: the one-line text keeps a line count of 1.
        assertEquals(1, label.mTextLayout.getLineCount());
    }

    @Test
    public void aLaidOutLineIsCutToTheMaximumWidth() {
        Label label = new Label(mScene, LONG_TEXT);
        label.setLayoutedTextEnabled(true);

        label.setTextMaxWidth(20);

        // The label's width is cut to exactly the 20-pixel maximum.
        assertEquals(20f, label.getWidth(), 0f);
    }

    @Test
    public void theFadeFollowsTheTextColourAndIsTurnedOff() {
        Label label = new Label(mScene, LONG_TEXT);
        label.setTextMaxWidth(20);
        label.setTextEdgeFade(true);
        // The gradient created when the fade is turned on, kept so the next step can check that it
        // is replaced.
        Shader fade = label.mLinearGradient;

        label.setTextColor(0xffff0000);
        // Changing the colour must build a new gradient, not keep the red-less one.
        assertNotSame(fade, label.mLinearGradient);
        label.setTextEdgeFade(false);

        // After the fade is turned off, the paint must show the plain red colour.
        assertEquals(0xffff0000, label.mPaint.getColor());
    }
}
