/*
 * Collects non-empty SQL fragments in order and joins them with one separator string, which is a
 * single space unless another is given. Fragments stay until clear is called, so build can be
 * called repeatedly and returns the same text.
 */
package org.xx.armory.db;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于构建 SQL 语句的工具类.
 */
public final class SqlStringBuilder {
    private static final int DEFAULT_SEGMENTS_CAPACITY = 16;
    private static final String DEFAULT_JOINT = " ";
    private final List<String> segments;
    private final String joint;

    /**
     * 使用默认的连接符构造 SQL 语句构建工具.
     */
    public SqlStringBuilder() {
        this(null);
    }

    /**
     * 使用指定的连接符构造 SQL 语句构建工具.
     *
     * @param joint 连接符
     */
    public SqlStringBuilder(final String joint) {
        this.segments = new ArrayList<>(DEFAULT_SEGMENTS_CAPACITY);
        // A null joint falls back to one space. An empty string is kept and joins fragments with
        // nothing between them.
        this.joint = joint != null ? joint : DEFAULT_JOINT;
    }

    /**
     * 清理内部状态.
     */
    public final void clear() {
        segments.clear();
    }

    /**
     * 追加指定的语句片段.
     * <p>
     * 如果指定的语句片段为空, 那么将被忽略.
     *
     * @param segment 语句片段
     *
     * @return 当前构造工具
     */
    public final SqlStringBuilder append(final String segment) {
        if (segment != null && !segment.isEmpty()) {
            segments.add(segment);
        }
        return this;
    }

    /**
     * 判断当前工具中是否没有注册任何的语句片段.
     *
     * @return 是否没有注册任何语句片段
     */
    public final boolean isEmpty() {
        return segments.isEmpty();
    }

    /**
     * 构造 SQL 语句.
     *
     * @return SQL 语句.
     */
    public final String build() {
        // With no fragments the result is empty. This check also keeps the first iterator.next
        // calls below from failing.
        if (segments.size() == 0) {
            return "";
        }

        var iterator = segments.iterator();
        // The first pass sums the exact output length so the buffer never grows: "SELECT *" and
        // "FROM t" joined by a space give 8 + 1 + 6 = 15.
        var totalLength = iterator.next().length();
        while (iterator.hasNext()) {
            totalLength += joint.length();
            totalLength += iterator.next().length();
        }

        final var buffer = new StringBuilder(totalLength);
        iterator = segments.iterator();
        buffer.append(iterator.next());
        while (iterator.hasNext()) {
            buffer.append(joint).append(iterator.next());
        }
        return buffer.toString();
    }
}
