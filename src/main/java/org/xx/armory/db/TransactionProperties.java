/*
 * Holds three immutable transaction flags, auto-commit, read-only and serializable, and compares
 * them by value. The no-argument constructor sets auto-commit on, read-only on and serializable
 * off.
 */
package org.xx.armory.db;

import java.util.Objects;

/**
 * 数据库事务定义，用于描述事务的各项属性，进而定义事务的动作.
 */
public final class TransactionProperties {
    private final boolean autoCommit;
    private final boolean readOnly;
    private final boolean serializable;

    /**
     * 使用默认属性创建事务对象.
     */
    public TransactionProperties() {
        this(true, true, false);
    }

    /**
     * 使用指定属性定义事务.
     *
     * @param autoCommit   是否自动提交事务
     * @param readOnly     是否是只读事务
     * @param serializable 是否是可序列化事务
     */
    public TransactionProperties(final boolean autoCommit, final boolean readOnly, final boolean serializable) {
        this.autoCommit = autoCommit;
        this.readOnly = readOnly;
        this.serializable = serializable;
    }

    /**
     * @return 是否是自动提交事务
     */
    public final boolean isAutoCommit() {
        return autoCommit;
    }

    /**
     * @return 事务运行时是否只读
     */
    public final boolean isReadOnly() {
        return readOnly;
    }

    /**
     * @return 事务是否是可序列化事务
     */
    public final boolean isSerializable() {
        return serializable;
    }

    @Override
    public int hashCode() {
        // Only readOnly and serializable feed the hash, so properties that differ only in
        // autoCommit share a hash code but are not equal. Equal objects still always hash alike.
        return Objects.hash(readOnly, serializable);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof final TransactionProperties other)) {
            return false;
        }

        // All three flags must match for two instances to be equal.
        return other.autoCommit == autoCommit
                && other.readOnly == readOnly
                && other.serializable == serializable;
    }

    @Override
    public String toString() {
        // The defaults render as
        // transaction-properties{auto-commit=true,read-only=true,serializable=false}.
        return "transaction-properties{auto-commit=" + autoCommit + ",read-only=" + readOnly + ",serializable=" + serializable + "}";
    }
}
