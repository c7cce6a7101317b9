/*
 * Checks that a masked image drawn while static stops using a shader offset once it is no longer
 * static.
 */
package com.velnenor.flix.components;

import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.velnenor.flix.SceneView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MaskedImageTest {

    @Test
    public void theImageFollowsTheComponentOnceNoLongerStatic() {
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        MaskedImage image = new MaskedImage(
                new SceneView(RuntimeEnvironment.getApplication()).getScene(), bitmap, bitmap);
        image.setImageStatic(true);
        image.mTransformMatrix = new Matrix();
        // A translation of (5, 5), so a static draw has an offset it could keep.
        image.mTransformMatrix.setTranslate(5, 5);
        // Draws once while static, with the translated matrix in place.
        image.onDraw(new Canvas(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));

        image.setImageStatic(false);

        // Shader.getLocalMatrix returns false when the local matrix is the identity, so no offset
        // is left on the shader.
        assertFalse(image.mBitmapShader.getLocalMatrix(new Matrix()));
    }
}
