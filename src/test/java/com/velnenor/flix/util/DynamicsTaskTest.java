/*
 * Checks that stopping a spring-driven task mid-motion makes a following update return false and
 * fires its finish listener. Five frames start the spring toward 1000; then stop() is called and
 * up to five more frames run.
 */
package com.velnenor.flix.util;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DynamicsTaskTest {

    @Test
    public void aStoppedTaskFinishesWhileStillMoving() {
        SpringDynamics spring = new SpringDynamics();
        spring.setTarget(1000);
        DynamicsTask<SpringDynamics> task = new DynamicsTask<SpringDynamics>(spring) {
            @Override
            public void onUpdate(SpringDynamics dynamics, float value, float progress) {
            }
        };
        // A one-element array lets the anonymous listener set a flag that the test reads
        // afterwards.
        final boolean[] finished = {false};
        task.addListener(new DynamicsTask.Listener<SpringDynamics>() {
            @Override
            public void onStart(DynamicsTask<SpringDynamics> t, SpringDynamics dynamics) {
            }

            @Override
            public void onFinish(DynamicsTask<SpringDynamics> t, SpringDynamics dynamics) {
                finished[0] = true;
            }
        });
        long now = 0;
        for (int i = 0; i < 5; i++) {
            task.onUpdate(now += 16);
        }

        task.stop();
        boolean running = true;
        // Ends on the first update that returns false, which leaves running false for the
        // assertion.
        for (int i = 0; i < 5 && running; i++) {
            running = task.onUpdate(now += 16);
        }

        assertTrue(!running && finished[0]);
    }
}
