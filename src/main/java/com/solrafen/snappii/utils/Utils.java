package com.solrafen.snappii.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.SnappiiAppModule;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.CustomButton;
import com.solrafen.snappii.config.controls.UniversalFormControl;
import com.solrafen.snappii.iap.PurchaseHelper;
import com.solrafen.snappii.preferences.PreferenceManager;
import com.solrafen.snappii.ui.view.DataPreloadManager;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.UUID;

/**
 * Small helpers shared by the whole app.
 */
public class Utils {

    // the device's tags in formulas
    public static final String[] DEVICE_VALUES = {"<device.version>", "<device.model>", "<device.language>"};

    /**
     * Whether the device has a network connection; in offline mode (DataPreloadManager) the app
     * works as without one.
     */
    public static boolean isConnected() {
        // Offline mode is checked before the system is asked.
        if (DataPreloadManager.getInstance().isOffline()) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) SnappiiApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // There is no active network info when nothing is connected.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static String guid() {
        return UUID.randomUUID().toString();
    }

    /**
     * The device type that picks the definition file (Config.configFiles): 4 on a tablet (smallest
     * width 600 dp or more), else 3.
     */
    public static int getDeviceType() {
        return SnappiiApplication.getContext().getResources().getConfiguration().smallestScreenWidthDp >= 600 ? 4 : 3;
    }

    public static void cancelNotification(Context context, int notificationId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(notificationId);
        }
    }

    /**
     * The loaded app's text for the key, else the resource's; formatted with the arguments.
     */
    public static String getLocalString(Context context, String key, int resId, Object... args) {
        String text = getLocalString(key, null);
        // The text is a format pattern, so a literal percent sign must be written "%%".
        return String.format(text != null ? text : context.getString(resId), args);
    }

    /**
     * This installation's id, made once and kept in the preferences.
     */
    public static synchronized String getDeviceId() {
        SharedPreferences prefs = PreferenceManager.getSharedPreferences("device");
        String deviceId = prefs.getString("deviceId", null);
        if (deviceId == null) {
            deviceId = guid();
            // apply writes in the background; later reads in this process already see the new id.
            prefs.edit().putString("deviceId", deviceId).apply();
        }
        return deviceId;
    }

    /**
     * The loaded app's text for the key; the key itself when it has none.
     */
    public static String getLocalString(String key) {
        // The key doubles as the fallback text.
        return getLocalString(key, key);
    }

    public static String getLocalString(String key, String fallback) {
        SnappiiApplication application = SnappiiApplication.getInstance();
        // Before the application or its module is set up, the fallback is returned.
        SnappiiAppModule<?> module = application == null ? null : application.getAppModule();
        String text = module == null || module.getLocalizationProvider() == null ? null : module.getLocalizationProvider().get(key);
        return text != null ? text : fallback;
    }

    /**
     * No location, or the 0,0 that stands for none.
     */
    public static boolean isLocationEmpty(Location location) {
        // Both coordinates must be exactly 0.
        return location == null || (location.getLatitude() == 0 && location.getLongitude() == 0);
    }

    /**
     * "" for null and for the "null" that string concatenation leaves.
     */
    public static String checkStringForNull(String value) {
        // The match is case-sensitive: "NULL" is returned as it is.
        return value == null || "null".equals(value) ? "" : value;
    }

    /**
     * A number as a currency amount of the device's locale, e.g. "1234.5" gives "$1,234.50";
     * text that is not a number is returned as it is.
     */
    public static String convertBigDecimalToCurrency(String value) {
        try {
            // Surrounding spaces are ignored. The currency is the device locale's. A null value
            // returns null.
            return NumberFormat.getCurrencyInstance().format(new BigDecimal(value.trim()));
        } catch (NumberFormatException | NullPointerException e) {
            return value;
        }
    }

    /**
     * Whether a click at this moment is far enough (500 ms) from the previous one, taken at
     * lastClickTime, to be handled.
     */
    public static boolean canPerformSecondClick(long lastClickTime) {
        // E.g. a previous click at 1000 ms and now 1400 ms gives false. A clock set back gives
        // false too.
        return System.currentTimeMillis() - lastClickTime >= 500;
    }

    /**
     * Whether the control is for subscribers only and no subscription of the app is bought.
     */
    public static boolean needSubscription(Control control) {
        // Only these two control types can be for subscribers only.
        boolean subscribersOnly = (control instanceof CustomButton && ((CustomButton) control).isAvailableForSubscribersOnly())
                || (control instanceof UniversalFormControl && ((UniversalFormControl) control).isAvailableForSubscribersOnly());
        return subscribersOnly && !PurchaseHelper.isSubscriptionPurchased();
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no view, nothing is hidden.
        if (manager != null && view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static int getPixelsFromDp(Context context, int dp) {
        // Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, giving 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
