package com.velnenor.flix.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.velnenor.flix.components.accessibility.Accessibility;
import com.velnenor.flix.components.viewwrapper.ViewWrappersRoot;
import com.velnenor.flix.debug.FlixConfiguration;
import com.velnenor.flix.debug.FlixUsageWarnings;
import com.velnenor.flix.debug.FpsCounter;
import com.velnenor.flix.util.BitmapCache;
import com.velnenor.flix.util.Scheduler;
import com.velnenor.flix.util.SharedBoolean;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;

/**
 * Base class for Flix scenes. The Scene class is the root of the {@link Component} tree and
 * handles scheduling, invalidation, touch dispatching and drawing.
 */
@SuppressLint("WrongCall")
public class Scene extends Component {

    // View
    protected Context mContext;
    protected View mSceneView;
    protected boolean mNewFrameScheduled;

    // Life cycle
    protected ArrayList<LifeCycleListener> mLifeCycleListeners;
    protected ArrayList<DrawListener> mDrawListeners;
    protected Matrix mRootMatrix;
    protected int[] mViewLocation;
    protected boolean mViewLocationDirty;

    // Scheduler
    protected Scheduler mScheduler;
    protected boolean mNewUpdateScheduled;
    protected boolean mSchedulerPaused;
    protected UpdateRunnable mUpdateRunnable;
    protected Deque<Scheduler.Task> mTasksAfterDraw;

    // Overlays
    protected ArrayList<Overlay> mOverlays;

    // Invalidation
    protected int mAutoInvalidate;

    // Touch
    protected SharedBoolean mTouchEnabled;
    protected boolean mTouching;
    protected boolean mTouchToggleAfterGesture;
    protected boolean mConsumeTouchEvents;
    protected Component mTouchEventConsumer;

    // Bitmap cache
    protected BitmapCache mBitmapCache;
    protected ArrayList<Bitmap> mBitmapsToLoadIntoTextureMemory;
    protected Paint mLoadIntoTextureMemoryPaint;
    protected ArrayList<View> mViewsToBuildDisplayList;

    // Other
    protected long mCreationTime;
    protected boolean mQualityChanged;
    protected ViewWrappersRoot mViewWrappersRoot;
    protected Accessibility mAccessibility;
    protected RectF mTempBoundingRect;
    protected DrawingStateStack mDrawingStateStack;

    /**
     * Scene life cycle listener interface.
     */
    public interface LifeCycleListener {

        /**
         * Called when the scene has been created.
         * @param scene The scene which was created.
         * @param sceneWidth The width of the scene.
         * @param sceneHeight The height of the scene.
         */
        public void onSceneCreated(Scene scene, int sceneWidth, int sceneHeight);

        /**
         * Called when the scene size is updated.
         * @param scene The scene that was updated.
         * @param prevSceneWidth The previous width of the scene.
         * @param prevSceneHeight The previous height of the scene.
         * @param sceneWidth The new width of the scene.
         * @param sceneHeight The new height of the scene.
         */
        public void onSceneSizeChanged(Scene scene, int prevSceneWidth, int prevSceneHeight, int sceneWidth, int sceneHeight);


        /**
         * Default implementation of {@link LifeCycleListener}.
         */
        public static abstract class Adapter implements LifeCycleListener {
            @Override
            public void onSceneCreated(Scene scene, int sceneWidth, int sceneHeight) {}
            @Override
            public void onSceneSizeChanged(Scene scene, int prevSceneWidth, int prevSceneHeight, int sceneWidth, int sceneHeight) {}
        }

    }

    /**
     * Scene draw listener interface.
     */
    public interface DrawListener {

        /**
         * Called at the beginning of the draw phase.
         * @param scene The scene that is drawn.
         * @param canvas The canvas that is drawn to.
         */
        public void onScenePreDraw(Scene scene, Canvas canvas);

        /**
         * Called at the end of the draw phase.
         * @param scene The scene that was drawn.
         * @param canvas The canvas that was drawn to.
         */
        public void onScenePostDraw(Scene scene, Canvas canvas);

        /**
         * Default implementation of {@link DrawListener}.
         */
        public static abstract class Adapter implements DrawListener {
            @Override
            public void onScenePreDraw(Scene scene, Canvas canvas) {}
            @Override
            public void onScenePostDraw(Scene scene, Canvas canvas) {}
        }

    }

    /**
     * Interface for components that handle touch and hover events.
     */
    public interface Touchable {

        /**
         * Called to let the component handle a touch event.
         * @param event The touch event.
         * @return True if the event was consumed.
         */
        public boolean onTouchEvent(MotionEvent event);

        /**
         * Called to let the component handle a hover event.
         * @param event The hover event.
         * @return True if the event was consumed.
         */
        public boolean onHoverEvent(MotionEvent event);


        /**
         * A {@link Component} can use this interface if it wishes to have tighter control
         * over how events are dispatched to its children. The default dispatch method will
         * first dispatch to the children, and then to the component itself.
         */
        public interface Dispatcher {

            /**
             * Tight control over how touch events are dispatched.
             * @param event The touch event.
             * @return True if the event was consumed, otherwise {@link #onTouchEvent(MotionEvent)} is called.
             * @see #dispatchTouchEventToChildren(Component, MotionEvent)
             */
            public boolean onDispatchTouchEvent(MotionEvent event);

            /**
             * Tight control over how hover events are dispatched.
             * @param event The hover event.
             * @return True if the event was consumed, otherwise {@link #onHoverEvent(MotionEvent)} is called.
             * @see #dispatchHoverEventToChildren(Component, MotionEvent)
             */
            public boolean onDispatchHoverEvent(MotionEvent event);

        }

        /**
         * Use this interface if you want to receive touch/hover events before they are sent to
         * any children (by default events are dispatched to children first).
         */
        public interface BeforeDescendants {

            /**
             * Touch event about to be dispatched to descendants.
             * @param event The touch event.
             * @return True if the event should not be dispatched to any descendant or to this component.
             */
            public boolean onTouchEventBeforeDescendants(MotionEvent event);

            /**
             * Hover event about to be dispatched to descendants.
             * @param event The hover event.
             * @return True if the event should not be dispatched to any descendant or to this component.
             */
            public boolean onHoverEventBeforeDescendants(MotionEvent event);

        }

    }

    /**
     * Overlay interface, for a visual (and interactive) overlay in a scene.
     */
    public interface Overlay {

        /**
         * Called when a touch event happens, that can be handled by the overlay.
         * @param event The touch event.
         * @return True if the event was handled and should not be dispatched to the scene.
         */
        public boolean onTouchEvent(MotionEvent event);

        /**
         * Called with canvas to draw on.
         * @param canvas The canvas to draw on.
         */
        public void onDraw(Canvas canvas);

    }

    /**
     * Default implementation of {@link Overlay}, relying on an underlying component.
     */
    public static class ComponentOverlay implements Overlay {

        private final Component mComponent;
        private final boolean mOffsetByScenePosition;

        public ComponentOverlay(Component component) {
            this(component, true);
        }

        public ComponentOverlay(Component component, boolean offsetByScenePosition) {
            mComponent = component;
            mOffsetByScenePosition = offsetByScenePosition;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Fails with a NullPointerException if the component is not attached to a scene,
            // because getScene() is used without a null check.
            return mComponent.getScene().dispatchTouchEventTo(mComponent, event);
        }

        @Override
        public void onDraw(Canvas canvas) {
            final Scene scene = mComponent.getScene();
            // The scene offset is applied only when the component is attached. Otherwise it is
            // drawn at its own position.
            if (mOffsetByScenePosition && scene != null) {
                mComponent.drawAt(canvas, scene.getX()+mComponent.getX(), scene.getY()+mComponent.getY());
            } else {
                mComponent.draw(canvas);
            }
        }

    }

    /**
     * Never invalidate automatically.
     * @see #setAutoInvalidation(int)
     */
    public static final int INVALIDATE_NEVER = 0;

    /**
     * Always invalidate automatically.
     * @see #setAutoInvalidation(int)
     */
    public static final int INVALIDATE_ALWAYS = 1;

    /**
     * Invalidate automatically while the scheduler has regular tasks.
     * @see #setAutoInvalidation(int)
     */
    public static final int INVALIDATE_IF_RUNNING_TASKS = 2;

    /**
     * Default constructor.
     */
    public Scene() {
        super(null);

        // The scene is its own scene, so getScene() on the root returns it and code that walks up
        // to the scene stops here.
        mScene = this;

        // Set creation time
        mCreationTime = System.currentTimeMillis();

        // Scheduler
        mScheduler = createScheduler();
        mUpdateRunnable = new UpdateRunnable();

        // Overlays
        mOverlays = new ArrayList<Overlay>();

        mTouchEnabled = new SharedBoolean(1);
        mTempBoundingRect = new RectF();
        mDrawingStateStack = new DrawingStateStack();

        // Set standard settings
        if (Build.VERSION.SDK_INT >= 11) {
            setHighQuality(true);
        }
        setAutoInvalidation(Scene.INVALIDATE_IF_RUNNING_TASKS);
        setConsumeTouchEvents(true);
        setCullDescendants(true);
        enableTouch();

        // Notify components when they are added to or removed from the scene hierarchy
        getListeners().addListener(new ComponentListeners.HierarchyChangeListener.Recursive() {
            @Override
            public void onComponentAdded(Component component, Component addedTo) {
                component.addedToScene(Scene.this);
            }
            @Override
            public void onComponentRemoved(Component component, Component removedFrom) {
                component.removedFromScene(Scene.this);
            }
        });
    }

    /**
     * Called from the scheduled update runnable to update the scheduler.
     */
    protected void update() {
       mScheduler.update();
    }

    /**
     * Get the time at which this scene was created.
     * @return The time at which this scene was created.
     */
    public long getCreationTime() {
        return mCreationTime;
    }

    /**
     * Set the context for the scene.
     * @param context The context for the scene.
     */
    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Get context for the scene.
     * @return The context for the scene.
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * Set view for the scene.
     * @param view The view for the scene.
     */
    public void setView(View view) {
        mSceneView = view;
    }

    /**
     * Get view for the scene.
     * @return The view for the scene.
     */
    public View getView() {
        return mSceneView;
    }

    /**
     * Convenience method to get the handler for the view.
     * @return The handler for the view.
     */
    public Handler getHandler() {
        return mSceneView.getHandler();
    }

    // --------------------------------------------------------------------------------------------
    // Scheduling
    // --------------------------------------------------------------------------------------------

    /**
     * Create a new scheduler. Override this method if you want to use a custom scheduler.
     * @return  A {@link SceneScheduler} to create the default scheduler.
     */
    public SceneScheduler createScheduler() {
        return new SceneScheduler(this);
    }

    /**
     * Default scheduler implementation, which ensures that there is a new update scheduled when new
     * tasks are added.
     */
    public static class SceneScheduler extends Scheduler implements Scheduler.Task {

        private final Scene mScene;

        /**
         * @param scene The scene for this scheduler.
         */
        public SceneScheduler(Scene scene) {
            mScene = scene;
        }

        @Override
        protected void onTaskAdded(Scheduler.Task task) {
            mScene.scheduleUpdate();
        }

        /**
         * The scheduler is also a task. Running it updates its own tasks and returns true, so it
         * stays registered.
         */
        @Override
        public boolean onUpdate(long now) {
            update(now);
            return true;
        }

    }

    /**
     * Specify a {@link Scheduler} to use for this scene, replacing the current scheduler.
     * @param scheduler The new scheduler for this scene.
     */
    public void setScheduler(Scheduler scheduler) {
        mScheduler = scheduler;
    }

    /**
     * Get the {@link Scheduler} used by this scene.
     * @return The scheduler used by this scene.
     */
    public Scheduler getScheduler() {
        return mScheduler;
    }

    /**
     * Stop scene updates by preventing any new updates from being scheduled.
     */
    public void pause() {
        mSchedulerPaused = true;
    }

    /**
     * Resume scene updates and schedule a new update if the scene was paused.
     */
    public void resume() {
        if (mSchedulerPaused) {
            mSchedulerPaused = false;
            scheduleUpdate();
        }
    }

    /**
     * Schedule a new update. Multiple calls are ignored until the update has run.
     */
    public void scheduleUpdate() {
        // At most one update runnable is posted at a time. A paused scene posts nothing, and
        // resume() schedules the update that was skipped. mSceneView must already be set, because
        // it is dereferenced here.
        if (!mSchedulerPaused && !mNewUpdateScheduled) {
            mNewUpdateScheduled = true;
            // postOnAnimation is available from API 16 and runs the update in step with the next
            // frame; older versions fall back to a plain post.
            if (Build.VERSION.SDK_INT >= 16) {
                mSceneView.postOnAnimation(mUpdateRunnable);
            } else {
                mSceneView.post(mUpdateRunnable);
            }
        }
    }

    protected class UpdateRunnable implements Runnable {
        @Override
        public void run() {
            // Cleared before update() runs, so tasks added during the update can schedule the next
            // runnable through scheduleUpdate() instead of being ignored.
            mNewUpdateScheduled = false;
            update();
            // If there are more scheduled tasks, a new update should be scheduled
            if (mScheduler.hasRegularTasks()) {
                scheduleUpdate();
            }
            autoInvalidate();
        }
    }

    /**
     * Set the view wrappers root for the scene.
     * @param root The view wrappers root for the scene.
     */
    public void setViewWrappersRoot(ViewWrappersRoot root) {
        mViewWrappersRoot = root;
    }

    /**
     * Get the view wrappers root for the scene, if any is set.
     * @return The view wrappers root for the scene, or null if not set.
     */
    public ViewWrappersRoot getViewWrappersRoot() {
        return mViewWrappersRoot;
    }

    /**
     * Set accessibility for the scene.
     * @param accessibility The new accessibility
     */
    public void setAccessibility(Accessibility accessibility) {
        mAccessibility = accessibility;
    }

    /**
     * Get accessibility object, or null if not set.
     * @return Accessibility object, or null if not set.
     */
    public Accessibility getAccessibility() {
        return mAccessibility;
    }

    /**
     * Set bitmap cache for the scene.
     * @param bitmapCache The bitmap cache for the scene.
     */
    public void setBitmapCache(BitmapCache bitmapCache) {
        mBitmapCache = bitmapCache;
    }

    /**
     * Get bitmap cache for the scene.
     * @return The bitmap cache for the scene.
     */
    public BitmapCache getBitmapCache() {
        return mBitmapCache;
    }

    // --------------------------------------------------------------------------------------------
    // Invalidation
    // --------------------------------------------------------------------------------------------

    /**
     * Invalidate the whole view, schedule redraw.
     */
    public void invalidate() {
        // Skips repeated full invalidations while a frame is already pending. If the view reports
        // itself dirty anyway, the call goes through again so a request is not lost between a
        // partial invalidation and the actual draw.
        if (!mNewFrameScheduled || mSceneView.isDirty()) {
            mNewFrameScheduled = true;
            mSceneView.invalidate();
        }
    }

    /**
     * Invalidate the view inside the given rectangle, schedule redraw.
     * The rectangle must be in pixels.
     * @param rect Rectangle to invalidate.
     */
    public void invalidate(Rect rect) {
        mNewFrameScheduled = true;
        mSceneView.invalidate(rect);
    }

    /**
     * Invalidate the view inside the given rectangle, schedule redraw.
     * The rectangle must be in pixels.
     * @param rect Rectangle to invalidate.
     */
    public void invalidate(RectF rect) {
        mNewFrameScheduled = true;
        // Left and top are truncated and right and bottom are rounded up, so the integer rectangle
        // always covers the float one. For example, 10.2..20.3 becomes 10..21. Adding just under 1
        // keeps an edge that is already whole from growing: 20.0 stays 20.
        mSceneView.invalidate((int)rect.left, (int)rect.top, (int)(rect.right+0.9999999), (int)(rect.bottom+0.9999999));
    }

    /**
     * Invalidate the view inside the given rectangle, schedule redraw.
     * @param l Left side of the rectangle to invalidate.
     * @param t Top side of the rectangle to invalidate.
     * @param r Right side of the rectangle to invalidate.
     * @param b Bottom side of the rectangle to invalidate.
     */
    public void invalidate(int l, int t, int r, int b) {
        mNewFrameScheduled = true;
        mSceneView.invalidate(l, t, r, b);
    }

    /**
     * Invalidate the view inside the given rectangle, schedule redraw.
     * @param l Left side of the rectangle to invalidate.
     * @param t Top side of the rectangle to invalidate.
     * @param r Right side of the rectangle to invalidate.
     * @param b Bottom side of the rectangle to invalidate.
     */
    public void invalidate(float l, float t, float r, float b) {
        mNewFrameScheduled = true;
        // Same covering rounding as the RectF overload: (int)(r+0.9999999) is the ceiling for
        // positive r, so a partly covered edge pixel is included.
        mSceneView.invalidate((int)l, (int)t, (int)(r+0.9999999), (int)(b+0.9999999));
    }

    /**
     * Invalidate the view inside the bounding area of the specified component, schedule redraw.
     * @param component The component whose bounding area should be invalidated.
     * @see #invalidateComponent(Component, RectF)
     */
    public void invalidateComponent(Component component) {
        mNewFrameScheduled = true;
        // The shared temporary rectangle is filled and then read; the lock keeps a concurrent
        // caller from overwriting it between those two steps.
        synchronized(mTempBoundingRect) {
            ComponentTransform.calculateComponentBoundingRectOnScreen(component, mTempBoundingRect);
            mSceneView.invalidate((int)mTempBoundingRect.left, (int)mTempBoundingRect.top,
                                  (int)(mTempBoundingRect.right+0.9999999), (int)(mTempBoundingRect.bottom+0.9999999));
        }
    }

    /**
     * Invalidate the view inside the bounding area of the specified component, schedule redraw.
     * @param component The component whose bounding area should be invalidated.
     * @param rect Output rectangle, which receives the bounding area on screen.
     */
    public void invalidateComponent(Component component, RectF rect) {
        mNewFrameScheduled = true;
        ComponentTransform.calculateComponentBoundingRectOnScreen(component, rect);
        mSceneView.invalidate((int)rect.left, (int)rect.top, (int)(rect.right+0.9999999), (int)(rect.bottom+0.9999999));
    }

    /**
     * Check if a new frame is scheduled to be drawn. This flag is cleared when the scene is drawn.
     * @return True if a new frame is scheduled to be drawn.
     */
    public boolean isNewFrameScheduled() {
        return mNewFrameScheduled;
    }

    /**
     * Add a task to the scheduler after the next draw.
     * @param task The task to be added after the next draw.
     */
    public void addTaskAfterDraw(Scheduler.Task task) {
        if (mTasksAfterDraw == null) {
            mTasksAfterDraw = new ArrayDeque<Scheduler.Task>();
        }
        mTasksAfterDraw.add(task);
    }

    // --------------------------------------------------------------------------------------------
    // Task methods
    // --------------------------------------------------------------------------------------------

    /**
     * Add a task to the scheduler.
     * @param task The task to add.
     * @return True if the task was added, false if not.
     */
    public boolean addTask(Scheduler.Task task) {
        return addTask(null, task);
    }

    /**
     * Add a task to the scheduler.
     * @param id The ID of the task. Can be used e.g. to call {@link #removeTasks(Object)}.
     * @param task The task to add.
     * @return True if the task was added, false if not.
     */
    public boolean addTask(Object id, Scheduler.Task task) {
        return mScheduler.addTask(id, task);
    }

    /**
     * Add a delayed task to the scheduler.
     * @param task The task to add.
     * @param delay Delay in ms.
     * @return True if the task was added, false if not.
     */
    public boolean addDelayedTask(Scheduler.Task task, long delay) {
        return mScheduler.addDelayedTask(task, delay);
    }

    /**
     * Add a delayed task to the scheduler.
     * @param id The ID of the task. Can be used e.g. to call {@link #removeTasks(Object)}.
     * @param task The task to add.
     * @param delay Delay in ms.
     * @return True if the task was added, false if not.
     */
    public boolean addDelayedTask(Object id, Scheduler.Task task, long delay) {
        return mScheduler.addDelayedTask(id, task, delay);
    }

    /**
     * Add a delayed task to the scheduler.
     * @param task The task to add.
     * @param firstDelay Delay in ms before the first run.
     * @param delay Delay in ms.
     * @return True if the task was added, false if not.
     */
    public boolean addDelayedTask(Scheduler.Task task, long firstDelay, long delay) {
        return mScheduler.addDelayedTask(task, firstDelay, delay);
    }

    /**
     * Add a delayed task to the scheduler.
     * @param id The ID of the task.
     * @param task The task to add.
     * @param firstDelay Delay in ms before the first run.
     * @param delay Delay in ms.
     * @return True if the task was added, false if not.
     */
    public boolean addDelayedTask(Object id, Scheduler.Task task, long firstDelay, long delay) {
        return mScheduler.addDelayedTask(id, task, firstDelay, delay);
    }

    /**
     * Remove a task from the scheduler.
     * @param task The task to remove.
     * @return True if the task was removed, false if it could not be found.
     */
    public boolean removeTask(Scheduler.Task task) {
        return mScheduler.removeTask(task);
    }

    /**
     * Remove all tasks with the specified ID from the scheduler.
     * @param id The ID of the tasks to remove.
     * @return True if one or more tasks was removed, false if none could be found with the specified ID.
     */
    public boolean removeTasks(Object id) {
        return mScheduler.removeTasks(id);
    }

    /**
     * Clear all tasks from the scheduler.
     */
    public void clearTasks() {
        mScheduler.clearTasks();
    }

    /**
     * Check if the given task exists in the scheduler.
     * @param task The task to check for.
     * @return True if the task exists.
     */
    public boolean hasTask(Scheduler.Task task) {
        return mScheduler.hasTask(task);
    }

    /**
     * Check if the scheduler has a task with the specified ID.
     * @param id The ID of the scheduled task.
     * @return True if the a task exists with the specified ID.
     */
    public boolean hasTasks(Object id) {
        return mScheduler.hasTasks(id);
    }

    /**
     * Check if the scheduler has any tasks scheduled.
     * @return True if one or more tasks are scheduled, false if no tasks are scheduled.
     */
    public boolean hasTasks() {
        return mScheduler.hasTasks();
    }

    // --------------------------------------------------------------------------------------------
    // Overlay methods
    // --------------------------------------------------------------------------------------------

    /**
     * Add an overlay to the scene.
     * @param overlay The overlay to add, can not be null.
     */
    public void addOverlay(Overlay overlay) {
        if (overlay == null) {
            throw new IllegalArgumentException("Overlay must not be null.");
        }
        synchronized (mOverlays) {
            mOverlays.add(overlay);
        }
    }

    /**
     * Remove an overlay from the scene.
     * @param overlay The overlay to remove.
     */
    public void removeOverlay(Overlay overlay) {
        synchronized (mOverlays) {
            mOverlays.remove(overlay);
        }
    }

    // --------------------------------------------------------------------------------------------
    // Components
    // --------------------------------------------------------------------------------------------

    /**
     * Get a matrix which translates by the location of the scene view on screen.
     * @return The scene root matrix.
     */
    public Matrix getRootMatrix() {
        // The matrix and location array are created on first use. The location is read from the
        // view only after a draw has marked it dirty; before the first draw the matrix is the
        // identity.
        if (mRootMatrix == null) {
            mRootMatrix = new Matrix();
            mViewLocation = new int[2];
        }
        if (mViewLocationDirty) {
            getView().getLocationOnScreen(mViewLocation);
            mRootMatrix.setTranslate(mViewLocation[0], mViewLocation[1]);
            mViewLocationDirty = false;
        }
        return mRootMatrix;
    }

    /**
     * Get "average size" of the scene, i.e. the square root of width*height.
     * @return The average size of the scene.
     */
    public float getAverageSize() {
        // For example, a 400x900 scene gives sqrt(360000) = 600. The product is computed before
        // the cast.
        return (float)Math.sqrt(mWidth * mHeight);
    }

    // --------------------------------------------------------------------------------------------
    // Quality
    // --------------------------------------------------------------------------------------------

    @Override
    public void setHighQuality(boolean highQuality) {
        super.setHighQuality(highQuality);
        mQualityChanged = true;
    }

    /**
     * Set auto invalidate flag, used after updates and draws.
     * @param invalidate Possible values: {@link #INVALIDATE_NEVER}, {@link #INVALIDATE_ALWAYS},
     *      {@link #INVALIDATE_IF_RUNNING_TASKS}.
     */
    public void setAutoInvalidation(int invalidate) {
        mAutoInvalidate = invalidate;
    }

    // --------------------------------------------------------------------------------------------
    // Touch
    // --------------------------------------------------------------------------------------------

    /**
     * By default "true", controls if boolean returned by dispatchTouchEvent should be overridden so
     * that the method always returns "true".
     * @param consume True to consume touch events regardless if they are consumed by the components,
     * false otherwise.
     */
    public void setConsumeTouchEvents(boolean consume) {
        mConsumeTouchEvents = consume;
    }

    /**
     * See {@link #setConsumeTouchEvents}.
     * @return True if touch events are consumed by the scene, false otherwise.
     */
    public boolean isConsumingTouchEvents() {
        return mConsumeTouchEvents;
    }

    /**
     * Disable touch events.
     */
    public void disableTouch() {
        disableTouch(null, false);
    }

    /**
     * Disable touch events.
     * @param client Client disabling touch events.
     */
    public void disableTouch(String client) {
        disableTouch(client, false);
    }

    /**
     * Disable touch events.
     * @param client Client disabling touch events.
     * @param allowCurrentGesture True to allow the current gesture to finish.
     */
    public void disableTouch(Object client, boolean allowCurrentGesture) {
        boolean prevStatus = mTouchEnabled.set(client, false);
        // Only a transition from enabled to disabled during an ongoing gesture arms the toggle. If
        // touch was already disabled, the flag is cleared instead.
        mTouchToggleAfterGesture = !prevStatus && allowCurrentGesture && mTouching;
        // Unless the current gesture may finish, a cancel event goes out right away so components
        // do not stay in a pressed state.
        if (!allowCurrentGesture) {
            cancelTouch();
        }
    }

    /**
     * Enable touch events.
     */
    public void enableTouch() {
        enableTouch(null, false);
    }

    /**
     * Enable touch events.
     * @param client Client (that requested to disable touch) to remove.
     */
    public void enableTouch(Object client) {
        enableTouch(client, false);
    }

    /**
     * Enable touch events.
     * @param client Client (that requested to disable touch) to remove.
     * @param afterCurrentGesture True to enable touch only after the current gesture.
     */
    public void enableTouch(Object client, boolean afterCurrentGesture) {
        boolean prevStatus = mTouchEnabled.set(client, true);
        // Mirror of disableTouch: the toggle is armed only when touch was previously disabled and
        // a gesture is in progress, so the rest of that gesture is still ignored.
        mTouchToggleAfterGesture = prevStatus && afterCurrentGesture && mTouching;
    }

    /**
     * Check if a client is enabled.
     * @param client Client to check for.
     * @return True if enabled.
     */
    public boolean isTouchEnabled(String client) {
        return mTouchEnabled.get(client);
    }

    /**
     * Check if touch is enabled.
     * @return True if enabled.
     */
    public boolean isTouchEnabled() {
        return mTouchEnabled.get();
    }

    /**
     * Cancel current touch gesture.
     * This will send a {@link MotionEvent#ACTION_CANCEL} to the scene.
     */
    public void cancelTouch() {
        cancelTouch(this);
    }

    /**
     * Cancel current touch gesture.
     * This will send a {@link MotionEvent#ACTION_CANCEL} to the specified component.
     * @param component Component to send cancel event to.
     */
    public void cancelTouch(Component component) {
        long timeStamp = SystemClock.uptimeMillis();
        // A synthetic cancel at position 0,0 goes straight to the component tree, bypassing
        // overlays and the touch-enabled check. The event is recycled after dispatch, so handlers
        // must not keep a reference to it.
        MotionEvent event = MotionEvent.obtain(timeStamp, timeStamp, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        getScene().dispatchTouchEventTo(component, event);
        event.recycle();
    }

    /**
     * Dispatch a touch event.
     * @param event The touch event to dispatch.
     * @return True if the event was consumed.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();

        // Dispatch to overlays
        synchronized (mOverlays) {
            int nbrOverlays = mOverlays.size();
            for (int i = 0; i < nbrOverlays; ++i) {
                // Overlays see the event before any component, in the order they were added; the
                // first one that handles it ends dispatch and the scene gets nothing.
                if (mOverlays.get(i).onTouchEvent(event)) {
                    return true;
                }
            }
        }

        // Reset for each event, so after dispatch it holds only the component that consumed this
        // event. Overlay consumption returns before this line and leaves the previous value in
        // place.
        mTouchEventConsumer = null;

        if (checkTouchDisabled(action)) {
            // Even a dropped event reports the consume setting, so the view keeps receiving the
            // rest of the gesture.
            return mConsumeTouchEvents;
        }

        // mTouching tracks whether a gesture is in progress, based only on the basic actions. It
        // is what disableTouch/enableTouch look at to decide whether to wait for the gesture to
        // end.
        if (action == MotionEvent.ACTION_MOVE) {
            mTouching = true;
        } else if (action == MotionEvent.ACTION_UP) {
            mTouching = false;
        } else if (action == MotionEvent.ACTION_DOWN) {
            mTouching = true;
        } else if (action == MotionEvent.ACTION_CANCEL) {
            mTouching = false;
        }

        // Dispatch touch event to the scene
        boolean wasConsumed = dispatchTouchEventTo(this, event) || mConsumeTouchEvents;

        if (FlixConfiguration.sDebugEnabled && !wasConsumed) {
            FlixUsageWarnings.SceneWarnings.touchEventNotConsumed(event);
        }

        return wasConsumed;
    }

    /**
     * Returns true when the event must be dropped. While mTouchToggleAfterGesture is set, the
     * previous enabled state stays in effect until ACTION_UP or ACTION_CANCEL, and that ending
     * event is still handled under the previous state. Enabled-then-toggled drops events;
     * disabled-then-toggled lets them through.
     */
    private boolean checkTouchDisabled(int action) {
        boolean disabled;

        if (isTouchEnabled()) {
            // Touch is enabled, but events are ignored until the current gesture ends
            if (mTouchToggleAfterGesture) {
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    mTouchToggleAfterGesture = false;
                }
                disabled = true;
            } else {
                disabled = false;
            }
        } else {
            // If touch is disabled, we take into account the mTouchToggleAfterGesture value
            if (mTouchToggleAfterGesture) {
                // If we are waiting for the gesture to end, we need to detect this
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    mTouchToggleAfterGesture = false;
                }
                disabled = false;
            } else {
                // Touch is disabled
                disabled = true;
                if (FlixConfiguration.sDebugEnabled) {
                    FlixUsageWarnings.SceneWarnings.touchNotEnabled();
                }
            }
        }
        return disabled;
    }

    /**
     * Dispatch a touch event to a component.
     * @param component Component to dispatch touch event to.
     * @param event The touch event to dispatch.
     * @return True if the event was consumed.
     */
    public boolean dispatchTouchEventTo(Component component, MotionEvent event) {
        boolean eventConsumed;

        // Dispatch order for a component: a BeforeDescendants veto first, then either its own
        // Dispatcher or the default child-first loop, and finally its own Touchable handler.
        if (component instanceof Touchable.BeforeDescendants &&
                ((Touchable.BeforeDescendants)component).onTouchEventBeforeDescendants(event)) {
            eventConsumed = true;
        } else if (!(component instanceof Touchable.Dispatcher)) {
            // Iterate backwards so that the topmost children get the event first
            int nbrChildren = component.getNbrChildren();
            for (int i = nbrChildren-1; i >= 0; --i) {
                Component child = component.getChild(i);
                // Hidden or culled children receive no events. The first child that consumes the
                // event, counting from the top, stops the loop.
                if (child.mSetToVisible && !child.mCulled &&
                    dispatchTouchEventTo(child, event)) {
                    // Because of the recursion, the deepest consumer returns first and sets the
                    // field. The outer levels see it is already set and leave it alone.
                    if (mTouchEventConsumer == null) {
                        // The deepest consuming component is recorded first
                        mTouchEventConsumer = child;
                    }
                    return true;
                }
            }
            if (component instanceof Touchable) {
                eventConsumed = ((Touchable)component).onTouchEvent(event);
            } else {
                eventConsumed = false;
            }
        } else {
            if (((Touchable.Dispatcher)component).onDispatchTouchEvent(event)) {
                // The dispatcher consumed the event
                return true;
            } else if (component instanceof Touchable) {
                eventConsumed = ((Touchable)component).onTouchEvent(event);
            } else {
                eventConsumed = false;
            }
        }


        return eventConsumed;
    }

    /**
     * To be used by {@link Touchable.Dispatcher}. Dispatches to all visible children which
     * are not culled.
     * @param component Component dispatching to it's children.
     * @param event The touch event to potentially dispatch.
     * @return True if the event was consumed.
     */
    public boolean dispatchTouchEventToChildren(Component component, MotionEvent event) {
        int nbrChildren = component.getNbrChildren();
        for (int i = nbrChildren-1; i >= 0; --i) {
            Component child = component.getChild(i);
            if (child.mSetToVisible && !child.mCulled &&
                dispatchTouchEventTo(child, event)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Dispatch a hover event.
     * @param event The hover event to dispatch.
     * @return True if the event was consumed.
     */
    public boolean dispatchHoverEvent(MotionEvent event) {
        // Unlike touch, hover events skip overlays and the touch-enabled check. They are still
        // reported as consumed when mConsumeTouchEvents is set.
        return dispatchHoverEventTo(this, event) || mConsumeTouchEvents;
    }

    /**
     * Dispatch a hover event to a component.
     * @param component Component to dispatch hover event to.
     * @param event The hover event to dispatch.
     * @return True if the event was consumed.
     */
    public boolean dispatchHoverEventTo(Component component, MotionEvent event) {
        boolean eventConsumed;
        if (component instanceof Touchable.BeforeDescendants &&
                ((Touchable.BeforeDescendants)component).onHoverEventBeforeDescendants(event)) {
            eventConsumed = true;
        } else if (!(component instanceof Touchable.Dispatcher)) {
            // Iterate backwards so that the topmost children get the event first
            int nbrChildren = component.getNbrChildren();
            for (int i = nbrChildren-1; i >= 0; --i) {
                Component child = component.getChild(i);
                if (child.mSetToVisible && !child.mCulled &&
                    dispatchHoverEventTo(child, event)) {
                    return true;
                }
            }
            if (component instanceof Touchable) {
                eventConsumed = ((Touchable)component).onHoverEvent(event);
            } else {
                eventConsumed = false;
            }
        } else {
            if (((Touchable.Dispatcher)component).onDispatchHoverEvent(event)) {
                // The dispatcher consumed the event
                return true;
            } else if (component instanceof Touchable) {
                eventConsumed = ((Touchable)component).onHoverEvent(event);
            } else {
                eventConsumed = false;
            }
        }

        return eventConsumed;
    }

    /**
     * To be used by {@link Touchable.Dispatcher}. Dispatches to all visible children which
     * are not culled.
     * @param component Component dispatching to it's children.
     * @param event The hover event to potentially dispatch.
     * @return True if the event was consumed.
     */
    public boolean dispatchHoverEventToChildren(Component component, MotionEvent event) {
        int nbrChildren = component.getNbrChildren();
        for (int i = nbrChildren-1; i >= 0; --i) {
            Component child = component.getChild(i);
            if (child.mSetToVisible && !child.mCulled &&
                dispatchHoverEventTo(child, event)) {
                return true;
            }
        }
        return false;
    }

    // --------------------------------------------------------------------------------------------
    // Life cycle
    // --------------------------------------------------------------------------------------------

    /**
     * Dispatch scene created event to everything.
     * @param sceneWidth Width of the scene.
     * @param sceneHeight Height of the scene.
     */
    public void dispatchSceneCreated(int sceneWidth, int sceneHeight) {
        // Explicit listeners are notified before components in the tree. Tree components are
        // visited depth-first, parent before children.
        int nbrSceneLifeCycleListeners = mLifeCycleListeners != null ? mLifeCycleListeners.size() : 0;
        for (int i = 0; i < nbrSceneLifeCycleListeners; ++i) {
            mLifeCycleListeners.get(i).onSceneCreated(this, sceneWidth, sceneHeight);
        }

        dispatchSceneCreated(this, sceneWidth, sceneHeight);
    }

    /**
     * Dispatch scene created event to a component.
     * @param rootComponent Root component of the subtree.
     * @param sceneWidth Width of the scene.
     * @param sceneHeight Height of the scene.
     */
    protected void dispatchSceneCreated(Component rootComponent, int sceneWidth, int sceneHeight) {
        // If the component is a listener, call it's method
        if (rootComponent instanceof LifeCycleListener) {
            ((LifeCycleListener)rootComponent).onSceneCreated(this, sceneWidth, sceneHeight);
        }

        int nbrChildren = rootComponent.getNbrChildren();
        for (int i = 0; i < nbrChildren; ++i) {
            dispatchSceneCreated(rootComponent.getChild(i), sceneWidth, sceneHeight);
        }
    }

    /**
     * Dispatch scene size changed event to everything.
     * @param prevSceneWidth The previous width of the scene.
     * @param prevSceneHeight The previous height of the scene.
     * @param sceneWidth The new width of the scene.
     * @param sceneHeight The new height of the scene.
     */
    public void dispatchSceneSizeChanged(int prevSceneWidth, int prevSceneHeight, int sceneWidth, int sceneHeight) {
        int nbrSceneLifeCycleListeners = mLifeCycleListeners != null ? mLifeCycleListeners.size() : 0;
        for (int i = 0; i < nbrSceneLifeCycleListeners; ++i) {
            mLifeCycleListeners.get(i).onSceneSizeChanged(this, prevSceneWidth, prevSceneHeight, sceneWidth, sceneHeight);
        }

        dispatchSceneSizeChanged(this, prevSceneWidth, prevSceneHeight, sceneWidth, sceneHeight);

        // A size change forces the draw filter to be applied again on the next draw.
        mQualityChanged = true;
    }

    /**
     * Dispatch scene size changed event to a component.
     * @param rootComponent Root component of the subtree.
     * @param prevSceneWidth The previous width of the scene.
     * @param prevSceneHeight The previous height of the scene.
     * @param sceneWidth The new width of the scene.
     * @param sceneHeight The new height of the scene.
     */
    protected void dispatchSceneSizeChanged(Component rootComponent, int prevSceneWidth, int prevSceneHeight,
                                            int sceneWidth, int sceneHeight) {
        // If the component is a listener, call it's method
        if (rootComponent instanceof LifeCycleListener) {
            ((LifeCycleListener)rootComponent).onSceneSizeChanged(this, prevSceneWidth, prevSceneHeight, sceneWidth, sceneHeight);
        }

        int nbrChildren = rootComponent.getNbrChildren();
        for (int i = 0; i < nbrChildren; ++i) {
            dispatchSceneSizeChanged(rootComponent.getChild(i), prevSceneWidth, prevSceneHeight, sceneWidth, sceneHeight);
        }
    }

    /**
     * Add a listener which will be triggered when life cycle events occur.
     * @param listener Listener to add.
     */
    public final void addLifeCycleListener(LifeCycleListener listener) {
        if (mLifeCycleListeners == null) {
            // Listener lists are created on first add. Duplicates are allowed and notified once
            // per registration.
            mLifeCycleListeners = new ArrayList<LifeCycleListener>(2);
        }
        mLifeCycleListeners.add(listener);
    }

    /**
     * Remove a listener from the list.
     * @param listener Listener to remove.
     */
    public final void removeLifeCycleListener(LifeCycleListener listener) {
        if (mLifeCycleListeners != null) {
            mLifeCycleListeners.remove(listener);
        }
    }

    /**
     * Add a draw listener.
     * @param listener Listener to add.
     */
    public final void addDrawListener(DrawListener listener) {
        if (mDrawListeners == null) {
            mDrawListeners = new ArrayList<DrawListener>(2);
        }
        mDrawListeners.add(listener);
    }

    /**
     * Remove a listener from the list.
     * @param listener Listener to remove.
     */
    public final void removeDrawListener(DrawListener listener) {
        if (mDrawListeners != null) {
            mDrawListeners.remove(listener);
        }
    }

    /**
     * No-op in the base scene.
     * @param printFutures Whether the benchmark should be enabled.
     */
    public void setBenchmarkEnabled(boolean printFutures) {}

    protected DrawingState getDrawingState() {
        return mDrawingStateStack.get();
    }

    /**
     * No-op in the base scene.
     */
    public void setupFindingMemoryLeaks() {}

    /**
     * No-op in the base scene.
     * @param desiredVerbose Whether the warnings should be verbose.
     */
    public void setupFlixUsageWarnings(boolean desiredVerbose) {}

    // --------------------------------------------------------------------------------------------
    // Bitmaps to load into texture memory
    // --------------------------------------------------------------------------------------------

    /**
     * Request that the supplied bitmap is drawn at the start of the next scene draw, so that it
     * gets loaded into texture memory.
     * @param bitmap The bitmap to load, can not be null.
     */
    public void requestLoadBitmapIntoTextureMemory(Bitmap bitmap) {
        if (bitmap == null) {
            throw new IllegalArgumentException("null bitmap not allowed");
        }
        if (mBitmapsToLoadIntoTextureMemory == null) {
            mBitmapsToLoadIntoTextureMemory = new ArrayList<Bitmap>();
            mLoadIntoTextureMemoryPaint = new Paint();
        }
        mBitmapsToLoadIntoTextureMemory.add(bitmap);
        // Need to invalidate to make sure the pre-cache draw actually happens
        invalidate();
    }

    /**
     * Each thread gets its own DrawingState instance, created on first access.
     */
    protected static class DrawingStateStack extends ThreadLocal<DrawingState> {
        @Override
        protected DrawingState initialValue() {
            return new DrawingState();
        }
    }

    // --------------------------------------------------------------------------------------------
    // Views to build display list
    // --------------------------------------------------------------------------------------------

    /**
     * Request that the supplied view is drawn at the start of the next scene draw, so that it
     * builds its display lists.
     * @param view The view to draw, can not be null.
     */
    public void requestBuildViewDisplayList(View view) {
        if (view == null) {
            throw new IllegalArgumentException("null view not allowed");
        }
        if (mViewsToBuildDisplayList == null) {
            mViewsToBuildDisplayList = new ArrayList<View>();
        }
        mViewsToBuildDisplayList.add(view);
        // Need to invalidate to make sure the pre-cache draw actually happens
        invalidate();
    }

    // --------------------------------------------------------------------------------------------
    // Draw
    // --------------------------------------------------------------------------------------------

    @Override
    public void draw(Canvas canvas, float originX, float originY, DrawingState drawingState) {
        // Cleared before anything else is drawn, so an invalidate() called from a draw listener, a
        // component or autoInvalidate() during this pass reaches the view again instead of being
        // skipped as already scheduled.
        mNewFrameScheduled = false;
        // The view may have moved since the last frame; marking the location dirty makes the next
        // getRootMatrix() call re-read the on-screen position once, rather than on every call.
        mViewLocationDirty = true;

        if (mDrawListeners != null) {
            int nbrDrawListeners = mDrawListeners.size();
            for (int i = 0; i < nbrDrawListeners; ++i) {
                mDrawListeners.get(i).onScenePreDraw(this, canvas);
            }
        }

        // Pending bitmaps and views are drawn before components so their upload or display-list
        // build happens first in this frame.
        if (mBitmapsToLoadIntoTextureMemory != null) {
            updateBitmapsToLoadIntoTextureMemory(canvas);
        }

        if (mViewsToBuildDisplayList != null) {
            updateViewsToBuildDisplayLists(canvas);
        }

        // The draw filter is applied again only after a quality or size change. It is set on the
        // canvas passed to this draw.
        if (mQualityChanged) {
            updateQuality(canvas);
        }

        // In high quality the canvas is scaled by 1.00001, which changes a 1000-pixel extent by
        // only 0.01 pixel. The scale stays on the canvas for the rest of this draw, including
        // overlays and post-draw listeners.
        if (mHighQuality) {
            // Scale very slightly up when drawing in high quality
            float scaleFactor = 1.00001f;
            canvas.scale(scaleFactor, scaleFactor);
        }

        // Draw components
        super.draw(canvas, originX, originY, drawingState);

        // Invalidation for the next frame is requested after components are drawn, since
        // mNewFrameScheduled was cleared at the start of this draw.
        autoInvalidate();

        // Schedule tasks to run after the draw
        if (mTasksAfterDraw != null) {
            // Tasks queued with addTaskAfterDraw move into the scheduler only once the frame has
            // been drawn, in the order they were added. Adding them triggers scheduleUpdate
            // through SceneScheduler.
            while (!mTasksAfterDraw.isEmpty()) {
                mScheduler.addTask(mTasksAfterDraw.pollFirst());
            }
        }

        // Draw overlays
        synchronized (mOverlays) {
            int nbrOverlays = mOverlays.size();
            for (int i = 0; i < nbrOverlays; ++i) {
                mOverlays.get(i).onDraw(canvas);
            }
        }

        if (mDrawListeners != null) {
            int nbrDrawListeners = mDrawListeners.size();
            for (int i = 0; i < nbrDrawListeners; ++i) {
                mDrawListeners.get(i).onScenePostDraw(this, canvas);
            }
        }
    }

    protected void updateBitmapsToLoadIntoTextureMemory(Canvas canvas) {
        int nbrBitmapsToLoadIntoTextureMemory = mBitmapsToLoadIntoTextureMemory.size();
        if (nbrBitmapsToLoadIntoTextureMemory > 0) {
            for (int i = 0; i < nbrBitmapsToLoadIntoTextureMemory; ++i) {
                // Every bitmap is drawn at 0,0 before the scene itself and is then overdrawn. The
                // list is cleared, so each request is drawn once.
                canvas.drawBitmap(mBitmapsToLoadIntoTextureMemory.get(i), 0, 0, mLoadIntoTextureMemoryPaint);
            }
            mBitmapsToLoadIntoTextureMemory.clear();
        }
    }

    protected void updateViewsToBuildDisplayLists(Canvas canvas) {
        int nbrViewsToBuildDisplayList = mViewsToBuildDisplayList.size();
        if (nbrViewsToBuildDisplayList > 0) {
            for (int i = 0; i < nbrViewsToBuildDisplayList; ++i) {
                mViewsToBuildDisplayList.get(i).draw(canvas);
            }
            mViewsToBuildDisplayList.clear();
        }
    }

    protected void updateQuality(Canvas canvas) {
        mQualityChanged = false;

        if (mHighQuality) {
            // The filter's first argument clears flags and the second sets them. High quality
            // forces anti-aliasing and bitmap filtering on; low quality strips both.
            int flags = Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG;
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, flags));
        } else {
            int mask = Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG;
            canvas.setDrawFilter(new PaintFlagsDrawFilter(mask, 0));
        }
    }

    protected void autoInvalidate() {
        // INVALIDATE_IF_RUNNING_TASKS redraws only while regular tasks remain. Any value other
        // than the three constants behaves like never.
        if (mAutoInvalidate != INVALIDATE_NEVER) {
            if (mAutoInvalidate == INVALIDATE_IF_RUNNING_TASKS) {
                if (mScheduler.hasRegularTasks()) {
                    invalidate();
                }
            } else if (mAutoInvalidate == INVALIDATE_ALWAYS) {
                invalidate();
            }
        }
    }

    // --------------------------------------------------------------------------------------------
    // Other
    // --------------------------------------------------------------------------------------------

    /**
     * Destroy the scene: clear all tasks and descendants, remove pending handler callbacks
     * and clear the bitmap cache.
     */
    public void destroy() {
        // Tasks are cleared first so no update added during teardown runs against a cleared tree.
        // Pending callbacks on the view's handler, including a posted update, are then removed.
        clearTasks();
        clearAllDescendants();
        // getHandler() dereferences the view, so destroy() needs the view to be set. The handler
        // itself may be null when the view is detached.
        Handler handler = getHandler();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (mBitmapCache != null) {
            mBitmapCache.clear();
        }
    }

    /**
     * No-op in the base scene.
     * @param fpsCounter The fps counter.
     */
    public void setFpsCounter(FpsCounter fpsCounter) {}

    /**
     * Get fps counter for the scene.
     * @return Always null in the base scene.
     */
    public FpsCounter getFpsCounter() {
        return null;
    }

    /**
     * No-op in the base scene.
     * @param drawTouch Whether or not to draw touch positions.
     */
    public void setDrawTouch(boolean drawTouch) {}

    /**
     * Get draw touch parameters for the scene.
     * @return Always null in the base scene.
     */
    public DebugScene.DrawTouchParameters getDrawTouchParameters() {
        return null;
    }

    /**
     * No-op in the base scene.
     * @param drawInvalidateRegion Whether to draw the invalidated region or not.
     */
    public void setDrawInvalidatedRegion(boolean drawInvalidateRegion) {}

    /**
     * No-op in the base scene.
     * @param printTouchConsumer Whether to print the touch consumer or not.
     */
    public void setPrintTouchConsumer(boolean printTouchConsumer) {}

    /**
     * No-op in the base scene.
     * @param printTouchConsumer Whether to print the touch consumer or not.
     * @param enableFormatPrinting Whether to enable format printing.
     */
    public void setPrintTouchConsumer(boolean printTouchConsumer, boolean enableFormatPrinting) {}
}
