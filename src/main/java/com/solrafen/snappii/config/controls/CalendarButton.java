package com.solrafen.snappii.config.controls;

import java.util.Calendar;

/**
 * The records of a data source as events of a month's calendar: "eventTitleFieldId",
 * "eventDescFieldId" (optional), "eventStartFieldId" and "eventEndFieldId" name their fields;
 * the calendar opens on "selectedTime" (a time in milliseconds), or else on today.
 */
public class CalendarButton extends AdvancedControl {
    private String eventTitleFieldId;
    private String eventDescFieldId;
    private String eventStartFieldId;
    private String eventEndFieldId;
    /**
     * Boxed so that null means no selection, which is distinct from 0, the epoch.
     */
    private Long selectedTime;

    public CalendarButton(SnappiiButton button) {
        super(button);
    }

    public String getEventTitleFieldId() {
        return eventTitleFieldId;
    }

    public void setEventTitleFieldId(String eventTitleFieldId) {
        this.eventTitleFieldId = eventTitleFieldId;
    }

    public String getEventDescFieldId() {
        return eventDescFieldId;
    }

    public void setEventDescFieldId(String eventDescFieldId) {
        this.eventDescFieldId = eventDescFieldId;
    }

    public String getEventStartFieldId() {
        return eventStartFieldId;
    }

    public void setEventStartFieldId(String eventStartFieldId) {
        this.eventStartFieldId = eventStartFieldId;
    }

    public String getEventEndFieldId() {
        return eventEndFieldId;
    }

    public void setEventEndFieldId(String eventEndFieldId) {
        this.eventEndFieldId = eventEndFieldId;
    }

    public void setSelectedTime(Long selectedTime) {
        this.selectedTime = selectedTime;
    }

    public Calendar getSelectedTimeCalendar() {
        // Builds a new Calendar on each call, in the default time zone and locale. With no
        // selected time it holds the current moment.
        Calendar calendar = Calendar.getInstance();
        if (selectedTime != null) {
            calendar.setTimeInMillis(selectedTime);
        }
        return calendar;
    }
}
