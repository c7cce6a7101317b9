/*
 * Adds debugging aids to a scene, each turned on by a setter: timing of input, update and draw;
 * fading circles at touch points; tinting of alternate frames; an fps overlay; logging of which
 * component consumed a touch; and a count of components that survive the scene. The overridden
 * dispatch, update and draw methods call the base behaviour, time it, and add overlays afterwards.
 * draw prints and then clears the accumulated timings on every call. For the touch circles,
 * dispatchTouchEvent writes release times and positions into per-pointer slots, and debugDrawTouch
 * turns those into alpha values. Leak counting only happens if setupFindingMemoryLeaks was called
 * before destroy.
 */
package com.velnenor.flix.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.velnenor.flix.debug.FlixUsageWarnings;
import com.velnenor.flix.debug.FpsCounter;
import com.velnenor.flix.debug.Logx;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DebugScene extends Scene {

    /* Benchmark */
    boolean mBenchmark;
    /**
     * Holds running millisecond totals that are added to during input, update and draw.
     * debugPrintBenchmark logs them and sets them back to zero, so each log line covers the work
     * done since the previous draw.
     */
    Benchmarks mBenchmarks = new Benchmarks();

    /* Draw touch */
    boolean mDrawTouch;
    DrawTouchParameters mDrawTouchParams = new DrawTouchParameters(getContext());
    /**
     * Indexed by the pointer id from MotionEvent, not by the pointer index. This is null while
     * touch drawing is off.
     */
    DrawTouchPointer[] mDrawTouchPointers;

    /* Draw invalidated region */
    boolean mDrawInvalidatedRegion;
    /**
     * Flipped on every draw while region drawing is on, so the tint goes onto every other frame.
     */
    boolean mDebugDrawEveryOther;
    Paint mDebugPaint;

    /* Fps counter */
    FpsCounter mFpsCounter;

    /* Print consumer of touch event */
    boolean mPrintTouchConsumerForAllEvents;
    boolean mPrintTouchConsumer;

    /* Finding memory leaks */
    List<WeakReference<Component>> mLiveComponents;

    String mCreationTimeString;

    public DebugScene() {
        // mCreationTime is inherited and is formatted once here in the default time zone and
        // locale, so getCreationTimeString always returns the same text.
        Date date = new Date(mCreationTime);
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd, HH:mm:ss");
        mCreationTimeString = dateFormat.format(date);
    }

    public String getCreationTimeString() {
        return mCreationTimeString;
    }

    @Override
    public final void setBenchmarkEnabled(boolean enable) {
        mBenchmark = enable;
    }

    public static class DrawTouchParameters {

        /**
         * Read only when debugDrawTouch first creates its paint, so setRgbColor has no effect
         * after the first circle has been drawn.
         */
        protected int mRgbColor = 0x00FFFF;

        /**
         * Converted to pixels at draw time. For example, 20 dp on a display with density 2.0 gives
         * 20 * 2.0 + 0.5 = 40.5 px.
         */
        protected float mRadiusDp = 20f;

        protected float mTouchingAlpha = 0.75f;

        protected float mReleasingAlpha = 0.5f;

        /**
         * In milliseconds, because it is compared against differences of uptimeMillis. After a
         * release, a circle fades from mReleasingAlpha to zero over this span.
         */
        protected long mReleasingDuration = 750;

        public DrawTouchParameters(Context context) {
        }

        public void setRadiusDp(float radiusDp) {
            mRadiusDp = radiusDp;
        }

        public void setRgbColor(int rgbColor) {
            mRgbColor = rgbColor;
        }

        public void setTouchingAlpha(float touchingAlpha) {
            mTouchingAlpha = touchingAlpha;
        }

        public void setReleasingAlpha(float releasingAlpha) {
            mReleasingAlpha = releasingAlpha;
        }

        public void setReleasingDuration(long releasingDuration) {
            mReleasingDuration = releasingDuration;
        }
    }

    public static class DrawTouchPointer {
        /**
         * With this start value, uptimeMillis minus mReleaseTime overflows to a negative number.
         * The timeSinceRelease >= 0 check in debugDrawTouch therefore skips slots that have never
         * been released.
         */
        protected long mReleaseTime = Long.MIN_VALUE;
        protected float mLastX;
        protected float mLastY;
    }

    @Override
    public final void setDrawTouch(boolean draw) {
        mDrawTouch = draw;
        // Allocates 20 slots, which covers pointer ids 0 to 19. Turning the feature off drops the
        // slots, and turning it on again starts every slot fresh.
        mDrawTouchPointers = draw ? new DrawTouchPointer[20] : null;
        if (draw) {
            for (int i = 0; i < mDrawTouchPointers.length; i++) {
                mDrawTouchPointers[i] = new DrawTouchPointer();
            }
        }
    }

    @Override
    public final DrawTouchParameters getDrawTouchParameters() {
        return mDrawTouchParams;
    }

    @Override
    public final void setDrawInvalidatedRegion(boolean draw) {
        mDrawInvalidatedRegion = draw;
    }

    @Override
    public final void setFpsCounter(FpsCounter fpsCounter) {
        mFpsCounter = fpsCounter;
    }

    @Override
    public final FpsCounter getFpsCounter() {
        return mFpsCounter;
    }

    @Override
    public final void setPrintTouchConsumer(boolean printTouchConsumer) {
        mPrintTouchConsumer = printTouchConsumer;
    }

    @Override
    public final void setPrintTouchConsumer(boolean printTouchConsumer, boolean allEvents) {
        mPrintTouchConsumer = printTouchConsumer;
        mPrintTouchConsumerForAllEvents = allEvents;
    }

    @Override
    public final void setupFindingMemoryLeaks() {
        mLiveComponents = new ArrayList<>();
        // Walks the tree that exists right now. Components added later are caught by the listener
        // below, so call this once the scene root exists.
        gatherAllComponentsWeakly(mLiveComponents, mScene);
        mScene.getListeners().addListener(new ComponentListeners.HierarchyChangeListener.Recursive() {
            @Override
            public void onComponentAdded(Component child, Component parent) {
                // Removed components stay in the list because the weak references do not keep them
                // alive. A component that is added twice is listed, and counted, twice.
                mLiveComponents.add(new WeakReference<Component>(child));
            }

            @Override
            public void onComponentRemoved(Component child, Component parent) {
            }
        });
    }

    @Override
    public final void setupFlixUsageWarnings(boolean enable) {
        // The toast penalty is switched on whether or not warnings are enabled. Passing false only
        // turns off the three warnings below; passing true does not turn them back on.
        FlixUsageWarnings.setPenaltyToast(true, 4000, getContext());
        if (!enable) {
            FlixUsageWarnings.ComponentWarnings.disableDrawNull();
            FlixUsageWarnings.ComponentWarnings.disableNotPreparedForDrawing();
            FlixUsageWarnings.SceneWarnings.disableTouchEventNotConsumed();
        }
    }

    private static void gatherAllComponentsWeakly(List<WeakReference<Component>> list,
            Component component) {
        // Depth-first and pre-order: the parent is listed before its children.
        list.add(new WeakReference<Component>(component));
        int nbrChildren = component.getNbrChildren();
        for (int i = 0; i < nbrChildren; i++) {
            gatherAllComponentsWeakly(list, component.getChild(i));
        }
    }

    private static class LiveComponentsCounter implements Runnable {

        private final List<WeakReference<Component>> mLiveComponents;
        private int mNbrLiveComponentsBefore;

        /**
         * Runs on the thread that calls destroy, before super.destroy, so the "before" count is
         * taken while the scene is still intact.
         */
        public LiveComponentsCounter(List<WeakReference<Component>> components) {
            mLiveComponents = components;
            for (int i = 0; i < mLiveComponents.size(); i++) {
                Component c = mLiveComponents.get(i).get();
                if (c != null) {
                    mNbrLiveComponentsBefore++;
                }
            }
        }

        @Override
        public void run() {
            try {
                // Gives teardown one second to finish before the first count. An interruption only
                // shortens this wait.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // ignore
            }
            int nbrLiveComponents = countLiveComponents();
            Logx.Short.d();
            Logx.Short.d("Memory leak detection: Live components before destroy: "
                    + mNbrLiveComponentsBefore);
            Logx.Short.d("Memory leak detection: Live components after destroy: "
                    + nbrLiveComponents);
            if (nbrLiveComponents > 0) {
                Logx.Short.w("Memory leak detection: Potential memory leak detected.");
                Logx.Short.w("Memory leak detection: "
                        + "Waiting 60 seconds, allowing user to create a heap dump\n");
                FlixUsageWarnings.SceneWarnings.potentialMemoryLeak();
                // The loop below polls about once a second for up to 60 rounds. It keeps the
                // thread alive so a heap dump can be taken while the components are still
                // reachable.
                long scheduledTime = SystemClock.elapsedRealtime() + 1000;
                for (int i = 1; i <= 60; i++) {
                    try {
                        // Sleeps only for the rest of the current one-second tick, so the time
                        // spent counting does not stretch the interval. If the count took a full
                        // second or more, there is no sleep.
                        long time = scheduledTime - SystemClock.elapsedRealtime();
                        if (time > 0 && time <= 1000) {
                            Thread.sleep(time);
                        }
                    } catch (InterruptedException e) {
                        // ignore
                    }
                    scheduledTime = SystemClock.elapsedRealtime() + 1000;
                    // Checks the count from the previous round. For example, if the count reaches
                    // zero in round 3, round 4 sleeps again and then passes 4 to
                    // potentialMemoryLeakEnded.
                    if (nbrLiveComponents == 0) {
                        FlixUsageWarnings.SceneWarnings.potentialMemoryLeakEnded(i);
                        break;
                    }
                    nbrLiveComponents = countLiveComponents();
                    if (i == 1) {
                        Logx.Short.w("Memory leak detection: Live components after 1 second: "
                                + nbrLiveComponents);
                    } else {
                        Logx.Short.w("Memory leak detection: Live components after " + i
                                + " seconds: " + nbrLiveComponents);
                    }
                }
                Logx.Short.d("Memory leak detection: Finished, allowing process to stop");
            } else {
                Logx.Short.d("Memory leak detection: No memory leaks detected");
            }
        }

        private int countLiveComponents() {
            // Asks for a collection first so that unreachable components have their weak
            // references cleared before counting. This is only a request, so a few components may
            // still be counted.
            Runtime.getRuntime().gc();
            int n = 0;
            for (int i = 0; i < mLiveComponents.size(); i++) {
                Component c = mLiveComponents.get(i).get();
                if (c != null) {
                    n++;
                }
            }
            return n;
        }

    }

    @Override
    public void destroy() {
        if (mLiveComponents != null) {
            // Asks for a collection before the counter takes its "before" count. The counter
            // thread starts before super.destroy runs.
            Runtime.getRuntime().gc();
            new Thread(new LiveComponentsCounter(mLiveComponents)).start();
        }
        super.destroy();
    }

    private static class Benchmark {
        public long mDuration;
        public long mThreadDuration;
    }

    private static class Benchmarks {
        public Benchmark mDraw = new Benchmark();
        public Benchmark mUpdate = new Benchmark();
        public Benchmark mInput = new Benchmark();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        long realtime = 0;
        long threadTime = 0;
        if (mBenchmark) {
            realtime = SystemClock.elapsedRealtime();
            threadTime = SystemClock.currentThreadTimeMillis();
        }

        boolean result;
        if (mDrawTouch) {
            int actionMasked = event.getActionMasked();
            // Extracts the index of the pointer that changed. Down and up events of extra pointers
            // carry it in these bits, and ACTION_MOVE always yields index 0.
            int actionIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                    >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            int pointerId = event.getPointerId(actionIndex);
            DrawTouchPointer p = mDrawTouchPointers[pointerId];

            // Down events do not set a release time. While a finger is down, debugDrawTouch
            // overwrites every release time with the current time anyway.
            if (actionMasked != MotionEvent.ACTION_MOVE) {
                if (actionMasked == MotionEvent.ACTION_UP
                        || actionMasked == MotionEvent.ACTION_POINTER_UP
                        || actionMasked == MotionEvent.ACTION_CANCEL
                        || actionMasked == MotionEvent.ACTION_OUTSIDE) {
                    p.mReleaseTime = SystemClock.uptimeMillis();
                }
            }

            // The consumer logged further down is read after this call, so the log reflects the
            // event that was just dispatched.
            result = super.dispatchTouchEvent(event);

            // Only the changed pointer's slot gets a position, read at that pointer's index.
            p.mLastX = event.getX(actionIndex);
            p.mLastY = event.getY(actionIndex);

            // Requests a redraw so that a touch circle follows the pointer even when nothing else
            // changes.
            invalidate();
        } else {
            result = super.dispatchTouchEvent(event);
        }

        // Thread time counts only CPU time on this thread, while real time also includes waiting.
        // A large gap between the two points to blocking rather than computation.
        if (mBenchmark) {
            threadTime = SystemClock.currentThreadTimeMillis() - threadTime;
            realtime = SystemClock.elapsedRealtime() - realtime;
            mBenchmarks.mInput.mThreadDuration += threadTime;
            mBenchmarks.mInput.mDuration += realtime;
        }

        if (mPrintTouchConsumer) {
            int actionMasked = event.getActionMasked();
            // Unless logging for all events is on, only ACTION_DOWN and ACTION_UP are logged,
            // which keeps move events out of the log.
            if (mPrintTouchConsumerForAllEvents || actionMasked == MotionEvent.ACTION_DOWN
                    || actionMasked == MotionEvent.ACTION_UP) {
                Logx.Short.d("TOUCH EVENT: " + MotionEvent.actionToString(event.getAction())
                        + " consumed by: " + mTouchEventConsumer);
            }
        }

        return result;
    }

    @Override
    public boolean dispatchHoverEvent(MotionEvent event) {
        long realtime = 0;
        long threadTime = 0;
        if (mBenchmark) {
            realtime = SystemClock.elapsedRealtime();
            threadTime = SystemClock.currentThreadTimeMillis();
        }

        // Hover events are only timed into the input totals; they are neither drawn nor logged.
        boolean result = super.dispatchHoverEvent(event);

        if (mBenchmark) {
            threadTime = SystemClock.currentThreadTimeMillis() - threadTime;
            realtime = SystemClock.elapsedRealtime() - realtime;
            mBenchmarks.mInput.mThreadDuration += threadTime;
            mBenchmarks.mInput.mDuration += realtime;
        }

        return result;
    }

    @Override
    protected void update() {
        long realtime = 0;
        long threadTime = 0;

        if (mBenchmark) {
            realtime = SystemClock.elapsedRealtime();
            threadTime = SystemClock.currentThreadTimeMillis();
        }

        super.update();

        if (mBenchmark) {
            threadTime = SystemClock.currentThreadTimeMillis() - threadTime;
            realtime = SystemClock.elapsedRealtime() - realtime;
            mBenchmarks.mUpdate.mThreadDuration += threadTime;
            mBenchmarks.mUpdate.mDuration += realtime;
        }
    }

    @Override
    public void draw(Canvas canvas, float parentX, float parentY, DrawingState parentState) {
        long realtime = 0;
        long threadTime = 0;
        if (mBenchmark) {
            realtime = SystemClock.elapsedRealtime();
            threadTime = SystemClock.currentThreadTimeMillis();
        }

        // The overlays come after the base draw so they sit on top of the scene. The draw time
        // includes drawing the touch circles.
        super.draw(canvas, parentX, parentY, parentState);

        if (mDrawTouch) {
            debugDrawTouch(canvas);
        }

        if (mBenchmark) {
            threadTime = SystemClock.currentThreadTimeMillis() - threadTime;
            realtime = SystemClock.elapsedRealtime() - realtime;
            mBenchmarks.mDraw.mThreadDuration += threadTime;
            mBenchmarks.mDraw.mDuration += realtime;

            // Logs once per draw call, so the numbers are per frame.
            debugPrintBenchmark();
        }

        if (mDrawInvalidatedRegion) {
            mDebugDrawEveryOther = !mDebugDrawEveryOther;
            if (mDebugDrawEveryOther) {
                // The ARGB colour has a low alpha byte, so the content stays visible under the
                // tint. Because the tint alternates, parts that keep being redrawn appear to
                // flicker.
                canvas.drawColor(0x3FFF00FF);
            }
        }

        if (mFpsCounter != null) {
            mFpsCounter.showFps(canvas);
            // Keeps the fps counter paused while the scene has no further frame scheduled, and
            // resumes it once one is scheduled again.
            if (mScene.isNewFrameScheduled()) {
                if (mFpsCounter.isPaused()) {
                    mFpsCounter.resume();
                }
            } else {
                mFpsCounter.pause();
            }
        }
    }

    private void debugDrawTouch(Canvas canvas) {
        long currentTime = SystemClock.uptimeMillis();
        // While the screen is touched, every slot gets the current time, so timeSinceRelease is 0
        // and each circle uses the touching alpha at its last recorded position.
        if (mTouching) {
            for (int i = 0; i < mDrawTouchPointers.length; i++) {
                mDrawTouchPointers[i].mReleaseTime = currentTime;
            }
        }

        for (int i = 0; i < mDrawTouchPointers.length; i++) {
            DrawTouchPointer p = mDrawTouchPointers[i];

            long timeSinceRelease = currentTime - p.mReleaseTime;

            // Draws a slot only if its release happened less than mReleasingDuration ago. Slots
            // released long ago, and never-used slots whose difference overflowed to a negative
            // number, are skipped.
            if (timeSinceRelease < mDrawTouchParams.mReleasingDuration && timeSinceRelease >= 0) {
                if (mDebugPaint == null) {
                    mDebugPaint = new Paint();
                    mDebugPaint.setColor(mDrawTouchParams.mRgbColor);
                }

                if (timeSinceRelease == 0) {
                    mDebugPaint.setAlpha((int) (mDrawTouchParams.mTouchingAlpha * 255));
                } else {
                    // Fades linearly. For example, with a releasing alpha of 0.5, a duration of
                    // 750 ms and 375 ms since release, alpha is 0.25, and the paint gets (0.5 -
                    // 0.25) * 255 = 63.
                    float alpha = mDrawTouchParams.mReleasingAlpha * timeSinceRelease
                            / mDrawTouchParams.mReleasingDuration;
                    mDebugPaint.setAlpha((int) ((mDrawTouchParams.mReleasingAlpha - alpha) * 255));
                }

                float pixelRadius = mDrawTouchParams.mRadiusDp
                        * getContext().getResources().getDisplayMetrics().density + 0.5f;

                canvas.drawCircle(p.mLastX, p.mLastY, pixelRadius, mDebugPaint);
            }

            // Called for every slot, drawn or not, so frames keep coming while a fade is running.
            invalidate();
        }
    }

    private void debugPrintBenchmark() {
        if (mBenchmark) {
            StringBuilder sb = new StringBuilder();
            sb.append("BENCHMARKS: ");
            sb.append("Draw: ").append(mBenchmarks.mDraw.mDuration)
                    .append(" ms [").append(mBenchmarks.mDraw.mThreadDuration)
                    .append(" ms], ");
            sb.append("Update: ").append(mBenchmarks.mUpdate.mDuration)
                    .append(" ms [").append(mBenchmarks.mUpdate.mThreadDuration)
                    .append(" ms], ");
            sb.append("Input: ").append(mBenchmarks.mInput.mDuration)
                    .append(" [").append(mBenchmarks.mInput.mThreadDuration)
                    .append(" ms]");

            Logx.Short.d(sb.toString());

            // Clearing after printing restarts the totals, so the next draw reports only the time
            // spent since this one.
            mBenchmarks.mDraw.mDuration = 0;
            mBenchmarks.mDraw.mThreadDuration = 0;
            mBenchmarks.mUpdate.mDuration = 0;
            mBenchmarks.mUpdate.mThreadDuration = 0;
            mBenchmarks.mInput.mDuration = 0;
            mBenchmarks.mInput.mThreadDuration = 0;
        }
    }

}
