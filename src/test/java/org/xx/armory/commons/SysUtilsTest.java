/*
 * Exercises SysUtils helpers for strings, lists, byte and text streams, classpath resources, enum
 * bit masks and exception messages, with each assertion fixing one expected result. The nested
 * Right enum implements ValueEnum with flag values 1, 2 and 4, so its members can be combined into
 * a long mask.
 */
package org.xx.armory.commons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SysUtilsTest {
    /**
     * Each value is a distinct power of two, so each constant takes exactly one bit of a mask.
     */
    enum Right implements ValueEnum {
        READ(1), WRITE(2), DELETE(4);

        private final int value;

        Right(int value) {
            this.value = value;
        }

        @Override
        public int value() {
            return value;
        }

        @Override
        public long longValue() {
            return value;
        }
    }

    @Test
    public void stringsAndCollections() {
        // The null part is skipped, not printed as "null".
        assertEquals("abc", SysUtils.concat("a", null, "b", "c"));
        // The items are trimmed and the blank ones are dropped: " a, ,b ," yields only a and b.
        assertEquals(List.of("a", "b"), new ArrayList<>(SysUtils.split(" a, ,b ,")));
        // Each {} takes the next argument, and a placeholder with no argument left becomes empty.
        // {{}} yields a literal {}.
        assertEquals("x=1, y=, {}", SysUtils.format("x={}, y={}, {{}}", 1));
        // The minus sign and the decimal point survive, while the currency signs and the spaces
        // are removed.
        assertEquals("-12.5", SysUtils.removeNonDigit("¥ -12.5 元"));
        assertTrue(SysUtils.stringEquals(null, null));
        assertFalse(SysUtils.stringEqualsIgnoreCase("a", null));
        final List<String> list = new ArrayList<>(Arrays.asList("a", "b", "c"));
        // Growing pads the list with nulls (3 to 5 gives two nulls), and shrinking cuts from the
        // end (5 to 1 keeps "a").
        SysUtils.resize(list, 5);
        assertEquals(Arrays.asList("a", "b", "c", null, null), list);
        SysUtils.resize(list, 1);
        assertEquals(List.of("a"), list);
        // Index 3 is past the end of a one-element array, so the default "z" comes back.
        assertEquals("z", SysUtils.getOrDefault(new String[]{"a"}, 3, "z"));
        // A String is not an Integer, so tryCast gives null instead of throwing.
        assertNull(SysUtils.tryCast("s", Integer.class));
        // Two separate arrays with equal contents must give the same hash.
        assertEquals(SysUtils.uniqueHash(new Object[]{"a", 1}), SysUtils.uniqueHash(new Object[]{"a", 1}));
    }

    @Test
    public void streamsAndResources() throws IOException {
        // The multi-byte UTF-8 text must decode back to the same characters.
        assertEquals("中文", SysUtils.readString(new ByteArrayInputStream("中文".getBytes(StandardCharsets.UTF_8))));
        assertArrayEquals(new byte[]{1, 2}, SysUtils.read(new ByteArrayInputStream(new byte[]{1, 2})));
        try (InputStream stream = SysUtils.openInputStream("classpath://org/xx/armory/example/example.xml")) {
            assertTrue(SysUtils.readString(stream).contains("<dataSource name=\"example\""));
        }
    }

    @Test
    public void enumMasksAndExceptions() {
        // READ (1) and DELETE (4) are ORed into 0, giving 5.
        final long mask = SysUtils.setEnum(0L, Right.READ, Right.DELETE);
        assertEquals(5L, mask);
        assertTrue(SysUtils.isEnumSet(mask, Right.DELETE));
        // Clearing DELETE from 5 leaves 1, so the DELETE bit tests false.
        assertFalse(SysUtils.isEnumSet(SysUtils.unsetEnum(mask, Right.DELETE), Right.DELETE));
        // The message of the innermost cause is returned trimmed: " root " becomes "root", and
        // "top" is ignored.
        assertEquals("root", SysUtils.getRootCauseMessage(new IllegalStateException("top", new IOException(" root "))));
        // The dump starts with the class name and message, as a printed stack trace does.
        assertTrue(SysUtils.dumpException(new IOException("boom")).startsWith("java.io.IOException: boom"));
    }
}
