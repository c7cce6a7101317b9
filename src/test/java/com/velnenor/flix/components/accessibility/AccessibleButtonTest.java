/*
 * Checks that an accessible button's description, set from a resource id whose text is styled,
 * comes back as the plain string.
 */
package com.velnenor.flix.components.accessibility;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.text.SpannedString;

import com.velnenor.flix.SceneView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccessibleButtonTest {

    @Test
    public void aStyledStringResourceGivesTheDescription() {
        final Resources base = RuntimeEnvironment.getApplication().getResources();
        // Resources that return a styled "Play" for any id.
        final Resources styled = new Resources(base.getAssets(), base.getDisplayMetrics(),
                base.getConfiguration()) {
            @Override
            public CharSequence getText(int id) {
                return new SpannedString("Play");
            }
        };
        // A context whose getResources gives the styled resources, so the scene view and button
        // built from it look text up there.
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Resources getResources() {
                return styled;
            }
        };
        AccessibleButton button = new AccessibleButton(new SceneView(context).getScene());

        // The id 1 is arbitrary, since getText ignores its argument.
        button.setDescription(1);

        // String.equals only matches another String, so the styled text must come back converted
        // to a String.
        assertEquals("Play", button.getDescription());
    }
}
