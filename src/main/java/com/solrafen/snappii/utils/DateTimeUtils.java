package com.solrafen.snappii.utils;

import com.solrafen.snappii.config.controls.DataType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the device shows them and as data-source fields ("date", "time", "datetime",
 * "fulltime") store them.
 */
public class DateTimeUtils {

    public static boolean isDateDataField(String fieldType) {
        return "date".equals(fieldType) || "time".equals(fieldType) || "datetime".equals(fieldType) || "fulltime".equals(fieldType);
    }

    public static DataType convertDataFieldTypeToDateType(String fieldType) {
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
                return "hh:mm a";
            case "fulltime":
                return "HH:mm:ss";
            default:
                return "MM/dd/yyyy hh:mm a";
        }
    }
}
