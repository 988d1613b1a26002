/*
 * Date helpers built around "yyyy-MM-dd HH:mm:ss" and related patterns. The parse methods use
 * per-thread SimpleDateFormat instances held in ThreadLocal fields, because a single
 * SimpleDateFormat keeps mutable state. The format methods take a Unix time in seconds as a
 * decimal string, multiply it by 1000 and format it in the default time zone. The today helpers
 * build start-of-day and end-of-day strings for the current date.
 */
package com.ixvetor.dianguanjiaphone.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils2 {
    /**
     * Each thread gets its own formatter, created on its first get() through initialValue.
     */
    private static final ThreadLocal<SimpleDateFormat> dateTimeFormat = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }

        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }
    };
    private static final ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }

        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }

    };
    private static final ThreadLocal<SimpleDateFormat> monthFormat = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("yyyy-MM");
        }

        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }

    };

    /**
     * 获取某个月共有多少天
     */
    public static int getDaysInMonth(int year, int month) {
        // Example: for month 2 of a leap year, MONTH is set to 1 because Calendar months start at
        // zero, and the day is set to 1; rolling DAY_OF_MONTH by -1 wraps within the month to 29
        // without changing the month.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        calendar.roll(Calendar.DAY_OF_MONTH, -1);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 获取当天的开始时间
     */
    public static String getTodayStart() {
        Calendar calendar = Calendar.getInstance();
        // Keeps today's date and sets the time to 00:00:00; the current milliseconds remain but
        // the pattern does not print them.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        long currentTime = calendar.getTimeInMillis();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String date = simpleDateFormat.format(currentTime);
        return date;
    }

    /**
     * 转换时间戳
     */
    public static String formatDateTime(String curTime) {
        // The input is in seconds, so "60" becomes 60000 ms; text that is not a number throws
        // NumberFormatException.
        long dateTime = Long.parseLong(curTime) * 1000;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String date = simpleDateFormat.format(dateTime);
        return date;
    }

    /**
     * 获取当天的结束时间
     */
    public static String getTodayEnd() {
        Calendar calendar = Calendar.getInstance();
        // Uses 23:59:59, so the end string is one second short of midnight.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
        Date d = calendar.getTime();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String date = simpleDateFormat.format(d.getTime());
        return date;
    }
    public static String formatTime(String curTime) {
        long dateTime = Long.parseLong(curTime) * 1000;
        // Only the hour and minute of the day are kept; the date is dropped.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        String date = simpleDateFormat.format(dateTime);
        return date;
    }
    public static boolean isToday(String millis) {
        Date old = parseDateTime(millis);
        Date now = new Date();
        // millis is read as seconds and multiplied by 1000, then its yyyy-MM-dd string is compared
        // with today's string, both in the default time zone.
        String last = dateFormat.get().format(Long.parseLong(millis) * 1000);
        String cur = dateFormat.get().format(now);
        return last.equals(cur);
    }
    public static String formatMonthDayTime(String curTime) {
        long dateTime = Long.parseLong(curTime) * 1000;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");
        String date = simpleDateFormat.format(dateTime);
        return date;
    }


    public static Date parseDateTime(String text) {
        Date date = null;
        try {
            // A ParseException is swallowed and null is returned. parse(String) reads from the
            // start of the text and can succeed without using all of it.
            date = dateTimeFormat.get().parse(text);
        } catch (ParseException e) {
        }
        return date;
    }
    public static Date parseDate(String text) {
        Date date = null;
        try {
            date = dateFormat.get().parse(text);
        } catch (ParseException e) {
        }
        return date;
    }

    public static Date parseMonth(String text) {
        Date date = null;
        try {
            date = monthFormat.get().parse(text);
        } catch (ParseException e) {
        }
        return date;
    }

}
