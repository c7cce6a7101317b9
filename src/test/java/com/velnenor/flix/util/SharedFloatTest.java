/*
 * In max mode the value is the largest client value; unsetting the client that holds 5 drops it to
 * the other client's 1.
 */
package com.velnenor.flix.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SharedFloatTest {

    @Test
    public void anUnsetClientNoLongerCounts() {
        SharedFloat shared = new SharedFloat(SharedFloat.MODE_MAX);
        shared.set("a", 1f);
        shared.set("b", 5f);
        assertEquals(5f, shared.get(), 0f);

        shared.unset("b");

        assertEquals(1f, shared.get(), 0f);
    }
}
