// Stand-in for the HR platform's date helpers.
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

public final class HRDateTimeUtils {
    private HRDateTimeUtils() {
    }

    private static LocalDate day(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** Whether the first date's day is before the second's. */
    public static boolean dayBefore(Date date, Date other) {
        return day(date).isBefore(day(other));
    }

    /** Whether the first date's day is after the second's. */
    public static boolean dayAfter(Date date, Date other) {
        return day(date).isAfter(day(other));
    }

    /** Days from the first date's day to the second's (negative when the second is earlier). */
    public static long dateDiff(Date date, Date other) {
        return java.time.temporal.ChronoUnit.DAYS.between(day(date), day(other));
    }

    public static Date addDay(Date date, long days) {
        return new Date(date.getTime() + days * 24L * 3600L * 1000L);
    }

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }
}
