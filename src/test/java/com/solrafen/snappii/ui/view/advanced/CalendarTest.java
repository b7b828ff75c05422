/*
 * Drives the service calendar screen through AdvancedListTest, which launches the app against a
 * server before each test and stops it after. The first test waits for the two loaded events, adds
 * a third through the Add dialog, and checks both the calendar rows and data source 1. It then
 * checks that a month change made with loading off keeps the presenter's three events. The second
 * test holds RxJava's io work on a TestScheduler so the add finishes only after the calendar is
 * left, and collects RxJava's unhandled errors to show that none arose.
 */
package com.solrafen.snappii.ui.view.advanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solrafen.snappii.ui.view.advanced.list.presenter.CalendarPresenter;
import com.solrafen.snappii.ui.view.calendar.SCalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The service calendar of the "records" tab: a month's events from the records' dates, and one added. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    /**
     * Holds an AdvancedListTest so its launch, teardown, view helpers and screen all serve this
     * class.
     */
    private final AdvancedListTest host = new AdvancedListTest();

    @org.junit.Before
    public void launch() throws Exception {
        host.launch();
    }

    @org.junit.After
    public void stop() {
        host.stopServer();
    }

    @Test
    public void theCalendarShowsAMonthsEventsAndAddsOne() throws Exception {
        SCalendarView calendar = (SCalendarView) host.open("Service calendar", "serviceCalendar");
        // Rows load asynchronously, so the test waits for the two event lines before any assertion
        // reads them.
        AdvancedListTest.waitFor(() -> events(calendar).size() == 2, calendar);
        assertTrue(calendar.getMonthTitle().contains("2024"));
        assertTrue(events(calendar).get(0).contains("Drill press"));
        assertTrue(events(calendar).get(1).contains("Forklift"));

        AdvancedListTest.find(calendar, Button.class, "Add").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        AdvancedListTest.collectEditText(dialog).setText("Oil change");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's queued tasks so the dialog's submit reaches the calendar before
        // the wait for a third event.
        ShadowLooper.idleMainLooper();

        AdvancedListTest.waitFor(() -> events(calendar).size() == 3, calendar);
        // The add must also reach data source 1, whose names then number four.
        assertEquals(4, AdvancedListTest.names(1).size());
        assertTrue(events(calendar).toString().contains("Oil change"));

        // a switch of month that is told not to load leaves the records as they are
        CalendarPresenter presenter = (CalendarPresenter) calendar.getPresenter();
        // Cloned so that adding a month on the next line cannot move the Calendar the presenter
        // holds.
        Calendar next = (Calendar) presenter.getTargetMonth().clone();
        next.add(Calendar.MONTH, 1);
        // The last argument turns loading off; the call still returns true, and the provider keeps
        // the three events it already had.
        assertTrue(presenter.onMonthChanged(next.get(Calendar.MONTH), next.get(Calendar.YEAR), false));
        assertEquals(3, presenter.getDataProvider().getCount());
    }

    @Test
    public void anEventAddedAsTheCalendarIsLeftIsKeptWithoutACrash() throws Exception {
        List<Throwable> unhandled = new ArrayList<>();
        // Collects the errors RxJava would otherwise rethrow, so the final assertion can show that
        // the late add raised none.
        RxJavaPlugins.setErrorHandler(unhandled::add);
        SCalendarView calendar = (SCalendarView) host.open("Service calendar", "serviceCalendar");
        AdvancedListTest.waitFor(() -> events(calendar).size() == 2, calendar);

        // the event reaches the server only once the calendar has been left
        TestScheduler io = new TestScheduler();
        // From here every io scheduler is this TestScheduler, and its queued work runs only at
        // triggerActions.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        AdvancedListTest.find(calendar, Button.class, "Add").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        AdvancedListTest.collectEditText(dialog).setText("Oil change");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.screen.onBackPressed();
        ShadowLooper.idleMainLooper();
        // The view must be detached before the held work runs, so the add completes after the
        // calendar is gone.
        assertFalse(calendar.isAttachedToWindow());
        // Releases the add to the server; idling the looper afterwards delivers the result to the
        // detached view.
        io.triggerActions();
        ShadowLooper.idleMainLooper();
        assertEquals(4, AdvancedListTest.names(1).size());
        assertEquals("[]", unhandled.toString());
    }

    /** The events' lines (a day's header is a single text). */
    private static List<String> events(SCalendarView calendar) {
        List<String> events = new ArrayList<>();
        for (String row : AdvancedListTest.rows(calendar)) {
            // Event rows start with an HH:MM time and a space, while day headers don't, so the
            // headers are dropped.
            if (row.matches("\\d\\d:\\d\\d .*")) {
                events.add(row);
            }
        }
        return events;
    }
}
