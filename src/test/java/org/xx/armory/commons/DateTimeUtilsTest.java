/*
 * Checks DateTimeUtils construction, copying and day, month and range arithmetic against fixed
 * millisecond values.
 */
package org.xx.armory.commons;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

public class DateTimeUtilsTest {
    @Test
    public void computesDates() {
        // Months use Calendar's 0-based constants; 2020-02-03 04:05:06 GMT is 1580702706000 ms.
        final Calendar gmt = DateTimeUtils.createGMTDate(2020, Calendar.FEBRUARY, 3, 4, 5, 6);
        assertEquals(1580702706000L, gmt.getTimeInMillis());
        // 2020 is a leap year.
        assertEquals(29, DateTimeUtils.daysOfMonth(2020, Calendar.FEBRUARY));
        assertEquals(gmt.getTimeInMillis(), DateTimeUtils.toLocal(gmt).getTimeInMillis());
        // -1 keeps a field, so only the day changes to 10 and the hour stays 4.
        final Calendar copied = DateTimeUtils.copy(gmt, -1, -1, 10, -1, -1, -1);
        assertEquals(10, copied.get(Calendar.DAY_OF_MONTH));
        assertEquals(4, copied.get(Calendar.HOUR_OF_DAY));
        // diffDays is fractional without a zone: 36 hours is 1.5 days.
        assertEquals(1.5, DateTimeUtils.diffDays(new Date(36 * 3600_000L), new Date(0)), 0.0);
        final TimeZone utc = TimeZone.getTimeZone("UTC");
        // With a zone it counts calendar days: 23:00 on day 0 to 01:00 on day 1 is 1.0, although
        // only 2 hours apart.
        assertEquals(1.0, DateTimeUtils.diffDays(new Date(25 * 3600_000L), new Date(23 * 3600_000L), utc), 0.0);
        // Thirteen months are counted even though day 1 falls before day 28, so the day of month
        // does not lower the count to 12.
        assertEquals(13, DateTimeUtils.diffMonths2(DateTimeUtils.createLocalDate(2021, 2, 1).getTime(),
                DateTimeUtils.createLocalDate(2020, 1, 28).getTime()));
        // The range starts at midnight of the given day (01:00 gives 0); a count of 2 runs forward
        // two days, and -1 covers the previous day up to that midnight.
        assertEquals(new DateRange(0L, 2 * 86400_000L), DateTimeUtils.daysRange(new Date(3600_000L), 2, utc));
        assertEquals(new DateRange(-86400_000L, 0L), DateTimeUtils.daysRange(new Date(3600_000L), -1, utc));
    }
}
