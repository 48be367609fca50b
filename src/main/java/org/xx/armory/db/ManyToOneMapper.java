package org.xx.armory.db;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * 包含子节点的自网格化结果行映射器.
 * <p>
 * 用于将多行数据库数据转换成自定义的实体对象, 每多行数据库结果转换成一个实体对象, 但是多行数据中有部分重复的数据.
 * 比如一个客户有多个联系人, 那么每个联系人都会得到客户信息, 这些客户信息就是需要合并成一个实体对象的多行数据.
 * <p>
 * 使用当前类的前提是实现者能够保证结果集中的数据是按照键排序的, 这样有效数据
 * 才能被合适的分为一组用于合并结果对象, 如果数据库返回之前没有被排序, 那么将可能在没有程序执行异常的情况下得到错误的结果.
 *
 * @param <K> 合并结果对象的键对象类型
 * @param <E> 合并结果对象的子节点对象类型
 * @param <T> 合并结果对象类型
 */
public abstract class ManyToOneMapper<K, E, T> implements Mapper<T> {
    /**
     * "old" holds the finished group waiting for execute; "current" holds the group still
     * collecting rows.
     */
    private K oldKey = null;
    private Object[] oldOthers;
    private List<E> oldChildren;
    private K currentKey = null;
    private Object[] currentOthers;
    private List<E> currentChildren;

    public ManyToOneMapper() {
        oldOthers = null;
        currentOthers = null;
        oldChildren = null;
        currentChildren = null;
    }

    @Override
    public final boolean canGetNewResult(final DbRow row) {
        // Past the last row the key is null, which differs from any real key and flushes the final
        // group. getKey must not return null for a data row, or that row is treated as the end.
        final var key = row.hasData() ? getKey(row) : null;
        // Keys are compared with equals, so rows must be sorted by key: keys A,B,A give two
        // separate A results.
        final var result = !Objects.equals(key, currentKey);
        if (result) {
            oldKey = currentKey;
            currentKey = key;
            final Object[] others;
            if (key != null) {
                others = getOthers(row);
                if (others == null) {
                    throw new IllegalStateException("others cannot be null!");
                }
            } else {
                others = null;
            }
            oldOthers = currentOthers;
            currentOthers = others;
            oldChildren = currentChildren;
            // A fresh list per group, so a list passed to createResult is never added to again.
            currentChildren = new ArrayList<>();
        }
        if (key != null) {
            final var child = getChild(row);
            if (child != null) {
                currentChildren.add(child);
            }
        }
        // True only when a key change closes an earlier group. For keys A,A,B then end: rows 1–2
        // give false, row 3 gives true (emits A), the end gives true (emits B).
        return result && oldKey != null;
    }

    @Override
    public final T execute(final DbRow row) {
        // State is cleared, so a second execute for the same row returns null instead of repeating
        // the group.
        if (oldKey != null) {
            final var result = createResult(oldKey, oldOthers, oldChildren);
            oldKey = null;
            oldOthers = null;
            oldChildren = null;
            return result;
        } else {
            return null;
        }
    }

    /**
     * 创建返回结果, 结果的创建由当前类的实现完成.
     * <p>
     * 子类在覆写的时候应当注意, 此方法被执行的时候已经获取到了部分新数据, 所以结果的获取应当基于
     * 方法提供的参数.
     *
     * @param key      结果实体对象的键对象
     * @param others   实体对象的其他值
     * @param children 实体对象的子节点对象列表
     *
     * @return 返回结果
     */
    protected abstract T createResult(final K key, final Object[] others, final Collection<E> children);

    /**
     * 获取当前行的结果对象键对象.
     *
     * @param row 数据库结果行
     *
     * @return 结果对象的键对象
     */
    protected abstract K getKey(final DbRow row);

    /**
     * 获取当前行的结果对象的其他值, 用于父节点对象的构造.
     *
     * @param row 数据库结果行
     *
     * @return 结果对象的其他值
     */
    protected abstract Object[] getOthers(final DbRow row);

    /**
     * 获取当前行的结果对象的子节点对象.
     *
     * @param row 数据库结果行
     *
     * @return 结果对象的子节点对象
     */
    protected abstract E getChild(final DbRow row);
}
