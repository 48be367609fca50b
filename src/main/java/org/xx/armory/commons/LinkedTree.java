/*
 * Builds an ordered forest: the tree holds a list of root nodes, and each node holds its value, a
 * link back to the tree and its parent, and its own list of children. Nodes are only created
 * through LinkedTree.add or Node.add, which set the parent link and the depth; roots have depth 1
 * and each child is one deeper than its parent. roots() and children() return read-only views of
 * the lists. Nothing is synchronized, so callers must not change a tree from several threads at
 * once.
 */
package org.xx.armory.commons;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

@NotThreadSafe
public class LinkedTree<E> implements Tree<E> {
    
    private List<Node<E>> roots = new ArrayList<Node<E>>();
    
    @Override
    public Collection<? extends Tree.Node<E>> roots() {
        return Collections.unmodifiableCollection(this.roots);
    }
    
    @Override
    public void clear() {
        this.roots.clear();
    }
    
    @Override
    public Node<E> add(E rootObj) {
        // Roots have no parent and start at depth 1; duplicate or null values are accepted.
        Node<E> node = new Node<E>(this, null, rootObj, 1);
        // ArrayList.add always returns true, so the new node is always returned.
        return (this.roots.add(node)) ? node : null;
    }
    
    @NotThreadSafe
    private static class Node<E> implements Tree.Node<E> {
        
        private final E obj;
        
        private final List<Node<E>> children;
        
        private LinkedTree<E> tree;
        
        private Node<E> parent;
        
        private int depth;
        
        // ------------------------------------------------------------------------
        
        /*
         * constructor
         */
        private Node(LinkedTree<E> tree, Node<E> parent, E obj, int depth) {
            this.tree = Validators.notNull(tree, "tree");
            this.parent = parent;
            this.obj = obj;
            this.children = new ArrayList<Node<E>>();
            // Depth is checked to be at least 1, which matches root depth in add above.
            this.depth = Validators.greaterThanOrEqual(depth, "depth", 1);
        }
        
        // ------------------------------------------------------------------------
        
        /** @see org.xx.armory.commons.Tree.Node#tree() */
        @Override
        public Tree<E> tree() {
            return this.tree;
        }
        
        /** @see org.xx.armory.commons.Tree.Node#get() */
        @Override
        public E get() {
            return obj;
        }
        
        /** @see org.xx.armory.commons.Tree.Node#parent() */
        @Override
        public Tree.Node<E> parent() {
            return this.parent;
        }
        
        /** @see org.xx.armory.commons.Tree.Node#children() */
        @SuppressWarnings("unchecked")
        @Override
        public Collection<Tree.Node<E>> children() {
            // This is a live view: children added later appear in it, but it cannot be used to add
            // or remove children.
            return Collections.unmodifiableCollection(this.children);
        }
        
        /** @see org.xx.armory.commons.Tree.Node#depth() */
        @Override
        public int depth() {
            return this.depth;
        }
        
        /** @see org.xx.armory.commons.Tree.Node#add(java.lang.Object) */
        @Override
        public Tree.Node<E> add(E childObj) {
            Node<E> node = new Node<E>(this.tree, this, childObj, this.depth + 1);
            return (this.children.add(node)) ? node : null;
        }
        
        /** @see org.xx.armory.commons.Tree.Node#delete(org.xx.armory.commons.Tree.Node) */
        @SuppressWarnings("unchecked")
        @Override
        public void delete(Tree.Node<E> child) {
            // Node does not override equals, so this removes only the given node object and only
            // if it is a direct child. The removed node keeps its parent and depth fields.
            this.children.removeIf(node -> Objects.equals(node, child));
        }
        
        /** @see java.lang.Object#toString() */
        @Override
        public String toString() {
            // Object.toString appends the class name and identity hash, so two nodes holding equal
            // values still print differently.
            return "(" + obj + ")" + super.toString();
        }
        
    }
    
}
