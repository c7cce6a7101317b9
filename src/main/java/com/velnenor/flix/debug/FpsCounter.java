package com.velnenor.flix.debug;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

/**
 * Helper class for views to display FPS (frames drawn per second) for debugging purposes.
 * <p>
 * The {@link View} that uses it must call {@link #showFps(Canvas)} from its drawing code
 * and keep invalidating itself for the frames to be counted.
 * <p>
 * Example of usage in a {@link View}:
 * <code><pre>
 * 
 * <i>// create an instance in your class
 * private FpsCounter fpsCounter = new FpsCounter(this, 2 * DateUtils.SECOND_IN_MILLIS, false, true);</i>
 * 
 * <i>// implement the onDraw method that counts and draws the FPS
 * &#64;Override
 * public void onDraw(Canvas canvas) {</i>
 * 
 * 	<i>// count and draw FPS
 * 	fpsCounter.showFps(canvas);
 * 
 * 	<i>// here comes your actual drawing code...</i>
 * } 
 * 
 * </pre></code>
 */
public class FpsCounter {

    private static final String FPS_PREFIX = "FPS: ";

    /** Never force invalidate - leave that to the View that is being measured */
    public static final int INVALIDATE_NEVER = 0;
    /** Invalidate the view each time a frame is counted */
    public static final int INVALIDATE_ON_UPDATED_FRAME = 1;
    /** Invalidate the view only when the FPS is updated (once every interval) */
    public static final int INVALIDATE_ON_UPDATED_FPS = 2;

    private final View mView;

    private boolean mLogOutput;
    private boolean mScreenOutput;
    private int mScreenOutputInvalidateStrategy;

    private final long mInterval;

    private StringBuilder mFpsText = new StringBuilder();
    private FrameCounter mFrameCounter = new FrameCounter();

    private long mMinFrameTime = -1;
    private long mMaxFrameTime = -1;

    private int mStringLength;

    /**
     * Create a new instance with the given {@link View} that will receive invalidations when FPS is updated.
     * Use {@link FpsCounter#showFps(Canvas)} to begin counting and possible drawing the FPS on the next display.
     * 
     * @param view the {@link View} that will receive invalidations when FPS is updated and that will display the FPS.
     * @param interval the interval of FPS calculation in milliseconds
     * @param log true if frame count and FPS should be printed to LogCat
     * @param draw true if frame count and FPS should be drawn to the screen
     */
    public FpsCounter(View view, long interval, boolean log, boolean draw) {
        mView = view;
        mInterval = interval;
        setLogOutput(log);
        setScreenOutput(draw);
        setScreenOutputInvalidateStrategy(INVALIDATE_ON_UPDATED_FPS);
        setTextSizeDp(view.getContext().getResources(), 10f);
        setPosition(0, 10);
    }

    public void setLogOutput(boolean on) {
        mLogOutput = on;
    }

    public void setScreenOutput(boolean on) {
        mScreenOutput = on;
    }

    /** Defines if, in case of {@link #setScreenOutput(boolean)} is true, should force invalidate */
    public void setScreenOutputInvalidateStrategy(int invalidateStrategy) {
        mScreenOutputInvalidateStrategy = invalidateStrategy;
    }

    public void setTextSize(float size) {
        FrameCounter.ScreenOutput.setTextSize(size);
    }
    
    public void setPosition(int x, int y) {
        FrameCounter.ScreenOutput.setPosition(x, y);
    }
    
    /** Set the FPS text size from dimensioned dp */
    public void setTextSizeDp(Resources res, float dp) {
        final DisplayMetrics metrics = res.getDisplayMetrics();
        final float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);

        setTextSize(px);
    }

    /** Set the FPS text size from dimensioned sp */
    public void setTextSizeSp(Resources res, float sp) {
        final DisplayMetrics metrics = res.getDisplayMetrics();
        final float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics);

        setTextSize(px);
    }

    /** Set the FPS text size from a dimension resource */
    public void setTextSizeDimen(Resources res, int resId) {
        final float px = res.getDimension(resId);
        setTextSize(px);
    }
    
    public void setTextColor(int argb) {
        FrameCounter.ScreenOutput.setTextColor(argb);
    }
    
    public void pause() {
        mFrameCounter.pause();
    }
    
    public void resume() {
        mFrameCounter.resume();
    }
    
    public boolean isPaused() {
        return mFrameCounter.isPaused();
    }

    public void reset() {
        mFrameCounter.reset();
    }

    /** Counts and draws the FPS for use in a {@link View#onDraw(Canvas)}. Pass the {@link Canvas} object. */
    public void showFps(Canvas canvas) {
        // While paused, only the total grows, and no interval can complete.
        if (mFrameCounter.isPaused()) {
            mFrameCounter.countOnlyTotal();
        } else {
            mFrameCounter.count();

            final long frameTime = mFrameCounter.getFrameTime();
            // The value is -1 for the baseline frame of an interval and for any frame whose
            // duration is 0 or less.
            if (frameTime != -1) {
                if (mMinFrameTime == -1 || frameTime < mMinFrameTime) {
                    mMinFrameTime = frameTime;
                }
                if (mMaxFrameTime == -1 || frameTime > mMaxFrameTime) {
                    mMaxFrameTime = frameTime;
                }
            }

            if (mFrameCounter.getRunningTime() >= mInterval) {
                // Stopping fixes mEndTime, so the FPS below covers the same span as the check
                // above rather than a later clock reading. It also ends any pause.
                mFrameCounter.stop();

                mFpsText.setLength(0);
                mFpsText.append(FPS_PREFIX);
                mFpsText.append(format(mFrameCounter.getFramesPerSecond()));
                mFpsText.append("  (min: ").append(mMinFrameTime).append("ms");
                mFpsText.append("  max: ").append(mMaxFrameTime).append("ms)");
                // The expected count assumes about 16.67 ms per frame, which is 60 fps, so a 2000
                // ms interval prints "/ 120.0".
                mFpsText.append("  Frames: ").append(mFrameCounter.getFrameCount()).append(" / ").append(format((float) mInterval / 16.66666f));
                // Marks where the text ends before "Total:", so each frame can cut the text back
                // here and append a fresh total.
                mStringLength = mFpsText.length();
                mFpsText.append("  Total: ").append(mFrameCounter.getTotalFrameCount());

                if (mLogOutput) {
                    FrameCounter.LogOutput.draw(mFpsText);
                }
                if (mScreenOutput && mScreenOutputInvalidateStrategy == INVALIDATE_ON_UPDATED_FPS) {
                    // Each FPS update swaps between the two greens, so an update shows even when
                    // the numbers repeat. A colour set through setTextColor to any other value
                    // stays fixed.
                    if (FrameCounter.ScreenOutput.getTextColor() == 0xFF7FFF7F) {
                        FrameCounter.ScreenOutput.setTextColor(0xFFBFFFBF);
                    } else if (FrameCounter.ScreenOutput.getTextColor() == 0xFFBFFFBF) {
                        FrameCounter.ScreenOutput.setTextColor(0xFF7FFF7F);
                    }
                    // Repaints only the area covered by the last draw. Before anything has been
                    // drawn this is an empty Rect.
                    mView.invalidate(FrameCounter.ScreenOutput.getDirtyRegion());
                }

                // Min and max cover one interval only. The value -1 means no frame time has been
                // seen yet.
                mMinFrameTime = -1;
                mMaxFrameTime = -1;

                // start() calls reset(), so the next count() only sets a new baseline and the next
                // interval's frame count starts at 0.
                mFrameCounter.start();
            }
        }

        if (mScreenOutput) {
            // Until the first interval completes, mStringLength is 0 and the text is only "Total:
            // n", with no leading spaces.
            mFpsText.setLength(mStringLength);
            if (mStringLength!=0) mFpsText.append("  ");
            mFpsText.append("Total: ").append(mFrameCounter.getTotalFrameCount());

            FrameCounter.ScreenOutput.draw(canvas, mFpsText);
            if (mScreenOutputInvalidateStrategy == INVALIDATE_ON_UPDATED_FRAME) {
                mView.invalidate(FrameCounter.ScreenOutput.getDirtyRegion());
            }
        }
    }

    private float format(float num) {
        // Rounds to two decimals, so 59.876 becomes 59.88.
        return Math.round(num * 100) / 100f;
    }

    /** Class for measuring the actual number of frames per second. */
    public static class FrameCounter {

        private static final long NANO_RESOLUTION = 1000000000;
        private static final long MILLI_RESOLUTION = 1000;  

        /**
         * This must stay in nanoseconds, because all timestamps come from System.nanoTime.
         */
        private static final long TIMER_RESOLUTION = NANO_RESOLUTION;

        private boolean mPaused;
        private boolean mRunning;

        // All time variables are expressed in TIMER_RESOLUTION
        private long mPauseTime;
        private long mPauseDuration;
        private long mFramePauseDuration;

        private long mStartTime;
        private long mEndTime;
        private long mLastFrameTime;
        private long mFrameDuration;
        private int mFrameCount;
        private int mTotalFrameCount;

        public FrameCounter() {
            start();
        }

        public void start() {
            if (!mRunning) {
                mRunning = true;
                mEndTime = 0;
                reset();
            }
        }

        public void stop() {
            if (mRunning) {
                resume();
                // Stored on the same pause-adjusted clock that getRunningTime uses.
                mEndTime = System.nanoTime() - mPauseDuration;
                mRunning = false;
            }
        }

        public void pause() {
            if (!mPaused && mRunning) {
                mPaused = true;
                mPauseTime = System.nanoTime();
            }
        }

        public void resume() {
            if (mPaused) {
                mPaused = false;
                mFramePauseDuration = System.nanoTime() - mPauseTime;
                mPauseDuration += mFramePauseDuration;
            }
        }

        public void reset() {
            mPaused = false;
            // The value -1 means no baseline frame yet, so the next count() records the start
            // instead of counting a frame.
            mLastFrameTime = -1;
            mFrameCount = 0;
            mPauseDuration = 0;
            mFramePauseDuration = 0;
        }

        public void count() {
            if (mRunning) {
                long now = System.nanoTime();
                if (mLastFrameTime == -1) {
                    // first frame (don't count frame)
                    mStartTime = now;
                    mFrameDuration = -1;
                } else {
                    mFrameCount++;
                    // Pause time that fell inside this frame is left out, then cleared so it
                    // counts only once.
                    mFrameDuration = now - mLastFrameTime - mFramePauseDuration;
                    mFramePauseDuration = 0;
                }
                mLastFrameTime = now;
                mTotalFrameCount++;
            }
        }

        public void countOnlyTotal() {
            mTotalFrameCount++;
        }

        public boolean isRunning() {
            return mRunning;
        }

        public boolean isPaused() {
            return mPaused;
        }

        public int getFrameCount() {
            return mFrameCount;
        }

        /** Returns the frame time in milliseconds */
        public long getFrameTime() {
            // Converts nanoseconds to milliseconds by dividing by 1,000,000, truncating, so
            // 16,700,000 ns gives 16.
            return mFrameDuration > 0 ? mFrameDuration / (TIMER_RESOLUTION/MILLI_RESOLUTION) : -1;
        }

        /** Returns the total number of frames counted */
        public int getTotalFrameCount() {
            return mTotalFrameCount;
        }

        /** Get time since running start in milliseconds */
        public long getRunningTime() {
            // An mEndTime of 0 means the counter is still running, so the current time minus
            // pauses is used.
            long stopTime = (mEndTime==0) ? System.nanoTime() - mPauseDuration : mEndTime;
            return ((stopTime - mStartTime)) / (TIMER_RESOLUTION/MILLI_RESOLUTION);
        }

        /** Get number of frames per second from the moment of starting */
        public float getFramesPerSecond() {
            long stopTime = (mEndTime==0) ? System.nanoTime() - mPauseDuration : mEndTime;
            // For example, 120 frames over 2,000,000,000 ns gives 60.0.
            return (float) ((mFrameCount * 1E09) / (double) (stopTime - mStartTime));
        }

        /** Get number of frames per second over the given duration in nanoseconds */
        public float getFramesPerSecond(long duration) {
            return (float) ((mFrameCount * 1E09) / (double) (duration));
        }

        /**
         * All fields are static, so position, size, colour and dirty region are shared by every
         * FpsCounter instance.
         */
        public static class ScreenOutput {
            private static int sX, sY; //position of the numbers printed to the screen
            private static Paint sTextPaint = new Paint(); //Text color & size.
            private static int sTextColor;
            private static Rect sDirtyRegion;

            static {
                sTextPaint.setTextSize(26);
                sTextPaint.setAntiAlias(true);
                sTextColor = 0xFF7FFF7F;
                sDirtyRegion = new Rect();
            }

            public static void setPosition(int x, int y) {
            	sX = x;
            	sY = y;
            }
            /** With unscaled pixels, handle scaling in caller */
            public static void setTextSize(float size) {
                sTextPaint.setTextSize(size);
            }
            
            public static void setTextColor(int argb) {
                sTextColor = argb;
            }

            public static int getTextColor() {
                return sTextColor;
            }

            public static Rect getDirtyRegion() {
                return sDirtyRegion;
            }

            public static void draw(Canvas canvas, CharSequence fpsText) {
                float textHeight = sTextPaint.descent() - sTextPaint.ascent();

                sTextPaint.setColor(0xFF000000);
                // drawText takes a baseline, so adding the text height keeps the glyphs below sY.
                canvas.drawText(fpsText, 0, fpsText.length(), sX, sY + textHeight, sTextPaint);
                sTextPaint.setColor(sTextColor);
                canvas.drawText(fpsText, 0, fpsText.length(), sX, sY + textHeight, sTextPaint);

                // Spans from sX to the canvas's right edge, plus 2 px below the text.
                sDirtyRegion.set(sX, sY, canvas.getWidth(), sY + (int) textHeight + 2); //small margin below the text
            }
        }

        public static class LogOutput {
            public static void draw(CharSequence fpsText) {
                Log.i("FPS", fpsText.toString());
            }
        }
    }
}
