package com.velnenor.flix.components;

import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

import com.velnenor.flix.components.viewwrapper.ViewWrapper;
import com.velnenor.flix.util.SharedBoolean;

import java.util.ArrayList;
import java.util.List;

/**
 * VideoComponent is a component for playing a video on a {@link TextureView} within Flix.
 */
public class VideoComponent extends ViewWrapper {

    /**
     * Null until prepare() runs; every method that touches it calls ensurePrepared() first, except
     * onRemovedFromScene and the listener callbacks.
     */
    protected MediaPlayer mMediaPlayer;
    protected VideoSizeListener mVideoSizeListener;
    protected final int mRawResId;
    /**
     * Guarded by this; set to true before the player is created so a nested ensurePrepared()
     * cannot prepare twice.
     */
    protected boolean mPrepared;

    protected boolean mAutoSizeToVideo;
    protected float mAutoSizeToFitWidth;
    protected float mAutoSizeToFitHeight;
    protected boolean mAutoSizeToFitOverflow;
    /**
     * Playback starts only once both "SurfaceTextureAvailable" and "UserStarted" have been set to
     * true, whichever comes first.
     */
    protected SharedBoolean mReadyForStart;
    protected List<Listener> mListeners;

    public VideoComponent(Scene scene, int rawResId) {
        super(scene, new TextureView(scene.getContext()));
        mRawResId = rawResId;
        init();
    }

    public VideoComponent(Scene scene, int rawResId, float width, float height) {
        super(scene, new TextureView(scene.getContext()), width, height);
        mRawResId = rawResId;
        init();
    }

    /**
     * Both start conditions begin false, so neither start() alone nor the surface alone can begin
     * playback.
     */
    private void init() {
        mVideoSizeListener = new VideoSizeListener();
        mReadyForStart = new SharedBoolean(1);
        mReadyForStart.set("SurfaceTextureAvailable", false);
        mReadyForStart.set("UserStarted", false);
        // Visibility of the view is not driven automatically by the component.
        setAutoUpdateViewVisibility(false);
    }

    /**
     * Automatically adjust the size of the VideoComponent to the video's aspect ratio.
     *
     * @param autoSizeToVideo If true the VideoComponent will adjust it's size to the video's aspect
     *        ratio.
     */
    public void setAutoSizeToVideo(boolean autoSizeToVideo) {
        // Turning on size-to-video clears any fit width and height, so the two modes never apply
        // together.
        mAutoSizeToVideo = autoSizeToVideo;
        mAutoSizeToFitWidth = 0;
        mAutoSizeToFitHeight = 0;
    }

    /**
     * Automatically adjust the size of the VideoComponent to the video's aspect ratio specified
     * with either or both of the width and height parameters.
     *
     * @param autoSizeToFitWidth The width to use, 0 for base it on height.
     * @param autoSizeToFitHeight The height to use, 0 for base it on width.
     * @param autoSizeToFitOverflow If true, the size when autoSizeToFitWidth and/or
     *        autoSizeToFitHeight are used, will be calculated as if using the inverse of the two
     *        to ensure that the set width and height will be covered.
     */
    public void setAutoSizeToFit(float autoSizeToFitWidth, float autoSizeToFitHeight,
            boolean autoSizeToFitOverflow) {
        // Fit mode and size-to-video are exclusive; this switches size-to-video off.
        mAutoSizeToVideo = false;
        mAutoSizeToFitWidth = autoSizeToFitWidth;
        mAutoSizeToFitHeight = autoSizeToFitHeight;
        mAutoSizeToFitOverflow = autoSizeToFitOverflow;
    }

    /**
     * Automatically adjust the height of the VideoComponent with the fixed width and maintain the
     * video's aspect ratio.
     *
     * @param autoSizeToFitWidth The width to use.
     * @see #setAutoSizeToFit(float, float, boolean)
     */
    public void setAutoSizeToFitWidth(float autoSizeToFitWidth) {
        // Overflow is true, but with a zero height the Y scaling is 0, so max() still picks the
        // width-based scaling.
        setAutoSizeToFit(autoSizeToFitWidth, 0, true);
    }

    /**
     * Automatically adjust the width of the VideoComponent with the fixed height and maintain the
     * videos aspect ratio.
     *
     * @param autoSizeToFitHeight The height to use.
     * @see #setAutoSizeToFit(float, float, boolean)
     */
    public void setAutoSizeToFitHeight(float autoSizeToFitHeight) {
        setAutoSizeToFit(0, autoSizeToFitHeight, true);
    }

    /**
     * Set if the video should restart when completed.
     *
     * @param looping If true should loop.
     * @see #start()
     */
    public void setLooping(boolean looping) {
        // Setting looping forces preparation, so the player exists before it is configured.
        ensurePrepared();
        mMediaPlayer.setLooping(looping);
    }

    /**
     * Starts playing the video.
     *
     * @see #setLooping(boolean)
     */
    public void start() {
        ensurePrepared();
        // The player is started here only if the surface is already available; otherwise the
        // surface callback starts it later.
        if (mReadyForStart.set("UserStarted", true)) {
            mMediaPlayer.start();
        }
    }

    /**
     * Prepares the video.
     */
    public void prepare() {
        // Marked prepared before creating the player, so re-entry through ensurePrepared() during
        // setup is a no-op.
        synchronized (this) {
            mPrepared = true;
        }
        // Loads the raw resource; the surface is attached later, when the TextureView reports it
        // is available.
        mMediaPlayer = MediaPlayer.create(getScene().getContext(), mRawResId);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnVideoSizeChangedListener(mVideoSizeListener);
        TextureView textureView = (TextureView) getView();
        textureView.setSurfaceTextureListener(new VideoSurfaceTextureListener());
    }

    /**
     * Lazily prepares on first use; calling prepare() directly again would create a second player.
     */
    private void ensurePrepared() {
        synchronized (this) {
            if (!mPrepared) {
                prepare();
            }
        }
    }

    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    /**
     * Add a listener for when the {@link TextureView} is available (ready to be used) or
     * unavailable (when it's recycled).
     *
     * @param listener The listener implementation to add.
     */
    public void addListener(Listener listener) {
        // The list is created on the first add, so a component with no listeners never allocates
        // it.
        if (mListeners == null) {
            mListeners = new ArrayList<Listener>();
        }
        mListeners.add(listener);
    }

    /**
     * Remove a listener
     *
     * @param listener The listener implementation to remove
     */
    public void removeListener(Listener listener) {
        if (mListeners != null) {
            mListeners.remove(listener);
        }
    }

    @Override
    public void onRemovedFromScene(Scene scene) {
        // The surface listener is cleared before release so no callback reaches a released player.
        super.onRemovedFromScene(scene);
        TextureView textureView = (TextureView) getView();
        textureView.setSurfaceTextureListener(null);
        // The player exists only once start, prepare or setLooping has made it.
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnVideoSizeChangedListener(null);
            mMediaPlayer.release();
        }
        dispose();
    }

    /**
     * {@link TextureView.SurfaceTextureListener} implementation for VideoComponent. Used for
     * starting the video playback.
     */
    protected class VideoSurfaceTextureListener implements TextureView.SurfaceTextureListener {

        private Surface mSurface;

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // Each new SurfaceTexture gets its own Surface, released again in
            // onSurfaceTextureDestroyed.
            mSurface = new Surface(surface);
            mMediaPlayer.setSurface(mSurface);
            // Listeners and playback fire only when this call completes the start condition.
            if (mReadyForStart.set("SurfaceTextureAvailable", true)) {
                // The count is taken once, so listeners added during the callbacks are not
                // notified this round.
                int nbrListeners = mListeners != null ? mListeners.size() : 0;
                for (int i = 0; i < nbrListeners; i++) {
                    mListeners.get(i).onVideoAvailable(VideoComponent.this);
                }
                // Marks "UserStarted" as well, so playback no longer waits for an explicit start()
                // call.
                start();
                mMediaPlayer.start();
                for (int i = 0; i < nbrListeners; i++) {
                    mListeners.get(i).onVideoStarted(VideoComponent.this);
                }
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            // Do nothing atm.
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Pauses before detaching the surface so the player does not render into a destroyed
            // target.
            mMediaPlayer.pause();
            mMediaPlayer.setSurface(null);
            if (mSurface != null) {
                mSurface.release();
                mSurface = null;
            }
            int nbrListeners = mListeners != null ? mListeners.size() : 0;
            for (int i = 0; i < nbrListeners; i++) {
                mListeners.get(i).onVideoUnavailable(VideoComponent.this);
            }
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            // Do nothing atm.
        }
    }

    protected class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            // Size-to-video takes precedence; fit values are only used when it is off.
            if (mAutoSizeToVideo) {
                setSize(width, height);
            } else if (mAutoSizeToFitWidth > 0 || mAutoSizeToFitHeight > 0) {
                // Example: a 1280x720 video fit to width 640 gives scalingX 0.5; with height 0,
                // scalingY is 0.
                float scalingX = mAutoSizeToFitWidth / (float) width;
                float scalingY = mAutoSizeToFitHeight / (float) height;
                float scaling;
                if (mAutoSizeToFitOverflow) {
                    // Overflow picks the larger scale so the requested box is covered; otherwise
                    // the smaller one fits inside it. A side of 0 sets no limit, so then only the
                    // other side's scale counts.
                    scaling = Math.max(scalingX, scalingY);
                } else if (scalingX == 0 || scalingY == 0) {
                    scaling = Math.max(scalingX, scalingY);
                } else {
                    scaling = Math.min(scalingX, scalingY);
                }
                // An infinite or NaN scale, from a zero video width or height, leaves the size
                // unchanged.
                if (!Float.isInfinite(scaling) && !Float.isNaN(scaling)) {
                    setSize(width * scaling, height * scaling);
                }
            }
            // Listeners hear the raw video size whatever sizing mode is in use.
            int nbrListeners = mListeners != null ? mListeners.size() : 0;
            for (int i = 0; i < nbrListeners; i++) {
                mListeners.get(i).onVideoSizeChanged(VideoComponent.this, width, height);
            }
        }
    }

    /**
     * Interface definition for a callback to be invoked when the underlying {@link TextureView} is
     * available (when ready to be used) or unavailable (when it's recycled).
     */
    public interface Listener {

        /**
         * Invoked when the video is available.
         *
         * @param component The VideoComponent that have new availability.
         */
        public void onVideoAvailable(VideoComponent component);

        /**
         * Invoked when the video has started playback.
         *
         * @param component The VideoComponent that has started playback.
         */
        public void onVideoStarted(VideoComponent component);

        /**
         * Invoked when the video is unavailable.
         *
         * @param component The VideoComponent that is no longer available.
         */
        public void onVideoUnavailable(VideoComponent component);

        /**
         * Invoked when the size of the video changes.
         *
         * @param component The VideoComponent that the size changed on.
         * @param width The width of the video.
         * @param height The height of the video.
         */
        void onVideoSizeChanged(VideoComponent component, int width, int height);

        /**
         * Default implementation of the {@link Listener}
         */
        abstract class Adapter implements Listener {
            @Override
            public void onVideoAvailable(VideoComponent component) {
                // Do nothing.
            }

            @Override
            public void onVideoStarted(VideoComponent component) {
                // Do nothing.
            }

            @Override
            public void onVideoUnavailable(VideoComponent component) {
                // Do nothing.
            }

            @Override
            public void onVideoSizeChanged(VideoComponent component, int width, int height) {
                // Do nothing.
            }
        }
    }

}
