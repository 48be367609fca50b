package org.xx.armory.commons;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Queue;
import java.util.function.Consumer;

/**
 * {@link org.xx.armory.commons.Tree}操作的工具类。
 */
public final class TreeUtils {

    //~ Constructors -----------------------------------------------------------------------------------------------------

    private TreeUtils() {
    }

    //~ Methods ----------------------------------------------------------------------------------------------------------

    /**
     * 对以{@code root}为根的子树进行按广度优先方法遍历。
     * <p>
     * 本方法不会修改{@link org.xx.armory.commons.Tree}结构。
     * <p>
     * @param   root 需要遍历的根节点
     * @param   c 遍历过程中的调用
     * @throws  NullPointerException 当{@code root}为{@code null}
     * @throws  NullPointerException 当{@code c}为{@code null}
     */
    public static <E> void forEachBreadth(Tree.Node<E> root, Consumer<Tree.Node<E>> c) {
        Validators.notNull(root, "root");
        Validators.notNull(c, "c");

        // A FIFO queue gives level order: the root, then all its children, then their children.
        // ArrayDeque rejects null, so a null child throws NullPointerException.
        Queue<Tree.Node<E>> q = new ArrayDeque<>();

        q.add(root);

        while (!q.isEmpty()) {
            final Tree.Node<E> node = q.remove();

            // Children are queued before c runs on the node, so changes c makes to that node's
            // children do not affect this walk.
            q.addAll(node.children());
            c.accept(node);
        }
    }

    /**
     * 对所有树进行按广度优先方法遍历。
     * <p>
     * 本方法不会修改{@link org.xx.armory.commons.Tree}结构。
     * <p>
     * @param   tree 需要遍历的{@link org.xx.armory.commons.Tree}实例
     * @param   c 遍历过程中的调用
     * @throws  NullPointerException 当{@code tree}为{@code null}
     * @throws  NullPointerException 当{@code c}为{@code null}
     * @see     #forEachBreadth(org.xx.armory.commons.Tree.Node, java.util.function.Consumer)
     */
    public static <E> void forEachBreadth(Tree<E> tree, Consumer<Tree.Node<E>> c) {
        Validators.notNull(tree, "tree");
        Validators.notNull(c, "c");

        // All roots start in the queue, so the walk goes level by level across trees: every root
        // first, then every depth-1 node.
        Queue<Tree.Node<E>> q = new ArrayDeque<>(tree.roots());

        while (!q.isEmpty()) {
            final Tree.Node<E> node = q.remove();

            q.addAll(node.children());
            c.accept(node);
        }
    }

    /**
     * 对以{@code root}为根的子树进行按深度优先方法遍历。
     * <p>
     * 本方法不会修改{@link org.xx.armory.commons.Tree}结构。
     * <p>
     * @param   root 需要遍历的根节点
     * @param   c 遍历过程中的调用
     * @throws  NullPointerException 当{@code root}为{@code null}
     * @throws  NullPointerException 当{@code c}为{@code null}
     */
    public static <E> void forEachDepth(Tree.Node<E> root, Consumer<Tree.Node<E>> c) {
        Validators.notNull(root, "root");
        Validators.notNull(c, "c");

        Deque<Tree.Node<E>> q = new ArrayDeque<>();

        // Pre-order: a node is visited before its children. Its children are read after c returns,
        // so changes c makes to them are seen.
        c.accept(root);

        {
            List<Tree.Node<E>> tempList = new ArrayList<>(root.children());

            // Children are pushed in reverse so that removeLast pops the first child first.
            // Children [a, b, c] give deque [c, b, a], and a is visited next.
            for (int i = tempList.size() - 1; i >= 0; i--) {
                q.add(tempList.get(i));
            }
        }

        while (!q.isEmpty()) {
            final Tree.Node<E> node = q.removeLast();

            c.accept(node);

            {
                List<Tree.Node<E>> tempList = new ArrayList<>(node.children());

                for (int i = tempList.size() - 1; i >= 0; i--) {
                    q.add(tempList.get(i));
                }
            }
        }
    }

    /**
     * 对所有树进行按深度优先方法遍历。
     * <p>
     * 本方法不会修改{@link org.xx.armory.commons.Tree}结构。
     * <p>
     * @param   tree 需要遍历的{@link org.xx.armory.commons.Tree}实例
     * @param   c 遍历过程中的调用
     * @throws  NullPointerException 当{@code tree}为{@code null}
     * @throws  NullPointerException 当{@code c}为{@code null}
     * @see     #forEachDepth(org.xx.armory.commons.Tree.Node, java.util.function.Consumer)
     */
    public static <E> void forEachDepth(Tree<E> tree, Consumer<Tree.Node<E>> c) {
        Validators.notNull(tree, "tree");
        Validators.notNull(c, "c");

        Deque<Tree.Node<E>> q = new ArrayDeque<>();

        {
            // Roots are pushed in reverse the same way, so the first root's whole subtree is
            // visited before the second root.
            List<Tree.Node<E>> tempList = new ArrayList<>(tree.roots());

            for (int i = tempList.size() - 1; i >= 0; i--) {
                q.add(tempList.get(i));
            }
        }

        while (!q.isEmpty()) {
            final Tree.Node<E> node = q.removeLast();

            c.accept(node);

            {
                List<Tree.Node<E>> tempList = new ArrayList<>(node.children());

                for (int i = tempList.size() - 1; i >= 0; i--) {
                    q.add(tempList.get(i));
                }
            }
        }
    }
}
