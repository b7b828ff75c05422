/*
 * Shows data-source records that carry a location as pins on a Google map inside a FrameLayout,
 * with a toolbar for simple and advanced search, buttons for add, edit, delete, refresh, share and
 * list, and a full-screen toggle for frame controls. Once the map container reports the map
 * through mapCreated, the view builds a SelectDataQuery and a DataSourceAdapter with itself as
 * listener, and onDataLoaded turns the adapter's items into markers through createMarker, fitting
 * the camera around them. The field data maps each pin's marker id to its record and is the shared
 * lookup for selection, details, edit and delete; clearMap empties it together with the map.
 * Selecting a pin through onMarkerClick enables edit and delete and stores the marker in those
 * buttons' tags, which onClick reads back. A refresh or a saved camera position that arrives
 * before the map exists is deferred, through refreshAfterCreated and the afterMarkersCreation
 * queue, until the map is created or markers are next drawn.
 */
package com.solrafen.snappii.ui.view.advanced.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.snappii_corp.equipment_inventory_app.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.BusMessages;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.WhereItem;
import com.solrafen.snappii.config.controls.AdvancedMapControl;
import com.solrafen.snappii.config.controls.ControlType;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.config.themes.AppTheme;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.DataSourceRemoveResult;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.iap.InterstitialAdSettings;
import com.solrafen.snappii.imageloader.GlideApp;
import com.solrafen.snappii.interfaces.GoogleMapListener;
import com.solrafen.snappii.interfaces.HasSerializableState;
import com.solrafen.snappii.interfaces.Refreshable;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.navigation.NavigationAction;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.ui.activities.DataSourceAdapter;
import com.solrafen.snappii.ui.listeners.AdvancedSearchClickListener;
import com.solrafen.snappii.ui.listeners.MapViewChangeListener;
import com.solrafen.snappii.ui.listeners.sbuttonlisteners.Executor;
import com.solrafen.snappii.ui.listeners.sbuttonlisteners.SButtonActionFactory;
import com.solrafen.snappii.ui.view.LockableScrollView;
import com.solrafen.snappii.ui.view.SEditTextView;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.ui.view.SViewFactory;
import com.solrafen.snappii.ui.view.styled.SystemButton;
import com.solrafen.snappii.utils.DistanceUtils;
import com.solrafen.snappii.utils.FileUtils;
import com.solrafen.snappii.utils.InputHistoryManager;
import com.solrafen.snappii.utils.LocationUtils;
import com.solrafen.snappii.utils.StylingUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SImageValue;
import com.solrafen.snappii.values.SLocationValue;
import com.solrafen.snappii.values.SValue;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

import timber.log.Timber;

import static com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap;
import static com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource;
import static com.solrafen.snappii.utils.Utils.getLocalString;

/**
 * Acts as its own click listener for most toolbar buttons, as the map container's listener
 * (mapCreated, onMarkerClick, onClickAnnotationView), as the data-source adapter's listener, and
 * as the listener for views inside pin annotations (onViewClick).
 */
public class AdvancedMapView extends FrameLayout
        implements View.OnClickListener, GoogleMapListener, HasSerializableState, Refreshable, DataSourceAdapter.Listener,
        SView, AnnotationView.Listener, SMapViewContainer.OnMapContainerListener {

    /**
     * The accuracy circle uses the same blue for stroke and fill; the stroke is opaque (alpha 255)
     * and the fill uses alpha 100 of 255, about 39 percent, so the map stays visible beneath it.
     */
    private int accuracyStrokeColor = Color.argb(255, 130, 182, 228);
    private int accuracyFillColor = Color.argb(100, 130, 182, 228);
    /**
     * Off by default and changed only through setDrawCurrentAccuracyCircle; it is read when
     * markers are built and on each location update, so a change shows on the next marker build.
     */
    private boolean drawCurrentAccuracyCircle = false;
    /**
     * References to the position marker and accuracy circle last added by
     * createCurrentPositionMarker, kept so setCurrentLoc can move, resize or hide them without
     * redrawing the whole map.
     */
    private Circle currentAccuracyCircle;
    private Marker currentPositionMarker;
    private DatasourceItem parentDatasourceItem;
    /**
     * Tasks to run once the next batch of markers is on the map; loadState queues its camera move
     * here when the map is not ready yet, and doAfterMarkersCreation posts and drops each entry so
     * it runs only once.
     */
    private List<Runnable> afterMarkersCreation = new ArrayList<>();
    /**
     * One-shot switch: when true, the next createMarker call leaves the camera where it is instead
     * of fitting it to the pins, then resets this to false.
     */
    protected boolean updateLoc = false;
    /**
     * Read by renderView for frame controls: false hides the toolbar and bottom button wrappers,
     * true shows them.
     */
    private boolean isInFullScreen = false;
    /**
     * Set when refresh runs before the map exists; mapCreated checks it after building the adapter
     * and runs refresh again.
     */
    private boolean refreshAfterCreated = false;
    private NewSnappiiRequestor requestor;
    /**
     * Subscription to the location check started in onAttachedToWindow and disposed in
     * onDetachedFromWindow.
     */
    private Disposable disposable;
    private SMapViewContainer mapView;
    /**
     * Marker id of the selected pin, or null when none is selected; saved as State.openedMarker.
     */
    private String currentOpenedMarkerHash;
    /**
     * Built in mapCreated and cleared on detach, so it is null before the map exists and after
     * detachment; refresh checks for null, simpleSearch does not.
     */
    private DataSourceAdapter dataSourceAdapter;

    private Context context;
    protected AdvancedMapControl advancedMapControl;
    private Config config;

    // buttons
    private SystemButton advanceSearchButton;
    private SystemButton addButton;
    private SystemButton editButton;
    private SystemButton deleteButton;
    private SystemButton refreshButton;
    private SystemButton shareButton;
    private SystemButton listButton;
    private SystemButton viewButton;

    private ImageButton fullscreenButton;
    private ImageButton bottomMenuButton;

    private View bottomMenu;
    /**
     * Last known device location: taken from the application object at construction and replaced
     * by each UpdateLocation event through setCurrentLoc.
     */
    private Location currentLoc;
    private View overlay;

    /**
     * Map type held here and applied to the map only in mapCreated; setGoogleMapType and
     * restoreScreenState just store it.
     */
    private int mapType;

    /**
     * Marker id to record for every record pin currently drawn; createMarker fills it,
     * removeMarker drops one entry and clearMap empties it. Current-position and search-area
     * markers never enter it, so looking them up gives null.
     */
    protected Map<String, DatasourceItem> data;

    private LinearLayout simpleSearchToolbar;
    private SEditTextView toolbarSearchField;
    private SystemButton toolbarSimpleSearchButton;

    /**
     * The context must be an Activity, as it is cast for the layout inflater. Steps run in a
     * needed order: the layout is inflated before any findViewById, the requestor is set before
     * createAnnotationView reads it, and renderView and addListeners run only after all buttons
     * and the search toolbar exist.
     */
    public AdvancedMapView(Context context, AdvancedMapControl advancedMapControl) {
        super(context);
        this.context = context;
        this.advancedMapControl = advancedMapControl;
        this.data = new HashMap<>();
        config = SnappiiApplication.getConfig();
        mapType = GoogleMap.MAP_TYPE_NORMAL;

        ((Activity) context).getLayoutInflater().inflate(R.layout.advanced_map, this, true);

        advanceSearchButton = findViewById(R.id.btn_advanced_search);
        addButton = findViewById(R.id.btn_add);
        editButton = findViewById(R.id.btn_edit);
        deleteButton = findViewById(R.id.delete);
        refreshButton = findViewById(R.id.refresh);
        shareButton = findViewById(R.id.share_button);
        listButton = findViewById(R.id.list_button);
        viewButton = findViewById(R.id.view_button);

        fullscreenButton = findViewById(R.id.expand_to_full_screen_button);
        bottomMenuButton = findViewById(R.id.bottom_menu_button);
        bottomMenu = findViewById(R.id.bottom_menu);

        currentLoc = SnappiiApplication.getInstance().getLocation();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without attaching; it is added at the end of the constructor so it is the last
        // child and draws above the map and buttons. It stays hidden until onDataLoadingStarted.
        overlay = inflater.inflate(R.layout.progress_overlay, this, false);
        overlay.setFocusableInTouchMode(true);
        setVisibilityOverlay(GONE);

        simpleSearchToolbar = findViewById(R.id.simpleSearchToolbar);
        simpleSearchToolbar.setVisibility(GONE);

        // The search field is built in code and placed before the search button; with weight 1
        // against the button's weight 0, the field takes all width the button leaves after
        // wrapping its text.
        toolbarSearchField = new SEditTextView(getContext(), "defaultInputTheme");
        toolbarSearchField.setHistoryEnabled(true);
        // Loads earlier entries kept under this control's id; simpleSearch adds each submitted
        // text under the same key.
        InputHistoryManager.setInputHistory(advancedMapControl.getControlId(), toolbarSearchField);
        toolbarSearchField.setTypeface(StylingUtils.getAppTypeFace());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                                                               FrameLayout.LayoutParams.MATCH_PARENT,
                                                                               1);
        toolbarSearchField.setLayoutParams(layoutParams);
        toolbarSearchField.setInputType(InputType.TYPE_CLASS_TEXT);
        toolbarSearchField.setSingleLine();
        // The keyboard's action key becomes Search, which is the only action the editor listener
        // in addListeners handles.
        toolbarSearchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        toolbarSearchField.setVisibility(VISIBLE);
        simpleSearchToolbar.addView(toolbarSearchField);

        toolbarSimpleSearchButton = new SystemButton(getContext());
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                                                               FrameLayout.LayoutParams.WRAP_CONTENT,
                                                                               0);
        toolbarSimpleSearchButton.setLayoutParams(buttonParams);
        toolbarSimpleSearchButton.setText(getLocalString("searchButton"));
        toolbarSearchField.setVisibility(VISIBLE);
        simpleSearchToolbar.addView(toolbarSimpleSearchButton);

        // Must be assigned before createAnnotationView on the next line, which passes it into the
        // SViewFactory.
        requestor = NewSnappiiRequestor.getSharedInstance();

        AnnotationViewFactory annotationViewFactory = createAnnotationView();
        mapView = new SMapViewContainer(context, annotationViewFactory);
        // Gives the container the 39 dp pin height, the same size that createMarker loads custom
        // pin icons at.
        mapView.setMarkerHeight(getMarkerHeightWithoutGap(""));
        // Added at index 0 so the map lies beneath every other child of the map wrapper.
        mapView.setAdvancedMapView(this);
        ((FrameLayout) findViewById(R.id.map_wrapper_layout)).addView(mapView, 0,
                                                                        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                                                                                     FrameLayout.LayoutParams.MATCH_PARENT));

        // renderView sets visibility and text of the buttons found above; addListeners then
        // attaches handlers, including the simple-search listeners only when that toolbar is
        // shown.
        renderView();
        addListeners();

        addView(overlay, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Registered last, after every field that mapCreated and the marker callbacks read has
        // been assigned.
        mapView.setMapContainerListener(this);
    }

    /**
     * Builds the factory that creates the views shown in pin annotations, giving it a view factory
     * using the shared requestor and this view as its collaborator.
     */
    private AnnotationViewFactory createAnnotationView() {
        SViewFactory sViewFactory = new SViewFactory(context, requestor);
        return new AnnotationViewFactory(getContext(), advancedMapControl, config, sViewFactory, this);
    }

    /**
     * Sets the parent record right after construction, before the view is attached; mapCreated
     * puts it into the query, and addPin and openListView use it for new items and the list form.
     */
    public static SView createView(Context context, AdvancedMapControl control, DatasourceItem parentDatasourceItem) {
        AdvancedMapView view = new AdvancedMapView(context, control);
        view.setParentDatasourceItem(parentDatasourceItem);
        return view;
    }

    /**
     * Registers for EventBus so onEvent receives location updates, and starts the location check.
     * The context must be an RxPermissionDispatcherActivity, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
        RxPermissionDispatcherActivity activity = (RxPermissionDispatcherActivity) getContext();
        // subscribe() is called without consumers; the returned Disposable is kept only so
        // onDetachedFromWindow can stop the check.
        disposable = SnappiiApplication.getInstance()
                         .getAppModule()
                         .getLocationProvider()
                         .getStrategy()
                         .checkLocation(activity)
                         .subscribe();
    }

    @Override
    protected void onDetachedFromWindow() {
        disposable.dispose();
        // The adapter is cleared and dropped on detach, so refresh sends no query until a new
        // adapter is set.
        if (dataSourceAdapter != null) {
            dataSourceAdapter.clear();
            dataSourceAdapter = null;
        }
        super.onDetachedFromWindow();
        // Pairs with the register call in onAttachedToWindow.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    /**
     * Draws the current position, one pin per record with a location, and any advanced-search
     * areas, then fits the camera around all of them. With no map it only shows a message.
     * Existing pins are not removed here; refresh and simpleSearch clear the map before querying.
     * Example: no current location, two records of which one has a location, no search area:
     * hasPoint goes from false to true, and the camera fits to that one point with 15 px padding.
     */
    public void createMarker(List<DatasourceItem> dataList) {
        GoogleMap map = getGoogleMap();
        if (map == null) {
            showUnavailableMapMessage();
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        // draw current location marker on the map
        createCurrentPositionMarker(map, builder);
        // whether the builder holds a point: the position, a record's pin or a search area
        boolean hasPoint = currentLoc != null;
        // Hook for subclasses, empty in this class, run after the position marker and before the
        // record pins.
        doBeforeMarkerCreation();
        for (DatasourceItem item : dataList) {
            // The compound |= does not short-circuit, so createMarker runs for every record even
            // after hasPoint is already true.
            hasPoint |= createMarker(item, builder, map) != null;
        }

        // Search areas come from the advanced-search filters of the control, not from the loaded
        // records.
        List<WhereItem> searchAreaWhereItems = advancedMapControl.getAdvancedSearchWhereItems();
        if (searchAreaWhereItems != null) {
            hasPoint |= createSearchAreaOnMap(map, builder, searchAreaWhereItems);
        }

        // Posted tasks run after this method returns, so a camera restore queued by loadState runs
        // after the animateCamera below and, through stopAnimation, decides the final position.
        doAfterMarkersCreation();

        if (!updateLoc) {
            // builder.build() throws IllegalStateException when no point was included (no
            // current location, no item with a location and no search area): the camera stays.
            if (hasPoint && getVisibility() != GONE) {
                LatLngBounds cameraBounds = builder.build();
                // The overload with explicit width and height uses the container's current size;
                // 15 is the padding in pixels around the fitted bounds.
                CameraUpdate update = CameraUpdateFactory.newLatLngBounds(cameraBounds, mapView.getWidth(), mapView.getHeight(), 15);
                map.animateCamera(update);
            }
        } else {
            // Skipping the fit consumes the flag, so only one marker build keeps the camera still.
            updateLoc = false;
        }
    }

    /**
     * Adds one record's pin and returns it, or null when the record's location field is missing or
     * empty. The value under the location field id must be an SLocationValue, as it is cast. A
     * null builder means the pin is drawn but not counted in the camera bounds.
     */
    protected Marker createMarker(DatasourceItem item, LatLngBounds.Builder builder, GoogleMap map) {
        final Marker currentMarker;
        SLocationValue locationValue = (SLocationValue) item.getValues().get(advancedMapControl.getLocationFieldId());
        if (locationValue == null || locationValue.isEmpty()) {
            currentMarker = null;
        } else {
            // Every pin starts with the bundled marker image; a custom icon, if any, replaces it
            // later when loading finishes.
            currentMarker = map.addMarker(new MarkerOptions().position(new LatLng(locationValue.getLatitude(),
                                                                                  locationValue.getLongitude()))
                                            .icon(fromResource(R.drawable.map_marker)));
            // Keyed by marker id because marker clicks and selection report the Marker, whose id
            // leads back to the record.
            data.put(currentMarker.getId(), item);
            if (builder != null) {
                builder.include(currentMarker.getPosition());
            }
            // A fixed pin icon from the control takes priority; only when none is set is the
            // per-record image field read, and only if its value is an SImageValue.
            String pinIconPath = null;
            if (advancedMapControl.getPinIcon() != null) {
                pinIconPath = advancedMapControl.getPinIcon();
            } else if (advancedMapControl.getPinIconField() != null) {
                SValue value = item.getValues().get(advancedMapControl.getPinIconField());
                if (value instanceof SImageValue) {
                    SImageValue imageValue = (SImageValue) value;
                    pinIconPath = imageValue.getPath();
                }
            }

            // A blank or missing path keeps the default image; otherwise Glide loads the bitmap at
            // 39 dp square, scaled to fit, and PinTarget swaps it into the marker.
            if (StringUtils.isNotBlank(pinIconPath)) {
                int pinIconSize = Utils.getPixelsFromDp(getContext(), 39);
                GlideApp.with(getContext())
                        .asBitmap()
                                .load(pinIconPath)
                                .fitCenter()
                                .into(new PinTarget(pinIconSize, currentMarker));
            }
        }
        return currentMarker;
    }

    /**
     * Draws each advanced-search radius filter as a circle with a star at its centre and includes
     * the centre in the camera bounds; true when a centre was included.
     */
    private boolean createSearchAreaOnMap(GoogleMap map, LatLngBounds.Builder builder, List<WhereItem> searchAreaWhereItems) {
        // Entries whose location variable is empty are skipped and add nothing to the bounds.
        boolean included = false;
        for (WhereItem item : searchAreaWhereItems) {
            if (!StringUtils.isEmpty(item.getQueryVarValue("location"))) {
                SLocationValue locationValue = LocationUtils.parseLocation(item.getQueryVarValue("location"), null);
                double locationLatitude = locationValue.getLatitude();
                double locationLongitude = locationValue.getLongitude();
                // A distance that is not a number makes Double.valueOf throw
                // NumberFormatException, which leaves this method and createMarker.
                double radius = Double.valueOf(item.getQueryVarValue("distance"));

                // Only the exact unit Miles is converted first; any other unit is taken as
                // kilometres. Both then go to metres, the unit CircleOptions.radius uses.
                if (item.getQueryVarValue("distanceUnit").equals("Miles")) {
                    radius = DistanceUtils.mi2km(radius);
                }

                //Convert unit to meters
                radius = DistanceUtils.km2m(radius);
                LatLng point = new LatLng(locationLatitude, locationLongitude);
                final CircleOptions circleOptions = new CircleOptions();
                // Only the outline colour is set, taken from the app theme's background colour, so
                // the circle has no fill.
                circleOptions.center(point).radius(radius).strokeColor(SnappiiApplication.getAppTheme().getBackgroundColor());
                map.addCircle(circleOptions);
                // Anchor 0.5, 0.5 centres the star on the search point, unlike record pins, which
                // use the default anchor. The star is not entered in data, so tapping it selects
                // nothing editable.
                map.addMarker(new MarkerOptions().position(point).anchor(0.5f, 0.5f)
                                  .icon(BitmapDescriptorFactory.fromResource(android.R.drawable.star_big_on)));

                builder.include(point);
                included = true;
            }
        }
        return included;
    }

    /**
     * Runs only when a current location is known; the marker and circle it adds are kept in fields
     * so later updates move them.
     */
    private void createCurrentPositionMarker(GoogleMap map, LatLngBounds.Builder builder) {
        // draw current location marker on the map
        if (currentLoc != null) {
            double latitude = currentLoc.getLatitude();
            double longitude = currentLoc.getLongitude();
            LatLng currentPositionPoint = new LatLng(latitude, longitude);

            currentPositionMarker = map.addMarker(new MarkerOptions().position(currentPositionPoint)
                                                      .icon(BitmapDescriptorFactory.fromResource(R.drawable.blue_dot)));

            if (drawCurrentAccuracyCircle) {
                // Location.getAccuracy is in metres, so an accuracy of 25 gives a circle of 25 m
                // radius around the position.
                float accuracy = currentLoc.getAccuracy();
                CircleOptions options = new CircleOptions().center(currentPositionPoint)
                                                           .radius(accuracy)
                                                           .strokeColor(accuracyStrokeColor)
                                                           .fillColor(accuracyFillColor)
                                                           .strokeWidth(2);
                currentAccuracyCircle = map.addCircle(options);
            }

            builder.include(currentPositionPoint);
        }
    }

    /**
     * A null form, such as a detail-view control id that finds no control, does nothing. Otherwise
     * the form opens for the given record with this control as parent.
     */
    protected void showDetails(UniversalForm form, DatasourceItem datasourceItem) {
        if (form != null) {
            // enter form
            SnappiiApplication app = SnappiiApplication.getInstance();
            // Counts detail-view openings toward interstitial ads only when ad settings exist and
            // request ads on detail views.
            InterstitialAdSettings settings = SnappiiApplication.getConfig().getInterstitialAdSettings();
            if (null != settings && settings.isShowAdsOnDetailViews()) {
                app.setAdBoundsCount(app.getAdBoundsCount() + 1);
            }

            SFormValue formValue = new SFormValue(form.getControlId());
            formValue.setDatasourceItem(datasourceItem);

            Bundle params = new Bundle();
            params.putString("parentControlId", getControlId());
            SnappiiApplication.getFormManager().pushForm(formValue, NavigationAction.ADVANCED_CONTROL_ENTER_DETAIL_VIEW, params);
        }
    }

    /**
     * Removing through the iterator while looping avoids ConcurrentModificationException and
     * guarantees each queued task is posted exactly once.
     */
    protected void doAfterMarkersCreation() {
        Iterator<Runnable> iterator = afterMarkersCreation.iterator();
        while (iterator.hasNext()) {
            post(iterator.next());
            iterator.remove();
        }
    }

    /**
     * Sets visibility, colours and texts of the toolbar from the control's settings and the user's
     * permissions. It only turns the add, edit and delete buttons and their menu visible, never
     * hides them, so their hidden state comes from the layout. Each call disables edit and delete
     * again until the next setCurrentMarker.
     */
    protected void renderView() {
        boolean isSearchView = advancedMapControl.isSearchable();

        // The advanced-search button shows only when the control is searchable and also asks for
        // that button.
        advanceSearchButton.setVisibility(isSearchView && advancedMapControl.isShowAdvancedSearchButton() ? VISIBLE : GONE); // advanced search button

        simpleSearchToolbar.setVisibility(advancedMapControl.isShowSimpleSearch() ? VISIBLE : GONE); // simple search toolbar
        AppTheme activeTheme = SnappiiApplication.getAppTheme();
        View searchBottombar = findViewById(R.id.search_send_bar);
        searchBottombar.setBackgroundColor(activeTheme.getBackgroundColor());
        searchBottombar.setVisibility(VISIBLE);
        View advSearchMenu = findViewById(R.id.advanc_search_and_edit);
        advSearchMenu.setBackgroundColor(activeTheme.getBackgroundColor());

        if (advancedMapControl.isUserHasAddPermission()) {
            advSearchMenu.setVisibility(VISIBLE);
            addButton.setVisibility(VISIBLE);
        }

        // Edit and delete appear when the user has the permission or when owners may change their
        // own records; whether a given record may be changed is decided per pin in
        // setCurrentMarker.
        if (advancedMapControl.isUserHasUpdatePermission() || advancedMapControl.isAllowChangeToOwner()) {
            advSearchMenu.setVisibility(VISIBLE);
            editButton.setVisibility(VISIBLE);
            editButton.setEnabled(false);
        }

        if (advancedMapControl.isUserHasDeletePermission() || advancedMapControl.isAllowChangeToOwner()) {
            advSearchMenu.setVisibility(VISIBLE);
            deleteButton.setVisibility(VISIBLE);
            deleteButton.setEnabled(false);
        }

        if (advancedMapControl.isShowRefreshButton()) {
            refreshButton.setVisibility(VISIBLE);
            advSearchMenu.setVisibility(VISIBLE);
        } else {
            refreshButton.setVisibility(GONE);
        }

        if (advancedMapControl.isShowShareButton()) {
            shareButton.setVisibility(VISIBLE);
        }

        bottomMenu.setBackgroundColor(activeTheme.getBackgroundColor());
        bottomMenuButton.setVisibility(VISIBLE);
        addButton.setText(getLocalString("addButton", "Add"));
        editButton.setText(getLocalString("editButton"));
        deleteButton.setText(getLocalString("deleteButton"));
        advanceSearchButton.setText(getLocalString("advSearchButton", "Advanced Search"));

        viewButton.setText(getLocalString("mapButton", "Map view"));
        listButton.setText(getLocalString("List", "List"));
        shareButton.setText(getLocalString("shareButton", "Share"));

        // Only frame controls get the full-screen button; embedded they hide the toolbar and
        // bottom button wrappers, full screen they show them.
        if (ControlType.FRAME.equals(advancedMapControl.getControlType())) {
            fullscreenButton.setVisibility(VISIBLE);
            fullscreenButton.setOnClickListener(this);
            if (!isInFullScreen) {
                findViewById(R.id.toolbar_wrapper).setVisibility(GONE);
                findViewById(R.id.bottom_buttons_wrapper).setVisibility(GONE);
            } else {
                findViewById(R.id.toolbar_wrapper).setVisibility(VISIBLE);
                findViewById(R.id.bottom_buttons_wrapper).setVisibility(VISIBLE);
            }
        } else {
            fullscreenButton.setVisibility(GONE);
        }
    }

    /**
     * Most buttons route to this view's onClick switch; the advanced-search and map-type buttons
     * use their own listeners. Simple-search handlers are attached only when the simple-search
     * toolbar is shown.
     */
    private void addListeners() {
        refreshButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        bottomMenuButton.setOnClickListener(this);
        listButton.setOnClickListener(this);

        advanceSearchButton.setOnClickListener(new AdvancedSearchClickListener(advancedMapControl, this));
        // MapViewChangeListener receives the map type as it is at this moment, as an int copy.
        viewButton.setOnClickListener(new MapViewChangeListener(mapType, this));

        if (advancedMapControl.isShowSimpleSearch()) {
            toolbarSearchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the Search action runs a query; returning false for other actions
                    // leaves them to the default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        simpleSearch(v.getText().toString());
                        toolbarSearchField.clearFocus();
                        return true;
                    }
                    return false;
                }
            });

            toolbarSearchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Clearing the field, such as deleting its last character, runs an empty
                    // search at once; other edits run nothing until Search is pressed.
                    if (StringUtils.isEmpty(s)) {
                        simpleSearch("");
                        toolbarSearchField.clearFocus();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            toolbarSimpleSearchButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    simpleSearch(toolbarSearchField.getText().toString());
                    toolbarSearchField.clearFocus();
                }
            });
        }
    }

    /**
     * Removes the item from its data source and then from the map. When the data-source removal
     * fails, the marker stays and the user is told.
     */
    protected void removeMarker(Marker marker) {
        // Hides the popup and clears the selection before deleting, so edit and delete are
        // disabled even when the removal then fails.
        mapView.hideAnnotationView();
        setCurrentMarker(null);
        String hash = marker.getId();
        final DatasourceItem datasourceItem = data.get(hash);
        boolean removed = false;
        // Success is read from the remove result; any exception is logged and counts as failure.
        try {
            // Throws NullPointerException inside the try if the marker has no entry in data; that
            // is caught and logged, and the marker stays.
            DataSourceRemoveResult result = DataSourceManager.getInstance().remove(datasourceItem.getDataSourceId(), datasourceItem.getPrimaryKey());
            Timber.d(result.toString());
            removed = result.isSuccess();
        } catch (Exception e) {
            Timber.e(e);
        }
        // On failure data and the marker are left as they were.
        if (!removed) {
            Toast.makeText(getContext(), "Delete item failed", Toast.LENGTH_LONG).show();
            return;
        }
        // The id leaves data before the marker goes, so later lookups by that id return null.
        data.remove(hash);
        marker.remove();
    }

    /**
     * Returns null for markers not in data, such as the current-position or search-area markers.
     * Each call makes a new form value with a fresh guid as its id.
     */
    public SFormValue getAnnotationFormValue(String markerId) {
        DatasourceItem item = data.get(markerId);
        if (item == null) {
            return null;
        }
        SFormValue formValue = new SFormValue(Utils.guid());
        formValue.setDatasourceItem(item);
        return formValue;
    }

    /**
     * Opens the update form for the record; editPin passes data.get(marker id), which is null when
     * the marker has no record.
     */
    protected void onItemEdit(DatasourceItem item) {
        SFormValue formValue = new SFormValue(advancedMapControl.getUpdateFormControlId());
        // Edit mode opens the update form for an existing item; addPin uses add mode for a new item.
        formValue.setMode(SFormValue.MODE_EDIT);
        formValue.setDatasourceItem(item);

        Bundle params = new Bundle();
        params.putString("parentControlId", advancedMapControl.getControlId());
        SnappiiApplication.getFormManager().pushForm(formValue, NavigationAction.ADVANCED_CONTROL_ADD_OR_EDIT, params);
    }

    /**
     * The map view holds no form value of its own: getValue always returns null and setValue
     * ignores its argument.
     */
    @Override
    public SValue getValue() {
        return null;
    }

    @Override
    public void setValue(SValue value) {
    }


    /**
     * With true, saves the current state on the full-screen button, scrolls the grandparent
     * LockableScrollView to the top and locks it, raises this view above its siblings and redraws
     * the toolbar for full screen. With false, restores the state saved there.
     */
    private void makeFullScreen(boolean forceFullScreen) {
        if (forceFullScreen) {
            ScreenState screenState = saveScreenState();
            // Stored under the same tag key that saveScreenState reads into prevScreenState, so
            // each saved state links to the one before it and restoring steps back one level.
            fullscreenButton.setTag(-123, screenState);

            ((Activity) context).getFragmentManager().findFragmentByTag("mainFragment");

            getParent().requestLayout();
            if (getParent() != null && getParent().getParent() != null) {
                ViewParent scrollParent = getParent().getParent();

                if (scrollParent instanceof LockableScrollView) {
                    LockableScrollView scrollView = (LockableScrollView) scrollParent;
                    scrollView.scrollTo(0, 0);
                    scrollView.setScrollingEnabled(false);
                    scrollParent.requestLayout();
                }
            }
            // bringToFront raises this view only among the children of its direct parent.
            bringToFront();

            fullscreenButton.setImageResource(R.drawable.ic_action_return_from_full_screen);
            isInFullScreen = true;
            renderView();
        } else {
            ScreenState screenState = (ScreenState) fullscreenButton.getTag(-123);
            restoreScreenState(screenState);

        }
    }

    /**
     * Records map type, full-screen flag, the previous saved state and, when the grandparent is a
     * LockableScrollView, its scroll offset and whether it could scroll. top, left, width and
     * height are left at 0 by this method.
     */
    private ScreenState saveScreenState() {
        ScreenState screenState = new ScreenState();
        screenState.mapType = mapType;

        if (getParent() != null && getParent().getParent() != null) {
            ViewParent scrollParent = getParent().getParent();
            if (scrollParent instanceof LockableScrollView) {
                LockableScrollView scrollView = (LockableScrollView) scrollParent;
                screenState.parentScrollY = scrollView.getScrollY();
                screenState.isParentScrollable = scrollView.isScrollable();
            }
        }
        screenState.prevScreenState = (ScreenState) fullscreenButton.getTag(-123);
        screenState.isFullscreen = isInFullScreen;
        return screenState;
    }

    /**
     * Puts back the full-screen flag, the scroll position and lock of a grandparent
     * LockableScrollView, the map type, the previous saved state and the button's icon. The plain
     * tag is set to the opposite of the restored flag: after returning from full screen it becomes
     * true, so the next click in openFullscreen enters full screen again.
     */
    private void restoreScreenState(ScreenState screenState) {
        isInFullScreen = screenState.isFullscreen;
        // scrolling
        if (getParent() != null && getParent().getParent() != null) {
            ViewParent scrollParent = getParent().getParent();
            if (scrollParent instanceof LockableScrollView) {
                LockableScrollView scrollView = (LockableScrollView) scrollParent;
                scrollView.setScrollingEnabled(screenState.isParentScrollable);
                scrollView.scrollTo(0, screenState.parentScrollY);

            }
        }
        getParent().requestLayout();
        // Only stores the type; the live map is not switched here, as setGoogleMapType only
        // assigns the field.
        setGoogleMapType(screenState.mapType);
        fullscreenButton.setTag(-123, screenState.prevScreenState);
        fullscreenButton.setTag(!isInFullScreen);

        if (isInFullScreen) {
            fullscreenButton.setImageResource(R.drawable.ic_action_return_from_full_screen);
            bringToFront();
        } else {
            fullscreenButton.setImageResource(R.drawable.ic_action_full_screen);
        }

        renderView();
    }

    /**
     * A null marker clears the selection. Both buttons carry the marker as their tag, which
     * onClick hands to deletePin and editPin; each button is enabled only for a pin whose record
     * this user may change.
     */
    protected void setCurrentMarker(Marker marker) {
        DatasourceItem markerDataSourceItem = null;
        currentOpenedMarkerHash = marker != null ? marker.getId() : null;
        if (currentOpenedMarkerHash != null) {
            markerDataSourceItem = data.get(currentOpenedMarkerHash);
        }
        editButton.setEnabled(isAllowItemEdit(markerDataSourceItem));
        deleteButton.setEnabled(isAllowItemDelete(markerDataSourceItem));
        editButton.setTag(marker);
        deleteButton.setTag(marker);
    }

    /**
     * True only for a pin with a record, when the user may update any record or owns this one and
     * owners may change their records. Example: no update permission, owner changes allowed, owner
     * id equal to the user's id gives true.
     */
    private boolean isAllowItemEdit(DatasourceItem markerDataSourceItem) {
        return markerDataSourceItem != null && (advancedMapControl.isUserHasUpdatePermission() || hasAllowChangeToOwner(markerDataSourceItem.getSnappiiUserId()));
    }

    private boolean isAllowItemDelete(DatasourceItem markerDataSourceItem) {
        return markerDataSourceItem != null && (advancedMapControl.isUserHasDeletePermission() || hasAllowChangeToOwner(markerDataSourceItem.getSnappiiUserId()));
    }

    /**
     * The current user's id is compared as a string with the record's owner id; a null owner id
     * never matches.
     */
    private boolean hasAllowChangeToOwner(String currentMarkerOwnerUserId) {
        String currentUserId = SnappiiApplication.getInstance().getUserInfo().getId().toString();
        return advancedMapControl.isAllowChangeToOwner() && currentUserId.equals(currentMarkerOwnerUserId);
    }

    @Override
    public GoogleMap getGoogleMap() {
        return mapView.getGoogleMap();
    }

    /**
     * Stores the type only; mapCreated applies it when the map is created.
     */
    @Override
    public void setGoogleMapType(int type) {
        mapType = type;
    }

    /**
     * Moves or hides the existing position marker and accuracy circle; it creates neither, so they
     * first appear on the next createMarker after a location is known. A null location hides both.
     */
    public void setCurrentLoc(Location currentLoc) {
        this.currentLoc = currentLoc;
        if (currentLoc != null) {
            LatLng currentPositionPoint = new LatLng(currentLoc.getLatitude(), currentLoc.getLongitude());

            if (currentPositionMarker != null) {
                currentPositionMarker.setPosition(currentPositionPoint);
                currentPositionMarker.setVisible(true);
            }
            // The circle is moved and resized only while drawing it is switched on, to the new
            // accuracy in metres.
            if (drawCurrentAccuracyCircle) {
                if (currentAccuracyCircle != null) {
                    currentAccuracyCircle.setCenter(currentPositionPoint);
                    currentAccuracyCircle.setRadius(currentLoc.getAccuracy());
                    currentAccuracyCircle.setVisible(true);
                }
            }
        } else {
            if (currentPositionMarker != null) {
                currentPositionMarker.setVisible(false);
            }
            if (currentAccuracyCircle != null) {
                currentAccuracyCircle.setVisible(false);
            }
        }
    }

    @Override
    public void setSViewListener(SViewListener mListener) {
    }

    @Override
    public String getControlId() {
        return advancedMapControl.getControlId();
    }

    @Override
    public void setControlId(String controlId) {
    }

    @Override
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

    public DataSourceAdapter getDataSourceAdapter() {
        return dataSourceAdapter;
    }

    public void setDataSourceAdapter(DataSourceAdapter dataSourceAdapter) {
        this.dataSourceAdapter = dataSourceAdapter;
    }

    /**
     * The progress overlay covers the map from the start of a load until onDataLoaded or
     * onDataLoadingError hides it.
     */
    @Override
    public void onDataLoadingStarted(DataSourceAdapter adapter) {
        setVisibilityOverlay(VISIBLE);
    }

    /**
     * Records are taken from the adapter through getLocations, not from the list argument. An
     * empty result shows the control's empty-data message only while this view is not GONE, and
     * createMarker still runs, so the current position is drawn and framed.
     */
    @Override
    public void onDataLoaded(DataSourceAdapter adapter, List<DatasourceItem> data) {
        setVisibilityOverlay(GONE);

        int dataCount = adapter.getCurrentCount();
        List<DatasourceItem> locations = getLocations(adapter);

        if (dataCount == 0 && getVisibility() != GONE) {
            Toast.makeText(SnappiiApplication.getContext(), advancedMapControl.getEmptyDataMessage(), Toast.LENGTH_LONG)
                    .show();
        }

        createMarker(locations);
    }

    /**
     * Copies the adapter's first getCurrentCount items in order; protected so subclasses can
     * choose which records get pins.
     */
    protected List<DatasourceItem> getLocations(DataSourceAdapter adapter) {
        List<DatasourceItem> locations = new ArrayList<>();
        int dataCount = adapter.getCurrentCount();
        for (int i = 0; i < dataCount; i++) {
            locations.add(adapter.getItem(i));
        }
        return locations;
    }

    /**
     * Falls back to the localized error text when the exception has no message; the overlay is
     * hidden either way.
     */
    @Override
    public void onDataLoadingError(Exception ex) {
        String message = ex.getMessage();
        if (StringUtils.isEmpty(message)) {
            message = getLocalString("error");
        }
        setVisibilityOverlay(GONE);
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    public DatasourceItem getParentDatasourceItem() {
        return parentDatasourceItem;
    }

    public void setParentDatasourceItem(DatasourceItem parentDatasourceItem) {
        this.parentDatasourceItem = parentDatasourceItem;
    }

    /**
     * Perform query execution after simple search submission
     *
     * @param simpleSearchBy simple search text to perform search on
     * @return true if search was performed, false if search can't be performed for some reason
     */
    private boolean simpleSearch(String simpleSearchBy) {
        // The map and data are cleared even when the map is missing. Expects the adapter built in
        // mapCreated. The control writes the search text into the adapter's query, doQuery
        // reloads, and results come back through onDataLoaded.
        GoogleMap map = getGoogleMap();
        clearMap(map);
        boolean searchPerformed = false;
        if (map == null) {
            showUnavailableMapMessage();
        } else {
            Utils.hideKeyboard(getContext(), toolbarSearchField);
            mapView.hideAnnotationView();
            setCurrentMarker(null);
            advancedMapControl.getSimpleSearchQuery(simpleSearchBy, getDataSourceAdapter().getQuery());
            getDataSourceAdapter().doQuery();
            // History is stored under the control id, the key the constructor loads from.
            InputHistoryManager.addInputHistory(getControlId(), toolbarSearchField);
            searchPerformed = true;
        }
        return searchPerformed;
    }

    private void showUnavailableMapMessage() {
        Toast.makeText(getContext(), getLocalString("mapIsUnavailable", "map is unavailable"), Toast.LENGTH_LONG).show();
    }

    /**
     * Clears the map first, so when the search filter is not ready the map stays empty and no
     * query runs. With no map yet, the refresh is deferred through refreshAfterCreated; otherwise
     * the selection is cleared and the adapter's query reruns with the current search filter.
     */
    @Override
    public void refresh() {
        GoogleMap map = getGoogleMap();
        clearMap(map);
        if (!advancedMapControl.getServerSearchOptions().isFilterReady(null)) {
            Timber.d("search filter is not ready");
            return;
        }

        if (map == null) {
            setVisibilityOverlay(GONE);
            refreshAfterCreated = true;
        } else {
            setCurrentMarker(null);
            DataSourceAdapter adapter = getDataSourceAdapter();
            if (adapter != null) {
                advancedMapControl.assignSearchFilter(adapter.getQuery());
                // Cache reads are switched off around this doQuery call and switched back on right
                // after, so later queries on the same query object may use the cache again.
                adapter.getQuery().setAllowSelectFromCache(false);
                adapter.doQuery();
                adapter.getQuery().setAllowSelectFromCache(true);
            }
        }
    }

    /**
     * GoogleMap.clear removes every marker and circle, including the current-position marker and
     * search areas; data is emptied with it so old marker ids no longer resolve.
     */
    protected void clearMap(GoogleMap map) {
        if (map != null) {
            map.clear();
        }
        data.clear();
    }

    /**
     * Camera fields stay 0 when there is no map. The selected marker id and the full-screen state
     * are always saved.
     */
    @Override
    public Serializable getState() {
        State state = new State();
        GoogleMap map = getGoogleMap();
        if (map != null) {
            CameraPosition cameraPosition = map.getCameraPosition();

            state.lat = cameraPosition.target.latitude;
            state.lon = cameraPosition.target.longitude;
            state.bearing = cameraPosition.bearing;
            state.tilt = cameraPosition.tilt;
            state.zoom = cameraPosition.zoom;
        }
        state.openedMarker = currentOpenedMarkerHash;
        state.screenState = saveScreenState();
        return state;
    }

    @Override
    public void loadState(Serializable state) {
        // A null state is ignored. Without a map the camera move waits in afterMarkersCreation for
        // the next marker build; the screen state is restored at once either way.
        final State s = (State) state;
        if (s != null) {
            final CameraPosition cameraPosition = new CameraPosition(new LatLng(s.lat, s.lon),
                                                                     s.zoom,
                                                                     s.tilt,
                                                                     s.bearing);
            currentOpenedMarkerHash = s.openedMarker;
            if (getGoogleMap() != null) {
                moveCameraToPosition(cameraPosition);
            } else {
                afterMarkersCreation.add(new Runnable() {

                    @Override
                    public void run() {
                        moveCameraToPosition(cameraPosition);
                    }
                });
            }
            if (s.screenState != null) {
                restoreScreenState(s.screenState);
            }
        }
    }

    /**
     * Stops any running animation, such as the bounds fit from createMarker, before jumping to the
     * position, so the animation does not override it.
     */
    private void moveCameraToPosition(CameraPosition p) {
        GoogleMap map = getGoogleMap();
        if (map != null) {
            map.stopAnimation();
            CameraUpdate u = CameraUpdateFactory.newCameraPosition(p);
            map.moveCamera(u);
        }
    }

    /**
     * Returns 39 dp in pixels whatever file name is passed.
     */
    public int getMarkerHeightWithoutGap(String filename) {
        return Utils.getPixelsFromDp(getContext(), 39);
    }

    /**
     * Applies the stored map type and moves the camera to the current location at the present
     * zoom, or, with no location, to a fixed default point at zoom 5.5. Then builds the query and
     * adapter; this method itself starts loading only through refresh when refreshAfterCreated is
     * set.
     */
    @Override
    public void mapCreated(GoogleMap map) {
        map.setMapType(mapType);
        if (currentLoc != null) {
            CameraUpdate update = CameraUpdateFactory.newLatLng(new LatLng(currentLoc.getLatitude(),
                                                                             currentLoc.getLongitude()));
            map.moveCamera(update);
        } else {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(48.35, 31.16), 5.5f));
        }

        SelectDataQuery query = new SelectDataQuery();
        query.setDataSourceId(advancedMapControl.getDataSourceId());
        query.setParentDataSourceItem(parentDatasourceItem);
        advancedMapControl.assignSearchFilter(query);
        // A page size of Integer.MAX_VALUE asks for all matching records in one page, so every pin
        // loads at once.
        query.setPageSize(Integer.MAX_VALUE);
        DataSourceAdapter dataSourceAdapter = new DataSourceAdapter(query);
        dataSourceAdapter.setListener(this);
        setDataSourceAdapter(dataSourceAdapter);

        if (refreshAfterCreated) {
            refresh();
        }
    }

    /**
     * Opens the detail-view form configured on the control for the record behind the tapped
     * annotation; the looked-up control must be a UniversalForm, and a marker without a record
     * passes null.
     */
    @Override
    public void onClickAnnotationView(Marker marker) {
        if (marker == null) {
            return;
        }

        String markerId = marker.getId();
        showDetails((UniversalForm) config.getControlById(advancedMapControl.getDetailViewControlId()),
                    data.get(markerId));
    }

    @Override
    public void onMarkerClick(Marker marker) {
        setCurrentMarker(marker);
    }

    /**
     * Delivered on the main thread, so the marker and circle are changed on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BusMessages.UpdateLocation updateLocation) {
        setCurrentLoc(updateLocation.location);
    }

    /**
     * Builds the action for a view inside an annotation from the control's annotation buttons and
     * the annotation's form value; nothing runs when the factory returns no executor.
     */
    @Override
    public void onViewClick(SView view, SFormValue parentFormValue) {
        final SButtonActionFactory factory = new SButtonActionFactory();
        factory.setRequestor(requestor)
                .setParentView(this)
                .setButtons(advancedMapControl.getAnnotationControls())
                .setFormValue(parentFormValue);
        Executor e = factory.getListener(view);
        if (e != null) {
            e.execute();
        }
    }

    /**
     * Edit and delete take the marker stored in the button's tag by setCurrentMarker; ids not
     * listed here are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_add:
                addPin();
                break;
            case R.id.delete:
                deletePin((Marker) v.getTag());
                break;
            case R.id.btn_edit:
                editPin((Marker) v.getTag());
                break;
            case R.id.share_button:
                shareMap();
                break;
            case R.id.list_button:
                openListView();
                break;
            case R.id.bottom_menu_button:
                clickBottomMenu();
                break;
            case R.id.refresh:
                refresh();
                break;
            case R.id.expand_to_full_screen_button:
                openFullscreen(v);
                break;
        }
    }

    private void addPin() {
        SFormValue formValue = new SFormValue(advancedMapControl.getAddFormControlId());
        // A new empty item bound to this data source and parent, opened in add mode.
        DatasourceItem item = DatasourceItem.createEmpty();
        item.setDataSourceId(advancedMapControl.getDataSourceId());
        item.setParentItem(parentDatasourceItem);
        formValue.setDatasourceItem(item);
        formValue.setMode(SFormValue.MODE_ADD);

        // parentControlId tells the pushed form which control opened it, as in onItemEdit and
        // showDetails.
        Bundle params = new Bundle();
        params.putString("parentControlId", advancedMapControl.getControlId());
        SnappiiApplication.getFormManager().pushForm(formValue, NavigationAction.ADVANCED_CONTROL_ADD_OR_EDIT, params);
    }

    /**
     * Asks for confirmation before removeMarker; with no selected pin it only shows a message.
     */
    private void deletePin(final Marker marker) {
        if (marker != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(getLocalString("deleteConfirmation", "Do you want to delete this item?"))
                    .setPositiveButton(getLocalString("okButton", "OK"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            removeMarker(marker);
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton(getLocalString("cancelButton"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            builder.create().show();
        } else {
            Toast.makeText(getContext(), getLocalString("noneSelectedMessage", "None selected"),
                           Toast.LENGTH_LONG).show();
        }
    }

    private void editPin(Marker marker) {
        if (marker != null) {
            DatasourceItem datasourceItem = data.get(marker.getId());
            onItemEdit(datasourceItem);
        } else {
            Toast.makeText(getContext(), getLocalString("noneSelectedMessage", "None selected"),
                           Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The snapshot arrives asynchronously; it is written as PNG to the screenshot file, and its
     * content URI goes to a share chooser with read permission granted. Any error is printed and
     * nothing is shared.
     */
    private void shareMap() {
        GoogleMap map = getGoogleMap();
        GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {

            @Override
            public void onSnapshotReady(Bitmap snapshot) {
                try {
                    File screenShotFile = ViewUtils.getScreenShotFile();
                    try (FileOutputStream out = new FileOutputStream(screenShotFile)) {
                        // Bitmap.compress ignores the quality value for PNG, which is lossless.
                        snapshot.compress(Bitmap.CompressFormat.PNG, 90, out);
                        out.flush();
                    }

                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/*");
                    Uri photoURI = FileUtils.convertUriForFileProvider(getContext(), screenShotFile);
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.putExtra(Intent.EXTRA_STREAM, photoURI);
                    getContext().startActivity(share);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // The callback is used only when a map exists.
        if (map == null) {
            showUnavailableMapMessage();
        } else {
            map.snapshot(callback);
        }
    }

    private void openListView() {
        String controlId = advancedMapControl.getListRepresentationControlId();
        SFormValue formValue = new SFormValue(controlId);
        // The list form gets the parent record, or an empty record when this map has no parent.
        formValue.setDatasourceItem(parentDatasourceItem == null ? DatasourceItem.createEmpty() : parentDatasourceItem);
        SnappiiApplication.getFormManager().pushForm(formValue);
    }

    /**
     * Toggles the bottom menu; the button shows map_menu_up while the menu is hidden and
     * map_menu_down while it is shown.
     */
    private void clickBottomMenu() {
        int resource;
        if (bottomMenu.getVisibility() == VISIBLE) {
            bottomMenu.setVisibility(GONE);
            resource = R.drawable.map_menu_up;
        } else {
            bottomMenu.setVisibility(VISIBLE);
            resource = R.drawable.map_menu_down;
        }
        bottomMenuButton.setBackgroundResource(resource);
    }

    /**
     * The button's tag holds the next action: null or true enters full screen, false leaves it.
     * After each call it is set to the opposite, so clicks alternate between entering and leaving.
     */
    private void openFullscreen(View v) {
        Boolean fullScreenFlag = (Boolean) v.getTag();
        boolean forceFullScreen = true;

        if (fullScreenFlag != null) {
            if (!fullScreenFlag) {
                forceFullScreen = false;
            }
        }
        makeFullScreen(forceFullScreen);
        v.setTag(!forceFullScreen);
    }

    protected void setVisibilityOverlay(int visibility) {
        overlay.setVisibility(visibility);
    }

    /**
     * Hook for subclasses, run by createMarker before record pins are added; empty in this class.
     */
    protected void doBeforeMarkerCreation() {

    }

    protected void setDrawCurrentAccuracyCircle(boolean drawCurrentAccuracyCircle) {
        this.drawCurrentAccuracyCircle = drawCurrentAccuracyCircle;
    }

    /**
     * Serializable snapshot produced by getState and read by loadState: camera target, zoom, tilt
     * and bearing, the selected marker id and the screen state.
     */
    public static class State implements Serializable {

        private static final long serialVersionUID = 416917248270591860L;
        public double lat;
        public double lon;
        public float zoom;
        public float tilt;
        public float bearing;
        public String openedMarker;
        public ScreenState screenState;
    }

    /**
     * One saved screen layout; prevScreenState links to the state saved before it, forming a chain
     * that restoreScreenState steps back through one level at a time.
     */
    public static class ScreenState implements Serializable {

        private static final long serialVersionUID = -6003088268144692823L;
        public boolean isFullscreen;
        public int mapType;
        public boolean isParentScrollable;
        public int parentScrollY;
        public int top;
        public int left;
        public int width;
        public int height;
        public ScreenState prevScreenState;
    }

    /**
     * Glide target that requests the bitmap at size by size pixels and sets it as the marker icon.
     */
    private static class PinTarget extends SimpleTarget<Bitmap> {
        private Marker marker;

        PinTarget(int size, Marker marker) {
            super(size, size);
            this.marker = marker;
        }

        @Override
        public void onResourceReady(Bitmap resource,
                                    Transition<? super Bitmap> transition) {
            // The icon is set only on a marker that is still visible; an IllegalArgumentException
            // from setIcon is swallowed and the default pin stays.
            if (marker != null) {
                if (marker.isVisible()) {
                    try {
                        marker.setIcon(fromBitmap(resource));
                    } catch (IllegalArgumentException e) {
                        // ignored
                    }
                }
            }
        }
    }
}
