/*
 * Date helpers for quit lists: cutting to local midnight, whole-day differences, and the start and
 * end instants of the current week, month, last three months and year. Starts come from today(),
 * and ends come from justBefore.
 */
package kd.hr.htm.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 离职日期工具
 */
public final class QuitDateUtils {
    private QuitDateUtils() {
    }

    /** 同一天的零点 */
    public static Date setDateZero(Date date) {
        // Uses the default time zone, so the midnight it returns is local.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * 两个日期相差的天数（按天计）
     *
     * @return 天数文本，截止日期已过时为 "-"
     */
    public static String getDateDiff(Date from, Date to) {
        if (from == null || to == null) {
            return "-";
        }
        // Both ends are cut to midnight first, so times of day don't count: Monday 18:00 to
        // Wednesday 09:00 gives 2, and the reverse order gives "-".
        long days = (setDateZero(to).getTime() - setDateZero(from).getTime()) / (24L * 3600L * 1000L);
        return days < 0 ? "-" : String.valueOf(days);
    }

    /** 按格式截取日期，例如 yyyy-MM-dd 去掉时间部分 */
    public static Date formateDate(Date date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        try {
            // Builds a new formatter on each call; a parse failure is rethrown as
            // IllegalArgumentException.
            return format.parse(format.format(date));
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** 本周一零点 */
    public static Date getCurrentWeekOfMonday() {
        // Worked: Sunday (1) steps back (1+5)%7 = 6 days, Wednesday (4) steps back 2 and Monday
        // (2) stays put.
        Calendar calendar = today();
        // 周日为 1、周一为 2：回退到本周一
        calendar.add(Calendar.DAY_OF_MONTH, -((calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        return calendar.getTime();
    }

    /** 本周日最后一刻 */
    public static Date getCurrentWeekOfSunDay() {
        // Monday 00:00 plus 7 days is the next Monday 00:00; one millisecond less gives Sunday
        // 23:59:59.999.
        return justBefore(getCurrentWeekOfMonday(), Calendar.DAY_OF_MONTH, 7);
    }

    /** 本月第一天零点 */
    public static Date getCurrentMonthOfOne() {
        return firstOfMonth(0);
    }

    /** 本月最后一天最后一刻 */
    public static Date getCurrentMonthOfLast() {
        return justBefore(getCurrentMonthOfOne(), Calendar.MONTH, 1);
    }

    /** 近三个月（含本月）的第一天零点 */
    public static Date getLastThreeMonthOfOne() {
        // The current month counts as one of the three, so the start goes back only two months.
        return firstOfMonth(-2);
    }

    /** 近三个月（含本月）的最后一刻，即本月最后一天 */
    public static Date getLastThreeMonthOfLast() {
        return getCurrentMonthOfLast();
    }

    /** 本年第一天零点 */
    public static Date getCurrentYearOfOne() {
        Calendar calendar = today();
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        return calendar.getTime();
    }

    /** 本年最后一天最后一刻 */
    public static Date getCurrentYearOfLast() {
        return justBefore(getCurrentYearOfOne(), Calendar.YEAR, 1);
    }

    private static Calendar today() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(setDateZero(new Date()));
        return calendar;
    }

    private static Date firstOfMonth(int monthsFromNow) {
        Calendar calendar = today();
        // Day 1 is set before months are added, and day 1 exists in every month, so the result
        // stays on the first.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, monthsFromNow);
        return calendar.getTime();
    }

    /** 起点移动后的前一刻 */
    private static Date justBefore(Date start, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(start);
        calendar.add(field, amount);
        // Taking one millisecond off turns the exclusive next start into the inclusive end of the
        // range.
        calendar.add(Calendar.MILLISECOND, -1);
        return calendar.getTime();
    }
}
