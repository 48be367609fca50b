/*
 * Exercises the Actions adapters, PathInputStream and the active-state rules of AbstractLifeCycle,
 * recording results in one list that later assertions read by index.
 */
package org.xx.armory.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ActionsTest {
    @Test
    public void wrapsActionsStreamsAndLifeCycles() throws Exception {
        final List<String> calls = new ArrayList<>();
        // The callable discards the lambda's boolean result and yields null.
        assertNull(Actions.callable(() -> calls.add("call")).call());
        // The extra argument is bound, so run() calls calls.add("run").
        Actions.runnable(calls::add, "run").run();
        assertEquals(List.of("call", "run"), calls);
        try {
            // A checked IOException thrown inside is rethrown as IllegalStateException with the
            // original kept as its cause.
            Actions.runnable(() -> {
                throw new IOException("io");
            }).run();
        } catch (IllegalStateException ex) {
            calls.add(ex.getCause().getMessage());
        }
        assertEquals("io", calls.get(2));

        // The path is trimmed, and reads pass through to the wrapped one-byte stream, with -1 at
        // its end.
        try (PathInputStream stream = new PathInputStream(" a/b.txt ", new ByteArrayInputStream(new byte[]{7}))) {
            assertEquals("a/b.txt", stream.getPath());
            assertEquals(7, stream.read());
            assertEquals(-1, stream.read());
        }

        // An empty anonymous subclass tests the base class's own state handling.
        final AbstractLifeCycle life = new AbstractLifeCycle() {
        };
        assertFalse(life.isActive());
        life.initialize();
        assertTrue(life.isActive());
        // A second initialize on an active object throws; its message becomes calls[3].
        try {
            life.initialize();
        } catch (IllegalStateException ex) {
            calls.add(ex.getMessage());
        }
        life.close();
        assertFalse(life.isActive());
        assertEquals("object already initialized", calls.get(3));
    }
}
