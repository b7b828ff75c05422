/*
 * Turns the app's JSON configuration text into a populated Config. parse reads the whole text into
 * a Gson tree once, then fills Config section by section. It hands one shared Gson instance and
 * the partly filled Config to NavigationSettings, AppTheme and TabParser, and passes data sources
 * to DataSourceParser. Built-in controls are registered in the control map before the tabs are
 * read. Tab parsing collects community control ids that a final pass uses to repoint navigation
 * buttons, so that pass has to follow the tab loop. A missing required key surfaces as an
 * exception from parse rather than as a default.
 */
package com.solrafen.snappii.config.parsers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrafen.snappii.config.CanvasSettings;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.NavigationSettings;
import com.solrafen.snappii.config.PaymentSettings;
import com.solrafen.snappii.config.controls.AudioPlayer;
import com.solrafen.snappii.config.controls.BrowserButton;
import com.solrafen.snappii.config.controls.CommunityControl;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.ControlType;
import com.solrafen.snappii.config.controls.LoginControl;
import com.solrafen.snappii.config.controls.MapNearbyControl;
import com.solrafen.snappii.config.controls.MoreTabControl;
import com.solrafen.snappii.config.controls.NavigationButton;
import com.solrafen.snappii.config.controls.NavigationDivider;
import com.solrafen.snappii.config.controls.NearbyBusinessListControl;
import com.solrafen.snappii.config.controls.NearbyItemControl;
import com.solrafen.snappii.config.controls.ReviewListControl;
import com.solrafen.snappii.config.controls.ScannerDetailControl;
import com.solrafen.snappii.config.controls.SignUpControl;
import com.solrafen.snappii.config.controls.SnappiiButton;
import com.solrafen.snappii.config.themes.AppTheme;
import com.solrafen.snappii.iap.InterstitialAdSettings;
import com.solrafen.snappii.iap.PurchaseConfig;
import com.solrafen.snappii.json.factories.ConfigAdapterFactory;
import com.solrafen.snappii.network.amazon.AmazonConfiguration;
import com.solrafen.snappii.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class ConfigParser {

	/**
	 * Returns a new Config built from jsonConfig. It throws if the text is not a JSON object, or
	 * if a required key such as appDbId, appId, appVersion, language, requestProcessorUrl, appName
	 * or tabs is absent, because get returns null for those and the following getAs call fails.
	 */
	public static Config parse(String jsonConfig) throws Exception {

		Config config = new Config();

		JsonParser parser = new JsonParser();
		JsonObject rootObjectJson = parser.parse(jsonConfig).getAsJsonObject();
		// Clears the local references to the raw text and the parser, then requests a collection.
		// System.gc is only a hint, and the string can be reclaimed only if the caller holds no
		// other reference to it.
		jsonConfig = null;
		parser = null;
		System.gc();

		// One Gson with ConfigAdapterFactory registered is reused for every section below and
		// passed on to the helpers, so all nodes deserialize through the same adapters.
		Gson gson = new GsonBuilder().registerTypeAdapterFactory(new ConfigAdapterFactory()).serializeNulls().create();

		// get Nodes
		CanvasSettings canvasSettings = gson.fromJson(rootObjectJson.getAsJsonObject("canvasSettings"), CanvasSettings.class);
		config.setCanvasSettings(canvasSettings);

		NavigationSettings navigationSettings = NavigationSettings.fromJson(rootObjectJson, gson);
		config.setNavigationSettings(navigationSettings);

		// For optional sections, getAsJsonObject returns null when the key is missing, and the
		// matching setter is then not called.
		JsonObject jsonObject = rootObjectJson.getAsJsonObject("interstitialAds");
		if (jsonObject != null) {
			InterstitialAdSettings interstitialAdSettings = gson.fromJson(jsonObject, InterstitialAdSettings.class);
			config.setInterstitialAdSettings(interstitialAdSettings);
		}

		jsonObject = rootObjectJson.getAsJsonObject("popupMessagesSettings");
		if (jsonObject != null) {
			// Once popupMessagesSettings exists, all four keys are required; a missing one makes
			// get return null and the call throw. The values are written into the object returned
			// by getPopupMessageSettings, so Config must already hold one. useCustomStoreUrl is
			// true only for the integer 1.
			config.getPopupMessageSettings().rateShowCondition = jsonObject.get("rateShowCondition").getAsInt();
			config.getPopupMessageSettings().useCustomStoreUrl = jsonObject.get("useCustomStoreUrl").getAsInt() == 1;
			config.getPopupMessageSettings().customStoreUrl = jsonObject.get("customStoreUrl").getAsString();
			config.getPopupMessageSettings().signupShowCondition = jsonObject.get("signupShowCondition").getAsInt();
		}

		// paymentSettings is turned back into text and parsed again, while ownerInfo is
		// deserialized straight from the tree; both go through the same Gson.
		if (rootObjectJson.has("paymentSettings")) {
			String json = rootObjectJson.getAsJsonObject("paymentSettings").toString();
			PaymentSettings paymentSettings = gson.fromJson(json, PaymentSettings.class);
			config.setPaymentSettings(paymentSettings);
		}

		if (rootObjectJson.has("ownerInfo")) {
			config.setOwnerInfo(gson.fromJson(rootObjectJson.getAsJsonObject("ownerInfo"), Config.OwnerInfo.class));
		}

		// Flags stored as integers map to true only for 1, so 0 or 2 both give false.
		if (rootObjectJson.has("useCookie")) {
			config.setUseCookie(rootObjectJson.get("useCookie").getAsInt() == 1);
		}

		// Both helpers change config only when their keys are present. The purchase helper sets a
		// PurchaseConfig only if it found subscriptions or ad-removal ids.
		parseInAppPurchaseConfig(config, rootObjectJson);

		parseDocumentImport(config, rootObjectJson);

		JsonElement fontsUrlElement = rootObjectJson.get("fontsUrl");
		if (fontsUrlElement != null) {
			config.setFontsUrl(fontsUrlElement.getAsString());
		}

		// Required key: if it is absent, get returns null, getAsInt or getAsString throws, and
		// parse fails.
		JsonElement elementJson = rootObjectJson.get("appDbId");
		config.setAppDbId(elementJson.getAsInt());

		elementJson = rootObjectJson.get("appId");
		config.setAppId(elementJson.getAsString());

		elementJson = rootObjectJson.get("appVersion");
		config.setAppVersion(elementJson.getAsString());


		elementJson = rootObjectJson.get("language");
		config.setLanguage(elementJson.getAsString());

		elementJson = rootObjectJson.get("requestProcessorUrl");
		config.setRequestProcessorUrl(elementJson.getAsString());

		elementJson = rootObjectJson.get("appName");
		config.setAppName(elementJson.getAsString());

		// A missing backButtonFunction falls back to the text "Close the app".
		JsonElement backButtonFunctionJson = rootObjectJson.get("backButtonFunction");
		String backButtonFunction = backButtonFunctionJson != null
			? backButtonFunctionJson.getAsString()
			: "Close the app";
		config.setBackButtonFunction(backButtonFunction);

		//amazon
		AmazonConfiguration amazonSettings = AmazonConfiguration.fromJson(rootObjectJson);
		config.setAmazonConfiguration(amazonSettings);

		if (rootObjectJson.get("userId") != null) {
			config.setUserId(rootObjectJson.get("userId").getAsString());
		}

		JsonElement appState = rootObjectJson.get("appState");
		if (appState != null) {
			config.setAppState(appState.getAsString());
		}

		JsonElement forceUpdate = rootObjectJson.get("forceUpdate");
		if (forceUpdate != null) {
			config.setForceUpdate(forceUpdate.getAsInt() == 1);
		}

		JsonElement showSettingsButtonOnFirstTab = rootObjectJson.get("showSettingsButtonOnFirstTab");
		if (showSettingsButtonOnFirstTab != null) {
			config.setShowSettingsButtonOnFirstTab(showSettingsButtonOnFirstTab.getAsInt() == 1);
		}

		// Read from the key showLogoutButtonOnFirstTab, with 1 meaning true.
		JsonElement showLoginButtonOnFirstTab = rootObjectJson.get("showLogoutButtonOnFirstTab");
		if (showLoginButtonOnFirstTab != null) {
			config.setShowLoginButtonOnFirstTab(showLoginButtonOnFirstTab.getAsInt() == 1);
		}

		// Data sources are parsed before the theme and the tabs, so config already holds them when
		// those helpers receive it.
		elementJson = rootObjectJson.get("dataSources");
		if (elementJson != null) {
			config.setDataSources(DataSourceParser.parseDataSources(elementJson));
		}

		// AppTheme
		AppTheme appTheme = new AppTheme();
		appTheme.parseFromJson(rootObjectJson, config, gson);
		config.setAppTheme(appTheme);

		// The built-in controls go into the control map before any tab is parsed, so their ids are
		// already present when TabParser works with config.
		List<Control> listAdditionalControl = getAdditionalControl();
		for (Control control : listAdditionalControl) {
			config.addControlToControlMap(control);
		}

		// Maps a community control's id to the id of the tab that wraps it. It is filled during
		// the tab loop and consumed by fixControlsIdsForNavigationButtons.
		Map<String, String> communityControlsIds = new HashMap<>();

		JsonArray tabsJsonArray = rootObjectJson.get("tabs").getAsJsonArray();
		for (JsonElement tabJsonElement : tabsJsonArray) {
			JsonObject tabJsonObject = tabJsonElement.getAsJsonObject();
			// A null from TabParser skips the entry completely: it is not registered, gets no
			// divider and adds nothing to communityControlsIds.
			Control tab = TabParser.jsonToTab(tabJsonObject, gson, config);

			if (tab != null) {
				config.addControlToControlMap(tab);
				config.addTab(tab);

				// Because of the else-if, one tab sets at most one default form id. If several
				// tabs are default sign-up forms, the last one in the array wins.
				if (tab instanceof SignUpControl && ((SignUpControl) tab).isDefaultForm()) {
					config.setDefaultSignUpFormId(tab.getControlId());
				} else if (tab instanceof LoginControl && ((LoginControl) tab).isDefaultForm()) {
					config.setDefaultLoginFormId(tab.getControlId());
				}

				// A divider is placed in the tab list right after its tab but is not added to the
				// control map.
				Control divider = parseNavigationDivider(tabJsonObject);
				if (divider != null) {
					config.addTab(divider);
				}

				// Example: a tab with id "t1" that wraps a community control "c7" records the pair
				// c7 -> t1.
				if (tab.getWrappedControl() instanceof CommunityControl) {
					communityControlsIds.put(tab.getWrappedControl().getControlId(), tab.getControlId());
				}
			}
		}

		JsonElement registrationTypes = rootObjectJson.get("registrationTypes");
		if (registrationTypes != null) {
			JsonArray registrationTypesJsonArray = registrationTypes.getAsJsonArray();
			// Types are copied in array order, and each element must be a JSON primitive or
			// getAsString throws.
			String[] types = new String[registrationTypesJsonArray.size()];
			for (int i = 0; i < types.length; i++) {
				types[i] = registrationTypesJsonArray.get(i).getAsString();
			}
			config.setRegistrationTypes(types);
		}

		JsonElement memberType = rootObjectJson.get("memberType");
		if (memberType != null) {
			config.setMemberType(memberType.getAsString());
		}

		// Must run after the tab loop, which fills communityControlsIds.
		fixControlsIdsForNavigationButtons(communityControlsIds, config);

		return config;
	}

	/**
	 * Builds a PurchaseConfig from "subscriptions" and the ad-removal keys. It stores it in config
	 * only when at least one of those yielded data; otherwise config is left untouched.
	 */
	private static void parseInAppPurchaseConfig(Config config, JsonObject objectJson) {
		boolean parsingResult = false;
		PurchaseConfig purchaseConfig = new PurchaseConfig();

		JsonElement subscriptionsConfigJson = objectJson.get("subscriptions");
		if (subscriptionsConfigJson != null) {
			parsingResult = true;
			JsonObject object = subscriptionsConfigJson.getAsJsonObject();

			// MaxFreeSubmissions is optional: a missing key or a non-numeric value throws inside
			// the try, and the value stays null.
			Integer maxFreeSubmissions = null;
			try {
				int value = object.get("MaxFreeSubmissions").getAsInt();
				maxFreeSubmissions = value;
			} catch (Exception e) {
			}
			purchaseConfig.setMaxFreeSubmissions(maxFreeSubmissions);

			// FreeSubmissionsRate has no fallback; without it the call throws and parse fails.
			String freeSubmissionRate = object.get("FreeSubmissionsRate").getAsString();
			purchaseConfig.setFreeSubmissionRate(freeSubmissionRate);

			// enforceRegistration defaults to 0, so a missing or unreadable value means false;
			// only 1 means true.
			int enforceRegistration = 0;
			try {
				enforceRegistration = object.get("enforceRegistration").getAsInt();
			} catch (Exception e) {
			}
			purchaseConfig.setEnforceRegistration(enforceRegistration == 1);

			JsonArray products = object.get("products").getAsJsonArray();
			Map<String, PurchaseConfig.Subscription> resultProducts = new HashMap<>();
			for (JsonElement element : products) {
				JsonObject product = element.getAsJsonObject();

				String rate = product.get("rate").getAsString();
				// Any rate other than "monthly" becomes "yearly"; for example, "weekly" becomes
				// "yearly".
				rate = "monthly".equals(rate) ? "monthly" : "yearly";

				// productIds takes priority over productId when both exist. If productIds is
				// present but is not an array, nothing is added for this product and productId is
				// not checked.
				if(product.has("productIds")) {
					JsonElement jsonElement = product.get("productIds");
					if(jsonElement.isJsonArray()){
						JsonArray productArray = jsonElement.getAsJsonArray();
						for (int i = 0; i < productArray.size(); i++) {
							String productId = productArray.get(i).getAsString();
							// Only the first id in each array gets true as the third argument.
							// Entries are keyed by product id, so a repeated id keeps the last
							// Subscription put.
							resultProducts.put(productId, new PurchaseConfig.Subscription(rate, productId, i == 0));
						}
					}
				}
				else if(product.has("productId")){
					String productId = product.get("productId").getAsString();
					resultProducts.put(productId, new PurchaseConfig.Subscription(rate, productId, true));
				}
			}
			// A plain Gson without the config adapter factory serializes the map only for this log
			// line.
			Timber.i("subscriptions: " + new GsonBuilder().create().toJson(resultProducts));
			purchaseConfig.setSubscriptions(resultProducts);

			if (object.has("trialPhone")) {
				purchaseConfig.setPhone(object.get("trialPhone").getAsString());
			}
			if (object.has("trialEmail")) {
				purchaseConfig.setEmail(object.get("trialEmail").getAsString());
			}
		}

		Map<String, PurchaseConfig.Product> products = new HashMap<>();
		// adRemovalProductIds takes priority over adRemovalProductId; a non-array value adds
		// nothing and leaves parsingResult unchanged. Example: ["a","b"] yields a -> Product(a,
		// true) and b -> Product(b, false).
		if (objectJson.has("adRemovalProductIds")) {
			JsonElement jsonElement = objectJson.get("adRemovalProductIds");
			if(jsonElement.isJsonArray()){
				parsingResult = true;
				JsonArray productArray = jsonElement.getAsJsonArray();
				for (int i = 0; i < productArray.size(); i++) {
					String productId = productArray.get(i).getAsString();
					products.put(productId, new PurchaseConfig.Product(productId, i == 0));
				}
			}
		}
		else if (objectJson.has("adRemovalProductId")) {
			String productId = objectJson.get("adRemovalProductId").getAsString();
			products.put(productId, new PurchaseConfig.Product(productId, true));
			parsingResult = true;
		}
		// The products map is set even when it is empty, but it reaches config only if
		// parsingResult is true.
		purchaseConfig.setProducts(products);

		if (parsingResult) {
			config.setPurchaseConfig(purchaseConfig);
		}
	}

	/**
	 * Maps each entry's mimeType to its controlId, and a repeated mimeType keeps the last
	 * controlId. documentImport must be an array of objects that each carry both keys.
	 */
	private static void parseDocumentImport(Config config, JsonObject rootObjectJson) {
		if (!rootObjectJson.has("documentImport")) {
			return;
		}
		HashMap<String, String> docImportMap = new HashMap<>();
		JsonArray docImportObj = rootObjectJson.getAsJsonArray("documentImport");
		for (int i = 0; i < docImportObj.size(); ++i) {
			JsonObject obj = docImportObj.get(i).getAsJsonObject();
			docImportMap.put(
				obj.get("mimeType").getAsString(),
				obj.get("controlId").getAsString()
			);
		}
		config.setControlsForDocImport(docImportMap);
	}

	/**
	 * Returns a new divider only when showDividerAfter reads as "true" in any letter case; "1",
	 * "yes" or an absent key give null. A JSON boolean true also works, because getAsString turns
	 * it into "true".
	 */
	private static Control parseNavigationDivider(JsonObject parent) {
		if (!parent.has("showDividerAfter")) {
			return null;
		}

		String showDividerString = parent.get("showDividerAfter").getAsString();
		if (!Boolean.parseBoolean(showDividerString)) {
			return null;
		}

		return new NavigationDivider();
	}

	/**
	 * Builds a fresh list of 13 built-in controls with fixed ids on each call, so every parse gets
	 * its own instances. The SnappiiButton wrappers point at the control they open, and the nearby
	 * business list is linked to the nearby item control.
	 */
	private static List<Control> getAdditionalControl() {
		List<Control> listControl = new ArrayList<Control>();

		//Nearby Business List Control
		NearbyBusinessListControl nearbyBusinessListControl = new NearbyBusinessListControl("nearby-bisiness-list");
		nearbyBusinessListControl.setControlType(ControlType.FULL_SCREEN);
		listControl.add(nearbyBusinessListControl);

		//Nearby Item Control
		NearbyItemControl nearbyItemControl = new NearbyItemControl("nearby-item");
		nearbyItemControl.setControlType(ControlType.FULL_SCREEN);
		listControl.add(nearbyItemControl);
		nearbyBusinessListControl.setControl(nearbyItemControl);

		SnappiiButton nearbyItemWrapper = new SnappiiButton();
		nearbyItemWrapper.setControlId("nearby-item-wrapper");
		nearbyItemWrapper.setControl(nearbyItemControl);
		listControl.add(nearbyItemWrapper);

		//Nearby Map View Control
		MapNearbyControl mapNearbyControl = new MapNearbyControl("nearby-map-view");
		mapNearbyControl.setControlType(ControlType.FULL_SCREEN);
		listControl.add(mapNearbyControl);

		SnappiiButton mapNearbyWrapper = new SnappiiButton();
		mapNearbyWrapper.setControlId("nearby-map-view-wrapper");
		mapNearbyWrapper.setControl(mapNearbyControl);
		listControl.add(mapNearbyWrapper);

		//More Tab Control
		MoreTabControl moreTabControl = new MoreTabControl("more-tab-control");
		moreTabControl.setControlType(ControlType.FULL_SCREEN);
		listControl.add(moreTabControl);

		SnappiiButton moreTabButton = new SnappiiButton();
		// The "More" button label is resolved from local strings at parse time ("More" where they have none).
		String locString = Utils.getLocalString("moreTitle", "More");
		moreTabButton.setName(locString);
		moreTabButton.setTitle(locString);
		moreTabButton.setControlId("more-tab-button");
		moreTabButton.setControl(moreTabControl);
		listControl.add(moreTabButton);

		//Scanner Detail Control
		ScannerDetailControl scannerDetailControl = new ScannerDetailControl("scanner-detail");
		scannerDetailControl.setControlType(ControlType.FULL_SCREEN);
		listControl.add(scannerDetailControl);
		// add web item control
		BrowserButton controlBrowser = new BrowserButton("web-item");
		controlBrowser.setControlType(ControlType.FULL_SCREEN);
		listControl.add(controlBrowser);

		SnappiiButton htmlButton = new SnappiiButton();
		htmlButton.setControlId("html-button");
		htmlButton.setControl(controlBrowser);
		listControl.add(htmlButton);

		ReviewListControl reviewList = new ReviewListControl();
		reviewList.setControlId("review-list");
		reviewList.setControlType(ControlType.FULL_SCREEN);
		listControl.add(reviewList);

		SnappiiButton reviewListWrapper = new SnappiiButton();
		reviewListWrapper.setControl(reviewList);
		reviewListWrapper.setControlId("review-list-wrapper");
		listControl.add(reviewListWrapper);

		AudioPlayer audioPlayer = new AudioPlayer();
		audioPlayer.setControlId("audio-player");
		audioPlayer.setShowSeekBar(true);
		listControl.add(audioPlayer);

		return listControl;
	}

	/**
	 * Repoints each navigation button whose referenced id belongs to a community control wrapped
	 * by a tab, so it refers to that tab's id instead. Buttons that refer to any other id are left
	 * as they are.
	 */
	private static void fixControlsIdsForNavigationButtons(Map<String, String> communityControlsIds, Config config) {
		for (NavigationButton navigationButton : config.getNavigationButtons()) {
			String controlId = navigationButton.getReferControlId();
			String newControlId = communityControlsIds.get(controlId);
			if (newControlId != null) {
				navigationButton.setReferControlId(newControlId);
			}
		}
	}

}
