/*
 * Validates form input with regexes that must match the whole string, and converts between
 * millisecond times, Date objects and text in the China locale. Parse failures return the current
 * time or zero instead of throwing.
 */
package com.solnelin.internbird.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 格式校验与时间转换，时间均为毫秒
 */
public class VerifyUtil {

    /** 手机号：1开头的11位数字 */
    public static boolean isMobile(String str) {
        // The second digit must be 3 to 9, so 12345678901 is rejected while 13900000002 passes.
        return str != null && str.matches("1[3-9]\\d{9}");
    }

    /** 密码：6-22位字母、数字、下划线 */
    public static boolean isPWD(String str) {
        return str != null && str.matches("\\w{6,22}");
    }

    public static boolean isEmail(String str) {
        return str != null && str.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    public static boolean isInteger(String str) {
        // An optional minus sign followed by digits: -12 passes, while +12 and 1.0 fail; there is
        // no range check, so values too large for int also pass.
        return str != null && str.matches("-?\\d+");
    }

    /** 按格式解析日期，解析失败时为当前时间 */
    public static Date strToDate(String pattern, String str) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(str);
        } catch (ParseException e) {
            return new Date();
        }
    }

    public static String dateToStr(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /** yyyy-MM-dd 转毫秒，解析失败时为0（未设置） */
    public static long strToTime(String str) {
        try {
            // The formatter is lenient, so 2020-02-30 rolls over to March 1 instead of returning
            // 0; the result is midnight in the device's default time zone.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(str).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** 毫秒转 yyyy-MM-dd */
    public static String dateChangeStr(long time) {
        return timeToStr(time, "yyyy-MM-dd");
    }

    public static String timeToStr(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /** 距今的时间：刚刚、N分钟前、N小时前、N天前，再早显示日期 */
    public static String timeShow(long time) {
        // Integer division floors, so 119 seconds counts as 1 minute; a time in the future gives
        // zero or a negative count and shows as just now.
        long minutes = (System.currentTimeMillis() - time) / 60000;
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            return minutes / 60 + "小时前";
        } else if (minutes < 30 * 24 * 60) {
            // The cutoff is 30 days: 43199 minutes shows 29 days ago, while 43200 shows the date.
            return minutes / (24 * 60) + "天前";
        }
        return timeToStr(time, "yyyy-MM-dd");
    }
}
