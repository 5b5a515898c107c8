/*
 * Converts between epoch milliseconds and date strings, joins values into quoted comma-separated
 * lists, and builds or splits host strings. Each date method makes a new SimpleDateFormat per call
 * in the default time zone, except getCurrentTime, which is fixed to GMT+08:00.
 */
package com.galvovex.dps.utils;

import com.galvovex.dps.db.entity.Authorize;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class Formater {
    public static String getTimeFormat(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(new Date(time));
    }

    public static String getYear(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        return sdf.format(new Date(time));
    }

    public static String getDayTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date(time));
    }

    public static String getCurrentTime(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    public static long getDayFormat(String time){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Returns 0, the epoch, when the text does not parse as yyyy-MM-dd; only ParseException is
        // caught.
        long mm = 0;
        try {
            mm = sdf.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return mm;
    }

    public static long formatNowTime(){
        return System.currentTimeMillis();
    }


    public static String trimFristAndEndBrackets(String str) {
        // Drops the first and last character, e.g. "[a,b]" gives "a,b"; a string shorter than two
        // characters throws.
        return str.substring(1, str.length() - 1);
    }

    public static String trimBatchSqlValue(List<String> list) {
        if (list == null || list.isEmpty()) {
            return "";
        }
        String result = "";
        for (String str : list) {
            // For ["a","b"] this builds "'a','b'," and the final substring removes the trailing
            // comma, giving "'a','b'".
            result += "\'" + str + "\',";
        }
        return result.substring(0, result.length() - 1);
    }

    public static String trimValueByAuthorizeList(List<Authorize> list) {
        // Same joining over each Authorize uuid, but with no empty check: an empty list reaches
        // substring(0, -1), which throws.
        String result = "";
        for (Authorize authorize : list) {
            result += "\'" + authorize.getUuid() + "\',";
        }
        return result.substring(0, result.length() - 1);
    }

    public static String formatUrl(String urlHost, String requestString) {
        StringBuilder baseUrl = new StringBuilder("HTTP://");
        baseUrl.append(urlHost);
        baseUrl.append("/");
        baseUrl.append(requestString);
        return baseUrl.toString();
    }

    public static String formatIPNoPort(String IPAllString) {
        // Keeps the text before the first colon, so "h:80" gives "h" and a string without a colon
        // comes back whole.
        return IPAllString.split(":")[0];
    }

    public static int isBetweenTime(long begin, long end){
        // hour holds the current epoch milliseconds from formatNowTime; the result is 1 before
        // begin, -1 after end, and 0 when begin <= now <= end, so both bounds count as inside.
        long hour = formatNowTime();
        if (hour < begin){
            return 1;
        }else if(hour > end){
            return -1;
        }
        return 0;
    }

}
