/*
 * Checks that a video component that was never started can be removed from the scene, and that
 * fitting to a width alone keeps the video's aspect ratio.
 */
package com.velnenor.flix.components;

import static org.junit.Assert.assertEquals;

import com.velnenor.flix.SceneView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoComponentTest {

    private final Scene mScene = new SceneView(RuntimeEnvironment.getApplication()).getScene();

    @Test
    public void aVideoNeverStartedCanBeRemoved() {
        VideoComponent video = new VideoComponent(mScene, 1);
        mScene.addChild(video);

        // Removing it without ever starting playback must leave it with no parent.
        mScene.removeChild(video);

        assertEquals(null, video.getParent());
    }

    @Test
    public void fittingToAWidthAloneKeepsTheAspectRatio() {
        VideoComponent video = new VideoComponent(mScene, 1);
        // A target width of 640 with a height of 0, so only the width limits the size.
        video.setAutoSizeToFit(640, 0, false);

        // Calls the size listener directly with a 1280 by 720 video.
        video.mVideoSizeListener.onVideoSizeChanged(null, 1280, 720);

        assertEquals(640f, video.getWidth(), 0f);
        // The scale is 640 / 1280 = 0.5, so the height is 720 × 0.5 = 360.
        assertEquals(360f, video.getHeight(), 0f);
    }
}
