/*
 * Checks the text that ObjectDumper.dump produces for a self-referencing object, a primitive
 * array, a char, null, an array holding null and a map.
 */
package org.xx.armory.commons;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ObjectDumperTest {
    /**
     * Node has a public field, a private self-typed link and a private list, so one dump covers
     * every field kind the expected text shows.
     */
    static class Node {
        public int id = 1;
        private Node next;
        private List<String> tags = List.of("a");
    }

    @Test
    public void dumpsObjectGraphs() {
        final Node node = new Node();
        // Pointing next back at the node makes a cycle, and the expected text prints the repeat as
        // "..." instead of descending again.
        node.next = node;
        assertEquals("Node{+id:1,next:...,tags:(size=1)[\"a\"]}", ObjectDumper.dump(node));
        assertEquals("int(size=2)[1,2]", ObjectDumper.dump(new int[]{1, 2}));
        assertEquals("'c'", ObjectDumper.dump('c'));
        assertEquals("null", ObjectDumper.dump(null));
        assertEquals("String(size=1)[null]", ObjectDumper.dump(new String[1]));
        // The regex strips the leading map class name, so only the braced entries are compared.
        assertEquals("{k:\"v\"}", ObjectDumper.dump(Map.of("k", "v")).replaceAll("^\\w+", ""));
    }
}
