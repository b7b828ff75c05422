/*
 * Drives the screens opened from buttons on the tabs, with the running app talking to the local
 * server. start() starts a server, points both the processor URL and the local-search URL at it,
 * and launches the app. The helpers find views in the window's decor view by exact text or by
 * type. waitFor runs the main looper until a condition holds, because the server's answers are
 * delivered there. restartWithTabs writes the default definition, with extra tabs added, to a temp
 * file and restarts on a new server built from that file. @After closes the activities, stops the
 * server and empties FileProvider's static root cache.
 */
package com.solrafen.snappii.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.snappii_corp.equipment_inventory_app.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.pdfviewer.PdfViewerIntent;
import com.solrafen.snappii.storage.InternalStorageProvider;
import com.solrafen.snappii.ui.listeners.TabChanger;
import com.solrafen.snappii.ui.view.DataPreloadManager;
import com.solrafen.snappii.ui.view.ReviewListView;
import com.solrafen.snappii.ui.view.SBusinessListView;
import com.solrafen.snappii.ui.view.SBusinessView;
import com.solrafen.snappii.ui.view.SCommunityView;
import com.solrafen.snappii.ui.view.SMediaPlayerView;
import com.solrafen.snappii.ui.view.SMoreTabView;
import com.solrafen.snappii.ui.view.SRSSView;
import com.solrafen.snappii.ui.view.SScannerDetailView;
import com.solrafen.snappii.ui.view.SWebView;
import com.solrafen.snappii.utils.GoogleLocalSearch;
import com.solrafen.snappii.values.SValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.server.StandInServer;

/** The screens the buttons of the "content" tab open, in the running app against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

    /**
     * Not final, because restartWithTabs swaps in a server built from another definition.
     */
    private StandInServer server = new StandInServer();
    /**
     * The server's base URL, as returned by start; expected URLs are built from it.
     */
    private String baseUrl;
    private Activity screen;

    @Before
    public void launch() throws Exception {
        start();
    }

    private void start() throws Exception {
        baseUrl = server.start();
        AppHost.pointAt(server);
        // Place searches go to the same server, so the category and search lists come from it too.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(GoogleLocalSearch.PREF_LOCAL_SEARCH_URL, baseUrl).commit();
        screen = AppHost.launch();
    }

    @After
    public void stopServer() throws Exception {
        AppHost.close();
        server.stop();
        // FileProvider keeps the roots of the first context it served (this test's files dir) for
        // the whole run; later tests have other dirs
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so reflection is the only way to reach it and clear
        // the map.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Test
    public void webPageShowsItsUrl() {
        // tapOnTab switches tab, then clicks the first visible TextView whose text equals the
        // label exactly.
        tapOnTab("content", "Help");
        SWebView page = shown(SWebView.class);
        // The page is served by the local server, so its URL starts with baseUrl.
        assertEquals(baseUrl + "/pages/help.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void videoButtonStartsItsIntent() {
        tapOnTab("equipment", "Safety video");
        shown(SMediaPlayerView.class).play();
        // The shadow records the activity intents the app started; play() leaves exactly this one.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // no YouTube app here: the browser gets the video
        assertEquals("https://www.youtube.com/watch?v=abc123XYZ", intent.getDataString());
    }

    @Test
    public void nearbyListsThePlacesOfACategoryAndOpensOneWithItsReviews() throws Exception {
        // The review is filed through the shared requestor before any screen opens, so the place
        // already has one review, rated 4, when its reviews are shown.
        NewSnappiiRequestor.getSharedInstance().addReview(1, 4f, "Good coffee", "Bean There Cafe", 40.7130, -74.0050);
        tapOnTab("content", "Nearby");
        // The first list shows the categories; tapping row 0 ("Coffee") lists the places in that
        // category.
        assertEquals(Arrays.asList("Coffee", "Hardware"), rows(listShown()));
        tapRow(listShown(), 0);
        assertEquals(Arrays.asList("Bean There Cafe", "Daily Grind"), rows(listShown()));
        tapRow(listShown(), 0);

        SBusinessView business = shown(SBusinessView.class);
        assertTrue(texts(business).containsAll(Arrays.asList("Bean There Cafe", "Coffee and pastries", "12 Main St", "555-0101")));
        tapButton(business, "Reviews");

        ReviewListView reviews = shown(ReviewListView.class);
        // The reviews arrive asynchronously, so the test waits until the list text contains the
        // review.
        waitFor(() -> texts(reviews.findViewById(R.id.review_list)).contains("Good coffee"));
        assertEquals(4f, ((RatingBar) reviews.findViewById(R.id.review_avg_rating)).getRating(), 0.01);

        // the reviews load off the main thread: setting the value returns before the list is filled anew
        ListView list = reviews.findViewById(R.id.review_list);
        Object shownBefore = list.getAdapter();
        // The adapter is compared by identity. Right after setValue the old adapter is still set;
        // a different one appears only when loading finishes.
        reviews.setValue(reviews.getValue());
        assertSame(shownBefore, list.getAdapter());
        waitFor(() -> list.getAdapter() != shownBefore);
        assertTrue(texts(list).contains("Good coffee"));
    }

    @Test
    public void aSignedInUserAddsAReview() {
        UserLoginInfo user = new UserLoginInfo();
        user.setId(5);
        user.setName("Dana");
        // A user other than EMPTY_USER is set before the screens open, so the review is added by a
        // signed-in user.
        SnappiiApplication.getInstance().setUserInfo(user);
        tapOnTab("content", "Nearby");
        // Row 1 of the categories is "Hardware"; row 0 of its list is the place whose reviews are
        // opened.
        tapRow(listShown(), 1);
        tapRow(listShown(), 0);
        tapButton(shown(SBusinessView.class), "Reviews");
        ReviewListView reviews = shown(ReviewListView.class);

        reviews.findViewById(R.id.btn_add_review).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's form is reached through its rating bar's parent, which is expected to hold
        // the rating bar at index 0 and the text field at index 1.
        ViewGroup form = (ViewGroup) ((RatingBar) find(dialog.getWindow().getDecorView(), RatingBar.class)).getParent();
        ((RatingBar) form.getChildAt(0)).setRating(5);
        ((EditText) form.getChildAt(1)).setText("Sharp tools");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        waitFor(() -> texts(reviews.findViewById(R.id.review_list)).contains("Sharp tools"));
        // The average now reads 5, the rating just given.
        assertEquals(5f, ((RatingBar) reviews.findViewById(R.id.review_avg_rating)).getRating(), 0.01);
    }

    @Test
    public void noPlacesFoundNearTheUser() {
        // far from every place of the definition
        placeUserAt(-33.86, 151.2);
        tapOnTab("content", "Coffee near me");
        waitFor(() -> visibleText(shown(SBusinessListView.class), "Nothing found"));
    }

    @Test
    public void placesWithNoLocationShowTheLoadingError() {
        // No location is set, so the list shows its loading error instead of results.
        tapOnTab("content", "Coffee near me");
        waitFor(() -> visibleText(shown(SBusinessListView.class), "Could not load"));
    }

    @Test
    public void placesNearTheUserMatchTheSearchText() {
        // These coordinates are close to the two coffee places, which are the expected rows.
        placeUserAt(40.7128, -74.006);
        tapOnTab("content", "Coffee near me");
        assertEquals(Arrays.asList("Bean There Cafe", "Daily Grind"), rows(listShown()));
    }

    @Test
    public void webSearchListsResultsAndOpensOne() {
        tapOnTab("content", "Search the web");
        shown(SBusinessListView.class).search("espresso");
        ListView list = listShown();
        // Of the search results, only one row matches "espresso".
        assertEquals(Arrays.asList("Daily Grind"), rows(list));
        tapRow(list, 0);
        assertEquals("https://dailygrind.example/", shadowOf(shown(SWebView.class)).getLastLoadedUrl());
    }

    @Test
    public void rssFeedListsItsItemsAndOpensOneAsAWebPage() {
        tapOnTab("content", "Places feed");
        ListView list = listShown();
        assertEquals(Arrays.asList("Bean There Cafe", "Daily Grind", "Tool Depot"), rows(list));

        // loaded again (the same feed), it shows its items once
        SRSSView feed = shown(SRSSView.class);
        // The count sits in an array so the anonymous observer can change it; it counts the
        // adapter's change notifications.
        int[] changes = {0};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        feed.setValue(feed.getValue());
        // Waits for the reload to notify the adapter, then checks the items were replaced, not
        // appended: still three rows, not six.
        waitFor(() -> changes[0] > 0);
        assertEquals(Arrays.asList("Bean There Cafe", "Daily Grind", "Tool Depot"), rows(list));
        // Row 2 is "Tool Depot"; tapping it opens its link in a web view.
        tapRow(list, 2);
        assertEquals("https://tooldepot.example/", shadowOf(shown(SWebView.class)).getLastLoadedUrl());
    }

    @Test
    public void rssFeedThatFailsShowsTheLoadingError() {
        tapOnTab("content", "Places feed");
        SRSSView feed = shown(SRSSView.class);
        // The value keeps the feed's controlId but names a feed path the server does not have, so
        // setValue reloads and fails.
        SValue missing = new SValue(feed.getControlId());
        missing.setTextValue(baseUrl + "/rss/missing.xml");
        feed.setValue(missing);
        waitFor(() -> visibleText(feed, "The feed could not be loaded"));
    }

    @Test
    public void qrCodesListAndACouponIsRedeemed() {
        tapOnTab("content", "QR codes");
        ListView list = listShown();
        assertEquals(Arrays.asList("Ten percent off", "Forklift tag"), rows(list));
        tapRow(list, 0);
        SScannerDetailView detail = shown(SScannerDetailView.class);
        // The detail screen loads the coupon's state before it shows the "not redeemed" text.
        waitFor(() -> visibleText(detail, "Coupon not redeemed yet"));
        assertTrue(texts(detail).contains("SAVE10"));

        detail.redeem();
        waitFor(() -> visibleText(detail, "Coupon redeemed"));
    }

    @Test
    public void pdfButtonDownloadsThePdfAndOpensIt() {
        // a PDF viewer for the file the download makes
        String url = baseUrl + "/files/manual.pdf";
        // The cached-file path is worked out the same way the download will work it out, so the
        // viewer intent registered below matches the one the app builds.
        File file = InternalStorageProvider.getInstance().getAppStorage().downloads().newCachedFile(url, "pdf");
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "org.example.pdf";
        viewer.activityInfo.name = "org.example.pdf.Viewer";
        // The shadow package manager resolves this exact intent to the fake viewer, so the app
        // finds a viewer for the PDF.
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(PdfViewerIntent.create(screen, file.getAbsolutePath(),
                "com.snappii_corp.equipment_inventory_app.fileprovider"), viewer);
        openTab("content");
        tapButton(screen.getWindow().getDecorView(), "Manual (PDF)");

        Intent[] opened = new Intent[1];
        // Holds the intent in an array so the lambda can assign it; waits until the download
        // finishes and the viewer is started.
        waitFor(() -> (opened[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals("application/pdf", opened[0].getType());
        // A non-empty file shows the download wrote to the same path computed above.
        assertTrue(file.length() > 0);
    }

    @Test
    public void offlinePreloadLoadsTheDataAndGoesOffline() {
        assertFalse(DataPreloadManager.getInstance().isOffline());
        openTab("content");
        tapButton(screen.getWindow().getDecorView(), "Work offline");
        try {
            waitFor(() -> DataPreloadManager.getInstance().isOffline());
        } finally {
            // Offline state lives in a singleton that outlasts the test, so it is switched back
            // whatever the outcome.
            if (DataPreloadManager.getInstance().isOffline()) {
                DataPreloadManager.getInstance().changeOfflineState();
            }
        }
    }

    @Test
    public void tabsBeyondTheBarAreUnderMore() throws Exception {
        // three more tabs than the sample definition has, more than the bar holds
        JsonObject[] extra = new JsonObject[3];
        for (int i = 0; i < extra.length; i++) {
            // Each extra tab is an empty CustomTab whose title and navigation bar title are "Extra
            // 1", "Extra 2" and "Extra 3".
            extra[i] = (JsonObject) JsonParser.parseString("{\"controlType\": \"CustomTab\", \"controlId\": \"extra" + (i + 1)
                    + "\", \"title\": \"Extra " + (i + 1) + "\", \"initNavigationBarTitle\": \"Extra " + (i + 1) + "\", \"controls\": []}");
        }
        restartWithTabs(extra);

        List<String> bar = texts(screen.findViewById(R.id.tab_bar));
        // The bar holds only MAX_TAB_BUTTONS buttons; its last button opens the list of the
        // remaining tabs.
        assertEquals(SMoreTabView.MAX_TAB_BUTTONS, bar.size());
        tapButton(screen.findViewById(R.id.tab_bar), bar.get(bar.size() - 1));
        ListView more = listShown();
        List<String> rows = rows(more);
        // The added tabs are the last three rows, in the order they were appended to the
        // definition.
        assertEquals(Arrays.asList("Extra 1", "Extra 2", "Extra 3"), rows.subList(rows.size() - 3, rows.size()));
        tapRow(more, rows.size() - 1);
        // Choosing the last row switches the form manager's current tab to "extra3".
        assertEquals("extra3", SnappiiApplication.getFormManager().getCurrentTab());
    }

    @Test
    public void communityTabListsQuestionsAndTakesQuestionsAndAnswers() throws Exception {
        restartWithTabs((JsonObject) JsonParser.parseString("{\"controlType\": \"CommunityTab\", \"controlId\": \"community\", \"title\": \"Community\"}"));
        List<String> bar = texts(screen.findViewById(R.id.tab_bar));
        tapButton(screen.findViewById(R.id.tab_bar), bar.get(bar.size() - 1));
        ListView more = listShown();
        // The community tab is appended after the definition's own tabs, so it is reached through
        // the More list and found by its title.
        tapRow(more, rows(more).indexOf("Community"));
        SCommunityView community = shown(SCommunityView.class);
        waitFor(() -> visibleText(community, "No questions yet"));

        // Asking posts the question; the list then shows it as its only row.
        community.ask("Which forklift is free?");
        ListView list = listShown();
        assertEquals(Arrays.asList("Which forklift is free?"), rows(list));
        tapRow(list, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> visibleText(dialog.getWindow().getDecorView(), "No answers yet"));
        find(dialog.getWindow().getDecorView(), EditText.class).setText("The blue one");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Sending the answer opens a new dialog, so the test waits for a dialog other than the
        // first that shows the answer text.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog
                && visibleText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Guest: The blue one"));
    }

    // helpers

    /** Starts the app anew on the sample definition with these tabs added. */
    private void restartWithTabs(JsonObject... extraTabs) throws Exception {
        // Reads the default definition from disk as JSON so the extra tabs can be appended to its
        // "tabs" array.
        JsonObject definition = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(StandInServer.DEFAULT_DEFINITION)), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonObject tab : extraTabs) {
            definition.getAsJsonArray("tabs").add(tab);
        }
        Path file = Files.createTempFile("definition", ".json");
        Files.write(file, definition.toString().getBytes(StandardCharsets.UTF_8));
        // Closes the running app and the old server, and clears the file provider cache, before
        // the new server is built.
        stopServer();
        server = new StandInServer(file);
        // Starts the new server on a fresh port and launches the app against it.
        start();
    }

    private void openTab(String tabId) {
        new TabChanger().changeTab(tabId, (AppCompatActivity) screen);
        // Runs the fragment work of the tab change so the tab's views exist before they are
        // searched.
        ShadowLooper.idleMainLooper();
    }

    private void tapOnTab(String tabId, String button) {
        openTab(tabId);
        tapButton(screen.getWindow().getDecorView(), button);
    }

    private void placeUserAt(double latitude, double longitude) {
        // Both location permissions are granted so the app may read the last known location set
        // below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.PASSIVE_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix is stamped with the current time, so it reads as fresh.
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, location);
    }

    private static void tapButton(View root, String text) {
        View button = findText(root, text);
        // Fails with the missing label instead of a NullPointerException.
        assertNotNull("no button " + text, button);
        button.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The view of this kind that the current form shows, once it is there. */
    private <T extends View> T shown(Class<T> type) {
        Object[] found = new Object[1];
        // The array carries the match out of the lambda; waits up to 15 s for a visible view of
        // this type.
        waitFor(() -> (found[0] = find(screen.getWindow().getDecorView(), type)) != null);
        return type.cast(found[0]);
    }

    /** The list of the current screen, once it has rows. */
    private ListView listShown() {
        ListView[] list = new ListView[1];
        waitFor(() -> {
            list[0] = find(screen.getWindow().getDecorView(), ListView.class);
            // A list counts as shown only once its adapter has more items than headers, so a list
            // with headers alone keeps the wait going.
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() > list[0].getHeaderViewsCount();
        });
        return list[0];
    }

    private static void tapRow(ListView list, int position) {
        // Positions passed in exclude headers; with one header, position 0 becomes adapter index
        // 1.
        int at = position + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(at, null, list), at, list.getItemIdAtPosition(at));
        ShadowLooper.idleMainLooper();
    }

    /** The first text of each row. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            // Each row view is built fresh from the adapter, and its first quoted text is kept.
            rows.add(texts(list.getAdapter().getView(i, null, list)).get(0));
        }
        return rows;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        for (String line : AppHost.describe(view)) {
            // Keeps only describe's text lines: the line TextView "Forklift" yields Forklift.
            // SView lines, which have no quotes, are dropped.
            if (line.endsWith("\"") && line.contains(" \"")) {
                texts.add(line.substring(line.indexOf(" \"") + 2, line.length() - 1));
            }
        }
        return texts;
    }

    private static boolean visibleText(View root, String text) {
        return texts(root).contains(text);
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares the CharSequence, so styled text matches on its characters alone.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T> T find(View view, Class<T> type) {
        // Visibility is checked only on the candidate itself, so children of hidden groups are
        // still searched.
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper (the answers of the stand-in arrive there) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        // Each round idles the main looper before checking, so a condition that is already true
        // returns after one pass.
        long deadline = System.currentTimeMillis() + 15_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            try {
                // The pause gives background loaders time to post their results.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
