package com.velnenor.flix.components;

/**
 * A component that can have a bunch of images as its children and switch between them, making it
 * suitable to use for animations where each frame is represented by an image.
 * 
 * The anim can either be created with a set of image resource ids, which will be decoded using
 * a setBitmap() call for each frame when needed, or with a set of components that will be added
 * as children. If the frames are added as components, you need to take care of creating the frame
 * content yourself, for instance with Image components. This gives you more flexibility and
 * control, but the method of using resource ids is easier to work with.
 * 
 * Using resource ids might need some extra memory allocations when transitioning to a new frame.
 * Using components instead of resource ids is faster with instantly added memory overhead.
 * 
 * To switch to another frame, use setFrame() or setProgress().
 */
public class FrameAnim extends Component {

    private int mCurrentFrame;
    private int[] mFrameResIds;
    private int[] mFrameSequence;

    public FrameAnim(Scene scene) {
        super(scene);
    }

    /**
     * Creates a FrameAnim from a set of resource ids. The frames will be loaded on demand.
     */
    public FrameAnim(Scene scene, int... frameResIds) {
        this(scene, false, frameResIds);
    }

    /**
     * Creates a FrameAnim from a set of resource ids.
     * The frames can either be loaded on demand or all at once.
     * 
     * @param scene the scene to load the resources in
     * @param preload true if the frames should be preloaded, false to only load the first frame
     * @param frameResIds the set of resource ids to use
     */
    public FrameAnim(Scene scene, boolean preload, int... frameResIds) {
        super(scene);
        // frameResIds must hold at least one id, or this throws; that first image is child 0,
        // which setFrame later reuses when not preloading.
        addChild(new Image(scene, frameResIds[0])); // Add initial frame
        if (preload) {
            // Add all frames and make the new ones hidden
            for (int i = 1; i < frameResIds.length; i++) {
                Image frame = new Image(scene, frameResIds[i]);
                addChild(frame);
                frame.setVisible(false);
            }
        } else {
            // Remember the ids for later use
            mFrameResIds = frameResIds;
        }
    }

    /**
     * Creates a FrameAnim from a set of frame components.
     */
    public FrameAnim(Scene scene, Component... frames) {
        super(scene);
        // frames must not be empty; only the first frame starts visible.
        addChild(frames[0]); // Add initial frame
        // Add all other frames and make them hidden
        for (int i = 1; i < frames.length; i++) {
            addChild(frames[i]);
            frames[i].setVisible(false);
        }
    }

    public void setFrameSequence(int... frames) {
        mFrameSequence = frames;
    }

    /**
     * A frame sequence takes precedence over the resource id count, which in turn takes precedence
     * over the child count.
     */
    public int getNbrFrames() {
        return mFrameSequence != null ? mFrameSequence.length : mFrameResIds != null ?
                mFrameResIds.length : getNbrChildren();
    }

    public void setProgress(float progress) {
        // Progress 0..1 maps to frames 0..n-1. Example: 5 frames at progress 0.5 gives 2.0, frame
        // 2; only progress 1.0 reaches the last frame.
        setFrame((getNbrFrames() - 1) * progress);
    }

    public void setFrame(float frame) {
        // The fractional part is dropped, so frame 2.9 shows frame 2; with a sequence set, the
        // truncated value indexes the sequence and not the frames.
        int currFrame = (int)frame;
        if (mFrameSequence != null) {
            currFrame = mFrameSequence[currFrame];
        }
        // mCurrentFrame starts at 0 and frame 0 is visible at construction, so a request for the
        // current frame does no decode or visibility change.
        if (currFrame != mCurrentFrame) {
            // mFrameResIds is set only by the non-preloading constructor, so only then is a single
            // reused Image rebitmapped; in every other case each frame is its own child.
            if (mFrameResIds != null) {
                // The anim was created from resource ids
                // Decode and set the new resource on the first child
                ((Image)getChild(0)).setBitmap(mFrameResIds[currFrame]);
            } else {
                // The anim was created from a number of components
                // Hide current frame and show the one to switch to
                getChild(mCurrentFrame).setVisible(false);
                getChild(currFrame).setVisible(true);
            }
            mCurrentFrame = currFrame;
        }
    }

    public int getFrame() {
        return mCurrentFrame;
    }
}
