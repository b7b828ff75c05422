/*
 * Maps the four date field types to and from DataType and turns Dates into text and back: display
 * text through one US-locale pattern per field type, and stored date-times through
 * DatasourceItem.DATETIME_FORMAT in UTC. Two helpers give the first and last second of a
 * calendar's month.
 */
package com.solrafen.snappii.utils;

import com.solrafen.snappii.config.controls.DataType;
import com.solrafen.snappii.database.DatasourceItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as the device shows them and as data-source fields ("date", "time", "datetime",
 * "fulltime") store them.
 */
public class DateTimeUtils {

    public static boolean isDateDataField(String fieldType) {
        // Exact, case-sensitive match, so null or "Date" gives false.
        return "date".equals(fieldType) || "time".equals(fieldType) || "datetime".equals(fieldType) || "fulltime".equals(fieldType);
    }

    public static DataType convertDataFieldTypeToDateType(String fieldType) {
        // A null type throws NullPointerException from the switch; "datetime" and any unknown type
        // map to DATETIME.
        switch (fieldType) {
            case "date":
                return DataType.DATE;
            case "time":
                return DataType.TIME;
            case "fulltime":
                return DataType.FULL_TIME;
            default:
                return DataType.DATETIME;
        }
    }

    public static String convertDateTypeToDataFieldType(DataType type) {
        switch (type) {
            case DATE:
                return "date";
            case TIME:
                return "time";
            case FULL_TIME:
                return "fulltime";
            default:
                return "datetime";
        }
    }

    public static String convertDateToLocalString(Date date, DataType type) {
        // Both overloads go through pattern(); a new formatter per call avoids sharing
        // SimpleDateFormat, which is not thread-safe.
        return new SimpleDateFormat(pattern(convertDateTypeToDataFieldType(type)), Locale.US).format(date);
    }

    public static String convertDateToLocalString(Date date, String fieldType) {
        return new SimpleDateFormat(pattern(fieldType), Locale.US).format(date);
    }

    /**
     * Null for text that does not match the field type's pattern.
     */
    public static Date localStringToDate(String text, String fieldType) {
        try {
            // The formatter is lenient by default, so a month of 13 rolls into the next year
            // instead of failing.
            return new SimpleDateFormat(pattern(fieldType), Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    private static String pattern(String fieldType) {
        switch (fieldType) {
            case "date":
                return "MM/dd/yyyy";
            case "time":
                // 12-hour clock with an AM/PM marker spelled per Locale.US; "fulltime" uses the
                // 24-hour clock with seconds.
                return "hh:mm a";
            case "fulltime":
                return "HH:mm:ss";
            default:
                return "MM/dd/yyyy hh:mm a";
        }
    }

    /**
     * The local time as the server stores a value of the field type: date-times in UTC, in the
     * records' ISO form (DatasourceItem.DATETIME_FORMAT); other types as the device shows them.
     */
    public static String formatLocalDateTimeToUTC(String fieldType, Date date) {
        // Only "datetime" values move to UTC; the other types keep the device's local text.
        if (!"datetime".equals(fieldType)) {
            return convertDateToLocalString(date, fieldType);
        }
        SimpleDateFormat format = new SimpleDateFormat(DatasourceItem.DATETIME_FORMAT, Locale.US);
        // Without this the device zone would apply; 09:00 local at UTC+2 is written as 07:00.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /**
     * The local time of a date-time the server stored in UTC; null for another form.
     */
    public static Calendar parseUTCDateTime(String text) {
        SimpleDateFormat format = new SimpleDateFormat(DatasourceItem.DATETIME_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // The calendar is in the device zone, so its fields read as local time.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(text));
            return calendar;
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    public static Date getFirstSecondOfMonth(Calendar month) {
        // Cloning leaves the caller's calendar untouched; midnight of day 1 is in that calendar's
        // zone.
        Calendar first = (Calendar) month.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        first.set(Calendar.HOUR_OF_DAY, 0);
        first.set(Calendar.MINUTE, 0);
        first.set(Calendar.SECOND, 0);
        first.set(Calendar.MILLISECOND, 0);
        return first.getTime();
    }

    public static Date getLastSecondOfMonth(Calendar month) {
        Calendar last = (Calendar) month.clone();
        last.setTime(getFirstSecondOfMonth(month));
        last.add(Calendar.MONTH, 1);
        // Next month's 00:00:00.000 less one second is 23:59:59 on the last day, whether day 28,
        // 29, 30 or 31; milliseconds stay 0.
        last.add(Calendar.SECOND, -1);
        return last.getTime();
    }
}
