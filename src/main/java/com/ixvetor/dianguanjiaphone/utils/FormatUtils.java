/*
 * Formats receipt lines and common values. padLine and padThreeColumns lay text out on fixed-width
 * lines: size 0 gives 48 columns and any other size gives 32. Text is measured in GBK bytes, so
 * each Chinese character takes two columns. The other helpers round to two places, strip trailing
 * zeros, find midnight boundaries and turn dates or second timestamps into strings in the default
 * time zone.
 */
package com.ixvetor.dianguanjiaphone.utils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FormatUtils {

    /**
     * 小票一行的字符宽度：size 为 0 时 80mm 纸 48 个字符，否则 58mm 纸 32 个字符
     */
    private static int lineWidth(int size) {
        return size == 0 ? 48 : 32;
    }

    /**
     * 打印宽度（GBK 字节数，汉字占两格）
     */
    private static int printWidth(String text) {
        try {
            // Example: "合计" measures 4 and "x2" measures 2. If GBK is unavailable, each character
            // counts as one column.
            return text.getBytes("GBK").length;
        } catch (UnsupportedEncodingException e) {
            return text.length();
        }
    }

    private static String spaces(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(' ');
        }
        return sb.toString();
    }

    /**
     * 左边文字靠左、右边文字靠右排成一行
     */
    public static String padLine(String left, String right, int size) {
        // Example: left "合计" (4) and right "12.50" (5) with size 0 give 48 - 4 - 5 = 39 spaces.
        // When the two texts overflow the line, one space still separates them.
        int gap = lineWidth(size) - printWidth(left) - printWidth(right);
        return left + spaces(Math.max(gap, 1)) + right;
    }

    /**
     * 商品名称、数量、价格三列排成一行，名称占半行，数量和价格各占四分之一（价格靠右）；
     * 名称过长时单独占一行
     */
    public static String padThreeColumns(String name, String count, String price, int size) {
        int width = lineWidth(size);
        int nameWidth = width / 2;
        int countWidth = width / 4;
        StringBuilder sb = new StringBuilder();
        // With size 1 the line is 32 wide and the name column 16. "宫保鸡丁" (8) is padded with 8
        // spaces. A name of 16 or more goes on its own line, and the next line starts with 16
        // spaces.
        if (printWidth(name) >= nameWidth) {
            sb.append(name).append('\n').append(spaces(nameWidth));
        } else {
            sb.append(name).append(spaces(nameWidth - printWidth(name)));
        }
        sb.append(count);
        // This right-aligns the price: count "x2" and price "36.00" on a 32-column line leave 32 -
        // 16 - 2 - 5 = 9 spaces.
        int gap = width - nameWidth - printWidth(count) - printWidth(price);
        sb.append(spaces(Math.max(gap, 1))).append(price);
        return sb.toString();
    }

    /**
     * 四舍五入保留两位小数
     */
    public static double formatTwoDecimals(double value) {
        // Going through Double.toString rounds the printed decimal. So 2.675 gives 2.68, where the
        // exact binary value just below it would round down.
        return new BigDecimal(Double.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 去掉小数末尾多余的 0，如 "2.00" 为 "2"，"2.50" 为 "2.5"
     */
    public static String trimTrailingZeros(String number) {
        // Without a decimal point nothing is stripped, so "100" keeps its zeros.
        if (number.indexOf('.') < 0) {
            return number;
        }
        return number.replaceAll("0+$", "").replaceAll("\\.$", "");
    }

    /**
     * 某天之后 days 天的零点，days 为 0 即当天零点，为 1 即次日零点
     */
    public static Date getDayBoundary(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Midnight is set before days are added. The Calendar rolls over month and year ends, and
        // a negative days goes back.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    public static String formatDateTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    public static String formatMonth(Date date) {
        return new SimpleDateFormat("yyyy-MM").format(date);
    }

    /**
     * 时间戳（秒）转为 yyyy-MM-dd
     */
    public static String formatDateOnly(int seconds) {
        // Multiplying by 1000L widens to long first, so large second values do not overflow int.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000L));
    }
}
