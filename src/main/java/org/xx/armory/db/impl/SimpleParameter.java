/*
 * Holds one named, typed statement parameter and converts every value it receives into the
 * standard form for its type. The constructor and setValue both go through normalizeValue, which
 * coerces the value. Date types are moved to the start or end of their year, month or day by
 * truncateDate. Strings with a non-exact match mode get LIKE wildcards from addWildChars. Name,
 * type, directions and match mode are fixed; only the value can change. toString shows the value
 * only for parameters with the IN direction.
 */
package org.xx.armory.db.impl;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.xx.armory.commons.Converter;
import org.xx.armory.commons.DateTimeUtils;
import org.xx.armory.commons.Validators;
import org.xx.armory.db.MatchType;
import org.xx.armory.db.Parameter;
import org.xx.armory.db.ParameterDirection;
import org.xx.armory.db.ParameterType;

/**
 * {@link Parameter}的简单实现。
 * 
 */
final class SimpleParameter implements Parameter {

    /**
     * Pattern used by toString; the trailing Z prints a numeric zone offset such as +0800.
     */
    private static final String ISO8601_FORMAT = "yyyy-MM-dd'T'HH:mm:ss Z";

    /**
     * 用于转义百分号的预编译正则表达式。
     */
    private static final Pattern PERCENT_SYMBOL = Pattern.compile("%");

    /** 参数名。 */
    private final String name;

    /** 参数类型。 */
    private final ParameterType type;

    /** 参数方向。 */
    private final Set<ParameterDirection> directions;

    /** 匹配方式。 */
    private final MatchType match;

    /**
     * 参数值。
     */
    private Object value;

    /**
     * 创建新的实例。
     * 
     * @param name
     *            参数名。
     * @param type
     *            参数类型。
     * @param directions
     *            参数方向（存储过程中参数的数据流向），不能为<code>null</code>或者空集合。
     * @param match
     *            数据匹配方式。
     * @param value
     *            值。
     */
    SimpleParameter(String name, ParameterType type,
            Set<ParameterDirection> directions, MatchType match, Object value) {
        Validators.notNull(type, "type");
        Validators.notNull(match, "match");

        // The name must not be blank and is stored trimmed.
        this.name = Validators.notBlank(name, "name").trim();
        this.type = type;
        this.match = match;
        // EnumSet.copyOf fails on a null set, and on an empty one unless it is already an EnumSet.
        // Copying keeps later changes to the caller's set out of this parameter.
        this.directions = EnumSet.copyOf(directions);
        // Normalization runs last because it reads type and match, which must already be assigned.
        this.value = normalizeValue(value);
    }

    /**
     * 修剪指定的值对象。
     * <ul>
     * <li>非字符型仅修剪对象的字符串表现，但不修改其类型；</li>
     * <li>若<code>value</code>参数为<code>null</code>则返回空字符串。</li>
     * </ul>
     * 
     * @param v
     *            值对象，可以为<code>null</code>。
     * @return 修剪后的字符串，其中非字符型是转换为对象的字符串表示，不会为<code>null</code>。
     */
    private static String trimValue(Object v) {
        // Non-strings are reduced to their trimmed text, for example Integer 12 gives "12".
        return v != null ? StringUtils.trimToEmpty(v.toString()) : "";
    }

    /**
     * 根据匹配方式给指定的字符串添加通配符。
     * <ul>
     * <li>如果<code>s</code>参数是空字符串，则返回“<code>%</code>”；</li>
     * <li>非空字符串则会将内容中的“<code>%</code>”转换为“<code>%%</code>”。</li>
     * </ul>
     * 
     * @param s
     *            字符串，可以为<code>null</code>或者空字符串。
     * @param type
     *            匹配方式。
     * @return 添加通配符了的字符串。
     * @throws IllegalArgumentException
     *             如果<code>type</code>参数为除{@link MatchType#STARTS_WITH}、
     *             {@link MatchType#ENDS_WITH}、{@link MatchType#CONTAINS}以外的值。
     */
    private static String addWildChars(String s, MatchType type) {
        // null is treated as an empty string, so the result is never null.
        if (s == null) {
            s = "";
        }

        // Existing percent signs are doubled first, for example "5%" becomes "5%%", and only then
        // are wildcards added.
        final StringBuilder buf = new StringBuilder(PERCENT_SYMBOL.matcher(s)
                .replaceAll("%%"));

        switch (type) {
        // For "ab": STARTS_WITH gives "ab%", ENDS_WITH gives "%ab" and CONTAINS gives "%ab%".
        case STARTS_WITH:
            buf.append("%");
            break;
        case ENDS_WITH:
            buf.insert(0, "%");
            break;
        case CONTAINS:
            // An empty string under CONTAINS yields a single "%" rather than "%%".
            if (buf.length() != 0) {
                buf.insert(0, "%");
            }
            buf.append("%");
            break;
        // EXACT would land here and throw; normalizeValue calls this method only for modes other
        // than EXACT.
        default:
            throw new IllegalArgumentException("illegal match type: " + type);
        }

        return buf.toString();
    }

    /**
     * 给日期时间的不同部分的值设置为最大/最小值并返回该日期时间值，不足部分的值保持不变。
     * <ul>
     * <li>例如指定日期“2001-02-03 09:08:07 897”，参数类型为{@link ParameterType#END_MONTH}，
     * 结果值返回“2001-02-28 23:59:59 999”。注意由于2001年2月只有28天，因此月结束日期是28日；</li>
     * <li>参数类型为其它值的细节参见“<code>ParameterType</code>”。</li>
     * </ul>
     * <p>
     * 由于默认情况下{@link Calendar}时区为本地时区，为了让时间的修改（如“结束年”时间“xxxx-12-31
     * 23:59:59.999”）能够反应到数据库中，当输入参数与本地时区不一致时则需要先转
     * 换为本地时区然后再修改时间。例如数据库时区配置为“CST”与当前系统本地时区“GMT”不一致，
     * 为保证数据库中的时间为“2012-12-31 23:59:59.999
     * 中国标准时间”而不是“2012-12-31 23:59:59.999 格林威治标准时间
     * ”，这里我们先将输入时间“2012-11-12 13:14:15.1234 格林威治标准时间”
     * （假设）转换为本地时间“2012-11-12 21:14:15.1234 中国标
     * 准时间”然后再做修改。实际处理逻辑中只有在输入参数与本地时区不一致时才需要转换，缺省是一致的，只处理前半部分即可。
     * </p>
     * 
     * @param d
     *            日期时间，可能为<code>null</code>。
     * @param type
     *            参数类型（其值应为“<code>xxx_xxx</code>
     *            ”形式），不能为<code>null</code>。
     * @return 如果参数<code>d</code>为<code>null</code>则 根据类型返回最大/小值，否则返回处理后的日期时间值。
     */
    private static Date truncateDate(Date d, ParameterType type) {
        // 无需处理的类型直接返回
        if (type == ParameterType.DATETIME) {
            // DATETIME values pass through unchanged, including null.
            return d;
        }

        // With no date, start types give DateTimeUtils.minValue and end types give maxValue.
        // normalizeValue itself never passes null here.
        if (d == null) {
            switch (type) {
            case START_YEAR:
            case START_MONTH:
            case START_DATE:
                return DateTimeUtils.minValue();
            case END_YEAR:
            case END_MONTH:
            case END_DATE:
                return DateTimeUtils.maxValue();
            default:
                throw new IllegalArgumentException("illegal type: " + type);
            }
        }

        // 原始值
        Calendar c = Calendar.getInstance();
        // The calendar is in the default time zone and carries the input instant.
        c.setTime(d);

        // 调整参数时区
        if (!c.getTimeZone().equals(TimeZone.getDefault())) {
            c = DateTimeUtils.toLocal(c);
        }

        // 原始年、月（计数从0开始）
        final int year = c.get(Calendar.YEAR);
        // MONTH is zero-based, so February is 1; the value is passed to daysOfMonth in that form.
        final int month = c.get(Calendar.MONTH);

        // 截止值
        switch (type) {
        case START_YEAR:
            return DateTimeUtils
                    .copy(c, (-1), Calendar.JANUARY, 1, 0, 0, 0).getTime();
        case START_MONTH:
            return DateTimeUtils.copy(c, (-1), (-1), 1, 0, 0, 0).getTime();
        case START_DATE:
            return DateTimeUtils.copy(c, (-1), (-1), (-1), 0, 0, 0)
                    .getTime();
        case END_YEAR:
            // December 31 is fixed directly, since that date exists in every year.
            return DateTimeUtils.copy(c, (-1), Calendar.DECEMBER,
                    31, 23, 59, 59, 999).getTime();
        // The last day comes from the original year and month, so a date in February 2004 ends on
        // the 29th.
        case END_MONTH:
            return DateTimeUtils.copy(c, (-1), (-1),
                    DateTimeUtils.daysOfMonth(year, month), 23, 59, 59, 999)
                    .getTime();
        case END_DATE:
            return DateTimeUtils.copy(c, (-1), (-1), (-1), 23, 59, 59, 999)
                    .getTime();
        default:
            throw new IllegalArgumentException("illegal type: " + type);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public ParameterType getParameterType() {
        return type;
    }

    @Override
    public Set<ParameterDirection> getDirections() {
        // Returns a read-only view of the internal copy, so callers cannot change the directions.
        return Collections.unmodifiableSet(this.directions);
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public void setValue(Object value) {
        // Uses the same normalization as the constructor, so a stored value is always in its
        // type's standard form.
        this.value = normalizeValue(value);
    }

    @Override
    public boolean isNull() {
        // Never true for STRING parameters, because normalizeValue turns null into an empty string
        // or a wildcard pattern.
        return value == null;
    }

    @Override
    public boolean isEmpty() {
        // True only for a non-null value whose text is empty, for example an EXACT string
        // parameter set to null or "".
        return value != null && String.valueOf(value).isEmpty();
    }

    /**
     * 把特定类型的值规范化为该类型的标准格式（日期值会被截断到指定范围）。
     * <p>
     * 调用者应总是使用规范化的值。
     * </p>
     * <p>
     * 如果<code>value</code>参数为<code>null</code>，则字符串类型视为空字符串，其它类型直接返回<code>null</code>。
     * </p>
     * 
     * @param value
     *            值。
     * @return 标准格式的值。
     */
    private Object normalizeValue(Object value) {
        if (value == null) {
            // Only STRING substitutes a default for null; every other type keeps null.
            if (type == ParameterType.STRING) {
                value = ""; // 默认值为空字符串
            } else {
                // 其它类型原样返回
                return null;
            }
        }

        switch (type) {
        case START_YEAR:
        case START_MONTH:
        case START_DATE:
        case END_YEAR:
        case END_MONTH:
        case END_DATE:
        case DATETIME:
            Date d;
            // Dates accept Date, Calendar, Number or String. An object of any other class becomes
            // null.
            if (value instanceof Date) {
                d = (Date) value;
            } else if (value instanceof Calendar) {
                d = ((Calendar) value).getTime();
            } else if (value instanceof Number) {
                d = Converter.toDate((Number) value);
            } else if (value instanceof String) {
                d = Converter.parseDate(trimValue(value));
            } else {
                d = null;
            }
            // A failed conversion yields null rather than an exception, and truncation is applied
            // only to a non-null date.
            return d != null ? truncateDate(d, type) : null;

        case STRING:
            // The string is not trimmed, unlike the number and boolean paths, so "a b " keeps its
            // spaces.
            final String s = value.toString();
            return match == MatchType.EXACT ? s : addWildChars(s, match);
        case INTEGER:
            if (value instanceof Number) {
                return ((Number) value).longValue();
            } else {
                // NumberUtils.toLong returns 0 for text it cannot parse, so "abc" becomes 0L
                // rather than null. A Double of 2.9 is cut to 2.
                return NumberUtils.toLong(trimValue(value));
            }
        case DECIMAL:
            if (value instanceof BigDecimal) {
                return value;
            } else if (value instanceof BigInteger) {
                return new BigDecimal((BigInteger) value);
            } else {
                final String str = trimValue(value);
                // Other numbers go through their text, so Long 5 becomes BigDecimal 5. Text that
                // isCreatable rejects, such as "1.5x", gives null, unlike the INTEGER path.
                return NumberUtils.isCreatable(str) ? new BigDecimal(str)
                        : null;
            }
        case DOUBLE:
            if (value instanceof Number) {
                return ((Number) value).doubleValue();
            } else {
                return NumberUtils.toDouble(value.toString());
            }
        case BOOLEAN:
            if (value instanceof Number) {
                // Any number whose long value is non-zero is true: 2 gives true, but 0.5 truncates
                // to 0 and gives false.
                return ((Number) value).longValue() != 0;
            } else if (value instanceof Boolean) {
                return value;
            } else {
                // BooleanUtils.toBoolean accepts words such as "true", "yes" or "on" in any case;
                // other text, including "1", gives false.
                return BooleanUtils.toBoolean(trimValue(value));
            }
        case BINARY:
            // Values of other classes are dropped to null rather than converted.
            return (value instanceof byte[]) ? value : null;
        case RESULT_SET:
            return (value instanceof ResultSet) ? value : null;
        default: // 实际上这里不需要default
            // The assertion fires only when assertions are enabled; otherwise null is returned.
            assert (false) : "unknown type: " + type;
            return null;
        }
    }

    @Override
    public String toString() {
        String sv;
        final Object v = getValue();

        if (v == null) {
            sv = "<null>";
        } else if (v instanceof Date) {
            // Dates and calendars are printed with ISO8601_FORMAT.
            sv = DateFormatUtils.format((Date) v, ISO8601_FORMAT);
        } else if (v instanceof Calendar) {
            sv = DateFormatUtils.format((Calendar) v, ISO8601_FORMAT);
        } else if (v instanceof byte[]) {
            final byte[] bv = (byte[]) getValue();
            if (bv.length > 0) {
                // Only the first four bytes are passed to formatHexString, so a long array prints
                // its length plus a short prefix.
                sv = String.format("bytes[%d]{0x%s}",
                        bv.length,
                        Converter.formatHexString(ArrayUtils.subarray(bv, 0, 4)));
            } else {
                sv = "bytes[0]";
            }
        } else if (v instanceof CharSequence) {
            sv = "\"" + v.toString() + "\"";
        } else {
            sv = v.toString();
        }

        final Set<ParameterDirection> dirs = getDirections();
        // Output-only parameters omit the value; for example, the Oracle cursor placeholder prints
        // as "[_] RESULT_SET, [OUT]".
        if (dirs.contains(ParameterDirection.IN)) {
            return String.format("[%s] %s, %s, %s",
                    getName(),
                    getParameterType(),
                    getDirections(),
                    sv);
        } else {
            return String.format("[%s] %s, %s",
                    getName(),
                    getParameterType(),
                    getDirections());
        }
    }

}
