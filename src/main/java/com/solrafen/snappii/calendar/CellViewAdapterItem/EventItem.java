package com.solrafen.snappii.calendar.CellViewAdapterItem;

import java.util.Calendar;

/**
 * An event of the calendar: a record's title, description, start and end (local time); its id
 * is the record's primary key.
 */
public class EventItem {
    private long id;
    private String title;
    private String description;
    private Calendar startTime;
    private Calendar endTime;

    public EventItem(long id, String title, String description, Calendar startTime, Calendar endTime) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public Calendar getStartTime() {
        return startTime;
    }

    public Calendar getEndTime() {
        return endTime;
    }
}
