/*
 * Checks MapFormatter placeholder filling and MapBuilder's three map kinds.
 */
package org.xx.armory.commons;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

public class MapFormatterTest {
    @Test
    public void buildsMapsAndFillsTemplates() {
        final Map<String, Object> values = new MapBuilder<String, Object>().put("user", "Ann").put("count", 3)
                .buildHashMap();
        // Spaces inside ${ } are trimmed, and a key with no value becomes empty text.
        assertEquals("Ann has 3 items, .",
                MapFormatter.format("${user} has ${ count } items, ${missing}.", values::get));
        // buildTreeMap sorts the keys, while buildLinkedHashMap keeps insertion order.
        final TreeMap<String, Integer> sorted = new MapBuilder<String, Integer>().put("b", 2).put("a", 1).buildTreeMap();
        assertEquals(List.of("a", "b"), List.copyOf(sorted.keySet()));
        assertEquals(List.of("b", "a"),
                List.copyOf(new MapBuilder<String, Integer>().put("b", 2).put("a", 1).buildLinkedHashMap().keySet()));
        // A null template yields an empty string.
        assertEquals("", MapFormatter.format(null, values::get));
    }
}
