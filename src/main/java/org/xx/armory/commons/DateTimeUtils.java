package org.xx.armory.commons;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang3.time.DateUtils;

/**
 * 日期时间相关方法的工具类.
 *
 */
public final class DateTimeUtils {

    private static final String GMT_TIMEZONE_ID = "GMT";
    /**
     * DateRange uses this as the start when given a null start.
     */
    private static final Date MIN_VALUE = new Date(0L);
    /**
     * DateRange uses this as the end when given a null end.
     */
    private static final Date MAX_VALUE = new Date(32503852800000L);
    private static final long HOURS_PER_DAY = 24L;
    private static final long MINUTES_PER_HOUR = 60L;
    private static final long SECONDS_PER_MINUTE = 60L;
    private static final long MILLISECONDS_PER_SECOND = 1000L;
    private static final long MILLISECONDS_PER_DAY =
        HOURS_PER_DAY * MINUTES_PER_HOUR * SECONDS_PER_MINUTE * MILLISECONDS_PER_SECOND;

    private DateTimeUtils() {
        throw new UnsupportedOperationException();
    }

    /**
     * Bare minimum value for {@link Date}.
     *
     * @return
     *     <code>Date</code> instance.
     */
    public static Date minValue() {
        // The same instance is returned on every call, so callers must not modify it.
        return DateTimeUtils.MIN_VALUE;
    }

    /**
     * Bare maximum value for {@link Date}.
     *
     * @return
     *     <code>Date</code> instance.
     */
    public static Date maxValue() {
        return DateTimeUtils.MAX_VALUE;
    }

    /**
     * 创建当前时区的 <code>Calendar</code> 实例, Hour, Minutes, Seconds 会被重置为 0. 无 Millis 部分.
     *
     * @param year
     *     Year.
     * @param month
     *     Month. The value is 0-based. e.g., 0 for January.
     * @param day
     *     Day.
     * @return
     *     新的 <code>Calendar</code> 实例, timezone 为系统默认, lenient 为 <code>false</code>,
     *     Millis 部分为设置为 0.
     */
    public static Calendar createLocalDate(int year, int month, int day) {
        return createLocalDate(year, month, day, 0, 0, 0);
    }

    /**
     * 创建当前时区的 <code>Calendar</code> 实例.
     *
     * @param year
     *     Year.
     * @param month
     *     Month. The value is 0-based. e.g., 0 for January.
     * @param day
     *     Day.
     * @param hour
     *     Hour.
     * @param minute
     *     Minute.
     * @param second
     *     Second.
     * @return
     *     新的 <code>Calendar</code> 实例, timezone 为系统默认, lenient 为 <code>false</code>,
     *     Millis 部分为设置为 0.
     */
    public static Calendar createLocalDate(int year, int month, int day, int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        // With non-lenient checking, out-of-range fields are not rolled over. They throw
        // IllegalArgumentException when the time is computed, not at set.
        c.setLenient(false);
        c.set(year, month, day, hour, minute, second);
        // The six-field set leaves the current millisecond from getInstance, so it is cleared
        // here.
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * 创建格林威治时间的 <code>Calendar</code> 实例. Hour, Minutes, Seconds 会被重置为 0. 无 Millis 部分.
     *
     * @param year
     *     Year.
     * @param month
     *     Month. The value is 0-based. e.g., 0 for January.
     * @param day
     *     Day.
     * @return
     *     新的 <code>Calendar</code> 实例, timezone 为GMT, lenient 为 <code>false</code>, Millis
     *     部分为设置为 0.
     */
    public static Calendar createGMTDate(int year, int month, int day) {
        return createGMTDate(year, month, day, 0, 0, 0);
    }

    /**
     * 创建格林威治时间的 <code>Calendar</code> 实例.
     *
     * @param year
     *     Year.
     * @param month
     *     Month. The value is 0-based. e.g., 0 for January.
     * @param day
     *     Day.
     * @param hour
     *     Hour.
     * @param minute
     *     Minute.
     * @param second
     *     Second.
     * @return
     *     新的 <code>Calendar</code> 实例, timezone 为GMT, lenient 为 <code>false</code>, Millis
     *     部分为设置为 0.
     */
    public static Calendar createGMTDate(int year, int month, int day, int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        // The zone is set before the fields, so the fields are read as GMT.
        c.setTimeZone(TimeZone.getTimeZone(DateTimeUtils.GMT_TIMEZONE_ID));
        c.setLenient(false);
        c.set(year, month, day, hour, minute, second);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * 创建当前时区的 <code>Calendar</code> 实例.
     *
     * @param year
     *     Year.
     * @param month
     *     Month. The value is 0-based. e.g., 0 for January.
     * @param day
     *     Day.
     * @param hour
     *     Hour.
     * @param minute
     *     Minute.
     * @param second
     *     Second.
     * @param mills
     *     Millis.
     * @return
     *     新的 <code>Calendar</code> 实例, timezone 为系统默认, lenient 为 <code>false</code>.
     */
    public static Calendar createLocalDate(int year, int month, int day, int hour, int minute, int second, int mills) {
        Calendar c = Calendar.getInstance();
        c.setLenient(false);
        c.set(year, month, day, hour, minute, second);
        c.set(Calendar.MILLISECOND, mills);
        return c;
    }

    /**
     * 创建当前的 <code>Calendar</code> 实例.
     *
     * @return
     *     <code>Calendar</code> 实例, timezone 为当前时区, lenient 为 <code>false</code>.
     */
    public static Calendar now() {
        Calendar c = Calendar.getInstance();
        c.setLenient(false);
        // Date and time are the current moment; only the millisecond is cleared.
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * Convert a date into local time zone.
     *
     * @param c
     *     Calendar instance. Cannot be <code>null</code>.
     * @return
     *     A new calendar instance with the same time, which is in local time zone.
     */
    public static Calendar toLocal(Calendar c) {
        Validators.notNull(c, "c");
        Calendar rc = Calendar.getInstance();
        rc.setLenient(false);
        // The result is the same instant; only the zone used for field reads changes.
        rc.setTime(c.getTime());
        return rc;
    }

    /**
     * Convert a date into GMT time zone.
     *
     * @param c
     *     Calendar instance. Cannot be <code>null</code>.
     * @return
     *     A new calendar instance with the same time, which is in GMT time zone.
     */
    public static Calendar toGMT(Calendar c) {
        Validators.notNull(c, "c");
        Calendar rc = Calendar.getInstance(TimeZone.getTimeZone(DateTimeUtils.GMT_TIMEZONE_ID));
        rc.setLenient(false);
        rc.setTime(c.getTime());
        return rc;
    }

    /**
     * 将 <code>Calendar</code> 实例转换成 <code>Timestamp</code> 实例.
     *
     * @param c
     *     <code>Calendar</code> instance. Cannot be <code>null</code>.
     * @return
     *     <code>Timestamp</code> instance.
     */
    public static Timestamp toTimestamp(Calendar c) {
        Validators.notNull(c, "c");
        return new Timestamp(c.getTime().getTime());
    }

    /**
     * 根据一个月份查询该月份对应天数.
     *
     * @param year
     *     年份.
     * @param month
     *     月份, 与 <code>java.util.Calendar</code> 一样以0起始, 此方法并不会对该值做任何的转换, 因此 1 表示为<br/>
     *     2月.
     * @return
     *     天数.
     */
    public static int daysOfMonth(int year, int month) {
        Calendar c = Calendar.getInstance();
        // This calendar stays lenient and in the default zone. Month 1 of a leap year gives 29.
        c.set(year, month, 1, 0, 0, 0);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Get days of month of the given {@link Date}.
     *
     * @param d
     *     <code>Date</code> instance. Cannot be <code>null</code>.
     * @return
     *     Days between 28~31.
     * @throws NullPointerException
     *     If argument <code>d</code> is null.
     */
    public static int daysOfMonth(Date d) {
        if (d == null) {
            throw new NullPointerException();
        }
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Copy a calendar with the given year, month, day, hour, minute and second.
     *
     * @param c
     *     Calendar instance. If it is <code>null</code> then use the <code>Calendar.getInstance()</code>.
     * @param year
     *     Year to replace or leave it <code>-1</code>.
     * @param month
     *     Month to replace or leave it <code>-1</code>. The value is 0-based. e.g., 0 for January.
     * @param day
     *     Day to replace or leave it <code>-1</code>.
     * @param hour
     *     Hour to replace or leave it <code>-1</code>.
     * @param minute
     *     Minute to replace or leave it <code>-1</code>.
     * @param second
     *     Second to replace or leave it <code>-1</code>.
     * @return
     *     A new calendar that is copied.
     */
    public static Calendar copy(Calendar c, int year, int month, int day, int hour, int minute, int second) {
        return copy(c, year, month, day, hour, minute, second, 0);
    }

    /**
     * Copy a calendar with the given year, month, day, hour, minute, second and millis.
     *
     * @param c
     *     Calendar instance. If it is <code>null</code> then use the <code>Calendar.getInstance()</code>.
     * @param year
     *     Year to replace or leave it <code>-1</code>.
     * @param month
     *     Month to replace or leave it <code>-1</code>. The value is 0-based. e.g., 0 for January.
     * @param day
     *     Day to replace or leave it <code>-1</code>.
     * @param hour
     *     Hour to replace or leave it <code>-1</code>.
     * @param minute
     *     Minute to replace or leave it <code>-1</code>.
     * @param second
     *     Second to replace or leave it <code>-1</code>.
     * @param mills
     *     Millisecond.
     * @return
     *     A new calendar that is copied.
     */
    public static Calendar copy(Calendar c, int year, int month, int day, int hour, int minute, int second,
                                int mills) {
        // A null c copies from the current time in the default zone.
        Calendar cc = (c != null) ? c : Calendar.getInstance();
        Calendar rc = Calendar.getInstance(cc.getTimeZone());
        rc.setLenient(false);
        // For month, any negative value means keep. The other fields keep only on exactly -1, so
        // another negative reaches the non-lenient calendar as is.
        if (month < 0) {
            month = cc.get(Calendar.MONTH);
        }
        rc.set(
            (year == -1) ? cc.get(Calendar.YEAR) : year,
            month,
            (day == -1) ? cc.get(Calendar.DAY_OF_MONTH) : day,
            (hour == -1) ? cc.get(Calendar.HOUR_OF_DAY) : hour,
            (minute == -1) ? cc.get(Calendar.MINUTE) : minute,
            (second == -1) ? cc.get(Calendar.SECOND) : second
        );
        // The millisecond is always taken from mills; the six-argument overload passes 0.
        rc.set(Calendar.MILLISECOND, mills);
        return rc;
    }

    /**
     * 计算两个日期之间相差的天数, 精度为毫秒. 结算结果将从 d1 中减去 d2.
     *
     * @param d1
     *     <code>Date</code> 日期.
     * @param d2
     *     <code>Date</code> 日期.
     * @return
     *     <code>d1 - d2</code> 的结果, 精度为毫秒. 如果 <code>d1 < d2</code> 则返回负值. 注意: 返回值并不是取整了的.
     */
    public static double diffDays(Date d1, Date d2) {
        Validators.notNull(d1, "d1");
        Validators.notNull(d2, "d2");
        // The result is fractional: a gap of 36 hours gives 1.5. Days are fixed at 24 hours,
        // whatever the zone rules.
        return (d1.getTime() - d2.getTime()) / (double) DateTimeUtils.MILLISECONDS_PER_DAY;
    }

    /**
     * 计算两个日期之间相差的天数, 精度为天. 结算结果将从 d1 中减去 d2.
     *
     * @param d1
     *     <code>Date</code> 日期.
     * @param d2
     *     <code>Date</code> 日期.
     * @param timeZone
     *     计算的时候使用的 <code>TimeZone</code>. 不能为 <code>null</code>.
     * @return
     *     <code>d1 - d2</code> 的结果, 精度为天, 按各自所在的日期计算, 忽略时间部分.
     */
    public static double diffDays(Date d1, Date d2, TimeZone timeZone) {
        Validators.notNull(d1, "d1");
        Validators.notNull(d2, "d2");
        Validators.notNull(timeZone, "timeZone");
        // Each instant gets its own offset, so each maps to its local day number. floorDiv keeps
        // instants before the epoch on the correct day: -1 ms falls on day -1. An instant at 23:00
        // local minus one at 01:00 the next local day gives -1.
        long oft1 = timeZone.getOffset(d1.getTime());
        long oft2 = timeZone.getOffset(d2.getTime());
        return Math.floorDiv(d1.getTime() + oft1, DateTimeUtils.MILLISECONDS_PER_DAY)
            - Math.floorDiv(d2.getTime() + oft2, DateTimeUtils.MILLISECONDS_PER_DAY);
    }

    /**
     * 计算两个日期之间相差的天数, 精度为天, 日期被理解成为在当前时区, 结算结果将从 d1 中减去 d2.
     *
     * @param d1
     *     <code>Date</code> 日期.
     * @param d2
     *     <code>Date</code> 日期.
     * @return
     *     <code>d1 - d2</code> 的结果, 精度为天, 按各自所在的日期计算, 忽略时间部分.
     */
    public static double diffDays2(Date d1, Date d2) {
        return diffDays(d1, d2, TimeZone.getDefault());
    }

    /**
     * 计算两个日期之间相差的月数, 从 d1 减去 d2.
     *
     * @param d1
     *     <code>Date</code> 日期.
     * @param d2
     *     <code>Date</code> 日期.
     * @return
     *     <code>d1 - d2</code> 的结果. 只计算月份和年份, 其他都忽略. 例如: 2014-11-22或2014-11-20 减去 2014-02-01
     *     此方法都会得到结果 9, 而与日期(天)以及时间无关.
     */
    public static int diffMonths2(Date d1, Date d2) {
        Validators.notNull(d1, "d1");
        Validators.notNull(d2, "d2");
        // The calendar uses the default zone, and only year and month are compared.
        Calendar cal = Calendar.getInstance();
        cal.setTime(d1);
        int year1 = cal.get(Calendar.YEAR);
        int month1 = cal.get(Calendar.MONTH);
        cal.setTime(d2);
        int year2 = cal.get(Calendar.YEAR);
        int month2 = cal.get(Calendar.MONTH);
        // Month 0 of one year minus month 11 of the previous year gives 12+0-11=1.
        return (year1 - year2) * 12 + month1 - month2;
    }

    /**
     * 返回一个日期范围对象 {@link DateRange}, 精确到天. 计算时使用指定的 TimeZone.
     * <p>
     * 此方法调用之后, 返回的 DateRange 可以认为是一个 左含右不含的范围.<br/>
     * 注意, 入参 date 的精确度限制在了天, 因此时间部分是多余的.<br/>
     * </p>
     * <p>
     * 入参: 2009-08-16 11:22 天数: 1 -> 返回 (2009-08-16 00:00:00.000, 2009-08-17 00:00:00.000)
     * </p>
     *
     * @param date
     *     某个日期.
     * @param days
     *     天数. 如果为负数则范围位于 date 所在日期之前.
     * @param timeZone
     *     计算使用的 <code>TimeZone</code>. 可以为 <code>null</code> 则使用系统缺省的 <code>TimeZone</code>.
     * @return
     *     日期范围对象.
     */
    public static DateRange daysRange(Date date, int days, TimeZone timeZone) {
        Validators.notNull(date, "date");
        if (timeZone == null) {
            timeZone = TimeZone.getDefault();
        }
        Calendar c = Calendar.getInstance(timeZone);
        c.setTime(date);
        // The date is truncated to midnight in timeZone, so the time part of date is dropped.
        c = DateUtils.truncate(c, Calendar.DAY_OF_MONTH);
        Date start = c.getTime();
        // The addition follows timeZone's calendar, so a day across a DST change is not always 24
        // hours. Zero days gives an empty range.
        c.add(Calendar.DAY_OF_MONTH, days);
        Date end = c.getTime();
        // Bounds are swapped for negative days. With -2 the range covers the two days before
        // date's day and excludes that day.
        return (days >= 0) ? (new DateRange(start, end)) : (new DateRange(end, start));
    }

}
