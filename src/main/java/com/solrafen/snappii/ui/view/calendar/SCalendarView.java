/*
 * Shows one month of a calendar button's records as a list grouped by day, driven by the
 * CalendarPresenter that createPresenter builds from a provider, a loader and a pager. Each time
 * the data changes, dataInvalidated turns the loaded records into events, sorts them by start, and
 * rebuilds rows with a day header before each new day; EventsAdapter draws those rows. The header
 * arrows move the presenter's target month, and add, edit and delete go through the presenter. The
 * adapter and row taps are set only by createView, after init.
 */
package com.solrafen.snappii.ui.view.calendar;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrafen.snappii.calendar.CalendarViewHolder.GroupViewHolder;
import com.solrafen.snappii.calendar.CellViewAdapterItem.EventItem;
import com.solrafen.snappii.calendar.R;
import com.solrafen.snappii.config.controls.CalendarButton;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.ui.view.advanced.list.presenter.AdvancedListPresenter;
import com.solrafen.snappii.ui.view.advanced.list.presenter.CalendarPresenter;
import com.solrafen.snappii.ui.view.advanced.list.presenter.DataSourceDataPager;
import com.solrafen.snappii.ui.view.advanced.list.presenter.DataSourceDataProvider;
import com.solrafen.snappii.ui.view.advanced.list.presenter.DataSourceInteractor;
import com.solrafen.snappii.ui.view.advanced.list.presenter.DataSourceLoader;
import com.solrafen.snappii.ui.view.advanced.list.view.SAdvancedListView;
import com.solrafen.snappii.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The view of a calendar button: the shown month with its previous and next buttons, and the
 * month's events by day (a day's header, then its events, each with edit (its title) and delete). A tap on an event
 * opens its record; add asks for a title and adds the event on the shown month's first day, or
 * on today in the current month.
 */
public class SCalendarView extends SAdvancedListView {
    /**
     * Created in addHeader; dataInvalidated and getMonthTitle both write or read it.
     */
    private TextView monthTitle;
    /** The rows: a day's header (a Calendar) or an event. */
    private final List<Object> rows = new ArrayList<>();

    public SCalendarView(Context context) {
        super(context);
    }

    public static SCalendarView createView(Context context, CalendarButton control, DatasourceItem parentItem,
                                           NewSnappiiRequestor requestor) {
        SCalendarView view = new SCalendarView(context);
        view.init(control, parentItem, requestor);
        // The adapter is an inner instance, so it reads this view's rows list directly.
        view.adapter = view.new EventsAdapter();
        view.listView.setAdapter(view.adapter);
        view.listView.setOnItemClickListener((parent, row, position, id) -> view.onRowClick(position));
        return view;
    }

    private CalendarPresenter calendarPresenter() {
        return (CalendarPresenter) presenter;
    }

    @Override
    protected AdvancedListPresenter createPresenter() {
        DataSourceInteractor interactor = new DataSourceInteractor(DataSourceManager.getInstance());
        DataSourceDataProvider provider = new DataSourceDataProvider();
        // One provider is shared by the loader and the presenter.
        DataSourceLoader loader = new DataSourceLoader(provider, requestor, new DataSourceDataPager(interactor));
        return new CalendarPresenter((CalendarButton) control, parentItem, provider, loader, requestor, interactor, this);
    }

    @Override
    protected void addHeader(ViewGroup column) {
        LinearLayout header = new LinearLayout(getContext());
        addButton(header, "<", v -> moveMonth(-1));
        monthTitle = new TextView(getContext());
        monthTitle.setGravity(android.view.Gravity.CENTER);
        header.addView(monthTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        addButton(header, ">", v -> moveMonth(1));
        column.addView(header);
    }

    private void moveMonth(int offset) {
        // The target month is cloned so it is not changed before onMonthChanged runs. Calendar.add
        // rolls the year over, so moving forward from December passes month 0 (MONTH is
        // zero-based) and the next year.
        Calendar month = (Calendar) calendarPresenter().getTargetMonth().clone();
        month.add(Calendar.MONTH, offset);
        calendarPresenter().onMonthChanged(month.get(Calendar.MONTH), month.get(Calendar.YEAR), true);
    }

    public String getMonthTitle() {
        // Holds the text set by the last dataInvalidated that had a presenter, and is empty before
        // that.
        return monthTitle.getText().toString();
    }

    @Override
    protected void onAddClicked() {
        // The event is added only through OK, and an empty title is passed on as it is.
        EditText title = new EditText(getContext());
        new AlertDialog.Builder(getContext())
                .setTitle(Utils.getLocalString("addButton", "Add"))
                .setView(title)
                .setPositiveButton(Utils.getLocalString("okButton", "OK"), (dialog, which) -> addEvent(title.getText().toString()))
                .show();
    }

    private void onEditClicked(EventItem event) {
        EditText title = new EditText(getContext());
        title.setText(event.getTitle());
        new AlertDialog.Builder(getContext())
                .setView(title)
                .setPositiveButton(Utils.getLocalString("okButton", "OK"), (dialog, which) -> {
                    // The event's title is changed in place before the presenter is asked to
                    // update it.
                    event.setTitle(title.getText().toString());
                    calendarPresenter().updateItem(event);
                })
                .show();
    }

    /** A new event of an hour at nine of the day. */
    private void addEvent(String title) {
        Calendar day = Calendar.getInstance();
        Calendar month = calendarPresenter().getTargetMonth();
        // Today is used only when it falls in the target month; otherwise the event goes on the
        // month's first day. For example, with March shown while today is in May, the event runs
        // from 09:00 to 10:00 on the first of March.
        if (day.get(Calendar.MONTH) != month.get(Calendar.MONTH) || day.get(Calendar.YEAR) != month.get(Calendar.YEAR)) {
            day = (Calendar) month.clone();
            day.set(Calendar.DAY_OF_MONTH, 1);
        }
        day.set(Calendar.HOUR_OF_DAY, 9);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // The end is a clone, so adding the hour leaves the start unchanged; the new event is
        // passed id 0.
        Calendar end = (Calendar) day.clone();
        end.add(Calendar.HOUR_OF_DAY, 1);
        calendarPresenter().addItem(new EventItem(0, title, null, day, end));
    }

    /** Shows the event (added or changed) with the month's records loaded again. */
    public void onItemCreatedUpdated(EventItem item) {
        // The whole month is loaded again rather than just the one event being inserted.
        presenter.loadData();
    }

    private void onRowClick(int position) {
        // Positions count header rows too, so a tap on a header does nothing.
        Object row = rows.get(position);
        if (row instanceof EventItem) {
            // The event's id is matched to the record's primary key; if no record matches,
            // findItem returns null and indexOf gives -1, which is what onItemClick then receives.
            DatasourceItem item = EventItemTransformer.findItem((EventItem) row, dataProvider);
            presenter.onItemClick(dataProvider.getItems().indexOf(item));
        }
    }

    @Override
    public void dataInvalidated() {
        // The rows are cleared even when there is no presenter, which leaves the list empty.
        rows.clear();
        if (presenter != null) {
            // Uses the default locale with a full month name and a four-digit year.
            monthTitle.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(calendarPresenter().getTargetMonth().getTime()));
            List<EventItem> events = new ArrayList<>();
            for (DatasourceItem item : dataProvider.getItems()) {
                // Records without a start in the stored date-time form give null and are left out.
                EventItem event = EventItemTransformer.transform(item, (CalendarButton) control);
                if (event != null) {
                    events.add(event);
                }
            }
            // List.sort is stable, so events with equal starts keep the order they were loaded in.
            events.sort((a, b) -> a.getStartTime().compareTo(b.getStartTime()));
            // No DAY_OF_YEAR equals -1, so the first event always gets a header.
            int day = -1;
            for (EventItem event : events) {
                // A header is added whenever the start day changes: events on the 3rd at 09:00,
                // the 3rd at 14:00 and the 5th at 10:00 give header, event, event, header, event.
                if (event.getStartTime().get(Calendar.DAY_OF_YEAR) != day) {
                    day = event.getStartTime().get(Calendar.DAY_OF_YEAR);
                    // The header row is the event's own start Calendar, which the adapter formats
                    // as the day.
                    rows.add(event.getStartTime());
                }
                rows.add(event);
            }
        }
        // The rows are complete before the base class handles the invalidation.
        super.dataInvalidated();
    }

    @Override
    public void itemRangeChanged(int from, int to) {
        // Row positions do not match record positions because of the headers, so any range change
        // rebuilds every row.
        dataInvalidated();
    }

    @Override
    public void onItemRemoved(int position) {
        // Removals rebuild every row for the same reason.
        dataInvalidated();
    }

    /** The day headers (GroupViewHolder) and the events. */
    private class EventsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the row's position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object row = rows.get(position);
            // convertView is not reused; every call inflates or builds a new row.
            if (row instanceof Calendar) {
                GroupViewHolder holder = new GroupViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.calendar_group_row, parent, false));
                holder.getTextView().setText(new SimpleDateFormat("EEE, MMM d", Locale.getDefault()).format(((Calendar) row).getTime()));
                return holder.itemView;
            }
            EventItem event = (EventItem) row;
            LinearLayout line = new LinearLayout(parent.getContext());
            // Blocking focus for the buttons keeps the ListView's row click working for the text
            // part of the row.
            line.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
            TextView text = new TextView(parent.getContext());
            text.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(event.getStartTime().getTime()) + " " + event.getTitle());
            line.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            addButton(line, Utils.getLocalString("editButton", "Edit"), v -> onEditClicked(event));
            addButton(line, Utils.getLocalString("deleteButton", "Delete"), v -> calendarPresenter().deleteItem(event));
            return line;
        }
    }
}
