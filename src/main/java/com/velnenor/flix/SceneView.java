package com.velnenor.flix;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.DebugScene;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.accessibility.Accessibility;
import com.velnenor.flix.components.viewwrapper.ViewWrappersRoot;
import com.velnenor.flix.debug.FlixConfiguration;
import com.velnenor.flix.test.ProxyViewRoot;

/**
 * A View that contains a Flix scene that can be drawn on canvas.
 * Touch events on this View are dispatched to the scene. Override {@link #clampTouchEvent(MotionEvent)}
 * to alter the behavior.
 *
 */
public class SceneView extends FrameLayout {

	private Scene mScene;
	
	// A size that can be set explicitly, overriding the measured size.
	private int mSceneViewWidth;
	private int mSceneViewHeight;
	
	private boolean mSceneCreated;
	private Component mContentComponent;
    
    private int mDrawCount;
    
	public SceneView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, null);
	}

	public SceneView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, null);
	}

	public SceneView(Context context) {
		super(context);
		init(context, null);
	}
	
	/**
	 * On construction 
	 * @param context
	 * @param scene The scene for the view to hold.
	 */
	public SceneView(Context context, Scene scene) {
        super(context);
        init(context, scene);
	}
	
	/**
	 * Constructors that take no scene create one through newScene(), which subclasses may
	 * override.
	 */
	private void init(Context context, Scene scene) {
		mScene = scene == null ? newScene() : scene;
		mScene.setContext(context);
		mScene.setView(this);
		
		// FrameLayout skips onDraw by default; this is needed for the scene to be drawn.
		setWillNotDraw(false);
	}
	
	/**
	 * Sets the width explicitly, overriding the measured width when positive.
	 */
	public final void setSceneViewWidth(int sceneViewWidth) {
		mSceneViewWidth = sceneViewWidth;
		requestLayout();
	}
	
	/**
	 * Sets the height explicitly, overriding the measured height when positive.
	 */
	public final void setSceneViewHeight(int sceneViewHeight) {
		mSceneViewHeight = sceneViewHeight;
		requestLayout();
	}
	
	/**
	 * Gets the scene that this view renders.
	 */
	public final Scene getScene() {
		return mScene;
	}
	
	/**
	 * Returns true if the view has had at least one size change. 
	 */
	public final boolean isSceneCreated() {
		return mSceneCreated;
	}

	/**
	 * Sets a component that should be added to the Scene when the scene is created.
	 */
	public final void setContentComponent(Component contentComponent) {
		mContentComponent = contentComponent;
	}
	
	/**
	 * Gets the number of times the view has been drawn.
	 */
	public final int getDrawCount() {
		return mDrawCount;
	}

    // Accessibility.

    /**
     * Sets up Accessibility.
     * @return The Accessibility object added to the scene.
     */
    public final Accessibility setupAccessibility() {
    	Accessibility accessibility = new Accessibility(getContext());
    	mScene.setAccessibility(accessibility);
    	accessibility.attachTo(this);
    	return accessibility;
    }
    
    public final void destroyAccessibility() {
        if (mScene.getAccessibility() != null) {
        	mScene.getAccessibility().detach();
        	mScene.setAccessibility(null);
        }
    }

    /**
     * Returns true if Accessibility has been set up.
     */
    public final boolean isAccessibilitySetup() {
		return mScene.getAccessibility() != null;
	}
    
    // View wrapper root.
    
	/**
	 * Sets up view wrapper root, replacing any existing one.
	 * @return The view wrapper root.
	 */
	public final ViewWrappersRoot setupViewWrappers() {
		if (isViewWrappersSetup()) {
			destroyViewWrappers();
		}
		ViewWrappersRoot windowLayer = new ViewWrappersRoot(getContext());
		windowLayer.attachTo(this);
		mScene.setViewWrappersRoot(windowLayer);
		return windowLayer;
	}
	
	public final void destroyViewWrappers() {
		ViewWrappersRoot viewWrappersRoot = mScene.getViewWrappersRoot();
		if (viewWrappersRoot != null) {
			viewWrappersRoot.detach();
			mScene.setViewWrappersRoot(null);
		}
	}

	public final boolean isViewWrappersSetup() {
		return mScene.getViewWrappersRoot() != null;
	}
	
	
    // Proxy view testing
	private boolean mProxyViewTestingSetup;
	
	
    /**
     * Adds a ProxyViewRoot for the scene.
     */
    public final void setupProxyViewTesting() {
    	final ProxyViewRoot proxyViewRoot = new ProxyViewRoot(getContext(), mScene);
    	setupProxyViewTesting(proxyViewRoot);
	}
    
    /**
     * Set up proxy view testing for specific types of components.
     * @param proxyViewTypes The component types to create proxy views for.
     */
    public final void setupProxyViewTesting(int proxyViewTypes) {
    	final ProxyViewRoot proxyViewRoot = new ProxyViewRoot(getContext(), mScene, proxyViewTypes);
    	setupProxyViewTesting(proxyViewRoot);    	
	}

	/**
	 * Sets up proxy view testing using the specified {@link ProxyViewRoot}.
	 * @param proxyViewroot The {@link ProxyViewRoot} that is used for proxy view testing.
	 */
    public final void setupProxyViewTesting(ProxyViewRoot proxyViewroot) {
    	addView(proxyViewroot);
    	mProxyViewTestingSetup = true;
	}
    
    public final boolean isProxyViewTestingSetup() {
		return mProxyViewTestingSetup;
	}
    
    /**
     * Should be called to tidy up this scene view before removing it.
     * Destroys the scene and releases resources.
     * After calling this method the scene view holds only a dummy scene and should not be reused.
     */
    public void destroy() {
    	performDestroy();
  	}
    
	/**
	 * Order matters: the scene is destroyed before its view wrappers and accessibility are
	 * detached, and the dummy scene is installed last so later calls never reach the destroyed
	 * one.
	 */
	private void performDestroy() {
		mContentComponent = null;
		
		mScene.destroy();
		
		destroyViewWrappers();
		
		destroyAccessibility();
		
		// Replace the destroyed scene with a dummy scene.
		mScene = new DummyScene();
	}
    
    
    private static class DummyScene extends Scene {
    	
    	public DummyScene() {
    		setName("Flix dummy scene");
    	}
    }
    
    
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measure size.
		if (mSceneViewWidth <= 0 || mSceneViewHeight <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		
		// Override size with given size, if set.
		if (mSceneViewWidth > 0) {
			w = mSceneViewWidth;
		}
		if (mSceneViewHeight > 0) {
			h = mSceneViewHeight;
		}
		
		// Example: 301 becomes 302 and 300 stays 300, so the scene center at half the size is a
		// whole pixel.
		w = (w + 1) & ~1; //+1&~1 means round up to nearest even number.
		h = (h + 1) & ~1;
		
		setMeasuredDimension(w, h);
	}
	
    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);

        // 1. Update scene dimensions.
        int newSceneWidth = getWidth();
        int newSceneHeight = getHeight();

        // Captured before setSize so the size-changed callbacks receive the previous dimensions.
        int oldSceneWidth = (int) mScene.getWidth();
        int oldSceneHeight = (int) mScene.getHeight();
        
        mScene.setSize(newSceneWidth, newSceneHeight);
        // The scene is positioned at the view center; even sizes from onMeasure keep this exact.
        mScene.setPosition((int) (newSceneWidth * .5f), (int) (newSceneHeight * .5f));
        
        // 2. Notify scene.
        if (!mSceneCreated) {
            mSceneCreated = true;
            onSceneCreated(mScene, newSceneWidth, newSceneHeight);
            mScene.dispatchSceneCreated(newSceneWidth, newSceneHeight);
            
            if (mContentComponent != null) {
            	// The content component is added only after the scene is created, so it sees real
            	// dimensions.
            	mScene.addChild(mContentComponent);
			}
        } else {
	        onSceneSizeChanged(mScene, oldSceneWidth, oldSceneHeight, newSceneWidth, newSceneHeight);
	        mScene.dispatchSceneSizeChanged(oldSceneWidth, oldSceneHeight, newSceneWidth, newSceneHeight);
        }
    }
    
	/**
	 * Called the first time the view's size is set, when the scene is created with the view's dimensions.
	 * Override to populate the scene with components when the dimensions are known.
	 * @param scene The newly created scene.
	 * @param width The scene width.
	 * @param height The scene height.
	 */
	protected void onSceneCreated(Scene scene, int width, int height) {
	}
	
	/**
	 * Called when the scene size has changed after the scene was created.
	 * @param scene The scene that has had its size changed.
	 * @param oldWidth The width before the size change.
	 * @param oldHeight The height before the size change.
	 * @param newWidth The width after the size change.
	 * @param newHeight The height after the size change.
	 */
	protected void onSceneSizeChanged(Scene scene, int oldWidth, int oldHeight, int newWidth, int newHeight) {
	}
    
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!clampTouchEvent(event)) {
			return false;
		}
		
		return mScene.dispatchTouchEvent(event);
	}

	/**
	 * Makes necessary event check and/or conversion, to avoid problems in the dispatching the event to the scene.
	 * @param event The event to be checked/adjusted.
	 * @return False returned implicitly causes the event not to be dispatched.  
	 */
	protected boolean clampTouchEvent(MotionEvent event) {

		final int pointerCount = event.getPointerCount();
		// Each pointer is checked; one bad pointer drops the whole event.
		for (int p = 0; p < pointerCount; ++p) {
			boolean setLocation = false;
			float locationX = event.getX(p);
			float locationY = event.getY(p);
			
			// 1. Fix edge case where event occurs in a pixel edge row/column. View/Scene use 0-based coordinates.
			// i. left edge
			if (locationX < 0 && locationX >= -1) {
				locationX = 0;
				setLocation = true;
			}
			// ii. top edge
			if (locationY < 0 && locationY >= -1) {
				locationY = 0;
				setLocation = true;
			}
			// iii. right edge
			if (locationX > getWidth()-1 && locationX <= getWidth()) {
				locationX = getWidth()-1;
				setLocation = true;
			}
			// iv. bottom edge
			if (locationY > getHeight()-1 && locationY <= getHeight()) {
				locationY = getHeight()-1;
				setLocation = true;
			}
			
			// setLocation moves every pointer to put the first one there, so only it is clamped.
			if (setLocation && p == 0) {
				event.setLocation(locationX, locationY);
			}

			// 2. Invalid (NaN) check
			if (locationX != locationX || locationY != locationY) {
				return false;
			}
		}
		
		return true;
	}
	
	@Override
	public boolean onHoverEvent(MotionEvent event) {
		return mScene.dispatchHoverEvent(event);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		mDrawCount++;
		mScene.draw(canvas);
	}
	
	protected Scene newScene() {
		return FlixConfiguration.sDebugEnabled ? new DebugScene() : new Scene();
	}
}
