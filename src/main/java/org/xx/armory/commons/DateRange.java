package org.xx.armory.commons;

import java.util.Date;

/**
 * 日期范围, 使用的是左含右不含的范围
 * <pre>
 * (null or start,end or null)
 * </pre>
 *
 */
public final class DateRange {

    /**
     * Null bounds in the Date constructor take these values, so a range built from nulls equals
     * one built from the explicit limits.
     */
    private static final long MIN_VALUE = DateTimeUtils.minValue().getTime();
    private static final long MAX_VALUE = DateTimeUtils.maxValue().getTime();

    private final long start;
    private final long end;

    /**
     * Constructor.
     *
     * @param start
     *     范围的左边界 (包含在内部).
     * @param end
     *     范围的右边界 (不包含在内部). 必须大于等于 start, 但可以等于 start.
     */
    public DateRange(long start, long end) {
        // Equal bounds are allowed and give an empty half-open range.
        if (end < start) {
            throw new IllegalArgumentException("argument \"start\" should greater than or equal to \"end\", but "
                + new Date(start) + " and " + new Date(end));
        }
        this.start = start;
        this.end = end;
    }

    /**
     * Constructor.
     *
     * @param start
     *     范围的左边界 (包含在内部). 取值范围为 null 或通过 {@link DateTimeUtils#maxValue()} 可以获得到, 如果为
     *     null 则为 {@link DateTimeUtils#minValue()}.
     * @param end
     *     范围的右边界 (不包含在内部). 取值范围为 null 或通过 {@link DateTimeUtils#maxValue()} 可以获得到, 如果为
     *     null 则为 {@link DateTimeUtils#maxValue()}. 必须大于等于 start, 但可以等于 start.
     */
    public DateRange(Date start, Date end) {
        long startMillis = (start != null) ? start.getTime() : DateRange.MIN_VALUE;
        long endMillis = (end != null) ? end.getTime() : DateRange.MAX_VALUE;
        if (endMillis < startMillis) {
            throw new IllegalArgumentException("argument \"start\" should greater than or equal to \"end\", but "
                + new Date(startMillis) + " and " + new Date(endMillis));
        }
        this.start = startMillis;
        this.end = endMillis;
    }

    /**
     * 返回范围的起始时间戳 (包含). 等同于 <code>getStart().getTime()</code>.
     *
     * @return
     *     起始日期.
     */
    public final Date getStart() {
        // A new Date is created on each call, so callers cannot alter the stored bounds.
        return new Date(this.start);
    }

    /**
     * 返回范围的终结时间戳 (不包含). 等同于 <code>getEnd().getTime()</code>.
     *
     * @return
     *     截止日期.
     */
    public final Date getEnd() {
        return new Date(this.end);
    }

    @Override
    public final int hashCode() {
        // The long arithmetic wraps and the cast keeps the low 32 bits. It uses the same fields as
        // equals.
        return (int)(31 * this.start + this.end);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other == null || this.getClass() != other.getClass()) {
            return false;
        }
        DateRange dateRange = (DateRange)other;
        return (this.start == dateRange.start && this.end == dateRange.end);
    }

    @Override
    public final String toString() {
        return "(" + this.getStart() + "," + this.getEnd() + ")";
    }
}
