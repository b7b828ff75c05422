/*
 * Builds a Calendar in the device's default time zone, set to a given epoch millisecond.
 */
package com.solrafen.snappii.calendar;

import java.util.Calendar;

/**
 * Calendars of the device's time zone.
 */
public class CalendarHelper {

    private CalendarHelper() {
    }

    public static Calendar getCalendar(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        return calendar;
    }
}
