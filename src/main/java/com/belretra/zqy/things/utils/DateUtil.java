/*
 * Converts between date strings, Calendars and epoch milliseconds, compares dates, and formats
 * relative times for display. The helpers read the default time zone and locale through
 * Calendar.getInstance, SimpleDateFormat or Android's DateFormat. Parse failures are logged and
 * become 0 or null instead of being thrown. getShortTime builds on getDateByString, and
 * compareDate builds on getTime with "yyyy-MM-dd", so day differences are measured between local
 * midnights.
 */
package com.belretra.zqy.things.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateFormat;

import cn.doright.xiac.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间日期相关的工具方法类
 */
@SuppressLint("SimpleDateFormat")
public class DateUtil {

    //返回时间格式
    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /** 规定的时间单位 */
    public final static long WEEK_MILLS = 7L * 24 * 3600 * 1000; // 一周的毫秒数
    /**
     * Fixed approximations: a month is 30 days and a year is 360 days (12 × 30), unlike
     * getShortTime, which counts a 365-day year.
     */
    public final static long MONTH_MILLS = 30L * 24 * 3600 * 1000; // 一月的毫秒数
    public final static long YEAR_MILLS = 12 * 30L * 24 * 3600 * 1000; // 一年的毫秒数
    /**
     * 86,400,000 ms; compareDate divides by it to get whole days.
     */
    public static final long DAY_MILLS = (1000L * 60L * 60L * 24L);

    //1.	指定格式转时间为指定格式时间
    public static String formatDate(Long time, String pattern){
        // Returns "" when pattern is empty or when SimpleDateFormat rejects it, because that
        // exception is caught here.
        String strDate = "";
        Date date = new Date(time);
        if (StringUtil.isNotEmpty(pattern) && CommonUtil.isNotEmpty(date)){
            try {
                SimpleDateFormat formatter = new SimpleDateFormat(pattern);
                strDate = formatter.format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strDate;
    }

    //2.	时间比较
    public static boolean dateCompare(String startDate, String endDate){
        // Compares "yyyy-MM-dd HH:mm:ss"-style text field by field. It returns true only when
        // start falls in an earlier minute than end. Null, empty or identical input returns false.
        // Identical text up to the minutes also returns false whatever the seconds: on one date,
        // 10:15:59 against 10:16:00 is true, but 10:15:00 against 10:15:59 is false.
        if(startDate == null || "".equals(startDate)) {
            return false;
        }
        if(endDate == null || "".equals(endDate)) {
            return false;
        }
        if(startDate.equals(endDate)) {
            return false;
        }
        // Fields are found by position, not fixed width: fen is the space, nian and yue are the
        // two dashes, shi and fen3 are the two colons. For text shaped like "yyyy-MM-dd HH:mm:ss"
        // these are 10, 4, 7, 13 and 16, and unpadded values such as single-digit months split the
        // same way.
        int fen = startDate.indexOf(" ");
        int fen2 = endDate.indexOf(" ");

        int nian = startDate.substring(0, fen).indexOf("-");
        int nian2 = endDate.substring(0, fen2).indexOf("-");

        int yue = startDate.substring(nian + 1, fen).indexOf("-") + nian + 1;
        int yue2 = endDate.substring(nian2 + 1, fen2).indexOf("-") + nian2 + 1;

        int shi = startDate.indexOf(":");
        int shi2 = endDate.indexOf(":");

        int fen3 = startDate.substring(shi + 1).indexOf(":") + shi + 1;
        int fen4 = endDate.substring(shi2 + 1).indexOf(":") + shi2 + 1;

        // The same text through "yyyy-MM-dd HH:mm" means the same minute, so false is returned
        // before the seconds are read.
        if (startDate.substring(0, fen3).equals(endDate.substring(0, fen4))) {
            return false;
        }
        if (Integer.parseInt(startDate.substring(0, nian)) > Integer.parseInt(endDate.substring(0, nian2))) {
            return false;
        } else if (Integer.parseInt(startDate.substring(0, nian)) < Integer.parseInt(endDate.substring(0, nian2))) {
            return true;
        } else if (Integer.parseInt(startDate.substring(nian + 1, yue)) > Integer.parseInt(endDate.substring(nian2 + 1, yue2))) {
            return false;
        } else if (Integer.parseInt(startDate.substring(nian + 1, yue)) < Integer.parseInt(endDate.substring(nian2 + 1, yue2))) {
            return true;
        } else if (Integer.parseInt(startDate.substring(yue + 1, fen)) > Integer.parseInt(endDate.substring(yue2 + 1, fen2))) {
            return false;
        } else if (Integer.parseInt(startDate.substring(yue + 1, fen)) < Integer.parseInt(endDate.substring(yue2 + 1, fen2))) {
            return true;
        } else if (Integer.parseInt(startDate.substring(fen + 1, shi)) > Integer.parseInt(endDate.substring(fen2 + 1, shi2))) {
            return false;
        } else if (Integer.parseInt(startDate.substring(fen + 1, shi)) < Integer.parseInt(endDate.substring(fen2 + 1, shi2))) {
            return true;
        } else if (Integer.parseInt(startDate.substring(shi + 1, fen3)) > Integer.parseInt(endDate.substring(shi2 + 1, fen4))) {
            return false;
        } else if (Integer.parseInt(startDate.substring(shi + 1, fen3)) < Integer.parseInt(endDate.substring(shi2 + 1, fen4))) {
            return true;
        } else if (Integer.parseInt(startDate.substring(fen3 + 1)) <= Integer.parseInt(endDate.substring(fen4 + 1))) {
            return true;
        } else {
            return false;
        }
    }

    //3.	时间字符串转millTime
    public static long getTime(String date, String pattern){
        long time = 0;
        // An empty pattern falls back to DATE_TIME_PATTERN. Text that cannot be parsed returns 0.
        if (StringUtil.isEmpty(pattern)){
            pattern = DATE_TIME_PATTERN;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        try {
            time = format.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    //4.	获取日期
    public static String getDate(){
        // Today in the default time zone as yyyy-MM-dd, the form that compareDate and
        // getTodayYesterdayOrBefore compare against.
        return DateFormat.format("yyyy-MM-dd",	Calendar.getInstance()).toString();
    }

    //5.	获取制定Calendar日期
    public static String getDate(Calendar c){
        return DateFormat.format("yyyy-MM-dd", c).toString();
    }

    //6.	获取时间
    public static String getTime(){
        // In Android's DateFormat, "kk" is the hour from 1 to 24, so the midnight hour prints as
        // 24 here and in the other kk patterns below.
        return DateFormat.format("kk:mm:ss",	Calendar.getInstance()).toString();
    }

    //7.	将time转换为String格式
    public static String getTime(Calendar c){
        return DateFormat.format("yyyy-MM-dd kk:mm:ss", c).toString();
    }

    //8. 获取小时分针xx:xx
    public static String getHSTime(){
        return DateFormat.format("kk:mm",	Calendar.getInstance()).toString();
    }


    public static long getMillisecond() {
        Date date = new Date();

        return date.getTime();
    }

    /**
     * 获取时间，格式如下：(2013-05-20 17:23:47)
     *
     * @return
     */
    public static String getDateTime() {
        // Joins getDate() and getTime() with a space, giving "yyyy-MM-dd kk:mm:ss".
        StringBuilder sb = new StringBuilder();
        sb.append(getDate()).append(" ").append(getTime());

        return sb.toString();
    }

    /**
     * 根据format获取日期字符串
     *
     * @return
     */
    public static String getTime(String format) {
        return DateFormat.format(format, Calendar.getInstance()).toString();
    }

    /**
     * 将年月日拼接为日期
     *
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String getFormateDate(int year, int month, int day) {

        // Zero-pads a month or day below 10 and writes the month as given, so (year, 3, 7) gives
        // year-03-07; a caller holding Calendar's 0-based month must add 1 first.
        StringBuilder date = new StringBuilder().append(year).append("-")
                .append(month < 10 ? "0" + month : month).append("-")
                .append(day < 10 ? "0" + day : day);
        return date.toString();
    }

    /**
     * 将日期字符串转化为年月日数组 年，月，天
     *
     * @param s
     * @return
     */
    public static int[] string2Date(String s) {

        // Expects three dash-separated numbers, so year-03-07 gives {year, 3, 7}. Fewer than three
        // parts throws ArrayIndexOutOfBoundsException, and non-numeric parts throw
        // NumberFormatException.
        int[] res = new int[3];
        String[] parts = s.split("-");
        res[0] = Integer.parseInt(parts[0]);
        res[1] = Integer.parseInt(parts[1]);
        res[2] = Integer.parseInt(parts[2]);

        return res;

    }

    /**
     * 比较两个时间相差多少天
     *
     * @param date1
     * @param date2 给定的时间
     * @return int 时间差
     */
    public static int compareDate(String date1, String date2) {
        // Days from date1 to date2, both as "yyyy-MM-dd", positive when date2 is later; two dates
        // three days apart give 3. The int cast truncates any part day.
        long time1 = getTime(date1, "yyyy-MM-dd");

        long time2 = getTime(date2, "yyyy-MM-dd");

        long time = time2 - time1;

        int day = (int) (time / DAY_MILLS);

        return day;
    }

    /**
     * Days from the given date to today, so past dates give positive values and future dates
     * negative ones.
     */
    public static int compareDate(String date) {

        // 给定的时间
        long time1 = getTime(date, "yyyy-MM-dd");
        // 现在时间
        long time2 = getTime(getDate(),"yyyy-MM-dd");

        long time = time2 - time1;

        int day = (int) (time / DAY_MILLS);

        return day;
    }

    /**
     * Matches only exact "yyyy-MM-dd" text. Today, yesterday and the day before become localized
     * labels, and any other value is returned unchanged. c steps back one day at a time to build
     * both earlier dates.
     */
    public static String getTodayYesterdayOrBefore(String date, Context context) {
        String today = DateUtil.getDate();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -1);
        String yesterday = getDate(c);

        c.add(Calendar.DATE, -1);
        String beforeYesterday = getDate(c);

        if(date.equals(today)) {
            date = context.getString(R.string.conversation_today);
        } else if(date.equals(yesterday)) {
            date = context.getString(R.string.conversation_yestoday);
        } else if(date.equals(beforeYesterday)) {
            date = context.getString(R.string.conversation_before_yestoday);
        }

        return date;
    }

    /**
     * Picks the largest unit that the elapsed seconds exceed, then truncates. 11,400 s (3 h 10
     * min) gives "3小时前", exactly 60 s gives "60秒前", and one second or less, including future
     * times, gives "1秒前". Returns null when getDateByString cannot parse the text.
     */
    public static String getShortTime(String dateStr) {
        String shortstring = null;
        Date date = getDateByString(dateStr);
        if (date == null) {
            return shortstring;
        }
        long now = Calendar.getInstance().getTimeInMillis();
        long deltime = now - date.getTime();
        deltime = deltime / 1000;
        long year = 365 * 24 * 60 * 60;
        long day = 24 * 60 * 60;
        long hour = 60 * 60;
        long minute = 60;
        if (deltime > year) {
            shortstring = String.valueOf((int) (deltime / year)) + "年前";
        } else if (deltime > day) {
            shortstring = String.valueOf((int) (deltime / day)) + "天前";
        } else if (deltime > hour) {
            shortstring = String.valueOf((int) (deltime / hour)) + "小时前";
        } else if (deltime > minute) {
            shortstring = String.valueOf((int) (deltime / minute)) + "分前";
        } else if (deltime > 1) {
            shortstring = String.valueOf(deltime) + "秒前";
        } else {
            shortstring = "1秒前";
        }
        return shortstring;
    }

    public static String millSecond2String(String formate, long milliseconds) {
        return DateFormat.format(
                formate,
                milliseconds).toString();
    }

    /**
     * Same output shape as getTime(Calendar), but built from epoch milliseconds.
     */
    public static String millSecond2String(long milliseconds) {
        return DateFormat.format("yyyy-MM-dd kk:mm:ss",
                milliseconds).toString();
    }

    /**
     * Uses 24-hour HH, like DATE_TIME_PATTERN. Null or unparseable input returns null.
     */
    public static Date getDateByString(String time) {
        Date date = null;
        if (time != null) {
            SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_PATTERN);
            try {
                date = format.parse(time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return date;
    }

    //时间转化为毫秒
    public static long getTime1970(String date){
        // Acts like getTime(date, DATE_TIME_PATTERN): it reads 24-hour HH and returns 0 when
        // parsing fails.
        long time = 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            time = format.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }
}
