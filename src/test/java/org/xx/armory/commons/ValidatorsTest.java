/*
 * Checks the Validators argument checks: the value they return on success, and the exact message
 * of the RuntimeException they throw on failure.
 */
package org.xx.armory.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Date;
import java.util.regex.Pattern;

import org.junit.Test;

public class ValidatorsTest {
    /**
     * Fails unless the check throws a RuntimeException with exactly the expected message. fail
     * throws an AssertionError, which is not a RuntimeException, so the catch below does not
     * swallow it.
     */
    private static void assertMessage(String expected, Runnable check) {
        try {
            check.run();
            fail("expected: " + expected);
        } catch (RuntimeException ex) {
            assertEquals(expected, ex.getMessage());
        }
    }

    @Test
    public void checksArguments() {
        // On success notBlank returns the trimmed value, not the original.
        assertEquals("abc", Validators.notBlank("  abc ", "name"));
        assertMessage("argument \"name\" cannot be null", () -> Validators.notNull(null, "name"));
        assertMessage("argument \"name\" cannot be blank", () -> Validators.notBlank(" ", "name"));
        assertMessage("argument \"items\" cannot be empty", () -> Validators.notEmpty(new int[0], "items"));
        // Index 3 is rejected against an upper value of 2, and the message gives both numbers.
        assertMessage("invalid index value of \"i\": 3, upper is 2", () -> Validators.validIndex(3, "i", 2));
        // greaterThan is strict, so 1 against 1 fails, while greaterThanOrEqual accepts it and
        // returns the value.
        assertMessage("invalid value of \"n\": 1, should > 1", () -> Validators.greaterThan(1, "n", 1));
        assertEquals(1, Validators.greaterThanOrEqual(1, "n", 1));
        // With a null name the message leaves out the quoted name part.
        assertMessage("invalid value: 0, should >= 1", () -> Validators.greaterThanOrEqual(0L, null, 1L));
        // Comparable values such as strings work too: "b" is after "a".
        assertEquals("b", Validators.greaterThan("b", "s", "a"));
        // Equal dates pass afterOrEqual but fail the strict after check below.
        Validators.afterOrEqual(new Date(5), new Date(5), "d1", "d2");
        assertMessage("invalid value of \"d1\": " + new Date(5) + " and \"d2\": " + new Date(5) + ", first should after second",
                () -> Validators.after(new Date(5), new Date(5), "d1", "d2"));
        assertTrue(Validators.test(Pattern.compile("\\d+"), "123"));
        // A null input gives false instead of an exception.
        assertFalse(Validators.test(Pattern.compile("\\d+"), null));
        assertMessage("condition \"x > 0\" not satisfied", () -> Validators.satisfy(false, "x > 0"));
    }
}
