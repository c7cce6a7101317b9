/*
 * Checks that when decoding a resource yields null, load returns null and the cache stores nothing
 * under that id. The decode hook is overridden to return null, so no real resource is needed.
 */
package com.velnenor.flix.util;

import static org.junit.Assert.assertNull;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BitmapCacheTest {

    @Test
    public void aResourceThatDecodesToNothingIsNotCached() {
        BitmapCache cache = new BitmapCache(1024) {
            @Override
            protected Bitmap decodeResource(Resources res, int id, BitmapFactory.Options options) {
                return null;
            }
        };

        assertNull(cache.load(RuntimeEnvironment.getApplication().getResources(), 1, null));
        // Looking up id 1 again shows that no null entry was kept.
        assertNull(cache.get(1));
    }
}
