package com.velnenor.flix.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Helper used to handle the touch and movement of scrolling items
 * in a list.
 *
 * <p>
 * Basic scrolling is handled by {@link #move(float)}. When using this method, call
 * {@link #moveBegin()} before moving the list and {@link #moveEnd()} after moving it.
 *
 * <p>
 * When using the {@link GestureDetector}, the movement is instead handled automatically by using
 * {@link #onPress(float, float, MotionEvent)}, {@link #onDrag(float, float, float, float, android.view.MotionEvent)},
 * {@link #onSwipe(float, float, float, float, android.view.MotionEvent)} and
 * {@link #onReleased()}.
 *
 * <p>
 * Either way, this helper keeps sending move events using
 * {@link com.velnenor.flix.util.ListTouchHelper.Listener#onMove(float, float)} until it stops.
 *
 * <p>
 * Stopping occurs in any the following scenarios:
 * <ul>
 *     <li>When a drag operation is ended without a swipe operation</li>
 *     <li>When a fling (swipe) operation is ended and the velocity drops below the stopped
 *         velocity threshold</li>
 *     <li>When snapping (see {@link #snapToClosest()}) arrives to the closest matching snapping
 *         position.</li>
 *
 * </ul>
 *
 * <p>
 * There are four types of move, see {@link #getMoveType()}.
 */
public class ListTouchHelper implements GestureDetector.GestureListener {

    /**
     * Drag scrolling horizontally.
     */
    public static final int DIRECTION_HORIZONTAL = 1;

    /**
     * Drag scrolling vertically.
     */
    public static final int DIRECTION_VERTICAL = 0;

    /**
     * Unknown move type.
     */
    public static final int MOVE_TYPE_UNKNOWN = 0;

    /**
     * Drag move type. See {@link #onDrag(float, float, float, float, MotionEvent)}.
     */
    public static final int MOVE_TYPE_DRAG = 1;

    /**
     * Fling move type. See {@link #onSwipe(float, float, float, float, MotionEvent)}.
     */
    public static final int MOVE_TYPE_FLING = 2;

    /**
     * Snap move type. See {@link #snapToClosest()}.
     */
    public static final int MOVE_TYPE_SNAP = 3;

    /**
     * Used for disabling threshold properties.
     * <p>
     * When passed to the setters or adjusters of the velocity thresholds, the threshold is
     * set to an infinite value so that it never triggers.
     * <p>
     * This value is the same as {@code Float.NaN}.
     */
    public static final float DISABLED = Float.NaN;

    /**
     * Default dragging speed multiplier, relative to a 240 dpi screen.
     */
    public static final float DRAGGING_SPEED = 0.003f;

    /**
     * Default fling movement scale factor.
     * A larger factor means longer fling.
     */
    public static final float FLING_SPEED = 0.004f;

    /**
     * Default fling acceleration power curve.
     * Acceleration must be greater than 0. If 1, then no acceleration is applied.
     * See {@link #getFlingAcceleration()}.
     */
    public static final float FLING_ACCELERATION = 1.0f;

    /**
     * Default fling friction value. See {@link FrictionDynamics}.
     * A larger friction means that the list slows down quicker.
     */
    public static final float FLING_FRICTION = 1.5f;

    /**
     * The velocity threshold for starting a fling. Swiping with less velocity than
     * this, but still more than the FlickVelocityThreshold will result in a snapping
     * gesture. See {@link #setFlingVelocityThreshold(float)} and
     * {@link #setFlickVelocityThreshold(float)}.
     */
    public static final float START_FLING_VELOCITY_THRESHOLD = 0.25f;

    /**
     * The velocity threshold for a swipe to flick to the adjacent snapping point.
     * See {@link #setFlickVelocityThreshold(float)}.
     */
    public static final float START_FLICK_VELOCITY_THRESHOLD = START_FLING_VELOCITY_THRESHOLD;

    /**
     * The velocity threshold below which a fling or a snap is considered stopped.
     * See {@link #setStoppedVelocityThreshold(float)}.
     */
    public static final float STOPPED_VELOCITY_THRESHOLD = 0.01f;

    /**
     * The threshold of velocity for automatically snapping on flings. By default,
     * gestures will stop wherever the user leaves them, e.g. a fling gesture will calm
     * down and eventually come to a rest at the place that the current velocity manages
     * to reach. With auto snapping enabled (see {@link #setAutoSnapping(boolean)}), the
     * handler will snap when the fling velocity becomes less than this threshold.
     */
    public static final float TO_SNAP_VELOCITY_THRESHOLD = 2.5f;

    /**
     * Default snapping spring stiffness.
     * A larger stiffness means snapping becomes more rigid and instant.
     * See {@link #setSnapStiffness(float)}.
     */
    public static final float SNAP_STIFFNESS = 150.f;

    /**
     * Default snapping spring damping.
     * See {@link #setSnapDamping(float)}.
     */
    public static final float SNAP_DAMPING = 1.f;

    /**
     * Default distance to snapping point for classifying a snap as successful.
     * See {@link #isSnapped()}, {@link #setSnappedDistanceTolerance(float)}.
     */
    public static final float SNAPPED_DISTANCE_TOLERANCE = 0.002f;

    /**
     * Default rubber band length.
     */
    public static final float RUBBER_BAND_LENGTH = 1.f;

    /**
     * Default rubber band friction.
     */
    public static final float RUBBER_BAND_FRICTION = 24.f;

    /**
     * Default rubber band stiffness.
     */
    public static final float RUBBER_BAND_STIFFNESS = 300.f;

    /**
     * Default rubber band spring damping.
     */
    public static final float RUBBER_BAND_DAMPING = 1.f;

    /**
     * The smoothing value for velocity changes.
     */
    private static final float VELOCITY_SMOOTHING = 0.15f;

    /**
     * The threshold time for which a movecommand has to be detected within for it to be considered as zero velocity.
     */
    private static final long DELAY_AT_REST = 500L;

    /**
     * Reference dpi that the default speed values are tuned for.
     */
    private static final float DEFAULT_DPI = 240.f;

    /**
     * Default rubber band speed multiplier.
     */
    public static final float RUBBER_BAND_SPEED_MULTIPLIER = 0.3f;

    /**
     * True if moving beyond the minimum bound uses the rubber band effect, false if the
     * position is clamped to the bound.
     */
    protected boolean mRubberbandAtMinBound;

    /**
     * True if moving beyond the maximum bound uses the rubber band effect, false if the
     * position is clamped to the bound.
     */
    protected boolean mRubberbandAtMaxBound;

    /**
     * Factor for the movement beyond the bounds.
     * See {@link #getRubberbandSpeedMultiplier()}.
     */
    protected float mRubberbandSpeedMultiplier;

    /**
     * The maximum distance the handler can be moved beyond the bounds.
     */
    protected float mRubberbandLength;

    /**
     * Fling friction used while outside the bounds.
     */
    protected float mRubberbandFriction;

    /**
     * How tightly rubber band will stay to the bounds.
     */
    protected float mRubberbandStiffness;

    /**
     * Damping of the spring used when snapping back to the bounds.
     */
    protected float mRubberbandDamping;

    /**
     * The current velocity of the handler.
     */
    protected float mVelocity;

    /**
     * Distance passed by the handler's current position in the last update.
     */
    protected float mDeltaPosition;

    /**
     * Current position of the handler, measured along the axis set by
     * {@link #setDirection(int, boolean)}.
     */
    protected float mPosition;

    /**
     * Position of the handler at the start of a drag operation, see
     * {@link #getDragDistance()}.
     */
    protected float mDragStartPosition;

    /**
     * Position of the handler at the start of a fling operation, see
     * {@link #getFlingDistance()}.
     */
    protected float mFlingStartPosition;

    protected boolean mBoundsEnabled;

    protected float mBoundsMin;

    protected float mBoundsMax;

    /**
     * True if we're currently in a drag operation.
     */
    protected boolean mDragging;

    /**
     * True if we're currently handling a fling/swipe operation.
     */
    protected boolean mFlinging;

    /**
     * True if we're currently snapping.
     */
    protected boolean mSnapping;

    /**
     * True if we've done a swipe since the last press, to be used by onReleased.
     */
    protected boolean mSwiped;

    /**
     * See {@link #setDelayedStop(boolean)}.
     */
    protected boolean mDelayedStop;

    protected float mDpiScaling;

    protected float mDraggingSpeed;

    protected float mFlingSpeed;

    /**
     * See {@link #getFlingAcceleration()}.
     */
    protected float mFlingAcceleration;

    protected float mFlingFriction;

    protected float mFlickVelocityThreshold;

    protected float mFlingVelocityThreshold;

    protected float mStoppedVelocityThreshold;

    protected float mToSnapVelocityThreshold;

    protected float mSnapStiffness;

    protected float mSnapDamping;

    protected boolean mAutoSnappingEnabled;

    protected float mSnappedDistanceTolerance;

    protected SnappingStrategy mSnappingStrategy;
    protected SnappingStrategy.Snap mSnap;

    protected int mDirection;

    protected boolean mInvertedDirection;

    protected int mMoveType;

    protected DisplayMetrics mDisplayMetrics;

    protected long mLastMoveTime;
    protected List<Listener> mListeners;

    protected FrictionDynamics mFlingDynamics;
    protected SpringDynamics mSnapDynamics;

    protected Scheduler mScheduler;

    protected FlingTask mFlingTask;

    protected SnapTask mSnapTask;

    /**
     * Listener for touch and movement events for lists.
     */
    public interface Listener {
        /**
         * Called when the handler was pressed.
         *
         * @param position The position when pressed.
         */
        void onPress(float position);

        /**
         * Called when a dragging sequence was started using the GestureListener
         * event methods, or when {@link ListTouchHelper#moveBegin()} is called.
         *
         * @param position The position when started.
         * @param velocity The start velocity.
         *
         */
        void onMoveStarted(float position, float velocity);

        /**
         * Called when the handler was moved to another position.
         *
         * @param position The current position.
         * @param velocity The current velocity.
         */
        void onMove(float position, float velocity);

        /**
         * Called when flicking to a different position. This means that a
         * swiping gesture is detected, with a higher velocity than the flick
         * threshold but not high enough to fling, and a snapping position was found.
         *
         * @param fromPosition The position when starting the flick.
         * @param toPosition The destination position for the flick.
         * @param velocity The flick velocity.
         *
         * @see #onFling(float, float)
         */
        void onFlick(float fromPosition, float toPosition, float velocity);

        /**
         * Called when flinging. This means that a swiping gesture is detected,
         * with a higher velocity than the fling threshold.
         *
         * <p>
         * Further notification for the resulting snap event can be gained using
         * {@link #onStop(float)} or {@link #onSnap(float, float)}
         *
         * @param position The position when starting the fling.
         * @param velocity The fling velocity.
         *
         * @see #onFlick(float, float, float)
         */
        void onFling(float position, float velocity);

        /**
         * Called when snapping to a position.
         *
         * @param position The start position of the snapping.
         * @param snapPosition The destination position of the snapping.
         */
        void onSnap(float position, float snapPosition);

        /**
         * Called when the handler was released and the movement has stopped.
         *
         * @param position The position when stopped.
         */
        void onStop(float position);

        /**
         * Called when the handler bounds are enabled or disabled by invoking
         * respectively {@link #setBounds(float, float)} and {@link #setBoundsDisabled()}.
         *
         * @param enabled The new state of bounds.
         * @param min The new minimum bound position.
         * @param max The new maximum bound position.
         */
        void onBoundsChanged(boolean enabled, float min, float max);

        /**
         * Empty version of the {@code Listener} interface. Makes it easy to override
         * only relevant methods.
         */
        static abstract class Adapter implements Listener {
            @Override
            public void onPress(float position) {}

            @Override
            public void onMoveStarted(float position, float velocity) {}

            @Override
            public void onMove(float position, float velocity) {}

            @Override
            public void onFlick(float fromPosition, float toPosition, float velocity) {}

            @Override
            public void onFling(float position, float velocity) {}

            @Override
            public void onSnap(float position, float snapPosition) {}

            @Override
            public void onStop(float position) {}

            @Override
            public void onBoundsChanged(boolean enabled, float min, float max) {}
        }
    }

    /**
     * Strategy interface defining snapping positions for a {@link ListTouchHelper} to snap to.
     */
    public interface SnappingStrategy {
        /**
         * Called when the {@link ListTouchHelper} is requested to find a snap for its current position.
         * @param source An instance of the {@link ListTouchHelper} currently running.
         * @param position The current position of the {@link ListTouchHelper}.
         * @param output The output object that information about this snap will be written to.
         * @return True if this strategy found a snap for the specified position, otherwise false.
         */
        boolean onRequestSnap(ListTouchHelper source, float position, ListTouchHelper.SnappingStrategy.Snap output);

        /**
         * Simple container class for collecting data about a snapping strategy's calculation.
         * Stores information about the snapping points surrounding the current position.
         */
        public static class Snap {

            /**
             * Value for that the property hasn't been set yet.
             */
            public static final float POSITION_NONE = Float.NEGATIVE_INFINITY;

            /**
             * Value for that the property hasn't been set yet.
             */
            public static final int INDEX_NONE = Integer.MIN_VALUE;

            /**
             * The index of the previous snapping point at {@link #mPositionPrev}.
             * Can be set to INDEX_NONE to mark it as uninitialized.
             */
            protected int mIndexPrev;

            /**
             * The position of the closest previous snapping point.
             */
            protected float mPositionPrev;

            /**
             * The index of the next snapping point at {@link #mPositionNext}.
             * Can be set to INDEX_NONE to mark it as uninitialized.
             */
            protected int mIndexNext;

            /**
             * The position of the closest next snapping point.
             */
            protected float mPositionNext;

            /**
             * The current position, should be copied to this property from
             * the source {@code ListTouchHelper}'s {@code mPosition}.
             */
            protected float mPosition = POSITION_NONE;

            /**
             * The current snapping resistance, used for choosing between
             * the prev and the next snap positions.
             */
            protected float mResistance;

            public Snap() {
                reset();
            }

            /**
             * Resets the snapping points and the resistance back to their defaults.
             */
            public void reset() {
                mIndexPrev = INDEX_NONE;
                mPositionPrev = POSITION_NONE;
                mIndexNext = INDEX_NONE;
                mPositionNext = POSITION_NONE;
                mResistance = 0.f;
            }

            /**
             * Defines the resistance used when snapping at the end of a fling. The position
             * has to pass this fraction of the distance between the two snap points, counted
             * from the point behind in the fling direction, for the snap to go to the point
             * ahead; otherwise it goes back to the point behind. A value of 0.0 always snaps
             * to the point ahead.
             *
             * @param resistance The amount of resistance between previous and next, defined
             *                   as a factor of the distance between the two points.
             */
            public void setResistance(float resistance) {
                mResistance = resistance;
            }

            /**
             * Sets the position for the point before the position of the current element.
             * Uninitializes the mIndexPrev property, to mark that the index value for this position
             * is not yet set.
             * @param position The position of the previous snap.
             */
            public void setPrev(float position) {
                mIndexPrev = INDEX_NONE;
                mPositionPrev = position;
            }

            /**
             * Sets the position for the point after the position of the current element.
             * Uninitializes the mIndexNext property, to mark that the index value for this position
             * is not yet set.
             * @param position The position of the next snap.
             */
            public void setNext(float position) {
                mIndexNext = INDEX_NONE;
                mPositionNext = position;
            }

            /**
             * Sets the position and index for the point before the position of the current element.
             * @param index The index of the previous snap.
             * @param position The position of the previous snap.
             */
            public void setPrev(int index, float position) {
                mIndexPrev = index;
                mPositionPrev = position;
            }

            /**
             * Sets the position and index for the point after the position of the current element.
             * @param index The index of the next snap.
             * @param position The position of the next snap.
             */
            public void setNext(int index, float position) {
                mIndexNext = index;
                mPositionNext = position;
            }
        }
    }

    /**
     * Default snapping strategy. Snapping points specified with
     * equal intervals.
     */
    public static class PeriodicSnappingStrategy implements SnappingStrategy {
        private float mSnappingInterval;

        public PeriodicSnappingStrategy(float snappingInterval) {
            mSnappingInterval = snappingInterval;
        }

        public void setSnappingInterval(float snappingInterval) {
            mSnappingInterval = snappingInterval;
        }

        public float getSnappingInterval() {
            return mSnappingInterval;
        }

        @Override
        public boolean onRequestSnap(ListTouchHelper source, float position, Snap output) {

            // Math.floor rather than a cast keeps negative positions working. Example: interval 1,
            // position -0.3 gives prev index -1 at -1.0 and next index 0 at 0.0.
            int indexPrev = (int) Math.floor(position / mSnappingInterval);
            float positionPrev = indexPrev * mSnappingInterval;
            output.setPrev(indexPrev, positionPrev);
            // The next point is always one interval ahead, even when the position sits exactly on
            // a snapping point.
            output.setNext(indexPrev + 1, positionPrev + mSnappingInterval);

            return true;
        }
    }

    /**
     * Snapping strategy saving a list of points for snapping.
     */
    public static class PointListSnappingStrategy implements SnappingStrategy {
        private List<Float> mPointList;

        public PointListSnappingStrategy() {
            mPointList = new ArrayList<>();
        }

        public PointListSnappingStrategy(float[] points) {
            this();
            setPoints(points);
        }

        /**
         * Sets a the points in the list dropping any previously set points.
         * @param points The array of points to store in the list.
         */
        public void setPoints(float[] points) {
            mPointList.clear();
            addPoints(points);
        }

        /**
         * Adds a single point to the list of snappable points.
         * @param point The point to add.
         */
        public void addPoint(float point) {
            addPoint(point, true);
        }

        /**
         * Adds a single point to the list of snappable points and optionally
         * re-sort the list.
         * @param point The point to add.
         * @param sort True to sort the list after adding this point, otherwise false.
         */
        public void addPoint(float point, boolean sort) {
            mPointList.add(point);
            if (sort) sort();
        }

        /**
         * Adds a list of points to the list of snappable points and re-sorts
         * the list.
         * @param points The points to add.
         */
        public void addPoints(float[] points) {
            addPoints(points, true);
        }

        /**
         * Adds a list of points to the list of snappable points and optionally
         * re-sort the list.
         * @param points The points to add.
         * @param sort To sort the list after adding these points, otherwise false.
         */
        public void addPoints(float[] points, boolean sort) {
            for (float point : points) mPointList.add(point);
            if (sort) sort();
        }

        /**
         * Removes all points from the list.
         */
        public void clearPoints() {
            mPointList.clear();
        }

        /**
         * Sorts this list to discover each point's prev and next points efficiently.
         */
        public void sort() {
            Collections.sort(mPointList);
        }

        @Override
        public boolean onRequestSnap(ListTouchHelper source, float position, Snap output) {
            // If no points defined, ditch the work early
            if (mPointList.isEmpty()) return false;

            // Binary search for the first snappable point not below the current position
            int indexNext = Collections.binarySearch(mPointList, position);
            if (indexNext < 0)
                // position not found in list. The binary search returns
                // a negative value which can be converted to an index of the
                // list that has the first element larger than position
                indexNext = -indexNext - 1;
            // Make sure indexNext isn't greater than the last index of the list
            if (indexNext > mPointList.size() - 1) indexNext = mPointList.size() - 1;

            // Find the prev index too.
            int indexPrev = (indexNext <= 0) ? 0 : (indexNext - 1);

            // Update the Snap object
            output.setPrev(indexPrev, mPointList.get(indexPrev));
            output.setNext(indexNext, mPointList.get(indexNext));
            return true;
        }
    }

    /**
     * Snapping strategy acting as a proxy for the bounds set on the
     * associated ListTouchHelper. No custom snapping points defined.
     */
    public static class BoundsSnappingStrategy implements SnappingStrategy {
        private final ListTouchHelper mListTouchHelper;

        public BoundsSnappingStrategy(ListTouchHelper listTouchHelper) {
            mListTouchHelper = listTouchHelper;
        }

        @Override
        public boolean onRequestSnap(ListTouchHelper source, float position, Snap output) {
            // Indices 0 and 1 stand for the minimum and maximum bound; the bounds are read at
            // request time, so later setBounds calls take effect.
            output.setPrev(0, mListTouchHelper.mBoundsMin);
            output.setNext(1, mListTouchHelper.mBoundsMax);
            return true;
        }
    }

    /**
     * Creates a helper for list movement handling based on the screen metrics provided
     * in the {@code context}.
     *
     * @param context Any context for accessing the display metrics.
     * @param scheduler The scheduler for animating the list.
     */
    public ListTouchHelper(Context context, Scheduler scheduler) {
        // The scheduler drives every fling and snap animation and is used without null checks
        // later, so it is required.
        if (scheduler == null)
            throw new IllegalArgumentException("A Scheduler must be provided");

        mDisplayMetrics = new DisplayMetrics();
        final WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);

        mScheduler = scheduler;
        mListeners = new ArrayList<>();
        // Starting far in the past makes the first move report zero velocity rather than a value
        // measured from time zero.
        mLastMoveTime = -DELAY_AT_REST;
        mDelayedStop = true;

        setDirection(DIRECTION_VERTICAL);
        setDefaultParams();

        // Default: a snapping point at every whole unit of position.
        mSnappingStrategy = new PeriodicSnappingStrategy(1f);
        mSnap = new SnappingStrategy.Snap();
        mFlingDynamics = new FrictionDynamics(FLING_FRICTION);
        mFlingTask = new FlingTask();
        mSnapDynamics = new SpringDynamics();
        mSnapTask = new SnapTask();
    }

    /**
     * Sets the scrolling direction of the list.
     *
     * @param direction DIRECTION_HORIZONTAL or DIRECTION_VERTICAL.
     *
     * @see #DIRECTION_HORIZONTAL
     * @see #DIRECTION_VERTICAL
     * @see #setDirection(int, boolean)
     */
    public void setDirection(int direction) {
        setDirection(direction, false);
    }

    /**
     * Sets the scrolling direction of the list.
     *
     * @param direction DIRECTION_HORIZONTAL or DIRECTION_VERTICAL.
     * @param inverted Invert the direction of dragging.
     *
     * @see #DIRECTION_HORIZONTAL
     * @see #DIRECTION_VERTICAL
     */
    public void setDirection(int direction, boolean inverted) {
        mDirection = direction;
        mInvertedDirection = inverted;
    }

    /**
     * Enables or disables automatic snapping on release and at the end of flings.
     * @param snap True to snap automatically, otherwise false.
     */
    public void setAutoSnapping(boolean snap) {
        mAutoSnappingEnabled = snap;
    }

    /**
     * The input strategy object for the {@link ListTouchHelper} to use. Will be
     * called whenever the helper decides to snap. Setting it to {@code null}
     * makes snapping throw an {@link IllegalStateException}.
     *
     * <p>
     * See {@link ListTouchHelper} for some predefined
     * {@link ListTouchHelper.SnappingStrategy} implementations.
     *
     * @param strategy The strategy object to use.
     */
    public void setSnappingStrategy(SnappingStrategy strategy) {
        mSnappingStrategy = strategy;
    }

    /**
     * Retrieves the {@link ListTouchHelper.SnappingStrategy} currently in use.
     * <p>
     * A {@link ClassCastException} is thrown at the call site if the currently used
     * implementation of the {@code SnappingStrategy} interface doesn't match
     * the desired return class type.
     *
     * @param snappingStrategyClass The type of the currently used snapping strategy.
     */
    public <T extends SnappingStrategy> T getSnappingStrategy(Class<T> snappingStrategyClass) {
        return (T) mSnappingStrategy;
    }

    /**
     * See {@link #getSnappingStrategy(Class)}.
     *
     *<p>
     * A {@link ClassCastException} is thrown at the call site if the currently used
     * implementation of the {@code SnappingStrategy} interface doesn't match
     * the desired return class type, inferred from the left value of the
     * assignment. Example:<br><br>
     * {@code MyStrategy strategy = listTouchHelper.<MyStrategy>getSnappingStrategy(); }
     *
     */
    public <T extends SnappingStrategy> T getSnappingStrategy() {
        return (T) mSnappingStrategy;
    }

    public void setDpiScaling(float dpiScaling) {
        mDpiScaling = dpiScaling;
    }

    /**
     * Applies default movement parameters. Will calculate the dpi scaling, which is used by
     * all speed settings to adjust them by, based on the average density of the pixels
     * in the screen, based on the reported metrics of the {@link DisplayMetrics} object
     * used for creating this handler.
     */
    public void setDefaultParams() {
        // The dpi scaling uses the mean of the horizontal and vertical dpi. Example: 480 dpi gives
        // 240 / 480 = 0.5, halving drag and fling speeds.
        final float targetDpi = (mDisplayMetrics.ydpi + mDisplayMetrics.xdpi) / 2f;
        mDpiScaling = DEFAULT_DPI / targetDpi;
        setDraggingSpeed(DRAGGING_SPEED);
        setFlingSpeed(FLING_SPEED);
        setFlingAcceleration(FLING_ACCELERATION);
        setFlingFriction(FLING_FRICTION);
        setSnapStiffness(SNAP_STIFFNESS);
        setSnapDamping(SNAP_DAMPING);
        setRubberbandEnabled(true, true);
        setRubberbandSpeedMultiplier(RUBBER_BAND_SPEED_MULTIPLIER);
        setRubberbandLength(RUBBER_BAND_LENGTH);
        setRubberbandFriction(RUBBER_BAND_FRICTION);
        setRubberbandStiffness(RUBBER_BAND_STIFFNESS);
        setRubberbandDamping(RUBBER_BAND_DAMPING);
        setFlickVelocityThreshold(START_FLICK_VELOCITY_THRESHOLD);
        setFlingVelocityThreshold(START_FLING_VELOCITY_THRESHOLD);
        setStoppedVelocityThreshold(STOPPED_VELOCITY_THRESHOLD);
        setToSnapVelocityThreshold(TO_SNAP_VELOCITY_THRESHOLD);
        setSnappedDistanceTolerance(SNAPPED_DISTANCE_TOLERANCE);
    }

    /**
     * Sets movement speed, dragging and snapping parameters without the dpi scaling
     * applied, making the list scrolling measure in pixels.
     *
     * @see #setDefaultParams()
     */
    public void setPixelPreciseParams() {
        // Pixel-precise velocity thresholds scale with the smaller screen side, so they keep their
        // proportions across screen sizes; mDpiScaling is 1 so drag deltas pass through as pixels.
        final int screenSize = Math.min(mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);
        mDpiScaling = 1.f;
        setDraggingSpeed(1.f);
        setFlingSpeed(1.f);
        setSnappedDistanceTolerance(0.5f);
        // Velocity thresholds and rubber band length are scaled by the smallest screen dimension.
        setToSnapVelocityThreshold(screenSize * 2.5f);
        setStoppedVelocityThreshold(screenSize * 0.01f);
        setFlingVelocityThreshold(screenSize * 0.25f);
        setFlickVelocityThreshold(screenSize * 0.25f);
        setRubberbandLength(screenSize * RUBBER_BAND_LENGTH);
    }

    /**
     * Adjusts the speed related parameters of the list by the same factor.
     * @param factor The adjust factor.
     */
    public void adjustMasterSpeed(float factor) {
        // Damping, friction and the rubber band speed multiplier are left unchanged; only values
        // tied to distance or speed are scaled.
        mDraggingSpeed      *= factor;
        mFlingSpeed         *= factor;
        mFlickVelocityThreshold     *= factor;
        mFlingVelocityThreshold     *= factor;
        mStoppedVelocityThreshold   *= factor;
        mToSnapVelocityThreshold    *= factor;
        mSnapStiffness      *= factor;
        mSnappedDistanceTolerance   *= factor;
        mRubberbandLength   *= factor;
        mRubberbandStiffness    *= factor;
    }

    /**
     * Adjusts drag and fling speed, that can be used for calibrating scrolling movements. The
     * {@code acceleration} factor and the {@code friction} factor adjust the fling acceleration
     * and the fling friction respectively. A greater acceleration means the fling grows more
     * and more exponentially the faster it is. A larger friction means that the list slows
     * down quicker.
     *
     * @param draggingSpeed Factor of calibration for the dragging speed of the list.
     * @param flingingSpeed Factor of calibration for the flinging speed of the list.
     * @param acceleration Factor of calibration for the (swipe) fling acceleration.
     * @param friction Factor of calibration for the (swipe) fling friction.
     */
    public void adjustScrolling(float draggingSpeed, float flingingSpeed, float acceleration, float friction) {
        adjustDraggingSpeed(draggingSpeed);
        adjustFlingSpeed(flingingSpeed);
        adjustFlingAcceleration(acceleration);
        adjustFlingFriction(friction);
    }

    /**
     * Adjusts the snapping spring by the given factors.
     *
     * @param stiffness Factor for the snap stiffness.
     * @param damping Factor for the snap damping.
     */
    public void adjustSnapping(float stiffness, float damping) {
        adjustSnapStiffness(stiffness);
        adjustSnapDamping(damping);
    }

    /**
     * Adjusts the rubber band parameters by the given factors.
     *
     * @param inertia Factor dividing the rubber band speed multiplier and scaling the
     *                rubber band friction and damping.
     * @param stiffness Factor for the rubber band stiffness.
     * @param length Factor for the rubber band length.
     */
    public void adjustRubberband(float inertia, float stiffness, float length) {
        // A larger inertia slows rubber band motion and also raises its friction and damping.
        adjustRubberbandSpeedMultiplier(1.f / inertia);
        adjustRubberbandLength(length);
        adjustRubberbandFriction(inertia);
        adjustRubberbandStiffness(stiffness);
        adjustRubberbandDamping(inertia);
    }

    /**
     * A value that scales the movement for each call to {@code #move()}
     * during drag operations i.e. initiated using the
     * {@code GestureDetector.GestureListener#onDrag(float, float, float, float, MotionEvent)}
     * method.
     * <p>The default for this value is {@link #DRAGGING_SPEED}.
     *
     * @param speedMultiplier The desired drag speed value.
     */
    public void setDraggingSpeed(float speedMultiplier) {
        mDraggingSpeed = speedMultiplier;
    }

    /**
     * See {@link #setDraggingSpeed(float)}
     */
    public void adjustDraggingSpeed(float factor) {
        mDraggingSpeed *= factor;
    }

    public float getDraggingSpeed() {
        return mDraggingSpeed;
    }

    /**
     * A value that scales the swipe velocity when starting fling operations i.e.
     * initiated using the
     * {@code GestureDetector.GestureListener#onSwipe(float, float, float, float, MotionEvent)}
     * method.
     * <p>The default for this value is {@link #FLING_SPEED}.
     *
     * @param speedMultiplier The desired fling speed value.
     */
    public void setFlingSpeed(float speedMultiplier) {
        mFlingSpeed = speedMultiplier;
    }

    /**
     * See {@link #setFlingSpeed(float)}.
     */
    public void adjustFlingSpeed(float factor) {
        mFlingSpeed *= factor;
    }

    public float getFlingSpeed() {
        return mFlingSpeed;
    }

    /**
     * Sets the fling acceleration power, which must be greater than 0. See
     * {@link #FLING_ACCELERATION}.
     *
     * @param acceleration The new fling acceleration.
     *
     * @see #getFlingAcceleration()
     */
    public void setFlingAcceleration(float acceleration) {
        mFlingAcceleration = acceleration;
    }

    /**
     * See {@link #setFlingAcceleration(float)}.
     */
    public void adjustFlingAcceleration(float factor) {
        mFlingAcceleration *= factor;
    }

    /**
     * Returns the current fling acceleration power. See
     * {@link #FLING_ACCELERATION}.
     *
     * @return The current fling acceleration.
     */
    public float getFlingAcceleration() {
        return mFlingAcceleration;
    }

    /**
     * Sets the fling friction value that determines how quickly a fling
     * operation slows down. See {@link #FLING_FRICTION}.
     *
     * @param friction The new fling friction.
     */
    public void setFlingFriction(float friction) {
        mFlingFriction = friction;
    }

    /**
     * See {@link #setFlingFriction(float)}
     */
    public void adjustFlingFriction(float factor) {
        mFlingFriction *= factor;
    }

    /**
     * Returns the fling friction value that determines how quickly this fling
     * is slowing down.
     */
    public float getFlingFriction() {
        return mFlingFriction;
    }

    /**
     * The velocity threshold for flicking. A swipe faster than this threshold, but not
     * faster than the FlingVelocityThreshold, snaps to the previous or next snapping point
     * in the swipe direction.
     * <p>
     *     Passing {@link #DISABLED} disables flicking.
     * <p>
     *     The default for this value is {@link #START_FLICK_VELOCITY_THRESHOLD}.
     *
     * @param threshold The desired velocity threshold.
     */
    public void setFlickVelocityThreshold(float threshold) {
        // NaN is mapped to infinity because the swipe check is "velocity above threshold";
        // infinity can never be exceeded.
        if (isThresholdDisabled(threshold))
            mFlickVelocityThreshold = Float.POSITIVE_INFINITY;
        else
            mFlickVelocityThreshold = threshold;
    }

    /**
     * See {@link #setFlickVelocityThreshold(float)}
     */
    public void adjustFlickVelocityThreshold(float factor) {
        // A NaN factor disables the threshold the same way as the setter does, rather than turning
        // it into NaN.
        if (isThresholdDisabled(factor))
            mFlickVelocityThreshold = Float.POSITIVE_INFINITY;
        else
            mFlickVelocityThreshold *= factor;
    }

    /**
     * See {@link #setFlickVelocityThreshold(float)}
     */
    public float getFlickVelocityThreshold() {
        return mFlickVelocityThreshold;
    }

    /**
     * The velocity threshold for flinging. A swipe faster than this threshold starts
     * a fling. Slower swipes may result in a flick, see
     * {@link #setFlickVelocityThreshold(float)}.
     * <p>
     *     Passing {@link #DISABLED} disables flinging.
     * <p>
     *     The default for this value is {@link #START_FLING_VELOCITY_THRESHOLD}.
     *
     * @param threshold The desired velocity threshold.
     */
    public void setFlingVelocityThreshold(float threshold) {
        if (isThresholdDisabled(threshold))
            mFlingVelocityThreshold = Float.POSITIVE_INFINITY;
        else
            mFlingVelocityThreshold = threshold;
    }

    /**
     * See {@link #setFlingVelocityThreshold(float)}
     */
    public void adjustFlingVelocityThreshold(float factor) {
        if (isThresholdDisabled(factor))
            mFlingVelocityThreshold = Float.POSITIVE_INFINITY;
        else
            mFlingVelocityThreshold *= factor;
    }

    /**
     * See {@link #setFlingVelocityThreshold(float)}
     */
    public float getFlingVelocityThreshold() {
        return mFlingVelocityThreshold;
    }

    /**
     * The velocity threshold for detecting that a fling has stopped. It is also used
     * as the at-rest velocity when snapping. A low value lets the handler come close
     * to its destination before stopping.
     * <p>
     *     The default for this value is {@link #STOPPED_VELOCITY_THRESHOLD}.
     */
    public void setStoppedVelocityThreshold(float threshold) {
        // The stopped and to-snap thresholds use negative infinity instead, because they are
        // checked as "speed below threshold", which then never holds.
        if (isThresholdDisabled(threshold))
            mStoppedVelocityThreshold = Float.NEGATIVE_INFINITY;
        else
            mStoppedVelocityThreshold = threshold;
    }

    /**
     * See {@link #setStoppedVelocityThreshold(float)}
     */
    public void adjustStoppedVelocityThreshold(float factor) {
        if (isThresholdDisabled(factor))
            mStoppedVelocityThreshold = Float.NEGATIVE_INFINITY;
        else
            mStoppedVelocityThreshold *= factor;
    }

    /**
     * See {@link #setStoppedVelocityThreshold(float)}
     */
    public float getStopVelocityThreshold() {
        return mStoppedVelocityThreshold;
    }

    /**
     * Sets a velocity threshold for the list to discover when a fling should trigger
     * automatic snapping.
     * <p>
     *     The snapping destination will be set using the {@link SnappingStrategy}.
     * <p>
     *     The default for this value is {@link #TO_SNAP_VELOCITY_THRESHOLD}.
     *
     * @param threshold The desired velocity threshold for auto-snapping.
     *
     * @see #setAutoSnapping(boolean)
     */
    public void setToSnapVelocityThreshold(float threshold) {
        if (isThresholdDisabled(threshold))
            mToSnapVelocityThreshold = Float.NEGATIVE_INFINITY;
        else
            mToSnapVelocityThreshold = threshold;
    }

    /**
     * See {@link #setToSnapVelocityThreshold(float)}
     */
    public void adjustToSnapVelocityThreshold(float factor) {
        if (isThresholdDisabled(factor))
            mToSnapVelocityThreshold = Float.NEGATIVE_INFINITY;
        else
            mToSnapVelocityThreshold *= factor;
    }

    /**
     * See {@link #setToSnapVelocityThreshold(float)}
     */
    public float getToSnapVelocityThreshold() {
        return mToSnapVelocityThreshold;
    }

    /**
     * Sets the stiffness of the snap spring, determining how strictly the
     * snap spring will pull the list to the snapping point.
     * <p>
     *     The default for this value is {@link #SNAP_STIFFNESS}.
     *
     * @param stiffness The desired spring stiffness value.
     *
     * @see #setSnapDamping(float)
     * @see #SNAP_STIFFNESS
     * @see #getSnapStiffness()
     */
    public void setSnapStiffness(float stiffness) {
        mSnapStiffness = stiffness;
    }

    /**
     * @see #setSnapStiffness(float)
     */
    public void adjustSnapStiffness(float factor) {
        mSnapStiffness *= factor;
    }

    /**
     * Returns the spring stiffness used when snapping.
     *
     * @see #getSnapDamping()
     * @see #SNAP_STIFFNESS
     */
    public float getSnapStiffness() {
        return mSnapStiffness;
    }

    /**
     * Sets the damping of the snap spring.
     * <p>
     *     The default for this value is {@link #SNAP_DAMPING}.
     *
     * @param damping The desired spring damping value.
     *
     * @see #setSnapStiffness(float)
     * @see #SNAP_DAMPING
     * @see #getSnapDamping()
     */
    public void setSnapDamping(float damping) {
        mSnapDamping = damping;
    }

    /**
     * Adjust this {@code ListTouchHelper}'s snap damping by the given {@code factor} value.
     * Calculates {@code mSnapDamping * factor} and assigns it to {@code mSnapDamping}.
     *
     * @see #setSnapDamping(float)
     */
    public void adjustSnapDamping(float factor) {
        mSnapDamping *= factor;
    }

    /**
     * Returns the spring damping used when snapping.
     *
     * @see #getSnapStiffness()
     * @see #SNAP_DAMPING
     */
    public float getSnapDamping() {
        return mSnapDamping;
    }

    /**
     * Sets how close the handler needs to be to the snapping point for it to be
     * considered snapped, see {@link #isSnapped()}. Also used as the at-rest distance
     * when snapping.
     * <p>
     *     The default for this value is {@link #SNAPPED_DISTANCE_TOLERANCE}.
     *
     * @param tolerance The biggest allowed distance to the snapping point.
     */
    public void setSnappedDistanceTolerance(float tolerance) {
        mSnappedDistanceTolerance = tolerance;
    }

    /**
     * @see #setSnappedDistanceTolerance(float)
     */
    public void adjustSnappedDistanceTolerance(float factor) {
        mSnappedDistanceTolerance *= factor;
    }

    /**
     * Returns the current distance tolerance for classifying a position as a snapped one.
     */
    public float getSnappedDistanceTolerance() {
        return mSnappedDistanceTolerance;
    }

    /**
     * Enables or disables rubber band effects. When set to enabled, dragging
     * the list beyond the set bounds will result in a "rubber band" effect, that snaps
     * the list back to the edge if released. When disabled, the position is clamped
     * to the bound.
     *
     * @param enabledAtMin Enable rubber band at the minimum bounds.
     * @param enabledAtMax Enable rubber band at the maximum bounds.
     *
     * @see #setRubberbandSpeedMultiplier(float)
     */
    public void setRubberbandEnabled(boolean enabledAtMin, boolean enabledAtMax) {
        mRubberbandAtMinBound = enabledAtMin;
        mRubberbandAtMaxBound = enabledAtMax;
    }

    /**
     * Multiplier used for determining how far the list moves beyond the bounds
     * with the rubber band effect. Applied to the move delta. See:
     * <pre>
     *     float rubberbandOffset = rubberbandSpeedMultiplier * delta;
     * </pre>
     * Note that the given {@code multiplier} value should be between 0.0 and 1.0.
     *
     * @param multiplier The multiplier to scale the rubber band drag with.
     *
     * @see #setRubberbandEnabled(boolean, boolean)
     */
    public void setRubberbandSpeedMultiplier(float multiplier) {
        mRubberbandSpeedMultiplier = multiplier;
    }

    /**
     * @see #setRubberbandSpeedMultiplier(float)
     */
    public void adjustRubberbandSpeedMultiplier(float factor) {
        mRubberbandSpeedMultiplier *= factor;
    }

    /**
     * @see #setRubberbandSpeedMultiplier(float)
     */
    public float getRubberbandSpeedMultiplier() {
        return mRubberbandSpeedMultiplier;
    }

    /**
     * Sets the length of the rubber band effect, if enabled. This is the maximum
     * distance the handler can be moved beyond the bounds.
     *
     * @param length The length of the rubber band.
     *
     * @see #setRubberbandEnabled(boolean, boolean)
     */
    public void setRubberbandLength(float length) {
        mRubberbandLength = length;
    }

    /**
     * @see #setRubberbandLength(float)
     */
    public void adjustRubberbandLength(float factor) {
        mRubberbandLength *= factor;
    }

    /**
     * @see #setRubberbandLength(float)
     */
    public float getRubberbandLength() {
        return mRubberbandLength;
    }

    /**
     * Sets the fling friction used while the handler is outside the bounds.
     *
     * @param friction The friction.
     *
     * @see #setRubberbandEnabled(boolean, boolean)
     */
    public void setRubberbandFriction(float friction) {
        mRubberbandFriction = friction;
    }

    /**
     * @see #setRubberbandFriction(float)
     */
    public void adjustRubberbandFriction(float factor) {
        mRubberbandFriction *= factor;
    }

    /**
     * @see #setRubberbandFriction(float)
     */
    public float getRubberbandFriction() {
        return mRubberbandFriction;
    }

    /**
     * Sets how tightly the rubber band will pull the list to the bounds.
     *
     * @param stiffness The stiffness.
     *
     * @see #setRubberbandEnabled(boolean, boolean)
     */
    public void setRubberbandStiffness(float stiffness) {
        mRubberbandStiffness = stiffness;
    }

    /**
     * @see #setRubberbandStiffness(float)
     */
    public void adjustRubberbandStiffness(float factor) {
        mRubberbandStiffness *= factor;
    }

    /**
     * @see #setRubberbandStiffness(float)
     */
    public float getRubberbandStiffness() {
        return mRubberbandStiffness;
    }

    /**
     * Sets how much damping is used for the rubber band spring.
     *
     * @param damping The damping amount.
     *
     * @see #setRubberbandEnabled(boolean, boolean)
     */
    public void setRubberbandDamping(float damping) {
        mRubberbandDamping = damping;
    }

    /**
     * @see #setRubberbandDamping(float)
     */
    public void adjustRubberbandDamping(float factor) {
        mRubberbandDamping *= factor;
    }

    /**
     * @see #setRubberbandDamping(float)
     */
    public float getRubberbandDamping() {
        return mRubberbandDamping;
    }

    /**
     * When true, the stop notification after a fling or a snap has come to rest is sent
     * on the next scheduler update. When false, it is sent immediately.
     *
     * @param delayed True to delay the stop notification, false otherwise.
     */
    public void setDelayedStop(boolean delayed) {
        mDelayedStop = delayed;
    }

    /**
     * Marks the handler as unbounded, meaning that there are no limits to how
     * much the handler could be dragged.
     */
    public void setBoundsDisabled() {
        mBoundsEnabled = false;
        for (int i = 0, size = mListeners.size(); i < size; i++) {
            // Disabled bounds are reported as 0 and 0; the stored min and max stay as they were.
            mListeners.get(i).onBoundsChanged(false, 0, 0);
        }
    }

    /**
     * Sets a pair of minimum and maximum values for the draggable range of the list.
     *
     * @param min The minimum value of the movement. Start.
     * @param max The maximum value of the movement. End.
     */
    public void setBounds(float min, float max) {
        mBoundsEnabled = true;
        mBoundsMin = min;
        // Max is raised to at least min so the range is never inverted; the listeners still
        // receive the max as passed in.
        mBoundsMax = Math.max(min, max);
        for (int i = 0, size = mListeners.size(); i < size; i++) {
            mListeners.get(i).onBoundsChanged(true, min, max);
        }
    }

    /**
     * Returns the minimum allowed value for this ListTouchHelper.
     */
    public float getBoundsMin() {
        return mBoundsMin;
    }

    /**
     * Returns the maximum allowed value for this ListTouchHelper.
     */
    public float getBoundsMax() {
        return mBoundsMax;
    }

    /**
     * Returns the index of the snapping point that is nearest the current position.
     */
    public int getCurrent() {
        // Fills mSnap for the current position; the nearest index is read from it right after.
        requestSnap(mPosition);
        return getNearestSnapIndex();
    }

    /**
     * Returns the current position of the handler.
     */
    public float getPosition() {
        return mPosition;
    }


    /**
     * Returns the change in position made by the last update.
     *
     * @see Listener.Adapter#onMove(float, float)
     * @see Listener.Adapter#onStop(float)
     */
    public float getDeltaPosition() {
        return mDeltaPosition;
    }

    /**
     * Returns the current velocity of the handler.
     */
    public float getVelocity() {
        return mVelocity;
    }

    /**
     * Gets the distance from the position at the last press to the current position.
     */
    public float getDragDistance() {
        return mPosition - mDragStartPosition;
    }

    /**
     * Returns the distance from the position at the start of the last swipe to the
     * current position.
     */
    public float getFlingDistance() {
        return mPosition - mFlingStartPosition;
    }

    /**
     * Used to check if this {@code ListTouchHelper}'s {@code GestureListener} part is
     * currently in the middle of a drag gesture sequence.
     */
    public boolean isDragging() {
        return mDragging;
    }

    /**
     * Used to check if this {@code ListTouchHelper} is currently flinging after a swipe
     * gesture.
     */
    public boolean isFlinging() {
        return mFlinging;
    }

    /**
     * Used to check if this {@code ListTouchHelper} is currently snapping to a
     * the current requested destination.
     *
     * @see #getSnapTarget()
     */
    public boolean isSnapping() {
        return mSnapping;
    }

    /**
     * See {@link GestureDetector.GestureListener#onReleased()} and
     * {@link #onReleased()}.
     */
    public void release() {
        onReleased();
    }

    /**
     * Aborts the current fling operation from continuing.
     */
    public void abortFling() {
        mFlingTask.abort();
        mScheduler.removeTask(mFlingTask);
    }

    /**
     * Aborts the current snapping operation from continuing.
     */
    public void abortSnap() {
        mSnapTask.abort();
        mScheduler.removeTask(mSnapTask);
    }

    /**
     * Aborts all current operations and sets the velocity to 0.
     */
    public void abort() {
        abortSnap();
        abortFling();
        mVelocity = 0;
    }

    /**
     * Called before moving the list using {@link #move(float)}.
     */
    public void moveBegin() {
        notifyMoveStarted();
    }

    /**
     * Called after moving the list using {@link #move(float)}.
     */
    public void moveEnd() {
        notifyStopped();
    }

    /**
     * Returns the current move type. See MOVE_TYPE_* for valid values..
     */
    public int getMoveType() {
        return mMoveType;
    }

    /**
     * This will move the handler to a specific position by sending a move command
     * with the difference between that position and the current position, and
     * resets the velocity.
     *
     * @param position The specific position to move the handler to along the axis
     * set by {@link #setDirection(int, boolean)}.
     */
    public void moveTo(float position) {
        // Pushing the last move time back makes the velocity restart cleanly on the next move, so
        // the jump done here never counts as motion.
        mLastMoveTime = -DELAY_AT_REST;
        move(position - mPosition, true, MOVE_TYPE_UNKNOWN);
        // Reset after move because move reports the listeners with the velocity it had, and the
        // jump itself must not leave any velocity behind.
        mVelocity = 0;
    }

    /**
     * Moves the handler the specified delta position interpreted along the set
     * axis direction.
     *
     * @param delta The change in position.
     */
    public void move(float delta) {
        move(delta, false, MOVE_TYPE_UNKNOWN);
    }

    /**
     * Moves the handler, applying the bounds and the rubber band effect, and
     * updates the velocity.
     */
    protected void move(float delta, boolean instantStop, int moveType) {

        mMoveType = moveType;

        float position = mPosition;
        position += delta;

        if (mBoundsEnabled) {
            // The bounds only act when the move goes further outward; a move back toward the range
            // is applied unchanged, even from outside it.
            if (position < mBoundsMin && delta < 0) {
                if (mRubberbandAtMinBound) {
                    // Already past the bound, the whole delta is scaled; crossing the bound in
                    // this move, only the part beyond the bound is scaled. Example: min 0,
                    // position 0.2, delta -0.5, multiplier 0.3 gives 0 + (-0.3 * 0.3) = -0.09.
                    if (mPosition < mBoundsMin)
                        position = mPosition + mRubberbandSpeedMultiplier * delta;
                    else
                        position = mBoundsMin + (position - mBoundsMin) * mRubberbandSpeedMultiplier;

                    // The rubber band can never pull further than mRubberbandLength past the
                    // bound.
                    if (position < mBoundsMin - mRubberbandLength)
                        position = mBoundsMin - mRubberbandLength;
                } else {
                    // Without the rubber band the position is clamped hard to the bound.
                    position = mBoundsMin;
                }
            } else if (position > mBoundsMax && delta > 0) {
                if (mRubberbandAtMaxBound) {
                    // Mirror of the minimum case: scale the whole delta when already beyond the
                    // max, else only the overshoot past the max.
                    if (mPosition > mBoundsMax)
                        position = mPosition + mRubberbandSpeedMultiplier * delta;
                    else
                        position = mBoundsMax + (position - mBoundsMax) * mRubberbandSpeedMultiplier;

                    if (position > mBoundsMax + mRubberbandLength)
                        position = mBoundsMax + mRubberbandLength;
                } else {
                    position = mBoundsMax;
                }
            }
        }

        if (instantStop) {
            mVelocity = 0;
            // Setting the last move time this far back makes the next non-instant move see a gap
            // of at least DELAY_AT_REST and restart the velocity from zero instead of measuring a
            // huge jump.
            mLastMoveTime = -DELAY_AT_REST;
        } else {
            final long now = mScheduler.getTime();
            final long dt = now - mLastMoveTime;
            // If too much time has passed for there to have been a real (slowish) movement.
            if (dt >= DELAY_AT_REST) {
                mVelocity = 0;
                mLastMoveTime = now;
            } else if (dt >= 8) { // Updates closer than 8 ms apart don't update the velocity
                // Velocity is position units per second: the 1000 factor turns the
                // per-millisecond rate into per-second. Example: a 0.05 step over 10 ms gives
                // 1000 * 0.05 / 10 = 5 before smoothing.
                final float velocity = 1000f * (position - mPosition) / (now - mLastMoveTime);
                // Exponential smoothing keeps 85% of the old velocity and takes 15% of the new
                // sample, so single noisy touch samples barely change the fling start speed.
                mVelocity = mVelocity * (1.f - VELOCITY_SMOOTHING) + velocity * VELOCITY_SMOOTHING;
                mLastMoveTime = now;
            }
        }

        // The position is stored before the listeners are called so that getPosition and
        // getDeltaPosition inside onMove already give the new values.
        updatePosition(position);
        for (int i = 0, size = mListeners.size(); i < size; i++) {
            mListeners.get(i).onMove(mPosition, mVelocity);
        }
    }

    public void updatePosition(float position) {
        mDeltaPosition = position - mPosition;
        mPosition = position;
    }

    public boolean isSnapped() {
        if (requestSnap(mPosition)) {
            float dist = Math.abs(getNearestSnapPosition() - mPosition);
            return dist <= mSnappedDistanceTolerance;
        }
        // With no snap found, the position counts as snapped, so callers never wait on a snap that
        // cannot happen.
        return true;
    }

    /**
     * Returns the position that the {@code ListTouchHelper} is currently snapping
     * to or last snapped to. {@link #isSnapping()} can be used to determine whether
     * this {@code ListTouchHelper} is currently snapping.
     *
     * @see #isSnapping()
     */
    public float getSnapTarget() {
        return mSnapDynamics.getTarget();
    }

    /**
     * Checks whether the {@link #mSnappingStrategy} finds a snap for the current
     * position.
     */
    public boolean shouldSnap() {
        return requestSnap(mPosition);
    }

    /**
     * Gets the closest snap position to the current position.
     */
    public float getClosestSnapPosition() {
        // Negative infinity marks that the strategy found no snap.
        return requestSnap(mPosition) ? getNearestSnapPosition() : Float.NEGATIVE_INFINITY;
    }

    /**
     * Requests that the handler to animate to the closest snap position. To only snap back to
     * bounds if outside, use {@link #snapToBounds()}.
     *
     * @return True if a snap position was found, otherwise false.
     *
     * @see #setSnappingStrategy(ListTouchHelper.SnappingStrategy)
     */
    public boolean snapToClosest() {
        return snapToClosest(false);
    }

    /**
     * Requests that the handler to animate to the closest snap position.
     * Set the {@code instant} flag to true if not wanting to perform the snap animation but to
     * instead move instantly.
     *
     * @param instant True if performing an instant snap i.e. no animation, otherwise false for animated.
     *
     * @return True if a snap position was found, otherwise false.
     *
     * @see #setSnappingStrategy(ListTouchHelper.SnappingStrategy)
     */
    public boolean snapToClosest(boolean instant) {
        if (requestSnap(mPosition)) {
            if (instant)
                jumpTo(getNearestSnapPosition());
            else
                snap(mPosition, getNearestSnapPosition(), 0, mScheduler.getTime());
            // True only says a snap was started; the animation may still be running.
            return true;
        }
        return false;
    }

    /**
     * Requests that the handler to animate to the closest bounds if outside these bounds.
     *
     * @return True if the snap was started, otherwise false e.g. if inside the bounds or
     * if bounds have been disabled.
     *
     * @see #setBounds(float, float)
     */
    public boolean snapToBounds() {
        return snapToBounds(false);
    }

    /**
     * Requests that the handler to animate to the closest bounds if outside these bounds.
     * Set the {@code instant} flag to true if not wanting to perform the snap animation
     * but to instead move instantly.
     *
     * @param instant True if performing an instant snap, otherwise false for animated.
     *
     * @return True if the snap was started, otherwise false e.g. if inside the bounds or
     * if bounds have been disabled.
     *
     * @see #setBounds(float, float)
     */
    public boolean snapToBounds(boolean instant) {
        if (mBoundsEnabled) {
            // Inside the bounds nothing is done and false is returned, so callers can go on to
            // other snapping.
            if (mPosition < mBoundsMin) {
                if (instant)
                    jumpTo(mBoundsMin);
                else
                    snap(mPosition, mBoundsMin, 0, mScheduler.getTime());
                return true;
            } else if (mPosition > mBoundsMax) {
                if (instant)
                    jumpTo(mBoundsMax);
                else
                    snap(mPosition, mBoundsMax, 0, mScheduler.getTime());
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the handler directly to a position without any animation, notifying
     * listeners of the move start and stop.
     *
     * @param position The target position for the handler.
     */
    protected void jumpTo(float position) {
        // Wrapped in begin and end so listeners see a complete start, move, stop sequence for the
        // jump.
        moveBegin();
        moveTo(position);
        moveEnd();
    }

    /**
     * Animates the handler to a specific position.
     *
     * @param snapPosition The position for this {@code ListTouchHelper} to snap to.
     */
    public void snapTo(float snapPosition) {
        snap(mPosition, snapPosition, 0, mScheduler.getTime());
    }

    /**
     * The velocity argument is not passed on; the snap always starts from zero velocity.
     */
    protected void snapTo(float snapPosition, float velocity) {
        snap(mPosition, snapPosition, 0, mScheduler.getTime());
    }

    /**
     * Handles all snapping requests, making sure to redirect to the correct snapping method
     * depending on whether out of bounds or not.
     */
    protected void snap(float from, float to, float velocity, long now) {
        if (!mBoundsEnabled) {
            snap(from, to, velocity, now, false);
        } else if (from < mBoundsMin && to <= mBoundsMin) {
            snap(from, mBoundsMin, velocity, now, true);
        } else if (from > mBoundsMax && to >= mBoundsMax) {
            snap(from, mBoundsMax, velocity, now, true);
        } else {
            snap(from, to, velocity, now, false);
        }
    }

    /**
     * Takes care of all operations needed to assign the current active snap position to be
     * {@code to}, clamping it if outside the current bounds (if applicable and needed).
     * When {@code applyBounds} is true the rubber band spring is used.
     */
    protected void snap(float from, float to, float velocity, long now, boolean applyBounds) {
        // Any target is kept within the bounds, so a snapping strategy point outside them ends at
        // the nearest bound.
        if (mBoundsEnabled)
            to = clamp(to, mBoundsMin, mBoundsMax);

        if (applyBounds)
            mSnapDynamics.setSpring(mRubberbandStiffness, mRubberbandDamping);
        else
            mSnapDynamics.setSpring(mSnapStiffness, mSnapDamping);


        mSnapDynamics.setValue(from);
        mSnapDynamics.setVelocity(velocity);
        mSnapDynamics.setAtRestDistance(mSnappedDistanceTolerance);
        mSnapDynamics.setAtRestVelocity(mStoppedVelocityThreshold);
        mSnapDynamics.setTarget(to);
        // Reset after all parameters and the target are set, so the spring starts from this state.
        mSnapDynamics.reset();
        mSnapping = true;
        mSnapTask.init();
        // Removing first keeps a snap already running from being in the scheduler twice when a new
        // snap replaces it.
        mScheduler.removeTask(mSnapTask);
        mScheduler.addTask(mSnapTask);
        for (int i = 0, size = mListeners.size(); i < size; i++) {
            mListeners.get(i).onSnap(from, to);
        }
        // Runs one update right away so the first step happens now instead of on the next frame.
        mScheduler.updateTask(mSnapTask);
    }

    protected static float clamp(float value, float minValue, float maxValue) {
        return (value < minValue) ? minValue : (value > maxValue) ? maxValue : value;
    }

    @Override
    public void onPress(float x, float y, MotionEvent sourceEvent) {
        // A new press clears the swipe flag so only swipes during this press decide what
        // onReleased does.
        mSwiped = false;
        mDragStartPosition = mPosition;
        // A press stops any running animation so the finger takes over the list at once.
        if (isFlinging()) abortFling();
        if (isSnapping()) abortSnap();
        mVelocity = 0;

        for (int i = 0, size = mListeners.size(); i < size; i++) {
            mListeners.get(i).onPress(mPosition);
        }
    }

    @Override
    public void onSecondaryClick(float x, float y, MotionEvent sourceEvent) {
    }

    @Override
    public void onClick(float x, float y, MotionEvent sourceEvent) {
        // No action on click
    }

    @Override
    public void onDrag(float x, float y, float dxf, float dyf, MotionEvent sourceEvent) {

        // Only the axis set by setDirection is used; movement on the other axis is ignored.
        float diff = (mDirection == DIRECTION_VERTICAL) ? dyf : dxf;

        if (mInvertedDirection) {
            diff = -diff;
        }

        move(diff * mDraggingSpeed * mDpiScaling, false, MOVE_TYPE_DRAG);
    }

    @Override
    public boolean onLongPress(float x, float y, MotionEvent sourceEvent) {
        // No long press event handling
        return false;
    }

    @Override
    public void onDraggingStarted(float dx, float dy) {
        mDragging = true;
        notifyMoveStarted();
    }

    @Override
    public void onReleased() {
        mDragging = false;
        // Release order: a swipe already handles stopping; else snap back into the bounds; else,
        // with auto snapping, snap to the closest point; stop is sent only if none of these
        // started and no snap task is still scheduled.
        if (!mSwiped && !snapToBounds() &&
                (!mAutoSnappingEnabled || !snapToClosest()) &&
                !mScheduler.hasTask(mSnapTask)) {
            notifyStopped();
        }
    }

    @Override
    public void onSwipe(float x, float y, float velocityX, float velocityY, MotionEvent sourceEvent) {

        float flingVelocity = mDirection == DIRECTION_VERTICAL ? velocityY : velocityX;

        mFlingStartPosition = mPosition;
        // The fling dynamics count distance from zero; each update moves the list by the delta
        // only.
        mFlingDynamics.setValue(0);
        // The power curve is applied to the magnitude and the sign put back, since a fractional
        // power of a negative number would be NaN. Example: speed -1000, speed factor 0.004,
        // scaling 1, acceleration 1 gives -4.
        final float sign = flingVelocity < 0 ? -1f : 1f;
        flingVelocity = sign * (float) Math.pow(sign * flingVelocity * mFlingSpeed * mDpiScaling, mFlingAcceleration);

        if (mInvertedDirection) {
            flingVelocity = -flingVelocity;
        }

        final float absFlingVelocity = Math.abs(flingVelocity);
        // The fling test comes first, so with equal thresholds a swipe faster than both flings,
        // and one between them flicks.
        if (absFlingVelocity > mFlingVelocityThreshold) {
            mSwiped = true;
            mFlingDynamics.setVelocity(flingVelocity);
            mFlingDynamics.reset();
            mFlingTask.init(flingVelocity);
            mScheduler.addTask(mFlingTask);
            for (int i = 0, size = mListeners.size(); i < size; i++) {
                mListeners.get(i).onFling(mPosition, flingVelocity);
            }
            mScheduler.updateTask(mFlingTask);
        } else if (absFlingVelocity > mFlickVelocityThreshold) {
            mSwiped = true;
            if (requestSnap(mPosition)) {
                // A flick goes to the adjacent snapping point in the swipe direction; without a
                // snap found, the swipe only sets mSwiped and nothing moves.
                final float snapPosition = (flingVelocity < 0) ? mSnap.mPositionPrev : mSnap.mPositionNext;
                snapTo(snapPosition, flingVelocity);
                for (int i = 0, size = mListeners.size(); i < size; i++) {
                    mListeners.get(i).onFlick(mPosition, snapPosition, flingVelocity);
                }
                mScheduler.updateTask(mSnapTask);
            }
        }
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    public void clearListeners() {
        mListeners.clear();
    }

    protected void notifyMoveStarted() {
        for (int i = 0, size = mListeners.size(); i < size; i++) {
            mListeners.get(i).onMoveStarted(mPosition, mVelocity);
        }
    }

    protected void notifyStopped() {
        for (int i = 0, size = mListeners.size(); i < size; i++) {
            mListeners.get(i).onStop(mPosition);
        }
    }

    protected boolean requestSnap(float position) {
        if (mSnappingStrategy == null) {
            throw new IllegalStateException("A SnappingStrategy must be set.");
        }

        // Reset first so values from an earlier request never leak into a strategy that sets only
        // some of the fields.
        mSnap.reset();
        mSnap.mPosition = position;
        return mSnappingStrategy.onRequestSnap(this, position, mSnap);
    }

    /**
     * Returns the index of the current nearest snap.
     */
    protected int getNearestSnapIndex() {
        return getNearestSnapIndex(mSnap.mPosition);
    }

    protected int getNearestSnapIndex(float position) {
        // On a tie, or when only prev is set so next is negative infinity, the next point wins.
        return (position - mSnap.mPositionPrev < mSnap.mPositionNext - position)
                ? mSnap.mIndexPrev : mSnap.mIndexNext;
    }

    protected float getNearestSnapPosition() {
        return (mSnap.mPosition - mSnap.mPositionPrev < mSnap.mPositionNext - mSnap.mPosition)
                ? mSnap.mPositionPrev : mSnap.mPositionNext;
    }

    protected float getSnapPosition(boolean isFlingingForwards) {
        // The prev and next snap points, wrt. fling direction
        float snapPoint0 = isFlingingForwards ? mSnap.mPositionPrev : mSnap.mPositionNext;
        float snapPoint1 = isFlingingForwards ? mSnap.mPositionNext : mSnap.mPositionPrev;
        // The resistance point wrt. to snap points and the current position
        float res = Math.abs((snapPoint1 - snapPoint0) * mSnap.mResistance);
        float pos = Math.abs(mSnap.mPosition - snapPoint0);
        // Is resistance overpassed?
        return pos < res ? snapPoint0 : snapPoint1;
    }

    /**
     * Returns true if the threshold value is to be interpreted as disabled.
     */
    private final boolean isThresholdDisabled(float threshold) {
        return Float.isNaN(threshold);
    }

    /**
     * Runs the friction-slowed fling each frame until it snaps, stops or is aborted; returning
     * false removes it from the scheduler.
     */
    protected class FlingTask implements Scheduler.ExtendedTask {
        protected static final int BACKWARDS = 0;
        protected static final int FORWARDS  = 1;
        protected boolean mWasAborted;
        protected boolean mHasStopped;
        protected int mFlingDirection;

        public void init(float velocity) {
            mWasAborted = false;
            mHasStopped = false;
            mFlingDirection = velocity < 0 ? BACKWARDS : FORWARDS;
        }

        public void abort() {
            mWasAborted = true;
        }

        @Override
        public void onAddedTo(Scheduler scheduler) {
            mFlinging = true;
        }

        @Override
        public boolean onUpdate(long now) {
            if (mWasAborted) {
                return false;
            }

            // With a delayed stop, the stop notice goes out one update after coming to rest, then
            // the task ends.
            if (mHasStopped) {
                notifyStopped();
                return false;
            }

            final boolean rubbering = mBoundsEnabled &&
                    (mPosition < mBoundsMin || mPosition > mBoundsMax);

            // Past the bounds the rubber band friction slows the fling much harder.
            if (rubbering) {
                mFlingDynamics.setFriction(mRubberbandFriction);
            } else {
                mFlingDynamics.setFriction(mFlingFriction);
            }

            mFlingDynamics.update(now);
            move(mFlingDynamics.getDelta(), false, MOVE_TYPE_FLING);

            final float currentPosition = mPosition;
            final float velocity = mFlingDynamics.getVelocity();
            float speed = Math.abs(velocity);

            // Snapping takes over the movement, so the fling task ends when a snap starts.
            if (rubbering && speed < mToSnapVelocityThreshold * 2.f) {
                // In rubber band and slow enough, so snap back to the bounds.
                snapToBounds();
                return false;
            } else if (mAutoSnappingEnabled && speed < mToSnapVelocityThreshold &&
                    requestSnap(currentPosition)) {
                float to = getSnapPosition(mFlingDirection == FORWARDS);
                snap(currentPosition, to, velocity, now);
                return false;
            } else if (speed < mStoppedVelocityThreshold) { // No movements going on
                mVelocity = 0f;

                if (mDelayedStop) {
                    mHasStopped = true;
                } else {
                    notifyStopped();
                    return false;
                }
            }

            return true;
        }

        @Override
        public void onRemovedFrom(Scheduler scheduler) {
            mFlinging = false;
        }
    }

    /**
     * Moves the list along the spring each frame and ends exactly on the target once the spring is
     * at rest.
     */
    protected class SnapTask implements Scheduler.ExtendedTask {
        protected boolean mWasAborted;
        protected boolean mHasStopped;

        public void init() {
            mWasAborted = false;
            mHasStopped = false;
        }

        public void abort() {
            mWasAborted = true;
        }

        @Override
        public void onAddedTo(Scheduler scheduler) {
            mSnapping = true;
        }

        @Override
        public boolean onUpdate(long now) {
            if (mWasAborted) {
                return false;
            }

            if (mHasStopped) {
                notifyStopped();
                return false;
            }

            mSnapDynamics.update(now);
            if (mSnapDynamics.isAtRest()) {
                // The final move lands exactly on the target, so small leftover spring error is
                // never seen.
                moveTo(mSnapDynamics.getTarget());
                mVelocity = 0f;

                if (mDelayedStop) {
                    mHasStopped = true;
                } else {
                    notifyStopped();
                    return false;
                }
            } else {
                // The spring value is absolute, so the move is the difference from the current
                // position; bounds and rubber band limits apply on the way.
                move(mSnapDynamics.getValue() - mPosition, false, MOVE_TYPE_SNAP);
            }

            return true;
        }

        @Override
        public void onRemovedFrom(Scheduler scheduler) {
            mSnapping = false;
        }
    }

}
