package com.solrafen.snappii.calendar.CalendarViewHolder;

import android.view.View;

/**
 * Holds the view of a row of the calendar's list of events.
 */
public class RowViewHolder {
    public final View itemView;

    public RowViewHolder(View itemView) {
        this.itemView = itemView;
    }
}
