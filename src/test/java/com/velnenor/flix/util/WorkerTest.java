/*
 * Checks the worker's close-when-empty and cancel behaviour with tasks that block on a latch and
 * append their end to a shared list. Each test posts tasks and steers them with pause, resume,
 * closeWhenEmpty or cancel. It then pumps Robolectric's main looper until the expected ends are
 * listed and the worker reports closed.
 */
package com.velnenor.flix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WorkerTest {

    /** A task that notes its end in the shared list. */
    private static class Noting extends Worker.Task {
        final List<String> mEnds;
        final CountDownLatch mRelease;

        Noting(String name, List<String> ends, CountDownLatch release) {
            super(name);
            mEnds = ends;
            mRelease = release;
        }

        @Override
        public void onExecute() {
            try {
                // Blocks until the test releases the latch, or for at most five seconds, so a test
                // can keep a task running while it acts on the worker. A latch of zero lets the
                // task finish at once.
                mRelease.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that await cleared, so the worker can still see the
                // interruption.
                Thread.currentThread().interrupt();
            }
        }

        @Override
        public void onFinish() {
            mEnds.add(mName + " finished");
        }

        @Override
        public void onCancel() {
            mEnds.add(mName + " canceled");
        }
    }

    /** Runs the main thread's part until the condition holds or a few seconds pass. */
    private static void await(Worker worker, int ends, List<String> list)
            throws InterruptedException {
        // Stops once the given number of ends are listed and mClosed is set, or after 250 rounds
        // of 20 ms, about five seconds. Each round idles the main looper so that work posted there
        // runs.
        for (int i = 0; i < 250 && (list.size() < ends || !worker.mClosed); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void closingWhenEmptyRunsTheQueueThenStops() throws InterruptedException {
        List<String> ends = new ArrayList<>();
        CountDownLatch release = new CountDownLatch(0);
        Worker worker = new Worker();
        // Pausing first lets both tasks and the close request be queued before anything runs.
        worker.pause();
        worker.post(new Noting("a", ends, release));
        worker.post(new Noting("b", ends, release));
        worker.closeWhenEmpty();

        worker.resume();
        await(worker, 2, ends);

        assertEquals(List.of("a finished", "b finished"), ends);
        assertTrue(worker.mClosed);
    }

    @Test
    public void closingWhenEmptyDuringTheLastTaskStopsAfterIt() throws InterruptedException {
        List<String> ends = new ArrayList<>();
        CountDownLatch release = new CountDownLatch(1);
        Worker worker = new Worker();
        // The latch of one keeps task a running while closeWhenEmpty is called on the worker.
        worker.post(new Noting("a", ends, release));

        worker.closeWhenEmpty();
        release.countDown();
        await(worker, 1, ends);

        assertTrue(worker.mClosed);
    }

    @Test
    public void cancellingByAnEqualIdCancelsTheRunningTask() throws InterruptedException {
        List<String> ends = new ArrayList<>();
        CountDownLatch release = new CountDownLatch(1);
        Worker worker = new Worker();
        worker.post(new Noting("a", ends, release));

        // A new String equal to the name, but not the same object, shows that cancelling matches
        // ids by equality.
        worker.cancel(new String("a"));
        release.countDown();
        worker.closeWhenEmpty();
        await(worker, 1, ends);

        assertEquals(List.of("a canceled"), ends);
    }
}
