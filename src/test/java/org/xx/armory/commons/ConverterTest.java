package org.xx.armory.commons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

/**
 * Covers Converter's parsing, hex, clamping, enum, quoting, camel-case and bean-to-map helpers
 * with fixed inputs.
 */
public class ConverterTest {
    /**
     * getNothing returns null, so the expected map shows that null properties are left out of
     * toMap.
     */
    public static final class Bean {
        public String getName() {
            return "n";
        }

        public boolean isActive() {
            return true;
        }

        public String getNothing() {
            return null;
        }
    }

    @Test
    public void convertsValues() {
        // A numeric string is read as epoch milliseconds, an ISO instant is parsed, and unparsable
        // text gives null.
        assertEquals(new Date(1234L), Converter.parseDate("1234"));
        assertEquals(new Date(0L), Converter.parseDate("1970-01-01T00:00:00Z"));
        assertNull(Converter.parseDate("not a date"));
        final Locale locale = Locale.getDefault();
        // The default locale is switched to China to show that the English day and month names
        // still parse; finally restores it for other tests.
        Locale.setDefault(Locale.CHINA);
        try {
            assertEquals(new Date(0L), Converter.parseDate("Thu, 01 Jan 1970 00:00:00 +0000"));
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("00ff10", Converter.formatHexString(new byte[]{0, -1, 16}));
        // Spaces and dashes between hex pairs are skipped, and upper-case digits are accepted.
        assertArrayEquals(new byte[]{0, -1, 16}, Converter.toBytes("00 FF-10"));
        // Values are clamped rather than wrapped: 2^40 becomes Integer.MAX_VALUE, and -1000
        // becomes -128.
        assertEquals(Integer.MAX_VALUE, Converter.truncateToInteger(1L << 40));
        assertEquals(-128, Converter.truncateToByte(-1000));
        assertArrayEquals(new int[]{1, 2}, Converter.toIntegerArray(new String[]{" 1", "2 "}));
        assertEquals(SysUtilsTest.Right.WRITE, Converter.toValueEnum(SysUtilsTest.Right.class, 2));
        // WRITE is found by value 2, and READ and DELETE are joined by their values 1 and 4.
        assertEquals("1|4", Converter.joinEnums("|", SysUtilsTest.Right.READ, SysUtilsTest.Right.DELETE));
        assertEquals("'a'", Converter.quote("a", '\''));
        // An unparsable string falls back to the default 7; padded " 12 " is trimmed before
        // parsing.
        assertEquals(7L, Converter.toLong(" x", 7L));
        assertEquals(12, Converter.toInteger(" 12 ", 0));
        // Both underscore and dash start a new capitalised word.
        assertEquals("userNameId", Converter.camel("user_name-id"));
        assertEquals(Map.of("name", "n", "active", true), Converter.toMap(new Bean()));
    }
}
