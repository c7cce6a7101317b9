/*
 * Checks that once the only task under a name is removed, both the single and the list lookup by
 * that name return null, just as they do for a name never used.
 */
package com.velnenor.flix.util;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SchedulerTest {

    @Test
    public void aNameWithoutTasksHasNone() {
        Scheduler scheduler = new Scheduler();
        Scheduler.Task task = time -> true;
        scheduler.addTask("name", task);

        scheduler.removeTask(task);

        assertNull(scheduler.getTask("name"));
        assertNull(scheduler.getTasks("name"));
        assertNull(scheduler.getTask("unknown"));
        assertNull(scheduler.getTasks("unknown"));
    }
}
