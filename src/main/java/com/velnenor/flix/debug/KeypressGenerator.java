/*
 * Queues simulated key presses on one background looper thread, where each posted task may first
 * sleep and then sends a key down/up pair through Instrumentation. Tasks run one at a time in
 * posting order, so a delay, including one from delayNextKeypress, holds back every key press
 * queued after it.
 */
package com.velnenor.flix.debug;

import android.app.Instrumentation;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Sends key presses from a background thread for testing purposes.
 */
public final class KeypressGenerator {
    /** Log keypresses */
    protected static final boolean LOG_KEYPRESSES = false;
    /**
     * A task with this key code only sleeps and sends no key.
     */
    protected static final int KEYCODE_NONE = 0;

    protected Instrumentation mInstrumentation = new Instrumentation();
    protected Handler mHandler;

    public KeypressGenerator() {
        HandlerThread thread = new HandlerThread("KeypressGeneratorThread");
        thread.start();
        Looper looper = thread.getLooper();

        // getLooper waits for the started thread to prepare its looper and gives null only if the
        // thread is no longer alive.
        if (looper == null) {
            throw new IllegalStateException("Thread looper is null.");
        }

        mHandler = new Handler(looper);
    }

    public void delayNextKeypress(final int delay) {
        generateKeypress(KEYCODE_NONE, delay);
    }

    public void generateKeypress(final int keyCode) {
        generateKeypress(keyCode, 0);
    }

    public void generateKeypress(final int keyCode, final int delay) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(delay > 0) {
                    try {
                        // The sleep runs on the handler thread, not the caller; if it is
                        // interrupted, the key is still sent.
                        Thread.sleep(delay);
                    }
                    catch (InterruptedException e) {
                    }
                }

                if (keyCode != KEYCODE_NONE) {
                    // This call blocks until both key events have been handled, which is why it
                    // runs off the main thread.
                    mInstrumentation.sendKeyDownUpSync(keyCode);
                }
            }
        });
    }
}
