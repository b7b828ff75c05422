/*
 * Narrows the list presenter to calendar events: every list query is limited to one target month
 * with a page size of 500, and calendar EventItems are turned into add, update or delete calls
 * against the control's data source. An isLoaded flag, cleared when a page load starts and set
 * when items arrive, gates onMonthChanged so the month cannot move while a load is pending or
 * before a load has succeeded. The month on open is kept so the view can ask how many months it
 * has moved since.
 */
package com.solrafen.snappii.ui.view.advanced.list.presenter;

import com.solrafen.snappii.calendar.CalendarHelper;
import com.solrafen.snappii.calendar.CellViewAdapterItem.EventItem;
import com.solrafen.snappii.config.AdvancedSearchCondition;
import com.solrafen.snappii.config.WhereItem;
import com.solrafen.snappii.config.controls.CalendarButton;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.AddDataQuery;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.database.query.UpdateDataQuery;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.ui.view.advanced.list.view.AdvancedControlView;
import com.solrafen.snappii.ui.view.calendar.EventItemTransformer;
import com.solrafen.snappii.ui.view.calendar.SCalendarView;
import com.solrafen.snappii.utils.DateTimeUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class CalendarPresenter extends AdvancedListPresenterImpl {
    /**
     * Stays false after a failed load, since only onItemsLoaded sets it, so month changes are
     * refused until a load succeeds.
     */
    private boolean isLoaded = false;

    private Calendar targetMonth;
    private Calendar calendarOnOpen;
    /**
     * Month count of the opening date from getNumberOfMonths, fixed here and used as the base for
     * getOffsetOfMonths.
     */
    private int numberOfMonthsOnOpen;

    public CalendarPresenter(CalendarButton control, DatasourceItem parentDatasourceItem, DataSourceDataProvider dataProvider, DataLoader dataLoader,
                             NewSnappiiRequestor requestor, DataSourceInteractor dataSourceInteractor, AdvancedControlView view) {
        super(control, parentDatasourceItem, dataProvider, dataLoader, requestor, dataSourceInteractor, view);

        // Both calendars start from the control's selected time; targetMonth then moves with month
        // changes, while calendarOnOpen is only returned.
        long selectedTimeMillis = control.getSelectedTimeCalendar().getTimeInMillis();

        targetMonth = CalendarHelper.getCalendar(selectedTimeMillis);
        calendarOnOpen = CalendarHelper.getCalendar(selectedTimeMillis);
        numberOfMonthsOnOpen = getNumberOfMonths(calendarOnOpen);
    }

    @Override
    protected void loadMore(DisposableSingleObserver<List<DatasourceItem>> observer) {
        // Clearing the flag before each page load makes onMonthChanged refuse a switch while that
        // load is running.
        isLoaded = false;
        super.loadMore(observer);
    }

    @Override
    public void onItemsLoaded(List<DatasourceItem> items) {
        isLoaded = true;
        super.onItemsLoaded(items);
    }

    @Override
    public void selectAll(boolean selectAll) {
        super.selectAll(selectAll);
    }

    @Override
    public void clearSelection() {
        super.clearSelection();
    }

    public void toggleSelect(EventItem item) {
        // Flips the check state of the data item matched to the event; nothing is redrawn here.
        DatasourceItem datasourceItem = findItem(item);
        CheckManager<DatasourceItem> checkManager = getCheckManager();
        checkManager.setItemChecked(datasourceItem, !checkManager.isItemChecked(datasourceItem));
    }

    public void deleteItem(EventItem eventItem) {
        DataSourceDataProvider dataProvider = getDataProvider();
        // Finds the first row whose primary key equals the event id written in decimal, e.g. id 42
        // matches key "42", and removes it through the base position-based delete; with no match
        // nothing happens.
        for (int i = 0; i < dataProvider.getCount(); i++) {
            DatasourceItem item = dataProvider.getItem(i);
            if (item.getPrimaryKey().equals(Long.toString(eventItem.getId()))) {
                deleteItem(i);
                break;
            }
        }
    }

    public void addItem(EventItem item) {
        CalendarButton control = (CalendarButton) getControl();
        // Start and end are converted from local time to UTC "datetime" strings before going into
        // the field map.
        String start = DateTimeUtils.formatLocalDateTimeToUTC("datetime", item.getStartTime().getTime());
        String end = DateTimeUtils.formatLocalDateTimeToUTC("datetime", item.getEndTime().getTime());

        HashMap<String, String> values = new HashMap<>();
        values.put(control.getEventTitleFieldId(), item.getTitle());
        // The description field is optional on the control, so its value is sent only when a field
        // id is configured; title, start and end are always sent.
        if (control.getEventDescFieldId() != null) {
            values.put(control.getEventDescFieldId(), item.getDescription());
        }
        values.put(control.getEventStartFieldId(), start);
        values.put(control.getEventEndFieldId(), end);

        AddDataQuery addDataQuery = AddDataQuery.create(control.getDataSourceId(), values);

        dataSourceInteractor.addItem(addDataQuery).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // A screen left meanwhile (onDestroy drops the view) shows nothing.
                    if (view == null) {
                        return;
                    }
                    if (!result.isSuccess()) {
                        view.showToast("Add item failed");
                    } else {
                        // The server's primary key, parsed as an int, becomes the event's id so
                        // later updates and deletes can find it; the view is then told about the
                        // new item.
                        item.setId(Integer.parseInt(result.getSnappiiPrimaryKey()));
                        onEventItemAdded(item);
                    }
                }, error -> {
                    if (view != null) {
                        view.showToast("Add item failed");
                    }
                });
    }

    private void onEventItemAdded(EventItem item) {
        SCalendarView calendarView = (SCalendarView) getView();
        calendarView.onItemCreatedUpdated(item);
    }


    public void updateItem(EventItem item) {
        CalendarButton control = (CalendarButton) getControl();
        String start = DateTimeUtils.formatLocalDateTimeToUTC("datetime", item.getStartTime().getTime());
        String end = DateTimeUtils.formatLocalDateTimeToUTC("datetime", item.getEndTime().getTime());

        HashMap<String, String> values = new HashMap<>();
        values.put(control.getEventTitleFieldId(), item.getTitle());
        if (control.getEventDescFieldId() != null) {
            values.put(control.getEventDescFieldId(), item.getDescription());
        }
        values.put(control.getEventStartFieldId(), start);
        values.put(control.getEventEndFieldId(), end);

        // The event's int id is sent as the record key; on success the view gets the same
        // created-or-updated callback as after an add.
        UpdateDataQuery updateDataQuery = UpdateDataQuery.create(control.getDataSourceId(), String.valueOf(item.getId()), values);

        dataSourceInteractor.updateItem(updateDataQuery).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (view == null) {
                        return;
                    }
                    if (!result.isSuccess()) {
                        view.showToast("Delete item failed");
                    } else {
                        onEventItemAdded(item);
                    }
                }, error -> {
                    if (view != null) {
                        view.showToast("Add item failed");
                    }
                });

    }

    private DatasourceItem findItem(EventItem item) {
        return EventItemTransformer.findItem(item, getDataProvider());
    }

    @Override
    protected SelectDataQuery createSelectQuery() {
        // Starts from the base query, then replaces its where items with the month clause and sets
        // the page size to 500.
        SelectDataQuery query = super.createSelectQuery();
        addMonthSelectionClause(query, targetMonth, (CalendarButton) getControl());
        query.setPageSize(500); // show 500 items
        return query;
    }

    private static void addMonthSelectionClause(SelectDataQuery selectDataQuery, Calendar targetMonth, CalendarButton control) {
        // Events are bounded by the first and last second of the target month, built into start
        // and stop conditions by EventItemTransformer.
        List<WhereItem> additionalCondition = Arrays.asList(
                EventItemTransformer.getStartWhereItem(control, DateTimeUtils.getFirstSecondOfMonth(targetMonth)),
                EventItemTransformer.getStopWhereItem(control, DateTimeUtils.getLastSecondOfMonth(targetMonth)));

        List<WhereItem> parentWhereItems = selectDataQuery.getParentWhereItems();
        // Existing parent conditions are bracketed on their own, then the whole list is bracketed
        // again with the month conditions appended; e.g. parent [P] becomes [(, (, P, ), start,
        // stop, )], and no parent conditions give [(, start, stop, )].
        if (parentWhereItems != null && !parentWhereItems.isEmpty()) {
            parentWhereItems.add(0, SelectDataQuery.makeBracket(AdvancedSearchCondition.LEFT_BRACKET, "AND"));
            parentWhereItems.add(SelectDataQuery.makeBracket(AdvancedSearchCondition.RIGHT_BRACKET, "AND"));
        } else {
            parentWhereItems = new ArrayList<>();
        }
        parentWhereItems.add(0, SelectDataQuery.makeBracket(AdvancedSearchCondition.LEFT_BRACKET, "AND"));
        parentWhereItems.addAll(additionalCondition);
        parentWhereItems.add(SelectDataQuery.makeBracket(AdvancedSearchCondition.RIGHT_BRACKET, "AND"));

        selectDataQuery.setWhereItems(parentWhereItems);
    }

    /**
     * Returns true whenever the target month moved, even when loadData is false and no reload
     * runs, and false while isLoaded is false.
     */
    public boolean onMonthChanged(int month, int year, boolean loadData) {
        if (!isLoaded) {
            return false;
        }

        // Only a real change of month or year triggers a reload, when loadData asks for it; the day
        // is reset to 1 so the month bounds are computed from the start of the month.
        if (targetMonth.get(Calendar.YEAR) != year || targetMonth.get(Calendar.MONTH) != month) {
            targetMonth.set(Calendar.MONTH, month);
            targetMonth.set(Calendar.YEAR, year);
            targetMonth.set(Calendar.DATE, 1);
            if (loadData) {
                loadData();
            }
            return true;
        } else {
            return false;
        }
    }

    public Calendar getTargetMonth() {
        return targetMonth;
    }

    public Calendar getCalendarOnOpen() {
        return calendarOnOpen;
    }

    public static int getNumberOfMonths(Calendar targetMonth) {
        // simple formula for number of months, we eliminate only day and time from any calendar
        return targetMonth.get(Calendar.YEAR) * 12 + targetMonth.get(Calendar.MONTH);
    }

    public int getOffsetOfMonths() {
        // Opened in MONTH 11 of year Y and now at MONTH 1 of year Y+1 gives (12*(Y+1)+1) -
        // (12*Y+11) = 2; months before the opening month give a negative offset.
        return getNumberOfMonths(targetMonth) - numberOfMonthsOnOpen;
    }
}
