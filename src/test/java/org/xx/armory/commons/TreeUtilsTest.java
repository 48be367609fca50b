/*
 * Builds a small forest in LinkedTree, with top-level nodes a and e, b (holding d) and c under a,
 * and f under e. It then checks depth, parent, the breadth-first and depth-first visit orders of
 * TreeUtils, and that deleting a child removes it from both traversal and child list.
 */
package org.xx.armory.commons;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TreeUtilsTest {
    @Test
    public void walksTreesBreadthAndDepthFirst() {
        final LinkedTree<String> tree = new LinkedTree<>();
        final Tree.Node<String> a = tree.add("a");
        final Tree.Node<String> b = a.add("b");
        b.add("d");
        a.add("c");
        final Tree.Node<String> e = tree.add("e");
        final Tree.Node<String> f = e.add("f");
        // b sits under the top-level a and reports depth 2.
        assertEquals(2, b.depth());
        assertEquals(a, b.parent());

        final List<String> breadth = new ArrayList<>();
        TreeUtils.forEachBreadth(tree, node -> breadth.add(node.get()));
        // Breadth-first visits whole levels in insertion order: a, e, then their children b, c, f,
        // then d.
        assertEquals(List.of("a", "e", "b", "c", "f", "d"), breadth);
        final List<String> depth = new ArrayList<>();
        TreeUtils.forEachDepth(tree, node -> depth.add(node.get()));
        // Depth-first visits each node before its children and finishes a's subtree before e's.
        assertEquals(List.of("a", "b", "d", "c", "e", "f"), depth);

        e.delete(f);
        final List<String> fromA = new ArrayList<>();
        // Starting at a node covers only that node and its descendants, so e's branch is absent.
        TreeUtils.forEachDepth(a, node -> fromA.add(node.get()));
        assertEquals(List.of("a", "b", "d", "c"), fromA);
        assertEquals(0, e.children().size());
    }
}
