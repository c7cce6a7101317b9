/*
 * Checks how a scaled particle is drawn: the scale must not change its position, and the
 * destination rectangle must follow moves and draw offsets. A particle with no bitmap must draw
 * without failing.
 */
package com.velnenor.flix.components;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.velnenor.flix.SceneView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParticleTest {

    /**
     * A 100 by 100 canvas shared by both tests.
     */
    private final Canvas mCanvas =
            new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));

    private static Particle.Scaled scaled() {
        return new Particle.Scaled(new SceneView(RuntimeEnvironment.getApplication()).getScene(),
                Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void aScaledParticleIsDrawnWhereItHasMoved() {
        Particle.Scaled particle = scaled();
        // Scales the 10 by 10 bitmap to 20 wide and 30 high.
        particle.setScaling(2f, 3f);
        particle.setPosition(50, 50);
        // Scaling leaves the reported position at (50, 50).
        assertEquals(50f, particle.getX(), 0f);
        assertEquals(50f, particle.getY(), 0f);

        particle.move(5, 0);
        particle.draw(mCanvas, 1, 2, null);

        // Moving 5 gives x = 55. With the draw offsets the centre is (56, 52), so the 20 by 30
        // rectangle spans 46 to 66 and 37 to 67.
        assertEquals(new RectF(46, 37, 66, 67), particle.mDest);
    }

    @Test
    public void aScaledParticleWithoutABitmapDrawsNothing() {
        Particle.Scaled particle = scaled();
        particle.setBitmap(null);

        // There is no assertion: the test passes if drawing without a bitmap does not throw.
        particle.draw(mCanvas, 0, 0, null);
    }
}
