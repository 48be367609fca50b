package org.xx.armory.commons;

import java.util.Collection;

/**
 * 抽象成树状结果的数据结构。
 * <p>
 * @param <E> 节点中保存的元素类型
 */
public interface Tree<E> {

    //~ Methods ----------------------------------------------------------------------------------------------------------

    Collection<? extends Node<E>> roots();

    void clear();

    /**
     * 增加一个根数据到当前树。
     * <p>
     * @param   e 需要增加的元素
     * @return  增加的结果节点
     */
    Node<E> add(E e);

    //~ Inner Interfaces -------------------------------------------------------------------------------------------------

    /**
     * 表示{@code Tree}中每个具体节点。
     * <p>
     * @see     Tree
     */
    interface Node<E> {

        //~ Methods ----------------------------------------------------------------------------------------------------

        Tree<E> tree();

        E get();

        Node<E> parent();

        /**
         * TreeUtils visits children in this collection's iteration order, so that order decides
         * traversal order.
         */
        Collection<? extends Node<E>> children();

        int depth();

        /**
         * 增加子节点数据。
         * <p>
         * @param   e 需要增加的元素
         * @return  增加的结果节点
         */
        Node<E> add(E e);

        /**
         * 删除指定节点
         * <p>
         * @param   node 需要删除的节点
         */
        void delete(Node<E> node);
    }
}
