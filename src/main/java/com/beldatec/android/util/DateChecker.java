/*
 * Packs today and the given year, month and day into single integers of the form year*10000 +
 * month*100 + day, then compares the two numbers.
 */
package com.beldatec.android.util;

import java.util.Calendar;

/**
 * Date checks for the date pickers.
 */
public class DateChecker {

    /**
     * True when today is before the given date or is that date, i.e. the date is today or later.
     *
     * @param year  年
     * @param month 月（1-12）
     * @param day   日
     */
    public static boolean isTodayOrLater(String year, String month, String day) {
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so 1 is added to match the 1 to 12 month of the arguments.
        // Month*100 + day is at most 1231, below 10000, so integer order is year order, then
        // month, then day.
        int todayValue = today.get(Calendar.YEAR) * 10000 + (today.get(Calendar.MONTH) + 1) * 100
                + today.get(Calendar.DAY_OF_MONTH);
        // Leading zeros parse away, so "03" and "3" give the same value. A non-numeric part throws
        // NumberFormatException.
        int dateValue = Integer.parseInt(year) * 10000 + Integer.parseInt(month) * 100 + Integer.parseInt(day);
        return todayValue <= dateValue;
    }
}
