/*
 * Checks the Conditions predicates for null, emptiness, equality and list membership, and how
 * SqlStringBuilder joins SQL fragments with a separator.
 */
package org.xx.armory.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class SqlHelpersTest {
    @Test
    public void conditionsTellValues() {
        assertTrue(Conditions.isNull(null));
        // An empty string counts as not null but empty.
        assertTrue(Conditions.isNotNull(""));
        assertTrue(Conditions.isEmpty(""));
        assertTrue(Conditions.isEmpty(List.of()));
        assertTrue(Conditions.isEmpty(new int[0]));
        // 0 is not empty, since emptiness here concerns strings, collections and arrays, not
        // numbers.
        assertFalse(Conditions.isEmpty(0));
        assertTrue(Conditions.isNotEmpty("a"));
        // Values of different types compare by value: 12 equals "12".
        assertTrue(Conditions.equals(12, "12"));
        // With a null side both equals and notEquals tests give false, as does notIn with a null
        // value.
        assertFalse(Conditions.notEquals(null, "12"));
        // The comma list is split and its items trimmed, so " 2 " matches 2.
        assertTrue(Conditions.in(2, "1, 2 ,3"));
        assertFalse(Conditions.in(4, "1,2,3"));
        assertTrue(Conditions.notIn(4, "1,2,3"));
        assertFalse(Conditions.notIn(null, "1"));
    }

    @Test
    public void sqlStringBuilderJoinsSegments() {
        final SqlStringBuilder builder = new SqlStringBuilder();
        assertEquals("", builder.build());
        // Empty and null segments are skipped, and the rest are joined by a single space by
        // default.
        builder.append("SELECT *").append("").append(null).append("FROM T").append("WHERE A = 1");
        assertEquals("SELECT * FROM T WHERE A = 1", builder.build());
        builder.clear();
        assertTrue(builder.isEmpty());
        // The constructor argument sets the separator used between segments.
        assertEquals("A = 1 AND B = 2", new SqlStringBuilder(" AND ").append("A = 1").append("B = 2").build());
    }
}
