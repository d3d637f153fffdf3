package cn.teltaren.android.qtapplib.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化
 * <p>
 * All times are epoch milliseconds and are shown in the device's time zone.
 */
public class DateUtil {

    public static final String MM_SS = "mm:ss";
    public static final String yyyy_MM_dd_HH_mm_ss = "yyyy-MM-dd HH:mm:ss";

    private static final String[] WEEK_DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * The time formatted with the SimpleDateFormat pattern, e.g. MM_SS for a duration shorter
     * than an hour.
     */
    public static String convertDate2String(long millis, String pattern) {
        return format(millis, pattern);
    }

    /** "yyyy-MM-dd HH:mm:ss", 24-hour clock */
    public static String getMillisecondFormatDateTo24(long millis) {
        return format(millis, yyyy_MM_dd_HH_mm_ss);
    }

    /** "MM月dd日" */
    public static String getMillisecondFormatDateNotYear(long millis) {
        return format(millis, "MM月dd日");
    }

    /** 充值记录时间: "yyyy-MM-dd HH:mm" */
    public static String getDateForBusiness(long millis) {
        return format(millis, "yyyy-MM-dd HH:mm");
    }

    /** 评价时间: "yyyy.MM.dd HH:mm" */
    public static String getDateForHomework(long millis) {
        return format(millis, "yyyy.MM.dd HH:mm");
    }

    /**
     * 消息时间: "HH:mm" today, "昨天 HH:mm" yesterday, "MM-dd HH:mm" earlier this year and
     * "yyyy-MM-dd HH:mm" before that.
     */
    public static String getModularizationDateForMsgNotice(long millis) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(millis);
        Calendar now = Calendar.getInstance();
        if (isSameDay(time, now)) {
            return format(millis, "HH:mm");
        }
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (isSameDay(time, yesterday)) {
            return "昨天 " + format(millis, "HH:mm");
        }
        if (time.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            return format(millis, "MM-dd HH:mm");
        }
        return format(millis, "yyyy-MM-dd HH:mm");
    }

    /**
     * 单节课时间: "yyyy-MM-dd HH:mm-HH:mm", or with the end date as well
     * ("yyyy-MM-dd HH:mm-MM-dd HH:mm") when the lesson ends on another day.
     */
    public static String ConvertTimeForCourse(long startTime, long endTime) {
        String start = format(startTime, "yyyy-MM-dd HH:mm");
        String end = isSameDay(startTime, endTime) ? format(endTime, "HH:mm") : format(endTime, "MM-dd HH:mm");
        return start + "-" + end;
    }

    /** 课程卡片时间: "MM月dd日 HH:mm-HH:mm" */
    public static String ConvertTimeForCourse3(long startTime, long endTime) {
        return format(startTime, "MM月dd日 HH:mm") + "-" + format(endTime, "HH:mm");
    }

    /** 课程卡片时间带星期: "MM月dd日 周X HH:mm-HH:mm" */
    public static String ConvertTimeForCourse4(long startTime, long endTime) {
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(startTime);
        String weekDay = WEEK_DAYS[start.get(Calendar.DAY_OF_WEEK) - 1];
        return format(startTime, "MM月dd日") + " " + weekDay + " "
                + format(startTime, "HH:mm") + "-" + format(endTime, "HH:mm");
    }

    /** 系列课时间: "MM月dd日-MM月dd日" from the first to the last lesson */
    public static String ConvertTimeForSeriesCourse(long startTime, long endTime) {
        return format(startTime, "MM月dd日") + "-" + format(endTime, "MM月dd日");
    }

    /** 已开课的系列课: "已开课 MM月dd日-MM月dd日" */
    public static String ConvertTimeForSeriesCourseStarted(long startTime, long endTime) {
        return "已开课 " + ConvertTimeForSeriesCourse(startTime, endTime);
    }

    /**
     * Whether two times, given as decimal millisecond text, fall on the same calendar day.
     * Unparsable text gives false.
     */
    public static boolean isOneDay(String time1, String time2) {
        try {
            return isSameDay(Long.parseLong(time1.trim()), Long.parseLong(time2.trim()));
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** The current time as "yyyyMMddHHmmss", for file names */
    public static String getCurrentTime() {
        return format(System.currentTimeMillis(), "yyyyMMddHHmmss");
    }

    /** The date as "yyMMddHHmmss", for file names */
    public static String getYYmmddhhmmss(Date date) {
        return new SimpleDateFormat("yyMMddHHmmss", Locale.CHINA).format(date);
    }

    private static boolean isSameDay(long millis1, long millis2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(millis1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(millis2);
        return isSameDay(c1, c2);
    }

    private static boolean isSameDay(Calendar c1, Calendar c2) {
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }
}
