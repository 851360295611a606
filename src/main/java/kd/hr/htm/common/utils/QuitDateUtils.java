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
        long days = (setDateZero(to).getTime() - setDateZero(from).getTime()) / (24L * 3600L * 1000L);
        return days < 0 ? "-" : String.valueOf(days);
    }

    /** 按格式截取日期，例如 yyyy-MM-dd 去掉时间部分 */
    public static Date formateDate(Date date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        try {
            return format.parse(format.format(date));
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
