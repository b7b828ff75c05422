/*
 * Holds the parsed application configuration: app identity and server settings, data sources,
 * navigation, theme, ads, payments, purchases and the registry of controls. Setters fill in the
 * settings. Controls are registered through addControlToControlMap, addDynamicControl and addTab,
 * and are found later by id through getControlById, which checks fixed controls before building
 * dynamic ones. The constructor creates the control, tab and font collections, while dataSources
 * and controlsForDocImport stay null until they are set.
 */
package com.solrafen.snappii.config;

import android.util.SparseArray;

import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.NavigationButton;
import com.solrafen.snappii.config.controls.dynamic.DynamicControl;
import com.solrafen.snappii.config.themes.AppTheme;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.iap.InterstitialAdSettings;
import com.solrafen.snappii.iap.PurchaseConfig;
import com.solrafen.snappii.network.amazon.AmazonConfiguration;
import com.solrafen.snappii.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

public class Config {

    /**
     * Maps a device-type key to the file name of the bundled config. It is public and static, so
     * every instance and caller shares the same mutable array.
     */
    public static final SparseArray<String> configFiles = new SparseArray<>();

    /*
     * Config file per device type
     */
    static {
        configFiles.put(0, "control.bin");
        configFiles.put(3, "control-smartphone.bin");
        configFiles.put(4, "control-tablet.bin");
    }

    /**
     * String settings start as "" rather than null, so their getters return an empty value before
     * any setter runs.
     */
    private String appId = "";
    private String appName = "";
    private String appVersion = "";
    private String language = "en";
    private String requestProcessorUrl = "";
    private String appState = "";
    private boolean forceUpdate = false;
    private String[] registrationTypes;
    private String memberType;
    private boolean hasFavoritesTab;
    /**
     * Null until setDataSources runs. getDataSourceById checks for null, while
     * getSQLRemoteDatasource needs the map to be set.
     */
    private Map<Integer, DataSource> dataSources;
    /**
     * Both first-tab buttons are shown by default until the setters turn them off.
     */
    private boolean showSettingsButtonOnFirstTab = true;
    private boolean showLoginButtonOnFirstTab = true;
    private String backButtonFunction;
    private String userId;
    private String fontsUrl;
    private int appDbId;
    private NavigationSettings navigationSettings;
    private CanvasSettings canvasSettings;
    private String defaultLoginFormId;
    private String defaultSignUpFormId;
    private InterstitialAdSettings interstitialAdSettings;
    private OwnerInfo ownerInfo;
    /**
     * Created up front, so getPopupMessageSettings returns an object with default values even when
     * none was configured.
     */
    private PopupMessageSettings popupMessageSettings = new PopupMessageSettings();
    private PaymentSettings paymentSettings;
    private AppTheme appTheme;
    private boolean webViewExist = false;
    private String autoUpdateFormId;
    private AmazonConfiguration amazonConfiguration;
    private boolean useCookie;
    private PurchaseConfig purchaseConfig;

    /*
     * Controls
     */
    private List<NavigationButton> navigationButtons;
    /**
     * Keyed by control id. addControlToControlMap lets a later control with the same id replace
     * the earlier one.
     */
    private Map<String, Control> controlMap;
    /**
     * Keyed by id and holding controls that are built on request. Unlike controlMap, the first
     * entry for an id is the one kept.
     */
    private Map<String, DynamicControl> dynamicControls;
    private List<Control> tabs;

    /*
     * Map for doc import, key - mime type, value - control ID.
     */
    private HashMap<String, String> controlsForDocImport;


    /*
     * Fonts
     */
    private Set<String> fonts = new HashSet<>();


    /**
     * Adds two font names and creates empty control and tab collections, so the add methods and
     * getters work on a new instance.
     */
    public Config() {
        fonts.add("Verdana");
        fonts.add("Tahoma");
        navigationButtons = new ArrayList<>();
        controlMap = new HashMap<>();
        dynamicControls = new HashMap<>();
        tabs = new ArrayList<>();
    }

    /**
     * Returns the live list, so callers add buttons to it directly.
     */
    public List<NavigationButton> getNavigationButtons() {
        return navigationButtons;
    }

    public void setAppTheme(AppTheme appTheme) {
        this.appTheme = appTheme;
    }

    public AppTheme getAppTheme() {
        return appTheme;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getRequestProcessorUrl() {
        return requestProcessorUrl;
    }

    public void setRequestProcessorUrl(String requestProcessorUrl) {
        this.requestProcessorUrl = requestProcessorUrl;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppState() {
        return appState;
    }

    public void setAppState(String appState) {
        this.appState = appState;
    }

    public boolean getForceUpdate() {
        return forceUpdate;
    }


    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public String[] getRegistrationTypes() {
        return registrationTypes;
    }

    public void setRegistrationTypes(String[] registrationTypes) {
        this.registrationTypes = registrationTypes;
    }

    public String getMemberType() {
        return memberType;
    }

    public void setMemberType(String memberType) {
        this.memberType = memberType;
    }

    public boolean isHasFavoritesTab() {
        return hasFavoritesTab;
    }

    public Map<Integer, DataSource> getDataSources() {
        return dataSources;
    }

    public void setDataSources(Map<Integer, DataSource> dataSources) {
        this.dataSources = dataSources;
    }

    /**
     * Builds a new map on each call, holding only the data sources whose common settings have a
     * custom select command, under their original ids. An empty result means no data source
     * qualifies.
     */
    public HashMap<Integer, DataSource> getSQLRemoteDatasource() {
        HashMap<Integer, DataSource> result = new HashMap<>();
        for (Map.Entry<Integer, DataSource> dds : dataSources.entrySet()) {
            DataSource ds = dds.getValue();
            if (ds.getCommonSettings().isHasCustomSelectCommand()) {
                result.put(dds.getKey(), dds.getValue());
            }
        }
        return result;
    }

    /**
     * Returns null both when no data sources are set and when the id is missing. Only the
     * missing-id case is logged.
     */
    public DataSource getDataSourceById(int id) {
        if (dataSources == null) return null;

        DataSource softGridDataSource = dataSources.get(id);
        if (softGridDataSource == null) {
            Timber.e("Can't find DataSource with id = " + id);
        }
        return softGridDataSource;
    }

    public boolean isShowSettingsButtonOnFirstTab() {
        return showSettingsButtonOnFirstTab;
    }

    public boolean isShowLoginButtonOnFirstTab() {
        return showLoginButtonOnFirstTab;
    }

    public String getBackButtonFunction() {
        return backButtonFunction;
    }

    public void setBackButtonFunction(String backButtonFunction) {
        this.backButtonFunction = backButtonFunction;
    }

    /**
     * Fixed controls come first: a dynamic control with the same id is reached only when
     * controlMap has no entry for it. Each call builds the dynamic control again by calling
     * getControl with this config. The cast is unchecked, so a wrong T shows up as a
     * ClassCastException where the caller uses the result.
     */
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControlById(String controlId) {
        Control control = controlMap.get(controlId);
        if (control != null) {
            return (T) control;
        }

        DynamicControl dControl = dynamicControls.get(controlId);
        if (dControl != null) {
            return (T) dControl.getControl(this);
        }

        return null;
    }

    /**
     * A duplicate id is logged and then overwritten, so the last control added for an id wins.
     */
    public void addControlToControlMap(Control control) {
        if (controlMap.containsKey(control.getControlId())) {
            logControlIdCopy(control, controlMap.get(control.getControlId()));
        }
        controlMap.put(control.getControlId(), control);
    }

    /**
     * The try stops a failure while building the log text from breaking addControlToControlMap,
     * which still stores the control afterwards.
     */
    private void logControlIdCopy(Control control, Control controlCopy) {
        try {
            Timber.e("Control ID copy. New control: " + LogUtils.makeLogInfoForControl(control) + "\tPrev control: " + LogUtils.makeLogInfoForControl(controlCopy));
        } catch (Exception e) {
            Timber.e(e, "Control ID copy. Error: " + e.getMessage());
        }
    }

    /**
     * For a duplicate id, the new dynamic control is logged and discarded.
     */
    public void addDynamicControl(String id, DynamicControl dynamicControl) {
        if (!dynamicControls.containsKey(id)) {
            dynamicControls.put(id, dynamicControl);
        } else {
            Timber.e("Dynamic control ID copy " + dynamicControl);
        }
    }

    /**
     * Returns the live map, so changes made by callers skip the duplicate logging in
     * addControlToControlMap.
     */
    public Map<String, Control> getControlMap() {
        return controlMap;
    }

    public String getUserId() {
        return userId;
    }

    public String getFontsUrl() {
        return fontsUrl;
    }

    public void setFontsUrl(String fontsUrl) {
        this.fontsUrl = fontsUrl;
    }

    public int getAppDbId() {
        return appDbId;
    }

    public void setAppDbId(int appDbId) {
        this.appDbId = appDbId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public NavigationSettings getNavigationSettings() {
        return navigationSettings;
    }

    public void setNavigationSettings(NavigationSettings navigationSettings) {
        this.navigationSettings = navigationSettings;
    }

    public CanvasSettings getCanvasSettings() {
        return canvasSettings;
    }

    public void setCanvasSettings(CanvasSettings canvasSettings) {
        this.canvasSettings = canvasSettings;
    }

    /**
     * Returns null when no import map was set or when the mime type has no entry.
     */
    public String getDefaultControlForMimeType(String mimeType) {
        return controlsForDocImport != null && controlsForDocImport.containsKey(mimeType)
                ? controlsForDocImport.get(mimeType) : null;
    }

    public String getDefaultLoginFormId() {
        return defaultLoginFormId;
    }

    public String getDefaultSignUpFormId() {
        return defaultSignUpFormId;
    }

    public List<Control> getTabs() {
        return tabs;
    }

    /**
     * Returns the live set, holding the two constructor names plus any added later.
     */
    public Set<String> getFonts() {
        return fonts;
    }

    @Deprecated
    public void addFont(String fontName) {
        fonts.add(fontName);
    }

    public InterstitialAdSettings getInterstitialAdSettings() {
        return interstitialAdSettings;
    }

    public PurchaseConfig getPurchaseConfig() {
        return purchaseConfig;
    }

    public void setPurchaseConfig(PurchaseConfig purchaseConfig) {
        this.purchaseConfig = purchaseConfig;
    }

    public PopupMessageSettings getPopupMessageSettings() {
        return popupMessageSettings;
    }

    public PaymentSettings getPaymentSettings() {
        return paymentSettings;
    }

    public boolean isWebViewExist() {
        return webViewExist;
    }

    public void setAutoUpdateFormId(String autoUpdateFormId) {
        this.autoUpdateFormId = autoUpdateFormId;
    }

    public String getAutoUpdateFormId() {
        return autoUpdateFormId;
    }

    public AmazonConfiguration getAmazonConfiguration() {
        return amazonConfiguration;
    }

    public OwnerInfo getOwnerInfo() {
        return ownerInfo;
    }

    /*
     * Setter methods
     */
    public void setInterstitialAdSettings(InterstitialAdSettings interstitialAdSettings) {
        this.interstitialAdSettings = interstitialAdSettings;
    }

    public void setOwnerInfo(OwnerInfo ownerInfo) {
        this.ownerInfo = ownerInfo;
    }

    public void setPaymentSettings(PaymentSettings paymentSettings) {
        this.paymentSettings = paymentSettings;
    }

    public void setHasFavoritesTab(boolean hasFavoritesTab) {
        this.hasFavoritesTab = hasFavoritesTab;
    }

    public void setShowSettingsButtonOnFirstTab(boolean showSettingsButtonOnFirstTab) {
        this.showSettingsButtonOnFirstTab = showSettingsButtonOnFirstTab;
    }

    public void setShowLoginButtonOnFirstTab(boolean showLoginButtonOnFirstTab) {
        this.showLoginButtonOnFirstTab = showLoginButtonOnFirstTab;
    }

    public void setAmazonConfiguration(AmazonConfiguration amazonConfiguration) {
        this.amazonConfiguration = amazonConfiguration;
    }

    public void setWebViewExist(boolean webViewExist) {
        this.webViewExist = webViewExist;
    }

    /**
     * Tabs are kept in the order they were added; getTabs returns this same list, not a copy.
     */
    public void addTab(Control tab) {
        this.tabs.add(tab);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDefaultLoginFormId(String defaultLoginFormId) {
        this.defaultLoginFormId = defaultLoginFormId;
    }

    public void setDefaultSignUpFormId(String defaultSignUpFormId) {
        this.defaultSignUpFormId = defaultSignUpFormId;
    }

    public void setControlsForDocImport(HashMap<String, String> controlsForDocImport) {
        this.controlsForDocImport = controlsForDocImport;
    }

    public boolean isUseCookie() {
        return useCookie;
    }

    public void setUseCookie(boolean useCookie) {
        this.useCookie = useCookie;
    }

    /**
     * Returns a fixed 13 whatever the configured values.
     */
    public float getInitTextSize() {
        return 13;
    }

    /**
     * Public mutable fields with defaults of zero, false and "", read and written directly rather
     * than through accessors.
     */
    public static class PopupMessageSettings {

        public int rateShowCondition = 0;
        public boolean useCustomStoreUrl = false;
        public String customStoreUrl = "";
        public int signupShowCondition = 0;
    }

    public static class OwnerInfo {
        public String email;
        public String phone;

        /**
         * Package-private, so only code in the config package can create instances.
         */
        OwnerInfo() {
        }
    }
}
