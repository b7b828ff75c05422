/*
 * Process-wide singleton that tracks offline mode, a global preload-in-progress flag and
 * per-control progress flags, and tells registered listeners when the first two change. Switching
 * back to online starts a synchronizing service, and every switch clears the data source memory
 * cache after listeners have been told. updateValue copies the offline and progress flags into
 * each preload value of a form. clear resets all of this state and drops listeners and
 * subscriptions while keeping the same instance.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.service.LocalDataSourceSynchronizeService;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SOfflineDataPreloadValue;
import com.solrafen.snappii.values.SValue;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DataPreloadManager {
    private static DataPreloadManager instance;
    private final CompositeDisposable compositeSubscription = new CompositeDisposable();
    /**
     * A set, so registering the same listener twice leaves one entry and one callback per change.
     */
    private Set<OfflineStateChangeListener> listeners = new HashSet<>();

    public interface OfflineStateChangeListener {
        void onOfflineStateChanged(boolean isOffline);
        void onProgressStateChanged(boolean state);
    }

    private boolean isOffline;
    private boolean inProgress;

    /**
     * Per-control progress flags keyed by control id; a missing key reads as not in progress.
     */
    private Map<String,Boolean> preloadControls = new HashMap<>();

    private DataPreloadManager() {
    }

    public void clear() {
        // clear disposes every added subscription but leaves the container usable for later adds.
        compositeSubscription.clear();
        listeners.clear();
        preloadControls.clear();
        isOffline = false;
        inProgress = false;
    }

    /**
     * The instance is created on the first call and shared by every later caller.
     */
    public static DataPreloadManager getInstance() {
        if (instance == null) {
            synchronized (DataPreloadManager.class) {
                if (instance == null) {
                    instance = new DataPreloadManager();
                }
            }
        }
        return instance;
    }

    public void changeOfflineState() {
        // A toggle, so two calls return to the starting state.
        isOffline = !isOffline;
        notifyOfflineStateChanged();
        if (!isOffline) {
            // as when the device is connected again: what was written offline goes to the server
            Context context = SnappiiApplication.getContext();
            // Runs only on the change to online, never when going offline.
            context.startService(LocalDataSourceSynchronizeService.createIntent(context));
        }
    }

    public void setProgressState(boolean state) {
        // Listeners hear only real changes: two calls with true notify once.
        if(inProgress != state) {
            inProgress = state;
            notifyProgressStateChanged();
        }
    }

    public boolean isOffline() {
        return isOffline;
    }

    public void registerStateChangedListener(OfflineStateChangeListener listener) {
        listeners.add(listener);
    }

    public void unregisterStateChangedListener(OfflineStateChangeListener listener) {
        listeners.remove(listener);
    }

    public void addSubscription(Disposable disposable) {
        compositeSubscription.add(disposable);
    }

    public boolean getProgressStateByControlId(String controlId) {
        Boolean isInProgress = preloadControls.get(controlId);
        // Unknown control ids read as not in progress.
        return isInProgress == null? false  : isInProgress;
    }

    public void setProgressStateByControlId(boolean isInProgress, String controlId) {
        preloadControls.put(controlId, isInProgress);
    }

    private void notifyProgressStateChanged() {
        for (OfflineStateChangeListener listener : listeners) {
            listener.onProgressStateChanged(inProgress);
        }
    }

    private void notifyOfflineStateChanged() {
        for (OfflineStateChangeListener listener : listeners) {
            listener.onOfflineStateChanged(isOffline);
        }
        // Runs after listeners have been notified, on every offline toggle.
        DataSourceManager.getInstance().clearMemoryCache();
    }

    public static void updateValue(SFormValue sFormValue) {
    	DataPreloadManager instance = getInstance();
    	final boolean offline = instance.isOffline();
        // Both flags are read once before the loop, so every preload value in the form gets the
        // same pair.
        final boolean inProgress = instance.inProgress;
    	for (SValue value : sFormValue.getValues()) {
            if (value instanceof SOfflineDataPreloadValue) {
                SOfflineDataPreloadValue preloadValue = (SOfflineDataPreloadValue) value;
                preloadValue.setChecked(offline);
                // Each preload value is also marked as not empty.
                preloadValue.setEmpty(false);
                preloadValue.setLoadingInProgress(inProgress);
            }
        }
    }
}
