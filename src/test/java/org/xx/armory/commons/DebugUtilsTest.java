/*
 * Checks where DebugUtils reports the first differing character and how it abbreviates and escapes
 * dumped strings.
 */
package org.xx.armory.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DebugUtilsTest {
    @Test
    public void comparesAndDumpsStrings() {
        // Null and empty strings count as the same.
        assertTrue(DebugUtils.compareString(null, "").isSame());
        final StringComparisonResult result = DebugUtils.compareString("abc", "abd");
        assertFalse(result.isSame());
        assertEquals("diff at [2] 'c'(\\u0063) != 'd'(\\u0064)", result.toString());
        // When the right string ends first, nothing follows "!=".
        assertEquals("diff at [2] 'c'(\\u0063) != ", DebugUtils.compareString("abc", "ab").toString());
        assertEquals("[size=12,0123456789...]", DebugUtils.dumpString("0123456789ab"));
        assertEquals("[size=1,\\u4e2d]", DebugUtils.dumpString("中"));
    }
}
