/*
 * In one-true mode, a client setting true after another set false counts as a change. set returns
 * true, and listeners hear only that true, not the earlier false.
 */
package com.velnenor.flix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class SharedBooleanTest {

    @Test
    public void aChangeIsReturnedAndHeardByListeners() {
        SharedBoolean shared = new SharedBoolean(SharedBoolean.MODE_ONE_TRUE);
        final List<Boolean> heard = new ArrayList<>();
        shared.addListener((caller, value) -> heard.add(value));
        shared.set("a", false);

        assertTrue(shared.set("b", true));
        assertEquals(List.of(true), heard);
    }
}
